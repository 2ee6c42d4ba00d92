package com.gallavio.android.activities;

/** The factory of the app's screens that the controller is built with. */
public class AndroidActivitiesFactory {
}
