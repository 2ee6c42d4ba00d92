/*
 * Image-folder grid cell that caches its child views by id and shows its Checkable state as the
 * checked or unchecked multichoice background of the relativeLayout child. Because it is
 * Checkable, a list or grid in choice mode can set the state directly. setChecked only redraws,
 * while toggle redraws and also tells the registered listener. View lookups run in the constructor
 * and again after inflation.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;

/**
 * 
 * @ClassName: GridViewItemImgFolder 
 * @Description: 图片文件夹使用
 */
public class GridViewItemImgFolder extends LinearLayout implements Checkable{
    public interface OnCheckedChangeListener {
    	public void onCheckedChanged(View view, boolean isChecked);
    }
    private RelativeLayout relativeLayout;
    private ImageView imageView;
    private LinearLayout coverTextViewLayout;
    private TextView textViewLeft;
    private TextView textViewRight;
    private TextView textView1;
    private boolean isChecked;
    private OnCheckedChangeListener onCheckedChangeListener;
    
    
    public GridViewItemImgFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView();
    }
	
    public GridViewItemImgFolder(Context context) {
        this(context, null);
    }
    
	/**
	 * Lookups return null before the XML children are attached, hence the second run from
	 * onFinishInflate.
	 */
	public void findView() {
		relativeLayout = (RelativeLayout)findViewById(R.id.grid_view_item_relativelayout);
		imageView = (ImageView) findViewById(R.id.grid_view_item_imageView);
		coverTextViewLayout = (LinearLayout) findViewById(R.id.grid_view_item_cover_textView_layout);
		textViewLeft = (TextView) findViewById(R.id.grid_view_item_textView_left);
		textViewRight = (TextView) findViewById(R.id.grid_view_item_textView_right);
		textView1 = (TextView) findViewById(R.id.grid_view_item_textView_1);
	}


    @Override
    protected void onFinishInflate() {
    	findView();
    	super.onFinishInflate();
    }
    
    
	@Override
	public void setChecked(boolean b) {
    	isChecked = b;
    	// Depends on findView having resolved relativeLayout; calling this before inflation
    	// finishes dereferences a null field.
    	relativeLayout.setBackgroundResource(isChecked?R.drawable.zalrelor_netdisk_grid_view_item_selector_multichoice_checked:R.drawable.zalrelor_netdisk_grid_view_item_selector_multichoice_unchecked);
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
    	// Flips first, then passes the new state, so a listener sees true after an unchecked item
    	// is toggled.
    	setChecked(!isChecked);
    	if(onCheckedChangeListener != null){
			onCheckedChangeListener.onCheckedChanged(this, isChecked);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public LinearLayout getCoverTextViewLayout() {
		return coverTextViewLayout;
	}


	public TextView getTextViewLeft() {
		return textViewLeft;
	}


	public TextView getTextViewRight() {
		return textViewRight;
	}
	

	public TextView getTextView1() {
		return textView1;
	}


	public boolean ismChecked() {
		return isChecked;
	}


	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}



    /**
     * Null is ignored, leaving any earlier listener in place.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {

        if (onCheckedChangeListener != null) {
        	this.onCheckedChangeListener = onCheckedChangeListener;
        }

    }
}
