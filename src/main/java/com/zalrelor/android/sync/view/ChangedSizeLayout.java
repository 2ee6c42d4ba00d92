package com.zalrelor.android.sync.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout that tells a listener when its size changes (for example when the soft
 * keyboard opens), so a screen can move its content.
 */
public class ChangedSizeLayout extends LinearLayout {
	public interface LayoutSizeChanged {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private LayoutSizeChanged mListener;

	public ChangedSizeLayout(Context context) {
		super(context);
	}

	public ChangedSizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizeChangedListener(LayoutSizeChanged listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
