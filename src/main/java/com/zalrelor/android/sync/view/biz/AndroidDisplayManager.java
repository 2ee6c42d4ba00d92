/*
 * Starts Android activities chosen by a numeric screen id, shows and tracks progress dialogs
 * through integer handles, opens web pages in another app, and posts toasts. showScreen maps the
 * id to an activity class. It then starts that class for a result from a calling Activity, or as a
 * new task from the stored context. Progress dialogs are kept in a table keyed by ids from a
 * static counter: showProgressDialog returns the id (or -1 on failure), and dismissProgressDialog
 * needs that id back to close the dialog and drop the entry. Toasts are posted to the main looper,
 * so showToast can be called from any thread.
 */
package com.zalrelor.android.sync.view.biz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.interfaces.DisplayManager;
import com.gallavio.android.App;
import com.gallavio.util.Log;

import java.util.Hashtable;

/**
 * Android implementation of the application's display features.
 * It takes care of showing screens, progress dialogs, toasts and server pages.
 *
 */
public class AndroidDisplayManager implements DisplayManager {

    private static final String TAG = "AndroidDisplayManager";
    /**
     * Context given at construction. It builds every screen Intent, and it is used to start
     * activities when no Activity is supplied, to open browser pages and to show toasts.
     */
    private Context mContext;

    /**
     * Holds the displayed dialogs by their id.
     */
    private Hashtable<Integer, Object> holdingDialogs =  new Hashtable<Integer, Object>();

    /**
     * This incremental ID is used to give to the dialogs shown in the application
     * a unique id, so that they can be dismissed as soon as necessary
     */
    private static int incrementalId = 0;

    public AndroidDisplayManager(Context mContext){
    	this.mContext = mContext;
    } 
    
    /**
     * Passes no calling context, so the screen is started as a new task from the stored context
     * and no result comes back.
     */
    public void showScreen(int screenId, Bundle extras){
    	showScreen(null, screenId, extras);
    }

    public void showScreen(Context context, int screenId, Bundle extras){

        Class<?> syncClass;
        // Each known screen id loads one activity class by name; for example, id 2 resolves the
        // calendar sync activity. An unknown id only logs an error, and nothing is started.
        switch (screenId) {
        case 1:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.ContactsSyncActivity");
            break;
        case 2:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.CalendarSyncActivity");
        	break;
        case 3:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.CardContactRecoveryActivity");
        	break;
        case 10:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.NoteSyncActivity");
            break;
        case 11:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.PhoneSettingSyncActivity");
        	break;
        case 12:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.BookmarkSyncActivity");
            break;
        case 14:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.ApkSyncActivity");
        	break;
        case 16:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.PictureSyncActivity");
            break;
        case 17:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.findphone.view.FindPhoneHomeActivity");
        	break;
        case 32:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.SmsSyncActivity");
            break;
        case 64:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.CrecordSyncActivity");
        	break;
        case 100:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.ContactsRecycleGroup");
            break;
        case 101:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.SyncRecordActivity");
            break;
        case 102:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.ZalreLorMoreActivity");
        	break;
        case 103:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.ContactRecoveryActivity");
        	break;
        case 104:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.AutoSyncSettingActivity");
            break;
        case 105:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.phonesetting.activity.PhoneSettingProgressActivity");
        	break;
        case 106:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.phonesetting.activity.PhoneSettingRecoverActivity");
        	break;
        case 107:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.SyncModeActivity");
        	break;
        case 108:
        	syncClass = CDataDefine.getClassByName("com.zalrelor.android.sync.view.ContactSheduleActivity");
        	break;
        default:
            Log.error(TAG, "showScreen screen id invalid ~ screenId: " + screenId);
            return;
        }
        // A class name that cannot be resolved gives null here, and the call ends with only a log
        // entry.
        if(syncClass == null) {
        	Log.error(TAG, "showScreen syncClass is null ~ screenId: " + screenId);
        	return;
        }
        // The Intent is always built on the stored context; a calling context only decides how the
        // Intent is launched.
        Intent it = new Intent(mContext, syncClass);
        if(extras!=null){
        	it.putExtras(extras);
        }
        // With an Activity caller, the screen id doubles as the request code, so that Activity's
        // onActivityResult can tell which screen returned.
        if((context != null) && (context instanceof Activity)){
        	((Activity)context).startActivityForResult(it, screenId);
        }else{
        	// Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        	// SINGLE_TOP reuses the activity if it is already on top instead of stacking a second
        	// copy.
        	it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(it);
        }
    }

