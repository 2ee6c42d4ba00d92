/*
 * Parses a nickname-to-user-id lookup into a QueryUserIdByNickNameBean. Every NickName is added to
 * the flat nickNameLists. Inside an Item, the NickName is also stored with the Item's UserID in a
 * QueryUserIdItem, which the Item end tag appends to queryUserIdItems. Text comes from the
 * inherited buffer sb, which is cleared after each matched element.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryUserIdByNickNameBean;
import com.selrelia.android.usermgr.bean.QueryUserIdItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QueryUserIdByNickNameHandler extends ParseHandlerEx {
    private QueryUserIdByNickNameBean mBean;
    /**
     * Non-null only between an Item start tag and its end tag.
     */
    private QueryUserIdItem queryUserIdItem = null;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryUserIdByNickNameBean();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

        if (name.equalsIgnoreCase("Item")) {
            queryUserIdItem = new QueryUserIdItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        super.endElement(uri, localName, name);
        if (name.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);

        } else if (name.equals("RtnCode")) { //取出rtncode
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);

        } else if (name.equalsIgnoreCase("NickName")) { //取出nicknamelist
            // The NickName goes into the flat list whether or not an Item is open. The null check
            // lets a NickName outside an Item still be recorded there.
            mBean.nickNameLists.add(StringUtils.deleteSpecialChar(sb.toString()));
            if (queryUserIdItem != null){
                queryUserIdItem.mNickName = StringUtils.deleteSpecialChar(sb.toString());
            }
            sb.setLength(0);
        } else if(name.equalsIgnoreCase("UserID")) {
            // UserID has no null check, so it must appear inside an Item.
            queryUserIdItem.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);

        } else if(name.equalsIgnoreCase("Item")) {
            mBean.queryUserIdItems.add(queryUserIdItem);
            queryUserIdItem = null;
            sb.setLength(0);
        }
    }

    @Override
    protected QueryUserIdByNickNameBean getParseResult() {
        return mBean;
    }
}
