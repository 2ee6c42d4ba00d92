/*
 * Runs one two-way sync round for a single source. It builds a local data file, uploads it and
 * stores the server's reply in a file, then parses that reply. It then posts the client-to-server
 * mapping and parses that reply too, publishing progress over EventBus from 30 up to 100 percent.
 * prepareData must run first, because it creates syncStatus and the URL that sendData reads, and
 * prepareMappingData later overwrites both the URL and the head scene. The finally block always
 * closes the streams, deletes both files and nulls the transport, so an instance serves only one
 * run.
 */
package com.zalrelor.android.sync.business;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.SyncHead;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.zalrelor.android.sync.protocol.ParseCallback;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.TimeCostBean;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes itself as the ParseCallback to ResponseParser for both server replies, the data reply and
 * the mapping reply.
 */
public class TwoWayCmd extends AbsCmd implements ParseCallback {
	private static final String TAG = "TwoWayCmd";
	/**
	 * Path of the file that holds the server's reply to the upload; sendData sets it and release
	 * deletes the file.
	 */
	private String serverDataPath;
	/**
	 * Duration of the mapping POST; the finally block in exe adds it to downCostTime to give the
	 * server cost time.
	 */
	private long mapCostTime;
	/**
	 * Duration of the upload-and-download call in sendData.
	 */
	private long downCostTime;
	public TwoWayCmd(HttpTransport httpTransport, InitResponseBean initBean, SyncConfig config) {
		super(httpTransport, initBean, config);
	}

