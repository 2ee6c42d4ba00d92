/*
 * Builds a GetCompanyInfoBean holding a list of companies: startElement opens a CompanyInfoBean at
 * each Item, and endElement, after ParseHandlerEx, fills its Cid and CompanyName from buffered
 * text and appends it to beanList when the Item closes.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CompanyInfoBean;
import com.selrelia.android.usermgr.bean.GetCompanyInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获取用企业信息接口解析类 GetCompanyInfo
 *
 * @ClassName: GetCompanyInfoHandler.java
 *
 */
public class GetCompanyInfoHandler extends ParseHandlerEx {

	private GetCompanyInfoBean mBean;
	/**
	 * Company being filled between Item tags; null otherwise.
	 */
	private CompanyInfoBean infoBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetCompanyInfoBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("Item")) {
			infoBean = new CompanyInfoBean();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}
		if(qName.equals("RtnCode")){
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}

		if(qName.equals("Item")){
			mBean.beanList.add(infoBean);
			infoBean = null;
			sb.setLength(0);
		}
		// Cid and CompanyName write into infoBean unguarded, so both must appear inside an Item;
		// outside one infoBean is null and a NullPointerException ends the parse.
		if(qName.equals("Cid")){
			infoBean.cid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if(qName.equals("CompanyName")){
			infoBean.comName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetCompanyInfoBean getParseResult() {
		return mBean;
	}

}
