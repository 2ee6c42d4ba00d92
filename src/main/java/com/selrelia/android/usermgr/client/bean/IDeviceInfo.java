package com.selrelia.android.usermgr.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device logged into the account. state "0" means logged in, "1" stopped; type "1" means this
 * device. Parcelable so device lists can be handed between screens.
 */
public class IDeviceInfo implements Parcelable {
	public String imei;
	public String deviceName;
	public String type;
	public String state;
	public String bindDate;

	public IDeviceInfo() {
	}

	private IDeviceInfo(Parcel in) {
		imei = in.readString();
		deviceName = in.readString();
		type = in.readString();
		state = in.readString();
		bindDate = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imei);
		dest.writeString(deviceName);
		dest.writeString(type);
		dest.writeString(state);
		dest.writeString(bindDate);
	}

	public static final Parcelable.Creator<IDeviceInfo> CREATOR = new Parcelable.Creator<IDeviceInfo>() {
		public IDeviceInfo createFromParcel(Parcel in) {
			return new IDeviceInfo(in);
		}

		public IDeviceInfo[] newArray(int size) {
			return new IDeviceInfo[size];
		}
	};
}
