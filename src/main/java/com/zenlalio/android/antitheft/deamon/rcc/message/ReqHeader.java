package com.zenlalio.android.antitheft.deamon.rcc.message;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.device.DeviceInfo;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfo;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl;

/**
 * Header written under a <Head> root, one element per line, each ending in CRLF. Null fields are
 * left out and empty ones become self-closing.
 */
public class ReqHeader extends BasicHeader {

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
     * Leaves the device and network sources unset, so toString writes the values the setters
     * stored.
     */
    public ReqHeader() {
        super("V4.0", "", "");
    }

    public ReqHeader(Context aContext, String version, String aType, String aProtocolCode) {
        super(version, aType, aProtocolCode);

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

        sb.append("<Head>").append("\r\n");

        String mProtocolVersion = getProtocolVersion();
        if (mProtocolVersion != null) {
            if (mProtocolVersion.equals("")) {
                sb.append("<ProtocolVersion/>").append("\r\n");
            } else {
                sb.append("<ProtocolVersion>").append(mProtocolVersion).append("</ProtocolVersion>").append("\r\n");
            }
        }

        // With a Context, OS version, device type, device name, client IP and language are reread
        // here on each call, replacing whatever their setters stored.
        if (mDeviceInfo != null) {
            mOSVersion = mDeviceInfo.getOSVersion();
        }
        if (mOSVersion != null) {
            if (mOSVersion.equals("")) {
                sb.append("<OSVersion/>").append("\r\n");
            } else {
                sb.append("<OSVersion>").append(mOSVersion).append("</OSVersion>").append("\r\n");
            }
        }

        // ESN, UserGid and Session are written from setter values. Each defaults to empty, so an
        // unset one still appears as a self-closing element.
        if (mESN != null) {
            if (mESN.equals("")) {
                sb.append("<Esn/>").append("\r\n");
            } else {
                sb.append("<Esn>").append(mESN).append("</Esn>").append("\r\n");
            }
        }

        // Values are appended unescaped; text holding < or & would break the XML.
        String mOperationType = getOperationType();
        if (mOperationType != null) {
            if (mOperationType.equals("")) {
                sb.append("<PacketType/>").append("\r\n");
            } else {
                sb.append("<PacketType>").append(mOperationType).append("</PacketType>").append("\r\n");
            }
        }

        String mProtocolCode = getProtocolCode();
        if (mProtocolCode != null) {
            if (mProtocolCode.equals("")) {
                sb.append("<ProtocolCode/>").append("\r\n");
            } else {
                sb.append("<ProtocolCode>").append(mProtocolCode).append("</ProtocolCode>").append("\r\n");
            }
        }

        if (mDeviceInfo != null) {
            mDeviceType = mDeviceInfo.getDeviceType();
        }
        if (mDeviceType != null) {
            if (mDeviceType.equals("")) {
                sb.append("<DeviceType/>").append("\r\n");
            } else {
                sb.append("<DeviceType>").append(mDeviceType).append("</DeviceType>").append("\r\n");
            }
        }

        if (mDeviceInfo != null) {
            mDeviceName = mDeviceInfo.getDeviceName();
        }
        if (mDeviceName != null) {
            if (mDeviceName.equals("")) {
                sb.append("<DeviceName/>").append("\r\n");
            } else {
                sb.append("<DeviceName>").append(mDeviceName).append("</DeviceName>").append("\r\n");
            }
        }

        if (mUserGId != null) {
            if (mUserGId.equals("")) {
                sb.append("<UserGid/>").append("\r\n");
            } else {
                sb.append("<UserGid>").append(mUserGId).append("</UserGid>").append("\r\n");
            }
        }

        // Taken from NetworkInfo, the same source ReqLocationBody uses for WIFIAddress.
        if (mNetworkInfo != null) {
            mClientIP = mNetworkInfo.getIpAddress();
        }
        if (mClientIP != null) {
            if (mClientIP.equals("")) {
                sb.append("<ClientIP/>").append("\r\n");
            } else {
                sb.append("<ClientIP>").append(mClientIP).append("</ClientIP>").append("\r\n");
            }
        }

        if (mDeviceInfo != null) {
            mClientLan = mDeviceInfo.getLocalLanguage();
        }
        if (mClientLan != null) {
            if (mClientLan.equals("")) {
                sb.append("<ClientLan/>").append("\r\n");
            } else {
                sb.append("<ClientLan>").append(mClientLan).append("</ClientLan>").append("\r\n");
            }
        }

        // Session is the last element here, after ClientLan.
        if (mSession != null) {
            if (mSession.equals("")) {
                sb.append("<Session/>").append("\r\n");
            } else {
                sb.append("<Session>").append(mSession).append("</Session>").append("\r\n");
            }
        }

        sb.append("</Head>").append("\r\n");
        return sb.toString();
    }

    /**
     * Version, code and type are fixed by the constructor; these overrides leave them as they are.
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
