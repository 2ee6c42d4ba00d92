/*
 * Wraps the Android AccountManager around a single account of type ACCOUNT_TYPE, reached through
 * one shared instance. Most methods fetch the accounts of that type and act only on the first one,
 * returning null or false, or doing nothing, when there are none. The add methods refuse to create
 * a second account, except addCYAccount, which removes the existing one and recreates it in the
 * removal callback. Profile fields live as user-data strings under fixed keys that addCYAccount
 * writes and getCYAccount and modifyCYAcount read or change. A separate insert writes a contacts
 * settings row through the ContentResolver.
 */
package com.selrelia.android.usermgr.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.selrelia.android.usermgr.client.bean.ContactsSettingsBean;
import com.selrelia.android.usermgr.utils.LogUtils;
import com.selrelia.android.usermgr.utils.LoginInfo;

import java.io.IOException;

public class UserAccountMgrImpl implements UserAccountMgr {

    /**
     * Account type used for every lookup and creation here; AUTHTOKEN_TYPE reuses the same string
     * for the token stored by addCYAccount.
     */
    public static final String ACCOUNT_TYPE = "com.selrelia.coolwind";
    public static final String AUTHTOKEN_TYPE = ACCOUNT_TYPE;
    
    /**
     * Eagerly built singleton; the class keeps no fields of its own, so all state lives in the
     * AccountManager and is shared by every caller.
     */
    private static final UserAccountMgrImpl USERMGR = new UserAccountMgrImpl();
    
    /**
     * Returns the same instance on every call, typed as the interface.
     */
    public static UserAccountMgr getAccountMgr() {
        return USERMGR;
    }
    
    /**
     * Returns the first account of ACCOUNT_TYPE, or null when the array is null or empty.
     */
    @Override
    public Account getKYAccount(Context context) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        Account ky = null;
        if (accts != null) {
            try {
                if (accts.length > 0) {
                    ky = accts[0];
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // ignore
            }
        }
        return ky;
    }

