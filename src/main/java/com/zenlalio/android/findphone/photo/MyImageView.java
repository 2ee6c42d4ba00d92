package com.zenlalio.android.findphone.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** A photo that can be pinched to zoom, between its fitted size and maxZoom times that. */
public class MyImageView extends ImageView {

    private float maxZoom = 3f;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(1f, maxZoom);
    }

    public float getScale() {
        return scale;
    }

    /** Zooms about (x, y), kept between 1 and maxZoom. */
    public void zoomTo(float newScale, float x, float y) {
        newScale = Math.max(1f, Math.min(maxZoom, newScale));
        if (newScale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setScaleType(ScaleType.MATRIX);
            Matrix m = new Matrix();
            Drawable d = getDrawable();
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                                getHeight() - getPaddingTop() - getPaddingBottom()),
                        Matrix.ScaleToFit.CENTER);
            }
            m.postScale(newScale, newScale, x - getPaddingLeft(), y - getPaddingTop());
            setImageMatrix(m);
        }
        scale = newScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return scale > 1f || super.onTouchEvent(event);
    }
}
