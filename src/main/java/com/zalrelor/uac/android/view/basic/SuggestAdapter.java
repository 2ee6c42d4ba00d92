/*
 * Supplies username completions for an auto-complete field by appending suffixes from a
 * string-array resource to what the user typed. PromptFilter builds the list on Filter's worker
 * thread, then posts the update to the main looper. The publishing flag and latestResults let
 * rapid keystrokes share one posted update that applies only the newest results. When
 * ignorePhoneNum is set, numeric or non-ASCII input gets no suggestions.
 */
package com.zalrelor.uac.android.view.basic;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<String> implements Filterable {
	private static final String TAG = "SuggestAdapter";
	
	private PromptFilter filter = null;
	private String[] promptArray = null;
	
	/**
	 * True while a posted list update is pending; results arriving meanwhile replace the pending ones.
	 */
	boolean publishing = false;

	private Handler handler = null;
	private boolean ignorePhoneNum = false;
	
	public SuggestAdapter(Context context, int textViewResourceId, boolean ignorePhoneNum) {
		super(context, textViewResourceId);
		promptArray = context.getResources().getStringArray(R.array.username_prompt_suffix_list);
		filter = new PromptFilter();
		handler = new Handler(context.getMainLooper());
		this.ignorePhoneNum = ignorePhoneNum;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Rendering a row clears the pending flag, so the next publishResults posts a fresh
    	// update.
    	publishing = false;
        return super.getView(position, convertView, parent);
    }
	
	@Override
	public Filter getFilter() {
		return filter;
	}

	class PromptFilter extends Filter {
		
		private FilterResults latestResults = null;
		
		@Override	//后台线程按照输入字符过滤候选列表
		protected FilterResults performFiltering(CharSequence key) {
			FilterResults results = new FilterResults();
			
			if(key == null || key.length() == 0){	//无效的key
				
				ArrayList<String> values = new ArrayList<String>();
				results.values = values;
				results.count = values.size();
				
				return results;
			}
			
			if(ignorePhoneNum){ //不处理电话号码
				String keyStr = key.toString();
				// Returns a FilterResults with count 0 and no values. publishResults then takes
				// the count-0 branch and invalidates the list without reading values.
				if(TextUtils.isNumberic(keyStr) || !TextUtils.isAscii(keyStr)){
					return results;//直接跳出
				}
			}
			
			ArrayList<String> values = new ArrayList<String>();
			
			String newUsername = key.toString();	//当前输入的前缀内容
			// The completions are built for every key, so a repeated key gives the same list.
			{
				
				newUsername = newUsername.trim();	//截取到的当前输入的前缀内容
				if(newUsername.contains("@")){
					String pre = newUsername.substring(0, newUsername.indexOf("@"));	//@前输入的内容
					String suffix = newUsername.substring(newUsername.indexOf("@"));//@，@后输入的内容
					for(String prompt : promptArray){
						if(prompt.startsWith(suffix)){
							values.add(pre + prompt);
						}
					}
				}
				else{
					for(String prompt : promptArray){
						values.add(newUsername + prompt);
					}
				}
			}
			
			results.values = values;
			results.count = values.size();
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override	//更新候选列表到主线程完成
		protected void publishResults(CharSequence constraint, final FilterResults results) {
			// Stored before the flag check, so a Runnable still waiting in the queue applies these
			// newer results when it runs.
			latestResults = results;
			if(publishing){
				LOG.d(TAG, "publish results doing, replace ...");
			}
			else{
				publishing = true;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try{
							clear();
							if(latestResults.count > 0){
								for(String val : (ArrayList<String>)latestResults.values){
									add(val);
								}
								notifyDataSetChanged();
							}
							else{
								notifyDataSetInvalidated();
							}
						}
						finally{
							// Cleared in finally so that a failure while adding items does not
							// block later updates.
							publishing = false;
						}
					}
					
				});
				
			}
			
		}
		
	}
}
