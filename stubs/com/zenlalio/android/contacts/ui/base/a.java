// Stand-in for the phone maker's contact photo loader under the obfuscated name its callers use (its contacts jar is not served): shows the plain photo of a list position.
package com.zenlalio.android.contacts.ui.base;

import android.content.Context;
import android.widget.ImageView;

public class a extends ContactPhotoManager {

    private static a sInstance;

    public static synchronized a a(Context context) {
        if (sInstance == null) {
            sInstance = new a();
        }
        return sInstance;
    }

    /** Prepares the photos. */
    public void e() {
        preLoadRandomBitmap();
    }

    /** Shows the photo of the contact (none stored: the plain photo of its position). */
    public void a(ImageView view, long photoId, long contactId, int position, String name, boolean circle, boolean big) {
        view.setImageBitmap(getRandomPhotoBitmap(position));
    }
}