	@Override
	public Object exe(SyncSource mSyncSource) throws SyncException {
		Log.info(TAG, "TwoWayCmd exe in , sourceName is: " + mSyncSource.getName());
		InputStream sendStream = null;
		InputStream responseStream = null;
		String localFilePath = null;
		try {
			try {
				String fullPath = null;

				// Each phase is timed, but the TimeCostBean is recorded only when the source is a
				// PIMSyncSource.
				long t1 = System.currentTimeMillis();
				localFilePath = prepareData(mSyncSource);
				long t2 = System.currentTimeMillis();
				TimeCostBean timeCost = new TimeCostBean("prepareData", 1, (t2 - t1));
				if (mSyncSource instanceof PIMSyncSource) {
					((PIMSyncSource) mSyncSource).addCost(timeCost);
				}
				
				syncEvent = mSyncSource.getSyncEvent();
				syncEvent.mode = 1;
				syncEvent.syncSouceName = mSyncSource.getName();
				syncEvent.sence = mInitResposeBean.head.scene;
				syncEvent.des = ResUtil.getStringByName(mSyncSource.getConfig().getContext(), "zalrelor_send_data_now");
				syncEvent.current = 50;
				EventBus.getDefault().post(syncEvent);
				
				sendStream = sendData(mSyncSource, localFilePath);
				long t3 = System.currentTimeMillis();
				timeCost = new TimeCostBean("sendData", 1, (t3 - t2));
				if (mSyncSource instanceof PIMSyncSource) {
					((PIMSyncSource) mSyncSource).addCost(timeCost);
				}
				
				syncEvent.current = 65;
				EventBus.getDefault().post(syncEvent);
				
				// sendStream reads the server file written by sendData, and the parser reports
				// into syncStatus.
				ResponseParser.getInstance(syncStatus).parse(mInitResposeBean.head.scene, sendStream, this);
				long t4 = System.currentTimeMillis();
				timeCost = new TimeCostBean("parseData", 1, (t4 - t3));
				if (mSyncSource instanceof PIMSyncSource) {
					((PIMSyncSource) mSyncSource).addCost(timeCost);
				}
				checkStatus();
				syncEvent.current = 75;
				EventBus.getDefault().post(syncEvent);
				
				// fullPath holds the mapping message body returned by prepareMappingData, not a
				// file path. sendMappingData posts it unchanged.
				fullPath = prepareMappingData(mSyncSource);
				long t5 = System.currentTimeMillis();
				timeCost = new TimeCostBean("prepareMapping", 1, (t5 - t4));
				if (mSyncSource instanceof PIMSyncSource) {
					((PIMSyncSource) mSyncSource).addCost(timeCost);
				}
				
				syncEvent.current = 85;
				EventBus.getDefault().post(syncEvent);
				
				responseStream = sendMappingData(mSyncSource, fullPath);
				long t6 = System.currentTimeMillis();
				timeCost = new TimeCostBean("sendMapping", 1, (t6 - t5));
				if (mSyncSource instanceof PIMSyncSource) {
					((PIMSyncSource) mSyncSource).addCost(timeCost);
				}

				// By this point prepareMappingData has set the head scene to "333", so this parse
				// runs with that scene.
				ResponseParser.getInstance(syncStatus).parse(mInitResposeBean.head.scene, responseStream, this);
				long t7 = System.currentTimeMillis();
				timeCost = new TimeCostBean("parseMapping", 1, (t7 - t6));
				if (mSyncSource instanceof PIMSyncSource) {
					((PIMSyncSource) mSyncSource).addCost(timeCost);
				}
				checkStatus();
				checkCancel();

				// On success saveStatus sets the anchor's last value to next and stores it on the
				// source.
				saveStatus(mSyncSource, SyncListener.SUCCESS, "success");
			} catch (SyncException e1) {
				Log.error(TAG, "TwoWayCmd the source SyncException :", e1);
				// With the anchor cleared, saveStatus skips the anchor update, so the next sync
				// keeps the old last anchor.
				syncMLAnchor = null;
				int exceptionCode = e1.getCode();
				String exceptionStr = e1.toString();
				saveStatus(mSyncSource, exceptionCode, exceptionStr);
				// Counts server items as adds plus updates; for example, 3 adds and 2 updates give
				// 5.
				int itemCount = syncStatus.getAddNums() + syncStatus.getUpdateNums();
				mSyncSource.setServerItemsNumber(itemCount);
				mSyncSource.syncFailed();
				throw e1;
			} catch (Throwable t) {
				Log.error(TAG, "TwoWayCmd the source Throwable :", t);
				syncMLAnchor = null;
				saveStatus(mSyncSource, SyncListener.GENERIC_ERROR, t.toString());
				int itemCount = syncStatus.getAddNums() + syncStatus.getUpdateNums();
				mSyncSource.setServerItemsNumber(itemCount);
				mSyncSource.syncFailed();
				// Any other failure, including the empty-reply exceptions from sendData and
				// sendMappingData, reaches the caller as a GENERIC_ERROR SyncException that
				// carries the original message.
				throw new SyncException(SyncListener.GENERIC_ERROR, t.getMessage());
			}
		} finally {
			// Runs on every path, so the temporary files are removed and the transport is
			// cancelled even after a failure.
			release(sendStream, responseStream, localFilePath, serverDataPath);
			int itemCount = syncStatus.getAddNums() + syncStatus.getUpdateNums();

			mSyncSource.setServerItemsNumber(itemCount);
			if (mSyncSource instanceof ContactSyncSource) {
				((ContactSyncSource) mSyncSource).updateMapping(syncStatus);
			}
			mSyncSource.endSync();
			syncStatus.setEndTime(System.currentTimeMillis());
			// The server cost is the upload time plus the mapping POST time, for example 1200 ms
			// plus 300 ms gives 1500 ms.
			syncStatus.setServerCostTime(downCostTime + mapCostTime);

			syncEvent = mSyncSource.getSyncEvent();
			syncEvent.mode = 1;
			syncEvent.des = "endSession";
			syncEvent.current = 100;
			EventBus.getDefault().post(syncEvent);

		
			String netName = null;
			Context context = mSyncSource.getConfig().getContext();
			netName = NetworkInfoUtil.getNetTypeName(context);
			syncStatus.setNetworkType(netName);
			
			syncEvent = mSyncSource.getSyncEvent();
			// A mode 6 event carries the finished report, which now includes the network type.
			syncEvent.mode = 6;
			syncEvent.status = syncStatus;
			EventBus.getDefault().post(syncEvent);
			
			// The source's event object is left set to mode 2 with the final status code and
			// scene.
			syncEvent = mSyncSource.getSyncEvent();
			syncEvent.mode = 2;
			syncEvent.syncSouceName = mSyncSource.getName();
			syncEvent.statusCode = syncStatus.getStatusCode();
			syncEvent.sence = mInitResposeBean.head.scene;
		}
		// The elapsed time is measured from the start time that prepareData recorded.
		Log.info(TAG, "TwoWayCmd exe out , sourceName is: " + mSyncSource.getName() + " costtime is : " + (System.currentTimeMillis() - syncStatus.getStartTime()));
		return null;
	}

	/**
	 * Wraps the source's file creation and stores how long it took in the report passed in.
	 */
	private String createDataFile(SyncSource syncSource, int clientCount, SlowSyncReport syncStatus) {
		String filePath;
		long t1 = System.currentTimeMillis();
		filePath = syncSource.createDataFile(clientCount, mInitResposeBean.head.scene);
		long t2 = System.currentTimeMillis();
		syncStatus.setCreateDataFileTimeCostTime(t2 - t1);
		return filePath;
	}

