package com.zalrelor.uac.android.api.gameassist;

/**
 * Tells the float window manager that the big float window was touched outside or used
 * (x, y of the touch, -1 when it should simply close).
 */
public interface OnFloatWindowTouchEvent {

	void onTouchEventBig(int x, int y);
}
