/*
 * Carries per-source sync counts across process boundaries as an Android Parcelable: how many
 * items the client and the server hold, add, delete and update, the two result codes, and whether
 * a slow sync succeeded. writeToParcel and readFromParcel move the same twelve values in the same
 * order, and CREATOR rebuilds an instance from a parcel through the Parcel constructor.
 */
package com.zalrelor.android.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncDataNum implements Parcelable {
	
	public String sourceName;
	
	/**
	 * Android looks up this static field by name when unmarshalling, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<SyncDataNum> CREATOR = new Parcelable.Creator<SyncDataNum>() {
		@Override
		public SyncDataNum createFromParcel(Parcel source) {
			return new SyncDataNum(source);
		}

		@Override
		public SyncDataNum[] newArray(int size) {
			return new SyncDataNum[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in readFromParcel exactly; inserting or
		// moving a field on one side only shifts every later value.
		dest.writeString(sourceName);
		dest.writeInt(clientDataNum);
		dest.writeInt(clientAddNum);
		dest.writeInt(clientDelNum);
		dest.writeInt(clientUpdateNum);
		dest.writeInt(serverDataNum);
		dest.writeInt(serverAddNum);
		dest.writeInt(serverDelNum);
		dest.writeInt(serverUpdateNum);
		dest.writeInt(serverResult);
		dest.writeInt(clientResult);
		// The boolean travels as one byte, 1 or 0, and is read back by comparing with 1.
		dest.writeByte((byte) (isSlowSyncSuccess ? 1 : 0));
	}
	
	/**
	 * Lets a sender fill the fields by setter or directly before parceling.
	 */
	public SyncDataNum() {
		
	}

	public SyncDataNum(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Public so an existing instance can be refilled from a parcel positioned at the start of this
	 * object's data.
	 */
	public void readFromParcel(Parcel parcel) {
		sourceName = parcel.readString();
		clientDataNum = parcel.readInt();
		clientAddNum = parcel.readInt();
		clientDelNum = parcel.readInt();
		clientUpdateNum = parcel.readInt();
		serverDataNum = parcel.readInt();
		serverAddNum = parcel.readInt();
		serverDelNum = parcel.readInt();
		serverUpdateNum = parcel.readInt();
		serverResult = parcel.readInt();
		clientResult = parcel.readInt();
		isSlowSyncSuccess = parcel.readByte() == 1;
	}
	
	public String getSourceName() {
		return sourceName;
	}
	
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public int getClientDataNum() {
		return clientDataNum;
	}

	public void setClientDataNum(int clientDataNum) {
		this.clientDataNum = clientDataNum;
	}

	public int getClientAddNum() {
		return clientAddNum;
	}

	public void setClientAddNum(int clientAddNum) {
		this.clientAddNum = clientAddNum;
	}

	public int getClientDelNum() {
		return clientDelNum;
	}

	public void setClientDelNum(int clientDelNum) {
		this.clientDelNum = clientDelNum;
	}

	public int getClientUpdateNum() {
		return clientUpdateNum;
	}

	public void setClientUpdateNum(int clientUpdateNum) {
		this.clientUpdateNum = clientUpdateNum;
	}

	public int getServerDataNum() {
		return serverDataNum;
	}

	public void setServerDataNum(int serverDataNum) {
		this.serverDataNum = serverDataNum;
	}

	public int getServerAddNum() {
		return serverAddNum;
	}

	public void setServerAddNum(int serverAddNum) {
		this.serverAddNum = serverAddNum;
	}

	public int getServerDelNum() {
		return serverDelNum;
	}

	public void setServerDelNum(int serverDelNum) {
		this.serverDelNum = serverDelNum;
	}

	public int getServerUpdateNum() {
		return serverUpdateNum;
	}

	public void setServerUpdateNum(int serverUpdateNum) {
		this.serverUpdateNum = serverUpdateNum;
	}

	public int getServerResult() {
		return serverResult;
	}

	public void setServerResult(int serverResult) {
		this.serverResult = serverResult;
	}

	public int getClientResult() {
		return clientResult;
	}

	public void setClientResult(int clientResult) {
		this.clientResult = clientResult;
	}

	public boolean isSlowSyncSuccess() {
		return isSlowSyncSuccess;
	}

	public void setSlowSyncSuccess(boolean isSlowSyncSuccess) {
		this.isSlowSyncSuccess = isSlowSyncSuccess;
	}

	/**
	 * These fields are public as well as having accessors, so code can read and write them without
	 * the setters.
	 */
	public int clientDataNum;
	public int clientAddNum;
	public int clientDelNum;
	public int clientUpdateNum;
	
	public int serverDataNum;
	public int serverAddNum;
	public int serverDelNum;
	public int serverUpdateNum;
	
	public int serverResult;
	public int clientResult;
	
	public boolean isSlowSyncSuccess;

	@Override
	public String toString() {
		// Returns Object's default class-name-and-hash text, not the field values.
		return super.toString();
	}
		
}
