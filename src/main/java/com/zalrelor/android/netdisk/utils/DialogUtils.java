/*
 * Builds and shows the app's dialogs: a tracked progress dialog, yes/no confirm dialogs, a
 * no-network dialog that opens system settings, a name-input dialog, an upload-type picker and a
 * wifi switch dialog, plus soft keyboard helpers. Caller callbacks, typed by the three nested
 * interfaces, are wrapped in platform click listeners and handed the dialog and button index, the
 * clicked view, or the typed text. Only the progress dialog is remembered, in the progressDialog
 * field, so createProgressDialog and cancelProgressDialog must be called on the same instance,
 * normally the one from getInstance. Most methods create and show on the calling thread, so they
 * expect the UI thread; one showDialog variant posts to the Activity's UI thread itself.
 */
package com.zalrelor.android.netdisk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.view.CustomEditText;
import com.zalrelor.android.netdisk.view.WifiSwitchButton;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * util class for dialog.
 * 
 */
public class DialogUtils {

    /**
     * interface for DialogInterface.OnClickListener.
     * 
     */
    public static interface OnClickListener {
        /**
         * Called with the dialog and the platform's button index after a wrapped yes/no button is
         * clicked.
         */
        public abstract void onClick(DialogInterface dialog, int whichButton);
    }
    
    /**
     * Receives the clicked view; used by the upload-type and wifi switch dialogs.
     */
    public static interface OnClickListener1 {
        public abstract void onClick(View v);
    }
    
    /**
     * Button callback that also gets the input field's text as it was at click time; used only by
     * showDialogWithEditText.
     */
    public static interface OnClickListener2 {
        public abstract void onClick(DialogInterface dialog, int whichButton,
                String content);
    }

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * reaching its null branch.
     */
    private static DialogUtils mInstance = new DialogUtils();

    /**
     * dialog.
     */
    private AlertDialog progressDialog;

    /**
     * name of the dialog field holding the showing state.
     */
    public final String MSHOWING = "mShowing";
    
    /**
     * construct function.
     */
    public DialogUtils() {

    }

    /**
     * get instance.
     * 
     * @return instance
     */
    public static DialogUtils getInstance() {
        // The constructor is public, so other instances can exist; each one tracks its own
        // progressDialog, which is why callers share this one.
        if (mInstance == null) {
            mInstance = new DialogUtils();
        }
        return mInstance;
    }

    /**
     * create the progress dialog.
     * 
     * @param context
     *            : context of this dialog.
     * @param title
     *            : title string of this dialog.
     * @return Dialog: the progress dialog.
     */
    public AlertDialog createProgressDialog(Context context, String title,boolean cancel) {
    	    // Stays null when context is null, so callers must handle a null result.
    	    AlertDialog dlg=null;
    	    if (context != null) {
    	    	View dialogVw = LayoutInflater.from(context).inflate(
    	    			R.layout.zalrelor_sync_process_dialog_view, null);
    	    	TextView summary = (TextView) dialogVw.findViewById(R.id.zalrelor_sync_progress_summary);  
                // A null or empty title falls back to the wait string; e.g. the int overload
                // passes "" for titleId 0, which ends up here.
                if(title == null || TextUtils.isEmpty(title)){
                	title = context.getString(R.string.zalrelor_common_progress_dialog_summary_wait);
                }
    	    	// The summary text inside the custom view is set from the wait resource,
    	    	// independent of the title argument.
    	    	summary.setText(context
    	    			.getString(R.string.zalrelor_common_progress_dialog_summary_wait));
    		
    	    	// The created dialog replaces any earlier reference in progressDialog, so
    	    	// cancelProgressDialog can only reach the most recent one.
    	    	progressDialog = new AlertDialog.Builder(context,3)
    		     .setView(dialogVw)
    		     .create();
    	        progressDialog.setTitle(title);
    	        //设置点击框以外地方 框不消失
                progressDialog.setCanceledOnTouchOutside(false);
    		    progressDialog.show();
    		    dlg=progressDialog;
    	    }
    	

        return dlg;
    }

