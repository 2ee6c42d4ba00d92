/*
 * Builds a GetBusinessPowerBean from an XML reply with a Header and a Body that lists Business
 * elements and their nested Function elements. mHeaderEnd splits the document: until Body opens,
 * end tags other than Header go only to ParseHandlerEx, and afterwards endElement copies buffered
 * text into the bean, the open Business or the open Function. Business fields come from the tag's
 * attributes when it starts.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Business;
import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.GetBusinessPowerBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 标记用户权限列表解析
 * @ClassName: GetBusinessPowerHandler.java 
 *
 */
public class GetBusinessPowerHandler extends ParseHandlerEx{
	
	//头部信息
	private boolean mHeaderEnd = false;
	
	private GetBusinessPowerBean mBean;
	
	private Business mBusiness;
	private Function mFunction;

	public void startDocument() throws org.xml.sax.SAXException {
		super.startDocument();
		mHeaderEnd = false;
		mBean = new GetBusinessPowerBean();
	}
	
	/**
	 * Body start is the only place mHeaderEnd turns true; it goes back to false at each document start.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("Business".equalsIgnoreCase(qName)){
			mBusiness = new Business();
			//获取属性
			mBusiness.mBusinessID = attributes.getValue("BusinessID");
			mBusiness.mName = attributes.getValue("BName");
			mBusiness.mIconUrl = attributes.getValue("BIconUrl");
			mBusiness.mDescription = attributes.getValue("BDescription");
		}else if ("Function".equalsIgnoreCase(qName)){
			mFunction = new Function();
		}else if ("Body".equalsIgnoreCase(qName)){
			mHeaderEnd = true;
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Header is tested before the flag, so its end tag never reaches the superclass and sb is
		// not cleared here.
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
		}else if ( !mHeaderEnd ){
			super.endElement(uri, localName, qName);
		}else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("BusinessID")) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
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
	protected GetBusinessPowerBean getParseResult() {
		return mBean;
	}
}
