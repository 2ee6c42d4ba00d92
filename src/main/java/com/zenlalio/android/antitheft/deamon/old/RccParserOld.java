/*
 * Parses JSON-array response bodies into bean lists for photo history, operation records, location
 * traces and bound devices. Each parser method turns resp into a JSONArray, walks its elements and
 * reads every field in its own try block, so one bad field leaves the others intact. It then
 * appends the bean to the caller's list, which is never cleared first, so results follow any
 * entries already there. A body that is not a JSON array adds nothing and throws nothing. The
 * class holds no instance fields, so any two instances behave the same.
 */
package com.zenlalio.android.antitheft.deamon.old;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.bean.BindDeviceBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse resp-body
 */
public class RccParserOld {

    private static String TAG = "RccParser";

    /**
     * Returns a new instance on each call.
     */
    public static RccParserOld createParser() {
        return new RccParserOld();
    }

    /**
     * Appends one bean per array element that is a JSON object; elements that are not objects, and
     * a body that does not parse, add nothing.
     */
    public void parserPhotoListResponse(List<PhotoListHistoryResponseBeanOld> list, String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null) {
                return;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parserPhotoListResponse jSonArray error" + e + "the content is " + resp);
            return;
        }
        // an element that is not a JSON object is skipped
        JSONObject jSonObj = null;
        for (int i = 0; i < jSonArray.length(); i++) {
            PhotoListHistoryResponseBeanOld bean = new PhotoListHistoryResponseBeanOld();

            try {
                jSonObj = jSonArray.getJSONObject(i);
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse error jSonObj" + e + "the content is " + resp);
                continue;
            }

            try {
                // getString also turns a non-string value into text, so a numeric id such as 42 is
                // stored as "42".
                bean.id = jSonObj.getString("id");
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get id error " + e + "the content is " + resp);
                bean.id = null;
            }

            // A missing origialUrl is logged but not reset, so the bean keeps the initial value
            // from PhotoListHistoryResponseBeanOld. For example, [{"id":"1"},5] yields one bean:
            // id "1", origialUrl unchanged, the other three null, and element 5 skipped.
            try {
                bean.origialUrl = jSonObj.getString("origialUrl");
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get origialUrl error " + e
                        + "the content is " + resp);
            }

