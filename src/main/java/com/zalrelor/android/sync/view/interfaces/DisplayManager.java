/*
 * Declares the display operations a view layer supplies: opening screens by numeric id with a
 * Bundle of parameters, progress dialogs (showProgressDialog returns an int id that
 * dismissProgressDialog later takes), toasts, confirmation dialogs that run a Runnable, and server
 * pages by URL.
 */
package com.zalrelor.android.sync.view.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface DisplayManager {
    public void showScreen(Context context, int id, Bundle params);

    public void showScreen(int id, Bundle params);

    public int showProgressDialog(Activity ac, String msg, boolean show);
    
    public void dismissProgressDialog(Activity ac, int id);

    public void showToast(String msg);

    public void showAskDialog(Context context, String title, String message,
            Runnable run);

    public void showServerPage(String url);
}
