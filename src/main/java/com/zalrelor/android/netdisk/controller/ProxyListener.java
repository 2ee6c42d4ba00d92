/*
 * Fans out net-disk events from one shared, eagerly created instance to the registered
 * NetDiskCallback objects. Listeners join through addCallback and leave through remove. Each event
 * method takes the lock on the callback set and calls the same-named method on the callbacks in
 * turn, so registration and dispatch never interleave. Most events reach every callback, but the
 * test, single-path delete, upload and download results stop at the first callback that returns
 * true. Apart from testCallback, which echoes its input, every boolean method returns true.
 */
package com.zalrelor.android.netdisk.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;

import java.util.HashSet;
import java.util.List;

public class ProxyListener {

	/**
	 * Created when the class loads, so every caller of getInstance shares this one object and its
	 * callback set.
	 */
	private static final ProxyListener mListener = new ProxyListener();
	
	/**
	 * Holds one entry per equal callback and gives no fixed iteration order, so listeners do not
	 * hear events in the order they were added. The set itself is the lock used by every method
	 * below.
	 */
	private HashSet<NetDiskCallback> mCallbacks = new HashSet<NetDiskCallback>();
	
	private ProxyListener() {		
	}

	/**
	 * The context argument is never read; any value, null included, yields the same instance.
	 */
	public static synchronized ProxyListener getInstance(Context context) {
		return mListener;
	}

	public void addCallback(NetDiskCallback callback) {
		synchronized (mCallbacks) {
			// Adding a callback that is already present leaves the set unchanged, so that callback
			// is still notified only once per event.
			mCallbacks.add(callback);
		}
	}
	
	public void remove(NetDiskCallback callback) {
		synchronized (mCallbacks) {
			// Removing an unregistered callback does nothing. A callback must not call this or
			// addCallback while it is being notified. The lock is reentrant, so the change goes
			// through, and the running HashSet iteration then throws
			// ConcurrentModificationException.
			mCallbacks.remove(callback);
		}
	}


