/*
 * Answers connectivity questions for an Android context through the system ConnectivityManager
 * fetched in the constructor. The Wi-Fi and mobile checks read each type's NetworkInfo state and
 * treat a missing entry as not connected; isConnected combines them with whether the active
 * network reports available.
 */
package com.gallavio.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * NetworkStatus
 * Detect and check network connection status
 */
public class NetworkStatus {
	private Context context;
	
	private ConnectivityManager connectivityManager;

	public NetworkStatus(Context context) {
		super();
		this.context = context;
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWiFiConnected(){
		boolean wifi = false;
		NetworkInfo network_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (network_info != null){
			NetworkInfo.State wifiState = network_info.getState();
			wifi = wifiState == NetworkInfo.State.CONNECTED;
		}		
		
		return wifi;
	}
	
	public boolean isMobileConnected(){
		boolean mobile = false;
		NetworkInfo network_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (network_info != null) {
			NetworkInfo.State mobileState = network_info.getState();
			mobile = mobileState == NetworkInfo.State.CONNECTED;
		}
		
		return mobile;
	}
	
	public boolean isConnected(){
		boolean connected = false;
		// The OR short-circuits, so when the active network is available the per-type lookups are
		// never made.
		connected = this.isAvalible() || this.isWiFiConnected() || this.isMobileConnected();
		
		return connected;
	}
	
	private boolean isAvalible(){
		boolean available = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// With no active network getActiveNetworkInfo returns null, so this throws
			// NullPointerException, which is caught below and leaves the result false.
			available = networkInfo.isAvailable();
		}catch (NullPointerException e) {
			//Do nothing as connection is not available
		}
		return available;
	}	
	
	public boolean isRadioOff(){
		boolean isAirplanOn = false;
		
		// An absent setting defaults to 0 and reads as off; any nonzero value counts as airplane
		// mode on.
		isAirplanOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;		
		
		return isAirplanOn;
	}
	
	public Context getContext() {
		return context;
	}
}
