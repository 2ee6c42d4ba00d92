/*
 * Image toggle between two upload and download network modes: unchecked shows the wifi drawable
 * and checked shows the 3g drawable. A click calls toggle, which redraws and then notifies the
 * listener; setChecked only redraws.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.android.coolwind.R;

/**
 * 
 * @ClassName: WifiSwitchButton 
 * @Description: 此控件用于切换是在wifi或者3g环境下上传和下载文件，图标在此用于切换，wifi在wifi网络下使用，3g在3g网络下使用
 */
public class WifiSwitchButton extends ImageView implements Checkable {
	/**
	 * 开关切换监听器
	 *
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(WifiSwitchButton button, boolean b);
	}

	/**
	 * Starts false, matching the wifi image set in init.
	 */
	private boolean isChecked = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	public WifiSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WifiSwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WifiSwitchButton(Context context) {
		this(context, null);
	}

	public void init() {
		// Sets the wifi image up front so the view matches the unchecked default before any
		// setChecked call.
		setBackgroundResource(R.drawable.zalrelor_netdisk_yl_yunfile_uploadingset_wifi);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * 设置开关切换监听器
	 * @param onCheckedChangeListener
	 */
	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		// Null is ignored, so an existing listener cannot be removed.
		if (onCheckedChangeListener != null) {
			this.onCheckedChangeListener = onCheckedChangeListener;
		}
	}

	/**
	 * 直接设置开关开启或者关闭,b:true为开启，false为关闭
	 */
	@Override
	public void setChecked(boolean b) {
		isChecked = b;
		setBackgroundResource(isChecked ? R.drawable.zalrelor_netdisk_yl_yunfile_uploadingset_3g
				: R.drawable.zalrelor_netdisk_yl_yunfile_uploadingset_wifi);
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		// Example: from unchecked, a tap sets true, switches to the 3g image, then calls
		// onCheckedChanged(this, true).
		setChecked(!isChecked);
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, isChecked);
		}
	}
}
