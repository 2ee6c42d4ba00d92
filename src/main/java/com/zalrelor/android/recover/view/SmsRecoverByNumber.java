/*
 * Asks the user for a phone number to recover SMS by, checks it, and on success stores it as the
 * filter and posts message 3002. showRecoverByTel inflates the input layout and builds the dialog.
 * It then looks up the telNumbe field and shows the dialog through popUpDialog. Empty input posts
 * code 1010, and input refused by the inherited isTelNumber posts 1008 to numberHandler, which
 * shows the matching toast. Accepted input goes to CoolwinGetServerNumber.setFilterData and to the
 * messageHandler of SmsRecover.getInstance(mContext).
 */
package com.zalrelor.android.recover.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;

public class SmsRecoverByNumber extends SmsRecover {
    /**
     * Input field from the dialog layout; assigned in showRecoverByTel after the dialog is built,
     * and read only inside the button listeners at click time.
     */
    private EditText telNumbe;
    private AlertDialog telNumberDlg;
    private Context mContext = null;

    /**
     * The context kept here is used for inflation, strings, the dialog and the toasts;
     * numberHandler is already initialized when this body runs but reads mContext only when a
     * message arrives.
     */
    public SmsRecoverByNumber(Context context) {
        super(context);
        mContext = context;
    }

    public void showPasswordDialog() {
    }

    public void showRecoverByTel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View telNumberView = inflater.inflate(R.layout.sync_recover_by_tel,
                null);
        // The themed Builder is tried first; if constructing it throws, the catch builds the same
        // dialog with the default theme and the same checks, so edits must be made in both
        // branches.
        try {
            telNumberDlg = new AlertDialog.Builder(mContext,
                    android.app.AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(
                            mContext.getString(R.string.cancelrecovertip))
                    .setView(telNumberView)
                    .setPositiveButton(
                            mContext.getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Checks run in order: empty text gives 1010, text refused by
                                    // isTelNumber gives 1008, and only text passing both is used.
                                    if (TextUtils.isEmpty(telNumbe.getText()
                                            .toString())) {
                                        Message msg = numberHandler
                                                .obtainMessage();
                                        msg.what = 1010;
                                        msg.sendToTarget();
                                    } else {
                                        if (isTelNumber(telNumbe.getText()
                                                .toString())) {
                                            Message msg = SmsRecover
                                                    .getInstance(mContext).messageHandler
                                                    .obtainMessage();
                                            // The raw text is stored as the first filter value
                                            // with "" as the second, before message 3002 is sent.
                                            CoolwinGetServerNumber
                                                    .getInstance(mContext)
                                                    .setFilterData(
                                                            telNumbe.getText()
                                                                    .toString(),
                                                            "");
                                            // Unlike the date and folder dialogs, this message
                                            // gets no bundle, so it carries no recover_type.
                                            msg.what = 3002;
                                            msg.sendToTarget();
                                            telNumberDlg.dismiss();
                                        } else {
                                            Message msg = numberHandler
                                                    .obtainMessage();
                                            msg.what = 1008;
                                            msg.sendToTarget();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    telNumberDlg.dismiss();
                                }
                            }).create();
        } catch (Throwable e) {
            // Fallback dialog for when the themed constructor throws; its listeners repeat the
            // themed ones step for step.
            telNumberDlg = new AlertDialog.Builder(mContext)
                    .setTitle(
                            mContext.getString(R.string.cancelrecovertip))
                    .setView(telNumberView)
                    .setPositiveButton(
                            mContext.getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (TextUtils.isEmpty(telNumbe.getText()
                                            .toString())) {
                                        Message msg = numberHandler
                                                .obtainMessage();
                                        msg.what = 1010;
                                        msg.sendToTarget();
                                    } else {
                                        if (isTelNumber(telNumbe.getText()
                                                .toString())) {
                                            Message msg = SmsRecover
                                                    .getInstance(mContext).messageHandler
                                                    .obtainMessage();
                                            CoolwinGetServerNumber
                                                    .getInstance(mContext)
                                                    .setFilterData(
                                                            telNumbe.getText()
                                                                    .toString(),
                                                            "");
                                            msg.what = 3002;
                                            msg.sendToTarget();
                                            telNumberDlg.dismiss();
                                        } else {
                                            Message msg = numberHandler
                                                    .obtainMessage();
                                            msg.what = 1008;
                                            msg.sendToTarget();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    telNumberDlg.dismiss();
                                }
                            }).create();
        }

        // Looked up after create() but before the dialog is shown, so the field is set by the time
        // a button can be pressed.
        telNumbe = (EditText) telNumberView.findViewById(R.id.telNumber);
        popUpDialog(telNumberDlg);
    }

    /**
     * Created during construction, so it handles messages on the Looper of the constructing
     * thread; codes other than 1008 and 1010 are ignored.
     */
    public Handler numberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 1008: the text was not empty, but isTelNumber refused it.
            case 1008:
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.invalid_phonenumber),
                        Toast.LENGTH_SHORT).show();
                break;
            // 1010: the field was empty, so the toast asks for a number.
            case 1010:
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.high_recover_input_telenumber),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
