/*
 * Keeps a list of SyncScreenCallback listeners and relays each result event to all of them.
 * Register, unregister, dispose and every relay method take the same lock object, so the list
 * cannot change under a broadcast from another thread. A listener must not register or unregister
 * from inside a callback: the lock is reentrant and the list would change during iteration. After
 * dispose the list is null, so relays and unregister do nothing and register only logs an error.
 */
package com.zenlalio.android.antitheft.deamon.rcc.controller;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProxyFindphoneScreenCallBack {

	/**
	 * Registered listeners in registration order; dispose sets this to null and nothing here
	 * creates it again.
	 */
	private List<SyncScreenCallback> mFindPhoneCallbackLists = new ArrayList<SyncScreenCallback>();
	/**
	 * Guards every read and write of the listener list.
	 */
	private Object lock = new Object();
	private static final String TAG = "ProxyFindphoneScreenCallBack";

	/**
	 * A null callback is rejected before locking. A callback that is already present is not added
	 * again, so each listener gets each event once.
	 */
	public void registerScreenCallback(SyncScreenCallback syncScreenCallback) {
		if (null == syncScreenCallback) {
			Log.e(TAG, "SregisterScreenCallback yncScreenCallback is empty");
			return;
		}
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists
					&& !mFindPhoneCallbackLists.contains(syncScreenCallback)) {
				mFindPhoneCallbackLists.add(syncScreenCallback);
			} else {
				Log.e(TAG, " registerScreenCallback mFindPhoneCallbackLists is empty or mFindPhoneCallbackLists contains FindPhoneCallback"
						+ "mFindPhoneCallbackLists is :"
						+ mFindPhoneCallbackLists);
			}
		}
	}

	/**
	 * Null is checked inside the lock here; removing an absent callback does nothing.
	 */
	public void unRegisterScreenCallback(
			SyncScreenCallback syncScreenCallback) {
		synchronized (lock) {
			if (null == syncScreenCallback) {
				Log.e(TAG, "unRegisterScreenCallback SyncScreenCallback is empty");
				return;
			}
			if (null != mFindPhoneCallbackLists
					&& mFindPhoneCallbackLists.contains(syncScreenCallback)) {
				mFindPhoneCallbackLists.remove(syncScreenCallback);
			}
		}
	}

	/**
	 * Clears and drops the list; no method rebuilds it, so the proxy stays inert afterwards.
	 */
	public void dispose() {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				mFindPhoneCallbackLists.clear();
				mFindPhoneCallbackLists = null;
			}
		}
	}

	/**
	 * Calls each listener in registration order while holding the lock, so a slow listener delays
	 * the others and any concurrent register call.
	 */
	public void onResult(int cmdType, int cmdId, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onResult(cmdType, cmdId, errorCode);
				}
			}
		}
	}

	public void onSendReqResult(int cmdType, String secureID, int cmdId,
			int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onSendReqResult(cmdType, secureID,
							cmdId, errorCode);
				}
			}
		}
	}

	/**
	 * Arguments are relayed by position, so this errorCode arrives in the callback's cmdId
	 * parameter.
	 */
	public void onPhotoListResult(int cmdType, List imageList, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onPhotoListResult(cmdType, imageList,
							errorCode);
				}
			}
		}
	}

	public void onOperationResult(int cmdType, List operateList, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onOperationResult(cmdType, operateList,
							errorCode);
				}
			}
		}
	}

	/**
	 * Unreadcount lands in the callback's cmdId position; the controller fills it with the
	 * listener's cmdId.
	 */
	public void onNewResultMsgChanged(int cmdType, String content,
			int Unreadcount, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onNewResultMsgChanged(cmdType, content,
							Unreadcount, errorCode);
				}
			}
		}
	}

	/**
	 * isOpen reaches the callback's cmdId parameter; the controller fills it with the listener's
	 * cmdId.
	 */
	public void onTraceEnableResult(int cmdType, String secureID, int isOpen,
			int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onTraceEnableResult(cmdType, secureID,
							isOpen, errorCode);
				}
			}
		}
	}

	public void onTraceLocationResult(int cmdType, List deviceList, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onTraceLocationResult(cmdType, deviceList,
							errorCode);
				}
			}
		}
	}
	
	/**
	 * The third value is the listener's flag, passed through under the name errorCode.
	 */
	public void onTraceLocationResultTrace(int cmdType, List traceList, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onTraceLocationResultTrace(cmdType, traceList, errorCode);
				}
			}
		}
	}

	/**
	 * bindList carries the controller's isTraceOn value into the callback's isTraceOn parameter.
	 */
	public void onReqLineDeviceResult(int cmdType, List deviceList,
			boolean bindList, int errorCode) {
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onReqLineDeviceResult(cmdType, deviceList,
							bindList, errorCode);
				}
			}
		}

	}

	// 下面的是查找手机回调接口--------
	public void onFindPhonePhotoHistoryResult(int cmdType, List<Map> imageList,
			int errorCode) {
		// The controller sends both photo-list and photo-history results here, so listeners see
		// both through onFindPhonePhotoHistoryResult.
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onFindPhonePhotoHistoryResult(cmdType, imageList,
							errorCode);
				}
			}
		}
	}

	/**
	 * 
	 * 获取到secureId的结果
	 * 
	 * @param cmdType
	 * @param resultBean
	 * @param cmdId
	 * @param errorCode
	 */
	public void onFindPhoneGetSeureID(int cmdType, RccResultBean resultBean, int cmdId,
			int errorCode) {
		// Listeners receive cmdId in the parameter named errorCode and the error code in
		// errorCodeRequest.
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onFindPhoneGetSeureID(cmdType, resultBean, cmdId,
							errorCode);
				}
			}
		}
	}

	public void onFindPhoneReportResult(int cmdType, RccResultBean resultBean,
			int cmdId, int errorCode) {
		// Same positional mapping as onFindPhoneGetSeureID: cmdId goes third and the error code
		// fourth.
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onFindPhoneReportResult(cmdType,
							resultBean, cmdId, errorCode);
				}
			}
		}

	}

	public void onFindPhoneUnExeMessage(int cmdType,
			List<RccResultBean> resultBean, int cmdId, int errorCode) {
		// Relays the same list reference to every listener, so all of them share one list object.
		synchronized (lock) {
			if (null != mFindPhoneCallbackLists) {
				for (final SyncScreenCallback syncScreenCallback : mFindPhoneCallbackLists) {
					syncScreenCallback.onFindPhoneUnExeMessage(cmdType,
							resultBean, cmdId, errorCode);
				}
			}
		}
	}

}
