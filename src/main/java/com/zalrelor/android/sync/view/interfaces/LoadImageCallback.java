/*
 * Receives a loaded bitmap together with the view it targets.
 */
package com.zalrelor.android.sync.view.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface LoadImageCallback {

	public void setMyViewFlipper(View view, Bitmap bmp);
}
