/*
 * Sends remote-control requests for a device to a set of fixed HTTP endpoints and turns the
 * responses into listener callbacks. sendReqToServer picks the endpoint from a numeric request
 * type and builds form fields from the caller's map with getFormData. It hands both to sendReq,
 * which posts and passes the response text, or null on failure, to handleResult. handleResult
 * sends each type either to a parser-backed handler (photo lists, operation records, trace
 * locations, trace status) or straight to the generic onSendReqResult callback on the listener
 * stored by the latest sendReqToServer call. A separate per-device cache of trace-location lists
 * lives in a map that clean empties.
 */
package com.zenlalio.android.antitheft.deamon.old;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.device.DeviceInfo;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl;
import com.zenlalio.android.antitheft.deamon.http.HttpTransport;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.RccListener;
import com.zenlalio.android.antitheft.deamon.rcc.TraceLocationManager;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationInfoBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReqMessageManagerOld {
    private static final String TAG = "ReqMessageManager";

    private String mReqURL;

    /**
     * Each endpoint below is chosen by one request type in sendReqToServer; getallmsg serves both
     * types 6 and 7, and getlocationsbytime serves both types 12 and 121.
     */
    private String reqTakePhotoURL = "http://sync.cloudservice.example/rdc/requestphoto";
    private String reqSendMsgURL = "http://sync.cloudservice.example/rdc/sendmsg";
    private String reqRingningURL = "http://sync.cloudservice.example/rdc/sendring";
    private String reqEnterGuardURL = "http://sync.cloudservice.example/rdc/verifyguard";
    private String reqClearDataURL = "http://sync.cloudservice.example/rdc/erasedevice";
    private String reqPhotoHistoryListURL = "http://sync.cloudservice.example/rdc/getnewphotos";
    private String reqPhotosByPageURL = "http://sync.cloudservice.example/rdc/getphotosbypage";
    private String reqOperationRecordURL = "http://sync.cloudservice.example/rdc/getallmsg";
    private String reqOperateRecordsCountURL = "http://sync.cloudservice.example/rdc/getallmsgcount";
    private String reqPhotoListCountURL = "http://sync.cloudservice.example/rdc/getphotocount";
    private String reqEnableTraceStatusURL = "http://sync.cloudservice.example/rdc/settracestatus";
    private String reqLocationBytimeURL = "http://sync.cloudservice.example/rdc/getlocationsbytime";
    private String reqTraceStatusURL ="http://sync.cloudservice.example/rdc/gettracestatus";
    private String reqLocationURL = "http://sync.cloudservice.example/rdc/requestlocation";
    private String reqSetTraceFrequence = "http://sync.cloudservice.example/rdc/setuprate";
    private String reqTraceFrequence = "http://sync.cloudservice.example/rdc/getuprate";
    private String reqlinedevice= "http://sync.cloudservice.example/rdc/getonlinedevice";
    private String reqGuardStatus= "http://sync.cloudservice.example/rdc/setStolenStatus";
    private String getGuardStatus= "http://sync.cloudservice.example/rdc/getStolenStatus";
    
    private DeviceInfo mDeviceInfo;

    private List<NameValuePair> mFormData;

    private HttpTransport mHttptransport;

    private Context mContext;
    
    /**
     * Overwritten by every sendReqToServer call; all result handlers report to whichever listener
     * was stored last and skip reporting when it is null.
     */
    private RccListener mRccListener;
    
    /**
     * Kept from the constructor; the trace-status handler builds its own TraceLocationManager from
     * mContext instead of using this one.
     */
    private TraceLocationManager mTraceLocationManager;

    /**
     * Trace-location lists keyed by device id, filled by saveTraceLocations, read by
     * getTraceLocations and emptied by clean.
     */
    private Map<String, List<TraceLocationInfoBeans>> mTraceLocationInfos;

    public ReqMessageManagerOld(Context context, TraceLocationManager mTraceLocationManager) {
        mContext = context;

        mDeviceInfo = new DeviceInfoImpl(context);

        mHttptransport = new HttpTransport(context, ReqMessageManagerOld.class);

        // getFormData with null params returns a fresh empty list, so this starts empty.
        mFormData = getFormData(0, null);
        
        this.mTraceLocationManager = mTraceLocationManager;

        mTraceLocationInfos = new HashMap<String, List<TraceLocationInfoBeans>>();
    }
    
    // dispatches the request to the server endpoint that matches its type
    public void sendReqToServer(int sessionId, int type, Map params, RccListener listener){
        mRccListener = listener;
        
        String deviceId = null;
        // Type 200 (online device list) posts without a device id, so DeviceId is read only for
        // other types, and params must be non-null for them or the get call fails.
        if(type != 200)
        deviceId = (String)params.get("DeviceId");

        // A type that matches no branch posts nothing and triggers no callback.
        if (type == 0) {
            sendReq(sessionId, reqTakePhotoURL,
                    getFormData(type, params), type, deviceId);
        }else if (type == 1) {
            sendReq(sessionId, reqSendMsgURL,
                    getFormData(type, params), type, deviceId);

        } else if (type == 2) {
            sendReq(sessionId, reqRingningURL,
                    getFormData(type, params), type, deviceId);

        } else if (type == 3) {
            sendReq(sessionId, reqEnterGuardURL,
                    getFormData(type, params), type, deviceId);

        } else if (type == 4) {
            sendReq(sessionId, reqClearDataURL,
                    getFormData(type, params), type, deviceId);

        } else if (type == 5) {
            sendReq(sessionId, reqPhotoHistoryListURL,
                    getFormData(type, params), 5, deviceId);
            
        } else if (type == 6) {
            sendReq(sessionId, reqOperationRecordURL,
                    getFormData(type, params), 6, deviceId);
            
        }else if(type == 7){
            sendReq(sessionId, reqOperationRecordURL,
                    getFormData(type, params), 7, deviceId);
        }
        else if(type == 9){
            sendReq(sessionId, reqOperateRecordsCountURL,
                    getFormData(type, params), 9, deviceId);
        }
        else if(type == 8){
            sendReq(sessionId, reqPhotoListCountURL,
                    getFormData(type, params), 8, deviceId);
        }
        
        else if(type == 10){   
            sendReq(sessionId, reqPhotosByPageURL,
                    getFormData(type, params), 10, deviceId);
        }else if(type == 11){
            Log.e(TAG,"sendToServer type ConstUtil.FIND_PHONE_REQ_TYPE_SET_TRACE_STATUS");
            sendReq(sessionId, reqEnableTraceStatusURL,
                    getFormData(type, params), 11, deviceId);
        }else if(type == 12){
            Log.e(TAG,"sendToServer type ConstUtil.FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION");
            sendReq(sessionId, reqLocationBytimeURL,
                    getFormData(type, params), 12, deviceId);
        }else if(type == 13){
            sendReq(sessionId, reqTraceStatusURL,
                    getFormData(type, params), 13, deviceId);
        }else if(type == 14){
            sendReq(sessionId, reqLocationURL,
                    getFormData(type, params), 14, deviceId);
        }else if(type == 15){
            sendReq(sessionId, reqSetTraceFrequence,
                    getFormData(type, params), 15, deviceId);
        }else if(type == 16){
            sendReq(sessionId, reqTraceFrequence,
                    getFormData(type, params), 16, deviceId);
        }else if(type == 200){
            // Types 200, 2014 and 2015 pass a null device id, so handleResult gets no id for them.
            sendReq(sessionId, reqlinedevice,
                    getFormData(type, params), 200, null);
        }else if(type == 2014){
            sendReq(sessionId, reqGuardStatus,
                    getFormData(type, params), 2014, null);
        }else if(type == 2015){
            sendReq(sessionId, getGuardStatus,
                    getFormData(type, params), 2015, null);
        }else if(type == 121){
            Log.e(TAG,"sendToServer type ConstUtil.FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION_TRACE");
            // Type 121 posts to the same time-range location endpoint as type 12; the two differ
            // only in which listener callback handleResult uses.
            sendReq(sessionId, reqLocationBytimeURL,
                    getFormData(type, params), 121, deviceId);
        }
    }

    private void sendReq(int sessionId, final String url,
            final List<NameValuePair> formData, int type, String repetDeviceId) {
        String result = null;
        try {
            // postForm returns the response body directly, so this call waits for the server; on
            // any exception result stays null and handleResult is still called, leaving each
            // handler to report the failure its own way.
            result = mHttptransport.postForm(formData, url);
        } catch (Exception e) {
            Log.e(TAG, "sendreq Exception e = " + e);
            e.printStackTrace();
        }
        handleResult(sessionId, result, type,repetDeviceId);
    }

    private void handleResult(int sessionId, String result, int type, String repetDeviceId) {
        // Without a listener nothing is parsed or reported, only logged.
        if(mRccListener != null){
            // photo list results
            if((type == 10 || type == 5)){
                handleReqPhotoListResult(sessionId,result);
                
                // operation record results
            }else if(type == 6){
                handleReqOperationRecordResult(sessionId,result);
            }else if (type == 12) {
                // handle location data from server
                handleReqTraceLocationById(sessionId, type , result, repetDeviceId);
            } else if (type == 13) {
                handleReqTraceStatusResult(sessionId, result, repetDeviceId);
            }else if(type == 16){
                // Type 16 only logs the returned frequency; no callback reaches the listener, and
                // type 200 results below are dropped entirely.
                Log.i(TAG, "handleResult FIND_PHONE_REQ_TYPE_GET_TRACE_FREQUENCE deviceId = "+repetDeviceId +" frequence = "+ result);
            }else if(type == 200){
                
            }else if(type == 121){
                handleReqTraceLocationById(sessionId, type , result, repetDeviceId);
            } else {
  
                    Log.e(TAG, "reqType = "+type+" result = "+ result + " deviceId =  "+repetDeviceId);

                    
                // Every other type, such as 0 to 4, 7, 8, 9, 11, 14, 15, 2014 and 2015, gets the
                // raw response text with status 1, even when result is null.
                mRccListener.onSendReqResult(sessionId, result, type, 1);;
            }
        }else{
            Log.e(TAG, "handleResult mRccListener = null");
        }
    }

    private List<NameValuePair> getFormData(int req_type,
            Map<String, String> params) {
        // Each map entry becomes one name/value pair in the map's iteration order; values must be
        // Strings, since sendReqToServer passes a raw Map through.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (null == params)
            return list;

        Set<String> keys = params.keySet();
        if (null == keys)
            return list;
        Iterator<String> it = keys.iterator();
        if (null == it)
            return list;

        String key = null;
        while (it.hasNext()) {
            key = it.next();
            list.add(new BasicNameValuePair(key, params.get(key)));
        }

        return list;
    }

    public void handleReqPhotoListResult(int sessionId, String result){
        ArrayList<PhotoListHistoryResponseBeanOld> beans = null;
        // On a null response beans stays null, so the listener receives null rather than an empty
        // list; otherwise the parser fills the new list from the response text.
        if (result != null) {
            beans = new ArrayList<PhotoListHistoryResponseBeanOld>();
            RccParserOld parser = RccParserOld.createParser();
            parser.parserPhotoListResponse(beans, result);
        }
        if(mRccListener != null){
            mRccListener.onPhotoListResult(sessionId, beans, 1);
        }
    }
    
    public void handleReqOperationRecordResult(int sessionId, String result){
        List list = null;
        
        // Each parsed record is copied into a map keyed by its field names (cmdId, dataId,
        // cmdType, content, execDate, readStatus, result); a null response passes null, and a
        // response with no records passes an empty list.
        if (result != null) {
            list = new ArrayList<Map<String, Object>>();
            List<OperationRecordBeanOld> beans = new ArrayList<OperationRecordBeanOld>();
            RccParserOld parser = RccParserOld.createParser();
            parser.parserOperationRecordResponse(beans, result);
            if (beans.size() > 0) {
                for(int i=0; i<beans.size(); i++){
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cmdId", beans.get(i).cmdId);
                    map.put("dataId",  beans.get(i).dataId);
                    map.put("cmdType",  beans.get(i).cmdType);
                    map.put("content",  beans.get(i).content);
                    map.put("execDate", beans.get(i).execDate);
                    map.put("readStatus", beans.get(i).readStatus);   
                    map.put("result", beans.get(i).result);
                    list.add(map);
                }
            }
        }
        if(mRccListener != null){
            mRccListener.onOperationResult(sessionId, list, 1);
        }
    }
    
    public void handleReqTraceLocationById(int sessionId, int reqType, String result, String repetDeviceId){
        // get location info from server
        ArrayList<TraceLocationBeanOld> list = new ArrayList<TraceLocationBeanOld>();
        // Unlike the photo and record handlers, the list exists before parsing, so a null response
        // reaches the listener as an empty list.
        if (result != null) {
            RccParserOld parser = RccParserOld.createParser();
            parser.parserTraceLocationResponse(list, result);
        }

        if(mRccListener != null){
            // Any reqType other than 12 or 121 is parsed but not reported.
            if(reqType == 12){
                mRccListener.onTraceLocationResult(sessionId, list, 1);
            }else if(reqType == 121){
                mRccListener.onTraceLocationResultTrace(sessionId, list, 1);
            }
            
        }
    
    }
    
    private void handleReqTraceStatusResult(int sessionId, String result, String deviceId){
        // A null response stops here, so neither the stored flag nor the listener is updated.
        if(result == null){
            Log.e(TAG, "handleReqTraceStatusResult result = null deviceId = " + deviceId);
            return;
        }
        TraceLocationManager manager = new TraceLocationManager(mContext);
        // a result containing "1" means tracing is enabled for the device
        if(result.contains("1")){
            // The stored flag is written only when it differs from the server's answer.
            boolean status = manager.getDeviceEnableStatus(deviceId);
            if(status == false){
                manager.saveDeviceEnableStatus(deviceId, true);
            }
        }else{
            boolean status = manager.getDeviceEnableStatus(deviceId);
            if(status == true){
                manager.saveDeviceEnableStatus(deviceId, false);          
            }
        }
        
        if(mRccListener != null){
            // Integer.parseInt needs result to be a plain integer string such as "0" or "1"; other
            // text throws NumberFormatException after the flag has already been saved.
            mRccListener.onTraceEnableResult(sessionId, deviceId, Integer.parseInt(result), 1);
        }
    }
    /* list desc */
    private List insertElementDesc(List list, long targer) {
        // Keeps a descending list of Long timestamps descending by inserting targer before the
        // first element not greater than it, or appending when all are greater; e.g. [9, 5, 2]
        // with 6 stops at index 1 giving [9, 6, 5, 2], while 1 reaches the last index giving [9,
        // 5, 2, 1]. An equal value goes in front of the existing one, and every element must be a
        // Long for the cast.
        if (null == list) {
            return null;
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                long timestamp = (Long) list.get(i);
                if (targer >= timestamp) {
                    list.add(i, targer);
                    break;
                } else if (i == list.size() - 1) {
                    list.add(targer);
                    break;
                }
            }
        } else {
            list.add(targer);
        }
        return list;
    }

    /**
     * Same descending insertion, ordered by the first timestamp in each bean's dateList; an entry
     * with a null or empty dateList is never chosen as the insert point, and a targer without
     * dates always lands last. Returns null when either argument is null.
     */
    private List insertElementDesc(List<TraceLocationInfoBeans> infos, TraceLocationInfoBeans targer) {
        if (null == infos || targer == null) {
            Log.e(TAG, "list is null or infos is null" + targer);
            return null;
        }
        if (infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                TraceLocationInfoBeans info = infos.get(i);
                if (info != null && info.dateList != null && info.dateList.size() > 0
                        && targer.dateList != null && targer.dateList.size() > 0
                        && (Long) targer.dateList.get(0) >= (Long) info.dateList.get(0)) {
                    infos.add(i, targer);
                    break;
                } else if (i == infos.size() - 1) {
                    infos.add(targer);
                    break;
                }
            }
        } else {
            infos.add(targer);
        }
        return infos;
    }

    /**
     * Replaces any list already cached for deviceId.
     */
    private void saveTraceLocations(String deviceId,List<TraceLocationInfoBeans> infosList) {
    	mTraceLocationInfos.put(deviceId, infosList);
    }

    public List<TraceLocationInfoBeans> getTraceLocations(String deviceId) {
        // Returns null for a device with no cached list.
        return mTraceLocationInfos.get(deviceId);
    }

    public void clean() {
        if (null != mTraceLocationInfos) {
            Log.i(TAG, "clear mTraceLocationInfos");
            mTraceLocationInfos.clear();
        } 
    }
}
