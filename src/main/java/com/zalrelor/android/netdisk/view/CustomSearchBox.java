/*
 * Builds a search row in code: a box holding an auto-complete input and a clear icon, followed by
 * a fixed-width search button. The input's filter caps its GBK byte length at 20, which is 10
 * Chinese chars or 20 ASCII chars. Callers reach the input, button and clear icon through the
 * getters to attach their own search handling. init can be called again because it first removes
 * all children.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.WordImageView;

import java.io.UnsupportedEncodingException;

public class CustomSearchBox extends LinearLayout {
	private LinearLayout layout1;
	private Button rightButton;
	private ImageView leftImg;
	private ImageView rightImg;
	// 输入字节数限制
	int maxByteLength = 20;
	String encoding = "GBK";
	AutoCompleteTextView editText;
	private InputFilter maxBetysLengthFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			boolean flag;
			try {
				do {
					String temp = new SpannableStringBuilder(dest).replace(
							dstart, dend, source.subSequence(start, end))
							.toString();
					// Trims the inserted text from its end until the result fits. If the existing
					// text alone is too long, end falls below start, subSequence throws, and the
					// general catch returns an empty string, so nothing is inserted.
					if (temp.getBytes(encoding).length > maxByteLength) {
						flag = true;
					} else {
						flag = false;
					}
					if (flag) {
						source = source.subSequence(start, --end);
					}
				} while (flag);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				source = "";
			} catch (Exception e) {
				e.printStackTrace();
				source = "";
			}
			return source;
		}
	};

	 int test = 0;

	private float density;

	public CustomSearchBox(Context context) {
		this(context, null);
	}

	public CustomSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化与设置
	 * 
	 * @param context
	 */
	public void init(final Context context) {

		removeAllViews();

		density = getResources().getDisplayMetrics().density;

		// Sizes are dp scaled to pixels, so at density 2.0 the 38 dp height becomes 76 px. Weight
		// 1 lets the box take the width left over after the button.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (density * 38), 1);
		layout1 = new LinearLayout(context);
		layout1.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_share_sys_search);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setGravity(Gravity.CENTER_VERTICAL);
		layout1.setLayoutParams(param);

		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		editText = new AutoCompleteTextView(context);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// These padding values are raw pixels and are not scaled by density.
		editText.setPadding(15, 16, 15, 10);
		try {
			editText.setFilters(new InputFilter[] { maxBetysLengthFilter });
		} catch (Exception e) {
			e.printStackTrace();
		}
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		editText.setSingleLine();
		editText.setLayoutParams(p2);
		editText.setHint(R.string.zalrelor_netdisk_title_edittext_hint);
		// Resource 0 removes the input's own background so the outer box's background shows
		// through.
		editText.setBackgroundResource(0);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Suggestions appear after one typed char, once an adapter has been set on the input.
		editText.setThreshold(1);
		// The cursor stays hidden until the input is tapped, and the clear icon hides it again.
		editText.setCursorVisible(false);
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setCursorVisible(true);
			}
		});

		layout1.addView(editText);

		LinearLayout.LayoutParams messageButtonParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightImg = new WordImageView(context, null);
		rightImg.setContentDescription(context.getString(R.string.zalrelor_netdisk_btn_text_clear));
		rightImg.setPadding(15, 15, 15, 15);
		rightImg.setLayoutParams(messageButtonParam);
		rightImg.setImageResource(R.drawable.zalrelor_netdisk_yl_cooperation_local_search_del_btn_selector);
		rightImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				editText.setCursorVisible(false);
			}
		});
		layout1.addView(rightImg);
		addView(layout1);

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				(int) (density * 68), LayoutParams.MATCH_PARENT);
		// At density 2.0 the button is 136 px wide with a 16 px gap before it; its MATCH_PARENT
		// height follows the row.
		param2.leftMargin = (int) (density * 8);
		rightButton = new Button(context);
		rightButton.setGravity(Gravity.CENTER);
		rightButton
				.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_cooperation_btn_search_selector);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		rightButton.setTextColor(Color.BLACK);
		rightButton.setText(R.string.zalrelor_netdisk_btn_text_search);
		rightButton.setLayoutParams(param2);
		addView(rightButton);
	}

	public LinearLayout getLayout1() {
		return layout1;
	}

	public AutoCompleteTextView getEditText() {
		return editText;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public ImageView getRightImage() {
		return rightImg;
	}

}
