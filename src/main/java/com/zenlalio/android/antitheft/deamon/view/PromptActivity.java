/*
 * Shows a dialog that cannot be cancelled, above the lock screen, for a remote command carried in
 * the intent extras "command_type" and "message_content". onCreate wakes the screen and drops the
 * keyguard through unlock, starts MediaManager, then builds the dialog. onNewIntent builds a new
 * dialog when a later command reaches the running instance. The dialog's button sends a fixed
 * broadcast, clears mShow and finishes, and onDestroy undoes unlock through lock. mShow decides
 * whether onStop posts a MinderNotification status, so moving away from a prompt that has not been
 * answered leaves a notification.
 */
package com.zenlalio.android.antitheft.deamon.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.method.MinderNotification;
import com.zenlalio.android.antitheft.deamon.util.MediaManager;
import com.zenlalio.android.antitheft.deamon.util.ResourceJarUtil;

public class PromptActivity extends Activity
{
    private static final String LOGTAG = "PromptActivity";
    
    /**
     * Application context, used for resource lookup, view inflation and the broadcast. The dialog
     * builder takes the activity itself instead.
     */
    Context mContext;
    
    /**
     * Goes up once per showRccDialog call, and down when the OK button is pressed or the command
     * type is unknown.
     */
    int mCount = 0;
    
    /**
     * True while a prompt is waiting for an answer. The back key or the OK button sets it false,
     * so onStop posts no notification after those.
     */
    boolean mShow = false;
    
    /**
     * Handles kept from unlock so that lock can undo them. They stay null until unlock runs.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    
    private PowerManager.WakeLock mWakeLock;
    
    /**
     * The dialog now shown. A new command of a known type dismisses it before it is replaced.
     */
    private AlertDialog showRccDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features. The value 1 is the
        // no-title feature.
        requestWindowFeature(1);
        mContext = this.getApplicationContext();
        setContentView(ResourceJarUtil.getIdByName(mContext, "layout",
                "security_find_phone_devicelocalizer_background"));
        Log.i(LOGTAG, "================PromptActivity onCreate================");
        // On API 19 and above, the content is laid out behind a translucent status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        	        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        
        
        // Either extra may be null. A null or unknown type falls to the undefined branch of
        // showRccDialog, and no dialog is built.
        Intent intent = getIntent();
        String type = intent.getStringExtra("command_type");
        String msg = intent.getStringExtra("message_content");
        
        mCount = 0;
        mShow = true;
        // Runs before the dialog is built, so the prompt appears with the screen on and the
        // keyguard down.
        unlock();
        
        Log.i(LOGTAG, "MediaManager status = "
                + MediaManager.getInstance(mContext).start());
        
