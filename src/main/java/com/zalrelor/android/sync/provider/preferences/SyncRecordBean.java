package com.zalrelor.android.sync.provider.preferences;

/**
 * One sync history row: the source, the times, the counts of changes on each side and the result.
 */
public class SyncRecordBean {

	private String syncType;
	private long syncBeginTime;
	private long syncEndTime;
	private long localAddNumber;
	private long localUpdateNumber;
	private long localDeleteNumber;
	private long localFailedNumber;
	private long serverAddNumber;
	private long serverUpdateNumber;
	private long serverDeleteNumber;
	private long serverFailedNumber;
	private String alterMode;
	private String resquestMode;
	private String syncStatus;

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public long getSyncBeginTime() {
		return syncBeginTime;
	}

	public void setSyncBeginTime(long syncBeginTime) {
		this.syncBeginTime = syncBeginTime;
	}

	public long getSyncEndTime() {
		return syncEndTime;
	}

	public void setSyncEndTime(long syncEndTime) {
		this.syncEndTime = syncEndTime;
	}

	public long getLocalAddNumber() {
		return localAddNumber;
	}

	public void setLocalAddNumber(long localAddNumber) {
		this.localAddNumber = localAddNumber;
	}

	public long getLocalUpdateNumber() {
		return localUpdateNumber;
	}

	public void setLocalUpdateNumber(long localUpdateNumber) {
		this.localUpdateNumber = localUpdateNumber;
	}

	public long getLocalDeleteNumber() {
		return localDeleteNumber;
	}

	public void setLocalDeleteNumber(long localDeleteNumber) {
		this.localDeleteNumber = localDeleteNumber;
	}

	public long getLocalFailedNumber() {
		return localFailedNumber;
	}

	public void setLocalFailedNumber(long localFailedNumber) {
		this.localFailedNumber = localFailedNumber;
	}

	public long getServerAddNumber() {
		return serverAddNumber;
	}

	public void setServerAddNumber(long serverAddNumber) {
		this.serverAddNumber = serverAddNumber;
	}

	public long getServerUpdateNumber() {
		return serverUpdateNumber;
	}

	public void setServerUpdateNumber(long serverUpdateNumber) {
		this.serverUpdateNumber = serverUpdateNumber;
	}

	public long getServerDeleteNumber() {
		return serverDeleteNumber;
	}

	public void setServerDeleteNumber(long serverDeleteNumber) {
		this.serverDeleteNumber = serverDeleteNumber;
	}

	public long getServerFailedNumber() {
		return serverFailedNumber;
	}

	public void setServerFailedNumber(long serverFailedNumber) {
		this.serverFailedNumber = serverFailedNumber;
	}

	public String getAlterMode() {
		return alterMode;
	}

	public void setAlterMode(String alterMode) {
		this.alterMode = alterMode;
	}

	public String getResquestMode() {
		return resquestMode;
	}

	public void setResquestMode(String resquestMode) {
		this.resquestMode = resquestMode;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}
}
