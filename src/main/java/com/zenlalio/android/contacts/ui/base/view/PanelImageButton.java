/*
 * Panel button that picks a bitmap icon from its view id when it is constructed, then draws it
 * centred in place of normal content. The rotate, delete and setting ids each map to an icon, and
 * the delete button also gets its own normal background. The localize button gets no icon and
 * ignores enable changes.
 */
package com.zenlalio.android.contacts.ui.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.coolwind.R;

public class PanelImageButton extends PanelButton {

    public PanelImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadIcon();
    }

    public PanelImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadIcon();
    }

    public PanelImageButton(Context context) {
        super(context);

        loadIcon();
    }

    private Bitmap bitmap;

    private void loadIcon() {
        int resId = 0;
        // The id is already set here when the view is inflated from XML, because the View
        // constructor reads it from the attributes; a button made with the one-argument
        // constructor has no id yet and gets no icon.
        final int id = this.getId();
        if (id == R.id.loc_Rotate) {
            resId = R.drawable.zalrelor_cc_portrait_switch;
        } else if (id == R.id.loc_del) {

            resId = R.drawable.zalrelor_cc_keyboard_del;
            setNormalBackground(R.drawable.zalrelor_cc_yl_keyboard_del_bg_normal);
        } else if (id == R.id.loc_LocalizeButton) {
            // the localize button has no icon
        } else if (id == R.id.loc_Setting) {
            resId = R.drawable.zalrelor_cc_keyboard_setting;
        }

        // resId stays 0 for the localize button and for unmatched ids, so bitmap stays null and
        // onDraw paints nothing.
        if (resId > 0) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass onDraw is not called, so the icon is the only content painted.
        if (bitmap != null) {
            // Centring example: a 100px wide view with a 40px bitmap gives left = 30.
            int left = (this.getWidth() - bitmap.getWidth()) / 2;
            int top = (this.getHeight() - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, left, top, null);
        }
    }

    @Override
    public void setButtonEnabled(boolean enable) {
        if (R.id.loc_LocalizeButton != this.getId()) {
            super.setButtonEnabled(enable);
        }
    }

}
