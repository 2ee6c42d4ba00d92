/*
 * Reads a flat login-by-content response into a LoginByContentBean: startDocument creates the
 * bean, and endElement copies the cleaned sb text of each matched element into its field, then
 * empties sb. No container elements are tracked, so a name is stored wherever it appears in the
 * document, and a repeated element overwrites the earlier value.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LoginByContentBean;

import org.xml.sax.SAXException;

public class LoginByContentHandler extends ParseHandlerEx {

	    private LoginByContentBean mBean;

	    
	    @Override
	    public void startDocument() throws SAXException {
	        super.startDocument();
	        mBean = new LoginByContentBean();
	    }

	    @Override
	    public void endElement(String uri, String lName, String qName) throws SAXException {
	        super.endElement(uri, lName, qName);
	        // Header stores the mHeader object held by ParseHandlerEx rather than any text from
	        // sb.
	        if (qName.equals("Header")) {
	            mBean.setHeader(mHeader);
	            sb.setLength(0);
	        } else if (qName.equals("RtnCode")) {
	            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
	            sb.setLength(0);
	        }
	        else if (qName.equals("UserID")) {
	            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("Time")) {
	            mBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("SessionId")) {
	            mBean.mSession= StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("PhoneNum")) {
	            mBean.mPhonenum = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("IsNewUser")) {
	            mBean.mIsNewUser= StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("Type")) {
	            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("SmsContent")) {
	            mBean.mSmsContent = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("BusinessID")) {
	            mBean.mBusinessId= StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }
	       
	        
	    }

	    /**
	     * Returns the bean built since the last startDocument, or null before any.
	     */
	    protected LoginByContentBean getParseResult() {
	        return mBean;
	    }

}
