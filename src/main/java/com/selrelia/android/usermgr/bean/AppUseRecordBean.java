/*
 * Builds and reads the XML message for a user's app-use record exchange. getMessage wraps an
 * optional header and a Body in a Message element, then passes the text to an encoder. Step 0
 * carries the header and the UserID. Step 1 carries RtnCode, followed by one Status element for
 * each entry in mApps. Any other step gives an empty Body with no header. parse hands the incoming
 * string to getParseResult with an AppUseRecordHandler and casts the result to this type.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AppUseRecordHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

public class AppUseRecordBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;
	
	public String mUserId;
	/**
	 * Filled before a step 1 message is built. The constructor creates it empty, so a step 1
	 * message with no apps still has RtnCode but no Status elements.
	 */
	public ArrayList<App> mApps;
	
	public AppUseRecordBean(){
		mApps = new ArrayList<App>();
	}
	
	@Override
	public String getMessage(int step) {
		Element request = new Element();
		String header = "";
		
		if (step == 0 ) {
			header = getHeaderStr(step);
		}
		String content = "";
		try {
			StringBuffer sb = new StringBuffer();
			if (step == 0) {
				request.addField("UserID", mUserId);
			} else if (step == 1) {
				request.addField("RtnCode", mRtnCode);
				// Status elements go after the request's own fields inside Body. With two apps,
				// the Body holds RtnCode and then two Status blocks in list order.
				for (App app : mApps) {
					Element e = new Element();
					e.addField("AppName", app.mAppName);
					e.addField("IconUrl", app.mIconUrl);
					e.addField("Description", app.mDescription);
					e.addField("Version", app.mVersion);
					e.addField("Time", app.mTime);
					sb.append("<Status>" + e.writeToString() + "</Status>");
				}
			}
			
			content = "<Body>\n" + request.writeToString() + sb.toString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			// On a field error the whole message is dropped and the caller gets null, not a
			// partial string.
			return null;
		}
		
		String str = "<Message>\n" + header + content + "</Message>\n";
		
		return enCodeGzip(str);
	}

	public String getMessage(int step, int encodeType) {
		Element request = new Element();
		String header = "";
		
		if (step == 0 ) {
			header = getHeaderStr(step);
		}
		String content = "";
		try {
			StringBuffer sb = new StringBuffer();
			if (step == 0) {
				request.addField("UserID", mUserId);
			} else if (step == 1) {
				request.addField("RtnCode", mRtnCode);
				for (App app : mApps) {
					Element e = new Element();
					e.addField("AppName", app.mAppName);
					e.addField("IconUrl", app.mIconUrl);
					e.addField("Description", app.mDescription);
					e.addField("Version", app.mVersion);
					e.addField("Time", app.mTime);
					sb.append("<Status>" + e.writeToString() + "</Status>");
				}
			}
			
			content = "<Body>\n" + request.writeToString() + sb.toString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}
		
		String str = "<Message>\n" + header + content + "</Message>\n";
		// Only encodeType 0 selects enCode. Any other value, such as 1 or -1, falls through to
		// enCodeGzip, which is the path the one-argument form always takes.
		if (encodeType == 0) {
			return enCode(str);
		} else {
			return enCodeGzip(str);
		}
	}
	

	
    @Override
    public AppUseRecordBean parse(String str) {
	// The cast throws ClassCastException if getParseResult returns an object of another type. A
	// null result passes through as null.
	return (AppUseRecordBean)getParseResult(str, new AppUseRecordHandler());	
    }
    
    @Override
    public AppUseRecordBean parse(String str, int decodeType) {
    	return (AppUseRecordBean)getParseResult(str, decodeType, new AppUseRecordHandler());	
    }
}
