/*
 * Holds one recorded location: coordinates as doubles starting at zero, plus id, map api, date,
 * address and secure id strings; toString lists every field on one line.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class TraceLocationBean {

	public String locationid = "";
	
	public double longitude = 0f;

	public double latitude = 0f;
	public String mapapi = "";

	public String date = "";

	public String address = "";
	
	public String secureid = "";

	public String toString() {

		return " date: " + date + " longitude: " + longitude + " latitude: "
				+ latitude + " addrs: " + address + " locationid: "
				+ locationid + " mapapi: " + mapapi + " secureid: "
				+ secureid;
	}

}
