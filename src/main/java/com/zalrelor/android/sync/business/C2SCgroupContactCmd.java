/*
 * Runs one client-to-server slow sync of contact groups and also updates the contacts source's
 * state with the same result. exe calls prepareData, which sets up the report, anchor, data file
 * and upload URL. sendData then uploads the file and opens the server's reply. The parser reads
 * that reply and calls back into onMappings. saveStatus records the result code. prepareData must
 * run first, because it sets mSyncSource, mContactAppSyncSource, syncStatus and syncMLAnchor,
 * which every later step and the finally block read.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.sync.bean.Header;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.biz.SyncReportUploader;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.protocal.SlowSyncFormatter;
import com.zalrelor.android.sync.protocal.SlowSyncParser;
import com.zalrelor.android.sync.provider.preferences.SyncRecordPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.android.App;
import com.gallavio.android.source.pim.contactgroup.ContactGroupSyncSource;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncReport;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class C2SCgroupContactCmd extends AbsCmd{

	private static final String TAG = "C2SCgroupContactCmd";
	/**
	 * The file where the server's reply is written; set in sendData.
	 */
	private String serverDataPath;
	/**
	 * Time spent in the upload call alone, copied into the report in exe's finally block.
	 */
	private long svrTime;
	
	/**
	 * The "contacts" application source, looked up in prepareData. Anchors, failure, endSync,
	 * progress and the slow-sync status are applied to it as well as to the group source.
	 */
	private AppSyncSource mContactAppSyncSource;
	
	/**
	 * Start time of the latest mapping write; each onMappings thread overwrites it.
	 */
	private long mappingTime;
	
	public C2SCgroupContactCmd(HttpTransport ht, InitResponseBean bean, SyncConfig sc) {
		super(ht, bean, sc);
	}
	
	@Override
	public Object exe(final SyncSource source) throws SyncException{
		Log.info(TAG, "C2SCgroupContactCmd exe in , sourceName is: " + source.getName());
		String sendDataFilePath = null;
		InputStream inputStream = null;
		try{
			sendDataFilePath = prepareData(source);	
			inputStream = sendData(source, sendDataFilePath);
			// The parse runs on the calling thread and finishes before status 128 is saved;
			// mappings are stored later through onMappings.
			SlowSyncParser.createParser(syncStatus).parse(mInitResposeBean.header.scene,inputStream,this);
			// Any exception from these checks lands in the catch blocks below, so code 128 is
			// saved only after both have passed.
			checkStatus();
			checkCancel();
			saveStatus(source, 128);
		}catch (SyncException se) {
			Log.error(TAG, "exe the source error :", se);
			// The anchor is cleared before saveStatus so that a failed sync does not move the
			// stored last anchor forward.
			syncMLAnchor = null;
			saveStatus(source, se.getCode());
			source.syncFailed();
			mContactAppSyncSource.getSyncSource().syncFailed();
			throw se;
		} catch (Throwable e) {
			Log.error(TAG, "exe the source error :", e);
			syncMLAnchor = null;
			// Any non-SyncException is recorded as code 149 and rethrown as a SyncException with
			// the same message.
			saveStatus(source, 149);
			source.syncFailed();
			mContactAppSyncSource.getSyncSource().syncFailed();
			throw new SyncException(149, e.getMessage());
		} finally {
			// The finally block runs on success and failure alike: it ends both sources, fills the
			// timing fields, then lets endSession store and upload the report before the listener
			// hears the end.
			release(inputStream, sendDataFilePath);
			source.endSync();
			syncStatus.setEndTime(System.currentTimeMillis());
			syncStatus.setServerCostTime(svrTime);
			mContactAppSyncSource.getSyncSource().endSync();
			endSession(syncStatus, mContactAppSyncSource);
			source.getListener().onEndSync(mContactAppSyncSource.getSyncSource().getName(), mInitResposeBean.header.scene);
		}
		Log.info(TAG, "exe out , sourceName is: " + source.getName() + " costtime is : " + (System.currentTimeMillis() - syncStatus.getStartTime()));
		return null;
	}
	
	private void endSession(SyncReport report, AppSyncSource appsyncSource) {
		// Progress is forced to 100 only for codes 158 and 128.
		if (report.getStatusCode() == 158 || report.getStatusCode() == 128) {
			appsyncSource.setProgress(100);
		}
		
		// 结束本次同步
		try {
			report.setTriggerType(getTriggerType(appsyncSource.getTriggerType()));
			SyncReportUploader reportUploader = new SyncReportUploader(appsyncSource.getSyncSource().getConfig().getContext());
			SyncRecordPreferences sync = new SyncRecordPreferences(appsyncSource.getSyncSource().getConfig().getContext(), "sync_records");
			// The stored record carries the contacts source's name and URI. The URIs are then
			// changed to "cgroupcontact", so the uploaded report differs from the stored one.
			syncStatus.setLocUri(appsyncSource.getSyncSource().getName());
			syncStatus.setRemoteUri(appsyncSource.getSyncSource().getSourceUri());
			sync.createSyncRecordSlow((SlowSyncReport)report);
			// The contacts config's slow-sync status takes the final report code; errors in this
			// block are logged and do not reach the caller.
			appsyncSource.getConfig().setSlowSyncStatus(((SlowSyncReport)report).getStatusCode());
			((SlowSyncReport)report).setLocUri("cgroupcontact");
			((SlowSyncReport)report).setRemoteUri("cgroupcontact");
			reportUploader.upload(report);
		} catch (Exception e) {
			Log.error(TAG, "save sync record error", e);
		}
		Log.info(TAG, report.toString());
	}

	/**
	 * Codes 1 to 4 map to named triggers, e.g. 2 gives "trigger_push"; any other value gives the
	 * fallback text.
	 */
	private String getTriggerType(int triggerType) {
		return triggerType == 1 ? "trigger_manual" : triggerType
				== 2 ? "trigger_push"
				: triggerType == 3 ? "trigger_data_change"
						: triggerType == 4 ? "trigger_timer"
								: "unkwon trigger type";
	}
	
	/**
	 * The cast requires a ContactGroupSyncSource; any other source throws a ClassCastException,
	 * which exe records as code 149.
	 */
	private String createDataFile(SyncSource source, int countOfAllSyncItems, final int countOfDeletedSyncItems, SlowSyncReport syncStatus) {
		long startTime = System.currentTimeMillis();
		String sendDataFilePath = null;
		ContactGroupSyncSource contactSyncSource = (ContactGroupSyncSource)source;
		sendDataFilePath = contactSyncSource.createDataFileEx(countOfAllSyncItems, countOfDeletedSyncItems, mInitResposeBean.header.scene);
		long costCreateContactFileTime = System.currentTimeMillis() - startTime;
		syncStatus.setCreateDataFileTimeCostTime(costCreateContactFileTime);
		return sendDataFilePath;
	}


	private String prepareData(SyncSource source) throws SyncException, IOException {
		Log.info(TAG, "prepareData in...... , sourceName is: " + source.getName());
		source.getListener().onBeginSync(source.getName(), mInitResposeBean.header.scene);
		
		long startTime = System.currentTimeMillis();
		mSyncSource = source;
		// The contacts source is looked up by the fixed name "contacts".
		mContactAppSyncSource = App.getInstance().getAppInitializer(mSyncSource.getConfig().getContext()).getAppSyncSourceManager().getSource("contacts");
		syncStatus = new SlowSyncReport();
		syncStatus.setSence(mInitResposeBean.header.scene);
		syncStatus.setLocUri(mSyncSource.getName());
		syncStatus.setRemoteUri(mSyncSource.getSourceUri());
		syncStatus.setStartTime(startTime);
		
		// The anchor's next value goes into the request below and, on success, becomes the last
		// value in saveStatus.
		syncMLAnchor = (SyncMLAnchor) source.getConfig().getSyncAnchor();
		checkCancel();
		// Old mappings are deleted on a separate thread that is not joined, so it runs alongside
		// data file creation and upload; IOExceptions are only printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(mSyncSource != null){
						mSyncSource.deleteMappings();
					}
					if(mContactAppSyncSource != null){
						mContactAppSyncSource.getSyncSource().deleteMappings();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
		Log.info(TAG, "createDataFile...... sourceName is: " + source.getName() + " clientCount is : " + mInitResposeBean.clientCount);
		// 以下的时间统计，是为了获取创建数据文件的耗时
		String sendDataFilePath = createDataFile(source, mInitResposeBean.clientCount, mInitResposeBean.datacount, syncStatus);
		syncStatus.setAddToServerNums(mInitResposeBean.clientCount);
		// Progress is reported under the contacts source's name, not the group source's.
		source.getListener().onProgress(mContactAppSyncSource.getSyncSource().getName(), mInitResposeBean.header.scene, App.getInstance().getAppInitializer(source.getConfig().getContext()).getLocalization().getLanguage("send_data_now"), 60);			
		checkCancel();
		SlowSyncFormatter format = new SlowSyncFormatter();
		// The photo flag is "-1" unless the photo-upload setting is 0; then isMorePhotoData picks
		// "1" or "0".
		int photoUpload = CDataDefine.getInstance().getContactPhotoUpload();
		String photoUploadFlag = "-1";
		
			if(photoUpload == 0){
				boolean flag   = isMorePhotoData(source.getConfig().getContext());
				if(flag){
					photoUploadFlag = 1+"";
				}else{
					photoUploadFlag = 0+"";
				}
				
			}
			
		addAppendInfo(format, sendDataFilePath, mInitResposeBean.next,"" + syncMLAnchor.getNext(), photoUploadFlag);
		Header header = format.formatHeader(mInitResposeBean);
		String url = format.formatUrl(mInitResposeBean.respUri, header);	
		// The URL is kept on the report, and sendData reads it back from there.
		syncStatus.setUrl(url);
		checkCancel();
		return sendDataFilePath;
	}
	
	private InputStream sendData(SyncSource source, String sendDataFilePath) throws Exception {
		serverDataPath = CDataDefine.getSourceFileAbsPath(source.getConfig().getContext(), source.getName(), "server");
		
		long svrStartTime = System.currentTimeMillis();
		
		mHttpTransport.uploadFileRetFilePath(sendDataFilePath, syncStatus.getUrl(), serverDataPath,CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.host.example"), "sync");
		// svrTime covers only the upload call, not the reading of the reply.
		svrTime = System.currentTimeMillis() - svrStartTime;
		source.getListener().onProgress(mContactAppSyncSource.getSyncSource().getName(), mInitResposeBean.header.scene, App.getInstance().getAppInitializer(source.getConfig().getContext()).getLocalization().getLanguage("process_data_now"), 90);
		checkCancel();
		File f = new File(serverDataPath);
		// A missing or zero-length reply is treated as a failure, which exe records as code 149.
		if(!f.exists() || 0 >= f.length()){
			Log.error(TAG, "sendData return is empty!");
			throw new Exception("sendData return is empty!");
		}
		// The open stream goes back to exe for parsing.
		FileInputStream fis = new FileInputStream(f);
		return fis;
	}
	
	private void saveStatus(SyncSource source, int status) {
			// Failure paths null the anchor first, so last takes next only after a successful run;
			// the advanced anchor is stored on both sources.
			if(null != syncMLAnchor){
				syncMLAnchor.setLast(syncMLAnchor.getNext());
				source.setSyncAnchor(syncMLAnchor);
				mContactAppSyncSource.getSyncSource().setSyncAnchor(syncMLAnchor);
			}
			// For success, one more cancel check runs before the code is stored on the report.
			if(128 == status){
				checkCancel();
			}
		syncStatus.setStatusCode(status);
	}
	
	@Override
	public void onMappings(final String source, final Map<String,String> mapping) {
		// Cancellation is checked on the parser's thread; the mapping write itself runs on a new
		// thread that is not joined.
		checkCancel();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mappingTime = System.currentTimeMillis();
				// Mappings tagged "contacts" replace the contacts source's mappings; any other tag
				// replaces the group source's. In both cases the old mappings are deleted before
				// the new ones are inserted.
				if("contacts".equals(source)){
					if(mContactAppSyncSource != null){
						try {
							mContactAppSyncSource.getSyncSource().deleteMappings();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mContactAppSyncSource.getSyncSource().insertMapping(mapping);
				}else{
					if(mSyncSource != null){
						try {
							mSyncSource.deleteMappings();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mSyncSource.insertMapping(mapping);
				}
				if(syncStatus != null){
					syncStatus.setInsertMappingsFileTimeCostTime(System.currentTimeMillis() - mappingTime);
				}
				
			}
		}).start();
	}

	/**
	 * Cancels the transport and drops the reference, so this command cannot use it again.
	 */
	private void release(InputStream is, String sendDataFilePath) {
		if (null != mHttpTransport) {
			mHttpTransport.cancel();
			mHttpTransport = null;
		}
	}


}
