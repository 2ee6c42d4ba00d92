/*
 * Supplies grid cells from a list of maps, one map per cell. getView reuses convertView, sets the
 * image from the map's resource id, hides the text and image when the text is empty, and shows a
 * count badge only when a count is present and above zero.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;

import java.util.List;
import java.util.Map;

public class PhoneTelecontrolGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	
	/**
	 * Keys read from each item map: "text" must hold a String and "img" an Integer drawable id,
	 * while "count" is an optional Integer.
	 */
	public static final String TARGET_TEXT_NAME = "text";
	public static final String TARGET_IMG_NAME = "img";
	public static final String TARGET_COUNT_NAME = "count";
	
	private List<Map<String, Object>> list;
	
	public PhoneTelecontrolGridViewAdapter(Context context, List<Map<String, Object>> caogao){
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		list = caogao;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return list != null ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = layoutInflater.inflate(R.layout.security_find_phone_grid_item_layout, null);
		
		TextView tv = (TextView)convertView.findViewById(R.id.security_grid_item_textview);
		TextView count_tv = (TextView)convertView.findViewById(R.id.security_count_info_textview);
		ImageView iv = (ImageView)convertView.findViewById(R.id.security_grid_item_imageview);
		
		int imgResId = (Integer) list.get(position).get(TARGET_IMG_NAME);
		iv.setImageDrawable(mContext.getResources().getDrawable(imgResId));
		
		//Update item text
		String text = (String) list.get(position).get(TARGET_TEXT_NAME);
		
		// An empty text string makes a blank cell, with its text and image hidden and clicking
		// turned off.
		if (text.equals("")) {
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else {
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		}
		tv.setText(text);
		
		 
		if( list.get(position).containsKey(TARGET_COUNT_NAME) == false){
			
			count_tv.setVisibility(View.GONE);
		}else{
			// A count of 0 or less hides the badge; a count of 3 shows "3".
			int count = ((Integer) list.get(position).get(TARGET_COUNT_NAME)).intValue();
			if( count > 0 ){
				
				count_tv.setText(""+count);
				count_tv.setVisibility(View.VISIBLE);
				
			} else {
				
					count_tv.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
