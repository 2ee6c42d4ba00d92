/*
 * Supports recovery screens: it gathers controller, localization and configuration objects, gates
 * a password prompt behind a double-tap guard, network and credential checks, and verifies the
 * typed password locally with a network fallback. showPasswordDialog builds the dialog and stores
 * it and its input field in fields that checkPassword and its callbacks later read, so
 * checkPassword only works after a dialog has been built. Results reach the caller through
 * RecoverUiInteface callbacks, while short notices go through messageHandler as toasts. Other
 * helpers parse progress strings, format timestamps and store per-source summary strings in the
 * configuration before committing it.
 */
package com.zalrelor.android.recover.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.RecoverUiInteface;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.usermgr.activity.PasswordSettingActivity;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.gallavio.android.App;
import com.gallavio.android.controller.AndroidController;
import com.gallavio.client.controller.Controller;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.apk.Localization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.platform.NetworkStatus;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseRecover {
	
    protected static HomeSyncController mHomeSyncController; 
    private NetworkStatus networkStatus;
    private Context mContext;
    /**
     * Not referenced by any method shown here; kept as a public constant for callers.
     */
    public static final String INPUT_ZERO_NUMBER = "0";
    public static final String TAG_ZERO_NUMBER = "0/";
    public static final int CONTACT_REQUEST_CODE = 0; 
    /**
     * Request code used when PasswordSettingActivity is started for a result, so the calling
     * activity can recognize that result.
     */
    public static final int SETPWD_REQUEST_CODE = 1;
    public static final int VALID_LIST = 0;
    public static final String TIME_1_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String YULONG_CONTACTS_ACTION = "com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS";
    /**
     * Points at the EditText of the most recently built password dialog; the button handlers and
     * checkPassword read it at click time, not when the dialog is built.
     */
    private EditText inuptNumber ;
    private ProgressDialog passwordProgress ;
    private AlertDialog passwordVidateDlg ;
    
    public static long DEFAULT_RECOVER_NUMBER = 100;
    public static long DEFAULT_RECOVER_MAX_NUMBER = 5000;
    public static final String KEY_NUMBER = "number";
    public static final String KEY_RECOVER_TYPE = "recover_type" ;
    public static String NEW_LINE = "\n";

    /**
     * Not read by any shown method.
     */
    private long mTime = 0;
    
    
    public Localization localization = null;
    public AppSyncSourceManager appSyncSourceManager = null;
    private AndroidConfiguration androidConfiger = null;

    public Customization customization = null;
    public Controller controller = null;
    
    /**
     * Starts at -1 and is forwarded unchanged as the recoverType extra when the password-setting
     * screen is opened.
     */
    public int recoverType = -1;
    public int SMSRECOVERTYPE = 3;
    public int CALLLOGTRECOVERTYPE = 4;
    public int SHORTMSGRECOVERTYPE = 5;
    
    /**
     * Together with nCount this is the double-tap guard state for showPasswordDialog; clickTime
     * holds the time of the last accepted call.
     */
    private long clickTime = 0l;
    private int nCount = 0;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs BaseRecover, and every toast below runs on that thread using mContext.
     * Message 1006 is sent when there is no connection and 1004 when a credentials check is
     * pending; other codes are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {      
            switch(msg.what) {
                case 1005:
                    Toast.makeText(mContext, mContext.getString(R.string.sync_credentialsing),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1004:
                    Toast.makeText(mContext, mContext.getString(R.string.credentialsfailed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 6600:
                	 Toast.makeText(mContext, mContext.getString(R.string.sync_reovering_now),
                             Toast.LENGTH_SHORT).show();
                	 break;
                case 1006:
                	 Toast.makeText(mContext, mContext.getString(R.string.networkstatuserror),
                             Toast.LENGTH_SHORT).show();
                	 break;
            }
        }
    };
    
    /**
     * initController runs before mContext is assigned, which is why it takes the context as a
     * parameter instead of reading the field.
     */
    public BaseRecover(Context mContext) {
        initController(mContext);
        this.networkStatus = new NetworkStatus(mContext);
        this.mContext = mContext;
    }
    
    /**
     * The controller field comes from the App initializer, but the local variable named controller
     * shadows it: customization, localization, the sync source manager and the configuration all
     * come from the AndroidController singleton.
     */
    private void initController(Context mContext) {
        controller = App.getInstance().getAppInitializer(mContext).getController();
        AndroidController controller = AndroidController.getInstance();
        customization = controller.getCustomization();
        localization =  controller.getLocalization();
        appSyncSourceManager = controller.getAppSyncSourceManager();
        // The cast assumes the singleton's configuration is an AndroidConfiguration; any other
        // type would throw ClassCastException here, during construction.
        androidConfiger = (AndroidConfiguration) controller.getConfiguration();
    }
    
    
    /**
     * Returns false unconditionally, so the isSyncing guard in showPasswordDialog never stops the
     * flow unless a subclass overrides this.
     */
    public boolean isSyncing() {
        return false;
    }
    
    public boolean isRecovering() {
        return false;
    }
    
    /**
     * Returns false only when the quick login type is non-empty and differs from "0"; an empty,
     * null or "0" type returns true.
     */
    public boolean isHasSetPassword() {
        String quickLoginType = UserMgr.getUserMgr(mContext).getQuickLoginType();

        if ((!TextUtils.isEmpty(quickLoginType)) && (!"0".equals(quickLoginType))) {
            return false;
        }
        return true;
    }
    
    /**
     * Reports not connected when networkStatus is null; otherwise it asks NetworkStatus each time,
     * with no caching.
     */
    public boolean isConnect() {
        boolean isConnect = false;
        if (networkStatus != null) {
            isConnect = networkStatus.isConnected();
        }
        return isConnect;
    }

    /**
     * Treated as not pending when no configuration was obtained.
     */
    public boolean isCredentiaCheckPending() {
        boolean isCredentiaCheckPending = false;
        if (androidConfiger != null) {
            isCredentiaCheckPending = androidConfiger.getCredentialsCheckPending();
        }
        return isCredentiaCheckPending;
    }
    
    public void cancelCurentSyncSource() {
        
    }
    
    public void setSyncMode(int mode) {
        if (controller != null) {
            AppSyncSourceManager sourceManager = controller.getAppSyncSourceManager();
            if (sourceManager != null) {
                sourceManager.getSource(mode);
            }
        }
    }
    
    /**
     * show passwordDialog ,if is right password to
     * callback is onPasswordOk, or onPasswordError,onPasswordCancel
     * @param context
     * @param cri
     */
    public void showPasswordDialog(final Context context, final RecoverUiInteface cri) {
        
        // Double-tap guard. Trace: first call, clickTime 0, so the gap exceeds 1000 ms, nCount
        // resets to 0, becomes 1, and the call proceeds. A second call 300 ms later gives nCount
        // 2, which resets to 0 and returns. A third call 600 ms after the first finds nCount 0,
        // becomes 1, and proceeds again. So only every other rapid call is dropped.
        long sinceLastClick = System.currentTimeMillis() - clickTime;
        if (sinceLastClick > 1000) {
            nCount = 0;
        }
        nCount++;
        if (1 == nCount) {
            // Only an accepted call moves clickTime, so the 1000 ms window is measured from the
            // last call that went through.
            clickTime = System.currentTimeMillis();
        } else {
            nCount = 0;
            return;
        }
        /** network is ok? **/
        if (!isConnect()) {
            Message msg = messageHandler.obtainMessage();
            msg.what = 1006;
            msg.sendToTarget();
            return;
        }
        
        if (isSyncing()) {
            return;
        }
        // A pending credentials check only shows the toast for message 1004; no dialog or activity
        // is opened in that case.
        if (isCredentiaCheckPending()) {
            Message msg = messageHandler.obtainMessage();
            msg.what = 1004;
            msg.sendToTarget();
        } else {
            // With no password set, the user is sent to PasswordSettingActivity instead, and the
            // result comes back to the activity under SETPWD_REQUEST_CODE. The cast below requires
            // context to be an Activity; unlike the dialog branch, there is no instanceof check.
            if(!isHasSetPassword()) {
                Intent intent = new Intent(context, PasswordSettingActivity.class);
                intent.putExtra("flag", "3");
                intent.putExtra("recoverType", recoverType);
                ((Activity) context).startActivityForResult(intent, BaseRecover.SETPWD_REQUEST_CODE);
                 
            } else {
                // When context is not an Activity nothing happens and no callback on cri is
                // called.
                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            LayoutInflater factory = LayoutInflater.from(context);  
                            View confirmPasswordView = factory.inflate(R.layout.umgr_password_vidate_layout, null);
                            Activity activity = (Activity)context;
                            // Climbs to the top-level parent activity so that an embedded child
                            // activity shows the dialog on a window that can host it.
                            while (activity.getParent() != null) {   
                                    activity = activity.getParent();   
                                } 
                                try {
                                    // The two-argument builder passes a theme value; if that
                                    // constructor throws anything, the catch rebuilds the same
                                    // dialog with the one-argument builder, so both paths wire
                                    // identical buttons.
                                    passwordVidateDlg =  new AlertDialog.Builder(activity, 3)
                                    .setTitle(context.getString(R.string.input_password_tip))
                                    .setView(confirmPasswordView)
                                    .setPositiveButton(context.getString( R.string.ensure),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Reads inuptNumber when the button is clicked. By
                                                    // then the field has been set below to this dialog's
                                                    // EditText.
                                                    checkPassword(inuptNumber.getEditableText().toString(), context, cri);
                                                    
                                                }
                                            })
                                   .setNegativeButton(context.getString(R.string.cancel),
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int whichButton) {
                                           // Cancel dismisses the dialog explicitly before
                                           // notifying the caller through onPasswordCancel.
                                           passwordVidateDlg.dismiss();
                                           cri.onPasswordCancel();
                                       }
                                   })
                                   .create();
                                } catch (Throwable e) {
                                      passwordVidateDlg =  new AlertDialog.Builder(activity)
                                      .setTitle(context.getString(R.string.input_password_tip))
                                      .setView(confirmPasswordView)
                                      .setPositiveButton(context.getString( R.string.ensure),
                                              new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface dialog, int whichButton) {
                                                      checkPassword(inuptNumber.getEditableText().toString(), context, cri);
                                                      
                                                  }
                                              })
                                     .setNegativeButton(context.getString(R.string.cancel),
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int whichButton) {
                                             passwordVidateDlg.dismiss();
                                             cri.onPasswordCancel();
                                         }
                                     })
                                     .create();
                                }
                                // Must run before the dialog can be clicked, because both positive
                                // handlers dereference inuptNumber.
                                inuptNumber = (EditText) confirmPasswordView.findViewById(R.id.password);
                                inuptNumber.setHint(context.getString(R.string.input_password));
                                // The dialog is built even for a finishing activity but is only
                                // shown when the activity is still alive; popUpDialog also checks
                                // mContext separately.
                                if (!activity.isFinishing()) {
                                    popUpDialog(passwordVidateDlg);
                                }
                                 
                                passwordVidateDlg.setCanceledOnTouchOutside(false); 
                                // Routes back-key cancellation through the negative button, so
                                // every cancel path dismisses the dialog and calls
                                // onPasswordCancel exactly as the Cancel button does.
                                passwordVidateDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        passwordVidateDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                                    }
                                });
                        }
                     });
                }
               
            }
        }
    }

    
    
    /**
     * validate password	
     * @param pwd
     * @param context
     * @param cri
     */
    private void checkPassword(final String pwd, final Context context, final RecoverUiInteface cri) {
        // An empty entry only shows a toast and returns before any progress dialog or check
        // starts; the password dialog stays in whatever state its button left it. Null also counts
        // as empty here.
        if (TextUtils.isEmpty(pwd)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.emptypassword), Toast.LENGTH_LONG).show();
                }
            });
            return;
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is built from the password dialog's context, so
                    // passwordVidateDlg must already exist, which holds once showPasswordDialog
                    // has created it.
                    passwordProgress = new ProgressDialog(passwordVidateDlg.getContext());
                    passwordProgress.setMessage(context.getString(R.string.checkingpassword));
                    passwordProgress.show();
                }
            });    
        }
        // The local check runs after the progress dialog is posted to the UI thread; its callback
        // may arrive on any thread, so progress dismissal is posted back through
        // passwordProgressDismiss.
        UserMgr.getUserMgr(context).checkPassword(pwd, new UserMgrCallback() {
            @Override
            public void actionCheckPassword(boolean b) {
                // On success the soft keyboard is hidden using mContext and the stored EditText's
                // window token, then progress and password dialogs close before onPasswordOk
                // fires.
                if (b) {                  
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0); 
                        passwordProgressDismiss(context);
                        passwordVidateDlg.dismiss();
                        cri.onPasswordOk();                                     
                } else {
                    // 本地密码验证错误，联网验证
                    String userId = new UserInfoPreferences(context, "userinfo").getString("serverId", "");
                    UserMgr.getUserMgr(context).checkNetPassword("0001", userId, pwd, new UserMgrCallback(){
                        @Override
                        public void checkNetPwdResult(String result) {
                            super.checkNetPwdResult(result);
                            // Only the exact result "0" counts as success; null, empty or any
                            // other string leads to onPasswordError.
                            if (!TextUtils.isEmpty(result) && result.equals("0")) {
                                passwordProgressDismiss(context);
                                passwordVidateDlg.dismiss();
                                cri.onPasswordOk();
                            } else {
                                // On failure only the progress dialog is closed here;
                                // passwordVidateDlg.dismiss is not called in this branch.
                                passwordProgressDismiss(context);
                                cri.onPasswordError();
                            }
                        }
                    });                    
                }
            }

        });
    }
    
    
    /**
     * Posts to the UI thread and tolerates a null or already hidden progress dialog, so calling it
     * more than once is harmless.
     */
    private void passwordProgressDismiss(final Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != passwordProgress && passwordProgress.isShowing()) {
                    passwordProgress.dismiss();
                }
            }
        });

    }
    
    
    /**
     * Accepts anything Long.parseLong accepts: "42" and "-7" return true, while "", null, "4.2" or
     * a value past Long.MAX_VALUE such as 20 nines raise NumberFormatException and return false.
     */
    public boolean isDigtal(String number) {
        boolean result = true ;
        try {
            Long.parseLong(number);
        } catch(NumberFormatException e) {
            result = false;
        }
        return result ;
    }
    /**
     * Accepts every input, including null and empty strings.
     */
    public boolean isTelNumber(String number) {
        return true;
    }
    
    /**
     * Expects an "inserted/total" string and compares both parts as text. "12/12" returns true and
     * "3/12" false. "12" or "1/2/3" split into the wrong count and return false. "0/" also returns
     * false, because split drops the trailing empty part and leaves one element.
     */
    public boolean isInsertDataFinsh(String data) {
        boolean result = false;
        if (!TextUtils.isEmpty(data)) {
            String[] parts = data.split("/");
            if (parts.length == 2) {
                String inserted = parts[0];
                String total = parts[1];
                if (inserted.equals(total)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
    
    
    /**
     * For input "1000$done" the part before the dollar sign is parsed as milliseconds, formatted
     * with TIME_1_FORMAT, and "done" is appended. Text without a dollar sign is returned
     * unchanged. The text must be non-null, the prefix must parse as a long, and something must
     * follow the dollar sign, or the parse or strs[1] throws.
     */
    public String showLastSyncedString(String lastTimeString) {
        String showString = lastTimeString;
        if (lastTimeString.contains("$")) {
            String[] strs = lastTimeString.split("\\$");
            showString = createLastSyncedString(Long.parseLong(strs[0])) + strs[1];
        }
        return showString;
    }
    
    private String createLastSyncedString(long ts) {
        // A new SimpleDateFormat is made on each call; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_1_FORMAT);
        CharSequence formatted = sdf.format(new Date(ts));
        return formatted.toString();
    }
    
    void setSyncFailedTimeAndStatus(final int sourceId) {
        // The summary is stored already formatted: current milliseconds joined to the localized
        // fail text by a dollar sign, then passed through showLastSyncedString.
        String dateInfo = showLastSyncedString((System.currentTimeMillis() + "$" + (localization.getLanguage("syncfail"))));

        // Source ids 8 and 1 both write contact_summary. An id outside the listed ones saves
        // nothing, yet commit still runs.
        if (sourceId == 8) {
            androidConfiger.saveStringKey("contact_summary", dateInfo);
        } else if (sourceId == 1) {
            androidConfiger.saveStringKey("contact_summary", dateInfo);
        } else if (sourceId == 2) {
            androidConfiger.saveStringKey("calendar_summary", dateInfo);
        } else if (sourceId == 10) {
            androidConfiger.saveStringKey("note_summary", dateInfo);
        } else if (sourceId == 12) {
            androidConfiger.saveStringKey("bookmark_summary", dateInfo);
        } else if (sourceId == 16) {
            androidConfiger.saveStringKey("picture_summary", dateInfo);
        }
        androidConfiger.commit();
    }
    
    void setSyncCanceledTimeAndStatus(final int sourceId) {
        // Same layout as the failure case, but with the localized cancel text.
        String dateInfo = showLastSyncedString((System.currentTimeMillis() + "$" + (localization.getLanguage("synccancel"))));
        
        if (sourceId == 8) {
            androidConfiger.saveStringKey("contact_summary", dateInfo);
        } else if (sourceId == 1) {
            androidConfiger.saveStringKey("contact_summary", dateInfo);
        } else if (sourceId == 2) {
            androidConfiger.saveStringKey("calendar_summary", dateInfo);
        } else if (sourceId == 10) {
            androidConfiger.saveStringKey("note_summary", dateInfo);
        } else if (sourceId == 12) {
            androidConfiger.saveStringKey("bookmark_summary", dateInfo);
        } else if (sourceId == 16) {
            androidConfiger.saveStringKey("picture_summary", dateInfo);
        }
        androidConfiger.commit();
    }
    
    public void setSyncSuccessTimeAndStatus(final int sourceId) {
        // Unlike the fail and cancel variants, this value is stored raw as milliseconds, a dollar
        // sign and text, so a reader must pass it through showLastSyncedString to display it.
        String dateInfo = System.currentTimeMillis() + "$" + (localization.getLanguage("syncsucess"));
        
        if (controller != null) {
            AppSyncSourceManager sourceManager = controller.getAppSyncSourceManager();
            if (sourceManager != null) {
                // Every branch below still produces the current milliseconds plus the success
                // text; the source lookup only decides which assignment builds that value.
                AppSyncSource source = sourceManager.getSource(sourceId);
                long lastTime = 0;
                if (source != null) {
                    lastTime = System.currentTimeMillis();
                }
                if (lastTime > 0) {
                    dateInfo = lastTime + "$" + (localization.getLanguage("syncsucess"));
                } else {
                    dateInfo = System.currentTimeMillis() + "$" + (localization.getLanguage("syncsucess"));
                }
            }
        }
        // Same id-to-key mapping as the fail and cancel methods, with commit running even for
        // unmatched ids.
        if (sourceId == 8) {
            androidConfiger.saveStringKey("contact_summary", dateInfo);
        } else if (sourceId == 1) {
            androidConfiger.saveStringKey("contact_summary", dateInfo);
        } else if (sourceId == 2) {
            androidConfiger.saveStringKey("calendar_summary", dateInfo);
        } else if (sourceId == 10) {
            androidConfiger.saveStringKey("note_summary", dateInfo);
        } else if (sourceId == 12) {
            androidConfiger.saveStringKey("bookmark_summary", dateInfo);
        } else if (sourceId == 16) {
            androidConfiger.saveStringKey("picture_summary", dateInfo);
        }
        androidConfiger.commit();
    }
    
    public void setPvValue( Context mContext, int moduleType, int operationType) {
    }

    public void setUvValue(long userId, int moduleType,Context mContext, int operationType) {
  }
    
    /**
     * Maps operation codes to source labels; any code not listed returns an empty string.
     */
    private String getOperationSrc(int operationType) {
        String OperationSrc = "";
        if (operationType == 4100) {
            OperationSrc = "inbox";
        } else if (operationType == 4101) {
            OperationSrc = "send";
        } else if (operationType == 4102) {
            OperationSrc = "draft";
        } else if (operationType == 4200) {
            OperationSrc = "all";
        } else if (operationType == 4201) {
            OperationSrc = "received";
        } else if (operationType == 4202) {
            OperationSrc = "dial";
        } else if (operationType == 4203) {
            OperationSrc = "miss";
        } else if (operationType == 4204) {
            OperationSrc = "temporary";
        }
        return OperationSrc;
    }
    
    /**
     * Several recover types share one code, for example 4005 and 4100 to 4102 all give "10305".
     * Any unlisted type falls back to "10000".
     */
    private String getOperationCodeByRecoverType(int recoverType) {
        String OperationCode = "10000";
        if (recoverType == 4001) {
            OperationCode = "10301";
        } else if (recoverType == 4006) {
            OperationCode = "10302";
        } else if (recoverType == 4002) {
            OperationCode = "10303";
        } else if (recoverType == 4003) {
            OperationCode = "10306";
        } else if (recoverType == 4004) {
            OperationCode = "10304";
        } else if (recoverType == 4005
                || recoverType == 4100
                || recoverType == 4101
                || recoverType == 4102) {
            OperationCode = "10305";
        } else if (recoverType == 4007) {
            OperationCode = "10307";
        } else if (recoverType == 4008) {
            OperationCode = "10308";
        } else if (recoverType == 9 
                || recoverType == 4202
                || recoverType == 4203
                || recoverType == 4204
                || recoverType == 4200
                || recoverType == 4201) {
            OperationCode = "10309";
        } 
        return OperationCode;
    }

    /**
     * Does nothing when mContext is null or a finishing activity.
     */
    public void popUpDialog(final AlertDialog parentDialog) {
      if (isFinish()) 		  
      	return;
      // replace the dialog's internal button handler so it only holds the dialog weakly
      try{
          // Field names are resolved on the dialog's runtime class with getDeclaredField. If they
          // are absent, the caught exception only prints a stack trace, and the dialog is still
          // shown with its own handler.
          Field fild = parentDialog.getClass().getDeclaredField("mAlert");
          fild.setAccessible(true);
          Object alertController = fild.get(parentDialog);
          fild = alertController.getClass().getDeclaredField("mHandler");
          fild.setAccessible(true);
          ButtonHandler buttonHandler = new ButtonHandler(parentDialog);
          fild.set(alertController, buttonHandler);
      } catch(SecurityException e) {
          e.printStackTrace();
      } catch (NoSuchFieldException e) {
          e.printStackTrace();
      } catch (IllegalArgumentException e) {
          e.printStackTrace();
      } catch (IllegalAccessException e) {
          e.printStackTrace();
      } 
      // Runs whether or not the handler swap succeeded.
      parentDialog.show();
  }

  /**
   * Checks the context given to the constructor, not the activity that hosts the dialog; a
   * non-Activity context is never treated as finished.
   */
  private boolean isFinish() {
  	if ( mContext == null ) {
          return true;
  	}
  	if ( mContext instanceof Activity ) {
  		if ((( Activity )(mContext)).isFinishing()) {
      		return true;	
      	} 
  	}
  	return false;
  }
    
  /**
   * Dispatches button messages by casting msg.obj to a click listener and passing the weakly held
   * dialog. The dialog argument is null once it has been collected, and message codes other than
   * the three button ids are ignored.
   */
  class ButtonHandler extends Handler{
      private WeakReference<DialogInterface> mDialog;      
      public ButtonHandler(DialogInterface dialog) {
          mDialog = new WeakReference<DialogInterface>(dialog);
      }

      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
          case DialogInterface.BUTTON_POSITIVE:
          case DialogInterface.BUTTON_NEGATIVE:
          case DialogInterface.BUTTON_NEUTRAL:
             ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
              break;
          }
      }
  }
    
}