	public boolean testCallback(boolean result, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			// Suppose A, B and C are registered and B is visited first. If B returns true, the
			// loop breaks and A and C are never called.
			for (NetDiskCallback callback : mCallbacks) {
				if (callback.testCallback(result, errorCode)) {
					break;
				}
			}

			// Returns the caller's own result unchanged; the callbacks' answers only decide where
			// the loop stops.
			return result;
		}
	}

	public boolean listCallback(NetDiskErrorCode errorCode, List<CommonFileInfoBean> resultList) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Every callback receives the same list object, so a change one listener makes to
				// it is visible to the listeners called after it.
				callback.listCallback(errorCode, resultList);
			}
			return true;
		}

	}
	
	public boolean thumbnailCallback(String localThumbnail, NetDiskErrorCode errorCode, Bitmap bitmap) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.thumbnailCallback(localThumbnail, errorCode, bitmap);
			}
			return true;
		}
	}

	public boolean makeDirCallback(String dir, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.makeDirCallback(dir, errorCode);
			}
			return true;
		}
	}

	public boolean deleteFileCallback(String path, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// The first callback returning true consumes the event, and because of the
				// unordered set, which callbacks ran before it is not fixed. The method returns
				// true whether or not any callback did.
				if (callback.deleteFileCallback(path, errorCode)) {
					break;
				}
			}
			return true;
		}
	}
	
	public boolean deleteFileCallback(List<String> paths, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Unlike the single-path overload, the list version reaches every callback
				// regardless of what they return.
				callback.deleteFileCallback(paths, errorCode);
			}
			return true;
		}
	}

	public boolean uploadFileCallback(String path, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Same first-true stop as the single-path deleteFileCallback.
				if (callback.uploadFileCallback(path, errorCode)) {
					break;
				}
			}
			return true;
		}
	}
	
	public boolean downloadFileCallback(String cloudPath, String localPath, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Same first-true stop. A callback that returns true hides the finished download
				// from all callbacks visited after it.
				if (callback.downloadFileCallback(cloudPath, localPath, errorCode)) {
					break;
				}
			}
			return true;
		}
	}
	
	public boolean downloadFileDirectlyCallback(String cloudPath, String name, String localPath, NetDiskErrorCode result) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Broadcast to every callback; the last parameter carries the error code under the
				// name result.
				callback.downloadFileDirectlyCallback(cloudPath, name, localPath, result);
			}
			return true;
		}
	}


	public boolean quotaCallback(long quota, long used, NetDiskErrorCode errorCode) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.quotaCallback(quota, used, errorCode);
			}
			return true;
		}
	}
	
	public boolean searchCallback(NetDiskErrorCode errorCode, List<CommonFileInfoBean> resultList) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.searchCallback(errorCode, resultList);
			}
			return true;
		}
	}
	
	public boolean imageStreamCallback(NetDiskErrorCode errorCode, List<CommonFileInfoBean> resultList) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.imageStreamCallback(errorCode, resultList);
			}
			return true;
		}
	}

	public boolean audioStreamCallback(NetDiskErrorCode errorCode, List<CommonFileInfoBean> resultList) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.audioStreamCallback(errorCode, resultList);
			}
			return true;
		}
	}
	
	public boolean videoStreamCallback(NetDiskErrorCode errorCode, List<CommonFileInfoBean> resultList) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.videoStreamCallback(errorCode, resultList);
			}
			return true;
		}
	}
	
	public boolean docStreamCallback(NetDiskErrorCode errorCode, List<CommonFileInfoBean> resultList) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.docStreamCallback(errorCode, resultList);
			}
			return true;
		}
	}
	
	public boolean beginDownloadCallback(String cloudPath) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.beginDownloadCallback(cloudPath);
			}
			return true;
		}
	}

	public boolean refreshCallback(int messageResult) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// The message code is passed through as is, with no check of its value.
				callback.refreshCallback(messageResult);
			}
			return true;
		}
	}


	public boolean downloadRateCallback(String cloudPath,
			long transferedSize, long totalSize) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Progress reports run under the lock, so a slow listener delays add and remove
				// calls from other threads and every later event until it returns.
				callback.downloadRateCallback(cloudPath, transferedSize, totalSize);
			}
			return true;
		}
	}

	public boolean downloadResultCallback(String cloudPath, int result) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.downloadResultCallback(cloudPath, result);
			}
			return true;
		}
	}
	
	public boolean stopDownloadingCallback(String cloudPath, int result) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.stopDownloadingCallback(cloudPath, result);
			}
			return true;
		}
	}
	
	public boolean beginUploadCallback(String localPath) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.beginUploadCallback(localPath);
			}
			return true;
		}
	}

	public boolean uploadRateCallback(String localPath, long transferedSize,
			long totalSize) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.uploadRateCallback(localPath, transferedSize, totalSize);
			}
			return true;
		}
	}

	public boolean uploadResultCallback(String localPath, int result) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.uploadResultCallback(localPath, result);
			}
			return true;
		}
	}
	
	public boolean stopUploadingCallback(String localPath, int result) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.stopUploadingCallback(localPath, result);
			}
			return true;
		}
	}

	public boolean loginResult(int messageResult, String json) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// The json string is passed on as received, and no parsing happens here.
				callback.loginResult(messageResult, json);
			}
			return true;
		}
	}
	
	/**
	 * 任务列表 全部完成所有的任务
	 */
	public boolean taskAllFinished(int messageResult) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.taskAllFinished(messageResult);
			}
			return true;
		}
	}

	/**
	 * The only event method with no return value; it still reaches every registered callback.
	 */
	public void syncNetStateBar(boolean isNetDiskConnected) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.syncNetStateBar(isNetDiskConnected);
			}
		}
	}

	public boolean fileUploadedToNotify(String localPath, CommonFileInfoBean fileinfo) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				callback.fileUploadedToNotify(localPath, fileinfo);
			}
			return true;
		}
	}

	public boolean stopTaskByNetReason(String path, int result) {
		synchronized (mCallbacks) {
			for (NetDiskCallback callback : mCallbacks) {
				// Broadcast to all callbacks like the other stop events, for either transfer
				// direction named by path.
				callback.stopTaskByNetReason(path, result);
			}
			return true;
		}
	}

}
