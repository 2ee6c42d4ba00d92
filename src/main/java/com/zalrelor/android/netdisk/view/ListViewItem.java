/*
 * Row view for a list that shows a photo, a name, a phone number and a file size, plus an action
 * layout, an image button and a custom checkbox. It finds each of these by id and hands them out
 * through getters. The lookups run in the constructor and again in onFinishInflate, since children
 * declared in XML exist only after inflation. The photo getter also resets an edge setting every
 * time it is called.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.component.AnomalousCircleImageView;

/**
 * 
 * @ClassName: ListViewItem 
 * @Description: listview的单选项
 */
public class ListViewItem extends LinearLayout{
	/**
	 * 主布局
	 */
	private LinearLayout mainLayout;
	/**
	 * 头像
	 */
	private AnomalousCircleImageView imageView;
	/**
	 * 文件类型图标或者图片缩略图
	 */
	private ImageView imageView2;
	/**
	 * 联系人名称
	 */
	private TextView textView1;
	/**
	 * 联系人电话
	 */
	private TextView textView2;
	/**
	 * 文件大小
	 */
	private TextView textView3;
	/**
	 * 子布局中的按钮布局
	 */
	private LinearLayout layout;
	/**
	 * 按钮：更多、其他操作等按钮
	 */
	private Button button;
	/**
	 * 按钮：如下载
	 */
	private ImageView imgButton;
	/**
	 * 选择框
	 */
	private CustomCheckBox checkBox;
	
	public ListViewItem(Context context) {
		this(context, null);
	}

	public ListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		findView();
	}

	/**
	 * Fields whose id is not among the current children stay null.
	 */
	private void findView() {
		imageView = (AnomalousCircleImageView)findViewById(R.id.listview_item_imageview_photo);
		textView1 = (TextView)findViewById(R.id.listview_item_textview_name);
		textView2 = (TextView)findViewById(R.id.listview_item_textview_phone_num);
		textView3 = (TextView)findViewById(R.id.listview_item_textview_fileSize);
		mainLayout = (LinearLayout)findViewById(R.id.listview_item_main_layout);
		layout = (LinearLayout)findViewById(R.id.listview_item_linearlayout);
		imgButton = (ImageView)findViewById(R.id.listview_item_img_btn);
		checkBox = (CustomCheckBox)findViewById(R.id.listview_item_checkbox);
	}

	@Override
	protected void onFinishInflate() {
		// Repeated here because, during construction from XML, the children are not attached yet
		// and the first lookup finds nothing.
		findView();
		super.onFinishInflate();
	}

	/**
	 * Every call passes 0 to setEdgeBpId before returning, so any other value set on the view
	 * earlier is overwritten whenever this getter is used.
	 */
	public AnomalousCircleImageView getImageView() {
		imageView.setEdgeBpId(0);
		return imageView;
	}

	public ImageView getImageView2() {
		return imageView2;
	}

	public TextView getTextView1() {
		return textView1;
	}

	public TextView getTextView2() {
		return textView2;
	}

	public TextView getTextView3() {
		return textView3;
	}

	public LinearLayout getMainLayout() {
		return mainLayout;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public Button getButton() {
		return button;
	}

	public ImageView getImgButton() {
		return imgButton;
	}

	public CustomCheckBox getCheckBox() {
		return checkBox;
	}
}
