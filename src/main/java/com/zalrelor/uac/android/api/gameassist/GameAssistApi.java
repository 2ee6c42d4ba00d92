/*
 * Shows a floating assist window over the given activity while the show flag is on. It keeps a
 * window manager, a Timer and a repeating RefreshTask alive together and tears all three down
 * together. setIsShowAssist(true) and onResume create whichever is missing; onPause and
 * setIsShowAssist(false) cancel and drop them. Every two seconds the task checks off the main
 * thread whether the window outlived the flag, and posts its removal to the main looper.
 * Transparency and position go to PreferenceUtil, not fields.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameAssistApi {
    /**
     * 接口回调： 用户可能刚才切换了帐号，请重新获取用户帐号信息。
     */
    public interface SwitchingAccount {
        void onSwitchingAccounts();
    }
    
    public final String TAG = "GameAssistApi";
    /**
     * Repeat interval in milliseconds for RefreshTask; DELAY of 0 starts the first run at once.
     */
    private final long PERIOD = 2000;
    private final long DELAY = 0;
    
    private boolean isShowAssist;
    private Activity mActivity;
    private Timer timer;
    RefreshTask mRefreshTask;
    GameAssistWindowManager mGameAssistWindowManager;
    private String appId;
    private TKTResolver resolver;
    
    private Handler handler;
    
    /**
     * Static, so listeners added through any instance stay after that instance is gone and all
     * receive each notification.
     */
    public static List<SwitchingAccount> mSwitchingAccountList = new ArrayList<GameAssistApi.SwitchingAccount>();
    
    private GameAssistConfig mGameAssistConfig;

    public GameAssistApi(Activity aActivity, TKTResolver resolver, String appId, GameAssistConfig aGameAssistConfig) {
        LOG.i(TAG, " start...");
        this.mActivity = aActivity;
        this.appId = appId;
        this.resolver = resolver;
        mGameAssistConfig = aGameAssistConfig;
        // Bound to the main looper so RefreshTask, which runs on the Timer thread, can hand window
        // removal back to the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // Initialised before any getter or setter below reads or writes stored values.
        PreferenceUtil.getInstance().init(aActivity);
        LOG.i(TAG, " isShowAssist : "+isShowAssist );
        
        //需要显示悬浮球且尚未加载时，创建悬浮窗并启动刷新任务
        if(isShowAssist){
        	if(timer == null && mGameAssistWindowManager == null && mRefreshTask == null){
        		timer = new Timer();
        		mGameAssistWindowManager = new GameAssistWindowManager(aActivity, resolver, appId, mGameAssistConfig);
        		mGameAssistWindowManager.createSmallWindow();
        		mRefreshTask = new RefreshTask();
        		timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
        	}
        }
    }
    
    /**
     * Calls listeners in the order they were added; the context argument is not used, and an empty
     * list does nothing.
     */
    public static void noticeSwitchAccountListen(Context context){
    	for (SwitchingAccount aSwitchingAccount : mSwitchingAccountList) {
    		aSwitchingAccount.onSwitchingAccounts();
		}
    }
    
    public void addOnSwitchingAccountListen(SwitchingAccount aSwitchingAccount){
    	// contains uses equals, so the same listener added twice is kept once.
    	if(!mSwitchingAccountList.contains(aSwitchingAccount)){
    		mSwitchingAccountList.add(aSwitchingAccount);
    	}
    }

    public void onPause() {
        LOG.i(TAG, " onPause...");

        // Teardown runs whatever the flag is, so the window goes away on every pause.
        if (timer != null) {//不判断isShowAssist的值
            timer.cancel();
            timer = null;
        }
        if (mRefreshTask != null) {
            // A cancelled TimerTask cannot be scheduled again, so the reference is cleared and a
            // fresh one is made on the next enable or resume.
            mRefreshTask.cancel();
            mRefreshTask = null;
        }
        if(mGameAssistWindowManager != null){
        	mGameAssistWindowManager.removeBigWindow();
        	mGameAssistWindowManager.removeSmallWindow();
        	mGameAssistWindowManager = null;
        }
        System.gc();
    }

    public void onResume() {
        LOG.i(TAG, " onResume...");
        if (isShowAssist) {
            if (mRefreshTask == null) {
                mRefreshTask = new RefreshTask();
            }
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
            }
            if(mGameAssistWindowManager == null){
            	mGameAssistWindowManager = new GameAssistWindowManager(mActivity, resolver, appId,mGameAssistConfig);
            }
            //如果悬浮窗未显示，则显示
            if(!mGameAssistWindowManager.isWindowShowing()){
            	mGameAssistWindowManager.createSmallWindow();
            }
        }
    }

    private boolean getIsShowAssist() {
        return isShowAssist;
    }

    /**
     * 	默认为false。
     *	为true时创建悬浮窗并启动刷新任务，为false时移除悬浮窗并停止刷新任务。
     */
    public void setIsShowAssist(boolean isShowAssist) {
        this.isShowAssist = isShowAssist;
        // Calling with true while already shown keeps the running timer and task but still calls
        // createSmallWindow on the existing manager.
        if (this.isShowAssist) {
            if (mRefreshTask == null) {
                mRefreshTask = new RefreshTask();
            }
            if (timer == null) {
            	timer = new Timer();
            	timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
            }
            if(mGameAssistWindowManager == null){
            	mGameAssistWindowManager = new GameAssistWindowManager(mActivity, resolver, appId, mGameAssistConfig);
            }
            mGameAssistWindowManager.createSmallWindow();
        } else {
            if (mRefreshTask != null) {
                mRefreshTask.cancel();
                mRefreshTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if(mGameAssistWindowManager != null){
            	mGameAssistWindowManager.removeBigWindow();
            	mGameAssistWindowManager.removeSmallWindow();
            	mGameAssistWindowManager = null;
            }
            
            System.gc();
        }
    }

    /**
     * 获取悬浮球的透明度。
     * 
     * @return double 范围在[0.0 ~ 1.0], 1表示 透明度为 255 不透明。
     */
    public double getTransparency() {
        // Stored as an int 0 to 255, with 255 when nothing is saved, so an unset value reads as
        // 1.0 and a stored 127 as about 0.498.
        return (PreferenceUtil.getInstance().getInt("SMALL_FLOAT_TRANSPARENCY", 255) / 255.0);
    }

    /**
     * 设置悬浮球的透明度，默认值为1.0。
     * 
     * @param transparency 范围在[0.0 ~ 1.0], 1表示 透明度为 255 不透明。
     */
    public void setTransparency(double transparency) {
        // Out-of-range input is clamped: -0.3 stores 0 and 1.7 stores 255.
        if (transparency < 0)
            transparency = 0;
        if (transparency > 1)
            transparency = 1;

        // The cast truncates, so 0.5 gives 127.5 and is saved as 127, and getTransparency then
        // returns slightly less than was set.
        int storedTransparency = (int) (transparency * 255);
        PreferenceUtil.getInstance().putInt("SMALL_FLOAT_TRANSPARENCY", storedTransparency);
    }

    /**
     * 用户自己设置悬浮球的位置（横向的像素值和纵向的像素值）
     * @param x 横向的像素值
     * @param y 纵向的像素值
     */
    public void setFloatWindowLocation(int x, int y) {
        // Coordinates are stored without range checks; this method does not touch the current
        // window.
        PreferenceUtil.getInstance().putInt("LAST_LOCATION_X", x);
        PreferenceUtil.getInstance().putInt("LAST_LOCATION_Y", y);
    }
    
    class RefreshTask extends TimerTask {
        private RefreshTask() {}

        @Override
        public void run() {
            // Only reads state on the Timer thread and leaves window calls to the main thread.
            if (mGameAssistWindowManager != null && !getIsShowAssist() && mGameAssistWindowManager.isWindowShowing()) {

                // 不需要显示悬浮球但悬浮窗仍在显示时，在主线程中移除悬浮窗。
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onPause or setIsShowAssist(false) may clear the
                        // field between posting and running.
                        if (mGameAssistWindowManager != null) {
                            mGameAssistWindowManager.removeSmallWindow();
                            mGameAssistWindowManager.removeBigWindow();
                        }
                    }
                });
            }
        }
    }

}
