/*
 * Holds one SMS record and converts it to and from XML. toXml passes the whole object to
 * SmsXmlFormatter and writes the formatted text to a stream as UTF-8 bytes. setXml goes the other
 * way: it asks XmlParser for a fixed set of tag names and copies the returned map into the fields,
 * sending numeric values through getContentValue so that an empty or absent value becomes 0.
 * setXml writes into the existing itemInfo object rather than creating a new one, so any
 * SmsItemInfo passed earlier to setItemInfoData, or returned by getItemInfoData, is changed in
 * place.
 */
package com.gallavio.android.source.pim.sms;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  Sms接收到的数据,TAG
 */
public class SmsMessage {

    /**
     * Used only as the log tag for Log.trace in setXml.
     */
    private  static final String TAG = "Sms";
    /**
     * These element names do two jobs in setXml: they are the labels requested from the parser and
     * the keys read back from its result map, so renaming one changes both.
     */
    private  static  final String TAG_ADDRESS = "Address";                          //  短信地址
    private  static  final String TAG_DATE = "Date";                                //  短信日期
    private  static  final String TAG_RECEIVE_DATE = "Receive_Date";                //  接收时间
    private  static  final String TAG_PROTOCOL = "Protocol";                        //  短信协议
    private  static  final String TAG_FOLDERNAME = "FolderName";                    //  所在文件夹
    private  static  final String TAG_ISREAD = "IsRead";                            //  是否已读
    private  static  final String TAG_STATUS = "Status";                            //  状态
    private  static  final String TAG_TYPE = "Type";                                //  类型
    private  static  final String TAG_SUBJECT = "Subject";                          //  主题
    private  static  final String TAG_BODY = "Body";                                //  内容
    private  static  final String TAG_CARD_TYPE = "Card_Type";                      //  SIM卡
    private  static  final String TAG_NETWORK_TYPE = "Network_Type";                //  网络类型
    private  static  final String TAG_SNIPPET = "Snippet";                          //  会话标题
    private  static  final String TAG_SNIPPET_CS = "Snippet_Cs";                    //  会话标题类型
    private  static  final String TAG_PRIVATEFLAG = "PrivateFlag";                  //  是否进入私密空间
    private  static  final String TAG_NAME = "Name";                                //  联系人名称
    private  static  final String TAG_IMPORTFLAG = "ImportFlag";                    //  是否设置重要短信
    private  static  final String TAG_LOCKEDFLAG = "LockedFlag";                    //  是否设置锁定
    private  static  final String TAG_MESSAGE_TYPE = "Message_Type";                //  短信类型
    private  static  final String TAG_SIZE = "M_Size";                              //  短信大小
    private  static  final String TAG_OPER_ID = "Oper_ID";                          //  运营商码


    /**
     * Stays -1 until setId is called; setXml never assigns it, so parsing XML leaves the id
     * unchanged.
     */
    private long smsId = -1;        //  Id对应rawId
    private String address = "";    //  地址
    private String date = "";       //  日期
    private String receive_date = "";       //  接收时间
    private int    protocol = 0 ;          //  使用协议
    private int    isRead = 0 ;            //  是否已读
    private int    status = 0 ;
    private int    type = 0 ;              //  类型，发送或者接收短信
    private String subject = "";    //  主题
    private String body = "";       //  短信内容
    private String name = "";       //  姓名
    private SmsItemInfo itemInfo = new SmsItemInfo();
    
    public SmsMessage() {
    }

    public void setId(String smsId) {
    	// Long.parseLong throws NumberFormatException for null or non-numeric text, for example
    	// "12a".
    	this.smsId = Long.parseLong(smsId);
    }

