/*
 * Parses the JSON reply to a recycle-bin query into header fields, body status fields and a flat
 * list of DataItem rows ready for display. parse reads the header and body first, then fills the
 * list in one of two shapes. With a non-empty summary, a date row goes before the first contact of
 * each summarized date; without one, only contact rows are produced. getDataItem returns the list
 * built by the last parse that found data.
 */
package com.zalrelor.android.recyclebin.contact;

import com.zalrelor.android.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryResBean extends ResBean {
	private static final String TAG= "QueryResBean";
	private Map<String,String> summaryMap;
	/**
	 * Stays null until a parse finds a non-empty data array, so callers can get null rather than
	 * an empty list.
	 */
	private List<DataItem> dataItem;
	
	public QueryResBean() {
		super();
	}
	
	@Override
	public void parse(String msg) throws JSONException {
		// Each getString on the header and body throws JSONException when its key is absent, so a
		// reply missing any of these six fields fails before any rows are built.
		JSONObject jo = new JSONObject(msg);
		JSONObject h = jo.getJSONObject(RecProtocal.TAG_HEADER);
		this.setVersion(h.getString(RecProtocal.TAG_VERSION));
		this.setSource(h.getString(RecProtocal.TAG_SOURCE));
		this.setSence(h.getString(RecProtocal.TAG_SENCE));

		JSONObject b = jo.getJSONObject(RecProtocal.TAG_BODY);
		this.setStatus(b.getString(RecProtocal.TAG_STATUS));
		this.setMessage(b.getString(RecProtocal.TAG_MESSAGE));
		this.setStrategy(b.getString(RecProtocal.TAG_STRATEGY));

		// 有summary时按删除日期分组，在每组明细前插入日期项（dataType 1：日期项，2：明细项）
		JSONArray summaryArray = b.optJSONArray(RecProtocal.TAG_SUMMARY);

		if(summaryArray != null){
			int len = summaryArray.length();
			if (len > 0) {
				if (summaryMap == null) {
					summaryMap = new HashMap<String,String>();	
				}else {
					summaryMap.clear();
				}
				for (int i=0;i<len;i++) {
					// Each summary entry maps delDate to delCnt; if two entries share a date, the
					// later count wins.
					summaryMap.put(summaryArray.getJSONObject(i).getString(RecProtocal.TAG_DelDATE), summaryArray.getJSONObject(i).getString(RecProtocal.TAG_DELCNT));
				}
				JSONArray dataArray = b.optJSONArray(RecProtocal.TAG_DATA);
				if(dataArray != null){
					len = dataArray.length();
					if (len > 0) {
						this.dataItem = new ArrayList<DataItem>();
						for (int i=0;i<len;i++) {
							DataItem item = new DataItem();
							item.delTime = dataArray.getJSONObject(i).getString(RecProtocal.TAG_DELTIME);
							item.guid = dataArray.getJSONObject(i).getString(RecProtocal.TAG_GUID);
							item.tel = dataArray.getJSONObject(i).getString(RecProtocal.TAG_TEL);
							item.name = dataArray.getJSONObject(i).getString(RecProtocal.TAG_NAME);
							item.delDate = dataArray.getJSONObject(i).getString(RecProtocal.TAG_DelDATE);
							// Only the first contact of a date finds a count here, because the
							// date is removed below once its header is added; later contacts of
							// that date get null.
							item.delCount = summaryMap.get(item.delDate);
							item.dataType = 2;
							if(item.delCount != null && !item.delCount.equals("")){
								DataItem dateItem = new DataItem();
								dateItem.dataType = 1;
								dateItem.delDate = item.delDate;
								dateItem.delCount = item.delCount;
								dataItem.add(dateItem);
								// Removing the date keeps one header per date. Example: summary
								// {d1:2} and data [a(d1), b(d1)] give [header d1 count 2, a, b].
								// With data [a(d1), c(d2), b(d1)], b follows c with no second
								// header, so data must arrive grouped by date.
								summaryMap.remove(item.delDate);
							}
							dataItem.add(item);
						}
					} else {
						Log.error(TAG, "data is null"+msg);
					}
				} else {
					Log.error(TAG, "data is null"+msg);
				}
			} else {
				Log.error(TAG, "summary is null");
				// An empty summary array falls back to a flat list of contact rows whose delCount
				// stays empty.
				JSONArray dataArray = b.optJSONArray(RecProtocal.TAG_DATA);
				if(dataArray != null){
					int dataLen = dataArray.length();
					if (dataLen > 0) {
						this.dataItem = new ArrayList<DataItem>();
						for (int i=0;i<dataLen;i++) {
							DataItem item = new DataItem();
							item.delTime = dataArray.getJSONObject(i).getString(RecProtocal.TAG_DELTIME);
							item.guid = dataArray.getJSONObject(i).getString(RecProtocal.TAG_GUID);
							item.tel = dataArray.getJSONObject(i).getString(RecProtocal.TAG_TEL);
							item.name = dataArray.getJSONObject(i).getString(RecProtocal.TAG_NAME);
							item.delDate = dataArray.getJSONObject(i).getString(RecProtocal.TAG_DelDATE);
							item.dataType = 2;
							dataItem.add(item);
						}
					} else {
						Log.error(TAG, "data is null"+msg);
					}
				} else {
					Log.error(TAG, "data is null"+msg);
				}
			}

		}else {
			Log.error(TAG, "summary is null");
			JSONArray dataArray = b.optJSONArray(RecProtocal.TAG_DATA);
			if(dataArray != null){
				int len = dataArray.length();
				if (len > 0) {
					this.dataItem = new ArrayList<DataItem>();
					for (int i=0;i<len;i++) {
						DataItem item = new DataItem();
						item.delTime = dataArray.getJSONObject(i).getString(RecProtocal.TAG_DELTIME);
						item.guid = dataArray.getJSONObject(i).getString(RecProtocal.TAG_GUID);
						item.tel = dataArray.getJSONObject(i).getString(RecProtocal.TAG_TEL);
						item.name = dataArray.getJSONObject(i).getString(RecProtocal.TAG_NAME);
						item.delDate = dataArray.getJSONObject(i).getString(RecProtocal.TAG_DelDATE);
						item.dataType = 2;
						dataItem.add(item);
					}
				} else {
					Log.error(TAG, "data is null"+msg);
				}
			} else {
				Log.error(TAG, "data is null"+msg);
			}
		}
	}

	public List<DataItem> getDataItem() {
		return dataItem;
	}

}
