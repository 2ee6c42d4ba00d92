package com.zalrelor.uac.android.api.support;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * A user's account data; the input carries uid, tkt and appId. Each call returns 0 once started.
 */
public interface UserInfo {
	interface OnUserInfoListener {
		void onResult(Bundle result);

		void onError(ErrInfo error);
	}

	int getBasicUserInfo(Bundle input, OnUserInfoListener listener);

	int getDetailUserInfo(Bundle input, OnUserInfoListener listener);

	int getUserPhoto(Bundle input, OnUserInfoListener listener);

	int changeUserInfo(Bundle input, OnUserInfoListener listener);
}