            try {
                bean.thumbUrl = jSonObj.getString("thumbUrl");
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get thumbUrl error " + e + "the content is "
                        + resp);
                bean.thumbUrl = null;
            }

            try {
                bean.midUrl = jSonObj.getString("midUrl");
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get midUrl error " + e + "the content is "
                        + resp);
                bean.midUrl = null;
            }

            try {
                bean.createDate = jSonObj.getString("createDate");
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get createDate error " + e + "the content is "
                        + resp);
                bean.createDate = null;
            }
            // Added even when every field read failed.
            list.add(bean);
        }
    }

    /* Parse operation records response body */
    public void parserOperationRecordResponse(List<OperationRecordBeanOld> list, String resp) {
        JSONArray jSonArray;
        JSONObject jSonObj;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null)
                return;
        } catch (JSONException e) {
            Log.e(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            return;
        }

        for (int i = 0; i < jSonArray.length(); i++) {
            OperationRecordBeanOld bean = new OperationRecordBeanOld();
            // Reset each round so the element's own object is what the field reads below use.
            jSonObj = null;
            try {
                jSonObj = jSonArray.getJSONObject(i);
            } catch (JSONException e1) {
                Log.e(TAG, "parserOperationRecordResponse exception e = " + e1 + "resp=" + resp);
                e1.printStackTrace();
                continue;
            }
            try {
                bean.cmdId = jSonObj.getLong("cmdId");
            } catch (JSONException e) {
                bean.cmdId = -1;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            }
            try {
                bean.cmdType = jSonObj.getInt("cmdType");
            } catch (JSONException e1) {
                bean.cmdType = -1;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e1 + "resp=" + resp);
            }
            try {
                bean.dataId = jSonObj.getInt("dataId");
            } catch (JSONException e) {
                bean.dataId = -1;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            }

            try {
                bean.content = jSonObj.getString("content");
            } catch (JSONException e) {
                bean.content = null;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            }

            try {
                bean.execDate = jSonObj.getString("execDate");
            } catch (JSONException e) {
                bean.execDate = null;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            }

            try {
                bean.result = jSonObj.getInt("result");
            } catch (JSONException e) {
                bean.result = -1;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            }

            // -1 on failure equals the field's initial value, so a missing readStatus cannot be
            // told apart from a default one.
            try {
                bean.readStatus = jSonObj.getInt("readStatus");
            } catch (JSONException e) {
                bean.readStatus = -1;
                Log.i(TAG, "parserOperationRecordResponse exception e = " + e + "resp=" + resp);
            }

            // Added whatever fields failed, so a bean can hold only -1 and null values.
            list.add(bean);
        }
    }

    /**
     * parser real-time location records response body
     * 
     * @param list to recode device location's information
     * @param resp response body
     */
    public void parserTraceLocationResponse(List<TraceLocationBeanOld> list, String resp) {
        JSONArray jArray = null;
        JSONObject jObject = null;
        try {
            // On a parse failure jArray stays null and the error only goes to printStackTrace
            // rather than Log; the guard below then skips the loop, leaving the list unchanged.
            jArray = new JSONArray(resp);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // An empty array such as "[]" also adds nothing.
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                TraceLocationBeanOld bean = new TraceLocationBeanOld();
                try {
                    jObject = jArray.getJSONObject(i);
                } catch (JSONException e1) {
                    Log.e(TAG, "jsonObject exception" + e1);
                    // This reset matters: without it a failed element would pass the null test
                    // below and be added again with the previous element's data.
                    jObject = null;
                }
                if (jObject != null) {
                    try {
                        bean.deviceId = jObject.getString("deviceId");
                    } catch (JSONException e) {
                        bean.deviceId = "";
                        Log.i(TAG, "parserTraceLocationResponse  deviceId exception e = " + e
                                + "resp=" + resp);
                        e.printStackTrace();
                    }
                    try {
                        bean.date = jObject.getString("date");
                    } catch (JSONException e) {
                        bean.date = "";
                        Log.i(TAG, "parserTraceLocationResponse  date exception e = " + e
                                + "resp=" + resp);
                        e.printStackTrace();
                    }

                    try {
                        bean.time = jObject.getLong("time");
                    } catch (JSONException e) {
                        // A missing time becomes 0.
                        bean.time = 0;
                        Log.i(TAG, "parserTraceLocationResponse  time exception e = " + e
                                + "resp=" + resp);
                        e.printStackTrace();

                    }
                    try {
                        // Coordinates are read as text and then parsed, so both "116.4" and 116.4
                        // give 116.4; a missing or non-numeric value such as "abc" gives 0.0,
                        // which looks the same as a real zero.
                        bean.longitude = Double.parseDouble(jObject.getString("longitude"));
                    } catch (JSONException | NumberFormatException e) {
                        bean.longitude = 0.0;
                        Log.i(TAG, "parserTraceLocationResponse  longitude exception e = " + e
                                + "resp=" + resp);
                        e.printStackTrace();

                    }
                    try {
                        bean.latitude = Double.parseDouble(jObject.getString("latitude"));
                    } catch (JSONException | NumberFormatException e) {
                        bean.latitude = 0.0;
                        Log.i(TAG, "parserTraceLocationResponse  latitude exception e = " + e
                                + "resp=" + resp);
                        e.printStackTrace();
                    }

                    try {
                        // Missing text fields here become "", unlike the null used by the other
                        // parsers.
                        bean.address = jObject.getString("address");
                    } catch (JSONException e) {
                        bean.address = "";
                        Log.i(TAG, "parserTraceLocationResponse  address exception e = " + e
                                + "resp=" + resp);
                        e.printStackTrace();
                    }
                    // Added for every element that is a JSON object, even if all of its fields
                    // fell back to defaults.
                    list.add(bean);
                }

            }
        }

    }

    /**
     * parser device list response body
     * 
     * @param list fetch device information
     * @param resp response body
     */
    public void parserBindDeviceListResponse(List<BindDeviceBean> list, String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null) {
                return;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parserBindDeviceListResponse jSonArray error" + e + "the content is "
                    + resp);
            return;
        }
        // an element that is not a JSON object is skipped
        JSONObject jSonObj = null;
        for (int i = 0; i < jSonArray.length(); i++) {
            BindDeviceBean bean = new BindDeviceBean();

            try {
                jSonObj = jSonArray.getJSONObject(i);
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse error jSonObj" + e + "the content is " + resp);
                continue;
            }

            try {
                bean.setDeviceId(jSonObj.getString("id"));
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get id error " + e + "the content is " + resp);
                bean.setDeviceId("");
            }

            try {
                bean.setDeviceName(jSonObj.getString("name"));
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get origialUrl error " + e
                        + "the content is " + resp);
                bean.setDeviceName("");
            }

            try {
                // A missing or unreadable lock value sets the guard status to false, which
                // excludes that device below.
                bean.setGuardStatus(jSonObj.getBoolean("lock"));
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse get thumbUrl error " + e + "the content is "
                        + resp);
                bean.setGuardStatus(false);
            }
            // For example, [{"id":"a","lock":true},{"id":"b","lock":false},{"id":"c"}] adds only
            // device "a".
            if (bean.isGuardStatus()) {/********* judge guard status ********/
                list.add(bean);
            }
        }
    }
}
