/*
 * Holds one SMS and its SmsItemInfo as plain fields and converts it to and from XML with one
 * element per field. toXml hands the message to SmsXmlFormatter and writes the result as UTF-8.
 * setXml parses the bytes with XmlParser, asking only for the tag names declared here. It copies
 * text fields directly and passes numeric ones through getContentValue. The tag constants match
 * the element names the formatter writes, so a message written by toXml can be read back by
 * setXml.
 */
package com.gallavio.sync.source.pim.sms;

import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores data about an SMS.
 * The data elements and their types are:
 * Id - long
 * Date - String
 */
public class SmsMessage {

    /**
     * TAG is the log tag passed to Log.trace, not an XML element name.
     */
    private static final String TAG = "Sms";
    private static final String TAG_ADDRESS = "Address";
    private static final String TAG_DATE = "Date";
    private static final String TAG_RECEIVE_DATE = "Receive_Date";
    private static final String TAG_PROTOCOL = "Protocol";
    private static final String TAG_FOLDERNAME = "FolderName";
    private static final String TAG_ISREAD = "IsRead";
    private static final String TAG_STATUS = "Status";
    private static final String TAG_TYPE = "Type";
    private static final String TAG_SUBJECT = "Subject";
    private static final String TAG_BODY = "Body";
    private static final String TAG_CARD_TYPE = "Card_Type";
    private static final String TAG_NETWORK_TYPE = "Network_Type";
    private static final String TAG_SNIPPET = "Snippet";
    private static final String TAG_SNIPPET_CS = "Snippet_Cs";
    private static final String TAG_PRIVATEFLAG = "PrivateFlag";
    private static final String TAG_IMPORTFLAG = "ImportFlag";
    private static final String TAG_LOCKEDFLAG = "LockedFlag";
    private static final String TAG_MESSAGE_TYPE = "Message_Type";
    private static final String TAG_SIZE = "M_Size";
    private static final String TAG_OPER_ID = "Oper_ID";

    private static final String TAG_NAME = "Name";

    /**
     * smsId starts at -1 and setXml never sets it, so it stays -1 until setId is called; the id is
     * also not written to the XML by the formatter.
     */
    private long smsId = -1;
    /**
     * String fields start as "" rather than null. The formatter writes an empty element for "" but
     * omits a null field, and setXml can replace these values with null.
     */
    private String address = "";
    private String date = "";
    private String receive_date = "";
    private int protocol = 0;
    private int isRead = 0;
    private int status = 0;
    private int type = 0;
    private String subject = "";
    private String body = "";
    private String name = "";

    /**
     * itemInfo is created up front so setXml can assign its fields without a null check; passing
     * null to setItemInfoData makes a later setXml or format throw NullPointerException.
     */
    private SmsItemInfo itemInfo = new SmsItemInfo();

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-decimal text. For
     * example, "42" sets 42, while "4a" throws and leaves the id unchanged.
     */
    public void setId(String id) {
        this.smsId = Long.parseLong(id);
    }

    public void setId(long id) {
        this.smsId = id;
    }

    public long getId() {
        return this.smsId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setReceiveDate(String date) {
        this.receive_date = date;
    }

    public String getReceiveDate() {
        return this.receive_date;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsRead() {
        return this.isRead;
    }

    public void setStaus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setBodyData(String body) {
        this.body = body;
    }

    public String getBodyData() {
        return this.body;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setItemInfoData(SmsItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public SmsItemInfo getItemInfoData() {
        return this.itemInfo;
    }

    /**
     * The formatter's string is encoded as UTF-8, the encoding its XML header declares; a
     * NumberFormatException from a non-numeric date comes out of here unchecked.
     */
    public void toXml(OutputStream ostream) throws FormatterException, IOException {
        SmsXmlFormatter formatter = new SmsXmlFormatter();
        String content = formatter.format(this);

        ostream.write(content.getBytes("UTF-8"));
    }

    public void setXml( byte[] bLog) throws ParseException {
        Log.trace(TAG, "Creating sms from xml");

        // Decodes with the platform default charset, which on Android is UTF-8, the encoding toXml
        // writes.
        String xmlResource = new String(bLog);
        // The parser looks up only the tags in this list, so a new field needs its tag added here
        // as well as a copy step below.
        List<String> tags = new ArrayList<String>();
        tags.add(TAG_ADDRESS);
        tags.add(TAG_DATE);
        tags.add(TAG_RECEIVE_DATE);
        tags.add(TAG_PROTOCOL);
        tags.add(TAG_FOLDERNAME);
        tags.add(TAG_ISREAD);
        tags.add(TAG_STATUS);
        tags.add(TAG_TYPE);
        tags.add(TAG_SUBJECT);
        tags.add(TAG_BODY);
        tags.add(TAG_CARD_TYPE);
        tags.add(TAG_NETWORK_TYPE);
        tags.add(TAG_SNIPPET);
        tags.add(TAG_SNIPPET_CS);
        tags.add(TAG_PRIVATEFLAG);
        tags.add(TAG_IMPORTFLAG);
        tags.add(TAG_LOCKEDFLAG);
        tags.add(TAG_MESSAGE_TYPE);
        tags.add(TAG_SIZE);
        tags.add(TAG_OPER_ID);
        tags.add(TAG_NAME);
        XmlParser parser = new XmlParser();
        Map<String, String> map = parser.parse(xmlResource, tags);

        // Text fields take the map value as it is, so a tag the map lacks sets the field to null
        // (Map.get), and the formatter then leaves that element out.
        address = map.get(TAG_ADDRESS);
        date = map.get(TAG_DATE);
        receive_date = map.get(TAG_RECEIVE_DATE);
        // Numeric fields go through getContentValue, so a missing or empty tag becomes 0 instead
        // of failing.
        protocol = getContentValue(map,TAG_PROTOCOL);
        isRead = getContentValue(map,TAG_ISREAD);
        status = getContentValue(map,TAG_STATUS);
        type = getContentValue(map,TAG_TYPE);
        subject = map.get(TAG_SUBJECT);
        body = map.get(TAG_BODY);
        name = map.get(TAG_NAME);

        // These values are written onto the existing itemInfo object, so a SmsItemInfo passed
        // earlier to setItemInfoData is changed in place.
        itemInfo.cardType = getContentValue(map,TAG_CARD_TYPE);
        itemInfo.netWorkType = getContentValue(map,TAG_NETWORK_TYPE);
        itemInfo.snippet = map.get(TAG_SNIPPET);
        itemInfo.snippetCs = getContentValue(map,TAG_SNIPPET_CS);
        itemInfo.privateMode = getContentValue(map,TAG_PRIVATEFLAG);
        itemInfo.importFlag = getContentValue(map,TAG_IMPORTFLAG);
        itemInfo.lockFlag = getContentValue(map,TAG_LOCKEDFLAG);
        itemInfo.messageType = getContentValue(map,TAG_MESSAGE_TYPE);
        itemInfo.mSize = getContentValue(map,TAG_SIZE);
        itemInfo.operId = getContentValue(map,TAG_OPER_ID);
    }

    /**
     * Returns 0 when the key is absent or its text is empty, otherwise Integer.parseInt of the
     * text. For example, "7" gives 7 and "" gives 0, while " 7" or "7.0" throws
     * NumberFormatException, which setXml lets propagate.
     */
    public int getContentValue(Map<String,String> map, String Value){
        String valueTemp = map.get(Value);
        int tempValue  =  0;
        if(
                !TextUtils.isEmpty(valueTemp)
                )
            tempValue = Integer.parseInt(map.get(Value));

        return tempValue;
    }
}