    public void setId(long smsId) {
    	this.smsId = smsId;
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
    
    public void setReceiveDate(String receiveDate) {
    	this.receive_date = receiveDate;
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

    public void setIsRead(int readStatus) {
    	this.isRead = readStatus;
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

    public void toXml(OutputStream os)
    throws FormatterException, IOException {
    	SmsXmlFormatter formatter = new SmsXmlFormatter();
    	// The bytes are always UTF-8, whatever the platform default charset is.
    	os.write(formatter.format(this).getBytes("UTF-8"));
    }

    public void setXml(byte[] smsXml)
    throws ParseException  {
        Log.trace(TAG, "Creating sms from xml");
        // The String(byte[]) constructor decodes with the platform default charset.
        String xml = new String(smsXml);
        // Only elements named in this list are requested from the parser.
        List<String> mlables = new ArrayList<String>();
        mlables.add(TAG_ADDRESS);                      //  短信地址
        mlables.add(TAG_DATE);                         //  短信日期
        mlables.add(TAG_RECEIVE_DATE);                     //  接收时间
        mlables.add(TAG_PROTOCOL);                     //  短信协议
        mlables.add(TAG_FOLDERNAME);                       //  所在文件夹
        mlables.add(TAG_ISREAD);                           //  是否已读
        mlables.add(TAG_STATUS);                           //  状态
        mlables.add(TAG_TYPE);                             //  类型
        mlables.add(TAG_SUBJECT);                          //  主题
        mlables.add(TAG_BODY);                             //  内容
        mlables.add(TAG_CARD_TYPE);                        //  SIM卡
        mlables.add(TAG_NETWORK_TYPE);                     //  网络类型
        mlables.add(TAG_SNIPPET);                          //  会话标题
        mlables.add(TAG_SNIPPET_CS);                       //  会话标题类型
        mlables.add(TAG_PRIVATEFLAG);                      //  是否进入私密空间
        mlables.add(TAG_IMPORTFLAG);                       //  是否设置重要短信
        mlables.add(TAG_LOCKEDFLAG);                       //  是否设置锁定
        mlables.add(TAG_MESSAGE_TYPE);                     //  短信类型
        mlables.add(TAG_SIZE);                             //  短信大小
        mlables.add(TAG_OPER_ID);                          //  运营商码
        mlables.add(TAG_NAME);                             //  联系人名称
        
        XmlParser xmlHandler = new XmlParser();
        // The result is keyed by the tag names above.
        Map<String,String> values = xmlHandler.parse(xml,mlables);
        
        // String fields take map values directly, so a tag with no entry in the map makes Map.get
        // return null, and the field becomes null instead of its "" default.
        address = values.get(TAG_ADDRESS);
        date = values.get(TAG_DATE);
        receive_date = values.get(TAG_RECEIVE_DATE);
        // Int fields go through getContentValue, so a missing or empty value becomes 0 rather than
        // failing.
        protocol =  getContentValue(values, TAG_PROTOCOL);
        isRead = getContentValue(values, TAG_ISREAD);
        status = getContentValue(values, TAG_STATUS);
        type = getContentValue(values, TAG_TYPE);
        subject = values.get(TAG_SUBJECT);
        body = values.get(TAG_BODY);
        name = values.get(TAG_NAME);
        
        // This writes into the existing itemInfo, so any other holder of the same SmsItemInfo sees
        // these changes.
        itemInfo.cardType = getContentValue(values, TAG_CARD_TYPE);
        itemInfo.netWorkType = getContentValue(values, TAG_NETWORK_TYPE);
        itemInfo.snippet = values.get(TAG_SNIPPET);
        itemInfo.snippetCs = getContentValue(values, TAG_SNIPPET_CS);
        itemInfo.privateMode = getContentValue(values, TAG_PRIVATEFLAG);
        itemInfo.importFlag = getContentValue(values, TAG_IMPORTFLAG);
        itemInfo.lockFlag = getContentValue(values, TAG_LOCKEDFLAG);
        itemInfo.messageType = getContentValue(values, TAG_MESSAGE_TYPE);
        itemInfo.mSize = getContentValue(values, TAG_SIZE);
        itemInfo.operId = getContentValue(values, TAG_OPER_ID);

    }
    
    /**
     * Returns 0 when the value is null or "", because TextUtils.isEmpty is true for both.
     * Otherwise it parses the value, so "3" gives 3. Text such as "abc" or " 3" makes
     * Integer.parseInt throw NumberFormatException, which is not caught here and passes out of
     * setXml.
     */
    public int getContentValue(Map<String,String> values,String key){
    	 int value;
    	 if(TextUtils.isEmpty(values.get(key))){
    		 value = 0;
    	 }else{
    		 value = Integer.parseInt(values.get(key));
    	 }
    	 return value;
    }
}
