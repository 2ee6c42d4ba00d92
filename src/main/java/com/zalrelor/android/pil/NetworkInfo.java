/*
 * Declares network queries for availability, connection type, access, provider, Wi-Fi MAC and IP
 * address.
 */
package com.zalrelor.android.pil;

public interface NetworkInfo {

	public boolean isAvalible();

	public boolean isBobile();

	public boolean isWiFiConnected();

	public String getNetworkAccess();

	public String getIsp();

	public String getWifiMAC();

	public String getIpAddress();

}
