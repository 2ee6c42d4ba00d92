package com.miraro.sdk.update;

import com.miraro.model.data.UpdateResponse;

/**
 * Answer of an update check. retCode 0: a newer version exists (response holds it), 1: no newer
 * version, 2: the update server could not be reached.
 */
public interface UpdateListener {
	void onUpdateReturned(int retCode, UpdateResponse response);
}
