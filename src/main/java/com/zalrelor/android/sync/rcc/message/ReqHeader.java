/*
 * Builds the <Head> XML fragment for sync requests from values the caller sets and values read
 * from the device when the header is rendered. The Context constructor creates DeviceInfo and
 * NetworkInfo helpers; toString then refreshes OS version, device type, device name, client IP and
 * client language from them before writing each element, so the setters for those five fields have
 * no lasting effect whenever the helpers exist. ESN, user id and session come only from their
 * setters. The no-argument constructor leaves the helpers null, so every field is written as set.
 */
package com.zalrelor.android.sync.rcc.message;

import android.content.Context;

import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;

public class ReqHeader extends BasicHeader{

    /**
     * Fields start as "", so an unset field is written as a self-closing element; setting one to
     * null leaves it out of the output.
     */
    private String mOSVersion = "";
    private String mESN = ""; 
    private String mDeviceType = "";
    private String mDeviceName = "";
    private String mUserGId = "";
    private String mClientIP = "";
    private String mClientLan = "";
    private String mSession = "";
    /**
     * Used only to build the helpers in the constructor; it stays null after the no-argument
     * constructor.
     */
    private Context mContext;
    
    private DeviceInfo mDeviceInfo;
    private NetworkInfo mNetworkInfo;
    
    /**
     * Fixes version "V4.0" with empty type and code, so toString writes <PacketType/> and
     * <ProtocolCode/>, and the device helpers stay null.
     */
    public ReqHeader() {
        super("V4.0", "", "");
    }
    
    /**
     * Both helpers are created from the context here, so each later toString call queries the
     * device and network for five of its elements.
     */
    public ReqHeader(Context c, String version, String type,String protocolCode) {
        super(version, type,protocolCode);
        mContext = c;
        mDeviceInfo = new DeviceInfoImpl(mContext);
        mNetworkInfo = new NetworkInfoImpl(mContext);
        
    }
   

    public String getOSVersion() {
        return mOSVersion;
    }

    public void setOSVersion(String version) {
        mOSVersion = version;
        
    }

    public String getESN() {
        return mESN;
    }

    public void setESN(String ESN) {
        mESN = ESN;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
    
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }
    
    public String getUserGId() {
        return mUserGId;
    }

    public void setUserGId(String userGId) {
        mUserGId = userGId;
    }

    public String getClientIP() {
        return mClientIP;
    }

    public void setClientIP(String ip) {
        mClientIP = ip;
        
    }
    
    public String getClientLan() {
        return mClientLan;
    }

    public void setClientLan(String lan) {
        mClientLan = lan;
        
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        
        mSession = session;
    }
    

    
    /**
     * Writes elements in a fixed order: ProtocolVersion, OSVersion, Esn, PacketType, ProtocolCode,
     * DeviceType, DeviceName, UserGid, ClientIP, ClientLan, Session. For each one, null omits it,
     * "" gives a self-closing tag, and any other value is wrapped, with \r\n after each line.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("<Head>\r\n");
        
        String protocolVersion = getProtocolVersion();
        if(protocolVersion != null) {
            if(protocolVersion.equals("")) {
                buf.append("<ProtocolVersion/>\r\n");
            } else {
                buf.append("<ProtocolVersion>").append(protocolVersion).append("</ProtocolVersion>\r\n");
            }
        }
        // Refresh steps like this overwrite the field itself, so after toString the getter returns
        // the device value rather than what was set; a helper that returns null drops the element.
        if(mDeviceInfo != null) {
            mOSVersion = mDeviceInfo.getOSVersion();
        }
        if(mOSVersion != null) {
            if(mOSVersion.equals("")) {
                buf.append("<OSVersion/>\r\n");
            } else {
                buf.append("<OSVersion>").append(mOSVersion).append("</OSVersion>\r\n");
            }
        }
        // Example: an ESN of "" writes <Esn/>, while "123" writes <Esn>123</Esn>.
        if(mESN != null) {
            if(mESN.equals("")) {
                buf.append("<Esn/>\r\n");
            } else {
                buf.append("<Esn>").append(mESN).append("</Esn>\r\n");
            }
        }
        
        String operationType = getOperationType();
        if(operationType != null) {
            if(operationType.equals("")) {
                buf.append("<PacketType/>\r\n");
            } else {
                buf.append("<PacketType>").append(operationType).append("</PacketType>\r\n");
            }
        }
        
        String protocolCode = getProtocolCode();
        if(protocolCode != null) {
            if(protocolCode.equals("")) {
                buf.append("<ProtocolCode/>\r\n");
            } else {
                buf.append("<ProtocolCode>").append(protocolCode).append("</ProtocolCode>\r\n");
            }
        }
        
        if(mDeviceInfo != null) {
            mDeviceType = mDeviceInfo.getDeviceType();
        }
        if(mDeviceType != null) {
            if(mDeviceType.equals("")) {
                buf.append("<DeviceType/>\r\n");
            } else {
                buf.append("<DeviceType>").append(mDeviceType).append("</DeviceType>\r\n");
            }
        }
        
        if(mDeviceInfo != null) {
            mDeviceName = mDeviceInfo.getDeviceName();
        }
        if(mDeviceName != null) {
            if(mDeviceName.equals("")) {
                buf.append("<DeviceName/>\r\n");
            } else {
                buf.append("<DeviceName>").append(mDeviceName).append("</DeviceName>\r\n");
            }
        }
        if(mUserGId != null) {
            if(mUserGId.equals("")) {
                buf.append("<UserGid/>\r\n");
            } else {
                buf.append("<UserGid>").append(mUserGId).append("</UserGid>\r\n");
            }
        }
        // Client IP comes from NetworkInfo; the other four refreshed fields come from DeviceInfo.
        if(mNetworkInfo != null) {
            mClientIP = mNetworkInfo.getIpAddress();
        }
        if(mClientIP != null) {
            if(mClientIP.equals("")) {
                buf.append("<ClientIP/>\r\n");
            } else {
                buf.append("<ClientIP>").append(mClientIP).append("</ClientIP>\r\n");
            }
        }
        if(mDeviceInfo != null) {
            mClientLan = mDeviceInfo.getLocalLanguage();
        }
        if(mClientLan != null) {
            if(mClientLan.equals("")) {
                buf.append("<ClientLan/>\r\n");
            } else {
                buf.append("<ClientLan>").append(mClientLan).append("</ClientLan>\r\n");
            }
        }
        
        // Session and user id are set by the caller; RccUpTrackStatus fills them from its user
        // preferences.
        if(mSession != null) {
            if(mSession.equals("")) {
                buf.append("<Session/>\r\n");
            } else {
                buf.append("<Session>").append(mSession).append("</Session>\r\n");
            }
        }
        
        buf.append("</Head>\r\n");
        return buf.toString();
    }

    // Version, type and protocol code are fixed at construction; these setters are no-ops.
    @Override
    public void setProtocolVersion(String protocolVersion) {
    }

    @Override
    public void setProtocolCode(String protocolCode) {
    }

    @Override
    public void setOperationType(String operationType) {
    }

}
