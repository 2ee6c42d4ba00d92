/*
 * Callback pair reporting whether a user check failed or succeeded.
 */
package com.zalrelor.android.sync.view.interfaces;

public interface IUserCheckCallback {
	public void checkFailed();
	public void checkSucceeded();

}
