/*
 * Runnable posted to the UI thread when a download is stopped: if the path is non-null and the
 * result is 0, it sets that task's status to 2 and redraws the lists. Any other result leaves the
 * list as it is.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskDownlistActivity$1$2 implements Runnable {
    final NetDiskDownlistActivity$1 callback;
    final String path;
    final int result;

    NetDiskDownlistActivity$1$2(NetDiskDownlistActivity$1 callback, String path, int result) {
        this.callback = callback;
        this.path = path;
        this.result = result;
    }

    public void run() {
        if ((path != null) && (result == 0)) {
            callback.activity.setTaskStatusByPath(path, 2);
            callback.activity.refresh();
        }
    }
}
