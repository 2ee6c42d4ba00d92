/*
 * Collects the header, return code, Esn and PhoneNum values of a reply into a
 * SendCurrentOneKeyInfoBean. startDocument must run first to create the bean that endElement fills
 * and getParseResult returns.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.SendCurrentOneKeyInfoBean;

import org.xml.sax.SAXException;

/**
 * 发送ESN和手机信息返回数据处理器
 */
public class SendCurrentOneKeyInfoHandler extends ParseHandlerEx {

	private SendCurrentOneKeyInfoBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		mBean = new SendCurrentOneKeyInfoBean();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Parent handling runs before the tag checks, so the header and sb it maintains are
		// current when read below.
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("Esn")) {
			mBean.mEsn = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PhoneNum")) {
			// PhoneNum lands in the field spelled mPhonenum.
			mBean.mPhonenum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} 
	}

	@Override
	protected SendCurrentOneKeyInfoBean getParseResult() {
		return mBean;
	}

}
