/*
 * Turns an ImageView into a checkbox. Each click calls toggle, which flips the stored state, swaps
 * the background drawable and then notifies the single registered listener with the new state.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.android.coolwind.R;

/**
 * 自定义checkbox
 * 
 */

public class CustomCheckBox extends ImageView implements Checkable {
	private boolean isChecked = false;

	private OnCheckedChangeListener onCheckedChangeListener;

	/**
	 * These are background resource ids. Changing them through the setters shows only on the next
	 * setChecked or toggle.
	 */
	private int drawableCheckOn = R.drawable.zalrelor_btn_check_on;

	private int drawableCheckOff = R.drawable.zalrelor_btn_check_off;

	public CustomCheckBox(Context context) {
		this(context, null);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		// A null argument keeps the previous listener in place.
		if (onCheckedChangeListener != null) {
			this.onCheckedChangeListener = onCheckedChangeListener;
		}
	}

	/** change the state of the checkbox */
	@Override
	public void setChecked(boolean checked) {
		// This sets the state and background only; listeners are notified only from toggle, not
		// here.
		isChecked = checked;
		setBackgroundResource(isChecked ? drawableCheckOn : drawableCheckOff);
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	/** change the state of the checkbox */
	@Override
	public void toggle() {
		setChecked(!isChecked);
		if (onCheckedChangeListener != null) {
			// The listener is called after the background has changed.
			onCheckedChangeListener.onCheckedChanged(this, isChecked);
		}
	}

	public void setDrawableCheckOn(int id) {
		this.drawableCheckOn = id;
	}

	public void setDrawableCheckOff(int id) {
		this.drawableCheckOff = id;
	}

	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked state of the checkbox has changed.
		 * 
		 *
		 * @param buttonView
		 *            The checkbox whose state has changed.
		 * @param isChecked
		 *            The new checked state of buttonView.
		 */
		void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked);
	}
}
