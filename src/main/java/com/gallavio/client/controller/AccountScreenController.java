package com.gallavio.client.controller;

import com.gallavio.client.ui.LoginScreen;

/** Drives a login screen on behalf of the application controller. */
public class AccountScreenController {

    protected final Controller controller;
    protected final LoginScreen screen;

    public AccountScreenController(Controller controller, LoginScreen screen) {
        this.controller = controller;
        this.screen = screen;
    }

    public Controller getController() {
        return controller;
    }
}
