/*
 * Builds a 48 dp title bar in code: a left area with a pressed-state background holding a back
 * image, followed by a single-line white title with a dark shadow. The view applies its own
 * orientation, gravity, background and layout params. Callers fetch the left area, image and title
 * through the getters to attach a back action or change the text.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.WordImageView;

public class CustomTitleBar extends LinearLayout {
	private LinearLayout leftLayout;
	private TextView textView1;
	private ImageView leftImg1;
	
	private float density;
	
	public CustomTitleBar(Context context) {
		this(context, null);
	}
	
	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {

		// Clearing the children first lets init rerun without stacking duplicate views.
		removeAllViews();

		density = getResources().getDisplayMetrics().density;
		
		// 48 dp is scaled to pixels, for example 96 px at density 2.0.
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * 48));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundResource(R.drawable.uac_title_bg_new);
		this.setLayoutParams(param);

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setLayoutParams(param2);
		// The selector background gives the left area its pressed look. The 10 px horizontal
		// padding is not scaled by density.
		leftLayout.setBackgroundResource(R.drawable.zalrelor_netdisk_actionbar_btn_click_selector);
		leftLayout.setPadding(10, 0, 10, 0);

		LinearLayout.LayoutParams messageButtonParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		
		leftImg1 = new WordImageView(context, null);
		leftImg1.setImageResource(R.drawable.zalrelor_netdisk_yl_share_btn_title_back_cloud_normal_normal);
		leftImg1.setContentDescription(context.getString(R.string.zalrelor_netdisk_btn_text_back));
		leftImg1.setLayoutParams(messageButtonParam);
		leftLayout.addView(leftImg1);
		this.addView(leftLayout);
		
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView1= new TextView(context);
				textView1.setGravity(Gravity.CENTER);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				textView1.setTextColor(Color.parseColor("#ffffffff"));
				textView1.setSingleLine();
				// The shadow has radius 1 and is offset 1 px downward, drawn in dark grey under
				// the white title.
				textView1.setShadowLayer(1f, 0f, 1f,Color.parseColor("#ff454545"));
		textView1.setLayoutParams(param1);
		textView1.setText(R.string.zalrelor_netdisk_title_text_set);
		this.addView(textView1);
		
	}

	public LinearLayout getLeftLayout() {
		return leftLayout;
	}

	public ImageView getLeftImg1() {
		return leftImg1;
	}

	public TextView getTextView1() {
		return textView1;
	}
	
}
