/*
 * Runnable that the transfer callback posts with runOnUiThread when an upload begins, so the
 * choice button is shown from the UI thread.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskDownlistActivity$1$1 implements Runnable {
    final NetDiskDownlistActivity$1 callback;

    NetDiskDownlistActivity$1$1(NetDiskDownlistActivity$1 callback) {
        this.callback = callback;
    }

    public void run() {
        callback.activity.showChoiceButton();
    }
}
