/*
 * Static helpers that read network state from Android system services (connectivity, Wi-Fi,
 * telephony) and from java.net network interfaces. The only shared state is the constant TYPES
 * table, which getNetTypeName indexes by position, and the log tag. Most methods catch failures
 * and fall back to a default such as false, "" or "unkown" rather than throwing.
 * isAvalibleBlockingforCall builds on isAvalible, repeatedly rechecking availability while a phone
 * call is in progress.
 */
package com.zalrelor.android.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalrelor.android.common.log.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * NetworkInfoUtil
 * Helpers for querying the current network state.
 */
public class NetworkInfoUtil {
    private static final String LOGTAG = "NetworkInfoImpl";
    
    // cmwap-->China Mobile 
    // ctwap-->China Telecom
    // uniwap-->China Unicom
    
    public final static String[] TYPES = { "TYPE_WIFI", "TYPE_WIMAX", "TYPE_CMNET", "TYPE_CMWAP", "TYPE_CTNET",
        "TYPE_CTWAP", "TYPE_3GNET", "TYPE_3GWAP", "TYPE_UNINET", "TYPE_UNIWAP" };
    
    /**
     * Reports whether the active network is available. A null context or a null active network
     * raises a NullPointerException, which is caught and gives false; only that exception type is
     * caught.
     */
    public static boolean isAvalible(Context context) {
        boolean result = false;
        try {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mgr.getActiveNetworkInfo();
            result = mNetworkInfo.isAvailable();
        } catch (NullPointerException e) {
            result = false;
        }
        return result;
    }



    /**
     * True only when the active network's type name contains "MOBILE" and its extra info is not
     * "ctwap" in any letter case. For example, type "mobile" with extra info "CTWAP" gives false.
     * A null active network, or any other exception, gives false as well.
     */
    public static boolean isBobile(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if(networkInfo.getTypeName().toUpperCase().contains("MOBILE")) {
                if("ctwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
                    return false;
                } else {
                    return true;
                }
            } 
            
            result = false;
        } catch(Exception e) {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Asks for the Wi-Fi network info specifically rather than the active network, so the result
     * depends only on the Wi-Fi state being CONNECTED. A null info or any exception leaves the
     * result false.
     */
    public static boolean isWiFiConnected(Context context) {
        
        ConnectivityManager connMgr = null;
        NetworkInfo wifiInfo = null;
        boolean bRetVal = false;

        try {
            connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            wifiInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiInfo != null){
                NetworkInfo.State state = wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    bRetVal = true;
                } else {
                    bRetVal =  false;
                }
            }
        } catch (Exception ex) {
            bRetVal = false;
        }
        return bRetVal;
    }
    
    /**
     * Gives "WIFI" for a Wi-Fi network, and otherwise the upper-cased extra info, so "cmnet"
     * becomes "CMNET". A null context, manager or active network, or empty extra info, leaves
     * "unkown".
     */
    public static String getNetworkAccess(Context context) {
        String type = "unkown";
        if(context == null) return type;
        NetworkInfo netWorkinfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
            if(cm == null) return type;
            netWorkinfo = cm.getActiveNetworkInfo();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return type;
        }
        if(netWorkinfo != null) {
            String netname = netWorkinfo.getTypeName();
            if("WIFI".equalsIgnoreCase(netname)) {
                type = "WIFI";
            } else {
                String name = netWorkinfo.getExtraInfo();
                if(name != null && !name.equals("")) {
                    type = name.toUpperCase();
                }
            }
        } else {
            return type;
        }
        return type;
    }
    /**
     * Returns the subscriber id (IMSI), or "unkown" if it is not available.
     * @param context
     * @return
     */
    public static String getIsp(Context context) {
       
        if(context == null) return "unkown";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if(manager == null) return "unkown";
        String imsi = manager.getSubscriberId();
        
        if(imsi != null) {
            return imsi;
        }
        return "unkown";
    }
	    
	/**
	 * Maps a connected active network to an entry of TYPES by its position. Wi-Fi gives index 0,
	 * type 6 gives index 1, and a mobile network's extra info is matched case-insensitively
	 * against the eight names below. For example, "CMWAP" returns TYPES[3], "TYPE_CMWAP". An
	 * unmatched name, any other type, or a disconnected or null network returns "".
	 */
	public static String getNetTypeName(Context context) {
		try {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                int netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    return TYPES[0];
                } else if (netType == 6) {
                    return TYPES[1];
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    // A null extra info makes the equalsIgnoreCase call throw. The catch block
                    // logs that exception, and the method then returns "".
                    String extraInfo = networkInfo.getExtraInfo();
                    if (extraInfo.equalsIgnoreCase("cmnet"))
                        return TYPES[2];
                    else if (extraInfo.equalsIgnoreCase("cmwap"))
                        return TYPES[3];
                    else if (extraInfo.equalsIgnoreCase("ctnet"))
                        return TYPES[4];
                    else if (extraInfo.equalsIgnoreCase("ctwap"))
                        return TYPES[5];
                    else if (extraInfo.equalsIgnoreCase("3gnet"))
                        return TYPES[6];
                    else if (extraInfo.equalsIgnoreCase("3gwap"))
                        return TYPES[7];
                    else if (extraInfo.equalsIgnoreCase("uninet"))
                        return TYPES[8];
                    else if (extraInfo.equalsIgnoreCase("uniwap"))
                        return TYPES[9];
                }
            }
        } catch (Exception e) {
            Log.error(LOGTAG, "getNetTypeName()  :" , e);
        }
        return "";
    }
    
    /**
     * Returns the first non-loopback address in the enumeration order of the interfaces and their
     * addresses. That address may be IPv4 or IPv6, depending on the order. The method returns ""
     * when no such address exists or when an exception is caught.
     */
    public static String getIpAddress() {
        try {
            for(Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch(Exception err) {
            Log.error(LOGTAG, "SystemUtil getIpAddress()-->Exception: " + err.getMessage());
        }
        return "";
    }
    
    /**
     * Returns "" when Wi-Fi is disabled, and otherwise the MAC reported by the current connection
     * info. Nothing here catches exceptions, so a null context throws to the caller.
     */
    public static String getWifiMAC(Context ctx) {
    	WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		return mac;
	}
    
    /**
     * Blocks the calling thread. If the network is already available, it returns true at once.
     * Otherwise it polls the call state up to 180 times. An idle state returns a single fresh
     * availability check. While a call is in progress, each round sleeps 5 seconds and returns
     * true as soon as the network comes up. The worst case is 180 × 5 = 900 seconds, after which
     * it returns false.
     */
    public static boolean isAvalibleBlockingforCall(Context context ) {
    		TelephonyManager phoneMgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		if(!isAvalible(context)) {
    			try {
    				for(int i=0; i<3*60 ;i++) {
    					if (phoneMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
    						return isAvalible(context);
        			} else {
        				Thread.sleep(5 * 1000);
                            Log.info(
                                LOGTAG,
                                "phone is calling ...");
                            if (isAvalible(context)) {
                                return true;// network became available during the call
                            }
                        }
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    				return isAvalible(context);
    			}
    		} else {
    			return true;
    		}
    		return false;
    	}
}