	/**
	 * Publishes 30 percent, then starts a fresh SlowSyncReport for this run. It deletes the old
	 * mappings, creates the data file and builds the upload URL into syncStatus. It returns the
	 * data file path, which release later deletes.
	 */
	private String prepareData(SyncSource mSyncSource) throws SyncException, IOException {
		Log.info(TAG, "prepareData...... , sourceName is: " + mSyncSource.getName());
		syncEvent = mSyncSource.getSyncEvent();
		syncEvent.mode = 1;
		syncEvent.syncSouceName = mSyncSource.getName();
		syncEvent.sence = mInitResposeBean.head.scene;
		syncEvent.des = ResUtil.getStringByName(mSyncSource.getConfig().getContext(), "zalrelor_send_data_now");
		syncEvent.current = 30;
		EventBus.getDefault().post(syncEvent);
		
		long t0 = System.currentTimeMillis();
		this.mSyncSource = mSyncSource;
		// A new report per run means the add and update counts start at zero.
		this.syncStatus = new SlowSyncReport();
		MessageBuilder messageBuilder = new MessageBuilder();
		syncStatus.setSence(mInitResposeBean.head.scene);
		syncStatus.setLocUri(mSyncSource.getName());
		syncStatus.setRemoteUri(mSyncSource.getSourceUri());
		syncStatus.setStartTime(t0);
		SyncMLAnchor anchor1 = (SyncMLAnchor) mSyncSource.getConfig().getSyncAnchor();
		this.syncMLAnchor = anchor1;
		checkCancel();
		Log.info(TAG, "deleteMappings...... sourceName is: " + mSyncSource.getName());
		// Old mappings are cleared before the new data file is built.
		this.mSyncSource.deleteMappings();
		Log.info(TAG, "createDataFile...... sourceName is: " + mSyncSource.getName() + " clientCount is : " + mInitResposeBean.clientCount);
		String filePath = createDataFile(mSyncSource, mInitResposeBean.clientCount, syncStatus);
		syncStatus.setReceiverNums(mInitResposeBean.receiverNums);
		SyncMLAnchor anchor = (SyncMLAnchor) mSyncSource.getConfig().getSyncAnchor();
		// isMod stays "-1" unless the photo-upload setting is 0. In that case it becomes "1" when
		// isMorePhotoData returns true and "0" otherwise.
		String isMod= "-1";
		if(CDataDefine.getInstance().getContactPhotoUpload()==0){
			if( isMorePhotoData(mSyncSource.getConfig().getContext())){
				isMod="1";
			}else{
				isMod="0";
			}
				
			}
		// The anchor's next value is sent as a decimal string alongside the file path and append
		// parameters.
		addAppendInfo(messageBuilder,filePath, mInitResposeBean.appendParam,
				anchor.getNext() + "",isMod);
		checkCancel();
		syncEvent.current = 40;
		EventBus.getDefault().post(syncEvent);
		SyncHead head = messageBuilder.build(mInitResposeBean);
		String url;
		// When the photo-download setting is 0, the URL builder gets an extra "0" argument.
		if(CDataDefine.getInstance().getContactPhotoDownload()==0){
			url = messageBuilder.build(mInitResposeBean.baseUrl, head, "0");
		}else{
			url = messageBuilder.build(mInitResposeBean.baseUrl, head);
		}
		
		UserConfigurePreferences userconfig = new UserConfigurePreferences(mSyncSource.getConfig().getContext(),"userconfig");
		// The key is the prefix plus the source name, for example
		// "sync_strategy_and_by_last_timecontacts".
		String contactsSyncStrategy = userconfig.getString("sync_strategy_and_by_last_time"+ mSyncSource.getName(), "");
		// The flag applies only to the source named "contacts" whose stored value is "1". It is
		// cleared right away, so only this one sync adds the parameter.
		if(contactsSyncStrategy!=null && contactsSyncStrategy.equals("1")&& "contacts".equals(mSyncSource.getName())){
			url = url + "&sync_by_last_update_flag=1";
			userconfig.putString("sync_strategy_and_by_last_time"+ mSyncSource.getName(),"");
		}
		Log.info(TAG, "url is: " + url);
		// sendData reads this URL back from syncStatus.
		syncStatus.setUrl(url);
		return filePath;
	}

