package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper of the intro pages. Detaching while the flipper's receiver is already gone (as on
 * some devices) stops the flipping instead of failing.
 */
public class MyViewFlipper extends ViewFlipper {
	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
