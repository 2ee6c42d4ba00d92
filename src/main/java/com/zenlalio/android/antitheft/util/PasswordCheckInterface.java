/*
 * Callback with one method for each password check outcome: wrong, right or null.
 */
package com.zenlalio.android.antitheft.util;

public interface PasswordCheckInterface {
	public abstract void onPasswordWrong();
	public abstract void onPasswordRight();
	public abstract void onPasswordNull();
}
