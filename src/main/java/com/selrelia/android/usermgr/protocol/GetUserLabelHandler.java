/*
 * Parses a user-label reply into a GetUserLabelBean with header, return code, user id, business id
 * and a list of LabelItem entries. startElement opens a new LabelItem at each Item tag, and
 * LabelName and LabelId fill it. When the Item closes, it is added to mBean.labels and the
 * reference is dropped. endElement uses separate if statements, but each compares a different tag
 * name, so at most one runs per call.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetUserLabelBean;
import com.selrelia.android.usermgr.bean.LabelItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetUserLabelHandler extends ParseHandlerEx {

    private GetUserLabelBean mBean;
    /**
     * The label being filled. It is null outside an Item element, so LabelName and LabelId must be
     * nested inside an Item.
     */
    private LabelItem labelItem;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new GetUserLabelBean();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
    		Attributes attributes) throws SAXException {
    	// The item is made before the parent's startElement sees the tag.
    	if (qName.equals("Item")) {
    		labelItem = new LabelItem();
		}
    	super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        }
        if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        }
        if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
        if (qName.equals("BusinessID")) {
        	mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
        	sb.setLength(0);
        }
        if (qName.equals("Item")) {
        	// Each Item adds one entry, in document order. An Item with no LabelName or LabelId
        	// still adds an item whose fields are as LabelItem's constructor left them.
        	mBean.labels.add(labelItem);
        	labelItem = null;
        	sb.setLength(0);
        }
        if (qName.equals("LabelName")) {
        	labelItem.labelName = StringUtils.deleteSpecialChar(sb.toString());
        	sb.setLength(0);
        }
        if (qName.equals("LabelId")) {
        	labelItem.labelId = StringUtils.deleteSpecialChar(sb.toString());
        	sb.setLength(0);
        }
    }

    @Override
    protected GetUserLabelBean getParseResult() {
        return mBean;
    }

}
