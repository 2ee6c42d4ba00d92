/*
 * Adds an EditText whose input filters cap the encoded byte length of the text (100 bytes in GBK
 * by default) and can optionally strip listed strings. init installs only the byte filter.
 * setFilterSpecialCharacter replaces the filters with the stripping filter followed by the byte
 * filter, so stripping runs first and the cap measures the shorter text.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public class CustomEditText extends EditText {

	int maxByteLength = 100;
	String encoding = "GBK";
	private InputFilter maxBetysLengthFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			boolean flag;
			try {
				final CharSequence original = source;
				do {
					String temp = new SpannableStringBuilder(dest).replace(
							dstart, dend, original.subSequence(start, end))
							.toString();
					// Builds the text the edit would produce and, while it encodes to more than
					// maxByteLength bytes, drops the last inserted char. For example, in GBK with
					// 98 bytes already present, pasting "中文" gives 102 bytes and is trimmed to "中"
					// at 100 bytes. The end > start test stops the loop at empty input.
					if (temp.getBytes(encoding).length > maxByteLength && end > start) {
						flag = true;
					} else {
						flag = false;
					}
					if (flag) {
						source = original.subSequence(start, --end);
					}
				} while (flag);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An unknown encoding name rejects the whole insertion.
				source = "";
			}
			return source;
		}
	};
	/**
	 * This stays null until setFilterSpecialCharacter, which is the only place the stripping
	 * filter is installed.
	 */
	String[] specialCharacter ;
	boolean isToast = false;
	boolean isOpenTip = false;
	
	/**
	 *  设置在屏蔽特殊字符时是否显示提示语
	 * @param type
	 */
	public void setOpenTip(boolean type) {
		isOpenTip = type;
	}
	
	String tipString = "";
	
	public void setTipString(String string) {
		tipString = string;
	}
	
	private InputFilter specialCharacterFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			StringBuilder builder = new StringBuilder(source);
			for(int i = 0; i< specialCharacter.length;i++){
				while(builder.toString().contains(specialCharacter[i])) {
					// isToast limits the tip to one toast per filter call and is reset before the
					// method returns.
					if (!isToast&&isOpenTip) {
						Toast.makeText(getContext(),
								tipString, Toast.LENGTH_SHORT).show();
						isToast = true;
					}
					// Each pass removes the first char of the match, so single-char entries have
					// every occurrence cleared.
					builder.deleteCharAt(builder.indexOf(specialCharacter[i]));
				}
			}
			isToast = false;
			return builder;
		}
	};

	public CustomEditText(Context context) {
		super(context);
		init();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public int getMaxByteLength() {
		return maxByteLength;
	}

	public void setMaxByteLength(int maxByteLength) {
		this.maxByteLength = maxByteLength;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	private void init() {
		// 屏蔽字数
		this.setFilters(new InputFilter[] { maxBetysLengthFilter });
	}
	
	public void setFilterSpecialCharacter(String[] specialCharacter) {
		this.specialCharacter =  specialCharacter;
		InputFilter[] filters = new InputFilter[2];
		filters[0] = specialCharacterFilter;
		filters[1] = maxBetysLengthFilter;
		this.setFilters(filters);
	}
}
