/*
 * Reads a login-by-ID response into a LoginByIdBean. startDocument creates the bean, and
 * endElement copies each matched element's cleaned sb text into its field, clearing sb afterwards;
 * getParseResult hands the bean to the caller.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LoginByIdBean;

import org.xml.sax.SAXException;

public class LoginByIdHandler extends ParseHandlerEx {

	    private LoginByIdBean mBean;

	    
	    @Override
	    public void startDocument() throws SAXException {
	        super.startDocument();
	        mBean = new LoginByIdBean();
	    }

	    @Override
	    public void endElement(String uri, String lName, String qName)
	            throws SAXException {
	        super.endElement(uri, lName, qName);
	        if (qName.equals("Header")) {
	            mBean.setHeader(mHeader);
	            sb.setLength(0);
	        }if (qName.equals("RtnCode")) {
	            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
	            sb.setLength(0);
	        }if (qName.equals("UserID")) {
	            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }if (qName.equals("SessionId")) {
	            mBean.mSession= StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }if (qName.equals("UserName")) {
	            mBean.mUserName= StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("PrivatePassword")) {
	            // PrivatePassword uses deleteEnterChar instead of deleteSpecialChar.
	            mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("ProtectPassword")) {
	            mBean.mProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("IsActivate")) {
	            mBean.mIsActivate = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        } else if (qName.equals("IsFirstLogin")) {
	            mBean.mIsFirstLogin = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }
	       
	        
	    }

	    /**
	     * Returns the bean from the latest startDocument.
	     */
	    protected LoginByIdBean getParseResult() {
	        return mBean;
	    }

}
