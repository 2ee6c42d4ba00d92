package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A loading indicator: its image turns round while the animation runs.
 */
public class CustomProgressAnimation extends ImageView {

	public CustomProgressAnimation(Context context) {
		super(context);
	}

	public CustomProgressAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startProgressAnimation() {
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void stopProgressAnimation() {
		clearAnimation();
	}
}