	/**
	 * Uploads the data file and has the transport write the reply to serverDataPath. It publishes
	 * 60 percent and returns a stream over that file.
	 */
	private InputStream sendData(SyncSource syncSource, String filePath) throws Exception {
		Log.info(TAG, " sendData......: url: " + syncStatus.getUrl() + " filePath: "+ filePath);
		this.serverDataPath = CDataDefine.getSourceFileAbsPath(syncSource.getConfig().getContext(), syncSource.getName(), "server");
		File file = null;
		file = new File(this.serverDataPath);
		// Deletes any old server file first, so the later existence check reflects only this
		// upload.
		if (file.exists()) {
			file.delete();
		}
		long t1 = System.currentTimeMillis();
		mHttpTransport.uploadFileRetFilePath(filePath, syncStatus.getUrl(),this.serverDataPath,CDataDefine.getInstance(). getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),"api.service.example"),"sync");
		long t2 = System.currentTimeMillis();
		this.downCostTime = t2 - t1;
		checkCancel();
		syncEvent = syncSource.getSyncEvent();
		syncEvent.mode = 1;
		syncEvent.syncSouceName = syncSource.getName();
		syncEvent.sence = mInitResposeBean.head.scene;
		syncEvent.des = ResUtil.getStringByName(syncSource.getConfig().getContext(), "zalrelor_send_data_now");
		syncEvent.current = 60;
		EventBus.getDefault().post(syncEvent);
		file = new File(this.serverDataPath);
		// A missing or zero-length reply file raises an exception, which exe turns into
		// GENERIC_ERROR.
		if (file.exists() && (file.length() > 0l)) {
			return new FileInputStream(file);
		} else {
			Log.error(TAG, "sendData return is empty!");
			throw new Exception("sendData return is empty!");
		}
	}

	/**
	 * Builds the mapping body from the source's client-to-server mapping and the anchor's next
	 * value, then stores a new URL in syncStatus. syncMLAnchor must already be set by prepareData.
	 */
	private String prepareMappingData(SyncSource mSyncSource) {
		Log.info(TAG, "prepareMappingData...... , sourceName is: " + mSyncSource.getName());
		checkCancel();
		MessageBuilder messageBuilder = new MessageBuilder();
		String mapData = addAppendInfobeforeMapping(messageBuilder, mSyncSource.getC2SMapping(syncStatus), mInitResposeBean.appendParam, syncMLAnchor.getNext() + "");
		// This changes the shared init bean, so the second parse and the later events in exe see
		// scene "333".
		mInitResposeBean.head.scene = "333";
		String url = messageBuilder.build(mInitResposeBean.baseUrl,mInitResposeBean.head);
		syncStatus.setUrl(url);
		checkCancel();
		return mapData;
	}

	/**
	 * Posts the mapping body to the URL set by prepareMappingData and publishes 95 percent. It
	 * returns the reply as an in-memory stream.
	 */
	private InputStream sendMappingData(SyncSource mSyncSource, String mapData) throws Exception {
		Log.info(TAG, " TwoWayCmd exe: sendMappingData: url: " + syncStatus.getUrl() + "  sendsendMappingData is: " + mapData);
		long t1 = System.currentTimeMillis();
		String respStr = mHttpTransport.post(mapData, syncStatus.getUrl(),CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),"api.service.example"),"sync");
		long t2 = System.currentTimeMillis();
		this.mapCostTime = t2 - t1;
		checkCancel();
		syncEvent = mSyncSource.getSyncEvent();
		syncEvent.mode = 1;
		syncEvent.syncSouceName = mSyncSource.getName();
		syncEvent.sence = mInitResposeBean.head.scene;
		syncEvent.des = ResUtil.getStringByName(mSyncSource.getConfig().getContext(), "zalrelor_process_data_now");
		syncEvent.current = 95;
		EventBus.getDefault().post(syncEvent);
		// A null or empty reply raises an exception. The reply is turned into bytes with the
		// platform default charset.
		if ((respStr != null) && (!respStr.equals(""))) {
			return new ByteArrayInputStream(respStr.getBytes());
		} else {
			Log.error(TAG, "sendMappingData return is empty!");
			throw new Exception("sendMappingData return is empty!");
		}
	}

	/**
	 * Advances the anchor only when syncMLAnchor is non-null, which is true only on the success
	 * path. It records the code and message in the report, then checks for cancellation.
	 */
	private void saveStatus(SyncSource mSyncSource,int code, String message) {
		if (syncMLAnchor != null) {
			syncMLAnchor.setLast(syncMLAnchor.getNext());
			mSyncSource.setSyncAnchor(syncMLAnchor);
		}
		syncStatus.setStatusCode(code);
		syncStatus.setMessage(message);
		checkCancel();
	}

	/**
	 * Each stream is closed in its own try block, so a failure closing one still lets the other
	 * close. Files are deleted only for non-empty paths. The transport is cancelled and set to
	 * null afterwards.
	 */
	private void release(InputStream sendstream, InputStream responseStream,
			String localFilePath, String serverFilePath) {
		if (sendstream != null) {
			try {
				sendstream.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if ((localFilePath != null) && (!localFilePath.equals(""))) {
			File f = new File(localFilePath);
			f.delete();
		}
		if ((serverFilePath != null) && (!serverFilePath.equals(""))) {
			File f = new File(serverFilePath);
			f.delete();
		}
		if (mHttpTransport != null) {
			mHttpTransport.cancel();
			mHttpTransport = null;
		}
		
	}
}
