/*
 * Builds XML request bodies that ask a server how many records of a given datatype it holds, sends
 * them through HttpTransport and reads the count back through GetRecordNumberResponse. The two
 * filter strings are shared instance state set by setFilterData. getServerNumber passes them
 * through getLimitData into a LimitInfo block, and getRecoverFilter turns them into Base64-encoded
 * query expressions. Datatypes 4001, 4200 and 4006 get the plain body from SetRecoverBody, and
 * every other datatype gets SetHighRecoverBody. Call setFilterData first whenever filters matter,
 * since both readers use whatever values were last set.
 */
package com.zalrelor.android.recover;

import android.content.Context;

import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.net.URLEncoder;

public class CoolwinGetServerNumber {
    /**
     * Used by both body builders to read the account preference and the device IMEI, so it must be
     * set before either builder runs.
     */
    public Context mContext;
    private static CoolwinGetServerNumber instance = null;
    private static final String RecoverHead= "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ";
    private static final String RETURN_BACK = "\r\n";
    /**
     * Both filters start as empty strings, so calls made before setFilterData encode and send
     * empty values instead of failing.
     */
    private String filter1 = "";
    private String filter2 = "";
    
    /**
     * The public constructor skips the shared instance, so filters set on one object are not seen
     * by another.
     */
    public CoolwinGetServerNumber(Context context){
        this.mContext = context;
    }
    
    /**
     * Lazily creates one shared instance and keeps the context of the first call; contexts passed
     * on later calls are ignored.
     */
    public static CoolwinGetServerNumber getInstance(Context context) {
        if(instance == null) {
            instance = new CoolwinGetServerNumber(context);
        }
        return instance;
    }
    
    /**
     * No checks are made here. f2 is only read for the range datatypes 4004 and 4008, both in
     * getRecoverFilter and in getLimitData.
     */
    public void setFilterData(String f1, String f2){
        filter1 = f1;
        filter2 = f2;
    }
    
    public String getFilterData1(){
        return filter1;
    }
    
    public String getFilterData2(){
        return filter2;
    }
    
    /**
     * Filters are Base64-encoded from default-charset bytes, and a null filter throws
     * NullPointerException. Datatype 4200 and unknown datatypes yield "". For example, 4100 with
     * filter1 "1" gives "type&amp;EQ;MQ==".
     */
    public String getRecoverFilter(int datatype){
        String return_value = "";
        // Both filters are encoded up front for every datatype, even when the branch taken uses
        // neither of them.
        String fil1 = new String(Base64.encode(filter1.getBytes()));
        String fil2 = new String(Base64.encode(filter2.getBytes()));
        if(datatype == 4002){
            return_value = "name&amp;EQ;"+fil1;
        }else if(datatype == 4003){
            return_value = "address&amp;EQ;"+fil1;
        }else if(datatype == 4004){
            // Builds a half-open range, with filter1 as the inclusive lower bound and filter2 as
            // the exclusive upper bound.
            return_value = "DATE&amp;GE;"+fil1+"&amp;AND;DATE&amp;LT;"+fil2;
        }else if(datatype == 4100 || datatype == 4101 || datatype == 4102){
            return_value = "type&amp;EQ;"+fil1;
        }else if(datatype == 4007){
            return_value = "NUMBER&amp;EQ;"+fil1;
        }else if(datatype == 4008){
            return_value = "calldate&amp;GE;"+fil1+"&amp;AND;calldate&amp;LT;"+fil2;
        }else if(datatype == 4200){
            return_value = "";
        }else if(datatype == 4201){
            // Matches either filter1 or the fixed value "4", with both values encoded the same
            // way.
            String s = new String(Base64.encode("4".getBytes()));
            return_value = "type&amp;EQ;"+fil1+"&amp;OR;type&amp;EQ;"+s;
        }else if(datatype == 4202 || datatype == 4203 || datatype == 4204){
            return_value = "type&amp;EQ;"+fil1;
        }else if(datatype == 6500){
            return_value = "type&amp;EQ;"+fil1;
        }else{
            return_value = "";
        }
        return return_value;
    }
    
    /**
     * Returns a pair of {limit type code, condition} for SetHighRecoverBody. For example, 4004
     * with f1 "a" and f2 "b" gives {"3", "a;b"}. Any datatype not listed leaves both entries null.
     */
    public String[] getLimitData(int datatype, String f1, String f2){
        String[] return_value = new String[2];
        if(datatype == 4002){
            return_value[0] = "4";
            // The one-argument URLEncoder.encode uses the platform default charset, so "a b"
            // becomes "a+b".
            return_value[1] = URLEncoder.encode(f1);
        }else if(datatype == 4003 || datatype == 4007){
            return_value[0] = "1";
            return_value[1] = f1;
        }else if(datatype == 4004 || datatype == 4008){
            return_value[0] = "3";
            return_value[1] = f1+";"+f2;
        }else if(datatype == 4009 || datatype == 4005){
            return_value[0] = "2";
            return_value[1] = f1;
        }else if(datatype == 4100 || datatype == 4101 || datatype == 4102){
            return_value[0] = "2";
            return_value[1] = f1;
        }else if(datatype == 4201 || datatype == 4202 || datatype == 4203 || datatype == 4204){
            return_value[0] = "2";
            return_value[1] = f1;
        }
        
        return return_value;
    }
    
