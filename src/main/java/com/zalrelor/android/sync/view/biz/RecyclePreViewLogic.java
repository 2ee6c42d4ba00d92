/*
 * Asks the sync server for a preview of contact changes in the recycle bin and reports the result
 * to registered listeners. SendRequestInfo checks the strategy and stores it in mStrategy, which
 * formatInfo later reads to choose the request body. It then builds a transport with a service
 * header and posts the JSON body to a URL made from stored account values. The reply is parsed
 * into add, delete and update lists of UserInfo, and a RecyclePreViewResult is sent to every
 * listener. A request that throws gets OnFail instead. Everything runs on the thread that calls
 * SendRequestInfo, listener callbacks included.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;

import com.android.account.user.storage.UserInfoStorage;
import com.zalrelor.android.client.sync.DataChangeWraper;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclePreViewLogic {
    
    private static String Tag = "RecyclePreViewLogic";
    private Context mContext;
    
    /**
     * Plain ArrayList with no duplicate check: a listener added twice gets called twice.
     */
    ArrayList<OnRecyclePreViewListener> listListeners = new ArrayList<OnRecyclePreViewListener>();
    private final String sevlUrl = "/gallavio/msd";
    
    /**
     * The two valid strategy codes. formatInfo sends each one as a six-digit string with a leading
     * zero, so 30101 becomes "030101".
     */
    public static final int RECYCLEPRVIEWCLIENT = 30101;
    public static final int RECYCLEPRVIEWSERVER = 30102;
    /**
     * Set by SendRequestInfo before formatInfo runs. formatInfo depends on that order.
     */
    private int mStrategy;

    
    /**
     * One contact entry from the reply. Fields default to empty strings, and opt records which
     * list it came from: add, del or upd.
     */
    public static class UserInfo{
        public String opt = "";
        public String guid = "";
        public String tel = "";
        public String name = "";
        public String time = "";
        public String date = "";
    }
    
    /**
     * The lists start empty and stay empty for any key the reply lacks or that fails to parse.
     */
    public class RecyclePreViewResult{
        public ArrayList<UserInfo> AddUserInfo = new ArrayList<UserInfo>();
        public ArrayList<UserInfo> DelUserInfo = new ArrayList<UserInfo>();
        public ArrayList<UserInfo> UpdUserInfo = new ArrayList<UserInfo>();

    }


    public static interface OnRecyclePreViewListener{

        void OnSuccess(RecyclePreViewResult info);
        void OnFail(String error);
    }

    /**
     * Keeps the application context, not the caller's, so this object does not hold on to an
     * activity.
     */
    public RecyclePreViewLogic(Context context){
        mContext = context.getApplicationContext();
    }
    
    /**
     * A null listener is logged and rejected with false. Otherwise this returns the ArrayList add
     * result.
     */
    public boolean SetOnRecyclePreViewListener(OnRecyclePreViewListener mListener){
        boolean result = false;
        if(mListener == null){
            Log.error(Tag,"SetOnRecyclePreViewListener param is error");
        }
        else{
            result = listListeners.add(mListener);
            Log.info(Tag,"Add a new listenre.");
        }
        return result;
    }

    
    /**
     * A null listener counts as removed and returns true. Otherwise only the first matching entry
     * is removed.
     */
    public boolean RemoveListener(OnRecyclePreViewListener mListener){
        boolean result = false;
        if(mListener == null){
            result = true;
        }
        else{
            result = listListeners.remove(mListener);
            Log.info(Tag,"remove a old listenre.");
        }
        return result;
    }
    
    public void ClearListener()
    {
        listListeners.clear();
    }
    
    
    /**
     * Calls listeners in the order they were added, then always returns true.
     */
    private boolean FireSuccessEvent(RecyclePreViewResult aInfo){
        Iterator<OnRecyclePreViewListener> mListener = listListeners.iterator();
        while(mListener.hasNext()){            
            OnRecyclePreViewListener OnSendMesgListener = mListener.next();
            OnSendMesgListener.OnSuccess(aInfo);
        }
        
        Log.info(Tag,"notice listeners success.");
        return true;
    }
    
    private boolean FireFailEvent(String aInfo){        
        Iterator<OnRecyclePreViewListener> mListener = listListeners.iterator();
        while(mListener.hasNext()){            
            OnRecyclePreViewListener OnSendMesgListener = mListener.next();
            OnSendMesgListener.OnFail(aInfo);
        }
        
        Log.info(Tag,"notice listeners fail.");
        return true;
    }
    

    public boolean SendRequestInfo(int nStrategy){
        
        boolean bResult =false;
        
        // Any other value is rejected before mStrategy changes, so an earlier valid strategy stays
        // in place.
        if((nStrategy != RECYCLEPRVIEWCLIENT) && (nStrategy !=RECYCLEPRVIEWSERVER)){
            Log.error(Tag,"Parm:nStrategy error. It must be one of RECYCLEPRVIEWCLIENT and RECYCLEPRVIEWSERVER");
            return bResult;
        }
        
        mStrategy = nStrategy;

        // With the client strategy and no locally deleted contacts, there is nothing to ask about.
        // Listeners get an empty result and no request is sent.
        if(mStrategy == RECYCLEPRVIEWCLIENT && "".equals(getLuid())){
            RecyclePreViewResult preViewResult = new RecyclePreViewResult();
            bResult = FireSuccessEvent(preViewResult);
            return true;
        }
        
        HttpTransport httpTransport = getHttpClient(mContext);
        
        if(httpTransport == null){
            Log.error(Tag,"HttpTransport get instance failed.");
            return bResult;
        }
        
        // JSON errors from building the body or parsing the reply, and transport errors, are all
        // caught here and turned into OnFail with the exception message.
        try{
            String body = formatInfo(mContext);
            String requesturl = getUrl();
            Log.info(Tag,"SendRequestInfo: " + body);
            // The host argument comes from CDataDefine for the "sync" key and the current sync
            // host index, with a fixed fallback.
            String recvStr = httpTransport.post(body, requesturl, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.cloudhost.example"),"sync");
            Log.info(Tag,"Return HttpTransport post message: " + recvStr);
            bResult = parserInfo(recvStr);
            if(!bResult){
                Log.error(Tag, "parserInfo failed");
            }
        }
        catch(Exception e){
            Log.error(Tag, "upload exception: "+e.getMessage());
            FireFailEvent(e.getMessage());
            return false;
        }
        
        Log.info(Tag,"Send server Requset to ask recycle preveiew result.");
        bResult = true;
        return bResult;
    }
    
    /**
     * Each call makes a new transport carrying the serviceid header.
     */
    private HttpTransport getHttpClient(Context context){
        HttpTransport httpTransport = new HttpTransport(context,RecyclePreViewLogic.class);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("serviceid", "1004");
        httpTransport.addHeaders(headers);
        return httpTransport;
    }
    
    /**
     * For the client strategy with deleted ids "12" and "15", the body is
     * {"cursor":"0","privateMode":"","strategy":"030101","luid":"{\"del\":\"12,15\"}","opt":"all"}.
     * Here luid is a JSON object serialized into a string. The server strategy sends luid as "".
     */
    private String formatInfo(Context context) throws JSONException{
        JSONObject objectMsg = new JSONObject();
        objectMsg.put("cursor", "0");
        objectMsg.put("privateMode", "");
        if(mStrategy == RECYCLEPRVIEWCLIENT){
        	objectMsg.put("strategy", "030101");
        	JSONObject object = new JSONObject();
        	object.put("del", getLuid());
        	objectMsg.put("luid", object.toString());
        }
        else if(mStrategy == RECYCLEPRVIEWSERVER){
        	objectMsg.put("strategy", "030102");	
        	objectMsg.put("luid", "");
        }
        else{
            Log.error(Tag,"mStrategy is illegal.");
        }
        objectMsg.put("opt", "all");
        return objectMsg.toString();
    }
        
    /**
     * Stored values that are missing become empty strings in the query. The t parameter adds the
     * current time in milliseconds, so each URL is different.
     */
    private String getUrl(){
        String uid = UserInfoStorage.getInstance().getString(mContext, "serverId", "");
        String mSessionId = UserInfoStorage.getInstance().getString(mContext, "sessionId", "");
        String host = CDataDefine.getInstance().getSyncHostAddress(mContext);
        String url = host + sevlUrl + "?uid=" + uid+"&t=" + System.currentTimeMillis()+ "&biz=contacts"+"&appv="+ApkInfoUtil.getAppVersion(mContext)+"&prov=1"+"&sid="+mSessionId+"&src=contacts"+"&devid=fac-"+DeviceInfoUtil.getDeviceId(mContext)+"&scene=100002";
        return url;
    }
    
    /**
     * Joins the ids of locally deleted contacts with commas, for example "12" and "15" give
     * "12,15". It returns "" when the contacts source reports no change or no deleted items. Each
     * call queries the change state again.
     */
    private String getLuid(){
        DataChangeWraper mChange = new DataChangeWraper();
        AppSyncSource source = AndroidAppSyncSourceManager.getInstance(mContext).getSource("contacts");
        SyncSource syncSource = source.getSyncSource();
        boolean hasChanged = mChange.isChanged(source, true);
        StringBuffer buf = new StringBuffer();

        if (hasChanged) {
            Enumeration items = mChange.getDelItems(syncSource);
            if(items != null){
                while(items.hasMoreElements())
                {
                    String lid = (String) items.nextElement();
                    
                    // A comma goes before every id except the first. The check is whether anything
                    // has been appended yet.
                    if(!"".equals(buf.toString()))
                    {
                        buf.append(",");
                    }
                    buf = buf.append(lid);
                }
            }
        }
        return buf.toString();
    }
    
    /**
     * A reply that is not a JSON object throws here and reaches SendRequestInfo's catch, so
     * listeners get OnFail.
     */
    private boolean parserInfo(String aMesg) throws JSONException{
        boolean bResult = false;
        RecyclePreViewResult preViewResult = new RecyclePreViewResult();

        JSONObject objectRes = new JSONObject(aMesg);
        
        String add = "";
        String del = "";
        String upd = "";
        
        // Each key is read on its own, so a missing add, del or upd is only logged and leaves that
        // string empty.
        try{
            add = objectRes.getString("add");
        }
        catch(Exception e){
            Log.error(Tag,"upload exception, no add value! the exception is "+e.getMessage());
        }

        try{
            del = objectRes.getString("del");
        }
        catch(Exception e){
             Log.error(Tag,"upload exception, no del value! the exception is "+e.getMessage());
        }

        try{
            upd = objectRes.getString("upd");
        }
        catch(Exception e){
             Log.error(Tag,"upload exception, no upd value! the exception is "+e.getMessage());
        }
        
        JSONArray jsAdd;
        
        // Each value is text holding a JSON array. If that text is malformed, the JSONArray
        // constructor throws outside the inner try and the whole parse fails.
        if(!add.isEmpty()){
            jsAdd = new JSONArray(add);
            try{
                // If any element is bad, the whole list is dropped and stays empty, while the
                // other two lists are still filled.
                ArrayList<UserInfo> addUser = fillPreViewResult(jsAdd,"add");
                preViewResult.AddUserInfo = addUser;
            }
            catch(Exception e){
                Log.error(Tag,"AddUserInfo fillPreViewResult exception is "+e.getMessage());
            }
        }
        
        if(!del.isEmpty()){
            jsAdd = new JSONArray(del);
            try{
                ArrayList<UserInfo> delUser = fillPreViewResult(jsAdd,"del");
                preViewResult.DelUserInfo = delUser;
            }
            catch(Exception e){
                Log.error(Tag,"DelUserInfo fillPreViewResult exception is "+e.getMessage());
            }
        }
        
        if(!upd.isEmpty()){
            jsAdd = new JSONArray(upd);
            try{
                ArrayList<UserInfo> updUser = fillPreViewResult(jsAdd,"upd");
                preViewResult.UpdUserInfo = updUser;
            }
            catch(Exception e){
                Log.error(Tag,"UpdUserInfo fillPreViewResult exception is "+e.getMessage());
            }
        }
         
        // Listeners are notified here, from inside the parse, so SendRequestInfo does not notify
        // them again on this path.
        bResult = FireSuccessEvent(preViewResult);
        return bResult;
    }
    
    /*
     * opt: add or del or upd
     */
    private ArrayList<UserInfo> fillPreViewResult(JSONArray jsArray,String opt) throws JSONException{
        ArrayList<UserInfo> mListUser = new ArrayList<UserInfo>();
        // Every element must be an object with name, tel, guid, time and date. One missing key
        // throws and the partial list is dropped.
        for(int i=0; i<jsArray.length();i++){
            JSONObject jsonObject = jsArray.getJSONObject(i);
            UserInfo userInfo  = new UserInfo();
            userInfo.opt  = opt;
            userInfo.name = jsonObject.getString("name");
            userInfo.tel   = jsonObject.getString("tel");
            userInfo.guid  = jsonObject.getString("guid");
            userInfo.time  = jsonObject.getString("time");
            userInfo.date  = jsonObject.getString("date");
            mListUser.add(userInfo);
        }
        return mListUser;
    }
}
