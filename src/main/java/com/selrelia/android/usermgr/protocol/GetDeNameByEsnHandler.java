/*
 * Fills a GetDeNameByEsnBean from a reply: endElement copies the cleaned text of Header, RtnCode,
 * DeviceID, DeviceNAME and BusinessID into the bean, clearing sb after each, and getParseResult
 * returns it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetDeNameByEsnBean;

import org.xml.sax.SAXException;

public class GetDeNameByEsnHandler extends ParseHandlerEx {

	private GetDeNameByEsnBean	mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		// The bean is recreated per document so a reused handler starts empty.
		mBean = new GetDeNameByEsnBean();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("DeviceID")) {
			mBean.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(qName.equals("DeviceNAME")){
			mBean.mDeviceName= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(qName.equals("BusinessID")){
			mBean.mBusinessId= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetDeNameByEsnBean getParseResult() {
		return mBean;
	}
}
