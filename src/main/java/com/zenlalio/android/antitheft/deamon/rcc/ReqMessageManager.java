package com.zenlalio.android.antitheft.deamon.rcc;

import android.content.Context;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.http.HttpTransport;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.old.RccParserOld;
import com.zenlalio.android.antitheft.deamon.parser.RccResultParser;
import com.zenlalio.android.antitheft.deamon.rcc.bean.BindDeviceBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.OperationRecordBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.PhotoListHistoryResponseBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationInfoBeans;
import com.zenlalio.android.antitheft.deamon.util.GuardStatusUtil;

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
    private HttpTransport mHttptransport;
    private Map<String, List<TraceLocationInfoBeans>> mTraceLocationInfos;
    private RccListener mRccListener;

    public ReqMessageManager(Context context, TraceLocationManager traceLocationManager) {
        mContext = context;
        mHttptransport = new HttpTransport(mContext, ReqMessageManager.class);
        mTraceLocationInfos = new HashMap<String, List<TraceLocationInfoBeans>>();
    }

    public void sendReqToServer(int reqCallerId, final int reqType, Map value, RccListener listener) {
        String url = null;
        List<NameValuePair> formData = null;
        mRccListener = listener;
        String deviceId = null;
        if(reqType != 200) {
            deviceId = (String) value.get("devid");
        }
        String secureId = (String) value.get("secureid");
        /******* security apis ***************/
        if(reqType == 122) {
            Log.i(TAG, "sendReqToServer [type :FIND_PHONE_REQ_TYPE_GET_SECURE_ID] [url: http://security.cloud.example/secure/start]") ;
            url = "http://security.cloud.example/secure/start";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 122, deviceId);
        } else if(reqType == 123) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_BIND_SECURE_ID] [url: http://security.cloud.example/secure/bind]") ;
            url = "http://security.cloud.example/secure/bind";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 123, deviceId);
        } else if(reqType == 126) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_UNBIND_SECURE_ID] [url: http://security.cloud.example/secure/stop]") ;
            url = "http://security.cloud.example/secure/stop";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 126, deviceId);
        } else if(reqType == 127) {
            Log.i(TAG, "sendReqToServer [type : REPORT_RING_RESULT] [url: http://security.cloud.example/report/ringresult]") ;
            url = "http://security.cloud.example/report/ringresult";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 127, deviceId);
        } else if(reqType == 128) {
            Log.i(TAG, "sendReqToServer [type : REPORT_MESSAGE_RESULT] [url: http://security.cloud.example/report/displaymsgresult]") ;
            url = "http://security.cloud.example/report/displaymsgresult";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 128, deviceId);
        } else if(reqType == 130) {
            Log.i(TAG, "sendReqToServer [type : REPORT_LOCATION_RESULT] [url: http://security.cloud.example/report/location]") ;
            url = "http://security.cloud.example/report/location";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 130, deviceId);
        } else if(reqType == 129) {
            Log.i(TAG, "sendReqToServer [type : REPORT_CLEAR_INFO_RESULT] [url: http://security.cloud.example/report/eraseresult]") ;
            url = "http://security.cloud.example/report/eraseresult";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 129, deviceId);
        } else if(reqType == 131) {
            Log.i(TAG, "sendReqToServer [type : REPORT_TAKE_PHOTO_RESULT] [url: http://security.cloud.example/report/photo]") ;
            url = "http://security.cloud.example/report/photo";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 131, deviceId);
        } else if(reqType == 132) {
            Log.i(TAG, "sendReqToServer [type : OBTAIN_UNEXECURE_MESSAGE] [url: http://security.cloud.example/pull/noexeccmds]") ;
            url = "http://security.cloud.example/pull/noexeccmds";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 132, deviceId);
            /******* security apis ***************/            
        } else if(reqType == 2) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_RINGING] [url: http://security.cloud.example/control/sendring]") ;
            url = "http://security.cloud.example/control/sendring";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 2, deviceId);
        } else if(reqType == 1) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_SEND_MSG] [url: http://security.cloud.example/control/sendmsg]") ;
            url = "http://security.cloud.example/control/sendmsg";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 1, deviceId);
        } else if(reqType == 4) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_CLEAR_DATA] [url: http://security.cloud.example/control/erasedevice]") ;
            url = "http://security.cloud.example/control/erasedevice";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, deviceId);
        } else if(reqType == 0) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_TAKE_PHOTO] [url: http://security.cloud.example/control/capture]") ;
            url = "http://security.cloud.example/control/capture";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 0, deviceId);
        } else if(reqType == 14) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_LOCATION] [url: http://security.cloud.example/control/requestlocation]") ;
            url = "http://security.cloud.example/control/requestlocation";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, secureId);
        } else if(reqType == 200) {
            if (value.containsKey("DeviceId")) {
                Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_DEVICE_LIST] [url: http://sync.cloud.example/rdc/getonlinedevice]") ;
                url = "http://sync.cloud.example/rdc/getonlinedevice";
                formData = getFormData(reqType, value);
                sendReq(reqCallerId, url, formData, reqType, null);
            } else {
                Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_DEVICE_LIST] [url: http://security.cloud.example/serverinfo/getbinddevices]") ;
                url = "http://security.cloud.example/serverinfo/getbinddevices";
                formData = getFormData(reqType, value);
                sendReq(reqCallerId, url, formData, reqType, null);
            }
        } else if(reqType == 8) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_PHOTO_LIST_COUNT] [url: http://security.cloud.example/serverinfo/getphotocount]") ;
            url = "http://security.cloud.example/serverinfo/getphotocount";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, deviceId);
        } else if(reqType == 10) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_PHOTOS_BY_PAGE] [url: http://security.cloud.example/serverinfo/getphotosbypage]") ;
            url = "http://security.cloud.example/serverinfo/getphotosbypage";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, deviceId);
        } else if(reqType == 12) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION] [url: http://security.cloud.example/serverinfo/getlocationsbyid]") ;
            url = "http://security.cloud.example/serverinfo/getlocationsbyid";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, secureId);
        } else if(reqType == 2014) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_SET_TYPE_GUARD] [url: http://security.cloud.example/serverinfo/setstolenstatus]") ;
            url = "http://security.cloud.example/serverinfo/setstolenstatus";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, null);
        } else if(reqType == 2015) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_GET_TYPE_GUARD] [url: http://security.cloud.example/pull/stolenstatus]") ;
            url = "http://security.cloud.example/pull/stolenstatus";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, null);
        } else if(reqType == 9) {
            Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_OPERATE_RECORDS_COUNT] [url: http://security.cloud.example/serverinfo/getexecutedcmdcount]") ;
            url = "http://security.cloud.example/serverinfo/getexecutedcmdcount";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, reqType, deviceId);
        } else if(reqType == 6) {
        	Log.i(TAG, "sendReqToServer [type : FIND_PHONE_REQ_TYPE_OPERATION_RECORD] [url: http://security.cloud.example/serverinfo/getexecutedcmd]") ;
            url = "http://security.cloud.example/serverinfo/getexecutedcmd";
            formData = getFormData(reqType, value);
            sendReq(reqCallerId, url, formData, 6, deviceId);
        }
    }

    private void sendReq(int reqCallerId, String url, List<NameValuePair> formData, int requestType, String secureId) {
        String result = null;
        try {
            result = mHttptransport.postForm(formData, url);
            if (requestType != 12
                    && requestType != 6
                    && requestType != 5 
                    && requestType != 10) {
                Log.i(TAG, "sendReq req response " + "url = " + url + "result=" + result);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendReq: req response  Exception e = " + e);
            e.printStackTrace();
        }
        boolean isnew = true;
        if (url != null && !TextUtils.isEmpty(url) && url.equals("http://sync.cloud.example/rdc/getonlinedevice")) {
            isnew = false;
        } else {
            isnew = true;
        }
        handleResult(reqCallerId, result, requestType, secureId, isnew);
    }

    private void handleResult(int reqCallerId, String result,int requestType,  String secureId , boolean isnew) {
        if (mRccListener != null) {
            if (requestType == 122
                    || requestType == 123
                    || requestType == 126) {
                handleGetSecureIDResult(reqCallerId, result, requestType);
            } else if (requestType == 127
                    || requestType == 128
                    || requestType == 129
                    || requestType == 130
                    || requestType == 131) {
                handleReportResult(reqCallerId, result, requestType);
            } else if (requestType == 132) {
                // handler obtain unexecure messge result
                handleUnExecureMessage(reqCallerId, result, requestType);
            } else if (requestType == 200) {
                // handler bind device list
            	handleReqBindDeviceListResult(reqCallerId, result, isnew);
            } else if (requestType == 5 || requestType == 10) {
                // handler photo list
            	handleReqPhotoListResult(reqCallerId, result);
            } else if (requestType == 12
                    || requestType == 121) {
                // handler get trace location result
            	handleReqTraceLocationById(reqCallerId, requestType, result , secureId);
            } else if (requestType == 6) {
                // handler operation record result
            	handleReqOperationRecordResult(reqCallerId, result);
            } else if (requestType == 2015) {
            	Log.i(TAG, "handleResult -> reqType = " + requestType +" result = " + result);
            	handlerReqGetTypeGuard(reqCallerId, result, requestType);
            } else {
            	Log.i(TAG, "handleResult -> reqType = " + requestType +" result = " + result);
                mRccListener.onSendReqResult(reqCallerId, result, requestType, 2);
            }
        } else {
            Log.e(TAG,"handleResult mRccListener = null");
        }
    }
    
    
    private void handlerReqGetTypeGuard(int reqCallerId, String result, int requestType) {
    	RccResultBean responseBean = new RccResultBean();
		RccResultParser.createRccResultParser().parserCommonResult("FindphoneService.java at onSendReqResult",responseBean, result);
		if (responseBean.rtncode.equals("0")) {
			String status = responseBean.is_stolen;
			Log.i(TAG, "stolen status =" + status);
			GuardStatusUtil.setGuardStatus(mContext, status);
			if (mRccListener != null) {
				Log.i(TAG, "handlerReqGetTypeGuard mRccListener callback");
				mRccListener.onSendReqResult(reqCallerId, result, requestType,
						2);
			} else {
				Log.e(TAG, "handlerReqGetTypeGuard mRccListener = null");
			}
		}
	}
    
    private void handleUnExecureMessage(int reqCallerId, String result, int requestType) {
        RccResultBean resutlBean = new RccResultBean();
        ArrayList<RccResultBean> cmds = new ArrayList<RccResultBean>();
        RccResultParser.createRccResultParser().parserCommonResult(
                "ReqMessageManager.class at handleUnExecureMessage", resutlBean, result);
        Log.i(TAG, "rtncode:" + resutlBean.rtncode + ";" +"rtnmsg:"+ resutlBean.rtnmsg);
        if(resutlBean.rtncode.equals("0")&& resutlBean.cmds!= null){
            RccResultParser.createRccResultParser().parserJsonArrayResult(cmds,resutlBean.cmds);
        }
        if (mRccListener != null) {
            Log.i(TAG, "handleUnExecureMessage mRccListener callback");
            mRccListener.onFindPhoneUnExeMessage(reqCallerId, cmds, requestType, 2);
        } else {
            Log.e(TAG, "handleUnExecureMessage mRccListener = null");
        }
    }

    private void handleReportResult(int reqCallerId, String result, int requestType) {
        RccResultBean resultBean = new RccResultBean();
        RccResultParser.createRccResultParser().parserCommonResult("ReqMessageManager.class at handleReportResult"
                , resultBean, result);
        if (mRccListener != null) {
            Log.i(TAG, "handleReportResult mRccListener callback");
            mRccListener.onFindPhoneReportResult(reqCallerId, resultBean, requestType, 2);
        } else {
            Log.e(TAG, "handleReportResult mRccListener = null");
        }
    }

    private void handleGetSecureIDResult(int reqCallerId, String result, int requestType) {
        RccResultBean resultBean = new RccResultBean();
        RccResultParser.createRccResultParser().parserCommonResult("ReqMessageManager.class at handleGetSecureIDResult"
                , resultBean, result);
        if (mRccListener != null) {
            Log.i(TAG, "handleGetSecureIDResult mRccListener callback");
            mRccListener.onFindPhoneGetSeureID(reqCallerId, resultBean, requestType, 2);
        } else {
            Log.e(TAG, "handleGetSecureIDResult mRccListener = null");
        }
    }

    public void handleReqBindDeviceListResult(int reqCallerId, String result, boolean isnew){
    	if(isnew){
    	    RccResultBean resutlBean = new RccResultBean();
    	    ArrayList<BindDeviceBean> devices = new ArrayList<BindDeviceBean>();
    	    RccResultParser.createRccResultParser().parserCommonResult("ReqMessageManager.class req bind device list:", resutlBean, result);
    	    if(resutlBean.rtncode.equals("0")&& resutlBean.devices!= null){
    	        RccResultParser.createRccResultParser().parserBindDeviceListResponse(devices,resutlBean.devices);
    	    }
    	    if (mRccListener != null) {
    	        Log.i(TAG, "handleReqBindDeviceListResult mRccListener callback");
    	        mRccListener.onReqLineDeviceResult(reqCallerId, devices, isnew, 2);
    	    } else {
    	        Log.e(TAG, "handleReqBindDeviceListResult mRccListener = null");
    	    }
    	}else{
    		ArrayList<BindDeviceBean> devices = new ArrayList<BindDeviceBean>();
    		if(result != null ){
    			devices = new ArrayList<BindDeviceBean>();
    			RccParserOld.createParser().parserBindDeviceListResponse(devices,result);
    		}
    	    if (mRccListener != null) {
    	        Log.i(TAG, "handleReqBindDeviceListResultold mRccListener callback ");
    	        mRccListener.onReqLineDeviceResult(reqCallerId, devices, isnew, 2);
    	    } else {
    	        Log.e(TAG, "handleReqBindDeviceListResultold mRccListener = null");
    	    }
    	}
       
    }

    public void handleReqPhotoListResult(int reqCallerId,String result){
        RccResultBean resutlBean = new RccResultBean();
        ArrayList<PhotoListHistoryResponseBean> photos = new ArrayList<PhotoListHistoryResponseBean>();
        RccResultParser.createRccResultParser().parserCommonResult("ReqMessageManager.class at handleReqPhotoListResult", resutlBean, result);
        Log.i(TAG, "rtncode:" + resutlBean.rtncode + ";" +"rtnmsg:"+ resutlBean.rtnmsg);
        if(resutlBean.rtncode.equals("0") && resutlBean.photos != null){
            RccResultParser.createRccResultParser().parserPhotoListResponse(photos,resutlBean.photos);
        }
        if (mRccListener != null) {
            Log.i(TAG, "handleReqPhotoListResult mRccListener callback");
            mRccListener.onPhotoListResult(reqCallerId, photos, 2);
        } else {
            Log.i(TAG, "handleReqPhotoListResult mRccListener=null");
        }

    }

    public void handleReqTraceLocationById(int reqCallerId, int requestType, String result , String secureId) {
        RccResultBean resutlBean = new RccResultBean();
        ArrayList<TraceLocationBean> photos = new ArrayList<TraceLocationBean>();
        RccResultParser.createRccResultParser().parserCommonResult("ReqMessageManager.class at handleReqTraceLocationById", resutlBean, result);
        Log.i(TAG, "rtncode:" + resutlBean.rtncode + ";" +"rtnmsg:"+ resutlBean.rtnmsg);
        if (resutlBean.rtncode.equals("0")
                && resutlBean.locations != null) {
            RccResultParser.createRccResultParser().parserTraceLocationResponse(photos,
                    resutlBean.locations);
        }
        if (mRccListener != null) {
            Log.i(TAG, "handleReqTraceLocationById mRccListener callback reqType = " + requestType);
            if (requestType == 12) {
                mRccListener.onTraceLocationResult(reqCallerId, photos,
                        2);    
            } else if (requestType == 121) {
                mRccListener.onTraceLocationResultTrace(reqCallerId, photos,
                        2);
            }
        } else {
            Log.i(TAG, "handleReqTraceLocationById mRccListener=null");
        }
    }

    public void handleReqOperationRecordResult(int reqCallerId,String result) {
        RccResultBean resutlBean = new RccResultBean();
        ArrayList<OperationRecordBean> photos = new ArrayList<OperationRecordBean>();
        RccResultParser.createRccResultParser().parserCommonResult("ReqMessageManager.class at handleReqOperationRecordResult", resutlBean, result);
        Log.i(TAG, "rtncode:" + resutlBean.rtncode);

        if (resutlBean.rtncode.equals("0") && resutlBean.cmds != null) {
            RccResultParser.createRccResultParser().parserOperationRecordResponse(photos,
                    resutlBean.cmds);
        }
        if (mRccListener != null) {
            Log.i(TAG, "handleReqOperationRecordResult mRccListener callback  ");
            mRccListener.onOperationResult(reqCallerId, photos,2);
        } else {
            Log.i(TAG, "handleReqOperationRecordResult mRccListener=null");
        }
    }

    private List<NameValuePair> getFormData(int requestType, Map<String ,String> mHashMap){
        List<NameValuePair> formData = new ArrayList<NameValuePair>();
        if(mHashMap != null ){
        	Set<String> propSet = mHashMap.keySet();
        	if(propSet != null){
        		Iterator<String> iterator = propSet.iterator();
        		if (iterator != null) {
        			for (; iterator.hasNext();) {
        				String prop = iterator.next();
        				formData.add(new BasicNameValuePair(prop, mHashMap
        						.get(prop)));
        			}
        		return formData;
        		}
        	}
            
        }
        return formData;
    }

    public List<TraceLocationInfoBeans> getTraceLocations(String deviceId) {
        return mTraceLocationInfos.get(deviceId);
    }

    public void clean() {
        if (mTraceLocationInfos != null) {
            Log.i(TAG, "clear mTraceLocationInfos");
            mTraceLocationInfos.clear();
        }
    }
}
