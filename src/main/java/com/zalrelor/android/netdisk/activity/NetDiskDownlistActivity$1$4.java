/*
 * Runnable posted to the UI thread when a task is stopped for a network reason. If the path is
 * non-null and the result is 0, it sets the task's status to 0, not 2 as the user stop paths do.
 * It then sets both adapters to refresh type -1 and redraws.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskDownlistActivity$1$4 implements Runnable {
    final NetDiskDownlistActivity$1 callback;
    final String path;
    final int result;

    NetDiskDownlistActivity$1$4(NetDiskDownlistActivity$1 callback, String path, int result) {
        this.callback = callback;
        this.path = path;
        this.result = result;
    }

    public void run() {
        if ((path != null) && (result == 0)) {
            callback.activity.setTaskStatusByPath(path, 0);
            callback.activity.downloadListAdapter.setRefreshType(-1);
            callback.activity.uploadListAdapter.setRefreshType(-1);
            callback.activity.refresh();
        }
    }
}
