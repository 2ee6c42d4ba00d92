/*
 * Fetches lottery activity details from a remote server and turns the JSON reply into a
 * GetLotteryInfoRep. getLotteryInfo stamps a fixed header onto the caller's request and serializes
 * it with toString. It then posts the result through LotteryProcotolUtil to the base address
 * resolved by getServerUrl, plus a fixed path. No body gives rtncode "-1", a code other than "0"
 * is copied alone, and "0" fills the fields from the data object, with the web URL extended by
 * getLotteryUrl. The single instance is created lazily on the first getInstance call.
 */
package com.zenlalio.sns.lottery.protocol.opreation;

import com.zenlalio.sns.lottery.protocol.bean.Header;
import com.zenlalio.sns.lottery.protocol.repost.GetLotteryInfoRep;
import com.zenlalio.sns.lottery.protocol.request.GetLotteryInfoReq;
import com.miraro.utils.StringUtils;
import com.zenlalio.sns.lottery.protocol.util.LotteryProcotolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryOpreate {
    
    private static LotteryOpreate lotteryOpreate = null;
    /**
     * This fallback base address is used only when neither the LOTTERY_URL system property nor the
     * properties resource supplies one.
     */
    private static String serverUrl = "http://platform.example/LotteryPlatformServer";
    
    private LotteryOpreate(){
        
    }
    public static LotteryOpreate getInstance(){
        if(lotteryOpreate == null){
            lotteryOpreate = new LotteryOpreate();
        }
        return lotteryOpreate;
    }
    /**
     * 获取抽奖活动信息
     * @param getLotteryInfoReq
     * @return
     */
    public GetLotteryInfoRep getLotteryInfo(GetLotteryInfoReq getLotteryInfoReq) throws JSONException{
        GetLotteryInfoRep getLotteryInfoRep = new GetLotteryInfoRep();
        
        Header header = new Header();
        header.setProtocode("0001");
        header.setProtoversion("1.0");
        // The header is set on the caller's object, so the passed request is modified and keeps
        // this header after the call.
        getLotteryInfoReq.setHeader(header);
        String rquest = getLotteryInfoReq.toString();
        String returnVal = LotteryProcotolUtil.getHttpReturnByPost(LotteryProcotolUtil.getServerUrl(serverUrl) + "/adv/getActiveInfoForJson", rquest);
        if(returnVal == null){
            getLotteryInfoRep.setRtncode("-1");
        }
        else{
            JSONObject jsonObject = new JSONObject(returnVal);
            String code = jsonObject.getString("code");
            // A code other than "0" leaves every other field unset and activeid at its "unkown"
            // default. A missing code key, or a body that is not JSON, throws JSONException to the
            // caller.
            if(!"0".equals(code)){
                getLotteryInfoRep.setRtncode(code);
            }
            else{
                JSONObject jsonObjectTemp = jsonObject.getJSONObject("data");
                getLotteryInfoRep.setRtncode(code);
                getLotteryInfoRep.setBackgroupurl(jsonObjectTemp.getString("bgurl"));
                getLotteryInfoRep.setBgUrlYun(jsonObjectTemp.getString("bgurlyun"));
                getLotteryInfoRep.setContent(jsonObjectTemp.getString("content"));
                getLotteryInfoRep.setMd5(jsonObjectTemp.getString("md5"));
                getLotteryInfoRep.setIconUrl(jsonObjectTemp.getString("icon"));
                // The device id passed here is the already encoded form stored by
                // GetLotteryInfoReq.setDeviceid.
                getLotteryInfoRep.setWeburl(getLotteryUrl(jsonObjectTemp.getString("weburl"), getLotteryInfoReq.getDeviceName(), getLotteryInfoReq.getDeviceid(), getLotteryInfoReq.getAppid(), getLotteryInfoReq.getChannelid(), getLotteryInfoReq.getSubversion()));
                getLotteryInfoRep.setActiveid(jsonObjectTemp.getString("activeid"));
            }
        }
        
        return getLotteryInfoRep;
    }
    
    public String getLotteryUrl(String weburl, String devName, String deviceid, String appid, String channelid, String subversion) throws JSONException{
        // Appends the query straight after weburl with no separator, so weburl must already end in
        // one. For example, "x?" with a null devName and deviceid "d" gives
        // "x?devname=&deviceid=d&appid=...", and any other null argument is appended as the text
        // null.
        StringBuffer urlStr = new StringBuffer();
        urlStr.append(weburl);
        urlStr.append("devname=" + (devName == null ? "" : StringUtils.urlEncode(devName, "UTF-8")));
        urlStr.append("&deviceid=" + deviceid);
        urlStr.append("&appid=" + appid);
        urlStr.append("&channelid=" + channelid);
        urlStr.append("&subversion=" + subversion);
        return urlStr.toString();
    }
    
    public static void main(String[] args) throws JSONException{
        GetLotteryInfoReq getLotteryInfoReq = new GetLotteryInfoReq();
        getLotteryInfoReq.setAppid("1");
        getLotteryInfoReq.setChannelid("04001");
        getLotteryInfoReq.setResolution("1");
        getLotteryInfoReq.setSubversion("2");
        getLotteryInfoReq.setDeviceid("1XXXXXXXXXXXXX01");
        GetLotteryInfoRep dd = getInstance().getLotteryInfo(getLotteryInfoReq);
        String s = getInstance().getLotteryUrl(dd.getWeburl(), "zz", getLotteryInfoReq.getDeviceid(), "1", "04001", "2");
        System.out.println(s);
    }
}
