/*
 * Holds a snapshot of one sync source's state, its name and id, last sync time and status,
 * auto-sync switch, progress and slow sync status, and passes it between processes as a
 * Parcelable. The write and read methods move the seven fields in one shared order, and toString
 * prints them one per line for logging.
 */
package com.zalrelor.android.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncSourceSnapshot implements Parcelable {

	private String sourceName;
	private int sourceId;
	private long lastSyncTime;
	private long lastSyncStatus;
	private boolean enableAutoSync;
	private int progress;
	private long slowsyncStatus;

	public SyncSourceSnapshot() {

	}

	/**
	 * Required by the Parcelable contract; unmarshalling finds this field by name and builds each
	 * instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SyncSourceSnapshot> CREATOR = new Parcelable.Creator<SyncSourceSnapshot>() {
		@Override
		public SyncSourceSnapshot createFromParcel(Parcel source) {
			return new SyncSourceSnapshot(source);
		}

		@Override
		public SyncSourceSnapshot[] newArray(int size) {
			return new SyncSourceSnapshot[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel field for field; a change on one side only shifts
		// every later value.
		dest.writeString(sourceName);
		dest.writeInt(sourceId);
		dest.writeLong(lastSyncTime);
		dest.writeLong(lastSyncStatus);
		// The boolean goes as a byte, 1 or 0, and reads back true only for 1.
		dest.writeByte((byte) (enableAutoSync ? 1 : 0));
		dest.writeInt(progress);
		dest.writeLong(slowsyncStatus);
	}

	public SyncSourceSnapshot(Parcel parcel) {
		readFromParcel(parcel);
	}

	public void readFromParcel(Parcel parcel) {
		sourceName = parcel.readString();
		sourceId = parcel.readInt();
		lastSyncTime = parcel.readLong();
		lastSyncStatus = parcel.readLong();
		enableAutoSync = parcel.readByte() == 1;
		progress = parcel.readInt();
		slowsyncStatus = parcel.readLong();
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public long getLastSyncStatus() {
		return lastSyncStatus;
	}

	public void setLastSyncStatus(long lastSyncStatus) {
		this.lastSyncStatus = lastSyncStatus;
	}

	/**
	 * The accessors for enableAutoSync use the AutoSyncEnable wording, unlike the field.
	 */
	public boolean isAutoSyncEnable() {
		return enableAutoSync;
	}

	public void setAutoSyncEnable(boolean enableAutoSync) {
		this.enableAutoSync = enableAutoSync;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getSlowsyncStatus() {
		return slowsyncStatus;
	}

	public void setSlowsyncStatus(long slowsyncStatus) {
		this.slowsyncStatus = slowsyncStatus;
	}

	@Override
	public String toString() {
		// Each field becomes a bracketed label, an arrow and the value, ended by CR LF; for
		// sourceId 3 the line is [sourceId]->3 followed by CR LF, and the whole text also ends
		// with CR LF.
		StringBuilder sb = new StringBuilder();
		sb.append("[sourceName]->").append(sourceName).append("\r\n")
		.append("[sourceId]->").append(sourceId).append("\r\n")
		.append("[lastSyncTime]->").append(lastSyncTime).append("\r\n")
		.append("[lastSyncStatus]->").append(lastSyncStatus).append("\r\n")
		.append("[enableAutoSync]->").append(enableAutoSync).append("\r\n")
		.append("[progress]->").append(progress).append("\r\n")
		.append("[slowsyncStatus]->").append(slowsyncStatus).append("\r\n");
		return sb.toString();
	}

}
