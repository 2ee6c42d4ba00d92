/*
 * Callbacks for the outcome of a password prompt: accepted, cancelled or rejected.
 */
package com.zalrelor.android.recover;

public interface RecoverUiInteface {
	public void onPasswordOk();

	public void onPasswordCancel();

	public void onPasswordError();
}
