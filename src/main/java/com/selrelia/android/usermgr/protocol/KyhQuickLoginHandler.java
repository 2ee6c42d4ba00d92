/*
 * Turns a quick-login XML response, delivered through SAX callbacks, into one KyhQuickLoginBean.
 * startDocument creates the bean, and startElement opens a fresh User, LoginReqBean or ThirdParty
 * when its container tag begins. endElement copies each leaf's text from the inherited sb buffer
 * into whichever container is open; when a container's closing tag arrives, it hands that
 * container to the bean and nulls the field. sb and mHeader are shared with ParseHandlerEx, and sb
 * is emptied after each element consumed here so one leaf's text does not carry into the next.
 * getParseResult returns the bean once parsing ends.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.KyhQuickLoginBean;
import com.selrelia.android.usermgr.bean.LoginReqBean;
import com.selrelia.android.usermgr.bean.ThirdParty;
import com.selrelia.android.usermgr.bean.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class KyhQuickLoginHandler extends ParseHandlerEx {
    /**
     * Result of the current parse; it is replaced on every startDocument, so one handler instance
     * holds only the last document's data.
     */
    private KyhQuickLoginBean mBean;

    /**
     * Name of the most recently opened element; characters checks it to detect Mood text, and
     * endElement sets it to null when an element it does not match closes.
     */
    private String preTag;

    /**
     * Containers being filled; each is non-null only between its own start and end tags, which is
     * how the UserID branch decides which objects to write to.
     */
    private LoginReqBean loginReqBean;
    private ThirdParty thirdParty;
    private User mUser;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new KyhQuickLoginBean();
    }

    /**
     * Records the tag name and starts a new container object; LoginBean is matched ignoring case,
     * while User and Item need exact case.
     */
    @Override
    public void startElement(String uri, String lName, String qName, Attributes attr) throws SAXException {
        preTag = qName;
        if ("User".equals(qName)) {
            mUser = new User();
        } else if ("LoginBean".equalsIgnoreCase(qName)) {
            loginReqBean = new LoginReqBean();
        } else if ("Item".equals(qName)) {
            thirdParty = new ThirdParty();
        }
    }

    /**
     * Mood text can arrive in several chunks, and each one is appended to whatever mUser.mMood
     * already holds: chunks "good " and "day" give "good day".
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (null != preTag) {
            if (preTag.equalsIgnoreCase("Mood")) {
                // Mood text outside a User element is dropped.
                if (mUser != null) {
                    // Mood is built up from each chunk here, not from the shared buffer
                    StringBuilder builder = new StringBuilder();
                    if (mUser.mMood != null) {
                        builder.append(mUser.mMood);
                    }
                    mUser.mMood = builder.append(ch, start, length).toString();
                    // Emptying sb after each Mood chunk keeps that text out of the next element
                    // whose end tag reads sb.
                    sb.setLength(0);
                }
            }
        }
    }

    /**
     * Dispatches on the closing tag: leaf names copy sb's text, cleaned by StringUtils, into the
     * open container, while User, LoginBean and Item attach their container to mBean; any other
     * name, Mood included, falls to the final else.
     */
    @Override
    public void endElement(String uri, String lName, String qName) throws SAXException {
        super.endElement(uri, lName, qName);
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            // UserID is written to every open container plus mBean itself, so a UserID inside User
            // also sets loginReqBean's ID if a LoginBean is still open at that point.
            if (null != loginReqBean) {
                loginReqBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            }
            if (null != mUser) {
                mUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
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
            // PrivatePassword goes through deleteEnterChar rather than deleteSpecialChar, in both
            // places it is stored.
            if (null != loginReqBean) {
                loginReqBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
            }
            mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ProtectPassword")) {
            if (null != loginReqBean) {
                loginReqBean.mProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
            }
            mBean.mProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
        // User
        else if (qName.equals("IDNO")) {
            // These User fields write to mUser without a null check, so they need an enclosing
            // User element, since only its start tag sets mUser.
            mUser.mIdNo = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Name")) {
            mUser.mName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Age")) {
            mUser.mAge = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Sex")) {
            mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("VoiceUrl")) {
            mUser.mVoiceUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("NickName")) {
            mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("MobileNo")) {
            mUser.mMobileNo = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ContactTel")) {
            mUser.mContactTel = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Email")) {
            mUser.mEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BirthDay")) {
            mUser.mBirthDay = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Address")) {
            mUser.mAddress = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PostCode")) {
            mUser.mPostCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CityId")) {
            mUser.mCityId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Position")) {
            mUser.mPosition = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Hobby")) {
            mUser.mHobby = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Occupation")) {
            mUser.mOccupation = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Company")) {
            mUser.mCompany = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("College")) {
            mUser.mCollege = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IconUrl")) {
            mUser.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OnSelfData")) {
            mUser.mOnSelfData = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindPhoneNum")) {
            mUser.mBindPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindEmail")) {
            mUser.mBindEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindSinaAccount")) {
            mUser.mBindSinaAccount = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CustomItems")) {
            // Element and field names differ from here: CustomItems fills mCustomWords, and the
            // next three fill the status fields.
            mUser.mCustomWords = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("EmailActive")) {
            mUser.mBindEmailStatus = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PhoneActive")) {
            mUser.mBindPhoneNumStatus = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ActivateType")) {
            mUser.mUserStatus = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("User")) {
            // Hands the finished User to mBean and clears mUser, so later UserID elements no
            // longer write to it; a second User element would replace the first in mBean.
            mBean.mUser = mUser;
            mUser = null;
            sb.setLength(0);
        }// LoginBean
        else if (qName.equals("UserName")) {
            // UserName and LoginSession are skipped when no LoginBean is open, while the fields
            // from Time onward write to loginReqBean directly.
            if (null != loginReqBean) {
                loginReqBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
            }
            sb.setLength(0);
        } else if (qName.equals("LoginSession")) {
            if (null != loginReqBean) {
                loginReqBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
            }
            sb.setLength(0);
        } else if (qName.equals("Time")) {
            loginReqBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsNewUser")) {
            loginReqBean.mIsNewUser = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsActivate")) {
            loginReqBean.mIsActivate = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsStop")) {
            loginReqBean.mIsStop = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("RemainTime")) {
            loginReqBean.mRemainTime = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsFirstLogin")) {
            loginReqBean.mIsFirstLogin = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ServerUrl")) {
            loginReqBean.mServerUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("AuthCode")) {
            loginReqBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("SnsID")) {
            loginReqBean.mSnsID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LoginBean")) {
            // Only the exact spelling LoginBean attaches the bean here, although startElement
            // created it for any letter case.
            mBean.loginReqBean = loginReqBean;
            loginReqBean = null;
            sb.setLength(0);
        }
        // UserThirdParties 
        else if (qName.equals("ThirdPartyType")) {
            // ThirdParty fields write to thirdParty directly, so they need an enclosing Item
            // element.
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
            // Each Item appends one ThirdParty, so several Items produce a list in document order.
            mBean.thirdParties.add(thirdParty);
            thirdParty = null;
            sb.setLength(0);
        } else {
            // Clearing preTag here is what ends Mood capture, because Mood has no branch of its
            // own and always lands in this else.
            preTag = null;
        }
    }

    /**
     * Returns the bean built since the last startDocument, or null if no document has started.
     */
    protected KyhQuickLoginBean getParseResult() {
        return mBean;
    }
}
