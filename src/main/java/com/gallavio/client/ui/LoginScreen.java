package com.gallavio.client.ui;

import com.gallavio.client.controller.AccountScreenController;

/** A screen where the user gives the account the app syncs with; its controller is handed to it. */
public interface LoginScreen {

    void initialize(AccountScreenController controller);

    void setSyncUrl(String url);

    void setUsername(String username);

    void setPassword(String password);

    /** Told that the account's credentials were accepted. */
    void checkSucceeded();

    /** Told that the account's credentials were refused. */
    void checkFailed();

    /** The account's bound e-mail or phone, where the screen has one. */
    default String getBindContent() {
        return null;
    }

    default String getSessionId() {
        return null;
    }

    default String getValidContent() {
        return null;
    }

    /** The account's server id, where the screen has one. */
    default String getUserId_2() {
        return null;
    }

    /** Told how a request ended, with the data it returned. */
    default void actionFinish(int action, int code, String message, android.os.Bundle data) {
    }
}
