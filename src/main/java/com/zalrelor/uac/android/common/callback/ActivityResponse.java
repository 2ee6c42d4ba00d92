package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

/**
 * Carries an IActivityResponse to an account screen in its intent ("activityResponse"); the
 * screen reports its end through it, even from another process.
 */
public class ActivityResponse implements Parcelable {
	private static final int RESULT = 0;
	private static final int ERROR = 1;
	private static final int CANCEL = 2;
	private final ResultReceiver receiver;

	public ActivityResponse(final IActivityResponse response) {
		receiver = new ResultReceiver((Handler) null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				if (resultCode == RESULT) {
					response.onResult(data);
				} else if (resultCode == ERROR) {
					response.onError(data.getInt("error"), data.getString("message"));
				} else {
					response.onCancel();
				}
			}
		};
	}

	private ActivityResponse(Parcel in) {
		receiver = ResultReceiver.CREATOR.createFromParcel(in);
	}

	public void onResult(Bundle data) {
		receiver.send(RESULT, data);
	}

	public void onError(int error, String message) {
		Bundle data = new Bundle();
		data.putInt("error", error);
		data.putString("message", message);
		receiver.send(ERROR, data);
	}

	public void onCancel() {
		receiver.send(CANCEL, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		receiver.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<ActivityResponse> CREATOR = new Parcelable.Creator<ActivityResponse>() {
		public ActivityResponse createFromParcel(Parcel in) {
			return new ActivityResponse(in);
		}

		public ActivityResponse[] newArray(int size) {
			return new ActivityResponse[size];
		}
	};
}
