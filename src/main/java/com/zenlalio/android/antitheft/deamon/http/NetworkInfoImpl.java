/*
 * Answers questions about the device's connectivity by querying Android system services through
 * the stored Context on each call, without caching any result. The availability, mobile, Wi-Fi and
 * access checks read network info from ConnectivityManager. The subscriber ID comes from
 * TelephonyManager, the MAC from WifiManager and the IP from Java's NetworkInterface list. Most
 * methods catch failures and fall back to false, an empty string or "unkown". The blocking check
 * builds on isAvalible, polling it while the phone's call state is not idle.
 */
package com.zenlalio.android.antitheft.deamon.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 功能 : 本地网络情况
 *
 */
public class NetworkInfoImpl implements NetworkInfo {

    private final String LOGTAG = "NetworkInfoImpl";
    private Context mContext;
    /**
     * Labels returned by getNetTypeName, whose branches index this array by position, so
     * reordering entries changes what each branch returns.
     */
    public static final String[] TYPES = {"TYPE_WIFI", "TYPE_WIMAX",
            "TYPE_CMNET", "TYPE_CMWAP", "TYPE_CTNET", "TYPE_CTWAP",
            "TYPE_3GNET", "TYPE_3GWAP", "TYPE_UNINET", "TYPE_UNIWAP"};

    public NetworkInfoImpl(Context context) {
        mContext = context;
    }

