/*
 * Shows or hides the network-state button on the UI thread in response to syncNetStateBar. Hiding
 * first returns each adapter that exists to the normal refresh type, then removes the button;
 * showing leaves the adapters untouched.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class NetDiskDownlistActivity$1$5 implements Runnable {
    final NetDiskDownlistActivity$1 callback;
    final boolean isShow;

    NetDiskDownlistActivity$1$5(NetDiskDownlistActivity$1 callback, boolean isShow) {
        this.callback = callback;
        this.isShow = isShow;
    }

    public void run() {
        // While webcutBtn is still null the request is dropped, not retried, so a call that comes
        // before the button exists has no effect.
        if (callback.activity.webcutBtn != null) {
            if (!isShow) {
                if (callback.activity.downloadListAdapter != null) {
                    callback.activity.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
                }
                if (callback.activity.uploadListAdapter != null) {
                    callback.activity.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
                }
                // GONE, so the button takes no layout space.
                callback.activity.webcutBtn.setVisibility(View.GONE);
            } else {
                callback.activity.webcutBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
