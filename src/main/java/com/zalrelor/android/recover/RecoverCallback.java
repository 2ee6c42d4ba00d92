/*
 * Two callbacks: one signals the end of a recovery, the other passes whether a password check is
 * needed.
 */
package com.zalrelor.android.recover;

public interface RecoverCallback {
    public void onRecoverEnd();
    public void needCheckPassword(boolean needCheck);
}
