/*
 * Sends a password-change request to the server and reports the outcome through the listener's
 * modifyPasswordListener callback. open checks its inputs and reads the stored login info for the
 * session. It then sets a protocol header on the request bean, sends it over HttpRequest and
 * parses the reply back into ModPasswordReqBean. On a zero return code it saves the MD5 digest of
 * the new password in the stored user data, notifies the listener, updates the account manager and
 * sends an INFO_MODIFY broadcast limited to this package. Each failure path shown ends in a
 * listener call carrying a UserMgrException.
 */
package com.selrelia.android.usermgr.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrelia.android.usermgr.account.UserAccountMgrImpl;
import com.selrelia.android.usermgr.bean.ModPasswordReqBean;
import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.controller.UserMgringListener;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.internet.HttpRequest;
import com.selrelia.android.usermgr.internet.Request;
import com.selrelia.android.usermgr.internet.RequestFactory;
import com.selrelia.android.usermgr.protocol.Header;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.provider.UserMgrBean;
import com.selrelia.android.usermgr.utils.LoginInfo;
import com.selrelia.android.usermgr.utils.ProtocolUtils;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class ModifyComPwdOperate extends NetOperate {

    @Override
    public void open(Context context, Object bean, UserMgringListener listener){
        // A null listener leaves nowhere to report, so the method returns silently; a null bean is
        // reported with the same error as missing login info.
        if(bean == null || listener == null){
            if(listener !=null){
                listener.modifyPasswordListener(new UserMgrException(1131, "1151"));
            }
            return;
        }
        ModPasswordReqBean modReqBean = (ModPasswordReqBean) bean;

        // 获取用户信息
        LoginInfo info = SharedPreferencesUtils.getLoginInfo(context);
        String userid = "";
        if(info != null) {
            userid = info.mUserServerId;
        }
        if(info == null) {
            listener.modifyPasswordListener(new UserMgrException(1131, "1151"));
            return ;
        }
        String sNewPassword = modReqBean.mNewPassword;
        // The header carries the target user id from the request, the stored session and a fixed
        // protocol code.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("UserGid", modReqBean.mUserId);
        map.put("Session", info.mSession);
        map.put("ProtocolCode", "0019");
        Header header = ProtocolUtils.getHeader(context, map);
        // ProtocolUtils.getMessage serializes the bean together with its header, so the header
        // must be set before the request is built.
        modReqBean.setHeader(header);
        try{
            Request req = RequestFactory.getInstance(context, HttpRequest.class, INetUserMgrImpl.SERVER_URL_KEY_WORD, ProtocolUtils.getMessage(context, modReqBean));
            String strRes = req.open();
            // A null response body is reported with 1130, which is kept apart from the 1131 used
            // for the other local failures.
            if (strRes==null) {
                listener.modifyPasswordListener(new UserMgrException(1130, "1151"));
                return;
            }
            ModPasswordReqBean modPasswordRes = Message.getInstance().getResponse(strRes, ModPasswordReqBean.class);
            String rtnCode = modPasswordRes.getRtnCode();
            if (TextUtils.isEmpty(rtnCode)) {
                listener.modifyPasswordListener(new UserMgrException(1131, "1151"));
                return;
            }
            // The server code is parsed to an int: "0" takes the success branch, and any other
            // value goes to the listener with the raw string.
            int code = Integer.valueOf(rtnCode);
            if(0 == code) {
                // 成功
                UserMgrBean.UserData userInfo = SharedPreferencesUtils.getUserData(context);
                // With no saved user data the local update is skipped, but the listener, account
                // manager and broadcast still run.
                if (userInfo != null) {
                    userInfo.mComPwd = modReqBean.mNewPassword;
                    userInfo.mComPwd = EncryptUtils.getMD5String(modReqBean.mNewPassword);
                    SharedPreferencesUtils.setUserData(context, userInfo);
                }
                // Success is also delivered as a UserMgrException, here with code 0, so listeners
                // must check the code rather than treat every exception as a failure.
                listener.modifyPasswordListener(new UserMgrException(code, rtnCode));
                // 更新密码
                UserAccountMgrImpl.getAccountMgr().setAccountPassword(context, sNewPassword);
                // 发输修改密码成功的广播
                Intent intent = new Intent("com.selrelia.android.usermgr.INFO_MODIFY");
                intent.putExtra("type", "password_modify_local");
                // Only this app's receivers get it: its extras carry the password's digest.
                intent.setPackage(context.getPackageName());
                // 发出广播无论用不用均存入该字段
                intent.putExtra("data3", userid);
                intent.putExtra("data1", info.mUserId);
                // 密码，需要md5加密
                intent.putExtra("data2", EncryptUtils.getMD5String(modReqBean.mNewPassword));
                // 发送广播
                context.sendBroadcast(intent);
            } else {
                listener.modifyPasswordListener(new UserMgrException(code, rtnCode));
            }
        }catch (UserMgrException e) {
            listener.modifyPasswordListener(e);
        }catch (NullPointerException npe) {
            listener.modifyPasswordListener(new UserMgrException(1131, "1151"));
        }
    }

}
