/*
 * Holds one statistics event: time, account, result code, elapsed time, count, pv/uv tag,
 * operation type and trigger source. It can be passed through an Android Parcel. The constructors
 * or readFromParcel set the fields, which are read through getters, as StatisticsBizInfo does when
 * building an event line.
 */
package com.zalrelor.android.common.analytic.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 数据统计备份数据
 * 
 * 
 */
public class DotInfoBean implements Parcelable {

	/**
	 * Android uses this to rebuild beans from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DotInfoBean> CREATOR = new Parcelable.Creator<DotInfoBean>() {

		@Override
		public DotInfoBean createFromParcel(Parcel source) {
			return new DotInfoBean(source);
		}

		@Override
		public DotInfoBean[] newArray(int size) {
			return new DotInfoBean[size];
		}

	};
	
	private long tm;
	private String acc;
	private int ret;
	private long tc;
	private long number;
	private String pvOruv;
	private String src;
	private String operationType;
	
	public DotInfoBean(long tm, String acc, int ret, long tc, long number, String puv, String type, String src) {
	    this.tm = tm;
	    this.acc = acc;
	    this.ret = ret;
	    this.tc = tc;
	    this.number = number;
	    this.pvOruv = puv;
	    this.operationType = type;
	    this.src = src;
	}
	
	/**
	 * 
	 * @param tm 时间
	 * @param ret 结果
	 * @param tc 耗时
	 * @param puv pv/uv
	 * @param operationType 操作类型
	 * @param src 触发来源
	 */
	public DotInfoBean(long tm, int ret, long tc, String puv, String operationType, String src) {
	    // This constructor leaves acc null and number 0. StatisticsBizInfo then writes n as 0, and
	    // takes the account from the user info or falls back to "unkown".
	    this.tm = tm;
	    this.ret = ret;
	    this.tc = tc;
	    this.pvOruv = puv;
	    this.operationType = operationType;
	    this.src = src;
	}
	
	public DotInfoBean(Parcel source) {
		readFromParcel(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field. acc and number come after the
		// three other strings, and changing one order without the other would shift every later
		// field.
		dest.writeLong(tm);
		dest.writeInt(ret);
		dest.writeLong(tc);
		dest.writeString(pvOruv);
		dest.writeString(operationType);
		dest.writeString(src);
		dest.writeString(acc);
		dest.writeLong(number);
	}
	
	/**
	 * Public, so calling it on an existing bean overwrites all eight fields in the order written
	 * above.
	 */
	public void readFromParcel(Parcel source) {
		tm = source.readLong();
		ret = source.readInt();
		tc = source.readLong();
		pvOruv = source.readString();
		operationType = source.readString();
		src = source.readString();
		acc = source.readString();
		number = source.readLong();
	}
	
	public static Parcelable.Creator<DotInfoBean> getCreator() {
	    return CREATOR;
	}
	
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
