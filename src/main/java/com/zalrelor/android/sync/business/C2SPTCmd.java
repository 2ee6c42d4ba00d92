/*
 * Uploads a contact or contact-group source to the server in successive packages during a slow
 * sync. exe first calls beforExe to reset counters, the report and the anchor. It then loops:
 * prepareData takes the next message from waitData, sendData posts it, and parseData feeds the
 * reply to the parser. A single-thread executor runs prepareDataSync to fill waitData, and the
 * next package is scheduled before the current one is sent, so reading and sending overlap. The
 * worker and the caller share waitData, prepareError and prepareDataLock; the worker clears isWait
 * and notifies when each run ends. The finally block releases the transport and executor, posts
 * end-of-session and report events, and closes the source's cursor.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.Loop;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.model.SyncParams;
import com.zalrelor.android.sync.model.InitResponseBean;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.pim.cgroup.ContactGroupSyncSource;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class C2SPTCmd extends AbsCmd {

	private final String TAG = "C2SPTCmd";

	/**
	 * Finished message bodies built on the worker thread and taken by prepareData on the exe
	 * thread.
	 */
	private BlockingQueue<String> waitData;
	final private int FIRST_PAKAGE_SIZE = 16 * 1024;// 第一个包大小16K
	final private int NOMAL_PAKAGE_SIZE = 512 * 1024;// 普通包的大小，最大的包
	private CCScheduledThreadPoolExecutor mCCScheduledThreadPoolExecutor;
	private long svrTime;
	private long localCostTime;
	/**
	 * 0 before the first package, incremented after each non-final package, and -1 once the source
	 * reports its last package or returns a malformed result; after that getData returns null.
	 */
	private int msgId;

	private String photoStatus;

	private ResponseParser mSlowSyncParser;

	/**
	 * Written by the worker thread and read by the waiting caller after it wakes, hence volatile.
	 */
	private volatile Exception prepareError;

	public C2SPTCmd(HttpTransport T, InitResponseBean initResposeBean,
			SyncConfig swConfig) {
		super(T, initResposeBean, swConfig);
	}

	@Override
	public Object exe(com.gallavio.sync.SyncSource source) throws SyncException {
		Log.info(TAG, "C2SPTCmd exe in , sourceName is: " + source.getName());
		try {
			beforExe(source);
			Loop mLoop = new Loop();
			String data = null;
			// The loop ends when prepareData yields null or empty text. That happens once getData
			// has no more content.
			do {
				data = prepareData(source);
				if (data == null || data.equals(""))
					break;
				String bkResponse = sendData(source, data);
				parseData(bkResponse);
				mLoop.check();
			} while (true);
			
			// 128 is recorded on normal completion; saveStatus also advances the anchor here
			// because it is still set.
			saveStatus(source, 128, "success");
		} catch (SyncException e) {
        	Log.error(TAG, "exe the source error :", e);
        	// Clearing the anchor stops saveStatus from moving the last anchor forward after a
        	// failure.
        	syncMLAnchor=null;
			saveStatus(source, e.getCode(), e.toString());
			source.syncFailed();
			throw e;
		} catch (Throwable e) {
			// 捕获所有未捕获到的异常
			Log.error(TAG, "exe the source error :", e);
			syncMLAnchor=null;
			// Any other throwable is recorded with code 149 and rethrown as a SyncException with
			// that code.
			saveStatus(source, 149, e.toString());
			source.syncFailed();
			throw new SyncException(149, e.getMessage());
		} finally {
			// The transport is cancelled and dropped and the preparing pool shut down here, so this
			// instance cannot send again after exe.
			release();
			source.endSync();
			syncStatus.setEndTime(System.currentTimeMillis());
			syncStatus.setServerCostTime(svrTime);
			//通知本源同步结束
			syncEvent = source.getSyncEvent();
			syncEvent.msgType = 1;
			syncEvent.action = ("endSession");
			syncEvent.progress = 100;
			EventBus.getDefault().post(syncEvent);
			
			syncStatus.setNetworkType(NetworkInfoUtil.getNetTypeName(source.getConfig().getContext()));
			//通知本源的同步报告
			syncEvent = source.getSyncEvent();
			syncEvent.msgType=(6);
			syncEvent.report=(syncStatus);
			EventBus.getDefault().post(syncEvent);
			//通知本源的同步结果
			syncEvent = source.getSyncEvent();
			syncEvent.msgType=(2);
			syncEvent.sourceName=source.getName();
			syncEvent.scene=mInitResposeBean.syncInfo.scene;
			syncEvent.statusCode=syncStatus.getStatusCode();
			// afterExe throws IllegalArgumentException for other source types; it is caught so exe
			// still returns or rethrows its own result.
			try {
				afterExe(source);
			} catch (IllegalArgumentException e) {
				Log.error(TAG, "afterExe error :", e);
			}
		}
		Log.info(TAG, "C2SPTCmd exe out , sourceName is: " + source.getName()
				+ " costtime is : " + (System.currentTimeMillis() - syncStatus.getStartTime()));
		return null;
	}

	private void beforExe(SyncSource source) throws SyncException, IOException {
		Log.info(TAG, "beforExe in...... , sourceName is: "
				+ source.getName());
		long startTime = System.currentTimeMillis();
		localCostTime = 0;
		svrTime = 0;
		msgId = 0;
		photoStatus = getPhotoStatus(source);
		waitData = new LinkedBlockingQueue<String>();
		prepareError = null;
		// Set before any preparation is scheduled so the first prepareData waits for the worker.
		prepareDataLock.isWait = true;
		// One thread means preparations run strictly one after another, in scheduling order.
		mCCScheduledThreadPoolExecutor = new CCScheduledThreadPoolExecutor(1);// 创建一个大小为1的线程池
		mSyncSource = source;
		syncStatus = new SlowSyncReport();
		syncStatus.setSence(mInitResposeBean.syncInfo.scene);
		syncStatus.setLocUri(source.getName());
		syncStatus.setRemoteUri(source.getSourceUri());
		syncStatus.setStartTime(startTime);// 设置客户端同步开始时间
		syncMLAnchor=(SyncMLAnchor)source.getConfig().getSyncAnchor();
		checkCancel();

		Log.info(TAG, "deleteMappings...... sourceName is: "
				+ source.getName());
		mSyncSource.deleteMappings();
		syncStatus.setAddToServerNums(mInitResposeBean.addToServerNums);
		mSlowSyncParser = ResponseParser.create(syncStatus);
		// Only contact and contact-group sources are accepted; any other type throws, which exe
		// records as code 149.
		if (source instanceof ContactSyncSource) {
			ContactSyncSource csource = (ContactSyncSource) source;
			csource.initGetDataCursor();
		} else if (source instanceof ContactGroupSyncSource) {
		} else {
			throw new IllegalArgumentException("syncSource error!");
		}

		Log.info(TAG, "beforExe out...... , cost time is: "
				+ (System.currentTimeMillis() - startTime));
	}
	/**
	 * 释放资源
	 * @param source
	 */
	private void afterExe(SyncSource source) {
		if (source instanceof ContactSyncSource) {
			ContactSyncSource csource = (ContactSyncSource) source;
			csource.uninitGetDataCursor();
		} else if (source instanceof ContactGroupSyncSource) {
		} else {
			throw new IllegalArgumentException("syncSource error!");
		}
	}

	private String getData(SyncSource source, int cmdId,
			SlowSyncReport syncReport) {
		String ret = null;
		if (source instanceof ContactSyncSource) {
			ContactSyncSource csource = (ContactSyncSource) source;
			// Trace: msgId 0 asks for 16 KB; a result of {"0", text} returns text and sets msgId
			// to 1; the next call asks for 512 KB; {"1", text} returns text and sets msgId to -1;
			// the following call returns null, which ends exe's loop.
			if (msgId != -1) {
				String[] retStr;
				if (msgId == 0)
					retStr = csource.getData(FIRST_PAKAGE_SIZE, cmdId,
							mInitResposeBean.syncInfo.scene);
				else
					retStr = csource.getData(NOMAL_PAKAGE_SIZE, cmdId,
							mInitResposeBean.syncInfo.scene);

				if (retStr == null || retStr.length != 2) {
					Log.error(TAG, "ret == null || ret.length != 2");
					msgId = -1;
				} else if ("1".equals(retStr[0])) {
					ret = retStr[1];
					msgId = -1;
				} else {
					ret = retStr[1];
					msgId++;
				}
			}
		} else if (source instanceof ContactGroupSyncSource) {
			ContactGroupSyncSource csource = (ContactGroupSyncSource) source;
			if (msgId != -1) {
				// A group source is read in a single call, so msgId goes straight to -1.
				ret = csource.getData(0, 100000, cmdId, mInitResposeBean.syncInfo.scene);
				msgId = -1;
			}
		} else {
			throw new IllegalArgumentException("syncSource error!");
		}
		return ret;
	}

	private String prepareData(SyncSource source) throws SyncException,
			IOException {
		long startTime = System.currentTimeMillis();
		// A queued body is used at once; otherwise, on the first call, preparation is scheduled,
		// and the caller waits on the lock up to five minutes while isWait is true, polls again
		// and rethrows any worker error.
		String data = waitData.poll();
		if (data == null || data.equals("")) {
			if (msgId == 0)
				prepareDataAsync(source);

			synchronized (prepareDataLock) {
				if (prepareDataLock.isWait) {
					try {
						prepareDataLock.wait(5 * 60 * 1000);// 一定要放到同步块里面
						Log.info(TAG, "prepareData wait time is: "
								+ (System.currentTimeMillis() - startTime));
						// wait also returns on timeout without a notify, so elapsed time over
						// 300000 ms is turned into an IOException.
						if (System.currentTimeMillis() - startTime > 5 * 60 * 1000) {
							throw new IOException(
									"prepareData wait time more than " + (5 * 60 * 1000)
											+ " ms");
						}
					} catch (InterruptedException e) {
						// An interrupt is logged and ends the upload as a failure.
						Log.error(TAG, "InterruptedException", e);
						Thread.currentThread().interrupt();
						throw new IOException("prepareData interrupted");
					}
				}
			}
			data = waitData.poll();
			// If the worker failed, the queue is empty at this point and its exception is rethrown
			// here.
			Exception error = prepareError;
			if (error instanceof SyncException)
				throw (SyncException) error;
			if (error instanceof IOException)
				throw (IOException) error;
		}
		// Scheduled after every call, so the next package is built while this one is sent; once
		// msgId is -1 that run queues nothing, and the next prepareData returns null.
		prepareDataAsync(source);
		localCostTime += (System.currentTimeMillis() - startTime);
		syncStatus.setCreateDataFileTimeCostTime(localCostTime);
		Log.info(TAG, "prepareData......  sourceName is: "
				+ source.getName() + " costTime is : "
				+ (System.currentTimeMillis() - startTime));
		return data;
	}

	private void parseData(String bkResponse) {
		long startTime = System.currentTimeMillis();
		// This command is passed to the parser along with the scene and the raw reply.
		mSlowSyncParser.parse(mInitResposeBean.syncInfo.scene, bkResponse, this);
		checkStatus();
		checkCancel();
		Log.info(TAG, "parseData...... costTime is : "
				+ (System.currentTimeMillis() - startTime));
	}

	final void prepareDataSync(SyncSource source) throws SyncException,
			IOException {
		long startTime = System.currentTimeMillis();
		// addToServerNums is passed as the cmdId argument of getData.
		String content = getData(source, mInitResposeBean.addToServerNums,
				syncStatus);

		if (content == null || content.equals("")) {
			Log.info(TAG, "prepareDataSync...... out content == null "
					+ "sourceName is: " + source.getName() + " costtime is : "
					+ (System.currentTimeMillis() - startTime));
		} else {
			checkCancel();
			MessageBuilder mMessageBuilder = new MessageBuilder();
			// msgId has already been updated by getData, so the first package carries "1" and the
			// final package "-1".
			String content2Send = addAppendInfoEx(mMessageBuilder, content,
					mInitResposeBean.initInfo,
					syncMLAnchor.getNext() + "", msgId + "", photoStatus);
			SyncParams syncParams = mMessageBuilder
					.buildParams(mInitResposeBean);
			String url = mMessageBuilder.buildUrl(mInitResposeBean.syncUrl,
					syncParams);
			syncStatus.setUrl(url);
			checkCancel();
			try {
				// An interrupted put is only logged, and that content is not queued.
				waitData.put(content2Send);
			} catch (InterruptedException e) {
				Log.error(TAG, "waitData.put, InterruptedException");
			}
		}
	}

	Lock prepareDataLock = new Lock();

	class Lock {
		public boolean isWait;
	}

	private void prepareDataAsync(final SyncSource source) {
		// Set on the caller's thread before scheduling, so a following prepareData waits even if
		// the worker has not started yet.
		prepareDataLock.isWait = true;
		mCCScheduledThreadPoolExecutor.schedule(new Runnable() {
			public void run() {
				try {
					prepareDataLock.isWait = true;
					prepareDataSync(source);
				} catch (SyncException e) {
					Log.error(TAG, "prepareDataAsync SyncException ", e);
					prepareError = e;
				} catch (IOException e) {
					Log.error(TAG, "prepareDataAsync IOException ", e);
					prepareError = e;
				}finally{
					// Cleared and notified in finally, so prepareData wakes even when preparation
					// fails. It then finds the queue empty and rethrows prepareError.
					prepareDataLock.isWait = false;
					synchronized (prepareDataLock) {
						prepareDataLock.notify();// 一定要放到同步块里面
					}	
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
	}

	protected String addAppendInfoEx(MessageBuilder mMessageBuilder,
			String content, String initInfo, String anchor, String msgId,
			String photoStatus) throws IOException {
		String header = mMessageBuilder.buildHeader(initInfo, anchor,
				msgId, photoStatus);
		StringBuffer buffer = new StringBuffer();
		// Empty content is rejected after the header has already been built.
		if (content == null || content.equals("")) {
			throw new IllegalArgumentException();
		}
		// Layout: content, HEADER_START, CRLF, header, CRLF, HEADER_END, CRLF.
		buffer.append(content).append(ResponseParser.HEADER_START).append("\r\n")
				.append(header).append("\r\n").append(ResponseParser.HEADER_END)
				.append("\r\n");
		return buffer.toString();
	}

	/**
	 * 发送数据
	 */
	private String sendData(SyncSource syncSource, String content)
			throws Exception {
		long startTime = System.currentTimeMillis();
		String bkResponse;
		// The source's sending flag is true only while the post runs and is cleared in finally
		// even when post throws.
		if (syncSource instanceof ContactSyncSource) {
			((ContactSyncSource) syncSource).setIsSending(true);
		}

		try {
			bkResponse = mHttpTransport.post(content,
					syncStatus.getUrl(),CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(),
									"server.example"), "sync");
		} finally {
			if (syncSource instanceof ContactSyncSource) {
				((ContactSyncSource) syncSource).setIsSending(false);
			}
		}
		// Network time summed over all packages; exe reports it as the server cost time.
		svrTime += (System.currentTimeMillis() - startTime);
		checkCancel();
		Log.info(TAG, " sendData......end"
				+ "...costTime is: " + (System.currentTimeMillis() - startTime));
		return bkResponse;
	}

	private String getPhotoStatus(SyncSource source) {
		String photoStatus;
		// A nonzero photo upload setting yields "-1"; otherwise isMorePhotoData decides between
		// "1" and "0".
		if(CDataDefine.getInstance().getContactPhotoUpload() != 0){
    		photoStatus = "-1";// 不使用照片同步策略
    	}else {
			photoStatus = isMorePhotoData(source.getConfig().getContext()) ? "1" : "0";
		}
		return photoStatus;
	}

	private void saveStatus(SyncSource source, int code, String message) {
		// Last is set to next only when the anchor is still set, which is only on the success
		// path.
		if(syncMLAnchor!=null){
			syncMLAnchor.setLast(syncMLAnchor.getNext());
			source.setSyncAnchor(syncMLAnchor);
		}
		syncStatus.setMessage(message);
		syncStatus.setStatusCode(code);
		checkCancel();

	}

	private void release() {
		// Cancelling and nulling the transport means this instance cannot post again.
		if (mHttpTransport != null) {
			mHttpTransport.cancel();
			mHttpTransport = null;
		}
		if (mCCScheduledThreadPoolExecutor != null) {
			mCCScheduledThreadPoolExecutor.shutdown();
		}
	}
}
