/*
 * Parcelable record of one traced location with its list of dates, so it can cross Android
 * component boundaries. writeToParcel and readFromParcel must use the same field order (deviceId,
 * address, dateList, date, time, latitude, longitude), and CREATOR rebuilds instances through the
 * Parcel constructor, which delegates to readFromParcel.
 */
package com.zenlalio.android.antitheft.deamon.old;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TraceLocationInfoBeansOld implements Parcelable {
    public String deviceId;
    public List dateList;
    public String date;
    public long time;
    public double longitude;
    public double latitude;
    public String address;

    public void setDeviceId(String deviceId) {
    }

    public void setDateList(List dateList) {
        this.dateList = dateList;
    }

    public List getDateList() {
        return dateList;
    }

    public void setAddress(String address) {
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs its matching read at the same position in readFromParcel, or
        // every later value is read into the wrong field.
        dest.writeString(deviceId);
        dest.writeString(address);
        dest.writeList(dateList);
        dest.writeString(date);
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public TraceLocationInfoBeansOld(){}

    public TraceLocationInfoBeansOld(Parcel source) {
        readFromParcel(source);

    }

    public static final Parcelable.Creator<TraceLocationInfoBeansOld> CREATOR = new Creator<TraceLocationInfoBeansOld>() {
        public TraceLocationInfoBeansOld createFromParcel(Parcel source) {
            return new TraceLocationInfoBeansOld(source);
        }

        public TraceLocationInfoBeansOld[] newArray(int size) {
            return new TraceLocationInfoBeansOld[size];
        }
    };

    public void readFromParcel(Parcel source) {
        deviceId = source.readString();
        address = source.readString();
        // readArrayList rebuilds dateList as an ArrayList, loading its elements with the given
        // class loader.
        dateList = source.readArrayList(List.class.getClassLoader());
        date = source.readString();
        time = source.readLong();
        latitude = source.readDouble();
        longitude = source.readDouble();
    }
}