    /**
     * True when at least one account of ACCOUNT_TYPE exists; it does not look at the password or
     * session.
     */
    @Override
    public boolean isKYAccountLogin(Context context) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the name of the first matching account; for accounts made by addCYAccount that name
     * is the nickname, not the user id.
     */
    @Override
    public String getAccountId(Context context) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return null;
        } else {
            return accts[0].name;
        }
    }

    /**
     * Reads the stored password of the first account, or null when no account of the type exists.
     */
    @Override
    public String getAccountPwd(Context context) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return null;
        } else {
            return AccountManager.get(context).getPassword(accts[0]);
        }
    }

    /**
     * Creates the account only when none of this type exists yet; with one already present it
     * returns false and changes nothing. After a successful addAccountExplicitly the password is
     * set again through setPassword.
     */
    @Override
    public boolean addAccount(Context context, String name, String password) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            final Account act = new Account(name, ACCOUNT_TYPE);
            if (AccountManager.get(context).addAccountExplicitly (act, password, null)) {
                AccountManager.get(context).setPassword(act, password);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the raw array from getAccountsByType, so callers see every account of the type, not
     * just the first.
     */
    @Override
    public Account[] getAllAccount(Context context) {
        AccountManager accMagr = AccountManager.get(context);
        return accMagr.getAccountsByType(ACCOUNT_TYPE);
    }

    /**
     * Reads one user-data value of the first account; the result is null both when there is no
     * account and when the key is unset.
     */
    @Override
    public String getAccountUserData(Context context, String key) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return null;
        } else {
            return AccountManager.get(context).getUserData(accts[0], key);
        }
    }

    /**
     * Clears and then sets the password of the first account; returns without effect when there is
     * none.
     */
    @Override
    public void setAccountPassword(Context context, String newpassword) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return;
        } else {
            AccountManager.get(context).clearPassword(accts[0]);
            AccountManager.get(context).setPassword(accts[0], newpassword);
        }
    }
    
    /**
     * Writes one user-data pair on the first account, or does nothing when there is none.
     */
    @Override
    public void setAccountUserDate(Context context, String key,String value) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return;
        } else {
            AccountManager.get(context).setUserData(accts[0], key, value);
        }
    }

    /**
     * Same rule as the three-argument addAccount, but the given bundle becomes the account's
     * initial user data.
     */
    @Override
    public boolean addAccount(Context context, String userId, String password, Bundle userdata) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            final Account act = new Account(userId,ACCOUNT_TYPE);
            if (AccountManager.get(context).addAccountExplicitly(act, password, userdata)) {
                AccountManager.get(context).setPassword(act, password);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reports through the callback in every case. With no account it calls back at once with "no
     * account!" and true, so absence counts as a successful removal; otherwise only the first
     * account is removed, asynchronously.
     */
    @Override
    public void removeAccount(final Context context,final UserAccountCallback callback) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            callback.resultRemoveAccount("no account!", true);
        } else {
            // The null handler makes AccountManager deliver the callback on the main thread, after
            // this method has returned.
            accMagr.removeAccount(accts[0], 
                new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        // On success msg stays empty and re is the removal result; on any of the
                        // three exceptions re stays false and msg carries the exception message.
                        boolean re = false;
                        String msg = "";
                        try {
                            re = future.getResult();
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                            msg = e.getMessage();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                            msg = e.getMessage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            msg = e.getMessage();
                        }
                        callback.resultRemoveAccount(msg, re);
                    }
                }, null);
        }
    }

    /**
     * Always returns a LoginInfo; its fields stay at their defaults when no account exists.
     */
    @Override
    public LoginInfo getCYAccount(Context context) {
        LoginInfo loginfo = new LoginInfo();
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        Account ky = null;
        if (accts != null) {
            try {
                if (accts.length > 0) {
                    ky = accts[0];
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Ignore
            }
        }
        if (ky != null) {
            // The nickname is read from "cynickname", which only the creation bundle in
            // addCYAccount sets; modifyCYAcount with "nickName" writes a different key, so it does
            // not change this field.
            loginfo.mNickName = AccountManager.get(context).getUserData(ky, "cynickname");
            loginfo.mUserServerId = AccountManager.get(context).getUserData(ky, "userID");
            loginfo.mUserId = AccountManager.get(context).getUserData(ky, "userAccount");
            loginfo.mPassword = AccountManager.get(context).getPassword(ky);
            loginfo.mSession = AccountManager.get(context).getUserData(ky, "session");
            loginfo.mIconUrl = AccountManager.get(context).getUserData(ky, "userIcon");
        }
        return loginfo;
    }

    /**
     * Returns false only when no account exists; for any key, known or not, it writes a value and
     * returns true. "password" goes to the account password, every other key to user data under
     * the same name.
     */
    @Override
    public boolean modifyCYAcount(Context context, String key, String data) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return false;
        } else {
            if ("password".equals(key)) {
                AccountManager.get(context).setPassword(accts[0], data);
            } else if ("userID".equals(key)) {
                AccountManager.get(context).setUserData(accts[0], "userID", data);
            } else if ("nickName".equals(key)) {
                AccountManager.get(context).setUserData(accts[0], "nickName", data);
            } else if ("userIcon".equals(key)) {
                AccountManager.get(context).setUserData(accts[0], "userIcon", data);
            } else if ("userTimes".equals(key)) {
                // For "userTimes" the data argument is not used: the stored count is parsed and
                // written back, so "3" stays "3", while a missing or non-numeric value becomes
                // "1".
                String userData = AccountManager.get(context).getUserData(accts[0], "userTimes");
                int iTimes = 1;
                try {
                    iTimes = Integer.parseInt(userData);
                } catch (Exception e){}
                
                String timesString = iTimes + "";
                AccountManager.get(context).setUserData(accts[0], "userTimes", timesString);
            } else {
                AccountManager.get(context).setUserData(accts[0], key, data);
            }
        }
        return true;
    }

    /**
     * Creates the account named after the nickname, with the session as auth token and the profile
     * values as user data. With no existing account the result is whether creation succeeded, and
     * any Throwable is logged and gives false.
     */
    @Override
    public boolean addCYAccount(final Context context, final String userId, final String userAccount,
            final String pwd, final String nickname, final String session, final String userData) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            try {
                final Account act = new Account(nickname, ACCOUNT_TYPE);
                final Bundle userdata = new Bundle();
                userdata.putString("cynickname", nickname);
                userdata.putString("session", session);
                // The account is created with a null password; the password is set right after,
                // along with a copy under the "pwd" user-data key.
                if (AccountManager.get(context).addAccountExplicitly(act, null, userdata)) {
                    AccountManager.get(context).setAuthToken(act, AUTHTOKEN_TYPE, session);
                    AccountManager.get(context).setPassword(act, pwd);
                    AccountManager.get(context).setUserData(act, "userID",userId);
                    AccountManager.get(context).setUserData(act, "userAccount",userAccount);
                    AccountManager.get(context).setUserData(act, "nickName",nickname);
                    AccountManager.get(context).setUserData(act, "pwd",pwd);
                    AccountManager.get(context).setUserData(act, "session",session);
                    AccountManager.get(context).setUserData(act, "userIcon",userData);
                    // A freshly created account starts its userTimes count at "1".
                    AccountManager.get(context).setUserData(act, "userTimes","1");
                    return true;
                } else {
                    return false;
                }
            } catch (Throwable e) {
                LogUtils.e("addCYAccount", "add account error cause:" + e.getMessage());
                return false;
            }
        } else {
            // With an account present, its userTimes count is kept, or 1 if missing or not a
            // number, so the recreated account carries it over: a stored "5" is written again as
            // "5".
            int iTimes = 1;
            try {
                iTimes = Integer.parseInt(AccountManager.get(context).getUserData(accts[0], "userTimes"));
            } catch (Exception e){}
            final String timesString = iTimes + "";
            // Returns true before removal finishes; the new account is added later in the
            // callback, only if removal succeeded, and a failure there is only logged.
            removeAccount(context, new UserAccountCallback() {
                @Override
                public void resultRemoveAccount(String message, boolean reslut) {
                    if (reslut) {
                        // the old account is gone, add the new one
                        try {
                            final Account tmpact = new Account(nickname, ACCOUNT_TYPE);
                            final Bundle tmpuserdata = new Bundle();
                            tmpuserdata.putString("cynickname", nickname);
                            tmpuserdata.putString("session", session);
                            if (AccountManager.get(context).addAccountExplicitly(tmpact, null, tmpuserdata)) {
                                AccountManager.get(context).setAuthToken(tmpact, AUTHTOKEN_TYPE, session);
                                AccountManager.get(context).setPassword(tmpact, pwd);
                                AccountManager.get(context).setUserData(tmpact, "userID",userId);
                                AccountManager.get(context).setUserData(tmpact, "userAccount",userAccount);
                                AccountManager.get(context).setUserData(tmpact, "nickName",nickname);
                                AccountManager.get(context).setUserData(tmpact, "pwd",pwd);
                                AccountManager.get(context).setUserData(tmpact, "session",session);
                                AccountManager.get(context).setUserData(tmpact, "userIcon",userData);
                                AccountManager.get(context).setUserData(tmpact, "userTimes",timesString);
                            }
                        } catch (Throwable e) {
                            LogUtils.e("addCYAccount", "add account error cause:" + e.getMessage());
                        }
                    }
                    // Passes the result on to the base callback after the re-add attempt, whether
                    // or not removal succeeded.
                    super.resultRemoveAccount(message, reslut);
                }
            });
            return true;
        }
    }

    /**
     * Stores the face URL under "faceicon", a key separate from the "userIcon" value set by
     * addCYAccount.
     */
    @Override
    public void setAccountFaceUrl(Context context,String url) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            // Ignore
        } else {
            AccountManager.get(context).setUserData(accts[0], "faceicon", url);
        }
    }

    /**
     * Reads back the "faceicon" value written by setAccountFaceUrl; null when there is no account
     * or no value.
     */
    @Override
    public String getAccountFaceUrl(Context context) {
        AccountManager accMagr = AccountManager.get(context);
        Account[] accts = accMagr.getAccountsByType(ACCOUNT_TYPE);
        if (accts == null || accts.length < 1) {
            return null;
        } else {
            return AccountManager.get(context).getUserData(accts[0], "faceicon");
        }
    }
    
    /**
     * Inserts the bean's values as a row in the contacts settings table; returns 0 when the
     * resolver gives back a URI and -1 when it returns null.
     */
    public long insert(Context mContext, ContactsSettingsBean settingBean) {
        ContentResolver cr = mContext.getContentResolver();

        Uri uri = cr.insert(ContactsContract.Settings.CONTENT_URI, settingBean.toContentValues());
        if (uri != null) {
            return 0;
        } else {
            return -1;
        }
    }
}
