// Stand-in for the phone system's (ROM) account store under another package name: the same store as com.android.account.user.storage.UserInfoStorage.
package com.android.account.user.info;

public class UserInfoStorage extends com.android.account.user.storage.UserInfoStorage {

    private static final UserInfoStorage INSTANCE = new UserInfoStorage();

    public static UserInfoStorage getInstance() {
        return INSTANCE;
    }
}
