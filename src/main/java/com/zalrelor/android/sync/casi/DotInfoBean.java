/*
 * Holds one tracked event and moves it across Binder as a Parcelable. The event has a time in
 * milliseconds, a return code, a duration, the page and action strings, and a source.
 * writeToParcel and readFromParcel handle the same six fields in one order: tm, ret, tc, pvOruv,
 * operationType, src. The eight-argument constructor also sets acc and number. A bean rebuilt
 * through CREATOR always has acc null and number 0, the same as one built with the six-argument
 * constructor.
 */
package com.zalrelor.android.sync.casi;

import android.os.Parcel;
import android.os.Parcelable;

public class DotInfoBean implements Parcelable {

    private long tm;//点处理的时间，以毫秒为单位。

    private String acc;//账户名称

    private int ret;//返回码

    private long tc;//当前动作耗费的时长

    private long number;

    private String pvOruv;  //点在哪一个页面触发

    private String operationType;  //用户的操作动作，也就是你想埋点的位置。

    private String src;//数据来源于哪个点

    public DotInfoBean(long tm, String acc, int ret, long tc, long number, String pvOruv, String operationType, String src) {
        this.tm = tm;
        this.acc = acc;
        this.ret = ret;
        this.tc = tc;
        this.number = number;
        this.pvOruv = pvOruv;
        this.operationType = operationType;
        this.src = src;
    }

    /**
     * Leaves acc null and number 0, the same state a copy read from a parcel ends up in.
     */
    public DotInfoBean(long tm, int ret, long tc, String pvOruv, String operationType, String src) {
        this.tm = tm;
        this.ret = ret;
        this.tc = tc;
        this.pvOruv = pvOruv;
        this.operationType = operationType;
        this.src = src;
    }

    /**
     * Used by CREATOR, so the parcel must be positioned at the start of a bean written by
     * writeToParcel.
     */
    public DotInfoBean(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    public int describeContents() {
        return 0;
    }

    // acc and number are not part of the parcel format
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(tm);
        parcel.writeInt(ret);
        parcel.writeLong(tc);
        parcel.writeString(pvOruv);
        parcel.writeString(operationType);
        parcel.writeString(src);
    }

    /**
     * Must read exactly the types and order written: long, int, long, then three strings. One
     * mismatch misreads every field after it.
     */
    public void readFromParcel(Parcel parcel) {
        tm = parcel.readLong();
        ret = parcel.readInt();
        tc = parcel.readLong();
        pvOruv = parcel.readString();
        operationType = parcel.readString();
        src = parcel.readString();
    }

    public static Creator<DotInfoBean> getCreator() {
        return CREATOR;
    }

    /**
     * The framework looks up this static CREATOR field by name when it rebuilds DotInfoBean
     * objects from a Parcel.
     */
    public static final Creator<DotInfoBean> CREATOR = new Creator<DotInfoBean>() {
        public DotInfoBean createFromParcel(Parcel parcel) {
            return new DotInfoBean(parcel);
        }

        public DotInfoBean[] newArray(int i) {
            return new DotInfoBean[i];
        }
    };

    public long getTm() {
        return tm;
    }

    public String getAcc() {
        return acc;
    }

    public int getRet() {
        return ret;
    }

    public long getTc() {
        return tc;
    }

    public long getNumber() {
        return number;
    }

    public String getPvOruv() {
        return pvOruv;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getSrc() {
        return src;
    }
}
