// Stand-in for the phone maker's contacts UI library constants (its contacts jar, obfuscated names as its callers use them): the widest photo to show and the detail label colour.
package com.zenlalio.android.contacts.ui.util;

import android.content.Context;

public final class c {

    /** Text colour of a contact detail label. */
    public static final int f = 0xFF666666;

    private c() {
    }

    /** The widest contact photo shown: the screen width in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
