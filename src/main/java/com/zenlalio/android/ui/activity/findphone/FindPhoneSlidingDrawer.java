package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The remote-control panel's drawer: a tap on its handle (onSingle) opens or closes it, showing or
 * hiding every child after the first. Listeners hear the press and the new state.
 */
public class FindPhoneSlidingDrawer extends LinearLayout {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerOpenPressListener {
        void onDrawerPressOpened();
    }

    public interface OnDrawerClosePressListener {
        void onDrawerPressClosed();
    }

    private boolean opened;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private OnDrawerOpenPressListener openPressListener;
    private OnDrawerClosePressListener closePressListener;

    public FindPhoneSlidingDrawer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FindPhoneSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showContent(opened);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
        openListener = l;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
        closeListener = l;
    }

    public void setOnDrawerOpenPressListener(OnDrawerOpenPressListener l) {
        openPressListener = l;
    }

    public void setOnDrawerClosePressListener(OnDrawerClosePressListener l) {
        closePressListener = l;
    }

    public boolean isOpened() {
        return opened;
    }

    /** A single tap on the handle: opens a closed drawer, closes an open one. */
    public void onSingle() {
        opened = !opened;
        showContent(opened);
        if (opened && openListener != null) {
            openListener.onDrawerOpened();
        } else if (!opened && closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (opened && openPressListener != null) {
                openPressListener.onDrawerPressOpened();
            } else if (!opened && closePressListener != null) {
                closePressListener.onDrawerPressClosed();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void showContent(boolean show) {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
