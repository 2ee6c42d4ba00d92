/*
 * Runs the call-log recovery flow: an optional password check, a background query for how many
 * call-log records the server holds, a dialog asking how many to restore, and then a single
 * "crecord" recovery started through HomeSyncController. Nearly every UI change and state change
 * goes through messageHandler, which the dialog buttons post to and which is also handed to the
 * RecoverUIController used during recovery. Shared fields hold the dialogs, the count actually
 * requested, and the sync listener and mode saved before they are swapped out. resetSyncListener
 * puts those back on success, failure, rejection or cancellation. One instance is shared through a
 * lazily created static field that disposInstance clears.
 */
package com.zalrelor.android.recover.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;
import com.zalrelor.android.recover.RecoverCallback;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.recover.RecoverUIController;
import com.zalrelor.android.recover.RecoverUiInteface;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncFilter;
import com.gallavio.sync.SyncListener;
import com.gallavio.syncml.protocol.RecoverFilter;

import java.util.Date;

/**
 * The class implements call log recover
 * 
 */
public class CalllogRecover extends BaseRecover {
    /**
     * Created by the first getInstance call and kept until disposInstance, so it keeps the Context
     * of that first call.
     */
    private static CalllogRecover instance = null;

    /**
     * Cast to Activity in selectContacts, showRecoverCalllogDialog and beginRecoverCalllog, so it
     * must be an Activity for those paths to work.
     */
    private Context mContext = null;
    /**
     * The main count-entry dialog. Handler cases 402 and 404 reuse it as a progress display, 403
     * hides it, 207/407 shows it again, and the end cases dismiss it.
     */
    private AlertDialog calllogDlg;
    private ProgressBar recoverProgressBar;
    private TextView recoverTipView;
    /**
     * Holds the count the user types. beginRecoverCalllog reads it when the positive button is
     * pressed.
     */
    private EditText inuptNumber;
    /**
     * Set to 1 when the count dialog opens and to 2 once the handler switches the dialog into
     * progress mode with message 402.
     */
    private int cancelbuttonStatus = 1;
    private Dialog cancelCalllog;

    private AppSyncSource appSyncSource = null;
    /**
     * The count actually requested: the smaller of the typed count and the server total. It is
     * shown in the progress text and passed to setUvValue on success.
     */
    long reallyRecoverCalllogNumber = 0;
    /**
     * Listener and sync mode the source had before beginRecoverCalllog swapped them out.
     * resetSyncListener restores them; 200 is the mode restored if no value has been saved yet.
     */
    private SyncListener oldSyncListener = null;
    private int oldSyncMode = 200;

    private HomeSyncController homeSyncController;
    /**
     * Set by showPasswordDialog. The handler's end cases call onRecoverEnd on it, so
     * showPasswordDialog must run before a recovery can finish.
     */
    private RecoverCallback mCallback = null;
    private ProgressDialog passwordProgress;

