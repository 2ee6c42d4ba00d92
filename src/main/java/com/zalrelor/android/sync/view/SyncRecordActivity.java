/*
 * Shows a history of contact sync runs as a list grouped by day. getViewData reads the saved
 * records from SyncRecordPreferences and flattens them into the shared data field: one map per
 * row, either a day header or a sync entry. EfficientAdapter then reads that list by position and
 * key to pick a layout and fill its text views. Records are shown from the last stored to the
 * first, and the list is cleared when the activity is destroyed.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.provider.preferences.SyncRecordPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBtnBack;
	/**
	 * Rows in display order: maps with layouttype "0" carry only "title", and maps with "1" carry
	 * syncEndTime, syncEndResult, syncTime, localSyncData and serverSyncData, all as strings.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private EfficientAdapter myAdapter;
	private long mTime;
	public final String TIME_1_FORMAT = "yyyy-MM-dd HH:mm";
	public final String TIME_2_FORMAT = "yyyy-MM-dd";
	public final String TIME_3_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private final String SYNC_RECORD_SIGNAL = " : ";
	/**
	 * Two spaces that separate the add, update and delete parts of each sync summary line.
	 */
	private final String SYNC_BLACK_SIGNAL = "  ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_record_screen);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mBtnBack = (ImageView) findTitleLeftView();
		TextView titleText = (TextView) findTitleAbsMiddleView();
		titleText.setText(getString(R.string.sync_record));

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// Fills data before the adapter is attached, so the list's first layout already has every
		// row.
		getViewData();

		myAdapter = new EfficientAdapter(getApplicationContext());
		listView.setAdapter(myAdapter);
		mBtnBack.setOnClickListener(this);

	}

	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// Only the title bar's left image closes the screen; clicks from any other id are ignored.
		case R.id.common_title_left_img:
			finish();
			break;
		default:
			break;
		}
	}

	private List<Map<String, Object>> getViewData() {
		Map<String, Object> map = new HashMap<String, Object>();
		SimpleDateFormat simpleUtcTimeFormat = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat simpleUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SyncRecordPreferences sync = new SyncRecordPreferences(getApplicationContext(),
				"sync_records");
		ArrayList<SyncRecordPreferences.syncResultData> list = (ArrayList<SyncRecordPreferences.syncResultData>) sync
				.getListUnite("contacts");
		// With no stored records the loop never runs and data stays empty, so the list shows
		// nothing.
		int count = list.size();
		// Walks backwards so the last stored record is shown first. A header is emitted when the
		// record is the first one visited or its day differs from the record shown just before it.
		// For example, with records 0, 1 and 2, where 2 and 1 share a day and 0 is earlier, the
		// rows are: header, 2, 1, header, 0.
		for (int index = count -1; index >= 0; index--) {
			String time;
			if (index == count -1) {
				map = new HashMap<String, Object>();
				map.put("layouttype", "0");
				Date date = new Date(list.get(index).syncEndtime);
				time = simpleUtcTimeFormat.format(date);
				String titleDate = simpleUtcDateFormat.format(date);
				// The header reads the localized "today" string when the record falls on the
				// current calendar date, otherwise the yyyy-MM-dd date.
				if (isOnTody(list.get(index).syncEndtime)){
					map.put("title", getString(R.string.cooperation_today));
				}else {
					map.put("title", titleDate);
				}
				data.add(map);
			}else{
				// The record at index + 1 is the one emitted just before this one, so this check
				// detects a change of day between adjacent entries.
				if (!isOnSameDay(list.get(index).syncEndtime, list.get(index + 1).syncEndtime)) {
					map = new HashMap<String, Object>();
					map.put("layouttype", "0");
					Date date = new Date(list.get(index).syncEndtime);
					time = simpleUtcTimeFormat.format(date);
					String titleDate = simpleUtcDateFormat.format(date);
					if (isOnTody(list.get(index).syncEndtime)){
						map.put("title", getString(R.string.cooperation_today));
					}else {
						map.put("title", titleDate);
					}
					data.add(map);
				}else{
					Date date = new Date(list.get(index).syncEndtime);
					time = simpleUtcTimeFormat.format(date);
				}
			}
			
			map = new HashMap<String, Object>();
			map.put("layouttype", "1");
			map.put("syncEndTime", time);
			// Only a status exactly equal to "128" is stored as "0", which getView shows as
			// success. Null, empty or any other status becomes "1", which is shown as failure.
			if(!TextUtils.isEmpty(list.get(index).syncStatus)){
				if("128".equals(list.get(index).syncStatus)){
					map.put("syncEndResult", "0");
				} else {
					map.put("syncEndResult", "1");
				}
			} else {
				map.put("syncEndResult", "1");
			}
			// Each of the three counts gets a localized label before it and the R.string.tiao text
			// after it, and the parts are joined by two spaces. The server line below follows the
			// same pattern.
			String localSyncResult = getString(R.string.sync_record_add)
					+ list.get(index).syncLocalAddNumber + getString(R.string.tiao) +SYNC_BLACK_SIGNAL
					+ getString(R.string.sync_record_update)
					+ list.get(index).syncLocalUpdateNumber + getString(R.string.tiao) +SYNC_BLACK_SIGNAL
					+ getString(R.string.sync_record_delete)
					+ list.get(index).syncLocalDeleteNumber + getString(R.string.tiao);
			String serverSyncResult = getString(R.string.sync_record_add)
					+ list.get(index).syncServerAddNumber + getString(R.string.tiao) +SYNC_BLACK_SIGNAL
					+ getString(R.string.sync_record_update)
					+ list.get(index).syncServerUpdateNumber + getString(R.string.tiao) +SYNC_BLACK_SIGNAL
					+ getString(R.string.sync_record_delete)
					+ list.get(index).syncServerDeleteNumber + getString(R.string.tiao);
			// Duration in whole seconds, truncated by integer division: for example, begin 1000 ms
			// and end 3500 ms give 2500 / 1000 = 2, shown as "2 s".
			long allTime = (list.get(index).syncEndtime -list.get(index).syncbegintime)/1000;
			map.put("syncTime", allTime + " s");
			
			map.put("localSyncData", localSyncResult);
			map.put("serverSyncData", serverSyncResult);
			
			data.add(map);
 		}
		return data;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops all row maps and the list reference when the activity goes away.
		if (data != null) {
			data.clear();
			data = null;
		}

	}

	/**
	 * Serves rows straight from the activity's data list, with position used as both item and id.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Matches the two layouttype values "0" and "1", which are also used directly as view type
		 * numbers.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// If the map's layouttype is missing or not a number, the parse fails and the base
			// adapter's type is kept.
			int type = super.getItemViewType(position);
			try {
				type = Integer.parseInt((String) data.get(position).get(
						"layouttype"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder = new ViewHolder();
			// A new row is inflated per type only when no recycled view is given; its holder is
			// stored as the view's tag and read back on reuse.
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.customcategory,
							null);
					holder.title = (TextView) convertView
							.findViewById(android.R.id.title);
					holder.recoverView = convertView;
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.sync_record_info,
							null);
					holder.syncEndTime = (TextView) convertView
							.findViewById(R.id.sync_end_time);
					holder.syncEndResult = (TextView) convertView
							.findViewById(R.id.sync_result_tip);
					holder.syncTime = (TextView) convertView
							.findViewById(R.id.sync_all_time);
					holder.localSyncData = (TextView) convertView
							.findViewById(R.id.local_data_info);
					holder.serverSyncData = (TextView) convertView
							.findViewById(R.id.server_data_info);
					
					holder.recoverView = convertView;
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Holder fields that belong to the other layout stay null, so each null check skips
			// text that this row type does not have.
			if (holder.title != null && data != null
					&& data.get(position) != null)
				holder.title.setText((String) data.get(position).get("title"));
			if (holder.syncEndResult != null && data != null
					&& data.get(position) != null){
				String result =  (String) data.get(position).get("syncEndResult");
				if (!TextUtils.isEmpty(result)){
					// "0" sets the success text in the #0093db color and "1" sets the failure text
					// in #FF0000; any other value leaves the view unchanged.
					if ("0".equalsIgnoreCase(result)){
						holder.syncEndResult.setText(getString(R.string.record_sync_contacts_success));
						holder.syncEndResult.setTextColor(Color.parseColor("#0093db"));
					}else if ("1".equalsIgnoreCase(result)){
						holder.syncEndResult.setText(getString(R.string.record_sync_contacts_failed));
						holder.syncEndResult.setTextColor(Color.parseColor("#FF0000"));
					}
				}
			}
				
			if (holder.syncTime != null && data != null
					&& data.get(position) != null){
				holder.syncTime.setText(getString(R.string.record_sync_time) +(String) data.get(position).get("syncTime"));
			}
			if (holder.syncEndTime != null && data != null
					&& data.get(position) != null)
				holder.syncEndTime.setText((String) data.get(position).get(
						"syncEndTime"));
			if (holder.localSyncData != null && data != null
					&& data.get(position) != null){
				String temp = (String) data.get(position).get(
						"localSyncData");
				holder.localSyncData.setText(temp);
			}
					
			if (holder.serverSyncData != null && data != null
					&& data.get(position) != null){
				String temp = (String) data.get(position).get(
						"serverSyncData");
				holder.serverSyncData.setText(temp); }
			return convertView;
		}

		public class ViewHolder {
			public TextView title;
			public TextView syncEndTime;
			public TextView syncEndResult;
			public TextView syncTime;
			public TextView localSyncData;
			public TextView serverSyncData;
			public View recoverView;
		}
	}

	/**
	 * 为同步数据设置下划线、颜色和字号
	 * 
	 * @param buffer
	 *            待设置显示的字符串
	 * @param color
	 *            设置字体显示的颜色
	 */
	private SpannableStringBuilder setShowData(String buffer, String color,
			int size) {
		// Underline, color and absolute text size each cover the full string, from 0 to its
		// length. Color.parseColor throws if the color string cannot be parsed.
		SpannableStringBuilder spannable = new SpannableStringBuilder(buffer);
		CharacterStyle span = new UnderlineSpan();
		spannable.setSpan(span, 0, buffer.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan span_color = new ForegroundColorSpan(
				Color.parseColor(color));
		spannable.setSpan(span_color, 0, buffer.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle span_size = new AbsoluteSizeSpan(size);
		spannable.setSpan(span_size, 0, buffer.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	/**
	 * 为已删除个数设置字体颜色
	 * 
	 * @param buffer
	 *            待设置显示的字符串
	 * @param color
	 *            设置字体显示的颜色
	 */
	private SpannableStringBuilder setDeleteDataStyle(String buffer,
			String color, int size) {
		boolean flag = false;
		SpannableStringBuilder spannable = new SpannableStringBuilder(buffer);
		SpannableStringBuilder oldspannable = new SpannableStringBuilder(buffer);
		ForegroundColorSpan span_color;
		CharacterStyle span_size = new AbsoluteSizeSpan(size);
		// Takes the number between the last space and the final character. For example, "del 12t"
		// gives pos 3 and substring(4, 6) = "12". A non-numeric piece there makes Integer.parseInt
		// throw.
		int pos = buffer.lastIndexOf(" ");
		if (-1 != pos) {
			String deleteNumber = buffer.substring(pos + 1, buffer.length() - 1);
			if (!TextUtils.isEmpty(deleteNumber)) {
				int delete = Integer.parseInt(deleteNumber);
				// A positive count gets the color over just the digits plus size over the whole
				// string. Zero or a negative count returns the copy with size only, and when no
				// number is found the plain copy is returned.
				if (delete > 0) {
					span_color = new ForegroundColorSpan(Color.parseColor(color));
					spannable.setSpan(span_color, pos + 1, buffer.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(span_size, 0, buffer.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					flag = true;
				} else {
					oldspannable.setSpan(span_size, 0, buffer.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return flag ? spannable : oldspannable;
	}

	/**
	 * Formats both the given time and the current time as yyyy-MM-dd in the default time zone, and
	 * compares the strings to decide whether they fall on the same calendar day.
	 */
	private boolean isOnTody(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date da1 = new Date(time);

		long mTime1 = new Date().getTime();

		Date da2 = new Date(mTime1);
		String dateTime1 = sdf.format(da1);
		String dateTime2 = sdf.format(da2);
		if (TextUtils.isEmpty(dateTime1) || TextUtils.isEmpty(dateTime2))
			return false;
		if (dateTime1.equals(dateTime2))
			return true;
		else
			return false;
	}

	/**
	 * Same string comparison as isOnTody, but between the two given times, so times on either side
	 * of local midnight count as different days.
	 */
	private boolean isOnSameDay(long time1, long time2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date da1 = new Date(time1);
		Date da2 = new Date(time2);
		String dateTime1 = sdf.format(da1);
		String dateTime2 = sdf.format(da2);
		if (TextUtils.isEmpty(dateTime1) || TextUtils.isEmpty(dateTime2))
			return false;
		if (dateTime1.equals(dateTime2))
			return true;
		else
			return false;
	}

	private void setPvValue(String id, int currentValue) {
	}

	private void setUvValue(String id, int currentValue) {
	}

}
