/*
 * Title bar with a centered title and a back area. Callers can set a click listener for the back
 * area and give the title as a string resource id.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;

public class CustomHead extends RelativeLayout {

	private View mRootView;
	private TextView mTitle = null;
	private RelativeLayout mBackLayout = null;

	public CustomHead(Context context) {
		super(context);
		init(context);
	}

	public CustomHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.uac_header_layout, this);
		mTitle = (TextView) mRootView.findViewById(R.id.umgr_title_middle_name);
		mBackLayout = (RelativeLayout) mRootView.findViewById(R.id.umgr_title_back_layout);
	}

	/**
	 * The listener goes on the back area rather than on this layout; null leaves any earlier
	 * listener in place.
	 */
	public void setOnClickListener(OnClickListener l) {
		if (null != l) {
			mBackLayout.setOnClickListener(l);
		}
	}

	/**
	 * Ids of 0 or below are ignored, so the layout's own title stays.
	 */
	public void setCenterText(int resId) {
		if (resId > 0) {
			mTitle.setText(resId);
		}
	}
}
