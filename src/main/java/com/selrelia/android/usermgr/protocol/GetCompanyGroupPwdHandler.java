/*
 * Fills a GetCompanyGroupPwdBean from a flat XML reply: each end tag goes to ParseHandlerEx first,
 * then the buffered text of Header, RtnCode, UserID, Cid or ComPwd is copied into the bean and sb
 * is cleared.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetCompanyGroupPwdBean;

import org.xml.sax.SAXException;

/**
 * 获取企业群组密码接口解析类
 * @ClassName: GetCompanyGroupPwdHandler.java
 *
 */
public class GetCompanyGroupPwdHandler extends ParseHandlerEx {

	private GetCompanyGroupPwdBean mBean;

	public void startDocument() throws org.xml.sax.SAXException{
		super.startDocument();
		mBean = new GetCompanyGroupPwdBean();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Only one branch runs per tag, and names match exactly, so a tag such as cid is ignored
		// here.
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Cid")) {
			mBean.mCid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ComPwd")) {
			mBean.mComPwd = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetCompanyGroupPwdBean getParseResult() {
		return mBean;
	}

}
