/*
 * Reads the reply to a function permission change into a FunctionPowerModfiyBean. Header, return
 * code, user ID, ReviseType and FunctionID are copied from their closing tags into a bean created
 * at startDocument and returned by getParseResult.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.FunctionPowerModfiyBean;

import org.xml.sax.SAXException;

public class FunctionPowerModfiyHandler extends ParseHandlerEx {
	private FunctionPowerModfiyBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new FunctionPowerModfiyBean(); 
	}
	
	/**
	 * Each matched tag's text is read only after the base class has seen the tag, and sb is then
	 * cleared for the next element.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ReviseType")) {
			mBean.mReviseType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FunctionID")) {
			mBean.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} 
	}
	
	protected FunctionPowerModfiyBean getParseResult() {
		return mBean;
	}
}
