/*
 * SAX handler that turns a bind-client-id response into a UidBindClientIdBean. startDocument
 * creates the bean. Each recognised end tag copies the text buffered in the inherited sb, cleaned
 * by deleteSpecialChar, into one field and then empties sb. getParseResult hands the bean back.
 * startDocument must run before any endElement, because every branch writes into mBean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UidBindClientIdBean;

import org.xml.sax.SAXException;

public class UidBindClientIdHandler extends ParseHandlerEx {


    private UidBindClientIdBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UidBindClientIdBean();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// Tags are matched exactly and case-sensitively on the qualified name. The DeviceNAME tag
		// fills mDeviceType.
		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("UserID")){
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("DeviceID")){
			mBean.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("Type")){
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("AppID")){
			mBean.mAppId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("DeviceNAME")){
			mBean.mDeviceType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("ClientId")){
			mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
       
	}

	protected UidBindClientIdBean getParseResult() {
		return mBean;
	}
}
