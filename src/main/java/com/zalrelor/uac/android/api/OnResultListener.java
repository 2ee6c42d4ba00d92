package com.zalrelor.uac.android.api;

import android.os.Bundle;

/**
 * Result of an asynchronous account operation.
 */
public interface OnResultListener {
	void onResult(Bundle result);

	void onCancel();

	void onError(ErrInfo error);
}
