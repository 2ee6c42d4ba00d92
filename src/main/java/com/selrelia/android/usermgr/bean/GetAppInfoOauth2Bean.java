/*
 * Builds and reads the message that fetches an application's details and its scope list. A type 0
 * request writes the header, ClientID and Callbackurl. A type 1 reply writes RtnCode and seven app
 * fields, then one Item block per entry in beanList. The Item blocks are appended after the data
 * fields rather than nested in them. The accesscode overload picks enCode for 0 and enCodeGzip
 * otherwise, and parse goes through getParseResult with a new GetAppInfoOauth2Handler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetAppInfoOauth2Handler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetAppInfoOauth2Bean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;

    public String mClientId;
    /**
     * Used in both directions: sent in the request and repeated in the reply.
     */
    public String mCallbackurl;
    public String mAppheadimage;
    public String mAppdescribe;
    public String mOwneremail;
    public String mAppowner;
    public String mAppname;
    public String mAuthorize;
    /**
     * Starts as an empty list, so a fresh bean writes a reply with no Item blocks. The list is
     * read only for type 1.
     */
    public List<ScopeOauth2Bean> beanList = new ArrayList<ScopeOauth2Bean>();

    @Override
    public String getMessage(int type) {

        Element data = new Element();

        // Collects the Item blocks. It stays empty for requests and for type values other than 1.
        StringBuilder buff = new StringBuilder();

        String header = "";
        // Only a request (type 0) carries a header.
        if (type == 0) {
            header = getHeaderStr(type);
        }

        try {
            String body = "";
            String bodyProtocol = "";
            if (type == 0) {
                data.addField("ClientID", mClientId);
                data.addField("Callbackurl", mCallbackurl);
            } else if (type == 1) {
                data.addField("RtnCode", mRtnCode);
                data.addField("Appheadimage", mAppheadimage);
                data.addField("Callbackurl", mCallbackurl);
                data.addField("Appdescribe", mAppdescribe);
                data.addField("Owneremail", mOwneremail);
                data.addField("Appowner", mAppowner);
                data.addField("Appname", mAppname);
                data.addField("Authorize", mAuthorize);

                // The null check covers a caller replacing beanList with null. The size check
                // skips the loop when the list has no entries.
                if (beanList != null && beanList.size() > 0) {
                    for (ScopeOauth2Bean bean : beanList) {
                        // Each scope becomes its own "<Item>\n...</Item>\n" block, in list order.
                        // For example, two scopes produce two consecutive Item blocks.
                        buff.append("<Item>" + "\n");
                        Element element = new Element();
                        element.addField("Scopecode", bean.getScopecode());
                        // The Scopeselect key takes its value from getSelect, not from a getter
                        // named after the key.
                        element.addField("Scopeselect", bean.getSelect());
                        element.addField("Scopediscribe", bean.getScopediscribe());

                        buff.append(element.writeToString());
                        buff.append("</Item>" + "\n");
                    }
                }
            }

            // Example reply body: the RtnCode, Appheadimage, Callbackurl, Appdescribe, Owneremail,
            // Appowner, Appname and Authorize fields, then all Item blocks, all wrapped in
            // "<Body>\n...</Body>\n".
            bodyProtocol = data.writeToString() + buff.toString();
            body = "<Body>\n" + bodyProtocol + "</Body>\n";
            return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same body as getMessage(type). Only the final encoder depends on access.
     */
    public String getMessage(int type, int access) {

        Element data = new Element();

        StringBuilder buff = new StringBuilder();

        String header = "";
        if (type == 0) {
            header = getHeaderStr(type);
        }

        try {
            String body = "";
            String bodyProtocol = "";
            if (type == 0) {
                data.addField("ClientID", mClientId);
                data.addField("Callbackurl", mCallbackurl);
            } else if (type == 1) {
                data.addField("RtnCode", mRtnCode);
                data.addField("Appheadimage", mAppheadimage);
                data.addField("Callbackurl", mCallbackurl);
                data.addField("Appdescribe", mAppdescribe);
                data.addField("Owneremail", mOwneremail);
                data.addField("Appowner", mAppowner);
                data.addField("Appname", mAppname);
                data.addField("Authorize", mAuthorize);

                if (beanList != null && beanList.size() > 0) {
                    for (ScopeOauth2Bean bean : beanList) {
                        buff.append("<Item>" + "\n");
                        Element element = new Element();
                        element.addField("Scopecode", bean.getScopecode());
                        element.addField("Scopeselect", bean.getSelect());
                        element.addField("Scopediscribe", bean.getScopediscribe());

                        buff.append(element.writeToString());
                        buff.append("</Item>" + "\n");
                    }
                }
            }

            bodyProtocol = data.writeToString() + buff.toString();
            body = "<Body>\n" + bodyProtocol + "</Body>\n";
            // access 0 selects enCode; any other value selects enCodeGzip.
            if ( access == 0 ){
                return enCode("<Message>\n" + header + body + "</Message>\n");
            } else {
                return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
            }
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public GetAppInfoOauth2Bean parse(String message) {
        return (GetAppInfoOauth2Bean) getParseResult(message, new GetAppInfoOauth2Handler());
    }

    /**
     * Same as parse(message), with access forwarded to getParseResult.
     */
    @Override
    public GetAppInfoOauth2Bean parse(String message, int access) {
        return (GetAppInfoOauth2Bean) getParseResult(message, access, new GetAppInfoOauth2Handler());
    }
}
