/*
 * Parses a response listing accounts into a ReadyToCreateIdBean. startElement creates a
 * CreateIdItem whenever an Item begins, and endElement fills that item's UserID, Account and Type
 * from sb. The Item end tag appends the item to mBean.items and clears it, so the list keeps items
 * in document order.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CreateIdItem;
import com.selrelia.android.usermgr.bean.ReadyToCreateIdBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReadToCreateIdHandler extends ParseHandlerEx {
    
    private ReadyToCreateIdBean mBean;
    /**
     * The Item being read. It is null outside an Item element, so UserID, Account and Type are
     * expected only within one.
     */
    private CreateIdItem createIdItem;
    
    public ReadToCreateIdHandler() {
        super();
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new ReadyToCreateIdBean();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("Item".equalsIgnoreCase(qName)) {
            createIdItem = new CreateIdItem();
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
            createIdItem.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Account")) {
            createIdItem.mAccount = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Type")) {
            createIdItem.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Item")) {
            // Each Item becomes a separate entry because startElement made a new object for it; an
            // Item with none of the three fields is still added.
            mBean.items.add(createIdItem);
            createIdItem = null;
            sb.setLength(0);
        }
    }
    
    @Override
    protected ReadyToCreateIdBean getParseResult() {
        return mBean;
    }
    
}
