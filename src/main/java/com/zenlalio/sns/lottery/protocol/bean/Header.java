package com.zenlalio.sns.lottery.protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header of a lottery platform request: protocol code and version.
 */
public class Header {

    private String protocode;
    private String protoversion;

    public String getProtocode() {
        return protocode;
    }

    public void setProtocode(String protocode) {
        this.protocode = protocode;
    }

    public String getProtoversion() {
        return protoversion;
    }

    public void setProtoversion(String protoversion) {
        this.protoversion = protoversion;
    }

    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("protocode", protocode);
            jsonObject.put("protoversion", protoversion);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }
}
