package com.zenlalio.android.antitheft.deamon.rcc.message;

import android.content.Context;

import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfo;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfo;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl;
import com.zenlalio.android.antitheft.deamon.log.Log;

/**
 * Header for the client id request, written on one line under a <Header> root, unlike the <Head>
 * form with CRLF in ReqHeader.
 */
public class ReqClientIdHeader extends BasicHeader {

    private Context mContext;

    private DeviceInfo mDeviceInfo;

    private NetworkInfo mNetworkInfo;

    private String mOSVersion = "";
    private String mESN = "";
    private String mDeviceType = "";
    private String mDeviceName = "";
    private String mUserGId = "";
    private String mClientIP = "";
    private String mClientLan = "";
    private String mSession = "";

    /**
     * Leaves the context, device and network sources unset. toString reads them, so use the
     * Context constructor for any header that gets serialized.
     */
    public ReqClientIdHeader() {
        super("V4.0", "", "");
    }

    public ReqClientIdHeader(Context aContext, String aVersion, String aType, String aProtocolCode) {
        super(aVersion, aType, aProtocolCode);

        mContext = aContext;
        mDeviceInfo = new DeviceInfoImpl(mContext);
        mNetworkInfo = new NetworkInfoImpl(mContext);
    }

    public String getOSVersion() {
        return mOSVersion;
    }

    public void setOSVersion(String oSVersion) {
        mOSVersion = oSVersion;
    }

    public String getESN() {
        return mESN;
    }

    public void setESN(String eSN) {
        mESN = eSN;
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

    public void setClientIP(String clientIP) {
        mClientIP = clientIP;
    }

    public String getClientLan() {
        return mClientLan;
    }

    public void setClientLan(String clientLan) {
        mClientLan = clientLan;
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        mSession = session;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Elements are written in this fixed order. Session comes before ClientIP here but last in
        // ReqHeader.
        sb.append("<Header>");

        String mProtocolVersion = getProtocolVersion();
        if (mProtocolVersion != null) {
            if (mProtocolVersion.equals("")) {
                sb.append("<ProtocolVersion></ProtocolVersion>");
            } else {
                sb.append("<ProtocolVersion>").append(mProtocolVersion).append("</ProtocolVersion>");
            }
        }

        // Replaced from DeviceInfo on every call, so a value given to setOSVersion is not what
        // gets written. An empty value gives an empty CDATA section, not an empty element.
        mOSVersion = mDeviceInfo.getOSVersion();
        if (mOSVersion != null) {
            if (mOSVersion.equals("")) {
                sb.append("<OSVersion>").append("<![CDATA[").append("]]>").append("</OSVersion>");
            } else {
                sb.append("<OSVersion>").append("<![CDATA[").append(mOSVersion).append("]]>").append("</OSVersion>");
            }
        }

        // Read fresh from the context on each call; it has no field and no setter.
        String deviceId = SystemUtils.getDeviceId(mContext);
        Log.i("ReqClientIdHeader", "toString deviceId = " + deviceId);

        if (deviceId != null) {
            if (deviceId.equals("")) {
                sb.append("<DeviceId></DeviceId>");
            } else {
                // Values inside CDATA must not contain "]]>", which would end the section early.
                sb.append("<DeviceId>").append("<![CDATA[").append(deviceId).append("]]>").append("</DeviceId>");
            }
        }

        String mOperationType = getOperationType();
        if (mOperationType != null) {
            if (mOperationType.equals("")) {
                sb.append("<PacketType></PacketType>");
            } else {
                sb.append("<PacketType>").append("<![CDATA[").append(mOperationType).append("]]>").append("</PacketType>");
            }
        }

        String mProtocolCode = getProtocolCode();
        if (mProtocolCode != null) {
            if (mProtocolCode.equals("")) {
                sb.append("<ProtocolCode></ProtocolCode>");
            } else {
                sb.append("<ProtocolCode>").append("<![CDATA[").append(mProtocolCode).append("]]>").append("</ProtocolCode>");
            }
        }

        // Device type, device name, client IP and language are likewise overwritten from the
        // device and network sources here. Their setters only change what the getters return until
        // the next call.
        mDeviceType = mDeviceInfo.getDeviceType();
        if (mDeviceType != null) {
            if (mDeviceType.equals("")) {
                sb.append("<DeviceType></DeviceType>");
            } else {
                sb.append("<DeviceType>").append("<![CDATA[").append(mDeviceType).append("]]>").append("</DeviceType>");
            }
        }

        mDeviceName = mDeviceInfo.getDeviceName();
        if (mDeviceName != null) {
            if (mDeviceName.equals("")) {
                sb.append("<DeviceName></DeviceName>");
            } else {
                sb.append("<DeviceName>").append("<![CDATA[").append(mDeviceName).append("]]>").append("</DeviceName>");
            }
        }

        // UserGid and Session are the only fields written from setter values.
        if (mUserGId != null) {
            if (mUserGId.equals("")) {
                sb.append("<UserGid>").append("<![CDATA[").append("]]>").append("</UserGid>");
            } else {
                sb.append("<UserGid>").append("<![CDATA[").append(mUserGId).append("]]>").append("</UserGid>");
            }
        }

        if (mSession != null) {
            if (mSession.equals("")) {
                sb.append("<Session></Session>");
            } else {
                sb.append("<Session>").append("<![CDATA[").append(mSession).append("]]>").append("</Session>");
            }
        }

        mClientIP = mNetworkInfo.getIpAddress();
        if (mClientIP != null) {
            if (mClientIP.equals("")) {
                sb.append("<ClientIP></ClientIP>");
            } else {
                sb.append("<ClientIP>").append("<![CDATA[").append(mClientIP).append("]]>").append("</ClientIP>");
            }
        }

        mClientLan = mDeviceInfo.getLocalLanguage();
        if (mClientLan != null) {
            if (mClientLan.equals("")) {
                sb.append("<ClientLan></ClientLan>");
            } else {
                sb.append("<ClientLan>").append("<![CDATA[").append(mClientLan).append("]]>").append("</ClientLan>");
            }
        }

        // RegType and AppVersion are always written empty.
        sb.append("<RegType>").append("<![CDATA[").append("]]>").append("</RegType>");
        sb.append("<AppVersion></AppVersion>");

        sb.append("</Header>");
        return sb.toString();
    }

    /**
     * Version, code and type come only from the constructor; these overrides leave them unchanged.
     */
    @Override
    public void setProtocolVersion(String version) {
    }

    @Override
    public void setProtocolCode(String protocolCode) {
    }

    @Override
    public void setOperationType(String type) {
    }

}