        showRccDialog(type, msg);
    }
    
    @Override
    protected void onDestroy()
    {
        // The notification posted by onStop is withdrawn, the keyguard restored, the wake lock
        // released and a dialog still showing dismissed however the activity ends.
        MinderNotification mNotification = MinderNotification
                .getInstance(this.getApplicationContext());
        if (mNotification != null)
        {
            mNotification.cancel();
        }
        lock();
        // Only a dialog that is still showing is dismissed.
        if (showRccDialog != null && showRccDialog.isShowing())
        {
            showRccDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
    
    @Override
    protected void onStop()
    {
        // Posted only when the user moved away without answering, because the back key and the OK
        // button clear mShow first.
        if(mShow){
            MinderNotification mNotification = MinderNotification.getInstance(this);
            if(mNotification != null){
                mNotification.notifyStatus();
            }
        }
        super.onStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back press only clears mShow here. super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            mShow = false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onNewIntent(final Intent intent)
    {
        // A new prompt is pending again, so leaving the activity will post the notification.
        mShow = true;
        
        showRccDialog(intent.getStringExtra("command_type"),
                intent.getStringExtra("message_content"));
        super.onNewIntent(intent);
    }
    
    /**
     * Builds and shows the dialog for one command. For example, with type "comand_show" and msg
     * "hi", the text reads the tip string, then "\r\n[hi]". With "comand_alarm", the text is just
     * "hi".
     */
    private void showRccDialog(final String type, final String msg)
    {
        mCount++;
        
        View showView = LayoutInflater.from(mContext).inflate(
                ResourceJarUtil.getIdByName(mContext, "layout",
                        "security_find_phone_guard_tel_control_dialog"), null);
        
        // The tip view comes from the layout just inflated, so each call gets a new view.
        TextView msgTipView = (TextView) showView
                .findViewById(ResourceJarUtil
                        .getIdByName(mContext, "id",
                                "security_find_phone_relative_tomodify_tip"));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        if ("comand_show".equals(type))
        {
            // Only one dialog is kept, so the old one is dismissed before the field is set to the
            // new one.
            if (showRccDialog != null && showRccDialog.isShowing())
            {
                showRccDialog.dismiss();
            }
            
            String msgTip = getString(ResourceJarUtil.getIdByName(mContext,
                    "string", "security_devicelocalizer_message_content_tip"));
            
            builder.setTitle(getString(ResourceJarUtil.getIdByName(mContext,
                    "string", "security_devicelocalizer_message_warning")));
            msgTipView.setText(new StringBuilder(msgTip).append("\r\n")
                    .append("[").append(msg).append("]").toString());
            
            builder.setPositiveButton(
                    getString(ResourceJarUtil.getIdByName(mContext, "string",
                            "security_devicelocalizer_message_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Both buttons clear mShow before finish. Because of that, the onStop
                            // that follows finish posts no notification.
                            mCount--;
                            
                            Intent i = new Intent("com.zenlalio.android.tele.smsalarm.action");
                            mContext.sendBroadcast(i);
                            
                            mShow = false;
                            try
                            {
                                // Blocks the UI thread for 200 ms between the broadcast and
                                // finish.
                                Thread.sleep(200);
                            }
                            catch (InterruptedException e)
                            {
                                Log.e(LOGTAG,
                                        "PromptActivity show()-->COMMAND_SHOW, InterruptedException: "
                                                + e);
                            }
                            finish();
                        }
                    });
        }
        else if ("comand_alarm".equals(type))
        {
            if (showRccDialog != null && showRccDialog.isShowing())
            {
                showRccDialog.dismiss();
            }
            
            builder.setTitle(getString(ResourceJarUtil.getIdByName(mContext,
                    "string", "security_devicelocalizer_message_warning")));
            // The alarm text is shown as it is, without the tip string or brackets.
            msgTipView.setText(msg);
            
            builder.setPositiveButton(
                    getString(ResourceJarUtil.getIdByName(mContext, "string",
                            "security_devicelocalizer_message_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mCount--;
                            
                            Intent i = new Intent("com.zenlalio.android.tele.smsalarm.action");
                            mContext.sendBroadcast(i);
                            try
                            {
                                Thread.sleep(200);
                            }
                            catch (InterruptedException e)
                            {
                                Log.e(LOGTAG,
                                        "PromptActivity show()-->COMMAND_ALARM, InterruptedException: "
                                                + e);
                            }
                            mShow = false;
                            finish();
                        }
                    });
        }
        else
        {
            // The counter is put back and nothing is built. A dialog from an earlier command stays
            // up.
            Log.e(LOGTAG, "PromptActivity show()-->undefined command type");
            mCount--;
            return;
        }
        
        msgTipView.setVisibility(View.VISIBLE);
        builder.setView(showView);
        showRccDialog = builder.create();
        // The window type is set before show() adds the window, which lets the dialog sit above
        // other windows.
        showRccDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // A touch outside the dialog or the back key will not close it. Only the button ends the
        // prompt.
        showRccDialog.setCancelable(false);
        showRccDialog.show();
        // Consumes the back key while the dialog has focus, so the dialog cannot be left that way.
        showRccDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });
    }
    
    private void unlock()
    {
        // Wake the screen and dismiss the keyguard so the prompt is visible
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Together these flags keep the screen bright, turn the screen on when the lock is
        // acquired, and keep it on for a short time after release.
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
        // A newly created lock is not held, so it is acquired here with no timeout. It is held
        // until lock() releases it in onDestroy.
        if (!wakeLock.isHeld())
        {
            wakeLock.acquire();
        }
        mWakeLock = wakeLock;
        
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("SimpleTimer");
        // The keyguard is disabled only if it is showing now. A keyguard lock object is created
        // either way, so lock() can call reenable on it later.
        if (km.inKeyguardRestrictedInputMode())
        {
            mKeyguardLock.disableKeyguard();
        }
    }
    
    /**
     * Can be called when unlock has not run: each step checks for null first, and the wake lock is
     * released only while it is held.
     */
    private void lock()
    {
        if (mKeyguardLock != null)
        {
            mKeyguardLock.reenableKeyguard();
        }
        if (mWakeLock != null && mWakeLock.isHeld())
        {
            mWakeLock.release();
        }
    }
    
}
