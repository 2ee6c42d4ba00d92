package com.zenlalio.android.findphone.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/** The photo viewer's strip; touches also go to the detector set by the viewer (taps, double taps). */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

    private GestureDetector detector;

    public PicGallery(Context context) {
        super(context);
    }

    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDetector(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null) {
            detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
