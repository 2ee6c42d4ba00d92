// Stand-in for the phone maker's contacts UI library helper (its contacts jar is not served): shows and hides a view.
package com.zenlalio.android.contacts.ui.util;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
