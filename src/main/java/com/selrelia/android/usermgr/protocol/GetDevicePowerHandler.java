/*
 * Builds a GetDevicePowerBean from a device permission reply. startElement fills Business and
 * Authorisation objects from their attributes, creates an empty Function, and switches mHeaderEnd
 * on when Body opens. Until then endElement passes closing tags other than Header to the
 * superclass. After that it fills the bean or the current Function, or collects finished objects:
 * a Function goes into its Business, a Business or Authorisation into the bean's lists.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Authorisation;
import com.selrelia.android.usermgr.bean.Business;
import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.GetDevicePowerBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDevicePowerHandler extends ParseHandlerEx {

	private GetDevicePowerBean	mBean;
	
	/**
	 * Set when Body opens; before that, closing tags go to the superclass instead of the branches
	 * below.
	 */
	private boolean mHeaderEnd = false;
	
	private Business mBusiness;
	
	private Function mFunction;
	
	private Authorisation mAuthorisation;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetDevicePowerBean();
		// Reset here so a second parse with the same handler starts in header mode again.
		mHeaderEnd = false;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if ("Business".equalsIgnoreCase(qName)) {
			mBusiness = new Business();
			// Attributes.getValue returns null for a missing attribute, so absent attributes leave
			// these fields null.
			mBusiness.mBusinessID = attributes.getValue("BusinessID");
			mBusiness.mName = attributes.getValue("BName");
			mBusiness.mIconUrl = attributes.getValue("BIconUrl");
			mBusiness.mDescription = attributes.getValue("BDescription");
		} else if ("Authorisation".equalsIgnoreCase(qName)) {
			mAuthorisation = new Authorisation();
			mAuthorisation.mAuthNum = attributes.getValue("AuthNum");
			mAuthorisation.mAuthName = attributes.getValue("AuthName");
			mAuthorisation.mAuthValue = attributes.getValue("AuthValue");
			mAuthorisation.mAuthDescription = attributes.getValue("AuthDescription");
			mAuthorisation.mByAccount = attributes.getValue("ByAccount");
		} else if ("Function".equalsIgnoreCase(qName)) {
			mFunction = new Function();
		} else if ("Body".equalsIgnoreCase(qName)) {
			mHeaderEnd = true;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Header is checked before the mode test, so the bean gets mHeader whenever Header closes.
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
		} else if (!mHeaderEnd) {
			// Once Body has opened, super.endElement is no longer called.
			super.endElement(uri, localName, qName);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("LastID")) {
			mBean.mLastId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("DeviceId")) {
			if (mHeaderEnd) {
				mBean.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			}
		} else if (qName.equals("Business")) {
			mBean.mBusinesses.add(mBusiness);
			mBusiness = null;
			sb.setLength(0);
		} else if (qName.equals("Function")) {
			// The Function is added to the Business still open, so Function elements must sit
			// inside a Business.
			mBusiness.mFunctions.add(mFunction);
			mFunction= null;
			sb.setLength(0);
		} else if (qName.equals("FunctionID")) {
			mFunction.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FName")) {
			mFunction.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FDescription")) {
			mFunction.mDescription = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Authorisation")) {
			mBean.mAuthorisations.add(mAuthorisation);
			mAuthorisation = null;
			sb.setLength(0);
		} 
	}

	@Override
	protected GetDevicePowerBean getParseResult() {
		return mBean;
	}
}
