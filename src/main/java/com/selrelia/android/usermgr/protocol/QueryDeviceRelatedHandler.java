/*
 * Builds a QueryDeviceRelatedBean listing the devices tied to an account. The body reuses the
 * header's DeviceId and DeviceName tags, so mHeaderEnd tracks whether parsing is inside the
 * header. End tags inside the header go to the base class. After <Body>, they fill the bean or the
 * current Device, which <Device> creates and </Device> appends to the list.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Device;
import com.selrelia.android.usermgr.bean.QueryDeviceRelatedBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QueryDeviceRelatedHandler extends ParseHandlerEx {
    private QueryDeviceRelatedBean mBean;
    private Device mDevice;
    // false while inside <Header>, whose DeviceId/DeviceName belong to the header, not a device
    private boolean mHeaderEnd = true;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryDeviceRelatedBean();
    }

    /**
     * There is no super call, so sb is not emptied at start tags.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("Device".equalsIgnoreCase(qName)) {
            mDevice = new Device();
        } else if ("Header".equalsIgnoreCase(qName))
            mHeaderEnd = false;
        else if ("Body".equalsIgnoreCase(qName))
            mHeaderEnd = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // The base end handler runs only while inside the header. In the body, sb is therefore
        // emptied only by the setLength calls below, and text between matched elements stays in sb
        // and is read as the start of the next value.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
        } else if (!mHeaderEnd) {
            super.endElement(uri, localName, qName);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else

        if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Password")) {
            mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else

        if (qName.equals("DeviceId")) {
            if (mHeaderEnd) {
                mDevice.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
                sb.setLength(0);
            }
        } else

        if (qName.equals("DeviceName")) {
            if (mHeaderEnd) {
                mDevice.mDeviceName = StringUtils.deleteSpecialChar(sb
                        .toString());
                sb.setLength(0);
            }
        } else

        if (qName.equals("MyDevice")) {
            // Device child tags need an open Device; outside one, mDevice is null and these throw
            // NullPointerException.
            mDevice.mMyDevice = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("HasStopped")) {
            mDevice.mHasStopped = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BindDate")) {
            mDevice.mBindDate = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Type")) {
            mDevice.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equalsIgnoreCase("Device")) {
            mBean.mDevices.add(mDevice);
            mDevice = null;
            sb.setLength(0);
        }
    }

    @Override
    protected QueryDeviceRelatedBean getParseResult() {
        return mBean;
    }
}
