/*
 * Builds a QuickLoginBean from the SAX events of a login response. startDocument creates the
 * result bean. startElement opens a fresh UserInfo, LoginReqBean or ThirdParty when that container
 * tag begins. endElement fills fields of whichever object is open from the text held in the
 * inherited sb, then attaches the finished object to the result at the container's end tag. Mood
 * is the one value gathered in characters instead, steered by preTag. getParseResult hands back
 * the bean after the parse.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LoginReqBean;
import com.selrelia.android.usermgr.bean.QuickLoginBean;
import com.selrelia.android.usermgr.bean.ThirdParty;
import com.selrelia.android.usermgr.bean.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuickLoginHandler extends ParseHandlerEx {

    /**
     * Result of the current parse; null until startDocument runs, then replaced with a new bean
     * for each document.
     */
    private QuickLoginBean mBean;
    /**
     * Objects under construction. Each is non-null only from its container's start tag to its end
     * tag, where it is handed to mBean and the field is cleared.
     */
    private LoginReqBean loginReqBean;
    private UserInfo mUserInfo;
    /**
     * Replaced at each Item start, so every Item element yields a separate ThirdParty in
     * mBean.thirdParties.
     */
    private ThirdParty thirdParty;
    
    /**
     * Name of the most recent start tag. Handled end tags leave it unchanged, while unhandled ones
     * set it to null; that reset is what stops Mood from collecting text after its end tag.
     */
    private String preTag;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new QuickLoginBean();
        
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        preTag = qName;
        
        if ("UserInfo".equals(qName)) {
            mUserInfo = new UserInfo();
        } else if ("LoginBean".equalsIgnoreCase(qName)) {
            loginReqBean = new LoginReqBean();
        } else if ("Item".equals(qName)) {
            thirdParty = new ThirdParty();
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        
        // Mood is read straight from this callback, not from sb at its end tag. Each call
        // appends this chunk to mMood, and nothing is stored unless a UserInfo is open.
        if (preTag != null && preTag.equalsIgnoreCase("Mood")) {
            if (mUserInfo != null) {
                // Example: if the parser delivers "Hap" then "py" for one Mood element, the first
                // call finds mMood null and stores "Hap", and the second stores "Happy". A second
                // Mood element in the same UserInfo appends to that same text.
                StringBuilder builder = new StringBuilder();
                if (mUserInfo.mMood != null) {
                    builder.append(mUserInfo.mMood);
                }
                mUserInfo.mMood = builder.append(ch, start, length).toString();
                // Mood has no branch in endElement, so clearing sb here keeps the Mood text out of
                // what the next handled end tag reads from sb.
                sb.setLength(0);
            }
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Each branch copies the text held in sb into one field and empties sb, so text read for
        // one element does not carry into the next handled one.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            // UserID goes into mBean in every case and, when a LoginBean is open, into it as well.
            if (loginReqBean != null) {
                loginReqBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            }
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Password")) {
            mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PrivatePassword")) {
            if (loginReqBean != null) {
                // PrivatePassword is passed through deleteEnterChar rather than deleteSpecialChar.
                // Like UserID, it is copied to both beans when a LoginBean is open.
                loginReqBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
            }
            mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Sex")) {
            // Sex through TrueName write to mUserInfo directly, so these tags are expected only
            // inside a UserInfo element.
            mUserInfo.mSex = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("VoiceUrl")) {
            mUserInfo.mVoiceUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("NickName")) {
            mUserInfo.mNickName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BirthDay")) {
            mUserInfo.mBirthDay = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Company")) {
            mUserInfo.mCompany= StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("College")) {
            mUserInfo.mCollege = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IconUrl")) {
            mUserInfo.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OnSelfData")) {
            mUserInfo.mOnSelfData = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindPhoneNum")) {
            mUserInfo.mBindPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindEmail")) {
            mUserInfo.mBindEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindSinaAccount")) {
            mUserInfo.mBindSinaAccount = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("EmailActive")) {
            mUserInfo.mBEmailStatus = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PhoneActive")) {
            mUserInfo.mBNumStatus = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ActivateType")) {
            mUserInfo.mUserStatus = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyEmail")) {
            mUserInfo.mCompEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyEmailState")) {
            mUserInfo.mCompEmailS = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("DepartMent")) {
            mUserInfo.mDepartment = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("JobNum")) {
            mUserInfo.mJobNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyId")) {
            mUserInfo.mCompId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyName")) {
            mUserInfo.mCompName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ComUrl")) {
            mUserInfo.mCompUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("TrueName")) {
            mUserInfo.mTrueName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("UserInfo")) {
            // Attaches the finished profile and clears the slot; if a response holds more than one
            // UserInfo, mBean keeps the last.
            mBean.mUserInfo = mUserInfo;
            mUserInfo = null;
            sb.setLength(0);
        } else if (qName.equals("UserName")) {
            // UserName and LoginSession are stored only while a LoginBean is open; outside one
            // their text is discarded when sb is emptied.
            if (loginReqBean != null) {
                loginReqBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
            }
            sb.setLength(0);
        } else if (qName.equals("LoginSession")) {
            if (loginReqBean != null) {
                loginReqBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
            }
            sb.setLength(0);
        } else if (qName.equals("Time")) {
            // Time through IsFirstLogin write to loginReqBean directly, so they rely on sitting
            // inside a LoginBean element.
            loginReqBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsNewUser")) {
            loginReqBean.mIsNewUser = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsActivate")) {
            loginReqBean.mIsActivate = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsFirstLogin")) {
            loginReqBean.mIsFirstLogin = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LoginBean")) {
            // Moves the login details into mBean; a later LoginBean element replaces an earlier
            // one.
            mBean.loginReqBean = loginReqBean;
            loginReqBean = null;
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyType")) {
            // The ThirdParty fields rely on an open Item, whose start tag created thirdParty.
            thirdParty.mThirdPartyType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyID")) {
            thirdParty.mThirdPartyID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyUserName")) {
            thirdParty.mThirdPartyUserName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyPassword")) {
            thirdParty.mThirdPatryPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Item")) {
            // Each closed Item is appended in document order, and thirdParty stays null until the
            // next Item start.
            mBean.thirdParties.add(thirdParty);
            thirdParty = null;
            sb.setLength(0);
        } else {
            // Any other end tag, Mood included, lands here and resets preTag, so characters stops
            // treating further text as Mood. sb is not cleared on this path.
            preTag = null;
        }
    }
    
    @Override
    protected QuickLoginBean getParseResult() {
        // Returns the bean built by the latest parse, or null if no document has started.
        return mBean;
    }
}
