/*
 * Supplies the shared SAX plumbing for the protocol reply handlers: text is gathered into sb, and
 * header field tags are copied into a Header that subclasses attach to their result. A subclass
 * calls super.startDocument before creating its result object, and super.endElement before reading
 * its own tags. It reads sb only at an end tag. getParseResult then hands back what was built.
 */
package com.selrelia.android.usermgr.protocol;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ParseHandlerEx extends DefaultHandler {
    /**
     * A new Header is made on each startDocument, and subclasses attach this same object to their
     * result when </Header> ends.
     */
    protected Header mHeader;
    /**
     * Holds the text of the element being read; subclasses read it at end tags and empty it after
     * each value.
     */
    protected StringBuffer sb;
    /** Set when an element ends, so the next text starts a new value. */
    private boolean mElementEnded;

    @Override
    public void startDocument() throws SAXException {
        sb = new StringBuffer();
        mHeader = new Header();
    }

    @Override
    public void endDocument() throws SAXException {
        sb.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Emptying at each start tag drops whitespace between tags, so a leaf element's value
        // holds only its own text. Subclasses that override this method without calling it lose
        // that step.
        sb.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Each call appends to the buffer, so when an end tag is read sb holds all the text
        // delivered since the latest start or end tag. Most subclasses do not pass start tags on,
        // so an end tag also makes the next text start afresh.
        if (mElementEnded) {
            sb.setLength(0);
            mElementEnded = false;
        }
        sb.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
                throws SAXException {
        // Matching uses the qualified name only, with no check of the enclosing element, so a tag
        // with one of these names anywhere in the document overwrites the header field.
        if (qName.equals("ProtocolVersion")) {
            mHeader.mProtocolVersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OSVersion")) {
            mHeader.mOSVersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("DeviceId")) {
            mHeader.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PacketType")) {
            mHeader.mPacketType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ProtocolCode")) {
            mHeader.mProtocolCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("DeviceType")) {
            mHeader.mDeviceType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("DeviceName")) {
            mHeader.mDeviceName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("UserGid")) {
            mHeader.mUserGid = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Session")) {
            mHeader.mSession = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ClientIP")) {
            mHeader.mClientIP = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ClientLan")) {
            mHeader.mClientLan = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("RegType")) {
            mHeader.mRegType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("AppVersion")) {
            mHeader.mAppVersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
        // Set for every end tag, matched or not, so the next characters call empties sb first. A
        // value split over several characters calls still stays whole, because the first of those
        // calls clears the flag.
        mElementEnded = true;
    }
    
    /**
     * Called after parsing; each subclass narrows the return type to its own bean.
     */
    protected abstract <T extends Message> T getParseResult ();

}
