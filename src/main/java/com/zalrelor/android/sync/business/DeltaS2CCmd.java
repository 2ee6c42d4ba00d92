/*
 * Runs the server-to-client step of a sync session for one source. exe calls prepareData, which
 * starts a fresh SlowSyncReport, drops the source's mappings, writes a data file and builds the
 * request URL. sendData uploads the file and saves the server reply to a per-source file, which
 * ResponseParser reads with this object as its ResponseCallback. On success the anchor advances.
 * In every case the source receives the count of added plus updated server items, release removes
 * the temporary files and cancels the transport, and progress and the report are posted on the
 * EventBus. prepareMappingData and sendMappingData build and post a separate mapping message whose
 * reply comes back as an in-memory stream.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.SyncParams;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.zalrelor.android.sync.protocol.ResponseCallback;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeltaS2CCmd extends AbsCmd implements ResponseCallback{
	private static final String TAG = "DeltaS2CCmd";
	/**
	 * Milliseconds spent in the upload call in sendData.
	 */
	private long downCostTime = 0;
	private String serverDataPath = null;
	/**
	 * Milliseconds spent posting the mapping message in sendMappingData. It stays 0 when that
	 * method does not run, and exe adds it to downCostTime to get the report's server cost time.
	 */
	private long mapCostTime = 0;

	public DeltaS2CCmd(HttpTransport httpTransport,InitResponseBean initResponseBeam,SyncConfig context) {
		super(httpTransport, initResponseBeam, context);
	}
	
	/**
	 * Progress is posted at 50 before the upload. The event filled in sendData is then reused and
	 * posted again at 65 once the reply arrives, and at 95 after parsing and checkStatus. The
	 * finally block posts 100.
	 */
	@Override
	public Object exe(SyncSource mSource) throws SyncException {
		Log.info(TAG, "DeltaS2CCmd exe in , sourceName is: " + mSource.getName());
		String filePath = null;
		InputStream responseInputStream = null;
		try {
			filePath = prepareData(mSource);
			syncEvent = mSource.getSyncEvent();
			syncEvent.eventType = 1;
			syncEvent.sourceName = mSource.getName();
			syncEvent.scene = mInitResposeBean.params.scene;
			syncEvent.action = "zalrelor_send_data_now";
			syncEvent.progress = 50;
			EventBus.getDefault().post(syncEvent);
			responseInputStream = sendData(mSource,filePath);
			syncEvent.progress = 65;
			EventBus.getDefault().post(syncEvent);
			ResponseParser.getInstance(syncStatus)
			.parse(mInitResposeBean.params.scene, responseInputStream, this);
			checkStatus();
			syncEvent.progress = 95;
			EventBus.getDefault().post(syncEvent);
			checkCancel();
			saveStatus(mSource, SyncListener.SUCCESS, "success");
		} catch (SyncException e) {
			Log.error(TAG, "DeltaS2CCmd the source SyncException :", e);
			// The anchor is cleared before saveStatus so a failed download does not advance it.
			// The item count comes from whatever the parser had counted before the failure.
			syncMLAnchor = null;
			saveStatus(mSource, e.getCode(), e.toString());
			mSource.setServerItemsNumber(syncStatus.getAddNums()
	                + syncStatus.getUpdateNums());
			mSource.syncFailed();
			throw e;
		} catch (Throwable e) {
			Log.error(TAG, "DeltaS2CCmd the source Throwable :", e);
			syncMLAnchor = null;
			saveStatus(mSource, SyncListener.GENERIC_ERROR, e.toString());
			mSource.setServerItemsNumber(syncStatus.getAddNums()
	                + syncStatus.getUpdateNums());
			mSource.syncFailed();
			throw new SyncException(SyncListener.GENERIC_ERROR,e.getMessage());
		} finally{
			// No mapping stream is passed here. serverDataPath is still null if sendData never
			// ran, and release then skips that file.
			release(responseInputStream, null,filePath,serverDataPath);
			// Add and update counts come from the report filled during parsing, so the source sees
			// how many server items were applied whatever the outcome; for example, 3 adds and 2
			// updates give 5.
			mSource.setServerItemsNumber(syncStatus.getAddNums()
	                + syncStatus.getUpdateNums());
			mSource.endSync();
			syncStatus.setEndTime(System.currentTimeMillis());
			syncStatus.setServerCostTime(mapCostTime+downCostTime);
			syncEvent = mSource.getSyncEvent();
			syncEvent.eventType = 1;
			syncEvent.action = "endSession";
			syncEvent.progress = 100;
			EventBus.getDefault().post(syncEvent);
			syncStatus.setNetworkType(NetworkInfoUtil.getNetTypeName(mSource.getConfig().getContext()));
			syncEvent = mSource.getSyncEvent();
			syncEvent.eventType = 6;
			syncEvent.report = syncStatus;
			EventBus.getDefault().post(syncEvent);
			syncEvent = mSource.getSyncEvent();
			syncEvent.eventType = 2;
			syncEvent.sourceName = mSource.getName();
			syncEvent.statusCode = syncStatus.getStatusCode();
			syncEvent.scene = mInitResposeBean.params.scene;
		}
		Log.info(TAG, "DeltaS2CCmd exe out , sourceName is: " + mSource.getName() 
				+" costtime is : "+(System.currentTimeMillis()-syncStatus.getStartTime()));
		return null;
	}

	private String createDataFile(SyncSource source,int i,SlowSyncReport syncStatus){
		long t = System.currentTimeMillis();
		String str = source.createDataFile(i, mInitResposeBean.params.scene);
		syncStatus.setCreateDataFileTimeCostTime(System.currentTimeMillis() - t);
		return str;
	}
	
	/**
	 * Returns the path of the data file that sendData uploads. The built URL is left in the report
	 * rather than returned.
	 */
	private String prepareData(SyncSource mSource) throws SyncException,
			IOException {
		Log.info(TAG, "prepareData...... , sourceName is: " + mSource.getName());
		syncEvent = mSource.getSyncEvent();
		syncEvent.eventType = 1;
		syncEvent.sourceName = mSource.getName();
		syncEvent.scene = mInitResposeBean.params.scene;
		syncEvent.action = "zalrelor_send_data_now";
		syncEvent.progress = 30;
		EventBus.getDefault().post(syncEvent);
		long startTime = System.currentTimeMillis();
		mSyncSource=mSource;
		
        syncStatus=new SlowSyncReport();
        MessageBuilder b = new MessageBuilder();
        syncStatus.setSence(mInitResposeBean.params.scene);
        syncStatus.setLocUri(mSource.getName());
        syncStatus.setRemoteUri(mSource.getSourceUri());
        syncStatus.setStartTime(startTime);
        syncMLAnchor=(SyncMLAnchor)mSource.getConfig().getSyncAnchor();
        checkCancel();
		
		Log.info(TAG, "deleteMappings...... sourceName is: " + mSource.getName());
		mSyncSource.deleteMappings();
		Log.info(TAG, "createDataFile...... sourceName is: " + mSource.getName() + " clientCount is : " + mInitResposeBean.clientCount);

		String filePath = createDataFile(mSource,mInitResposeBean.clientCount,syncStatus);
		
		// Records the expected number of server items from the init response. clientCount, by
		// contrast, sets how many local items go into the data file.
		syncStatus.setReceiverNums(mInitResposeBean.receiverCount);
		
		// The anchor is read from the config again to supply the value in the append info.
		// syncMLAnchor, read above, is the object that saveStatus advances.
		SyncMLAnchor mAnchor = (SyncMLAnchor)mSource.getConfig().getSyncAnchor();
		String allowPhoto = "-1";
		if (CDataDefine.getInstance().getContactPhotoUpload() == 0) {
		    if (isMorePhotoData(mSource.getConfig().getContext())) {
		        allowPhoto = "1";
		    } else {
		        allowPhoto = "0";
		    }
		}
		addAppendInfo(b, filePath, mInitResposeBean.sessionId,
				mAnchor.getNext()+"", allowPhoto);
		checkCancel();

		syncEvent.progress = 40;
		EventBus.getDefault().post(syncEvent);
	
		SyncParams p = b.buildParams(mInitResposeBean);
		String httpBody = null;
		// With the photo-download setting at 0, the URL is built with an extra "0" argument. Any
		// other value uses the two-argument form.
		if (CDataDefine.getInstance().getContactPhotoDownload() == 0) {
		    httpBody = b.buildUrl(mInitResposeBean.url,p, "0");
		} else {
		    httpBody = b.buildUrl(mInitResposeBean.url,p);
		}
		UserConfigurePreferences m  = new UserConfigurePreferences(mSource.getConfig().getContext(), "userconfig");
		String flag = m.getString("sync_strategy_and_by_last_time"+mSource.getName(), "");
		// The last-update parameter is added only for the source named contacts and only when its
		// stored flag is "1". The flag is then reset to an empty string, so it affects one
		// session. For any other source name the flag is left untouched.
		if (flag != null && flag.equals("1") && "contacts".equals(mSource.getName())) {
			httpBody +="&sync_by_last_update_flag=1";
			m.putString("sync_strategy_and_by_last_time"+mSource.getName(), "");
		}
		Log.info(TAG, "url is: " + httpBody);
		syncStatus.setUrl(httpBody);
		return filePath;
	}

	private InputStream sendData(SyncSource mSource,String filePath) throws Exception {
		Log.info(TAG, " sendData......: url: " + syncStatus.getUrl() + " filePath: " + filePath);
		serverDataPath= CDataDefine.getSourceFileAbsPath(mSource.getConfig().getContext(),mSource.getName(),"server");
		// A leftover reply from an earlier session is removed first, so the existence and length
		// check below cannot be satisfied by an old file.
		File z = new File(serverDataPath);
		if(z.exists()){
			z.delete();
		}
		long t = System.currentTimeMillis();
		mHttpTransport.uploadFileRetFilePath(filePath, syncStatus.getUrl(), serverDataPath,CDataDefine.getInstance().
				getHostValueFromKey("sync", 
						CDataDefine.getInstance().getSynchostTypeIndex(), 
						"sync.dalvanex.com"), 
						"sync");
		downCostTime = System.currentTimeMillis() - t;
		checkCancel();
		
		syncEvent = mSource.getSyncEvent();
		syncEvent.eventType = 1;
		syncEvent.sourceName = mSource.getName();
		syncEvent.scene = mInitResposeBean.params.scene;
		syncEvent.action = "zalrelor_send_data_now";
		syncEvent.progress = 60;
		EventBus.getDefault().post(syncEvent);

		
		File file = new File(serverDataPath);
		// A missing or zero-length reply is treated as an error, and exe reports it as
		// GENERIC_ERROR.
		if (!file.exists() || file.length() <= 0) {
			Log.error(TAG, "sendData return is empty!");
			throw new Exception("sendData return is empty!");
		}
		return new FileInputStream(file);
	}
	
	/**
	 * Builds the mapping message from the source's client-to-server mappings, with the report
	 * passed in so the source can update it. The result is the string that sendMappingData posts.
	 */
	private String prepareMappingData(SyncSource mSource) {
		Log.info(TAG, "prepareMappingData...... , sourceName is: " + mSource.getName());
		
		checkCancel();
		MessageBuilder b = new MessageBuilder();
		String mapping = mSource.getC2SMapping(syncStatus);
	
		String sendMsg = addAppendInfobeforeMapping(b, mapping, mInitResposeBean.sessionId,
				"" + syncMLAnchor.getNext());
		// This overwrites the scene in the shared init-response params, so after this runs every
		// later read of params.scene in this command sees "333", including the events exe posts at
		// the end.
		mInitResposeBean.params.scene = "333";
		String httpBody = b.buildUrl(mInitResposeBean.url,mInitResposeBean.params);
		syncStatus.setUrl(httpBody);
		checkCancel();
		
		return sendMsg;
	}

	/**
	 * Posts the mapping message as a string body instead of uploading a file, so the reply stays
	 * in memory. A null or empty reply throws, and a non-empty one is returned as a byte stream.
	 */
	private InputStream sendMappingData(SyncSource mSource,String sendMsg) throws Exception {
		Log.info(TAG, " DeltaS2CCmd exe: sendMappingData: url: " + syncStatus.getUrl() + "  sendsendMappingData is: " + sendMsg);
		long t = System.currentTimeMillis();
		String responseStr = mHttpTransport.post(sendMsg,syncStatus.getUrl(),
				CDataDefine.getInstance().
				getHostValueFromKey("sync", 
						CDataDefine.getInstance().getSynchostTypeIndex(), 
						"sync.dalvanex.com"), 
						"sync");
		mapCostTime = System.currentTimeMillis() - t;
		checkCancel();
		
		syncEvent = mSource.getSyncEvent();
		syncEvent.eventType = 1;
		syncEvent.sourceName = mSource.getName();
		syncEvent.scene = mInitResposeBean.params.scene;
		syncEvent.action = "zalrelor_process_data_now";
		syncEvent.progress = 95;
		EventBus.getDefault().post(syncEvent);
		
		if (responseStr == null || responseStr.equals("")) {
			Log.error(TAG, "sendMappingData return is empty!");
			throw new Exception("sendMappingData return is empty!");
		}
		// getBytes() uses the platform default charset to turn the reply into the stream that the
		// caller parses.
		return new ByteArrayInputStream(responseStr.getBytes());
	}
	
	private void saveStatus(SyncSource mSource,int status,String msg){
		if(null!=syncMLAnchor){
			// On success, next becomes last and the anchor is stored on the source. After a
			// failure exe has set syncMLAnchor to null, so nothing is stored.
			syncMLAnchor.setLast(syncMLAnchor.getNext());
			mSource.setSyncAnchor(syncMLAnchor); 
		}
		syncStatus.setMessage(msg);
		syncStatus.setStatusCode(status);
		checkCancel();
	}
	
	/**
	 * Any argument may be null. The files are deleted without checking the result, and the
	 * transport is cancelled and set to null, so this instance cannot send again.
	 */
	private void release(InputStream rs, InputStream rsMapping ,String file,String server) {
		if (null != rs) {
			try {
				rs.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if (null != rsMapping) {
			try {
				rsMapping.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if(null!=file&&!"".equals(file)){
			File f = new File(file);
			f.delete();
		}
		if(null!=server&&!"".equals(server)){
			File f = new File(server);
			f.delete();
		}
		if(null!=mHttpTransport){
			mHttpTransport.cancel();
			mHttpTransport=null;
		}
	}

}
