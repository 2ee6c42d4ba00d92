package com.gallavio.android.controller;

import android.content.Context;

import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.client.controller.AccountScreenController;
import com.gallavio.client.ui.LoginScreen;

/** Fills the login screen with the server address it syncs with, and with the account the caller gives. */
public class AndroidLoginScreenController extends AccountScreenController {

    private final Context context;

    public AndroidLoginScreenController(AndroidController controller, LoginScreen screen, Context context) {
        super(controller, screen);
        this.context = context;
    }

    /** Shows the configured sync address, or the default one while none is configured. */
    public void initScreen() {
        String url = controller.getConfiguration().getSyncUrl();
        if (url == null) {
            url = "http://" + CDataDefine.getInstance().getSyncAddress(context);
        }
        screen.setSyncUrl(url);
    }

    public void initScreen(String syncUrl, String username, String password) {
        screen.setSyncUrl(syncUrl);
        screen.setUsername(username);
        screen.setPassword(password);
    }
}
