/*
 * List row that shows a key, a value and a description, plus an optional leading icon and a bottom
 * line. Text can be set from strings or from string resource ids. In both forms, empty text or a
 * low id clears that field, so each setText call rewrites all three fields. Click handling is
 * attached to the inflated root, which is this view itself.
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
import com.zalrelor.uac.android.common.util.TextUtils;

public class CustomListItem extends RelativeLayout {

	private View mRootView;
	private TextView mItemKey = null;
	private TextView mItemValue = null;
	private TextView mItemDescribe = null;
	private ImageView mLine = null;
	private ImageView mIcon = null;

	public CustomListItem(Context context) {
		super(context);
		init(context);
	}

	public CustomListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.uac_list_item, this);
		mItemKey = (TextView) mRootView.findViewById(R.id.uac_list_item_key);
		mItemValue = (TextView) mRootView
				.findViewById(R.id.uac_list_item_value);
		mItemDescribe = (TextView) mRootView
				.findViewById(R.id.uac_list_item_describe);
		mLine = (ImageView) mRootView.findViewById(R.id.uac_list_item_line);
		mIcon = (ImageView) mRootView.findViewById(R.id.uac_list_item_image);
	}

	/**
	 * 隐藏底部的线条
	 */
	public void hideLine() {
		mLine.setVisibility(View.GONE);
	}

	/**
	 * 设置前面的图标
	 * */
	public void setIcon(int resId) {
		// Ids of 0 or below are ignored and do not hide an icon already shown; hindIcon does that.
		if (resId > 0) {
			mIcon.setImageResource(resId);
			mIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏前面的图标
	 * */
	public void hindIcon() {
		mIcon.setVisibility(View.GONE);
	}

	/**
	 * 设置item点击事件
	 * 
	 * @param l
	 *            OnClickListener回调
	 * */
	public void setClickListen(OnClickListener l) {
		if (null != l) {
			// mRootView is this layout, so the whole row receives the tap; null is ignored.
			mRootView.setOnClickListener(l);
		}
	}

	/**
     * 设置item点击事件是否可用
     * 
     * @param clickable
     *            是否可点击
     * */
	public void setClickListen(boolean clickable) {
        // Setting a listener afterwards through setClickListen(OnClickListener) makes the row
        // clickable again, because setOnClickListener turns clickable on.
        mRootView.setClickable(clickable);
    }
	
	/**
	 * 设置文本
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @param describe
	 *            描述
	 * */
	public void setText(String key, String value, String describe) {
		// Null or empty input clears the field rather than skipping it, so old text never stays
		// behind.
		if (!TextUtils.isEmpty(key)) {
			mItemKey.setText(key);
		} else {
			mItemKey.setText("");
		}

		if (!TextUtils.isEmpty(value)) {
			mItemValue.setText(value);
		} else {
			mItemValue.setText("");
		}

		if (!TextUtils.isEmpty(describe)) {
			mItemDescribe.setText(describe);
		} else {
			mItemDescribe.setText("");
		}
	}
	
	/**
	 * Same rule as setText for the description alone: empty input clears it.
	 */
	public void setDescribeText(String describe) {
		if(!TextUtils.isEmpty(describe)){
			mItemDescribe.setText(describe);
		} else {
			mItemDescribe.setText("");
		}
	}
	
	public void setValueText(String values) {
		if (!TextUtils.isEmpty(values)) {
			mItemValue.setText(values);
		} else {
			mItemValue.setText("");
		}
	}
	
	/**
	 * 设置文本
	 * 
	 * @param keyResId
	 *            键
	 * @param valueResId
	 *            值
	 * @param describeResId
	 *            描述
	 * */
	public void setText(int keyResId, int valueResId, int describeResId) {
		// The threshold is above 1, so ids 1, 0 and negatives all clear the field.
		if (keyResId > 1) {
			mItemKey.setText(keyResId);
		} else {
			mItemKey.setText("");
		}

		if (valueResId > 1) {
			mItemValue.setText(valueResId);
		} else {
			mItemValue.setText("");
		}

		if (describeResId > 1) {
			mItemDescribe.setText(describeResId);
		} else {
			mItemDescribe.setText("");
		}
	}
}
