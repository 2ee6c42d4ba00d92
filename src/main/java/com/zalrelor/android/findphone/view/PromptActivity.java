/*
 * Shows remote find-phone commands as modal alert dialogs above the lock screen. onCreate wakes
 * the screen and lifts the keyguard through unlock(), then hands the intent's command type and
 * message to show(); onNewIntent feeds later commands into the same running activity, each adding
 * another dialog. mCount tracks the open dialogs so that only the last confirmation re-enables the
 * keyguard and finishes, while mShow tells onStop whether a prompt is still pending. onDestroy
 * cancels the status notification and releases the wake lock.
 */
package com.zalrelor.android.findphone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.android.coolwind.R;
import com.zalrelor.android.sync.rcc.method.MediaManager;
import com.zalrelor.android.sync.rcc.method.MinderNotification;
import com.gallavio.util.Log;

import java.lang.reflect.Method;

public class PromptActivity extends Activity {
	
	private static final String LOGTAG = "PromptActivity";
	
	/**
	 * Created in unlock(); every dialog exit path calls reenableKeyguard on it, so unlock() must
	 * have run before any dialog can be closed.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * Acquired in unlock() to turn the screen on and held until onDestroy releases it.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	// 维护一个正在显示的Dialog数目
	private int mCount = 0;
	private long mTime;
	/**
	 * True while a prompt waits for the user; cleared by Back on the activity, by Back inside a
	 * dialog, or by the last OK.
	 */
	private boolean mShow = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除应用程序的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_findphone_devicelocalizer_background);
        //得到接收到的参数
        Intent intent= this.getIntent();
        String cmdType = intent.getStringExtra("command_type");
        String content = intent.getStringExtra("message_content");
		// A fresh activity starts with no dialogs, so the count begins at zero before the first
		// show().
		mCount = 0;
		mShow = true;
		unlock();
        show(cmdType, content);
    }
	
	@Override
    protected void onDestroy() {
		MinderNotification mn = MinderNotification.getInstance(getApplicationContext());
		if (mn != null) {
			mn.cancel();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
        super.onDestroy();
    }
	
	@Override
    public void onLowMemory() {
        super.onLowMemory();
    }
	
	@Override
	protected void onStop() {
	    // Stopping while a prompt is still pending posts a status notification, so the unanswered
	    // command stays reachable.
	    if (mShow) {
            MinderNotification mn = MinderNotification.getInstance(getApplicationContext());
            if (mn != null) {
                mn.notifyStatus();
            }
	    }
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reaching the activity itself clears mShow, so the following onStop posts no
		// notification.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mShow = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A command arriving while the activity already runs adds a dialog on top of any still
		// open; unlock() is not repeated.
		mShow = true;
		String cmdType = intent.getStringExtra("command_type");
        String content = intent.getStringExtra("message_content");
        show(cmdType, content);
		super.onNewIntent(intent);
	}
	
	private void show(String cmdType, String content) {
	    // A missing type or message shows nothing and leaves mCount unchanged.
	    if (TextUtils.isEmpty(cmdType) || TextUtils.isEmpty(content)) {
            return;
        }
	    
	    // Closes the notification shade so the dialog is not hidden behind it.
	    collapse();
	    
	    final AlertDialog.Builder builder = new AlertDialog.Builder(PromptActivity.this);
        // Counted before the type is checked; the unknown-type branch undoes this increment.
        mCount ++;
    	if (cmdType.equals("comand_show")) {
    	    final String CONTENTTIP = getString(R.string.devicelocalizer_message_content_tip);
    	    builder.setTitle(getString(R.string.devicelocalizer_message_warning));
            builder.setMessage(CONTENTTIP+"\r\n["+content+"]");
            builder.setPositiveButton(getString(R.string.devicelocalizer_message_ok), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setPvValue("11103", 0);
                    // Example: two commands arrive, so mCount is 2; the first OK leaves 1 and the
                    // activity stays open, the second leaves 0, re-enables the keyguard and
                    // finishes.
                    mCount --;
                    MediaManager.getInstance(PromptActivity.this).stop();
                    setUvValue("11103", 0);
                    if (mCount == 0) {
                        mShow = false;
                        mKeyguardLock.reenableKeyguard();
                        
                        try{
                            // Blocks the UI thread for 200 ms before finish().
                            Thread.sleep(200);
                        } catch(InterruptedException e) {
                            Log.error(LOGTAG, "PromptActivity show()-->COMMAND_SHOW, InterruptedException: " + e);
                        }
                        
                        finish();
                    }
                }
            });
    		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back inside any dialog finishes at once whatever mCount is, so other open
					// dialogs close with the activity; returning false leaves the key unconsumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	setPvValue("11103", 0);
						mShow = false;
						MediaManager.getInstance(PromptActivity.this).stop();
						setUvValue("11103", 0);
						mKeyguardLock.reenableKeyguard();
						finish();
					}
					return false;
				}
    		});
    	} else if (cmdType.equals("comand_alarm")) {
    	    // The alarm variant shows the raw message without the tip prefix but follows the same
    	    // counting and exit rules as the show branch.
    	    builder.setTitle(getString(R.string.devicelocalizer_message_warning));
            builder.setMessage(content);
            builder.setPositiveButton(getString(R.string.devicelocalizer_message_ok), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setPvValue("11102", 0);
                    MediaManager.getInstance(PromptActivity.this).stop();
                    setUvValue("11102", 0);
                    mCount --;
                    if (mCount == 0) {
                        mKeyguardLock.reenableKeyguard();
                        
                        try{
                            Thread.sleep(200);
                        } catch(InterruptedException e) {
                            Log.error(LOGTAG, "PromptActivity show()-->COMMAND_ALARM, InterruptedException: " + e);
                        }
                        
                        mShow = false;
                        finish();
                    }
                }
            });
    		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	setPvValue("11102", 0);
						mShow = false;
						MediaManager.getInstance(PromptActivity.this).stop();
						setUvValue("11102", 0);
						mKeyguardLock.reenableKeyguard();
						finish();
					}
					return false;
				}
    		});
    	} else {
            // Unknown command types are logged and produce no dialog.
            Log.error(LOGTAG, "PromptActivity show()-->undefined command type");
            mCount --;
            return;
    	}
    	
        builder.create();
        // Not cancelable, so Back and outside touches never dismiss the dialog silently; only OK
        // and the key listener close it.
        builder.setCancelable(false);
        builder.show();
	}
	
	private void unlock() {
	    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);  
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and ON_AFTER_RELEASE keeps it
        // lit briefly after release.
        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |  
                        PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "SimpleTimer");
        if (!mWakeLock.isHeld()) {  
            mWakeLock.acquire();  
        }
        
        KeyguardManager km= (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("SimpleTimer");
        // The keyguard is disabled only if it is currently showing, and it is re-enabled when the
        // last dialog is confirmed or Back closes the prompt.
        if (km.inKeyguardRestrictedInputMode()) {
        	mKeyguardLock.disableKeyguard();  
        }
	}
	
	private void collapse() {
        try {  
            // StatusBarManager.collapsePanels is reached through reflection; any failure, such as
            // a missing method or permission, is only logged and the dialog is still shown.
            Object statusBarService = getSystemService("statusbar");  
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");  
            Method collapse = statusbarManager.getMethod("collapsePanels");  
            collapse.invoke(statusBarService);  
        } catch (Exception e) {  
            Log.info(LOGTAG, "PromptActivity collapse()-->Exception:" + e);
        }
	}
	
    /**
     * Records the current time in mTime; both arguments are ignored.
     */
    private void setPvValue(String uvID, int id) {
        mTime = System.currentTimeMillis();
    }

    private void setUvValue(String uvID, int id) {
    }

}
