/*
 * Base class for screen listeners. Every method has an empty body, so a subclass overrides only
 * the events it needs and the rest are dropped. Instances are registered with
 * FindPhoneHomeController, whose proxy calls these methods while holding its lock.
 */
package com.zenlalio.android.antitheft.deamon.rcc.controller;

import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;

import java.util.List;
import java.util.Map;

public abstract class SyncScreenCallback{
	public void onResult(int Cmdtype, int cmdId, int errorCode) {
    }
    /**
     * 
     * 获取验证码或者同步账号的时候，返回调用
     * @param cmdType
     * @param cmdId
     * @param mIntent
     * @param errorCode
     */
    public void onSendReqResult(int cmdType, String cmdId, int mIntent, int errorCode){}
    
    public void onPhotoListResult(int Cmdtype,List mSigninRecordBeansList, int cmdId){}
    
    public void onOperationResult(int Cmdtype,List mOperationRecordBeans, int cmdId){}
    
    /**
     * isNewResult receives the controller's error code, and cmdId receives its command id.
     */
    public void onNewResultMsgChanged(int Cmdtype,String content, int cmdId,int isNewResult){}
    
    /**
     * secureID and both ints arrive unchanged from the controller's listener call.
     */
    public void onTraceEnableResult(int Cmdtype,String secureID, int cmdId,int errorCode){}
    
    public void onTraceLocationResult(int Cmdtype,List mTraceLocationBeansList, int cmdId){}

    /**
     * flag is the listener's third argument passed through unchanged, not a command id.
     */
    public void onTraceLocationResultTrace(int Cmdtype,List mTraceLocationBeansList, int flag){}
    
    /**
     * isTraceOn and cmdId come straight from the controller's listener call of the same shape.
     */
    public void onReqLineDeviceResult(int Cmdtype,List mBingDeviceBeansList,boolean isTraceOn, int cmdId){}
    
    // 下面接口是查找手机回调
    public void onFindPhonePhotoHistoryResult(int cmdType, List<Map> imageList, int errorCode) {}
    
    /**
     * 
     * 获取到secureId的结果
     * @param cmdType
     * @param resultBean
     * @param errorCode
     * @param errorCodeRequest
     */
    public void onFindPhoneGetSeureID(int cmdType, RccResultBean resultBean, int errorCode, int errorCodeRequest){}

    /**
     * 上报的回调
     * @param cmdType
     * @param resultBean
     * @param errorCode
     * @param errorCodeRequest
     */
    public void onFindPhoneReportResult(int cmdType, RccResultBean resultBean,int errorCode, int errorCodeRequest) {}

    /**
     * 获取未执行的状操作
     * @param cmdType
     * @param resultBeans
     * @param errorCode
     * @param errorCodeRequest
     */
    public void onFindPhoneUnExeMessage(int cmdType, List<RccResultBean> resultBeans,int errorCode, int errorCodeRequest) {}

}
