/*
 * Builds a GetAuthorizedBusinessListBean from an XML reply that nests Function elements inside
 * Business elements. startElement creates the Business or Function as its tag opens, taking a
 * business's fields from its attributes. endElement, after passing the tag to ParseHandlerEx,
 * fills functions from child text, attaches each closed Function to its Business and each closed
 * Business to the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Business;
import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.GetAuthorizedBusinessListBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获得已授权业务平台的列表的解析
 * @ClassName: GetAuthorizedBusinessListHandler.java 
 *
 */
public class GetAuthorizedBusinessListHandler extends ParseHandlerEx {

	private GetAuthorizedBusinessListBean mBean;
	
	private Business mBusiness;
	private Function mFunction;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetAuthorizedBusinessListBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Business".equalsIgnoreCase(qName)){
			mBusiness = new Business();
			//获取属性
			mBusiness.mBusinessID = attributes.getValue("BusinessID");
			mBusiness.mName = attributes.getValue("BName");
			mBusiness.mIconUrl = attributes.getValue("BIconUrl");
			mBusiness.mDescription = attributes.getValue("BDescription");
		}else if ("Function".equalsIgnoreCase(qName)){
			mFunction = new Function();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}else if (qName.equals("UserID")) {//用户账户
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("OrderUserID")) {
			mBean.mOtherId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Business")) {//业务平台
			mBean.mBusinesses.add(mBusiness);
			mBusiness = null;
			sb.setLength(0);
		}else if (qName.equals("Function")) {//用户对应功能
			mBusiness.mFunctions.add(mFunction);
			mFunction = null;
			sb.setLength(0);
		}else if (qName.equals("FunctionID")) {//功能ID
			mFunction.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("FName")) {//功能名称
			mFunction.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("FDescription")) {//功能描述
			mFunction.mDescription = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetAuthorizedBusinessListBean getParseResult() {
		return mBean;
	}

}
