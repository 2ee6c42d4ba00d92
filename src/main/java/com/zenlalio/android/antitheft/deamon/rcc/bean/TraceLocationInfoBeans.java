/*
 * Carries one location entry between Android components as a Parcelable. writeToParcel flattens
 * device id, secure id, address, map api, date list, date, time and coordinates. The Parcel
 * constructor restores them by calling readFromParcel, and CREATOR builds instances through that
 * constructor.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TraceLocationInfoBeans implements Parcelable {

	public String deviceId;

	public String secureid;

	public String address;
	
	public String mapapi;
	
	public List dateList;

	public String date;
	
	public long time;

	public double latitude ;

	public double longitude ;
	
	/**
	 * Leaves every field at its Java default, so dateList stays null until it is set or read from
	 * a parcel, and getDateList can return null.
	 */
	public TraceLocationInfoBeans() {
	}

	public TraceLocationInfoBeans(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeString(secureid);
		dest.writeString(address);
		dest.writeString(mapapi);
		dest.writeList(dateList);
		dest.writeString(date);
		dest.writeLong(time);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
	
	public void readFromParcel(Parcel in) {
		deviceId = in.readString();
		secureid = in.readString();
		address = in.readString();
		mapapi = in.readString();
		// readList fills an existing list, so it must not be null
		if (dateList == null) {
			dateList = new ArrayList();
		}
		in.readList(dateList,List.class.getClassLoader());
		date = in.readString();
		time = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	/**
	 * Android finds this static field by the name CREATOR when unparcelling; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<TraceLocationInfoBeans> CREATOR = new Creator<TraceLocationInfoBeans>() {
		public TraceLocationInfoBeans[] newArray(int size) {
			return new TraceLocationInfoBeans[size];
		}

		public TraceLocationInfoBeans createFromParcel(Parcel in) {
			return new TraceLocationInfoBeans(in);
		}
	};

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDateList(List dateList) {
		this.dateList = dateList;
	}
	
	public List getDateList() {
		return dateList;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