    public void showOkDialog(Activity activity, String message, String okButtonLabel) {
        showOkDialog(activity, message, okButtonLabel, null);
    }

    public void showOkDialog(Activity activity, String message, String okButtonLabel, Runnable onClickAction) {
        showOkDialog(activity, message, okButtonLabel, onClickAction, true);
    }

    public void showOkDialog(final Activity activity, String message,
            String okButtonLabel, final Runnable onAction, boolean cancelable) {}

    public int showProgressDialog(final Activity activity, String message, boolean indeterminate) {

        // The id is taken before the dialog is built, so a failed attempt still uses up a counter
        // value.
        final int id = getNextDialogId();

        try {
        	final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setIndeterminate(indeterminate);
            dialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the back key cannot close it; only dismissProgressDialog with
            // this id does.
            dialog.setCancelable(false);
            // Shown directly and held by its id until dismissProgressDialog.
            holdingDialogs.put(id, dialog);
            dialog.show();
        } catch (Exception e) {
            // Any exception while building or showing removes the registered entry and returns -1.
            // Real ids start at 0 and only grow, so -1 cannot be confused with one.
            Log.error("Cann't show ProgressDialog " + " " + id);
            holdingDialogs.remove(id);
            return -1;
        }
        return id;
    }

    @SuppressWarnings("deprecation")
	public void dismissProgressDialog(Activity activity, int id) {
        Log.debug("Dismissing progress dialog " + id);
        try {
            ((ProgressDialog) holdingDialogs.get(id)).dismiss();
        } catch (Exception e) {
            Log.error("Cann't dismiss ProgressDialog " + id);
        } finally {
            holdingDialogs.remove(id);
        }
    }
    
    /**
     * Returns a new unique ID for a dialog. Each time this method is invoked, the returned
     * ID is unique in the application namespace context.
     * @return a new unique ID
     */
    private int getNextDialogId(){
        // Post-increment returns the current value and then bumps it, so the first dialog gets 0
        // and the next gets 1. The counter is static, so ids are shared by every instance.
        return AndroidDisplayManager.incrementalId++;
    }

    
    @Override
    public void showAskDialog(Context context, String title, String msg, Runnable onTrue){
    	
    }
    
    
    /**
     * Inner class for holding the actions for the OK and Cancel buttons.
     * It takes the runnable and perform onXXX actions associated to the
     * runnable.
     */
    class OnButtonListener implements DialogInterface.OnClickListener, View.OnClickListener {
        /**
         * Action to run on click; it may be null.
         */
        private Runnable action;
        /**
         * Dialog to close before the action runs on a plain view click; it may be null.
         */
        private Dialog dialog;

        public OnButtonListener(Runnable action, Dialog dialog) {
            this.action = action;
            this.dialog = dialog;
        }

        /**
         * Dialog-button path: runs the action if there is one, but never dismisses the dialog
         * itself here.
         */
        public void onClick(DialogInterface dialogInterface, int which) {
        	if(action != null)
        		action.run();
        }

        /**
         * View path: when there is an action, the dialog is dismissed first and the action runs
         * after. With a null action the click does nothing, and the dialog stays open.
         */
        public void onClick(View view) {
        	if(action != null){
	            if(dialog!=null) {
	                dialog.dismiss();
	            }
	            action.run();
	        } 
        }

    }

	/**
	 * Opens the url with whatever app handles ACTION_VIEW. NEW_TASK is set because the stored
	 * context may not be an Activity. If no app can handle the url, the ActivityNotFoundException
	 * is caught and a localized long toast is shown instead.
	 */
	@Override
	public void showServerPage(String url) {
		try {
			Uri bbsUri = Uri.parse(url);
			Intent itent = new Intent(Intent.ACTION_VIEW, bbsUri);
			itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(itent);
		} catch (ActivityNotFoundException e) {
			Log.error(TAG, "launchServerPage url : " + url, e);
			Toast.makeText(mContext,
					App.getInstance().getAppInitializer(mContext).getLocalization().getLanguage("not_support_browser_to_open"),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The toast is posted to the main looper, so callers on background threads can use this. The
	 * toast appears after the main thread finishes its current work, not at the moment of the
	 * call.
	 */
	@Override
	public void showToast(final String msg) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		mainHandler.post(new Runnable() {
		     @Override
		     public void run() {
		    	 Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		     }
		});

	}
    
}
