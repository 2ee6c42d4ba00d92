/*
 * Parses the batch user query response into a UsersInspectBean. The superclass endElement runs
 * first for every closing tag, then local branches store the header, return code and data. Text is
 * taken from sb and passed through deleteSpecialChar. A UserID inside an Item becomes that
 * Result's ID, while one outside is added to the bean's mUserIds. Each closing Item appends its
 * Result to mResults.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Result;
import com.selrelia.android.usermgr.bean.UsersInspectBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 批量用户查询响应
 */

public class UsersInspectHandler extends ParseHandlerEx {
    private UsersInspectBean mBean;
    private Result mResult;
    /**
     * True only between an Item's opening and closing tags. It decides which destination a UserID
     * goes to.
     */
    private boolean isItemUserID;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new UsersInspectBean();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("Item".equalsIgnoreCase(qName)) {
            mResult = new Result();
            isItemUserID = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base handler sees every closing tag, body ones included, before the local branches
        // run.
        super.endElement(uri, localName, qName);
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            if (isItemUserID) {
                mResult.mUserID = StringUtils.deleteSpecialChar(sb.toString());
            } else {
                // For example, a UserID directly under the body adds one string to mUserIds, while
                // one inside an Item only sets that entry's mUserID.
                mBean.mUserIds.add(StringUtils.deleteSpecialChar(sb.toString()));
            }
            sb.setLength(0);
        } else if (qName.equals("Result")) {
            // Integer.parseInt throws NumberFormatException for empty or non-numeric text, and
            // that exception leaves endElement unchanged.
            mResult.mResult = Integer.parseInt(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("Item")) {
            // After the Result is appended, the flag is reset so later UserIDs go to the bean list
            // again.
            mBean.mResults.add(mResult);
            isItemUserID = false;
            mResult = null;
            sb.setLength(0);
        }
    }

    @Override
    protected UsersInspectBean getParseResult() {
        return mBean;
    }

}
