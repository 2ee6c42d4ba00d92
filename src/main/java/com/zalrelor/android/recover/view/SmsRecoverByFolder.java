/*
 * Offers a single-choice list of SMS folders for recovery and, on confirm, stores a folder filter
 * and posts message 3002 with a folder-specific recover_type. popRecoverFolder picks one of two
 * string arrays depending on DbUtil.isHasIteminfo and records the clicked row in the item field.
 * When the positive button is pressed, it maps that row to the filter value and type.
 */
package com.zalrelor.android.recover.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;
import com.zalrelor.android.dao.configration.DbUtil;

public class SmsRecoverByFolder extends SmsRecover {
    private Context mContext = null;
    /**
     * Index of the chosen row; it starts at 0 to match the row preselected in the list.
     */
    private int item = 0;
    private String filterData1 = "";
    private AlertDialog.Builder folderBuilder = null;

    public SmsRecoverByFolder(Context context) {
        super(context);
        mContext = context;
    }

    public void showPasswordDialog() {
    }

    public void popRecoverFolder(final Context context) {
        // The themed Builder is tried first; if constructing it throws, a default-themed Builder
        // is used instead.
        try {
            folderBuilder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_HOLO_LIGHT);
        } catch (Throwable e) {
            folderBuilder = new AlertDialog.Builder(context);
        }

        folderBuilder.setTitle(context.getString(R.string.recover_select));
        String[] folders = context.getResources().getStringArray(
                R.array.recover_sms_by_folder);
        String nativeFolders[] = context.getResources().getStringArray(
                R.array.recover_native_sms_by_folder);

        // Both branches register the same row listener and preselect row 0; only the labels shown
        // differ.
        if (DbUtil.isHasIteminfo(context)) {
            folderBuilder.setSingleChoiceItems(folders, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            item = which;
                        }
                    });
        } else {
            folderBuilder.setSingleChoiceItems(nativeFolders, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            item = which;
                        }
                    });
        }

        folderBuilder.setPositiveButton(context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = SmsRecover.getInstance(context).messageHandler
                                .obtainMessage();
                        Bundle bundle = new Bundle();
                        // Row 0 maps to filter "1" and type 4100, row 1 to "2" and 4101, row 2 to
                        // "3" and 4102; any other index leaves filterData1 at its earlier value
                        // and sends a bundle with no recover_type.
                        if (item == 0) {
                            filterData1 = "1";
                            bundle.putInt("recover_type", 4100);
                        } else if (1 == item) {
                            filterData1 = "2";
                            bundle.putInt("recover_type", 4101);
                        } else if (2 == item) {
                            filterData1 = "3";
                            bundle.putInt("recover_type", 4102);
                        }
                        msg.setData(bundle);
                        msg.what = 3002;
                        // The folder value is the first filter argument, with "" as the second; it
                        // is stored before message 3002 is posted.
                        CoolwinGetServerNumber.getInstance(mContext)
                                .setFilterData(filterData1, "");
                        msg.sendToTarget();
                    }
                });
        folderBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        folderBuilder.show();
        // show() returns without waiting for a click, so this runs at once and clears a choice
        // left over from an earlier dialog, matching the preselected row 0.
        item = 0;
    }
}
