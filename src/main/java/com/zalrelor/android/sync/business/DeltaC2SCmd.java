/*
 * Uploads one source's local changes for a sync session and turns the server's reply into a status
 * report. exe runs the steps in order. prepareData starts a fresh SlowSyncReport, drops the
 * source's mappings, writes the data file and builds the request URL. sendData uploads that file
 * and saves the reply to a per-source file, which ResponseParser reads with this command as its
 * callback. saveStatus records the outcome, and release in the finally block closes the stream,
 * deletes both files and drops the transport, so an instance serves a single exe call.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.SyncParams;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeltaC2SCmd extends AbsCmd{
	private static final String TAG = "DeltaC2SCmd";
	/**
	 * Absolute path where sendData stores the server reply. It stays null until sendData has run,
	 * and release deletes that file.
	 */
	private String serverDataPath = null;
	/**
	 * Milliseconds spent in the upload call in sendData. exe copies it into the report as the
	 * server cost time, so it stays 0 if the upload never ran.
	 */
	private long svrTime = 0;
    
	public DeltaC2SCmd(HttpTransport httpTransport,InitResponseBean initResponseBeam,SyncConfig context) {
		super(httpTransport, initResponseBeam, context);
	}
	
	/**
	 * Always returns null. A SyncException keeps its own code, while any other Throwable,
	 * including the empty-reply Exception from sendData, is recorded as GENERIC_ERROR and rethrown
	 * wrapped in a SyncException.
	 */
	@Override
	public Object exe(SyncSource mSource) throws SyncException {
		Log.info(TAG, "DeltaC2SCmd exe in , sourceName is: " + mSource.getName());
		String filePath = null;
		InputStream responseInputStream = null;
		try {
			filePath = prepareData(mSource);
			responseInputStream = sendData(mSource, filePath);
			ResponseParser.getInstance(syncStatus)
			.parse(mInitResposeBean.params.scene, responseInputStream, this);
			checkStatus();
			checkCancel();
			saveStatus(mSource, SyncListener.SUCCESS, "success");
		} catch (SyncException e) {
			Log.error(TAG, "exe the source error :", e);
			// Clearing the anchor before saveStatus keeps the stored anchor from advancing, so a
			// failed session is not recorded as synced.
			syncMLAnchor = null;
			saveStatus(mSource, e.getCode(), e.toString());
			mSource.syncFailed();
			throw e;
		} catch (Throwable e) {
			Log.error(TAG, "exe the source error :", e);
			syncMLAnchor = null;
			saveStatus(mSource, SyncListener.GENERIC_ERROR, e.toString());
			mSource.syncFailed();
			throw new SyncException(SyncListener.GENERIC_ERROR,e.getMessage());
		} finally{
			// Runs after both success and failure, so the report always gets its end time, server
			// time and network type, and the transport is cancelled and dropped here.
			release(responseInputStream, filePath);
			mSource.endSync();
			syncStatus.setEndTime(System.currentTimeMillis());
			syncStatus.setServerCostTime(svrTime);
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
			syncEvent.scene = mInitResposeBean.params.scene;
			syncEvent.statusCode = syncStatus.getStatusCode();
		}
		Log.info(TAG, "exe out , sourceName is: " + mSource.getName() 
				+" costtime is : "+(System.currentTimeMillis()-syncStatus.getStartTime()));
		return null;
	}
	
	/**
	 * Asks the source to write i items (the init response's client count) to a data file for the
	 * current scene, and stores the elapsed milliseconds in the report.
	 */
	private String createDataFile(SyncSource source,int i,SlowSyncReport syncStatus){
		long t = System.currentTimeMillis();
		String str = source.createDataFile(i, mInitResposeBean.params.scene);
		syncStatus.setCreateDataFileTimeCostTime(System.currentTimeMillis() - t);
		return str;
	}
	
	private String prepareData(SyncSource mSource) throws SyncException,IOException {
		Log.info(TAG, "prepareData in...... , sourceName is: " + mSource.getName());
		long startTime = System.currentTimeMillis();
		mSyncSource=mSource;
		
        // A new report is built on every call. It must exist early because the catch blocks and
        // the finally block in exe write into syncStatus.
        syncStatus=new SlowSyncReport();
        syncStatus.setSence(mInitResposeBean.params.scene);
        syncStatus.setLocUri(mSource.getName());
        syncStatus.setRemoteUri(mSource.getSourceUri());
        syncStatus.setStartTime(startTime);
        syncMLAnchor=(SyncMLAnchor)mSource.getConfig().getSyncAnchor();
        checkCancel();
		
		Log.info(TAG, "deleteMappings...... sourceName is: " + mSource.getName());
		mSyncSource.deleteMappings();
		Log.info(TAG, "createDataFile...... sourceName is: " + mSource.getName() + " clientCount is : " + mInitResposeBean.clientCount);
		final String filePath = createDataFile(mSource,mInitResposeBean.clientCount,syncStatus);
		syncStatus.setAddToServerNums(mInitResposeBean.clientCount);
		
		syncEvent = mSource.getSyncEvent();
		syncEvent.eventType = 1;
		syncEvent.sourceName = mSource.getName();
		syncEvent.scene = mInitResposeBean.params.scene;
		syncEvent.action = "zalrelor_send_data_now";
		syncEvent.progress = 80;
		EventBus.getDefault().post(syncEvent);
		checkCancel();

		MessageBuilder b = new MessageBuilder();
		// The photo flag stays "-1" unless the photo-upload setting is 0. With the setting at 0,
		// it becomes "1" or "0" depending on isMorePhotoData for this context.
		String allowPhoto = "-1";
		if (CDataDefine.getInstance().getContactPhotoUpload() == 0) {
		    if (isMorePhotoData(mSource.getConfig().getContext())){
		        allowPhoto = "1";
		    } else {
		        allowPhoto = "0";
		    }
		} 
		addAppendInfo(b, filePath, mInitResposeBean.sessionId,
				"" + syncMLAnchor.getNext(), allowPhoto);
		SyncParams p = b.buildParams(mInitResposeBean);
		// The built string is the request URL, not a body. It is kept only in the report, where
		// sendData reads it back.
		final String httpBody = b.buildUrl(mInitResposeBean.url,p);
		syncStatus.setUrl(httpBody);
		checkCancel();
		return filePath;
	}

	private InputStream sendData(SyncSource mSource,String filePath) throws Exception {
		Log.info(TAG, " sendData......: url: " + syncStatus.getUrl() + " filePath: " + filePath);
		serverDataPath= CDataDefine.getSourceFileAbsPath(mSource.getConfig().getContext(),mSource.getName(),"server");
		long t = System.currentTimeMillis();
		mHttpTransport.uploadFileRetFilePath(filePath, syncStatus.getUrl(), serverDataPath,CDataDefine.getInstance().
				getHostValueFromKey("sync", 
						CDataDefine.getInstance().getSynchostTypeIndex(), 
						"sync.dalvanex.com"), 
						"sync");
		svrTime = System.currentTimeMillis() - t;

		syncEvent = mSource.getSyncEvent();
		syncEvent.eventType = 1;
		syncEvent.sourceName = mSource.getName();
		syncEvent.scene = mInitResposeBean.params.scene;
		syncEvent.action = "zalrelor_send_data_now";
		syncEvent.progress = 90;
		EventBus.getDefault().post(syncEvent);
		checkCancel();

		File file = new File(serverDataPath);
		// A missing or zero-length reply file means the server returned nothing. The plain
		// Exception thrown here becomes GENERIC_ERROR in exe.
		if (!file.exists() || file.length() <= 0) {
			Log.error(TAG, "sendData return is empty!");
			throw new Exception("sendData return is empty!");
		}
		return new FileInputStream(file);
	}
	
	private void saveStatus(SyncSource mSource,int status,String msg){
		if(null!=syncMLAnchor){
			// On success the anchor moves forward (last takes the value of next) and is saved on
			// the source. After a failure syncMLAnchor is null, so the stored anchor is left as it
			// was.
			syncMLAnchor.setLast(syncMLAnchor.getNext());
			mSource.setSyncAnchor(syncMLAnchor); 
		}
		syncStatus.setMessage(msg);
		syncStatus.setStatusCode(status);
		checkCancel();
	}
	
	private void release(InputStream rs,String file) {
		if (null != rs) {
			try {
				rs.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		// Each file is deleted only when a path was set, so a failure before prepareData or
		// sendData produced a path skips that delete.
		if(null!=file&&!"".equals(file)){
			File f = new File(file);
			f.delete();
		}
		if(null!=serverDataPath&&!"".equals(serverDataPath)){
			File f = new File(serverDataPath);
			f.delete();
		}
		// Setting the transport to null means a second sendData on this instance would have no
		// transport to use.
		if(null!=mHttpTransport){
			mHttpTransport.cancel();
			mHttpTransport=null;
		}
	}

}
