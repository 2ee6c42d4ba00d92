// Stand-in for the phone system's (ROM) account store as the app calls it in its shortened form: c.a() is the store, a(...) reads a value, b(...) tells whether an account is logged in.
package com.android.a.a.a;

import android.content.Context;

import com.android.account.user.storage.UserInfoStorage;

public class c {

    private static final c INSTANCE = new c();

    public static c a() {
        return INSTANCE;
    }

    public String a(Context context, String key, String defValue) {
        return UserInfoStorage.getInstance().getString(context, key, defValue);
    }

    public boolean b(Context context) {
        return UserInfoStorage.getInstance().isLogin(context);
    }
}
