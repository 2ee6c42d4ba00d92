package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;

/**
 * Receives how an account screen ended.
 */
public interface IActivityResponse {
	void onResult(Bundle data);

	void onError(int error, String message);

	void onCancel();
}
