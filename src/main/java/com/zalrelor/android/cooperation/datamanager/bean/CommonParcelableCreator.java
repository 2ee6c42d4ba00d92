package com.zalrelor.android.cooperation.datamanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * The Parcelable.Creator of a CommonParcelable bean class: reads back the bean written by writeToParcel.
 */
public class CommonParcelableCreator<T extends CommonParcelable> implements Parcelable.Creator<T> {

	private final Class<T> mClass;

	public CommonParcelableCreator(Class<T> clazz) {
		mClass = clazz;
	}

	@Override
	public T createFromParcel(Parcel source) {
		return mClass.cast(source.readSerializable());
	}

	@SuppressWarnings("unchecked")
	@Override
	public T[] newArray(int size) {
		return (T[]) Array.newInstance(mClass, size);
	}
}
