/*
 * Keeps one shared Baidu map engine for the process. getInstance builds the object on first use,
 * and the constructor registers itself as the shared instance and starts the BMapManager with
 * strKey. MyGeneralListener logs network failures and clears m_bKeyRight when the permission check
 * reports a nonzero code. Callers then read the engine through getBMapManager.
 */
package com.zalrelor.android.findphone.view;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.gallavio.util.Log;

public class BaiduMapInitializer {

	private final static String TAG = "BaiduMapInitializer";

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	public boolean m_bKeyRight = true;
	BMapManager mBMapManager = null;

	private static BaiduMapInitializer mInstance = null;

	private Context mContext;

	public BaiduMapInitializer(Context context) {
		// Registering here means a direct constructor call also replaces whatever getInstance
		// previously returned.
		mInstance = this;
		mContext = context;
		initEngineManager(context);
	}

	public void initEngineManager(Context context) {
		// A repeat call keeps the existing manager and only runs init on it again.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Log.error(TAG, "BMapManager  init error!");
		}
	}

	public static BaiduMapInitializer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BaiduMapInitializer(context);
		}

		return mInstance;
	}

	public BMapManager getBMapManager() {
		return mBMapManager;
	}

	class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: network connection error, 3: network data error
			if (iError == 2) {
				Log.error(TAG, "onGetNetworkState net work is erro iError = "+ iError);
			} else if (iError == 3) {
				Log.error(TAG, "onGetNetworkState please enter crrect  iError = "+ iError);
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				Log.error(TAG, "key error or newwork is error iError =" + iError);
				// m_bKeyRight starts true and nothing in this class sets it back to true, so a
				// single failed permission check sticks.
				m_bKeyRight = false;
			} else {
				Log.error(TAG, "key is right");
			}
		}
	}

}
