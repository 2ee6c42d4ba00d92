/*
 * Fills a single QueryUserGradeBean from SAX events. startDocument creates the bean, and
 * endElement copies each known element's text from the inherited buffer sb into a flat bean field,
 * clearing sb after each one. Header is taken from the inherited mHeader, and the default
 * startElement handling is kept.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryUserGradeBean;

import org.xml.sax.SAXException;

/**
 * Handlers for parsing QueryUserGradeBean
 */
public class QueryUserGradeHandler extends ParseHandlerEx {

    private QueryUserGradeBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryUserGradeBean();
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        super.endElement(uri, localName, name);
        // Tag names are matched exactly, and a repeated element overwrites the earlier value.
        if (name.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (name.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);

        } else if (name.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);

        } else if (name.equals("RoleType")) {
            mBean.mRoleType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);

        } else if (name.equals("RoleScore")) {
            mBean.mRoleScore = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);

        } else if (name.equals("RoleInfo")) {
            mBean.mRoleInfo = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);

        }
    }

    /**
     * Returns null if called before startDocument has created the bean.
     */
    @Override
    protected QueryUserGradeBean getParseResult() {

        return mBean;
    }
}
