/*
 * Reads a session lookup reply into a GetSessionByDeviceIdBean with header, return code, user id,
 * device id and a list of sessions. mHeaderEnd splits the document in two. Until a Body element
 * starts, every closing tag other than Header goes to the parent's endElement. After that, the
 * body tags are copied from sb into the bean, and each Session element adds one entry to
 * mSessions.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetSessionByDeviceIdBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSessionByDeviceIdHandler extends ParseHandlerEx {

    /**
     * Set to true once Body has started, and reset for each document in startDocument.
     */
    private boolean mHeaderEnd;
    private GetSessionByDeviceIdBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mHeaderEnd = false;
		mBean = new GetSessionByDeviceIdBean();
	}


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Once Body is seen, the flag stays set until the next document starts.
        if ("Body".equalsIgnoreCase(qName)) {
            mHeaderEnd = true;
        }
    }

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This is checked before the flag, so Header is taken from mHeader whichever side of Body
		// it closes on. This branch does not call the parent.
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
		} else if(!mHeaderEnd){
		    super.endElement(uri, localName, qName);
		} else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("DeviceId")) {
            if(mHeaderEnd){
                mBean.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());;
                sb.setLength(0);
            }
        } else if (qName.equals("Session")) {
            // Each Session element adds one list entry, in document order, so repeated sessions
            // are all kept.
            mBean.mSessions.add(StringUtils.deleteSpecialChar(sb.toString()));;
            sb.setLength(0);
        }
		
	
	}

	@Override
	protected GetSessionByDeviceIdBean getParseResult() {
		return mBean;
	}

}
