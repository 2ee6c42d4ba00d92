/*
 * Parses a function-permission query reply into a FunctionPowerGetBean. startElement builds a
 * Business from the tag's attributes and a Function object when their tags open, and sets
 * mHeaderEnd when Body opens. endElement sends closing tags that come before Body to
 * ParseHandlerEx and handles closing tags inside Body itself, linking each finished Function into
 * the current Business. The state fields rely on Body coming after the header and on Function
 * elements sitting inside a Business.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Business;
import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.FunctionPowerGetBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FunctionPowerGetHandler extends ParseHandlerEx {
	private FunctionPowerGetBean mBean;
	private Business mBusiness;
	private Function mFunction;
	/**
	 * False until a Body tag opens; reset in startDocument so that a reused handler starts in
	 * header mode again.
	 */
	private boolean mHeaderEnd = false;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mHeaderEnd = false;
		mBean = new FunctionPowerGetBean(); 
	}
	
	/**
	 * Tag names here are matched ignoring case, while endElement compares them exactly. SAX
	 * Attributes.getValue returns null for an absent attribute, so a Business without BIconUrl
	 * gets a null mIconUrl.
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
		} else if ("Body".equalsIgnoreCase(qName)) {
			mHeaderEnd = true;
		}
	}
	
	/**
	 * Header is handled first in either mode. Before Body the base class gets the tag; after Body
	 * it does not, so fields inside Body are read only here.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
		} else if (mHeaderEnd == false) {
			super.endElement(uri, localName, qName);
		} else {
			if (qName.equals("RtnCode")) {
				mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("Have")) {
				mBean.mHave = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("UserID")) {
				mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("DeviceId")) {
				if (mHeaderEnd) {
					mBean.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
					sb.setLength(0);
				}
			} else if (qName.equals("Business")) {
				mBean.mBusiness = mBusiness;
				// Clearing mBusiness marks that no Business is open, which decides where a later
				// FunctionID is stored.
				mBusiness = null;
				sb.setLength(0);
			} else if (qName.equals("Function")) {
				// Needs an open Business. The finished Function is also stored as mBean.mFunction,
				// so after several functions the bean holds the last one.
				mBusiness.mFunctions.add(mFunction);
				mBean.mFunction = mFunction;
				sb.setLength(0);
			} else if (qName.equals("FunctionID")) {
				// Without an enclosing Business the ID belongs to the bean itself
				if (mBusiness == null) {
					mBean.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
				} else {
					mFunction.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
				}
				sb.setLength(0);
			} else if (qName.equals("FName")) {
				mFunction.mName = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("FDescription")) {
				mFunction.mDescription = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			}
		}
	}
	
	protected FunctionPowerGetBean getParseResult() {
		return mBean;
	}
}
