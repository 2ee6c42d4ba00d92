/*
 * Caches the child views of one grid cell by id, hands them out through getters, and keeps a
 * checked flag drawn as an on or off check image behind imageView2. Each setChecked call also
 * wires a tap on imageLayout that flips the flag and reports the public position field to the
 * listener. toggle does the same but reports the position it is given.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;

/**
 * 
 * @ClassName: GridViewItem 
 * @Description: gridview的单项表示
 */
public class GridViewItem extends LinearLayout{
	   /**
	    * Called after the flag flips through toggle or an imageLayout tap, with the cell position,
	    * this view and the new state.
	    */
	   public interface  OnCheckedChangeListener{
	    	public void onCheckedChanged(int position, View view, boolean isChecked);
	    }
	    private RelativeLayout relativeLayout;
	    private ImageView imageView;
	    private ImageView imageView1;
	    private LinearLayout imageLayout;
	    private ImageView imageView2;
	    private LinearLayout coverTextViewLayout;
	    private TextView textViewLeft;
	    private TextView textViewRight;
	    private TextView textView1;
	    private Button button;
	    boolean isChecked;
	    /**
	     * Never assigned here; an imageLayout tap reports whatever value the owner last stored.
	     */
	    public int position;
	    
	    public GridViewItem(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        findView();
	    }

	    public GridViewItem(Context context) {
	        this(context, null);
	    }
	    
		/**
		 * A lookup returns null while the XML children are not yet attached, so the run from the
		 * constructor can leave the fields null until onFinishInflate repeats it.
		 */
		public void findView() {
			relativeLayout = (RelativeLayout)findViewById(R.id.grid_view_item_relativelayout);
			imageView = (ImageView) findViewById(R.id.grid_view_item_imageView);
			imageView1 = (ImageView) findViewById(R.id.grid_view_item_imageView_1);
			imageLayout = (LinearLayout) findViewById(R.id.grid_view_item_image_layout);
			imageView2 = (ImageView) findViewById(R.id.grid_view_item_imageView_2);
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
	    
	    //b:true代表选中，false代表没选中
	    public void setChecked(boolean b) {
	    	isChecked = b;
	    	imageView2.setBackgroundResource(isChecked?R.drawable.zalrelor_btn_check_on:R.drawable.zalrelor_btn_check_off);
	    	// The listener is replaced, not stacked, on every call; until setChecked is first
	    	// called, this class attaches no tap handling to imageLayout.
	    	imageLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Going through setChecked redraws the icon and reinstalls this listener
					// before the callback runs; e.g. false becomes true, then
					// onCheckedChanged(position, this, true) follows.
					setChecked(!isChecked);
					if(onCheckedChangeListener != null){
		    			onCheckedChangeListener.onCheckedChanged(position, GridViewItem.this, isChecked);
		    		}
				}
			});
	    }
	    
	    public boolean isChecked() {
	    	return isChecked;
	    }
	    
	    /**
	     * Unlike the tap path, the argument is reported and the position field is left unchanged.
	     */
	    public void toggle(int position) {
	    	setChecked(!isChecked);
	    	if(onCheckedChangeListener != null){
    			onCheckedChangeListener.onCheckedChanged(position, this, isChecked);
    		}
	    }


		public ImageView getImageView() {
			return imageView;
		}


		public ImageView getImageView1() {
			return imageView1;
		}


		public ImageView getImageView2() {
			return imageView2;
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


		public Button getButton() {
			return button;
		}


		public boolean ismChecked() {
			return isChecked;
		}


		public RelativeLayout getRelativeLayout() {
			return relativeLayout;
		}


		private OnCheckedChangeListener onCheckedChangeListener;

	    /**
	     * A null argument is ignored, so a listener once set cannot be cleared here.
	     */
	    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {

	        if (onCheckedChangeListener != null) {
	        	this.onCheckedChangeListener = onCheckedChangeListener;
	        }

	    }
}
