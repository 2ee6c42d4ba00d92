/*
 * Verification code row made of a request button and an input box for the code. Click listeners,
 * the label and clickability all go to the button. setCodeText and getText work on the input box.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.TextUtils;

public class CustomCodeInput extends RelativeLayout {

	private View mRootView;
	private Button mGetAuthCode = null;
	private EditText mInputCode = null;

	public CustomCodeInput(Context context) {
		super(context);
		init(context);
	}

	public CustomCodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.uac_code_input, this);
		mGetAuthCode = (Button) mRootView.findViewById(R.id.umgr_request_code);
		mInputCode = (EditText) mRootView.findViewById(R.id.umgr_input_code);
	}

	/**
	 * Overrides View's method so the listener lands on the request button rather than this layout;
	 * null is ignored and the previous listener stays.
	 */
	public void setOnClickListener(OnClickListener l) {
		if (null != l) {
			mGetAuthCode.setOnClickListener(l);
		}
	}

	/**
	 * Changes the button's label, not the input box; empty text is ignored.
	 */
	public void setText(String text) {
		if (!TextUtils.isEmpty(text)) {
			mGetAuthCode.setText(text);
		}
	}
	
	public void setCodeText(String mCode) {
		if(!TextUtils.isEmpty(mCode)){
			mInputCode.setText(mCode);
		}
	}

	public String getText() {
		return mInputCode.getText().toString();
	}

    /**
     * Enables or disables only the request button, so the input box stays editable.
     */
    @Override
    public void setClickable( final boolean bClickable ) {
    	mGetAuthCode.setClickable( bClickable );
    }
}