    /**
     * The account comes from the "serverId" key of the "userinfo" preferences, or "" if that key
     * is absent. All values are inserted into the XML as they are. Elements are separated by CRLF,
     * with none after the closing Message tag.
     */
    public String SetRecoverBody(String sourceName){
        StringBuffer body = new StringBuffer();
        UserInfoPreferences up = new UserInfoPreferences(mContext, "userinfo");
        String account = up.getString("serverId", "");
        body.append(RecoverHead);
        body.append(RETURN_BACK);
        body.append("<Message>");
        body.append(RETURN_BACK);
        body.append("<Head>");
        body.append(RETURN_BACK);
        body.append("<UserName>").append(account);
        body.append("</UserName>");
        body.append(RETURN_BACK);
        body.append("<DeviceId>").append(UserMgr.getUserMgr(mContext).getPhoneImei());
        body.append("</DeviceId>");
        body.append(RETURN_BACK);
        body.append("</Head>");
        body.append(RETURN_BACK);
        body.append("<Body>");
        body.append(RETURN_BACK);
        body.append("<CountInfo>");
        body.append(RETURN_BACK);
        body.append("<Content>").append(sourceName);
        body.append("</Content>");
        body.append(RETURN_BACK);
        body.append("</CountInfo>");
        body.append(RETURN_BACK);
        body.append("</Body>");
        body.append(RETURN_BACK);
        body.append("</Message>");
        
        return body.toString();
    }
    
    /**
     * Uses the same envelope as SetRecoverBody plus a LimitInfo block. A null type or value is
     * appended by StringBuffer as the text "null".
     */
    public String SetHighRecoverBody(String sourceName, String type, String value){
        StringBuffer body = new StringBuffer();
        UserInfoPreferences up = new UserInfoPreferences(mContext, "userinfo");
        String account = up.getString("serverId", "");
        body.append(RecoverHead);
        body.append(RETURN_BACK);
        body.append("<Message>");
        body.append(RETURN_BACK);
        body.append("<Head>");
        body.append(RETURN_BACK);
        body.append("<UserName>").append(account);
        body.append("</UserName>");
        body.append(RETURN_BACK);
        body.append("<DeviceId>").append(UserMgr.getUserMgr(mContext).getPhoneImei());
        body.append("</DeviceId>");
        body.append(RETURN_BACK);
        body.append("</Head>");
        body.append(RETURN_BACK);
        body.append("<Body>");
        body.append(RETURN_BACK);
        body.append("<CountInfo>");
        body.append(RETURN_BACK);
        body.append("<Content>").append(sourceName);
        body.append("</Content>");
        body.append(RETURN_BACK);
        body.append("</CountInfo>");
        body.append(RETURN_BACK);
        body.append("<LimitInfo>");
        body.append(RETURN_BACK);
        body.append("<Type>").append(type).append("</Type>");
        body.append(RETURN_BACK);
        body.append("<Condition>").append(value).append("</Condition>");
        body.append(RETURN_BACK);
        body.append("</LimitInfo>");
        body.append(RETURN_BACK);
        body.append("</Body>");
        body.append(RETURN_BACK);
        body.append("</Message>");
        
        return body.toString();
    }
    
    /**
     * Returns -1 when the HTTP call throws, the reply does not decode, or the entry for tag is not
     * a valid long. tag is both sent as the Content element and used as the key when reading the
     * count. The context argument only feeds HttpTransport, while both bodies use mContext.
     */
    public long getServerNumber(Context context, String tag, int datatype){
        HttpTransport http = new HttpTransport(context, CoolwinGetServerNumber.class);
        long value = -1;
        GetRecordNumberResponse grnResponse = null;
        try{
            String returnBuff = "";
            boolean isHigh = false;
            // these types are counted without limit info
            if(datatype == 4001 || datatype == 4200 || datatype == 4006){
                isHigh = false;
            }else{
                isHigh = true;
            }
            if(!isHigh){
                String body = SetRecoverBody(tag);
                returnBuff = http.getRecoverContent(body);
                try {
                    grnResponse = new GetRecordNumberResponse(returnBuff);
                    grnResponse.decode();
                } catch (Exception e) {
                    grnResponse = null;
                }
            }else{
                String[] limitData = getLimitData(datatype, filter1, filter2);
                String body = SetHighRecoverBody(tag, limitData[0], limitData[1]);
                returnBuff = http.getRecoverContent(body);
                try {
                    grnResponse = new GetRecordNumberResponse(returnBuff);
                    grnResponse.decode();
                } catch (Exception e) {
                    grnResponse = null;
                }
            }
        }catch(Exception e){
            // Catches exceptions raised while building the body or during the HTTP call. Those
            // happen before a response is assigned, so the result stays -1.
            Log.error("CoolwinGetServerNumber", "get server number error:", e);
        }finally{
            // The count is read in finally, after any catch has run. For example, a reply entry of
            // "12" gives 12, while "abc" or a missing entry gives -1.
            if(grnResponse != null){
                if(grnResponse != null && grnResponse.getContentValues() != null && isDigtal(grnResponse.getServerNumber(tag))){
                    value = Long.parseLong(grnResponse.getServerNumber(tag));
                }
            }
        }
        
        return value;
    }
    
    /**
     * True for anything Long.parseLong accepts, such as "-3". False for null, "", "1.5" or values
     * outside the long range.
     */
    public boolean isDigtal(String number){
        try{
            Long.parseLong(number);
            return true;
        }catch(NumberFormatException e){
        }
        return false;
    }
    
}
