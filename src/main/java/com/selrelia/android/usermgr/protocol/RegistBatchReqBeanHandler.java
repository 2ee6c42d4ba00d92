/*
 * Parses a batch registration response into a RegistBatchReqBean whose mAccountList collects one
 * ThirdParty per Item element. startElement creates the ThirdParty at each Item start, and
 * endElement fills its fields from sb, then appends it at the Item end. Header and RtnCode go
 * straight onto the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RegistBatchReqBean;
import com.selrelia.android.usermgr.bean.ThirdParty;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegistBatchReqBeanHandler extends ParseHandlerEx {
    
    private RegistBatchReqBean mBean;
 
    /**
     * The account being read. It is null between Items, so the ThirdParty tags are expected only
     * inside one.
     */
    private ThirdParty mParty;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new RegistBatchReqBean();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("Item".equalsIgnoreCase(qName)) {
            mParty = new ThirdParty();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Header and RtnCode are tested in their own if statements ahead of the ThirdParty chain;
        // since every name differs, at most one branch runs per tag.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        }
        
        if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        }
        
        if (qName.equals("ThirdPartyType")) {
            mParty.mThirdPartyType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyID")) {
            mParty.mThirdPartyID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyUserName")) {
            mParty.mThirdPartyUserName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyPhone")) {
            // In this document, ThirdPartyPhone is read only by this handler, not by
            // QuickLoginHandler's ThirdParty parsing.
            mParty.mThirdPartyPhone = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ThirdPartyPassword")) {
            mParty.mThirdPatryPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Item")) {
            // Items are appended in document order, and mParty stays null until the next Item
            // start.
            mBean.mAccountList.add(mParty);
            mParty = null;
            sb.setLength(0);
        }
    }
    
    @Override
    protected RegistBatchReqBean getParseResult() {
        return this.mBean;
    }
}
