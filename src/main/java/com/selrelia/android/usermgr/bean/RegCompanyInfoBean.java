/*
 * Sends a company's registration details and reads back a Cid and return code, both as encoded
 * XML. A request sends the header and eleven company fields, from name and address through the
 * license icon and a type value. A response carries RtnCode and Cid. Both getMessage overloads
 * build the same Message text and differ only in encoding, and parse restores a reply through a
 * RegCompanyInfoHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RegCompanyInfoHandler;

import java.io.Serializable;

public class RegCompanyInfoBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no default, so it stays null until set; only the response writes it.
	 */
	public String mCid;
	/**
	 * Request fields default to empty strings, so an unset field reaches addField as "" rather
	 * than null.
	 */
	public String mComName = "";
	public String mComAddress = "";
	public String mComEmail = "";
	public String mComPhone = "";
	public String mLegalPersion = "";
	public String mComHead = "";
	public String mIdentityCard = "";
	public String mCardIcon = "";
	public String mComLicense = "";
	public String mLicenseIcon = "";
	/**
	 * Defaults to "0" and is sent as the Type field of every request.
	 */
	public String mType = "0";

	public RegCompanyInfoBean() {
	}

	/**
	 * Returns null after printing the stack trace if a field fails to serialize; flags other than
	 * 0 or 1 give a body element with no fields.
	 */
	@Override
	public String getMessage(int iFlag) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";
		// 0 = request, 1 = response
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		
		try {
			if (0 == iFlag) {
				element.addField("CompanyName", mComName);
				element.addField("CompanyAddress", mComAddress);
				element.addField("CompanyEmail", mComEmail);
				element.addField("CompanyPhone", mComPhone);
				element.addField("LegalPersion", mLegalPersion);
				element.addField("CompanyHead", mComHead);
				element.addField("IdentityCard", mIdentityCard);
				element.addField("CardIcon", mCardIcon);
				element.addField("CompanyLicense", mComLicense);
				element.addField("LicenseIcon", mLicenseIcon);
				element.addField("Type", mType);
			} else if (1 == iFlag) {
				// The response layout is RtnCode followed by Cid.
				element.addField("RtnCode", mRtnCode);
				element.addField("Cid", mCid);
			}
			subBodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		} catch (UserMgrException ex) {

			ex.printStackTrace();
			return null;
		}
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+ "</Message>\n";

		// Always gzip, equal to getMessage(iFlag, 1).
		return enCodeGzip(bodyStr);
	}

	
	/**
	 * Builds the same XML as getMessage(int); only the final encoding step depends on encodeMode.
	 */
	public String getMessage(int iFlag, int encodeMode) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		
		try {
			if (0 == iFlag) {
				element.addField("CompanyName", mComName);
				element.addField("CompanyAddress", mComAddress);
				element.addField("CompanyEmail", mComEmail);
				element.addField("CompanyPhone", mComPhone);
				element.addField("LegalPersion", mLegalPersion);
				element.addField("CompanyHead", mComHead);
				element.addField("IdentityCard", mIdentityCard);
				element.addField("CardIcon", mCardIcon);
				element.addField("CompanyLicense", mComLicense);
				element.addField("LicenseIcon", mLicenseIcon);
				element.addField("Type", mType);
			} else if (1 == iFlag) {
				element.addField("RtnCode", mRtnCode);
				element.addField("Cid", mCid);
			}
			subBodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		} catch (UserMgrException ex) {

			ex.printStackTrace();
			return null;
		}
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+ "</Message>\n";

		String result = null;
		// encodeMode 0 uses enCode, anything else gzip
		if (encodeMode == 0) {
			result = enCode(bodyStr);
		} else {
			result = enCodeGzip(bodyStr);
		}
		return result;
	}
	
	/**
	 * The cast throws ClassCastException if the parse result is another type; null passes through.
	 */
	@Override
	public RegCompanyInfoBean parse(String sXml) {
		return (RegCompanyInfoBean) getParseResult(sXml,
				new RegCompanyInfoHandler());
	}
	
	/**
	 * encodeMode should match the one used when sXml was produced.
	 */
	@Override
	public RegCompanyInfoBean parse(String sXml, int encodeMode) {
		return (RegCompanyInfoBean) getParseResult(sXml, encodeMode,
				new RegCompanyInfoHandler());
	}
}
