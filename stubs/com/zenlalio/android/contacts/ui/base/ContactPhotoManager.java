// Stand-in for the phone maker's contact photo manager (its contacts jar is not served): contacts without a photo get one of a few plain coloured squares, chosen by list position.
package com.zenlalio.android.contacts.ui.base;

import android.content.Context;
import android.graphics.Bitmap;

public class ContactPhotoManager {

    private static final int[] COLORS = { 0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D, 0xFFE57373, 0xFFBA68C8 };
    private static final int SIZE = 96;
    private static ContactPhotoManager sInstance;

    private Bitmap[] mBitmaps;

    protected ContactPhotoManager() {
    }

    public static synchronized ContactPhotoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactPhotoManager();
        }
        return sInstance;
    }

    public synchronized void preLoadRandomBitmap() {
        if (mBitmaps == null) {
            mBitmaps = new Bitmap[COLORS.length];
            for (int i = 0; i < COLORS.length; i++) {
                mBitmaps[i] = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
                mBitmaps[i].eraseColor(COLORS[i]);
            }
        }
    }

    public Bitmap getRandomPhotoBitmap(int position) {
        preLoadRandomBitmap();
        return mBitmaps[Math.abs(position) % mBitmaps.length];
    }
}
