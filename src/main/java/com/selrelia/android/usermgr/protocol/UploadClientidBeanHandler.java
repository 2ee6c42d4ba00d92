package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UploadClientidBean;

import org.xml.sax.SAXException;

/**
 * SAX handler that reads an upload-client-id response into an UploadClientidBean. startDocument
 * creates the bean, endElement copies the cleaned text of each recognised tag from sb and resets
 * sb, and getParseResult returns the result.
 */
public class UploadClientidBeanHandler extends ParseHandlerEx {

	private UploadClientidBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UploadClientidBean();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("UserID")){
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("ClientID")){
			mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("AppID")){
			mBean.mAppid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
       
	}

	protected UploadClientidBean getParseResult() {
		return mBean;
	}
}
