/*
 * Posts an XML request built from a header and a body to the sync server and parses the reply with
 * a parser the caller supplies. The three post methods share one flow: wrap the header's and
 * body's toString output in a <Message> envelope, build the URL from CDataDefine's location
 * address, look up the host, post through a new HttpTransport, and parse the returned text. They
 * differ only in result type and in whether a line break follows the opening <Message> tag. An
 * exception during host lookup or posting, or a null reply, makes the method return null.
 */
package com.zalrelor.android.sync.rcc.http;

import android.content.Context;

import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.rcc.message.BasicBody;
import com.zalrelor.android.sync.rcc.message.BasicHeader;
import com.zalrelor.android.sync.rcc.message.ResCommonMessage;
import com.zalrelor.android.sync.rcc.message.ResLocationMessage;
import com.zalrelor.android.sync.rcc.message.ResSettingMessage;
import com.zenlalio.android.antitheft.deamon.rcc.message.Parser;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.util.Log;

public class HttpClientPortal {

    private static final String TAG = "HttpClientPortal";
    
    private static final String BUSINESS_SERVER_ADDRESS = "/phone";
    private static final String HTTP_SPECIFY_PROTOCOL = "http://";
    
    /**
     * These three are set only by the three-argument constructor; the post methods call toString
     * on mHeader and mBody, so they need an instance built that way.
     */
    private Context mContext = null;
    private BasicHeader mHeader = null;
    private BasicBody mBody = null;
    
    public HttpClientPortal() {
        
    }
    
    public HttpClientPortal(Context context, BasicHeader header, BasicBody body) {
        mContext = context;
        mHeader = header;
        mBody = body;
    }
    
    /**
     * Returns null when posting throws or the transport gives back null; otherwise returns
     * whatever the parser makes of the reply text, which may itself be null.
     */
    public ResCommonMessage postCommonRequest(Parser<ResCommonMessage> callbackParser) {
        ResCommonMessage resCommonMessage = null;
        String url = "";
        String dataSend = "";
        String host = "";
        
        // Example: a header rendered as "<Head>…</Head>\r\n" and a body as "<Body>…</Body>\r\n"
        // give the XML declaration line, "<Message>\r\n", the two fragments, then
        // "</Message>\r\n".
        dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + "<Message>\r\n" + mHeader.toString()+mBody.toString() +"</Message>\r\n" ;
        url = HTTP_SPECIFY_PROTOCOL + CDataDefine.getInstance().getLocationAddress(mContext) + BUSINESS_SERVER_ADDRESS;

        HttpTransport httpTranspor;
        // A new transport is made per call, so no transport state carries between requests; its
        // gzip content option is switched off before posting.
        httpTranspor = new HttpTransport(mContext,HttpClientPortal.class);
        httpTranspor.setIsContentGzip(false);
        String dataReceiver = null;
        
        try {
            // Host lookup sits inside the try, so a failure there is handled like a failed post
            // and returns null.
            host = CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),
                    "data-server.example");
            dataReceiver =  httpTranspor.post(dataSend, url, host, "sync");
        } catch (Exception e) {
            Log.error("httpTranspor.post exception" + e);
            e.printStackTrace();
            return resCommonMessage;
        }
        if(dataReceiver == null) {
            Log.error(TAG, "postCommonRequest dataReceiver == null");
        } else {
            resCommonMessage = callbackParser.parser(dataReceiver);
        }
        return resCommonMessage;
    }
    
    
    /**
     * Same flow as postCommonRequest, but no line break follows the opening <Message> tag and the
     * reply is parsed into a ResSettingMessage.
     */
    public ResSettingMessage postSettingMessageRequest(Parser<ResSettingMessage> callbackParser) {
        ResSettingMessage resCommonMessage = null;
        String url = "";
        String dataSend = "";
        String host = "";
        
        dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + "<Message>" + mHeader.toString()+mBody.toString() + "</Message>\r\n" ;
        url = HTTP_SPECIFY_PROTOCOL + CDataDefine.getInstance().getLocationAddress(mContext) + BUSINESS_SERVER_ADDRESS;

        HttpTransport httpTranspor;
        httpTranspor = new HttpTransport(mContext,HttpClientPortal.class);
        httpTranspor.setIsContentGzip(false);
        String dataReceiver = null;
        
        try {
            host = CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),
                    "data-server.example");
            dataReceiver =  httpTranspor.post(dataSend, url, host, "sync");
        } catch (Exception e) {
            Log.error("httpTranspor.post exception" + e);
            e.printStackTrace();
            return resCommonMessage;
        }
        if(dataReceiver == null) {
            Log.error(TAG, "postCommonRequest dataReceiver == null");
        } else {
            resCommonMessage = callbackParser.parser(dataReceiver);
        }
        return resCommonMessage;
    }
    
    /**
     * Same flow again, with the envelope of postSettingMessageRequest, parsed into a
     * ResLocationMessage.
     */
    public ResLocationMessage postLocationMessageRequest(Parser<ResLocationMessage> callbackParser) {
        ResLocationMessage resCommonMessage = null;
        String url = "";
        String dataSend = "";
        String host = "";
        
        dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + "<Message>"+mHeader.toString()+mBody.toString() + "</Message>\r\n" ;
        url = HTTP_SPECIFY_PROTOCOL + CDataDefine.getInstance().getLocationAddress(mContext) + BUSINESS_SERVER_ADDRESS;

        HttpTransport httpTranspor;
        httpTranspor = new HttpTransport(mContext,HttpClientPortal.class);
        httpTranspor.setIsContentGzip(false);
        String dataReceiver = null;
        
        try {
            host = CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),
                    "data-server.example");
            dataReceiver =  httpTranspor.post(dataSend, url, host, "sync");
        } catch (Exception e) {
            Log.error("httpTranspor.post exception" + e);
            e.printStackTrace();
            return resCommonMessage;
        }
        if(dataReceiver == null) {
            Log.error(TAG, "postCommonRequest dataReceiver == null");
        } else {
            resCommonMessage = callbackParser.parser(dataReceiver);
        }
        return resCommonMessage;
    }
}
