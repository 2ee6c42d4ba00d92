// Stand-in for the phone maker's contacts UI library constants (its contacts jar, obfuscated names as its callers use them): the widest photo to show and the contact detail text colours.
package com.zenlalio.android.contacts.ui.util;

import android.content.Context;

public final class c {

    /** Text colour of a contact detail label. */
    public static final int f = 0xFF666666;
    /** Text colour of a contact detail value that is not the default one. */
    public static final int g = 0xFF0E0E0E;
    /** Text colour of a contact's dates (birthday, anniversary). */
    public static final int b = 0xFF3A8FD9;

    private c() {
    }

    /** The widest contact photo shown: the screen width in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