    public CalllogRecover(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * recoverType is inherited from BaseRecover. It picks the branch in showPasswordDialog and the
     * key under which results are saved.
     */
    public void setRecoverType(int type) {
        recoverType = type;
    }

    public int getRecoverType() {
        return recoverType;
    }

    public void seHomeSyncController(HomeSyncController homeSync) {
        this.homeSyncController = homeSync;
    }

    public HomeSyncController getHomeSyncController() {
        return this.homeSyncController;
    }

    /**
     * Returns the existing instance whenever there is one, ignoring the context argument in that
     * case.
     */
    public static CalllogRecover getInstance(Context context) {
        if (instance == null) {
            instance = new CalllogRecover(context);
        }
        return instance;
    }

    /**
     * After this call, the next getInstance builds a new instance with the context it is given.
     */
    public static void disposInstance() {
        instance = null;
    }

    /**
     * Routes by recoverType. Types 4200 and 4006 clear the filter data and post 3004 (the server
     * count query). Types 4007, 4008 and 4009 post their own code, which opens the by-number,
     * by-date or by-folder flow. Any other type does nothing. With needCheckPassword set, this
     * routing happens only from onPasswordOk.
     */
    public void showPasswordDialog(RecoverCallback callback, boolean needCheckPassword) {
        mCallback = callback;
        if (needCheckPassword) {
            super.showPasswordDialog(mContext, new RecoverUiInteface() {

                @Override
                public void onPasswordCancel() {
                    // A cancelled prompt tells the callback that the password still needs checking
                    // next time.
                    mCallback.needCheckPassword(true);
                }

                @Override
                public void onPasswordOk() {
                    mCallback.needCheckPassword(false);
                    if (recoverType == 4200 || recoverType == 4006) {
                        // Empty filter data for the whole-log types, so the count query and
                        // recovery are not narrowed.
                        CoolwinGetServerNumber.getInstance(mContext).setFilterData("", "");
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 3004;
                        msg.sendToTarget();
                    } else if (recoverType == 4007) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 4007;
                        msg.sendToTarget();
                    } else if (recoverType == 4008) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 4008;
                        msg.sendToTarget();
                    } else if (recoverType == 4009) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 4009;
                        msg.sendToTarget();
                    }
                }

                @Override
                public void onPasswordError() {
                    // Message 3001 makes the handler show the password-error toast. The callback
                    // is then told a check is still needed.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 3001;
                    msg.sendToTarget();
                    mCallback.needCheckPassword(true);
                }
            });
        } else {
            if (recoverType == 4200 || recoverType == 4006) {
                CoolwinGetServerNumber.getInstance(mContext).setFilterData("", "");
                Message msg = messageHandler.obtainMessage();
                msg.what = 3004;
                msg.sendToTarget();
            } else if (recoverType == 4007) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 4007;
                msg.sendToTarget();
            } else if (recoverType == 4008) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 4008;
                msg.sendToTarget();
            } else if (recoverType == 4009) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 4009;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Starts the contact picker with request code 0. The result arrives in the Activity's
     * onActivityResult, not here. If no activity handles the action, a toast is shown on the UI
     * thread.
     */
    public void selectContacts() {

        try {

            Intent contactintent = new Intent("com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS");

            ((Activity)mContext).startActivityForResult(contactintent,
                    0);

        } catch (ActivityNotFoundException e) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.no_support_share), Toast.LENGTH_SHORT)
                            .show();
                }
            });

        }

    }

    /**
     * Pop up a dialog which has two button to choose cancel calllog or begin
     * recover
     * 
     * @param number The number of call logs available on the server
     */
    public void showRecoverCalllogDialog(final long number) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View confirmPasswordView = inflater.inflate(R.layout.sync_recover_tip, null);
        // Walks the getParent chain up to the outermost Activity, so the dialog attaches to the
        // top-level window even when mContext is an embedded child activity.
        Activity parentContext = (Activity)mContext;
        while (parentContext.getParent() != null) {
            parentContext = parentContext.getParent();
        }

        try {
            // The Builder(Context, int) constructor with theme 3 is tried first. Any Throwable,
            // including the linkage error raised where that constructor does not exist, falls back
            // to the plain builder. Both dialogs are otherwise identical.
            calllogDlg = new AlertDialog.Builder(parentContext,3)
            .setTitle(mContext.getString(R.string.recovercallrecord))
            .setView(confirmPasswordView)
            .setPositiveButton(mContext.getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            InputMethodManager imm = (InputMethodManager)mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Closes the soft keyboard that the focused count field opened before
                            // recovery starts.
                            imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
                            beginRecoverCalllog(number);

                        }
                    })
            .setNegativeButton(mContext.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Tells the controller the "crecord" item was cancelled, then posts
                            // 406, which dismisses both dialogs.
                            homeSyncController.onSingleCancel("crecord");
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 406;
                            msg.sendToTarget();

                        }
                    }).create();
        } catch (Throwable e) {
            calllogDlg = new AlertDialog.Builder(parentContext)
            .setTitle(mContext.getString(R.string.recovercallrecord))
            .setView(confirmPasswordView)
            .setPositiveButton(mContext.getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            InputMethodManager imm = (InputMethodManager)mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
                            beginRecoverCalllog(number);

                        }
                    })
            .setNegativeButton(mContext.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            homeSyncController.onSingleCancel("crecord");
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 406;
                            msg.sendToTarget();

                        }
                    }).create();
        }

        // The views are looked up from the inflated layout, which is already set on the dialog,
        // though the dialog is not shown yet.
        inuptNumber = (EditText)confirmPasswordView.findViewById(R.id.inpunumberedit);
        recoverProgressBar = (ProgressBar)confirmPasswordView
                .findViewById(R.id.contactProgressBar);
        recoverTipView = (TextView)confirmPasswordView.findViewById(R.id.contactTip);

        recoverProgressBar.setVisibility(View.GONE);

        // Back key or other cancellation clicks the negative button (BUTTON2), so it follows the
        // same cancel path.
        calllogDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                calllogDlg.getButton(AlertDialog.BUTTON2).performClick();
            }
        });

        // Pre-fill value is the server total capped at DEFAULT_RECOVER_NUMBER. For example, a
        // server total of 37 below the cap gives 37, while a total above the cap gives the cap.
        // The tip text shows both the total and the pre-filled value.
        long callCount = number;
        if (number > BaseRecover.DEFAULT_RECOVER_NUMBER) {
            callCount = BaseRecover.DEFAULT_RECOVER_NUMBER;
        }

        recoverTipView
                .setText(mContext.getString(R.string.tag_coolwinserver_have)
                        + number
                        + mContext.getString(R.string.tag_calllog_default_number)
                        + callCount
                        + mContext.getString(R.string.tag_input_down_number));

        inuptNumber.setText("" + callCount);
        inuptNumber.setVisibility(View.VISIBLE);
        inuptNumber.requestFocus();
        inuptNumber.setHint(mContext.getString(R.string.input_down_count));
        // Puts the caret after the pre-filled digits so typing appends or backspaces from the end.
        Selection.setSelection(inuptNumber.getText(), inuptNumber.getText().length());

        // getButton can return null before the dialog is shown, hence the checks.
        if (calllogDlg.getButton(AlertDialog.BUTTON1) != null) {
            calllogDlg.getButton(AlertDialog.BUTTON1).setText(R.string.ensure);
        }
        if (calllogDlg.getButton(AlertDialog.BUTTON2) != null) {
            calllogDlg.getButton(AlertDialog.BUTTON2).setText(R.string.cancel);
        }

        calllogDlg.setCanceledOnTouchOutside(false);

        // popUpDialog comes from BaseRecover.
        popUpDialog(calllogDlg);

        // Marks the dialog as being in its input stage. Handler case 402 changes this to the
        // progress stage.
        cancelbuttonStatus = 1;
    }

    /**
     * Asks whether to stop a running recovery. Ensure cancels "crecord" on the controller and
     * posts 206, which dismisses both dialogs. Cancel posts 207, which hides this dialog and shows
     * the main one again. Unlike the main dialog, it is built on mContext directly.
     */
    public void showCancelRecoverCalllog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View recoverView = inflater.inflate(R.layout.sync_recover_tip, null);
        TextView smsrecoverTipView = (TextView)recoverView.findViewById(R.id.contactTip);
        ProgressBar smsrecoverProgressBar = (ProgressBar)recoverView
                .findViewById(R.id.contactProgressBar);
        EditText smsinuptNumber = (EditText)recoverView.findViewById(R.id.inpunumberedit);
        // Only the tip text is used here, so the count field and progress bar from the shared
        // layout are hidden.
        smsinuptNumber.setVisibility(View.GONE);
        smsrecoverProgressBar.setVisibility(View.GONE);
        try {
            cancelCalllog = new AlertDialog.Builder(mContext,3)
            .setTitle(mContext.getString(R.string.cancelrecovertip))
            .setView(recoverView)
            .setPositiveButton(mContext.getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            homeSyncController.onSingleCancel("crecord");
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 206;
                            msg.sendToTarget();

                        }
                    })
            .setNegativeButton(mContext.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 207;
                            msg.sendToTarget();
                        }
                    }).create();
        } catch (Throwable e) {
            cancelCalllog = new AlertDialog.Builder(mContext)
            .setTitle(mContext.getString(R.string.cancelrecovertip))
            .setView(recoverView)
            .setPositiveButton(mContext.getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            homeSyncController.onSingleCancel("crecord");
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 206;
                            msg.sendToTarget();

                        }
                    })
            .setNegativeButton(mContext.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 207;
                            msg.sendToTarget();
                        }
                    }).create();
        }
        smsrecoverTipView.setText(mContext.getString(R.string.cancelrecovercalllog));
        smsrecoverProgressBar.setVisibility(View.GONE);
        smsinuptNumber.setVisibility(View.GONE);
        popUpDialog((AlertDialog)cancelCalllog);
        // Registered after popUpDialog. A back-key cancel presses the negative button and so posts
        // 207, returning to the main dialog.
        cancelCalllog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ((AlertDialog)cancelCalllog).getButton(AlertDialog.BUTTON2).performClick();
            }
        });
    }

    /**
     * Reads the typed count, records it through setPvValue, swaps in a recovery listener and sync
     * mode 205, and clamps the count. It then either rejects a count above the maximum or sets the
     * recover count and filter, switches the dialog to progress, and starts the single recovery.
     */
    private void beginRecoverCalllog(long number) {

        String count = inuptNumber.getText().toString();

        // An empty field means 100 records.
        if (count == null || count.equals("")) {
            count = "100";
        }

        super.setPvValue(mContext, recoverType, Integer.valueOf(count));

        // Fetches the sync source with id 64 from the shared source manager. This source has its
        // listener, mode and filter changed below.
        appSyncSource = super.appSyncSourceManager.getSource(64);

        RecoverUIController listener = new RecoverUIController(super.customization,
                super.localization, super.appSyncSourceManager, super.controller, appSyncSource);
        // The current listener and sync mode are saved before being replaced. resetSyncListener
        // puts them back. Until it runs, the source keeps the recovery listener and mode 205.
        // The max-count branch below runs it at once, since it starts nothing.
        oldSyncListener = appSyncSource.getSyncSource().getListener();

        listener.setHandle(messageHandler);
        // Handler and recover type 4 go to the listener before it is installed on the source.
        listener.setRecoverType(4);
        appSyncSource.getSyncSource()
                .setListener((com.gallavio.sync.SyncListener)listener);

        oldSyncMode = appSyncSource.getConfig().getSyncMode();
        appSyncSource.getConfig().setSyncMode(205);

        // Requesting more than the server holds is clamped. For example, typing 500 with 120 on
        // the server gives 120, while typing 50 gives 50.
        if (Long.parseLong(count) > number) {
            reallyRecoverCalllogNumber = number;
        } else {
            reallyRecoverCalllogNumber = Long.parseLong(count);
        }

        // Above DEFAULT_RECOVER_MAX_NUMBER, a toast is shown and the source is restored. No filter
        // is set and no recovery is started.
        if (reallyRecoverCalllogNumber > BaseRecover.DEFAULT_RECOVER_MAX_NUMBER) {

            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.recover_max_number_tip),
                            Toast.LENGTH_LONG).show();
                }
            });
            resetSyncListener();
            mCallback.onRecoverEnd();

        } else {
            // Limits how many records the source recovers to the clamped count.
            appSyncSource.getSyncSource().getConfig().setRecoverCount(reallyRecoverCalllogNumber);

            CoolwinGetServerNumber calllog = CoolwinGetServerNumber.getInstance(mContext);
            // Filter text comes from CoolwinGetServerNumber for this recover type. Only types
            // other than 4006 and 4200 attach it; those two clear the source filter so the whole
            // log is recovered.
            String filterData = calllog.getRecoverFilter(recoverType);

            RecoverFilter filter = null;
            filter = new RecoverFilter(filterData, "text/crecord-xml");

            SyncFilter syncFilter = new SyncFilter();
            if (recoverType != 4006
                    && recoverType != 4200) {
                syncFilter.setRecoverFilter(filter);
                appSyncSource.getSyncSource().setFilter(syncFilter);
            } else {
                appSyncSource.getSyncSource().setFilter(null);
            }

            // Message 402 switches the dialog into progress mode. It is posted before the recovery
            // request is made.
            Message msg = messageHandler.obtainMessage();
            msg.what = 402;
            msg.sendToTarget();
            // If the controller refuses to start, the source is restored and 409 is posted with no
            // data. The handler then reads an empty schedule and stores "1-<millis>" with a
            // failure toast.
            if (!homeSyncController.onSingleRecovery("crecord")) {
                resetSyncListener();
                Message netError = messageHandler.obtainMessage();
                netError.what = 409;
                netError.sendToTarget();

            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object. Since
     * its cases touch views and dialogs, the instance must be created on the UI thread. Worker
     * threads only post to it.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b;
            switch (msg.what) {

                // Turns the count dialog into a progress view: hides the field and the positive
                // button, shows the bar, and writes the clamped count into the tip.
                case 402:
                    inuptNumber.setVisibility(View.GONE);

                    recoverTipView.setText(mContext.getString(R.string.tag_recover_from_coolwin)
                            + reallyRecoverCalllogNumber
                            + mContext.getString(R.string.tag_calllog_recovering)
                    );
                    recoverProgressBar.setVisibility(View.VISIBLE);
                    if (calllogDlg.getButton(AlertDialog.BUTTON1) != null) {
                        calllogDlg.getButton(AlertDialog.BUTTON1).setVisibility(View.GONE);
                    }
                    recoverTipView.invalidate();

                    // Records that the dialog is now in its progress stage.
                    cancelbuttonStatus = 2;
                    break;

                // Same progress view as 402, also restoring the title and the cancel label. The
                // appended message is an empty string.
                case 404:
                    inuptNumber.setVisibility(View.GONE);
                    calllogDlg.setTitle(mContext.getString(R.string.recovercallrecord));
                    if (calllogDlg.getButton(AlertDialog.BUTTON2) != null) {
                        calllogDlg.getButton(AlertDialog.BUTTON2).setText(R.string.cancel);
                    }
                    if (calllogDlg.getButton(AlertDialog.BUTTON1) != null) {
                        calllogDlg.getButton(AlertDialog.BUTTON1).setVisibility(View.GONE);
                    }
                    recoverProgressBar.setVisibility(View.VISIBLE);
                    String message = "";
                    recoverTipView
                            .setText(mContext.getString(R.string.tag_recover_from_coolwin)
                                    + reallyRecoverCalllogNumber
                                    + mContext.getString(R.string.tag_calllog_recovering)
                                    + message);
                    break;
                // Success: closes both dialogs and stores "0-<millis>-<schedule>" under the
                // recover type. It then restores the source, ends the callback, and reports the
                // count through setUvValue.
                case 405:
                    if (calllogDlg != null) {
                        calllogDlg.dismiss();
                    }
                    if (cancelCalllog != null) {
                        cancelCalllog.dismiss();
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.recoversuccess),
                            Toast.LENGTH_SHORT).show();

                    // Message.getData never returns null; it creates an empty Bundle when none was
                    // set, so getString simply yields null.
                    b = msg.getData();
                    String msgstr = b.getString("shedule");

                    RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType,
                            "0-" + new Date().getTime() + "-"
                                    + msgstr);

                    resetSyncListener();
                    mCallback.onRecoverEnd();

                    setUvValue(reallyRecoverCalllogNumber, 0, mContext, recoverType);

                    break;
                // Failure or partial end. With no schedule, stores "1-<millis>" and shows failure.
                // Otherwise isInsertDataFinsh decides: success stores "0-<millis>-<schedule>", and
                // anything else stores "1-<millis>-<schedule>". Across cases, the stored prefix is
                // 0 for success, 1 for failure and 2 for cancel.
                case 409:
                    if (calllogDlg != null) {
                        calllogDlg.dismiss();
                    }
                    if (cancelCalllog != null) {
                        cancelCalllog.dismiss();
                    }

                    Bundle b3 = msg.getData();
                    String s = b3.getString("shedule");

                    if (TextUtils.isEmpty(s)) {
                        RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType,
                                "1-" + new Date().getTime());
                        Toast.makeText(mContext, mContext.getString(R.string.recoverfailed),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        if (isInsertDataFinsh(s)) {
                            RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType,
                                    "0-" + new Date().getTime() + "-"
                                            + s);
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.recoversuccess), Toast.LENGTH_SHORT)
                                    .show();
                            setUvValue(reallyRecoverCalllogNumber, 0, mContext, recoverType);
                        } else {
                            RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType,
                                    "1-" + new Date().getTime() + "-"
                                            + s);
                            Toast.makeText(mContext, mContext.getString(R.string.recoverfailed),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    resetSyncListener();
                    mCallback.onRecoverEnd();
                    break;
                // Hides rather than dismisses the main dialog, so that 207/407 can show it again
                // if the user backs out of the stop prompt.
                case 403:
                    if (calllogDlg != null) {
                        calllogDlg.hide();
                    }
                    showCancelRecoverCalllog();

                    break;

                // Cancelled recovery: stores "2-<millis>", restores the source and ends the
                // callback.
                case 408:
                    if (calllogDlg != null) {
                        calllogDlg.dismiss();
                    }
                    if (cancelCalllog != null) {
                        cancelCalllog.dismiss();
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.canceledcalllog),
                            Toast.LENGTH_SHORT)
                            .show();

                    RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType,
                            "2-" + new Date().getTime());

                    resetSyncListener();
                    mCallback.onRecoverEnd();

                    break;
                // Returns from the stop prompt to the main dialog without changing recovery state.
                case 207:
                case 407:
                    if (calllogDlg != null) {
                        calllogDlg.show();
                    }
                    if (cancelCalllog != null) {
                        cancelCalllog.hide();
                    }

                    break;
                // Closes both dialogs. Case 406 comes from the count dialog's cancel and 206 from
                // confirming the stop prompt.
                case 206:
                case 406:
                    if (calllogDlg != null) {
                        calllogDlg.dismiss();
                    }
                    if (cancelCalllog != null) {
                        cancelCalllog.dismiss();
                    }
                    break;
                // Shows a "getting data" progress dialog and starts the server count query on a
                // new thread. The reply arrives as 3005.
                case 3004:
                    // The theme-taking ProgressDialog constructor is used only from API 11, and it
                    // also falls back if it throws.
                    if (Build.VERSION.SDK_INT >= 11) {
                        try {
                            passwordProgress = new ProgressDialog(mContext,3/*AlertDialog.THEME_HOLO_LIGHT*/);
                        } catch (Throwable e) {
                            passwordProgress = new ProgressDialog(mContext);
                        }
                    } else {
                        passwordProgress = new ProgressDialog(mContext);
                    }
                    passwordProgress.setMessage(mContext
                            .getString(R.string.gettingdata));
                    passwordProgress.show();
                    
                    b = msg.getData();
                    // Messages posted by showPasswordDialog carry no data, so getInt returns 0 and
                    // recoverType is kept. Only a bundle value of 4200 to 4204 replaces it.
                    int type = b.getInt("recover_type");
                    if (type == 4200
                            || type == 4201
                            || type == 4202
                            || type == 4204
                            || type == 4203) {
                        recoverType = type;
                    }
                    
                    getserverNumberRunable server = new getserverNumberRunable();
                    server.setRecoverType(recoverType);
                    new Thread(server).start();
                    break;
                // Closes the progress dialog and branches on the server count. A positive count
                // opens the count dialog, zero shows "no data", and a negative value shows the
                // query-error toast.
                case 3005:
                    if (passwordProgress != null && passwordProgress.isShowing()) {
                        passwordProgress.dismiss();
                    }
                    Bundle bun = msg.getData();
                    long number = bun.getLong("number");
                    if (number > 0) {
                        showRecoverCalllogDialog(number);
                    } else if (number == 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.servernodata),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.getrecovernumbererror),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Each of cases 4007, 4008 and 4009 hands off to its own flow object built on the
                // same context.
                case 4007:
                    CalllogRecoverByNumber callNumber = new CalllogRecoverByNumber(mContext);
                    callNumber.showRecoverByTel();
                    break;
                case 4008:
                    CalllogRecoverByDate calldate = new CalllogRecoverByDate(mContext);
                    calldate.choiceTime(mContext);
                    break;
                case 4009:
                    CalllogRecoverByFolder calltype = new CalllogRecoverByFolder(mContext);
                    calltype.popRecoverFolder(mContext);
                    break;
                // Falls through into default, which only breaks.
                case 3001:
                    Toast.makeText(mContext,
                            mContext.getString(R.string.server_password_error_failed),
                            Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    /**
     * Runs the server count query off the UI thread. It posts the result back as message 3005 with
     * the count under "number". Its own recoverType defaults to 4200 and must be set before the
     * thread starts.
     */
    private class getserverNumberRunable implements Runnable {
        public int recoverType = 4200;

        public void setRecoverType(int type) {
            recoverType = type;
        }

        @Override
        public void run() {
            CoolwinGetServerNumber calllog = CoolwinGetServerNumber.getInstance(mContext);
            long number = calllog.getServerNumber(mContext, "crecord",
                    recoverType);
            // obtainMessage and sendToTarget are safe to call from the worker thread; the message
            // is handled on messageHandler's thread.
            Message msg = messageHandler.obtainMessage();
            msg.what = 3005;
            Bundle bundle = new Bundle();
            bundle.putLong("number", number);
            msg.setData(bundle);

            msg.sendToTarget();
        }

    }

    /**
     * Acts only after beginRecoverCalllog has set appSyncSource. The saved listener is put back
     * only when both it and the current one are non-null. It is then cleared, so a repeat call
     * does not reinstall it. The sync mode and the null filter are reset on every call.
     */
    public void resetSyncListener() {
        if (appSyncSource != null) {
            SyncListener syncListener = appSyncSource.getSyncSource().getListener();
            if (oldSyncListener != null && syncListener != null) {
                appSyncSource.getSyncSource().setListener(oldSyncListener);
                oldSyncListener = null;
            }
            appSyncSource.getConfig().setSyncMode(oldSyncMode);
            appSyncSource.getSyncSource().setFilter(null);
        }
    }

}
