/*
 * Sends remote device commands and queries to the sync server as HTTP form posts and hands the
 * parsed replies to an RccListener. sendReqToServer maps an integer request type to an endpoint
 * and builds the form through getFormData. sendReq posts it, and handleResult routes the raw reply
 * to a type-specific handler. Trace-location replies are merged into a per-device cache held in
 * mTraceLocationInfos, which getTraceLocations reads and clean empties. Trace-status replies
 * update the "isEnableTrace" preference and the per-device flag kept by the TraceLocationManager
 * passed in at construction.
 */
package com.zalrelor.android.sync.rcc;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.casi.RccListener;
import com.zalrelor.android.sync.casi.TraceLocationInfoBeans;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.rcc.bean.OperationRecordBean;
import com.zalrelor.android.sync.rcc.bean.PhotoListHistoryResponseBean;
import com.zalrelor.android.sync.rcc.bean.TraceLocationBean;
import com.zalrelor.android.sync.rcc.parser.RccParser;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.StringUitl;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReqMessageManager {

	private static final String TAG = "ReqMessageManager";
	private Context mContext;
	/**发消息url地址*/
	private String reqSendMsgURL = "http://sync.service.example/rdc/sendmsg";
	/**拍照url地址*/
	private String reqTakePhotoURL = "http://sync.service.example/rdc/requestphoto";
	/**远程响铃url地址*/
	private String reqRingningURL = "http://sync.service.example/rdc/sendring";
	/**进入防盗模式url地址*/
	private String reqEnterGuardURL = "http://sync.service.example/rdc/verifyguard";
	/**远程清除数据url地址*/
	private String reqClearDataURL = "http://sync.service.example/rdc/erasedevice";
	/**查看照片记录url地址*/
    private String reqPhotoHistoryListURL = "http://sync.service.example/rdc/getnewphotos";
    /**分页查看照片记录url地址*/
    private String reqPhotosByPageURL = "http://sync.service.example/rdc/getphotosbypage";
    /**查看操作记录url地址*/
    private String reqOperationRecordURL = "http://sync.service.example/rdc/getallmsg";
    /**获取操作记录条数url地址*/
    private String reqOperateRecordsCountURL = "http://sync.service.example/rdc/getallmsgcount";
    /**获取照片总个数url地址*/
	private String reqPhotoListCountURL = "http://sync.service.example/rdc/getphotocount";
	/**设置轨迹状态url地址*/
	private String reqEnableTraceStatusURL = "http://sync.service.example/rdc/settracestatus";
	/**根据时间选择查询位置信息*/
	private String reqLocationBytimeURL = "http://sync.service.example/rdc/getlocationsbytime";
	/**查看获取轨迹状态url地址*/
	private String reqTraceStatusURL = "http://sync.service.example/rdc/gettracestatus";
	/**请求设备的位置信息*/
	private String reqLocationURL = "http://sync.service.example/rdc/requestlocation";
	/**设置轨迹上传频率*/
	private String reqSetTraceFrequence = "http://sync.service.example/rdc/setuprate";
	/**获取轨迹上传频率*/
	private String reqTraceFrequence = "http://sync.service.example/rdc/getuprate";
	
	/**当前设备信息*/
	private DeviceInfo mDeviceInfo;
	/**
	 * Per-device trace-enable store; may be null, in which case trace-status replies only log and
	 * skip that update.
	 */
	private TraceLocationManager mTraceLocationManager;
	
	/**
	 * Cache of merged trace points per device id, kept newest first and without duplicate
	 * address/date pairs; filled by handleReqTraceLocationById.
	 */
	private Map<String,List<TraceLocationInfoBeans>> mTraceLocationInfos = null;
	
	private HttpTransport mHttptransport;
	/**
	 * Form holding only the UserId pair, built once in the constructor, so it reflects the stored
	 * user id at that moment.
	 */
	private List<NameValuePair> mFormData;
	
	public ReqMessageManager(Context context,TraceLocationManager manager){
		mContext=context;
		mDeviceInfo = new DeviceInfoImpl(context);
		mHttptransport = new HttpTransport(context,ReqMessageManager.class);
		mFormData=getFormData(0, null);
		mTraceLocationInfos = new HashMap<String, List<TraceLocationInfoBeans>>();
		mTraceLocationManager = manager;
	}
	
	/**
	 * 
	 * @param dataType
	 * @param dateBaseData 封装为Map传输
	 */
	public void sendReqToServer(int dataType, Map dateBaseData, RccListener listener){
		// Every entry of dateBaseData, DeviceId included, is also sent as a form field. The id is
		// kept apart so handlers can key results by device. A type outside 0–16 sends nothing and
		// never calls the listener.
		String deviceId = (String)dateBaseData.get("DeviceId");
		switch(dataType){
		case 0:
			sendReq(reqTakePhotoURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 1:
			sendReq(reqSendMsgURL, getFormData(dataType, dateBaseData) ,dataType, deviceId, listener);
			break;
		case 2:
			sendReq(reqRingningURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 3:
			sendReq(reqEnterGuardURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 4:
			sendReq(reqClearDataURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 5:
			sendReq(reqPhotoHistoryListURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 6:
			sendReq(reqOperationRecordURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		// Types 6 and 7 post to the same endpoint, but handleResult only parses type 6 into
		// records; type 7 gets the raw reply through onSendReqResult.
		case 7:
			sendReq(reqOperationRecordURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 8:
			sendReq(reqPhotoListCountURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 9:
			sendReq(reqOperateRecordsCountURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 10:
			sendReq(reqPhotosByPageURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 11:
			Log.error(TAG,"sendToServer type ConstUtil.FIND_PHONE_REQ_TYPE_SET_TRACE_STATUS");
			sendReq(reqEnableTraceStatusURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 12:
			Log.error(TAG,"sendToServer type ConstUtil.FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION");
			sendReq(reqLocationBytimeURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 13:
			sendReq(reqTraceStatusURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 14:
			sendReq(reqLocationURL, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 15:
			sendReq(reqSetTraceFrequence, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		case 16:
			sendReq(reqTraceFrequence, getFormData(dataType, dateBaseData),dataType, deviceId, listener);
			break;
		}
		
	}
	
	/**
	 * Blocking post on the calling thread; any exception leaves result null, and handleResult
	 * still runs, so the listener is told of the failure with null data.
	 */
	private void sendReq(String url, List<NameValuePair> formData, int reqType, String deviceId, RccListener rccListener) {
		String result = null;
		try {
			// Host comes from CDataDefine for the current sync host index, with
			// "sync.service.example" as the fallback value.
			result = mHttptransport.postForm(formData, url,
					CDataDefine.getInstance().getHostValueFromKey("sync", 
							CDataDefine.getInstance().getSynchostTypeIndex(), "sync.service.example"), "sync");
		} catch (Exception e) {
			Log.error(TAG, "sendreq Exception e = " + e);
			e.printStackTrace();
			
		}
		handleResult(result, reqType, deviceId, rccListener);
	}
	
	/**
	 * With a null listener nothing is parsed or cached, including trace locations; the reply is
	 * only logged.
	 */
	private void handleResult(String result, int reqType, String deviceId, RccListener rccListener) {
		if(rccListener != null){
			try{
				if(reqType == 5 || reqType == 10){//返回查询照片记录结果
						handleReqPhotoListResult(result, rccListener);
				}else if(reqType == 6){
					handleReqOperationRecordResult(result, rccListener);
				}else if(reqType == 12){
					handleReqTraceLocationById(result, deviceId, rccListener);
					
				}else if(reqType == 13){
					handleReqTraceStatusResult(result,deviceId, rccListener);
				}else if(reqType == 16){
					Log.info(TAG, "handleResult FIND_PHONE_REQ_TYPE_GET_TRACE_FREQUENCE deviceId = " 
													+ deviceId + " frequence = " + result);
				}else{
					Log.error(TAG, "reqType = " + reqType + " result = " + result + " deviceId =  " + deviceId);
					rccListener.onSendReqResult(result, reqType);
					 
				}
			}catch(RemoteException e){
				Log.error(TAG, "handleResult RemoteException " + e);
				e.printStackTrace();
			}
		}else{
			Log.error(TAG, "handleResult mRccListener = null");
		}
	}
	
	
	/**
	 * UserId is always first, read from the "userinfo" preferences with "" when unset. Body
	 * entries follow in HashMap key order, so a body key "UserId" adds a second pair rather than
	 * replacing it.
	 */
	private List<NameValuePair> getFormData(int type, Map<String,String> body) { 
		String userId = new UserInfoPreferences(mContext, "userinfo").getString("serverId", "");
		NameValuePair param = new BasicNameValuePair("UserId",userId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(param);
		if(body != null){
			Set<String> set = body.keySet();
			if(set != null){
				Iterator<String> ite = set.iterator();
				if(ite != null){
					while(ite.hasNext()){
						String key = ite.next();
						NameValuePair para = new BasicNameValuePair(key, body.get(key));
						params.add(para);
					}	
				}
			}
			
		}
		return params;
	}
	
	public void handleReqPhotoListResult(String result, RccListener rccListener){
        List<Map> photosInfo = null;
		// A null reply yields a null list for the listener, not an empty one; a parsed reply with
		// no photos yields an empty list.
		if(result != null){
			List<PhotoListHistoryResponseBean> photoListHistoryBeans = new ArrayList<PhotoListHistoryResponseBean>();
			RccParser.createParser().parserPhotoListResponse(photoListHistoryBeans, result);
			photosInfo = loadPhotosInfos(photoListHistoryBeans);
		}
        if(rccListener != null){
        	try {
				rccListener.onPhotoListResult(photosInfo);
			} catch (RemoteException e) {
				Log.error(TAG, "handleReqPhotoListResult exception" + e);
			}
        }
	}
	
	public void handleReqOperationRecordResult(String result, RccListener rccListener){
		List<Map> records = null;
		// As with photos, null reply gives null; otherwise each parsed record becomes a map with
		// seven fixed keys, so an unparseable reply gives an empty list.
		if(result != null){
			records = new ArrayList<Map>();
    		List<OperationRecordBean> operationRecordBeans = new ArrayList<OperationRecordBean>();
    		RccParser.createParser().parserOperationRecordResponse(operationRecordBeans, result);
    		if(operationRecordBeans.size()>0){
    			Map<String,Object> map;
    			for(int i=0; i<operationRecordBeans.size();i++){
    				map = new HashMap<String,Object>();
    				map.put("cmdId", operationRecordBeans.get(i).cmdId);
    				map.put("dataId", operationRecordBeans.get(i).dataId);
    				map.put("cmdType", operationRecordBeans.get(i).cmdType);
    				map.put("content", operationRecordBeans.get(i).content);
    				map.put("execDate", operationRecordBeans.get(i).execDate);
    				map.put("readStatus", operationRecordBeans.get(i).readStatus);
    				map.put("result", operationRecordBeans.get(i).result);
    				records.add(map);
    			}
    		}
		}
		if(rccListener != null){
			try {
				rccListener.onOperationResult(records);
			} catch (RemoteException e) {
				Log.error(TAG, "handleReqPhotoListResult exception" + e);
			}
		}
	}
	
	/**
	 * Despite the parameter name, url is the raw server reply. New points are merged into the
	 * cached list for deviceId rather than replacing it. Because the cached list object itself is
	 * modified, earlier callers holding it see the new points.
	 */
	public void handleReqTraceLocationById(String url, String deviceId, RccListener rccListener){
		List<TraceLocationInfoBeans> locationInfoBeans = null;

		if(url != null){
			List<TraceLocationBean> traceLocations = new ArrayList<TraceLocationBean>();
			RccParser.createParser().parserTraceLocationResponse(traceLocations, url);
			// A null deviceId works here as an ordinary HashMap key.
			if(mTraceLocationInfos.containsKey(deviceId)){
				Log.info(TAG, "mTraceLocationInfos isContainsKye device" + deviceId);
				locationInfoBeans = mTraceLocationInfos.get(deviceId);
			}else{
				Log.info(TAG, "mTraceLocationInfos is not ContainsKye device" + deviceId);
			}
			if(locationInfoBeans == null){
				locationInfoBeans = new ArrayList<TraceLocationInfoBeans>();
			}
			if(traceLocations.size() > 0){
				for ( int i=0; i<traceLocations.size(); i++) {
					String address = traceLocations.get(i).address;
					String date = traceLocations.get(i).date;
					// Points with an empty or garbled address, or no date, are dropped and only
					// logged.
					if(address != null && !TextUtils.isEmpty(address) && !StringUitl.isMessyCode(address) && date != null){
						TraceLocationInfoBeans tlib = new TraceLocationInfoBeans();
						tlib.address = traceLocations.get(i).address;
						tlib.date = traceLocations.get(i).date;
						tlib.deviceId = traceLocations.get(i).deviceId;
						tlib.time = traceLocations.get(i).time;
						tlib.latitude = traceLocations.get(i).latitude;
						tlib.longitude = traceLocations.get(i).longitude;
						
						// Two points count as the same when both address and date match; time and
						// coordinates are not compared, so the first one kept wins.
						boolean isContainsThisInfo = false;
						for(int j=0;j<locationInfoBeans.size();j++){
							if(address.equals(locationInfoBeans.get(j).address) && date.equals(locationInfoBeans.get(j).date)){
								isContainsThisInfo = true;
								break;
							}
						}
						if(!isContainsThisInfo){
							insertElementDesc(locationInfoBeans, tlib);
						}
					}else{
						Log.info(TAG, "address " + i+" is null" + "or date is null" + date);
					}

				}
				// Only saved when the reply had at least one point; an empty reply returns the
				// cached or new empty list to the listener without storing it.
				saveTraceLocations(deviceId, locationInfoBeans);
			}
			
		}
		// Listener gets null only when the reply itself was null.
		if(rccListener != null){
			try {
				rccListener.onTraceLocationResult(locationInfoBeans);
			} catch (RemoteException e) {
				Log.error(TAG, "onTraceLocationResult exception" + e);
			}
		}
	
	}
	
	/**
	 * url holds the server reply, expected to be "1" for enabled and anything else for disabled.
	 */
	private void handleReqTraceStatusResult(String url, String deviceId, RccListener rccListener){
		Log.info(TAG, "handleReqTraceStatusResult new TraceLocationManager");
		if(url == null){
			Log.error(TAG, "handleReqTraceStatusResult result is null");
			return;
		}
		// The global "isEnableTrace" flag only tracks the status of this phone's own device id;
		// other devices only touch the per-device flag below.
		if(deviceId.equals(mDeviceInfo.getDeviceId())){
			UserConfigurePreferences userConfigurePreferences = new UserConfigurePreferences(mContext,
					"userconfig");
			if(url.equals("1")){
				if(!userConfigurePreferences.getBoolean("isEnableTrace", false)){
					userConfigurePreferences.putBoolean("isEnableTrace", true);
				}
			}else{
				if(userConfigurePreferences.getBoolean("isEnableTrace", false)){
					userConfigurePreferences.putBoolean("isEnableTrace", false);
				}
			}
		}

		
		if(mTraceLocationManager != null){
			// Here contains is used instead of equals, so a reply such as "10" would mark the
			// device enabled while the check above would clear isEnableTrace.
			if(url.contains("1")){
				if(!mTraceLocationManager.getDeviceEnableStatus(deviceId)){
					mTraceLocationManager.saveDeviceEnableStatus(deviceId, true);
				}
			}else{
				if(mTraceLocationManager.getDeviceEnableStatus(deviceId)){
					mTraceLocationManager.saveDeviceEnableStatus(deviceId, false);
				}
			}
		}else{
			Log.error(TAG, "handleReqTraceStatusResult mTraceLocationManager is null");
		}
		if(rccListener != null){
			try {
				// A non-numeric reply is caught, so the listener is skipped but the stored flags
				// above are already updated.
				rccListener.onTraceEnableResult(deviceId, Integer.parseInt(url));
			} catch (RemoteException e) {
				Log.error(TAG, "handleReqTraceStatusResult exception" + e);
			} catch (NumberFormatException e) {
				Log.error(TAG, "handleReqTraceStatusResult invalid result " + url);
			}
		}
	
	}
	
	/**
     * 加载账号照片信息
     */
    public List<Map> loadPhotosInfos(List<PhotoListHistoryResponseBean> photoListBeans) {
        // Never returns null: a null input gives an empty list.
        List<Map> photosInfo = new ArrayList<Map>();

        if (photoListBeans != null) {
            for (int i = 0; i < photoListBeans.size(); i++) {
                Map<String, String> photoInfo = new HashMap<String, String>();
                // A failure on one entry skips only that photo; the rest are still added. Keys are
                // copied verbatim, including "origialUrl".
                try {
                    photoInfo.put("thumbUrl", photoListBeans.get(i).thumbUrl);
                    photoInfo.put("createDate", photoListBeans.get(i).createDate);
                    photoInfo.put("id", photoListBeans.get(i).id);
                    photoInfo.put("origialUrl", photoListBeans.get(i).origialUrl);

                    photoInfo.put("midUrl", photoListBeans.get(i).midUrl);

                    photosInfo.add(photoInfo);
                } catch (Exception e) {
                    Log.error(TAG, "loadPhotosInfos photoListBeans exception i = " + i + " e " + e);
                    e.printStackTrace();
                }
            }
        }
        return photosInfo;
    }
	
	private List insertElementDesc(List data, long value){
		
		if (data == null) {
			data = null;
		}else if(data.size() > 0){
			for (int i = 0; i < data.size(); i++) {
				if (value >= (Long) data.get(i)) {
					data.add(i, value);
					break;
				} else if (i == data.size() - 1) {
					data.add(value);
					break;
				}
			}
		}else{
			data.add(value);
		}
		return data;
	}
	
	/**
	 * Inserts infos before the first element whose time is not greater, keeping the list newest
	 * first. Example: times [900, 500] and a new 700 gives [900, 700, 500]; a new 100 reaches the
	 * last index and is appended; a new 900 lands ahead of the existing 900.
	 */
	private List insertElementDesc(List<TraceLocationInfoBeans> data, TraceLocationInfoBeans infos){
		if (data == null) {
			data = null;
		}else if(data.size() > 0){
			for (int i = 0; i < data.size(); i++) {
				if (infos.time >= Long.valueOf(data.get(i).time)) {
					data.add(i, infos);
					break;
				} else if (i == data.size() - 1) {
					data.add(infos);
					break;
				}
			}
		}else{
			data.add(infos);
		}
		return data;
	}
	
	/**
	 * 保存设备的位置轨迹信息
	 * @param deviceId
	 * @param infos
	 */
	private void saveTraceLocations(String deviceId, List<TraceLocationInfoBeans> infos){
		// Stores the list reference itself, so later in-place merges are visible through
		// getTraceLocations.
		mTraceLocationInfos.put(deviceId, infos);
	}
	
	/**
	 * 获取设备的位置轨迹信息
	 * @param deviceId
	 * @return
	 */
	public List<TraceLocationInfoBeans> getTraceLocations(String deviceId){
		// Returns null for a device never merged or after clean.
		return mTraceLocationInfos.get(deviceId);
	}
	
	/**
	 * 清空轨迹数据列表
	 */
	public void clean(){
		if(mTraceLocationInfos != null){
			Log.info(TAG, "clear mTraceLocationInfos");
			mTraceLocationInfos.clear();
		}
	}
}
