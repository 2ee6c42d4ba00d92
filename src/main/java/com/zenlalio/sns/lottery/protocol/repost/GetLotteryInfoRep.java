/*
 * Holds the result of a lottery info request as plain string fields, and writes them back to JSON
 * in toString. The fields are filled either by setters, as LotteryOpreate does, or from a
 * JSONObject. The two JSON forms use different keys for the background URL: "bgurl" when read and
 * "backgroupurl" when written. Feeding toString output back to the JSON constructor therefore
 * throws JSONException for the missing key.
 */
package com.zenlalio.sns.lottery.protocol.repost;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLotteryInfoRep {
    private String rtncode;
    
    private String backgroupurl;
    
    private String md5;
    
    private String weburl;
    
    private String bgUrlYun;
    
    private String iconUrl;
    
    private String content;
    
    /**
     * Keeps this placeholder whenever no reply data set it, which in LotteryOpreate means every
     * reply whose code is not "0".
     */
    private String activeid = "unkown";
    
    public GetLotteryInfoRep(){
        
    }
    
    /**
     * A null object leaves every field at its default. Otherwise each key must be present, since
     * getString throws JSONException for a missing key.
     */
    public GetLotteryInfoRep(JSONObject jsonObject) throws JSONException{
        if(jsonObject != null){
            
            this.rtncode = jsonObject.getString("rtncode");
            this.backgroupurl = jsonObject.getString("bgurl");
            this.md5 = jsonObject.getString("md5");
            this.weburl = jsonObject.getString("weburl");
            this.bgUrlYun = jsonObject.getString("bgUrlYun");
            this.iconUrl = jsonObject.getString("iconUrl");
            this.content = jsonObject.getString("content");
            this.activeid = jsonObject.getString("activeid");
        }
    }
    public String getBgUrlYun() {
        return bgUrlYun;
    }
    public void setBgUrlYun(String bgUrlYun) {
        this.bgUrlYun = bgUrlYun;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public String getWeburl() {
        return weburl;
    }
    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }


    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getRtncode() {
        return rtncode;
    }
    public void setRtncode(String rtnCode) {
        this.rtncode = rtnCode;
    }
    
    public String getActiveid() {
        return activeid;
    }
    public void setActiveid(String activeid) {
        this.activeid = activeid;
    }
    
    public String toString(){
        
        // Stays empty if building the JSON throws, so callers get "" instead of an exception.
        String result = "";
        
        try {
            JSONObject jsonObject = new JSONObject();
            
            // org.json drops a key whose value is null, so unset fields are absent from the output
            // rather than written as null.
            jsonObject.put("rtncode", this.rtncode);
            jsonObject.put("backgroupurl", this.backgroupurl);
            jsonObject.put("md5", this.md5);
            jsonObject.put("bgUrlYun", this.bgUrlYun);
            jsonObject.put("iconUrl", this.iconUrl);
            jsonObject.put("weburl", this.weburl);
            jsonObject.put("content", this.content);
            jsonObject.put("activeid", this.activeid);
            result = jsonObject.toString();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }
    public String getBackgroupurl() {
        return backgroupurl;
    }
    public void setBackgroupurl(String backgroupurl) {
        this.backgroupurl = backgroupurl;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
