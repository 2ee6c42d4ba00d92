/*
 * Builds a PowerGetBean holding lists of businesses and authorisations from a permission reply.
 * Start tags create Business and Authorisation objects straight from their attributes, plus an
 * empty Function. The end tags of Function's child elements fill that Function, </Function> adds
 * it to the open Business, and </Business> and </Authorisation> add the finished objects to the
 * bean. The three current-object fields carry this state between the start and end callbacks, so
 * elements must nest as Business, then Function, then its fields.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Authorisation;
import com.selrelia.android.usermgr.bean.Business;
import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.PowerGetBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PowerGetHandler extends ParseHandlerEx {
    private PowerGetBean mBean;
    private Business mBusiness;
    private Authorisation mAuthorisation;
    private Function mFunction;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new PowerGetBean();
    }

    /**
     * This override does not call super, so sb is not emptied at start tags here; the base class's
     * end-tag flag is what starts each value afresh.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("Business".equalsIgnoreCase(qName)) {
            mBusiness = new Business();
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
            // Function carries no attributes here; its values come from child elements read in
            // endElement.
            mFunction = new Function();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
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
        } else if (qName.equals("LastID")) {
            mBean.mLastId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Business")) {
            mBean.mBusinesses.add(mBusiness);
            // Nulling the current object means a stray child tag after its close throws
            // NullPointerException instead of changing an item already in the list.
            mBusiness = null;
            sb.setLength(0);
        } else if (qName.equals("Authorisation")) {
            // Authorisations go to the bean's own list, not under the enclosing business, whereas
            // functions are added to the business.
            mBean.mAuthorisations.add(mAuthorisation);
            mAuthorisation = null;
            sb.setLength(0);
        } else if (qName.equals("Function")) {
            // Needs an open Business: a Function outside any Business finds mBusiness null and
            // throws NullPointerException.
            mBusiness.mFunctions.add(mFunction);
            mFunction = null;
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
        } else if (qName.equals("ByAccount")) {
            // ByAccount as an element belongs to a Function; an Authorisation's ByAccount comes
            // from an attribute in startElement instead.
            mFunction.mByAccount = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

    }

    @Override
    protected PowerGetBean getParseResult() {
        return mBean;
    }
}
