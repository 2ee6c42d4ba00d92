/*
 * Callbacks for the three outcomes of a password check: right, wrong or null.
 */
package com.zenlalio.android.antitheft.util;

public interface PasswordCallback {
    void onPasswordRight();

    void onPasswordWrong();

    void onPasswordNull();
}
