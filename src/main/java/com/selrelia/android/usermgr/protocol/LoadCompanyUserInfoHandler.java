/*
 * Builds a LoadCompanyUserInfoBean from a company user-info response parsed with SAX.
 * startDocument creates the result, and startElement opens a UserInfoBean when a UserInfo element
 * begins. endElement then fills either the top-level fields or the open UserInfoBean from the
 * inherited sb text, and appends the record to mUsers when UserInfo closes.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LoadCompanyUserInfoBean;
import com.selrelia.android.usermgr.bean.UserInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoadCompanyUserInfoHandler extends ParseHandlerEx {
	    private LoadCompanyUserInfoBean mBean;
	    /**
	     * Record for the UserInfo element being read; it is null between records.
	     */
	    private UserInfoBean infoBean;

	    
	    @Override
	    public void startDocument() throws SAXException {
	        super.startDocument();
	        mBean = new LoadCompanyUserInfoBean();
	    }

	    @Override
	    public void startElement(String uri, String lName, String qName,
	            Attributes attr) throws SAXException {
	        // Matched ignoring case here, but only the exact name UserInfo closes the record
	        // below.
	        if ("UserInfo".equalsIgnoreCase(qName)) {
	            infoBean = new UserInfoBean();
	        }
	    }

	    @Override
	    public void endElement(String uri, String lName, String qName) throws SAXException {
	        super.endElement(uri, lName, qName);
	        if (qName.equals("Header")) {
	            mBean.setHeader(mHeader);
	            sb.setLength(0);
	        } else if (qName.equals("RtnCode")) {
	            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
	            sb.setLength(0);
	        }else if (qName.equals("IsReg")) {
	            mBean.mIsReg = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("FailRecord")) {
	            mBean.mFailRecord = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("FailCount")) {
	            // FailCount and SuccessCount are parsed with Integer.valueOf, so text "3" becomes
	            // 3 and non-numeric text throws NumberFormatException out of the parse.
	            mBean.mFailCount = Integer.valueOf(StringUtils.deleteSpecialChar(sb.toString()));
	            sb.setLength(0);
	        }  else if (qName.equals("SuccessCount")) {
	            mBean.mSuccessCount = Integer.valueOf(StringUtils.deleteSpecialChar(sb.toString()));
	            sb.setLength(0);
	        }  else if (qName.equals("JobNum")) {
	            // These fields write to infoBean without a null check, so they must sit inside a
	            // UserInfo element.
	            infoBean.jobNum = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("Name")) {
	            infoBean.name = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("PhoneNum")) {
	            infoBean.phoneNum = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("Email")) {
	            infoBean.email = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("DepartMent")) {
	            infoBean.departMent = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  else if (qName.equals("Type")) {
	            infoBean.type = StringUtils.deleteSpecialChar(sb.toString());
	            sb.setLength(0);
	        }  
	        
	        
	        else if (qName.equals("UserInfo")) {
	            // Each closed UserInfo adds one record to mUsers, keeping document order.
	            mBean.mUsers.add(infoBean);
	            infoBean = null;
	            sb.setLength(0);
	        }
	    }

	    /**
	     * Returns the bean from the latest startDocument.
	     */
	    protected LoadCompanyUserInfoBean getParseResult() {
	        return mBean;
	    }

}
