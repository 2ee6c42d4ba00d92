package com.zalrelor.android.sync.view.biz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelor.android.netdisk.view.CustomCheckBox;

/**
 * Caches the child views of one sync list row so each is looked up once per inflated view. The
 * fields are public and filled by the code that inflates the row.
 */
public class SyncItemViewHolder {

    public ImageView syncItemIconIv;  //the logo of sync-item
    public TextView syncItemNameTv;   //the name of sync-item
    public TextView syncItemSummaryTv;    //brief introduction of sync-item
    public CustomCheckBox autoSyncEnableCb;   //whether to open automatic synchronization or not
    public ProgressBar syncItemProgressBar;   //display the syncing status of current item
    public TextView itemSortTextView;   //sort character of sync-item
    public View itemSortParentView; //the top container of item-sort-textview
    public ImageView sysncItemDriverIv;    //a driver-line below the sync-item.
}
