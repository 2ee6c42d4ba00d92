/*
 * Wraps XML request messages, posts them over HTTP through HttpTransport and hands the response
 * text to a parser. The three typed post methods share one flow: serialize the stored header and
 * body inside a Message element, build the business server URL from CommonUtil (with an IP
 * fallback), post uncompressed, then parse. postCommonUmgRequest instead takes its header and body
 * as arguments, sends gzip and Base64 content to a fixed endpoint and returns only the parsed
 * return code.
 */
package com.zenlalio.android.antitheft.deamon.http;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.findphone.rcc.parser.ClientIdUploadParser;
import com.zenlalio.android.antitheft.deamon.rcc.message.BasicBody;
import com.zenlalio.android.antitheft.deamon.rcc.message.BasicHeader;
import com.zenlalio.android.antitheft.deamon.rcc.message.Parser;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResCommonMessage;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResLocationMessage;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResSettingMessage;
import com.zenlalio.android.antitheft.deamon.rcc.message.UmgRefBasicBody;
import com.zenlalio.android.antitheft.deamon.util.CommonUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpClientPortal {
	private Context mContext = null;
	/**
	 * Set only by the three-argument constructor; the three typed post methods call toString on
	 * mHeader and mBody, so they need that constructor, while postCommonUmgRequest works with the
	 * no-argument one.
	 */
	private BasicHeader mHeader = null;
	private BasicBody mBody = null;
	private static final String TAG = "HttpClientPortal";
	private static final String HTTP_SPECIFY_PROTOCOL = "http://";
	private static final String BUSINESS_SERVER_ADDRESS = "/phone";
	
	public HttpClientPortal(){
		
	}
	
	public HttpClientPortal(Context context, BasicHeader header, BasicBody body){
		mContext = context;
		mHeader = header;
		mBody = body;
	}
	
	/**
	 * Post a HttpClientPortal message.
	 * 
	 * @param parser
	 * @return the ResCommonMessage object
	 */
	public ResCommonMessage postCommonRequest(Parser<ResCommonMessage> parser) {
		ResCommonMessage msg = null;
		// The message is an XML declaration followed by a Message element holding the header text
		// and then the body text; only this method adds a line break after the opening tag.
		String dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + 
				"<Message>\r\n" + mHeader.toString() + mBody.toString() + "</Message>\r\n";
		
		String url = HTTP_SPECIFY_PROTOCOL+ CommonUtil.getLocationAddress(mContext) + BUSINESS_SERVER_ADDRESS;
		url = getValidAddress(url);

		HttpTransport httpTranspor = new HttpTransport(mContext, HttpClientPortal.class);
		// Sent uncompressed, unlike the user manager request below.
		httpTranspor.setIsContentGzip(false);

		String dataReceiver;
		// Any exception from the post is logged and becomes a null result, so callers must treat
		// null as failure.
		try {
			dataReceiver = httpTranspor.post(dataSend, url);
		} catch (Exception e) {
			Log.e(TAG,"httpTranspor.post exception" + e);
			e.printStackTrace();
			return msg;
		}
		if(dataReceiver == null) {
			Log.e(TAG,"postCommonRequest dataReceiver == null");
		} else {
			// The parser's result is returned unchanged and may itself be null.
			msg = parser.parser(dataReceiver);
		}
		return msg;
	}
	
	/**
	 * Post a Setting message.
	 * 
	 * @param parser
	 * @return the ResSettingMessage object
	 */
	public ResSettingMessage postSettingMessageRequest(Parser<ResSettingMessage> parser) {
		// Same flow as postCommonRequest, differing only in the parser's result type.
		ResSettingMessage setting = null;
		String dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + 
				"<Message>" + mHeader.toString() + mBody.toString() + "</Message>\r\n";

		String url = HTTP_SPECIFY_PROTOCOL+ CommonUtil.getLocationAddress(mContext) + BUSINESS_SERVER_ADDRESS;
		url = getValidAddress(url);
		
		HttpTransport httpTranspor = new HttpTransport(mContext, HttpClientPortal.class);
		httpTranspor.setIsContentGzip(false);

		String dataReceiver;
		try {
			dataReceiver = httpTranspor.post(dataSend, url);
		} catch (Exception e) {
			Log.e(TAG,"httpTranspor.post exception" + e);
			e.printStackTrace();
			return setting;
		}
		if(dataReceiver == null) {
			Log.e(TAG,"postCommonRequest dataReceiver == null");
		} else {
			setting = parser.parser(dataReceiver);
		}
		return setting;
	}
	
	/**
	 * Post a Location message.
	 * @param parser
	 * @return the ResLocationMessage object
	 */
	public ResLocationMessage postLocationMessageRequest(Parser<ResLocationMessage> parser) {
		// Same flow again, typed for location responses.
		ResLocationMessage location = null;
		String dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + 
				"<Message>" + mHeader.toString() + mBody.toString() + "</Message>\r\n";
		
		String url = HTTP_SPECIFY_PROTOCOL+ CommonUtil.getLocationAddress(mContext) + BUSINESS_SERVER_ADDRESS;
		url = getValidAddress(url);
		
		HttpTransport httpTranspor = new HttpTransport(mContext, HttpClientPortal.class);
		httpTranspor.setIsContentGzip(false);

		String dataReceiver;
		try {
			dataReceiver = httpTranspor.post(dataSend, url);
		} catch (Exception e) {
			Log.e(TAG,"httpTranspor.post exception" + e);
			e.printStackTrace();
			return location;
		}
		if(dataReceiver == null) {
			Log.e(TAG,"postCommonRequest dataReceiver == null");
		} else {
			location = parser.parser(dataReceiver);
		}
		return location;
	}
	
	/**
	 * Falls back to the location IP address when the given address is not a valid URL.
	 */
	private String getValidAddress(String aURL)
	{
		// Constructing a URL only checks the syntax and a known protocol, with no network access;
		// the object is discarded, and on failure the address is rebuilt from getLocationIpAddress
		// with the same scheme and path.
		try{
			new URL(aURL);
		} catch (MalformedURLException e){
			aURL = HTTP_SPECIFY_PROTOCOL+CommonUtil.getLocationIpAddress(mContext)+BUSINESS_SERVER_ADDRESS;
		}
		return aURL;
	}

	
	public String postCommonUmgRequest(Context context, BasicHeader header, UmgRefBasicBody body) {
		// A missing header or body returns null before anything is sent.
		if (header == null || body == null) {
			return null;
		}
		ResCommonMessage msg = null;
		String dataSend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n" + 
				"<Message>\r\n" + header.toString() + body.toString() + "</Message>\r\n";
		
		HttpTransport httpTranspor = new HttpTransport(context, HttpClientPortal.class);
		// This endpoint gets gzip-compressed, Base64-encoded content, whereas the other posts send
		// plain text.
		httpTranspor.setIsContentGzip(true);
		httpTranspor.setIsContentBase64(true);

		String dataReceiver = null;
		try {
			Log.i(TAG, "postCommonUmgRequest dataSend = " + dataSend);
			dataReceiver = httpTranspor.post(dataSend, "http://usermgr.example/UserManage/usermgrnewprofilter/");
			Log.i(TAG, "postCommonUmgRequest dataReceiver = " + dataReceiver);
		} catch (Exception e) {
			Log.e("","httpTranspor.post exception" + e + "url = http://usermgr.example/UserManage/usermgrnewprofilter/");
			e.printStackTrace();
			return null;
		}
		if(dataReceiver == null) {
			Log.e(TAG,"postCommonRequest dataReceiver == null");
		} else {
			// A non-null response is parsed with ClientIdUploadParser, and only its return code
			// string is handed back; a null response or parse result yields null.
			msg = new ClientIdUploadParser().parser(dataReceiver);
			Log.i(TAG, "postCommonUmgRequest dataReceiver parser result= " + (msg != null ? msg.getRtnCode() : null));
		}
		return msg != null ? msg.getRtnCode() : null;
	}
}
