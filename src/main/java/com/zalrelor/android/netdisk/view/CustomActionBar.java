/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, then lets callers fill
 * its left, center and right slots with images, text and click listeners. The constructor runs
 * init once. init inflates the layout, looks up every child by id, and then calls defset to make
 * the three images visible, so every setter below relies on those lookups. Multiple-choice
 * switching and the task icon methods both rewrite the right image, so whichever of them runs last
 * decides what shows there.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;

/**
 * 自定义actionbar
 * 
 */

public class CustomActionBar extends RelativeLayout {
	/**
	 * Child views are found once in init, and all setters act on these references.
	 */
	private ImageView actionbar_left_imageview;
	private ImageView actionbar_center_imageview;
	private ImageView actionbar_right_imageview;
	private TextView actionbar_center_textview;
	private TextView actionbar_right_textview;
	private ImageView actionbar_right_textview_top_image;
	private RelativeLayout actionbar_center_layout;
	private RelativeLayout actionbar_right_layout;


	public static final int TYPE_DEFAULT = 1;

	public static final int TYPE_MULTIPLE_CHOICE = 2;

	public static final int TYPE_SEARCH = 3;

	/**
	 * Only setMultipleChoiceMode sets this and only isMultipleChoiceMode reads it;
	 * switchMultipleChoiceMode leaves it untouched.
	 */
	private boolean isMultipleMode;

	private Context mContext;
	LayoutInflater mLayoutInflater;

	public CustomActionBar(Context context) {
		this(context, null);
	}

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.isMultipleMode = false;
		this.mContext = context;
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		// 初始化view
		LayoutInflater.from(mContext).inflate(
				R.layout.zalrelor_netdisk_custom_actionbar, this);

