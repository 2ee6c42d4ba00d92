/*
 * Exposes the platform UI object behind a screen as Object.
 */
package com.zalrelor.android.sync.view.interfaces;

public interface Screen {

    public Object getUiScreen();

}
