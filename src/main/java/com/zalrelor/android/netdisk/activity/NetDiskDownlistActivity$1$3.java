/*
 * Runnable posted to the UI thread when an upload is stopped: if the path is non-null and the
 * result is 0, it sets that task's status to 2, sets the refresh type of both list adapters to -1
 * and redraws. Any other result changes nothing.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskDownlistActivity$1$3 implements Runnable {
    final NetDiskDownlistActivity$1 callback;
    final String path;
    final int result;

    NetDiskDownlistActivity$1$3(NetDiskDownlistActivity$1 callback, String path, int result) {
        this.callback = callback;
        this.path = path;
        this.result = result;
    }

    public void run() {
        if ((path != null) && (result == 0)) {
            callback.activity.setTaskStatusByPath(path, 2);
            callback.activity.downloadListAdapter.setRefreshType(-1);
            callback.activity.uploadListAdapter.setRefreshType(-1);
            callback.activity.refresh();
        }
    }
}