		actionbar_center_layout = (RelativeLayout) findViewById(R.id.actionbar_center_layout);
		actionbar_right_layout = (RelativeLayout) findViewById(R.id.actionbar_right_layout);
		actionbar_center_textview = (TextView) findViewById(R.id.actionbar_center_textview);
		actionbar_right_textview = (TextView) findViewById(R.id.actionbar_right_textview);
		actionbar_right_imageview = (ImageView) findViewById(R.id.actionbar_right_imageview);
		actionbar_left_imageview = (ImageView) findViewById(R.id.actionbar_left_imageview);
		actionbar_center_imageview = (ImageView) findViewById(R.id.actionbar_center_imageview);
		actionbar_right_textview_top_image = (ImageView) findViewById(R.id.actionbar_right_textview_top_image);
		defset();
	}

	/**
	 * 设置默认subview的可见性 默认左、中、右ImageView可见
	 */
	private void defset() {
		setRightImageVisibility(true);
		setLeftImageVisibility(true);
		setCenterImageVisibility(true);
	}

	/**
	 * 设置左layout单击侦听器，实际设置在左ImageView上
	 * 
	 *
	 */
	public void setLeftLayoutClickListener(View.OnClickListener l) {
		// This is the same view that setLeftImageClickListener uses, so whichever of the two is
		// called last replaces the other's listener.
		actionbar_left_imageview.setOnClickListener(l);
	}

	/**
	 * 设置中间layout单击侦听器
	 * 
	 * 
	 */
	public void setCenterLayoutClickListener(View.OnClickListener l) {
		actionbar_center_layout.setOnClickListener(l);
	}

	/**
	 * 设置左ImageView单击侦听器
	 * 
	 *
	 */
	public void setLeftImageClickListener(View.OnClickListener l) {
		actionbar_left_imageview.setOnClickListener(l);
	}

	/**
	 * 设置中间ImageView单击侦听器
	 * 
	 * 
	 */
	public void setCenterImageClickListener(View.OnClickListener l) {
		actionbar_center_imageview.setOnClickListener(l);
	}

	/**
	 * 右ImageView单击侦听器
	 *
	 */
	public void setRightImageClickListener(View.OnClickListener l) {
		actionbar_right_imageview.setOnClickListener(l);
	}

	public void setCenterTextViewClickListener(View.OnClickListener l) {
		actionbar_center_textview.setOnClickListener(l);
	}

	public void setRightTextViewClickListener(View.OnClickListener l) {
		// The listener is bound to the whole right layout rather than the text view, so taps on
		// the top image or around the text also fire it.
		actionbar_right_layout.setOnClickListener(l);
	}

	public void setRightTextViewTopImage(int resid) {
		actionbar_right_textview_top_image.setImageResource(resid);
	}

	/**
	 * 设置actionbar 类型 目前无用
	 * 
	 * @param type
	 *
	 */
	public void setType(int type) {
	}

	public void setLeftLayoutCanClick(boolean type) {
		actionbar_left_imageview.setClickable(type);
	}

	public void setCenterLayoutCanClick(boolean type) {
		actionbar_center_layout.setClickable(type);
	}

	public void setCenterText(String text) {
		actionbar_center_textview.setText(text);
	}

	public void setRightText(String text) {
		// Showing text hides the right image with GONE so the text can take its space;
		// setRightImageVisibility(true) brings the image back.
		actionbar_right_textview.setVisibility(View.VISIBLE);
		actionbar_right_imageview.setVisibility(View.GONE);
		actionbar_right_textview.setText(text);
	}

	public void setCenterText(int id) {
		actionbar_center_textview.setText(id);
	}

	public void setRightText(int id) {
		actionbar_right_textview.setVisibility(View.VISIBLE);
		actionbar_right_imageview.setVisibility(View.GONE);
		actionbar_right_textview.setText(id);
	}

	public String getCenterTextview() {
		return actionbar_center_textview.getText().toString();
	}

	public String getRightTextview() {
		return actionbar_right_textview.getText().toString();
	}
	/**
	 * 右layout可见性
	 * 
	 */
	public void setRightLayoutVisibility(boolean flag) {
		// INVISIBLE keeps the slot's space in the layout, unlike the GONE used by setRightText and
		// switchMultipleChoiceMode.
		actionbar_right_layout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 右ImageView可见性
	 * 
	 * 
	 */
	public void setRightImageVisibility(boolean flag) {
		actionbar_right_imageview.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 左ImageView可见性
	 * 
	 * 
	 */
	public void setLeftImageVisibility(boolean flag) {
		actionbar_left_imageview.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 中间ImageView可见性
	 * 
	 * 
	 */
	public void setCenterImageVisibility(boolean flag) {
		actionbar_center_imageview.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}


	
	

	public void setCenterImage(Drawable drawable){
		actionbar_center_imageview.setImageDrawable(drawable);
	}

	
	public void setLeftImage(Drawable drawable){
		actionbar_left_imageview.setImageDrawable(drawable);
	}
	
	public void setRightImage(int id){
		actionbar_right_imageview.setImageResource(id);
	}
	public void setCenterImage(int id){
		actionbar_center_imageview.setImageResource(id);
	}
	public void setLeftImage(int id){
		actionbar_left_imageview.setImageResource(id);
	}
	
	public void setRightImage(Drawable drawable){
		actionbar_right_imageview.setImageDrawable(drawable);
	}
	
	public View getNavigationLayout(){
		return actionbar_center_layout;
	}

	/**
	 * switch to multiple choice mode.
	 * 
	 */
	public void switchMultipleChoiceMode(boolean bIncoming) {
		// Entering the mode shows the right layout and removes the right image. Leaving does the
		// reverse, and it uses GONE so the hidden view takes no space.
		actionbar_right_layout.setVisibility(bIncoming ? View.VISIBLE : View.GONE);

		actionbar_right_imageview.setVisibility(bIncoming ? View.GONE : View.VISIBLE);

		// Center clicks are disabled while selecting. The title becomes the formatted text with a
		// count of 0, or the default title on exit, so callers must update the count themselves
		// through setCenterText.
		setCenterLayoutCanClick(!bIncoming);
		setCenterText(bIncoming ? getResources().getString(R.string.zalrelor_netdisk_actionbar_text_1,
						0) : getResources().getString(R.string.zalrelor_netdisk_my_netdisk));
	}

	void setMultipleChoiceMode(boolean multipleChoiceMode) {
		isMultipleMode = multipleChoiceMode;
		if (isMultipleMode) {
			// Only the icon changes here; switchMultipleChoiceMode handles visibility.
			actionbar_right_imageview.setImageResource(R.drawable.zalrelor_common_menu_more);
		} else {
			actionbar_right_imageview.setImageResource(R.drawable.zalrelor_netdisk_yl_personal_space_image);
		}
	}

	public boolean isMultipleChoiceMode() {
		return isMultipleMode;
	}

	public void switchMultipleChoiceMode2(boolean multipleMode) {
		switchMultipleChoiceMode(multipleMode);
	}

	/**
	 * 显示上传或下载图标
	 */
	public void startTaskAnim() {
		if (actionbar_right_imageview != null) {
			// The icon is swapped rather than animated, and stopTaskAnim swaps back the
			// personal-space icon.
			actionbar_right_imageview.setImageResource(R.drawable.zalrelor_netdisk_yl_share_title_download);
		}
	}

	/**
	 * 恢复默认图标
	 */
	public void stopTaskAnim() {
		if (actionbar_right_imageview != null) {
			actionbar_right_imageview.setImageResource(R.drawable.zalrelor_netdisk_yl_personal_space_image);
		}
	}

	/**
	 * 判断动画是否在执行。
	 */
	public boolean isAnimRunning() {
		Drawable current = actionbar_right_imageview.getDrawable();
		// Drawables loaded from one resource share a ConstantState, so comparing states tells
		// whether the download icon is showing. A null drawable counts as not running.
		return current != null && current.getConstantState() == getResources().getDrawable(
				R.drawable.zalrelor_netdisk_yl_share_title_download).getConstantState();
	}
	/**
	 * 中间imageview旋转动画
	 * @param bExpand true 展开,  false 闭合
	 */
	public void centerImageRotate(boolean bExpand) {
		RotateAnimation ra ;
		if( bExpand){
			// The image rotates around its own center (0.5 of its width and height): from 0 to 180
			// degrees when expanding, and from 180 back to 0 when closing.
			ra = new RotateAnimation(0, 180, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}else{
			ra = new RotateAnimation(180, 0, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
        ra.setRepeatCount(0);
        // fillAfter keeps the end angle after the 500 ms run, so the image stays at that rotation
        // until the next call.
        ra.setFillAfter(true);
        ra.setDuration(500);
        actionbar_center_imageview.setAnimation(ra);
        actionbar_center_imageview.startAnimation(ra);
	}
	
}
