package com.zalrelor.uac.android.api.support;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * A user's score; the input carries uid and appId. Returns 0 once started.
 */
public interface ScoreInfo {
	interface OnScoreInfoListener {
		void onResult(Bundle result);

		void onError(ErrInfo error);
	}

	int getTotalScore(Bundle input, OnScoreInfoListener listener);
}
