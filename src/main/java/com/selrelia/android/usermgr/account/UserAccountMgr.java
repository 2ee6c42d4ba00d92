package com.selrelia.android.usermgr.account;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.selrelia.android.usermgr.utils.LoginInfo;

/**
 * The one account of type com.selrelia.coolwind in Android's AccountManager.
 */
public interface UserAccountMgr {
	Account getKYAccount(Context context);
	boolean isKYAccountLogin(Context context);
	String getAccountId(Context context);
	String getAccountPwd(Context context);
	boolean addAccount(Context context, String name, String password);
	Account[] getAllAccount(Context context);
	String getAccountUserData(Context context, String key);
	void setAccountPassword(Context context, String newpassword);
	void setAccountUserDate(Context context, String key,String value);
	boolean addAccount(Context context, String userId, String password, Bundle userdata);
	void removeAccount(Context context,UserAccountCallback callback);
	LoginInfo getCYAccount(Context context);
	boolean modifyCYAcount(Context context, String key, String data);
	boolean addCYAccount(Context context, String userId, String userAccount, String pwd, String nickname, String session, String userData);
	void setAccountFaceUrl(Context context,String url);
	String getAccountFaceUrl(Context context);
}
