/*
 * Keeps one process-wide BMapManager holder, created and initialised with strKey on the first
 * getInstance call. The listener passed to init logs the engine's network and permission callbacks
 * and clears m_bKeyRight when the permission check reports a nonzero code, so callers read that
 * flag only after the engine has reported back.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zenlalio.android.antitheft.deamon.log.Log;

/**
 * @description 初始化百度地图
 */
public class BaiduMapInitializer {
    private static final String TAG="BaiduMapInitializer";
    private static BaiduMapInitializer mInstance = null;
    private Context mContext;
    
    public static final String strKey = "YOUR_BAIDU_MAP_KEY";
    
    public boolean m_bKeyRight = true;
    
    //初始化百度地图引擎
    BMapManager mBMapManager = null;
    
    /**
     * Calling the constructor directly also replaces the shared instance, so a later getInstance
     * returns this object instead of an earlier one.
     */
    public BaiduMapInitializer(Context context) {
        mInstance = this;
        mContext = context;
        
        initEngineManager(context);
    }
    
    /**
     * An existing manager is reused, but init runs again on every call; a false return is only
     * logged and the manager stays in place.
     */
    public void initEngineManager(Context context){
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        if (!mBMapManager.init(strKey,new MyGeneralListener())) {
        	Log.e(TAG, "BMapManager  init error!");
        } 
    }
    
    public static BaiduMapInitializer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BaiduMapInitializer(context);
        }
        return mInstance;
    }
    
    public BMapManager getBMapManager(){
    	return mBMapManager;
    }
    
    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError) {
        	
            if (iError == 2) {
                Log.e(TAG,"onGetNetworkState net work is erro iError = " + iError);
            }
            else if (iError == 3) {
                Log.e(TAG,"onGetNetworkState please enter crrect  iError = " + iError);
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
        	
            // Any nonzero code clears m_bKeyRight for the rest of the instance's life, since
            // nothing here sets it back to true.
            if (iError != 0) {
                Log.e(TAG,"key error or newwork is error iError =" + iError);
                m_bKeyRight = false;
            } else {
                Log.e(TAG,"key is right");
            }
        }
    }
}
