/*
 * Forwards password checks and IMEI lookup to the UserMgr instance for the stored Context,
 * fetching that instance again on every call instead of keeping it.
 */
package com.zalrelor.android.sync.usermgr;

import android.content.Context;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

public class UserMgrWrapper {
    private Context mContext;
    public UserMgrWrapper(Context context){
        this.mContext = context;
    }
    public void checkPassword(String pwd, UserMgrCallback callback){
        UserMgr.getUserMgr(mContext).checkPassword(pwd, callback);
    }
    public String getImei(){
    	return UserMgr.getUserMgr(mContext).getPhoneImei();
    }
}
