package com.zenlalio.android.antitheft.deamon.rcc;

import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;

import java.util.List;
import java.util.Map;

/**
 * Callbacks for requests handed to sendFindPhoneReq along with this listener. Every method carries
 * the requestID it answers and a result code.
 */
public interface RccListener {
    /**
     * 
     * @param requestID
     *            request ID
     * @param Operation
     * @param code
     *            error code
     */
    public void onResult(int requestID, int Operation, int code);

    /**
     * 
     * @param requestID
     *            request ID
     * @param beans
     *            trace location beans
     * @param code
     *            error code
     */
    public void onTraceLocationResult(int requestID, List beans, int code);
    
    /**
     * The List parameters have no element type. The receiver must cast the elements to whatever
     * type the sender put in.
     */
    public void onTraceLocationResultTrace(int requestID, List beans, int code);

    /**
     * 
     * @param requestID
     *            request ID
     */
    public void onPhotoListResult(int requestID, List beans, int code);

    /**
     * 
     * @param requestID
     *            request ID
     * @param photos
     *            photos.
     */
    public void onFindPhonePhotoHistoryResult(int requestID,
            List<Map> photos, int code);
    
    /**
     * 
     * @param requestID
     *            request ID
     * @param isTraceEnable
     *            mIsTraceEnable
     */
    public void onTraceEnableResult(int requestID, String isTraceEnable, int code, int messageType);
    
    /**
     * 
     * @param requestID
     *            request ID
     * @param locations
     *            locations
     */
    public void onReqLineDeviceResult(int requestID, List locations, boolean result,
            int code);
    
    /**
     * 
     * @param requestID
     *            request ID
     * @param commandId
     *            the command id.
     */
    public void onSendReqResult(int requestID, String commandId, int code, int messageType);
    
    /**
     * 
     * @param requestID
     *            request ID
     * @param beans
     *            rcc result beans list.
     */
    public void onFindPhoneUnExeMessage(int requestID, List<RccResultBean> beans, int code, int messageType);
    
    /**
     * Several callbacks also return the messageType, so one listener can tell apart the request
     * kinds it receives.
     */
    public void onFindPhoneGetSeureID(int requestID, RccResultBean bean, int code, int messageType);
    
    public void onFindPhoneReportResult(int requestID, RccResultBean bean, int code, int messageType);
    
    public void onNewResultMsgChanged(int requestID, String commandId, int code, int messageType);
    
    /**
     * The result list is untyped, like the other list callbacks.
     */
    public void onOperationResult(int requestID, List result, int code);
}
