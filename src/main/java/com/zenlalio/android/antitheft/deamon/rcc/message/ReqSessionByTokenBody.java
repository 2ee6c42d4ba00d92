/*
 * Request body that asks for a session with a set of token values. The constructor captures the
 * user id as openid, along with the app id, access and refresh tokens, expiry and device id and
 * model. toString serializes these into a single-line XML <Body> fragment, which is the only
 * output the class produces. The command id and status it inherits from UmgRefBasicBody are not
 * written.
 */
package com.zenlalio.android.antitheft.deamon.rcc.message;

public class ReqSessionByTokenBody extends UmgRefBasicBody {
    private String openid;
    private String appid;
    private String access_token;
    private String refresh_token;
    private String expiresin;
    private String devid;
    private String devmodel;

    /**
     * The user id fills both ids handed to UmgRefBasicBody and the openid element. appId is kept
     * only in this class's own appid field.
     */
    public ReqSessionByTokenBody(String userId, String appId,
            String access_token, String refresh_token,
            String expiresin, String devid, String devmodel) {
        super(userId, userId);
        this.openid = userId;
        this.appid = appId;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.expiresin = expiresin;
        this.devid = devid;
        this.devmodel = devmodel;
    }

    @Override
    public String toString() {
        // Unlike the photo body, elements here are joined with no line breaks. A null field drops
        // its element, and an empty string writes an empty pair such as <devid></devid>. Any other
        // value is wrapped in CDATA, so devmodel "X1" gives <devmodel><![CDATA[X1]]></devmodel>.
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("<Body>");
        // Element order is fixed (openid, appid, access_token, refresh_token, expiresin, devid,
        // devmodel) no matter which fields are null.
        if (openid != null) {
            if (openid.equals("")) {
                mStringBuilder.append("<openid></openid>");
            } else {
                mStringBuilder.append("<openid>")
                        .append("<![CDATA[").append(openid).append("]]>")
                        .append("</openid>");
            }
        }
        if (appid != null) {
            if (appid.equals("")) {
                mStringBuilder.append("<appid></appid>");
            } else {
                mStringBuilder.append("<appid>")
                        .append("<![CDATA[").append(appid).append("]]>")
                        .append("</appid>");
            }
        }
        if (access_token != null) {
            if (access_token.equals("")) {
                mStringBuilder.append("<access_token></access_token>");
            } else {
                mStringBuilder.append("<access_token>")
                        .append("<![CDATA[").append(access_token).append("]]>")
                        .append("</access_token>");
            }
        }
        if (refresh_token != null) {
            if (refresh_token.equals("")) {
                mStringBuilder.append("<refresh_token></refresh_token>");
            } else {
                mStringBuilder.append("<refresh_token>")
                        .append("<![CDATA[").append(refresh_token).append("]]>")
                        .append("</refresh_token>");
            }
        }
        // expiresin is held and sent as a string, so no numeric check or conversion happens here.
        if (expiresin != null) {
            if (expiresin.equals("")) {
                mStringBuilder.append("<expiresin></expiresin>");
            } else {
                mStringBuilder.append("<expiresin>")
                        .append("<![CDATA[").append(expiresin).append("]]>")
                        .append("</expiresin>");
            }
        }
        if (devid != null) {
            if (devid.equals("")) {
                mStringBuilder.append("<devid></devid>");
            } else {
                mStringBuilder.append("<devid>")
                        .append("<![CDATA[").append(devid).append("]]>")
                        .append("</devid>");
            }
        }
        if (devmodel != null) {
            if (devmodel.equals("")) {
                mStringBuilder.append("<devmodel></devmodel>");
            } else {
                mStringBuilder.append("<devmodel>")
                        .append("<![CDATA[").append(devmodel).append("]]>")
                        .append("</devmodel>");
            }
        }
        mStringBuilder.append("</Body>");
        return mStringBuilder.toString();
    }
}