    /**
     * create the progress dialog.
     * 
     * @param context
     *            : context of this dialog.
     * @param titleId
     *            : title string resource id of this dialog.
     * @return Dialog: the progress dialog.
     */
    public AlertDialog createProgressDialog(Context context, int titleId,boolean cancel) {
        // Ids of zero or below give an empty title, which the String overload then turns into the
        // wait string.
        String title = titleId > 0 ? context.getResources().getString(titleId)
                : "";
        return createProgressDialog(context, title,cancel);
    }

    /**
     * cancel the progress dialog.
     */
    public void cancelProgressDialog() {
        // Runs only for a dialog that is still showing; a created but hidden dialog keeps its
        // reference in the field.
        if (progressDialog != null && progressDialog.isShowing()) {
        	// Cancelable is forced on before closing, since createProgressDialog never sets it.
        	progressDialog.setCancelable(true);
            progressDialog.dismiss();
            progressDialog.cancel();
            // Clearing the field makes a second call a no-op instead of acting on a closed dialog.
            progressDialog = null;
        }
    }

    /**
     * show dialog message.
     * 
     * @param context
     *            : context of this dialog.
     * @param msgText
     *            : dialog message text string.
     * @param positiveButtonListener
     *            : DialogInterface.OnClickListener instance.
     * @param negativeButtonListener
     *            : this should be null.
     */
    public void showDialog(final Context context, String msgText,
            final OnClickListener positiveButtonListener,
            final OnClickListener negativeButtonListener) {
        // The builder is configured on the calling thread, while create and show are posted to the
        // UI thread further down.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(msgText);
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either listener may be null; the click is then swallowed and only the
                        // dialog's own button handling runs.
                        if (positiveButtonListener != null) {
                            positiveButtonListener.onClick(dialog, which);
                        }

                    }
                });
        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, which);
                        }

                    }
                });
        // The context must be an Activity, otherwise this cast throws ClassCastException before
        // anything is shown.
        Activity act = (Activity) context;
        // No dialog is returned because it only exists once this Runnable has run on the UI
        // thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * show dialog messaege.
     * 
     * @param context
     *            : context of this dialog.
     * @param msgText
     *            : the message text string.
     * @param positiveButtonListener
     *            : confirm button listener
     * @param negativeButtonListener
     *            : cancel button listener.
     * @param cancelable
     *            : cancelable attribute.
     */
    public AlertDialog showDialog(Context context, String msgText,
            final OnClickListener positiveButtonListener,
            final OnClickListener negativeButtonListener,
            boolean cancelable) {
        // Unlike the variant above, this one creates and shows on the calling thread and returns
        // the dialog so the caller can dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(msgText);
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveButtonListener != null) {
                            positiveButtonListener.onClick(dialog, which);
                        }

                    }
                });
        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, which);
                        }
                    }
                });
        // The same cancelable flag drives both back-key cancelling here and outside-touch
        // cancelling on the created dialog below.
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        //设置点击框以外地方 框是否消失
        dialog.setCanceledOnTouchOutside(cancelable); 
        dialog.show();

        return dialog;

    }

    /**
     * show dialog message.
     * 
     * @param context
     *            : context of this dialog.
     * @param titleTextId
     *            : title string resource id of this dialog.
     * @param msgTextId
     *            : message string resource id of this dialog.
     * @param postive
     *            : positive button string resource id.
     * @param negative
     *            : negative button string resource id.
     * @param positiveButtonListener
     *            : the positive DialogInterface.OnClickListener
     * @param negativeButtonListener
     *            : the negative DialogInterface.OnClickListener
     * @param cancelable
     *            : cancelable attribute.
     * @return Dialog:the dialog instance.
     */
    public AlertDialog showDialog(Context context, int titleTextId, int msgTextId, int postive, int negative,
            final OnClickListener positiveButtonListener,
            final OnClickListener negativeButtonListener,
            boolean cancelable) {

        // Same flow as the String variant, but title, message and both button labels all come from
        // resource ids.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(titleTextId);
    	builder.setMessage(msgTextId);
        builder.setPositiveButton(postive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveButtonListener != null) {
                            positiveButtonListener.onClick(dialog, which);
                        }

                    }
                });
        builder.setNegativeButton(negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, which);
                        }
                    }
                });
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        //设置点击框以外地方 框是否消失
        dialog.setCanceledOnTouchOutside(cancelable); 
        dialog.show();

        return dialog;

    }
    
    /**
     * show the dialog for a missing network connection.
     */
    public AlertDialog showNetExceptionDialog(final Activity activity) {
        // The second builder argument is a theme or style value taken as given.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                3);
        AlertDialog dialog = builder
                .setTitle(R.string.zalrelor_netdisk_dialog_title_text_net_exceptional)
                .setMessage(R.string.zalrelor_netdisk_dialog_msg_text_no_net_connection)
                .setPositiveButton(R.string.zalrelor_netdisk_dialog_btn_text_set,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the wireless settings screen first; if starting it throws,
                                // for example when no activity handles the intent, the
                                // accessibility settings screen is tried instead.
                                try {
                                    Intent ipIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    activity.startActivity(ipIntent);
                                } catch (Throwable e1) {
                                    try {
                                        Intent ipIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        activity.startActivity(ipIntent);
                                    } catch (Throwable e) {
    	            			// Both starts failed; the error is only logged and the dialog
    	            			// stays as the platform leaves it after a button click.
    	            			Log.error("","Throwable: ", e);
                                    }
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.zalrelor_netdisk_dialog_btn_text_cancel,
                        new DialogInterface.OnClickListener() {
                            // Empty listener: the cancel button does nothing beyond the dialog's
                            // own button handling.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).create();
        	// Outside touches never close this dialog; the user must pick one of the two buttons.
        	dialog.setCanceledOnTouchOutside(false); 
        	dialog.show();
        return dialog;
    }

    /**
     * dialog with edittext.
     * 
     * @param context
     *            : context.
     * @param positiveButtonListener
     *            : OnClickListener2
     * @param negativeButtonListener
     *            : OnClickListener2
     * @param titleTextId
     *            : title string resource id.
     * @param msgTextId
     *          : positive button string resource id.
     * @param cancel
     *            : negative button string resource id.
     * @param cancelable
     *            : cancelable attribute.
     * @return Dialog:the dialog instance.
     */
    public AlertDialog showDialogWithEditText(Context context,
            final OnClickListener2 positiveButtonListener,
            final OnClickListener2 negativeButtonListener, int titleTextId,
            int msgTextId, int cancel, boolean cancelable) {

        // The parameter named msgTextId is used as the positive button label and cancel as the
        // negative label, as the Javadoc above states.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(titleTextId);
    	
    	final CustomEditText text = new CustomEditText(context);
    		
		text.setHint(R.string.zalrelor_netdisk_textview_make_dir);
		// Input length is capped in bytes, not characters, by the custom field.
		text.setMaxByteLength(32);
		
		Resources res = context.getResources();
		// The same array both feeds the input filter and builds the tip text, so the tip always
		// lists exactly the characters being filtered.
		String[] specialCharacters = res
		        .getStringArray(R.array.zalrelor_netdisk_character_to_filter_on_make_dir);
		String dunhao = res.getString(R.string.zalrelor_netdisk_dunhao);
		String juhao=res.getString(R.string.zalrelor_netdisk_juhao);
		text.setFilterSpecialCharacter(specialCharacters);
		text.setOpenTip(true);
		final StringBuilder tip = new StringBuilder();
		// Each character is followed by the dunhao separator; e.g. array {"a","b"} with separator
		// S gives "aSbS".
		for (int i = 0; i < specialCharacters.length; i++) {
		    tip.append(specialCharacters[i]).append(dunhao);
		}

		if (tip.length() > 0) {
		    // Drops only the last character, which removes the trailing separator when dunhao is
		    // one character long; "aSbS" becomes "aSb".
		    tip.deleteCharAt(tip.length() - 1);
		}

		// With an empty array the tip stays empty and the message is shown without brackets;
		// otherwise, with juhao J, "aSb" becomes "[aSbJ]".
		if (tip.length() > 0) {
		    tip.append(juhao);
		    tip.insert(0, "[");
		    tip.append("]");
		}

		text.setTipString(context.getResources().getString(
		        R.string.zalrelor_netdisk_toast_msg_file_name_cannot_contains_follow_character)
		        + tip.toString());
		builder.setView(text);
		
		  // Both buttons read the text at click time, so the listener gets whatever the user has
		  // typed, even an empty string.
		  builder.setPositiveButton(msgTextId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveButtonListener != null) {
                        	positiveButtonListener.onClick(dialog, which,text.getEditableText().toString());
                        }

                    }
                });
        builder.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, which,text.getEditableText().toString());
                      }
                  
                    }
                });
        
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        //设置点击框以外地方 框是否消失
        dialog.setCanceledOnTouchOutside(cancelable); 
        dialog.show();

        return dialog;

    }
    
    /**
     * dialog to sellect file type.
     * 
     * @param context
     *            : context.
     * @param imageOl
     *            : not used.
     * @param musicOl
     *            : image OnClickListener1
     * @param videoOl
     *            : music OnClickListener1
     * @param fileOl
     *            : video OnClickListener1
     * @param appOl
     *            : file OnClickListener1
     * @param appOl0
     *            : app OnClickListener1
     * @param cancelable
     *            : cancelable attribute.
     */
    public void showUploadSelectDialog(Context context,
            final OnClickListener1 imageOl,
            final OnClickListener1 musicOl, 
            final OnClickListener1 videoOl, 
            final OnClickListener1 fileOl, 
            final OnClickListener1 appOl,
            final OnClickListener1 appOl0,
            boolean cancelable) {

        // The dialog is built from an inflated layout with five clickable rows instead of standard
        // buttons.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout mUploadFileTypeMenuLayout = (LinearLayout) inflater
                .inflate(
                        R.layout.zalrelor_netdisk_alert_dialog_layout_upload_selecte,
                        null);

        LinearLayout imageLayout = (LinearLayout) mUploadFileTypeMenuLayout
                .findViewById(R.id.alert_dialog_layout_upload_selecte_image);
        LinearLayout musicLayout = (LinearLayout) mUploadFileTypeMenuLayout
                .findViewById(R.id.alert_dialog_layout_upload_selecte_music);
        LinearLayout videoLayout = (LinearLayout) mUploadFileTypeMenuLayout
                .findViewById(R.id.alert_dialog_layout_upload_selecte_video);
        LinearLayout fileLayout = (LinearLayout) mUploadFileTypeMenuLayout
                .findViewById(R.id.alert_dialog_layout_upload_selecte_doc);
         LinearLayout appLayout = (LinearLayout) mUploadFileTypeMenuLayout
        .findViewById(R.id.alert_dialog_layout_upload_selecte_app);
        AlertDialog.Builder mUploadFileTypeMenu = new AlertDialog.Builder(
         context);
        mUploadFileTypeMenu.setView(mUploadFileTypeMenuLayout);		
		mUploadFileTypeMenu
		        .setTitle(context
		                .getString(R.string.zalrelor_netdisk_dialog_title_content_upload_type));
        // The cancelable flag is applied only to outside touches here; back-key behaviour is left
        // at the builder default.
        final AlertDialog dialog = mUploadFileTypeMenu.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
														
        // 图片
				imageLayout.setOnClickListener(new View.OnClickListener() {
				    // Each row cancels the dialog first, then forwards the click with no null
				    // check, so the listener a row forwards to must not be null.
				    @Override
				    public void onClick(View v) {
				        dialog.cancel();
				        musicOl.onClick(v);
				    }

				});
		// 音频
				musicLayout.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {

				        dialog.cancel();
				        videoOl.onClick(v);
				    }
				});

				// 视频
				videoLayout.setOnClickListener((new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {

				        dialog.cancel();
				        fileOl.onClick(v);
				    }
				}));
				// 其他
				fileLayout.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				        dialog.cancel();
				        appOl.onClick(v);
				    }
				});
		
	        // Row listeners are attached after show(), which works because the rows are not
	        // clickable before the dialog is on screen.
	        appLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.cancel();
                    appOl0.onClick(v);
	            }
	        });

    }

    /**
     * show dialog for wifi switch.
     * 
     * @param context
     *            : context.
     * @param changeOl
     *            : OnClickListener1
     * @param cancelable
     *            : cancelable attribute.
     */
    public void showWifiSwitchDialog(Context context,
            final OnClickListener1 changeOl,
            boolean cancelable) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout mUploadFileTypeMenuLayout = (LinearLayout) inflater
                .inflate(R.layout.zalrelor_netdisk_alert_dialog_layout_wifi_switch,
                        null);

        // The switch is checked only when the stored int setting "auto_upload_state" equals 3; any
        // other value, including a missing one, shows it unchecked.
        WifiSwitchButton wiFiSwitch = (WifiSwitchButton) mUploadFileTypeMenuLayout
                .findViewById(R.id.alert_dialog_wifi_switch_layout_wifiSwitch);
        wiFiSwitch.setChecked(3 == SharedPreferenceUtils
                .getSettingItemInt(context,
                        "auto_upload_state"));
        AlertDialog.Builder mUploadFileTypeMenu = new AlertDialog.Builder(
                context, R.style.Netdisk_Theme_CustomDialogNoTitle);
        mUploadFileTypeMenu.setView(mUploadFileTypeMenuLayout);
        mUploadFileTypeMenu
                .setTitle(context
                        .getString(R.string.zalrelor_netdisk_dialog_title_content_net_type_set));
        final AlertDialog dialog = mUploadFileTypeMenu.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();

        // Clicking the switch only forwards to changeOl; the dialog stays open and the setting is
        // not written here, so the caller must persist the change.
        wiFiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	changeOl.onClick(v);
            }
        });

    }
    
    
    /**
     * Uses reflection to set a boolean field named mShowing, declared on the direct superclass of
     * the dialog's runtime class, to false.
     */
    public    void keepDialog( DialogInterface  di )
    {
    	
    		 	try {  
		            // getDeclaredField looks only in that one class, not further ancestors; if the
		            // field is missing there or the value cannot be set, the exception is printed
		            // and the dialog is left unchanged.
		            Field field = di.getClass().getSuperclass()  
		                    .getDeclaredField("mShowing");  
		            field.setAccessible(true);  
		            // 将mShowing变量设为false，表示对话框已关闭  
		            field.set(di, false);  
		        } catch (Exception e) {
		        	 e.printStackTrace();
		        }  
    	 
    }
  
    /**
     * Counterpart of keepDialog: sets the same reflected mShowing field to true, with the same
     * lookup rule and the same printed and ignored failures.
     */
    public   void distoryDialog( DialogInterface  di )
    {
    	
    		 	try {  
		            Field field = di.getClass().getSuperclass()  
		                    .getDeclaredField("mShowing");  
		            field.setAccessible(true);  
		            // 将mShowing变量设为true，表示对话框仍在显示，可以被关闭  
		            field.set(di, true);  
		        } catch (Exception e) {
		        	 e.printStackTrace();
 
		        }  
    	 
    }
    
    /**
     * hide soft keyboard.
     * @param activity
     * 				the activity where the soft keyboard is currently appear.
     */
    public void hideSoftKeyboard(Activity activity) {
        // Each null check leads to a silent return: no input service, no focused view, or a view
        // without a window token means nothing is hidden.
        InputMethodManager imm =
                 (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
    
    /**
     * show soft keyboard.
     * @param context
     * 				the context where this action is on.
     * @param time
     * 		the delay time to show soft keyboard.
     */
    public void showSoftKeyboard(final Context context, long time) {
        // A new Timer, and so a new background thread, is made per call; the task runs once after
        // time milliseconds on that thread, and a negative time makes schedule throw
        // IllegalArgumentException.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard if hidden but hides it if it is already
                // visible, so calling this while the keyboard is up closes it.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Cancelling from inside the task ends the timer thread after its single run
                // instead of leaving it idle.
                timer.cancel();

            }
        }, time);
    }
}
