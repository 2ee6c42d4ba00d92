package com.zalrelor.android.cooperation.datamanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of the cooperation beans that travel in intents: the whole bean is written to the parcel as one
 * serialized value, and CommonParcelableCreator reads it back.
 */
public abstract class CommonParcelable implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}
}
