/*
 * Carries the terminal parameters of a lottery info request and serializes them to the JSON body
 * that LotteryOpreate posts. The device name is not in that body; it is read back only when the
 * web URL is built.
 */
package com.zenlalio.sns.lottery.protocol.request;

import com.zenlalio.sns.lottery.protocol.bean.Header;
import com.zenlalio.sns.lottery.protocol.util.LotteryProcotolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLotteryInfoReq {

    /**
     * Package-private and set by LotteryOpreate just before sending. It is written into the JSON
     * as an object value.
     */
    Header header;
    private String channelid;//渠道号
    private String appid;//appid
    private String subversion;//终端版本号
    private String resolution;//终端分辨率
    private String deviceid;//终端设备号
    private String deviceName;//终端名
    public GetLotteryInfoReq(){
        
    }
    public Header getHeader() {
        return header;
    }
    public void setHeader(Header header) {
        this.header = header;
    }
    public String getChannelid() {
        return channelid;
    }
    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }
    public String getAppid() {
        return appid;
    }
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public String getSubversion() {
        return subversion;
    }
    public void setSubversion(String subversion) {
        this.subversion = subversion;
    }
    public String getResolution() {
        return resolution;
    }
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    public String getDeviceid() {
        return deviceid;
    }
    public void setDeviceid(String deviceid) {
        // Stores the encoded form, not the argument: random digits are wrapped around it, and the
        // result is Base64 encoded and then URL encoded. The getter never returns the raw id, and
        // two calls with the same id store different values.
        this.deviceid = LotteryProcotolUtil.getEncodeStr(deviceid);
    }

    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String toString(){
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelid", this.channelid);
            jsonObject.put("appid", this.appid);
            jsonObject.put("subversion", this.subversion);
            jsonObject.put("resolution", this.resolution);
            jsonObject.put("deviceid", this.deviceid);
            jsonObject.put("header", this.header);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    
    public GetLotteryInfoReq(JSONObject jsonObject) throws JSONException{
        
        if(jsonObject != null){
            this.appid = jsonObject.getString("appid");
            this.channelid = jsonObject.getString("channelid");
            this.subversion = jsonObject.getString("subversion");
            this.resolution = jsonObject.getString("resolution");
            // Unlike setDeviceid, this path stores the JSON value as it is, without encoding, and
            // header and device name stay null.
            this.deviceid = jsonObject.getString("deviceid");
        }
    }
}
