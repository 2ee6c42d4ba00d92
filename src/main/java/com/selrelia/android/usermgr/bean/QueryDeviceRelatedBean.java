/*
 * Builds and parses the device-related query. The request (fieldType 0) sends a header, UserID and
 * a Password, which may first go through EncryptUtils.getMD5String. The response (fieldType 1)
 * sends RtnCode and one <Device> per entry of mDevices. Both getMessage overloads write into a
 * shared buffer and differ only in the enCode or enCodeGzip call at the end. The parse overloads
 * use getParseResult with a new QueryDeviceRelatedHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryDeviceRelatedHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryDeviceRelatedBean extends Message implements MessageEx, Serializable{

    private static final long serialVersionUID = 1L;
    
    public String mUserId;
    /**
     * Sent only in a request, in the form chosen by mMD5avalible.
     */
    public String mPassword;
    /**
     * Response-only list, written in list order; empty means RtnCode alone.
     */
    public ArrayList<Device> mDevices = new ArrayList<Device>();
    /**
     * Starts true, so a request sends the MD5 string of mPassword unless a caller clears this
     * before getMessage.
     */
    public boolean mMD5avalible =true;

    /**
     * Header only for fieldType 0. Other values besides 0 and 1 leave temp empty and give an empty
     * Body. A UserMgrException, including one from the password step, returns null; otherwise the
     * text goes through enCodeGzip.
     */
    @Override
    public String getMessage(int fieldType) {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        StringBuffer temp = new StringBuffer();
        try {
            if (fieldType == 0) {
                element.addField("UserID", mUserId);
                // When true, the value sent is EncryptUtils.getMD5String(mPassword); when false,
                // mPassword goes out as stored.
                if(mMD5avalible)
                  element.addField("Password", EncryptUtils.getMD5String(mPassword));
                else
                  element.addField("Password", mPassword);
                temp.append(element.writeToString());
            } else if (fieldType == 1) {
                element.addField("RtnCode", mRtnCode);
                temp.append(element.writeToString());
                
                // A fresh Element per device keeps each <Device> to its own six fields.
                for (Device  device :mDevices) {
                    Element element2 = new Element();
                    element2.addField("DeviceId",device.mDeviceId);
                    element2.addField("DeviceName",device.mDeviceName);
                    element2.addField("MyDevice",device.mMyDevice);
                    element2.addField("HasStopped",device.mHasStopped);
                    element2.addField("BindDate",device.mBindDate);
                    element2.addField("Type",device.mType);
                    temp.append("<Device>" + element2.writeToString() + "</Device>");
                }
            }
            body = "<Body>\n" + temp.toString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n" + header + body + "</Message>\n"; 
        return enCodeGzip(mess);
    }
    

    /**
     * Same text as getMessage(int), including the password choice; version 0 ends in enCode, and
     * any other in enCodeGzip.
     */
    public String getMessage(int fieldType, int version) {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        StringBuffer temp = new StringBuffer();
        try {
            if (fieldType == 0) {
                element.addField("UserID", mUserId);
                if(mMD5avalible)
                  element.addField("Password", EncryptUtils.getMD5String(mPassword));
                else
                  element.addField("Password", mPassword);
                temp.append(element.writeToString());
            } else if (fieldType == 1) {
                element.addField("RtnCode", mRtnCode);
                temp.append(element.writeToString());
                
                for (Device  device :mDevices) {
                    Element element2 = new Element();
                    element2.addField("DeviceId",device.mDeviceId);
                    element2.addField("DeviceName",device.mDeviceName);
                    element2.addField("MyDevice",device.mMyDevice);
                    element2.addField("HasStopped",device.mHasStopped);
                    element2.addField("BindDate",device.mBindDate);
                    element2.addField("Type",device.mType);
                    temp.append("<Device>" + element2.writeToString() + "</Device>");
                }
            }
            body = "<Body>\n" + temp.toString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n" + header + body + "</Message>\n"; 
        if (version == 0){
            return enCode(mess);
        } else {
            return enCodeGzip(mess);
        }
    }


    /**
     * Casts what getParseResult returns with a new QueryDeviceRelatedHandler; the version overload
     * below passes version through.
     */
    public QueryDeviceRelatedBean parse(String message) {
        return (QueryDeviceRelatedBean) getParseResult(message, new QueryDeviceRelatedHandler());
    }


    public QueryDeviceRelatedBean parse(String message, int version) {
        return (QueryDeviceRelatedBean) getParseResult(message, version, new QueryDeviceRelatedHandler());
    }

}
