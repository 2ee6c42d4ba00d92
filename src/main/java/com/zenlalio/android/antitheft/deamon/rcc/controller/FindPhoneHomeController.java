/*
 * Single entry point through which screens send find-phone commands and receive their results.
 * Requests go to one RccImplFindPhone built around a one-thread scheduled executor. Replies come
 * back through the inner RccListenerImpl, which forwards each callback to a
 * ProxyFindphoneScreenCallBack that fans it out to every registered SyncScreenCallback. A screen
 * must register before results arrive to see them, because only listeners present at callback time
 * are notified.
 */
package com.zenlalio.android.antitheft.deamon.rcc.controller;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.push.RccImplFindPhone;
import com.zenlalio.android.antitheft.deamon.rcc.RccListener;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationInfoBeans;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class FindPhoneHomeController {
	private static final String TAG = "FindPhoneHomeController";
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static FindPhoneHomeController mInstance = null;
	private RccImplFindPhone rccImplFindPhone;
	/**
	 * Has one worker thread and is handed to RccImplFindPhone in the constructor.
	 */
	ScheduledThreadPoolExecutor rccExecutor = new ScheduledThreadPoolExecutor(
			1);
	private ProxyFindphoneScreenCallBack mProxyFindPhoneScreenCallback;
	private RccListenerImpl mRccListenerImpl;

	/**
	 * Set to true when a command of type 0 through 4 is sent.
	 */
	private boolean mIsSendingCmd;

	/**
	 * Creates the instance on the first call using that call's Context; later calls return the
	 * same object and ignore their argument.
	 */
	public static FindPhoneHomeController getInstance(Context mContext) {
		if (null == mInstance) {
			Log.i(TAG, "mInstance is null register FindPhoneHomeController");
			mInstance = new FindPhoneHomeController(mContext);
		}
		return mInstance;
	}

	/**
	 * Builds the request implementation, the listener it reports to and the proxy that the
	 * listener forwards into.
	 */
	private FindPhoneHomeController(Context mContext) {
		rccImplFindPhone = new RccImplFindPhone(mContext, rccExecutor);
		mRccListenerImpl = new RccListenerImpl();
		mProxyFindPhoneScreenCallback = new ProxyFindphoneScreenCallBack();

	}

	/**
	 * Delegates to the proxy, which logs and ignores null or already registered callbacks.
	 */
	public void registerScreenCallback(SyncScreenCallback syncScreenCallback) {
		if (mProxyFindPhoneScreenCallback != null) {
			mProxyFindPhoneScreenCallback
					.registerScreenCallback(syncScreenCallback);
		}
	}

	public void unRegisterScreenCallback(SyncScreenCallback syncScreenCallback) {
		if (mProxyFindPhoneScreenCallback != null) {
			mProxyFindPhoneScreenCallback
					.unRegisterScreenCallback(syncScreenCallback);
		}
	}

	/**
	 * Types 0 through 4 set the sending flag before the request is handed on; any other type goes
	 * straight through. The last argument here is false, where sendFindPhoneReqForOld passes true.
	 */
	public void sendFindPhoneReq(int UID, int cmdType, Map map) {
		if (cmdType == 0
				|| cmdType == 1
				|| cmdType == 2
				|| cmdType == 3
				|| cmdType == 4) {
			setIsSendingCmd(cmdType, true);
		}
		rccImplFindPhone.sendFindPhoneReq(UID, cmdType, map, mRccListenerImpl,
				false);
	}

	/**
	 * Same as sendFindPhoneReq except that true is passed as the last argument.
	 */
	public void sendFindPhoneReqForOld(int UID, int cmdType,
			Map map) {
		if (cmdType == 0
				|| cmdType == 1
				|| cmdType == 2
				|| cmdType == 3
				|| cmdType == 4) {
			setIsSendingCmd(cmdType, true);
		}
		rccImplFindPhone.sendFindPhoneReq(UID, cmdType, map, mRccListenerImpl,
				true);
	}

	/**
	 * Delegates directly to RccImplFindPhone; no result list is cached here.
	 */
	public List<TraceLocationInfoBeans> getTraceLocations(String secureId) {
		return rccImplFindPhone.getTraceLocations(secureId);
	}
	
	/**
	 * Stores only the flag; the type argument is not used.
	 */
	private void setIsSendingCmd(int type, boolean isSending){
		mIsSendingCmd = isSending;
	}

	/**
	 * 接口实现类
	 * 
	 */
	private class RccListenerImpl implements RccListener {

		/**
		 * Each method hands its arguments to the proxy without change, so results reach screens on
		 * whatever thread RccImplFindPhone calls the listener from.
		 */
		@Override
		public void onResult(int cmdtype, int cmdId, int errorCode) {
			mProxyFindPhoneScreenCallback.onResult(cmdtype, cmdId, errorCode);
		}

		@Override
		public void onSendReqResult(int cmdtype, String secureID, int cmdId,
				int errorCode) {
			mProxyFindPhoneScreenCallback.onSendReqResult(cmdtype, secureID,
					cmdId, errorCode);
		}

		/**
		 * Photo list results are routed to the proxy's onFindPhonePhotoHistoryResult, so screens
		 * receive them through that callback rather than onPhotoListResult.
		 */
		@Override
		public void onPhotoListResult(int Cmdtype, List mSigninRecordBeansList,
				int cmdId) {
			mProxyFindPhoneScreenCallback.onFindPhonePhotoHistoryResult(
					Cmdtype, mSigninRecordBeansList, cmdId);
		}

		@Override
		public void onOperationResult(int Cmdtype, List mOperationRecordBeans,
				int cmdId) {
			mProxyFindPhoneScreenCallback.onOperationResult(Cmdtype,
					mOperationRecordBeans, cmdId);
		}

		@Override
		public void onNewResultMsgChanged(int Cmdtype, String content,
				int cmdId, int errorCode) {
			mProxyFindPhoneScreenCallback.onNewResultMsgChanged(Cmdtype,
					content, cmdId, errorCode);
		}

		@Override
		public void onTraceEnableResult(int Cmdtype, String secureID,
				int cmdId, int errorCode) {
			mProxyFindPhoneScreenCallback.onTraceEnableResult(Cmdtype,
					secureID, cmdId, errorCode);
		}

		@Override
		public void onTraceLocationResult(int Cmdtype,
				List mTraceLocationBeansList, int cmdId) {
			mProxyFindPhoneScreenCallback.onTraceLocationResult(Cmdtype,
					mTraceLocationBeansList, cmdId);
		}

		/**
		 * The third argument is a flag rather than a command id and is passed through as it is.
		 */
		@Override
		public void onTraceLocationResultTrace(int Cmdtype,
				List mTraceLocationBeansList, int flag) {
			mProxyFindPhoneScreenCallback.onTraceLocationResultTrace(Cmdtype, mTraceLocationBeansList, flag);
		}

		@Override
		public void onReqLineDeviceResult(int Cmdtype, List mBingDeviceBeansList,
				boolean isTraceOn, int cmdId) {
			mProxyFindPhoneScreenCallback.onReqLineDeviceResult(Cmdtype,
					mBingDeviceBeansList, isTraceOn, cmdId);
		}

		@Override
		public void onFindPhonePhotoHistoryResult(int Cmdtype, List<Map> mlist, int cmdId) {
			mProxyFindPhoneScreenCallback.onFindPhonePhotoHistoryResult(
					Cmdtype, mlist, cmdId);
		}

		@Override
		public void onFindPhoneGetSeureID(int Cmdtype,
				RccResultBean mRccResultBean, int cmdId, int errorCode) {
			mProxyFindPhoneScreenCallback.onFindPhoneGetSeureID(Cmdtype,
					mRccResultBean, cmdId, errorCode);
		}

		@Override
		public void onFindPhoneReportResult(int Cmdtype,
				RccResultBean mRccResultBean, int cmdId, int errorCode) {
			mProxyFindPhoneScreenCallback.onFindPhoneReportResult(Cmdtype,
					mRccResultBean, cmdId, errorCode);
		}

		@Override
		public void onFindPhoneUnExeMessage(int Cmdtype,
				List<RccResultBean> mRccResultBean, int cmdId, int errorCode) {
			mProxyFindPhoneScreenCallback.onFindPhoneUnExeMessage(Cmdtype,
					mRccResultBean, cmdId, errorCode);
		}

	}

}
