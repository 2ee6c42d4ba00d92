package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Body for the client id request. The command id and status passed to the constructor are never
 * written by toString.
 */
public class ReqClientIdBody extends UmgRefBasicBody {

    private String mClientId;

    public ReqClientIdBody(String commandId, String status) {
        super(commandId, status);
    }

    public void setClientId(String aClientId) {
        mClientId = aClientId;
    }

    /**
     * Written on a single line with no CRLF. An empty value gives an open-close element pair;
     * other values go in CDATA, so they must not contain "]]>".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Body>");

        if (mClientId != null) {
            if (mClientId.equals("")) {
                sb.append("<ClientID></ClientID>");
            } else {
                sb.append("<ClientID>");
                sb.append("<![CDATA[").append(mClientId).append("]]>");
                sb.append("</ClientID>");
            }
        }

        String mUserId = getUserId();
        if (mUserId != null) {
            if (mUserId.equals("")) {
                sb.append("<UserID></UserID>");
            } else {
                sb.append("<UserID>");
                sb.append("<![CDATA[").append(mUserId).append("]]>");
                sb.append("</UserID>");
            }
        }

        String mAppId = getAppId();
        if (mAppId != null) {
            if (mAppId.equals("")) {
                sb.append("<AppID></AppID>");
            } else {
                sb.append("<AppID>");
                sb.append("<![CDATA[").append(mAppId).append("]]>");
                sb.append("</AppID>");
            }
        }


        sb.append("</Body>");
        return sb.toString();
    }
}
