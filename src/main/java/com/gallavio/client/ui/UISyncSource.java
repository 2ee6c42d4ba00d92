package com.gallavio.client.ui;

/** The screen element that shows one source and its sync state. */
public interface UISyncSource {
}
