/*
 * Parses the reply to a function registration into a FunctionRegisterBean with one Business and
 * its Function list. startElement creates the Business from its attributes and a new Function for
 * each Function tag. endElement fills the Function's ID, name and description from child tags,
 * appends it to the Business when Function closes, and stores the Business in the bean when
 * Business closes. Function elements must therefore sit inside a Business.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Business;
import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.FunctionRegisterBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FunctionRegisterHandler extends ParseHandlerEx {
	private FunctionRegisterBean mBean;
	private Business mBusiness;
	private Function mFunction;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new FunctionRegisterBean(); 
	}
	
	/**
	 * Opening tags are compared ignoring case. Business fields come only from attributes, and
	 * getValue gives null for any that are absent.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("Business".equalsIgnoreCase(qName)) {
			mBusiness = new Business();
			mBusiness.mBusinessID = attributes.getValue("BusinessID");
			mBusiness.mName = attributes.getValue("BName");
			mBusiness.mIconUrl = attributes.getValue("BIconUrl");
			mBusiness.mDescription = attributes.getValue("BDescription");
		} else if ("Function".equalsIgnoreCase(qName)) {
			mFunction = new Function();
		}
	}
	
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
		} else if (qName.equals("Business")) {
			// Storing the Business and clearing the reference means a second Business element
			// would replace the first in the bean.
			mBean.mBusiness = mBusiness;
			mBusiness = null;
			sb.setLength(0);
		} else if (qName.equals("Function")) {
			// Appends the Function to the open Business and drops the reference, so the next
			// Function tag starts a new object.
			mBusiness.mFunctions.add(mFunction);
			mFunction = null;
			sb.setLength(0);
		} else if (qName.equals("FunctionID")) {
			// FunctionID, FName and FDescription are written into the Function currently open.
			mFunction.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FName")) {
			mFunction.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FDescription")) {
			mFunction.mDescription = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	protected FunctionRegisterBean getParseResult() {
		return mBean;
	}

}
