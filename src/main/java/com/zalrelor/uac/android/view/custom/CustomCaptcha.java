/*
 * Captcha row made of an image drawn by the shared CaptchaCodeUtil instance and a text box where
 * the user types what the image shows. Tapping the image, calling createBitmap, or a failed
 * checkCatcha each fetch a fresh bitmap from that singleton. checkCatcha compares the typed text
 * with the singleton's current code. createBitmap has to run before the image shows anything.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.CaptchaCodeUtil;
import com.zalrelor.uac.android.common.util.TextUtils;

public class CustomCaptcha extends RelativeLayout {

	private View mRootView;
	ImageView mCapychaIv = null;
	private EditText mInputCaptcha = null;

	public CustomCaptcha(Context context) {
		super(context);
		init(context);
	}

	public CustomCaptcha(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.uac_captcha, this);
		mCapychaIv = (ImageView) mRootView.findViewById(R.id.uac_captcha_iv);
		mInputCaptcha = (EditText) mRootView.findViewById(R.id.uac_captcha_et);
		// Default tap handler reloads the image; a later setOnClickListener call replaces it.
		mCapychaIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap bgBitmap = CaptchaCodeUtil.getInstance().getBitmap();
				mCapychaIv.setImageBitmap(bgBitmap);
			}
		});
	}
	
	public void createBitmap() {
		Bitmap bgBitmap = CaptchaCodeUtil.getInstance().getBitmap();
		mCapychaIv.setImageBitmap(bgBitmap);
	}

	/**
	 * Overrides View's method so the listener goes on the image, not on this layout; a non-null
	 * listener replaces the built-in refresh, while null is ignored and the refresh stays.
	 */
	public void setOnClickListener(OnClickListener l) {
		if (null != l) {
			mCapychaIv.setOnClickListener(l);
		}
	}

	/**
	 * setText and setCodeText both fill the input box and skip empty text, so neither of them can
	 * clear it.
	 */
	public void setText(String text) {
		if (!TextUtils.isEmpty(text)) {
			mInputCaptcha.setText(text);
		}
	}
	
	public void setCodeText(String mCode) {
		if(!TextUtils.isEmpty(mCode)){
        	mInputCaptcha.setText(mCode);
        }
	}

	public String getText() {
		return mInputCaptcha.getText().toString();
	}

	/**
	 * Returns 0 on a match, 5007 when the box is empty and 5006 on a mismatch; only the mismatch
	 * path loads a new image and empties the box, so the user retries against a new picture.
	 */
	public int checkCatcha(){
		final String bitCode = CaptchaCodeUtil.getInstance().getCode();
		final String inputCode = mInputCaptcha.getText().toString();
		int result = 0;
		if( TextUtils.isEmpty( inputCode ) ){
			result = 5007;
		} else if( !TextUtils.equal( bitCode, inputCode ) ){ // 比较验证码
			result = 5006;
			Bitmap bgBitmap = CaptchaCodeUtil.getInstance().getBitmap();
			mCapychaIv.setImageBitmap( bgBitmap );
			mInputCaptcha.setText("");
		}
		return result;
	}
	
    @Override
    public void setClickable( final boolean bClickable ) {
    	// Changes only the image's clickable flag; this layout's own flag is left as is.
    	mCapychaIv.setClickable( bClickable );
    }
    
}