    /**
     * Reports whether the active network is available; with no active network,
     * getActiveNetworkInfo returns null and the resulting NullPointerException yields false.
     */
    @Override
    public boolean isAvalible() {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = connectivity.getActiveNetworkInfo();
            result = info.isAvailable();
            return result;
        } catch (NullPointerException e) {
            return result;
        }
    }

    /**
     * True only when the active network's type name contains MOBILE in any case and its extra info
     * is not "ctwap"; e.g. a MOBILE network with extra info CTWAP gives false. Any exception,
     * including one from having no active network, gives false.
     */
    @Override
    public boolean isBobile() {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = connectivity.getActiveNetworkInfo();
            boolean iscmwap = "ctwap".equalsIgnoreCase(info.getExtraInfo());
            if (info.getTypeName().toUpperCase().contains("MOBILE") && !iscmwap) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }



    /**
     * Looks up the Wi-Fi network by type rather than the active network; only the CONNECTED state
     * counts, so CONNECTING, a null result or an ignored exception gives false.
     */
    @Override
    public boolean isWiFiConnected() {
        boolean isEnabled = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                isEnabled = networkInfo.getState() == android.net.NetworkInfo.State.CONNECTED;
            }

        } catch (Exception e) {
        }
        return isEnabled;
    }

    /**
     * Returns "WIFI" when the active network is Wi-Fi, otherwise that network's extra info
     * upper-cased, e.g. "cmnet" becomes "CMNET"; a null context, manager or network, or a null or
     * empty extra info, gives "unkown".
     */
    @Override
    public String getNetworkAccess() {
        String access = "unkown";
        if (mContext == null)
            return access;
        try {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
                return access;
            android.net.NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null)
                return access;
            if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
                access = "WIFI";
                return access;
            }
            String string = info.getExtraInfo();
            if (string != null && !string.equals(""))
                access = string.toUpperCase();
            else
                access = "unkown";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return access;
    }

    /**
     * Returns the subscriber ID from TelephonyManager, or "unkown" when the context, the manager
     * or the ID is null; nothing is caught here, so an exception from getSubscriberId reaches the
     * caller.
     */
    @Override
    public String getIsp() {
        String isp = "unkown";
        if (mContext == null)
            return isp;
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null)
            return isp;
        isp = manager.getSubscriberId();
        if (isp == null)
            isp = "unkown";

        return isp;
    }

    /**
     * Maps the connected active network to a TYPES entry: Wi-Fi and WiMAX by type, mobile by
     * matching its extra info case-insensitively against eight names. A mobile extra info not in
     * the list, any other type, no connection or an exception gives an empty string; the exception
     * is logged first, as happens with a null extra info.
     */
    public String getNetTypeName() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                int intType = info.getType();
                if (intType == ConnectivityManager.TYPE_WIFI) {
                    return TYPES[0];//"TYPE_WIFI";
                } else if (intType == ConnectivityManager.TYPE_WIMAX) {
                    return TYPES[1];//"TYPE_WIMAX";
                } else if (intType == ConnectivityManager.TYPE_MOBILE) {
                    String proxyHost = info.getExtraInfo();
                    if (proxyHost.equalsIgnoreCase("cmnet")) {
                        return TYPES[2];//"TYPE_CMNET";
                    } else if (proxyHost.equalsIgnoreCase("cmwap")) {
                        return TYPES[3];//"TYPE_CMWAP";
                    } else if (proxyHost.equalsIgnoreCase("ctnet")) {
                        return TYPES[4];//"TYPE_CTNET";
                    } else if (proxyHost.equalsIgnoreCase("ctwap")) {
                        return TYPES[5];//"TYPE_CTWAP";
                    } else if (proxyHost.equalsIgnoreCase("3gnet")) {
                        return TYPES[6];//"TYPE_3GNET";
                    } else if (proxyHost.equalsIgnoreCase("3gwap")) {
                        return TYPES[7];//"TYPE_3GWAP";
                    } else if (proxyHost.equalsIgnoreCase("uninet")) {
                        return TYPES[8];//"TYPE_UNINET";
                    } else if (proxyHost.equalsIgnoreCase("uniwap")) {
                        return TYPES[9];//"TYPE_UNIWAP";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "getNetTypeName()  :", e);
        }
        return "";
    }


    /**
     * Walks every interface and each of its addresses in enumeration order and returns the first
     * non-loopback one, which may be IPv4 or IPv6 depending on that order; gives an empty string
     * when none is found or enumeration fails.
     */
    @Override
    public String getIpAddress() {
        try {
            // for loop all network interface
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = (NetworkInterface) en.nextElement();
                Enumeration inet = nif.getInetAddresses();

                // for loop all ip
                for (Enumeration enAddr = inet; enAddr.hasMoreElements(); ) {
                    InetAddress ip = (InetAddress) enAddr.nextElement();

                    // If this ip is not a loopback address, then this is the correct ip address to return
                    if (!ip.isLoopbackAddress()) {
                        return ip.getHostAddress();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(LOGTAG, "SystemUtil getIpAddress()-->Exception: " + e.getMessage());
        }

        return "";
    }

    /**
     * Returns an empty string when Wi-Fi is disabled, else the MAC from the current connection
     * info; exceptions are not caught here.
     */
    @Override
    public String getWifiMAC() {
        WifiManager wifiMana = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        String mac = "";
        if (!wifiMana.isWifiEnabled())
            return mac;
        else {
            WifiInfo mWiFiInfo = wifiMana.getConnectionInfo();
            mac = mWiFiInfo.getMacAddress();
            return mac;
        }
    }

    /**
     * Returns false if no network is found after the wait, and true at once if a network is already
     * up. The wait is 180 polls of 5 seconds each, at most 900 seconds, while a call is in
     * progress.
     */
    public boolean isAvalibleBlockingforCall() {
        TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // A network that is already up returns true at once, without the call state being read.
        if (!isAvalible()) {
            int count = 0;
            int timeout = 180;
            while (count < timeout) {
                try {
                    // Once the call state is idle, waiting stops and the current availability is
                    // returned, whether true or false.
                    if (tManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                        return isAvalible();
                    Thread.sleep(5000);
                    Log.i(LOGTAG, "phone is calling ...");
                    if (isAvalible()) {
                        return true;
                    }

                    count++;
                } catch (Exception e) {
                    // Any failure, including an interrupted sleep, ends the wait and returns the
                    // current availability.
                    e.printStackTrace();
                    return isAvalible();
                }
            }

            return false;
        }
        return true;

    }


}
