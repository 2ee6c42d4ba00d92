/*
 * Section header with one text label and a divider line beneath it; the label takes a string
 * resource id and the line can be hidden.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;

public class CustomListTitle extends RelativeLayout {

	private View mRootView;
	private TextView mText = null;
	private ImageView mLine = null;

	public CustomListTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListTitle(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.uac_list_title, this);
		mText = (TextView) mRootView.findViewById(R.id.uac_title_text);
		mLine = (ImageView) mRootView.findViewById(R.id.uac_title_line);
	}
	
	public void hideLine() {
		mLine.setVisibility(View.GONE);
	}

	public void setText(int values) {
		// An id of 0 or below clears the label instead of keeping earlier text.
		if (values > 0) {
			mText.setText(values);
		} else {
			mText.setText("");
		}
	}
}
