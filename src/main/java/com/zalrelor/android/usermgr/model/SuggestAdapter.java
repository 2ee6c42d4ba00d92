/*
 * Offers email-style completions for a typed user name by filtering a string-array resource of
 * suffixes. performFiltering builds the candidate list from the constraint, and publishResults
 * replaces the adapter contents with it. The suffix array is loaded once and then kept.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.coolwind.R;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<String> implements Filterable {

	/**
	 * Created lazily by getFilter, so every caller shares one filter and its state.
	 */
	private SuggestFilter filter;
	private Context mContext;
	/**
	 * Starts empty so the first filtering pass loads the resource array, which is then reused
	 * while it stays non-empty.
	 */
	private String[] suggestArray = new String[]{};

	public SuggestAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return super.getView(position, convertView, parent);
	}

	// 需要过滤数据的话，必须实现并注册可过滤的Filter
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SuggestFilter();
		}

		return filter;
	}

	private class SuggestFilter extends Filter {
		// 对数据进行匹配过滤
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint yields an empty result, so publishResults clears the list
			// and invalidates the adapter.
			if (constraint != null && (constraint.length() != 0)) {
				ArrayList<String> values = new ArrayList<String>();
				
				if(suggestArray.length == 0){
					suggestArray = mContext.getResources().getStringArray(R.array.username_suggestion_suffix_list);
				}
				
				String username = constraint.toString();
				
				// The list is rebuilt from the trimmed name on every pass.
				{
					username = username.trim();
					if(username.contains("@")){
						String suffixStr=username.substring(username.indexOf("@"));
						for(String suff: suggestArray){
							if(suff.startsWith(suffixStr))
								values.add(username.substring(0, username.indexOf("@")) + suff);
						}
					} else {
						for(String suff: suggestArray){
							values.add(username + suff);
						}
					}
				}
				
				results.values = values;
				results.count = values.size();
			} else {
				ArrayList<String> values = new ArrayList<String>();
				results.values = values;
				results.count = values.size();
			}

			return results;
		}

		// 把匹配的结果显示出来
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Runs on the UI thread after filtering finishes, replacing all previous suggestions.
			SuggestAdapter.this.clear();
			if (results.count > 0) {
				for (String username : (ArrayList<String>) results.values) {
					SuggestAdapter.this.add(username);
				}
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
