/*
 * Parses a JSON query reply into header and body fields on ResBean and a flat list of DataItem
 * rows. When the body has a non-empty summary array, its delDate-to-delCount pairs are loaded into
 * summaryMap. That map is used to insert one separator row ahead of the first data row of each
 * listed date; without a summary, only plain rows are built. Header and body values are read with
 * getString, so a missing key aborts parsing with JSONException, while summary and data are
 * optional arrays.
 */
package com.zalrelor.android.recycled.contact;

import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryResBean extends ResBean {
    private static final String TAG = "QueryResBean";

    /**
     * Stays null until a parse sees a non-empty data array; a later parse with an empty or missing
     * data array leaves the earlier list in place.
     */
    private List<DataItem> dataItem;
    /**
     * Date-to-count lookup. Entries are removed as their separator is emitted, so after parsing it
     * holds only dates that had no data rows.
     */
    private Map<String, String> summaryMap;

    @Override
    public void parse(String msg) throws JSONException {
        JSONObject jo = new JSONObject(msg);
        JSONObject header = jo.getJSONObject(RecProtocal.TAG_HEADER);
        this.setVersion(header.getString(RecProtocal.TAG_VERSION));
        this.setSource(header.getString(RecProtocal.TAG_SOURCE));
        this.setSence(header.getString(RecProtocal.TAG_SENCE));

        JSONObject body = jo.getJSONObject(RecProtocal.TAG_BODY);
        this.setStatus(body.getString(RecProtocal.TAG_STATUS));
        this.setMessage(body.getString(RecProtocal.TAG_MESSAGE));
        this.setStrategy(body.getString(RecProtocal.TAG_STRATEGY));

        JSONArray summaryArr = body.optJSONArray(RecProtocal.TAG_SUMMARY);
        if (summaryArr != null && summaryArr.length() > 0) {
            int length = summaryArr.length();
            // The map is reused across parse calls and cleared first, so counts from an earlier
            // reply cannot produce separators.
            if (summaryMap == null) {
                summaryMap = new HashMap<String, String>();
            } else {
                summaryMap.clear();
            }
            for (int i = 0; i < length; i++) {
                // If the summary lists the same delDate twice, the count of the later entry wins.
                summaryMap.put(
                        summaryArr.getJSONObject(i).getString(
                                RecProtocal.TAG_DelDATE),
                        summaryArr.getJSONObject(i).getString(
                                RecProtocal.TAG_DELCNT)
                );
            }

            JSONArray dataArr = body.optJSONArray(RecProtocal.TAG_DATA);
            if (dataArr != null) {
                length = dataArr.length();
                if (length > 0) {
                    // A fresh list per reply, so rows from a previous parse are not appended to.
                    dataItem = new ArrayList<DataItem>();

                    for (int i = 0; i < length; i++) {
                        DataItem data = new DataItem();
                        data.delTime = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_DELTIME);
                        data.guid = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_GUID);
                        data.tel = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_TEL);
                        data.name = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_NAME);
                        data.delDate = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_DelDATE);
                        // Only the first row of a date finds a count, because the entry is removed
                        // below. Later rows of that date, and rows whose date is not in the
                        // summary, get a null delCount.
                        data.delCount = summaryMap.get(data.delDate);
                        data.dataType = 2;
                        
                        // 每个删除日期的第一条数据前插入一条分隔项
                        if (data.delCount != null
                                && !data.delCount.equals("")) {
                            DataItem summary = new DataItem();
                            summary.dataType = 1;
                            summary.delDate = data.delDate;
                            summary.delCount = data.delCount; 
                            dataItem.add(summary);
                            // Example: summary {d1:3} with data rows A(d1) and B(d1) yields
                            // [separator d1/3, A with delCount 3, B with delCount null].
                            summaryMap.remove(data.delDate);
                        }
                        
                        dataItem.add(data);
                    }
                } else {
                    Log.error(TAG, "data is null" +
                    msg);
                }
            } else {
                Log.error(TAG, "data is null" +
                msg);
            }
        } else {
            Log.error(TAG, "summary is null");

            // Without a summary, no separator rows are added and delCount keeps its default empty
            // string.
            JSONArray dataArr = body.optJSONArray(RecProtocal.TAG_DATA);
            if (dataArr != null) {
                int length = dataArr.length();
                if (length > 0) {
                    dataItem = new ArrayList<DataItem>();

                    for (int i = 0; i < length; i++) {
                        DataItem data = new DataItem();
                        data.delTime = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_DELTIME);
                        data.guid = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_GUID);
                        data.tel = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_TEL);
                        data.name = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_NAME);
                        data.delDate = dataArr.getJSONObject(i).getString(
                                RecProtocal.TAG_DelDATE);
                        data.dataType = 2;
                        dataItem.add(data);
                    }
                } else {
                    Log.error(TAG, "data is null" +
                    msg);
                }
            } else {
                Log.error(TAG, "data is null" +
                msg);
            }
        }

    }

    /**
     * Returns null when no parse on this instance has found data rows.
     */
    public List<DataItem> getDataItem() {
        return dataItem;
    }

}
