/*
 * Runs user-account operations against the UserMgr client and reports each outcome to a screen and
 * a callback. The operations cover login, registration, activation, email, phone, company and SINA
 * bindings, profile edits and logout. request() stores the screen and request code, reloads the
 * shared AndroidCoolwindData cache and starts a LoginThread, whose run() dispatches on that code
 * to one private method. Each method reads its input from IAccountScreen, calls UserMgr with a
 * UserMgrCallback and saves the cache on success. It then posts a Message with the result code in
 * what, the request code in arg1 and display text in obj. The Handler from allocHandler() turns
 * that Message into IAccountScreen and IUserCallback calls, so it must exist before login,
 * register or emailRegisterDone run.
 */
package com.zalrelor.android.usermgr.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.controller.ProxyListener;
import com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.usermgr.activity.IAccountScreen;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidDeviceInfo;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.AndroidUserInit;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.IUserCallback;
import com.zalrelor.android.usermgr.model.PushClientWrapper;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.client.bean.IUserBindInfo;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.client.bean.IUserThirdInfo;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基础数据控制器类，用于用户基础数据的获取，设置与显示等
 * 
 */
public class CUserController {

    /**
     * Log tag shared by every log call in this class, both the imported Log.error in netWorkError
     * and the android.util.Log calls that print the icon URL.
     */
    private static  final String tag = "CUserController";
    
    /**
     * Name of the private SharedPreferences file in which the login paths set the ISNEEDTIMECHANGE
     * flag when the server's logintime and the local clock differ by more than five minutes.
     */
    public final static String FLOATWINDOW_SETTINGS="floatwindow";
    
    /**
     * Optional listener taken from AndroidUserInit in the constructor. After every Message the
     * Handler passes it the request code and the result code. It stays null when AndroidUserInit
     * gives no instance, and then only the screen hears results.
     */
    private IUserCallback iCallback = null;
    /**
     * Screen of the current request, replaced on every request(). The worker reads its inputs from
     * it and the Handler reports to it. A new request() therefore also redirects the replies of
     * callbacks still pending from an earlier request.
     */
    private IAccountScreen iScreen = null;
    /**
     * Shared account cache from AndroidCoolwindData.getInstance. It is loaded in the constructor
     * and reloaded on each request(), then filled and saved by the callbacks. Its server id is the
     * account key passed to most UserMgr calls, so operations other than login and registration
     * need a prior login.
     */
    private AndroidCoolwindData coolwindata = null;
    private Context context = null;
    /**
     * Picks the login branch. COOL_WIN, the default, uses companyLogin and SINA uses
     * loginSinaAccount. Any other value matches neither branch, so login() then posts no Message
     * at all.
     */
    private String mAccountType;
    /**
     * Mask that turns a signed byte into the range 0..255 before hex formatting in getMD5String;
     * for example the byte -1 becomes 255.
     */
    private static final int HEX = 0xFF;
    /**
     * Accepted values for setAccountType. They are compared with equals, so a caller must pass
     * exactly these strings, with the same case.
     */
    private final static String SINA = "sina";
    private final static String COOL_WIN = "coolwin";
    /**
     * 构造函数
     * 
     */
    public CUserController(Context context) {
        // The context is held for the life of the controller and used for UserMgr lookups, string
        // resources, preferences, Settings and service starts.
        this.context = context;

        // AndroidUserInit may return null; the callback field is then left null and results reach
        // only the screen.
        AndroidUserInit instance = AndroidUserInit.getInstance(context);
        coolwindata = AndroidCoolwindData.getInstance(context);
        // Loads the persisted account data so fields such as the server id are available before
        // the first request.
        coolwindata.load();
        mAccountType = COOL_WIN;
        if (instance != null) {
        	iCallback = instance.iCallback;
        }
    }

    /**
     * Request code of the current operation. LoginThread.run switches on it, and every reply
     * copies it into Message.arg1. Callbacks read it when they fire, not when the request was
     * made, so a later request() changes the code carried by replies of an earlier, still pending
     * operation.
     */
    private int requestCode = 0;

    /**
     * Call before request() with REQ_LOGIN or REQ_SINA_LOGIN to choose the branch. The value stays
     * in force for later logins until it is changed again.
     */
    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }
    /**
     * 请求用户数据
     * 
     * @param requestType 请求类型
     */

    public void request(IAccountScreen iScreen, int requestType) {
        // Reloaded before the worker starts so each operation sees the latest persisted cache,
        // including values saved by an earlier request.
        coolwindata.load();
        // Both fields are assigned before the thread starts, so run() sees this request's screen
        // and code.
        this.iScreen = iScreen;
        requestCode = requestType;

        // Each call starts its own thread. Two quick calls may run at the same time and share the
        // iScreen and requestCode fields.
        new Thread(new LoginThread()).start();
    }

    /**
     * Delivers every result and stays null until allocHandler() runs. Most callbacks check it for
     * null before sending. login, register's device-error path and emailRegisterDone use it
     * directly, so for those it has to be set first.
     */
    Handler mHandler = null;

    public void allocHandler() {
        mHandler = new Handler() {
            // new Handler() without a Looper binds to the Looper of the thread that called
            // allocHandler(), so that thread needs one, usually the UI thread. Results are then
            // handled there and not on the worker.
            public void handleMessage(Message msg) {
                // The screen gets the request code, the result code and the text. obj is
                // null-checked because toString() is called on it. An IllegalArgumentException
                // from the screen is swallowed so the callback below is still told.
                if (iScreen != null && msg.obj != null) {
                    try {
                        iScreen.actionFinish(msg.arg1, msg.what, msg.obj.toString());
                    } catch (IllegalArgumentException e) {
                    }
                }
                // The callback receives the request code and the result code even when no screen
                // is attached or obj was null.
                if(iCallback != null){
                	iCallback.responseResult(msg.arg1, msg.what);
                }
                
            }
        };
    }

    /*
     * 需要网络访问的线程
     */
    class LoginThread implements Runnable {
        /**
         * Runs on the worker thread started by request(). It dispatches on requestCode to exactly
         * one operation. A code matching no case reaches default and posts nothing, so the screen
         * then gets no reply.
         */
        @Override
        public void run() {
            // 10 is Process.THREAD_PRIORITY_BACKGROUND, which lowers this worker below the UI
            // thread.
            android.os.Process.setThreadPriority(10);

            // Each case calls a method that reads the screen and hands a callback to UserMgr.
            // Results reach the screen only through messages sent to mHandler from those
            // callbacks.
            switch (requestCode) {

            case CDataDefine.REQ_REGISTER:
                register();
                break;
            // REQ_LOGIN and REQ_SINA_LOGIN share login(). mAccountType, not the request code,
            // decides which UserMgr login is called.
            case CDataDefine.REQ_LOGIN:
            case CDataDefine.REQ_SINA_LOGIN:
                login();
                break;
            case CDataDefine.REQ_LOGOUT:
                logout();
                break;
            case CDataDefine.REQ_MODIFYUSERDATA:
                modifyUserdata();
                break;
            case CDataDefine.REQ_MODIFYPASSWORD:
                modifyPassword();
                break;
            case CDataDefine.REQ_GETUSERDATA:
                getUserdata();
                break;
            case CDataDefine.REQ_BIND_EMAIL: // 绑定邮箱
                bindEmail();
                break;
            case CDataDefine.REQ_BIND_MOBILE: // 绑定手机号
                bindMoblie();
                break;
            case CDataDefine.REQ_UPLOAD_ICON: // 上传用户头像
                uploadUserIcon();
                break;
            case CDataDefine.REQ_VALIDATE_BIND_EMAIL_CODE: // 验证绑定的邮箱激活码
                vilidateBindEmailCode();
                break;
            case CDataDefine.REQ_VALIDATE_BIND_MOBILE_CODE: // 验证绑定的手机号激活码
                vilidateBindMobileCode();
                break;
            case CDataDefine.REQ_GETPASSWORD: // 获取密码
                getPassword();
                break;
            case CDataDefine.REQ_ACTIVITY: // 激活账户
                activity();
                break;
            case CDataDefine.REQ_GET_BIND_INFO: // 获取账号监护信息
                getUserBindInfo();
                break;
            case CDataDefine.REQ_VERYCODE: // 验证激活码
                codeActivity();
                break;
            case CDataDefine.REQ_UNBIND_MOBILE:
                unBindMoblie();
                break;
            case CDataDefine.REQ_UNBIND_EMAIL:
                unBindEmail();
                break;
            case CDataDefine.REQ_REP_SEND_BIND_LINK:
                repeatSendBindLink();
                break;
            case CDataDefine.REQ_BIND_SINA_ACCOUNT:
                bindSinaAccount();
                break;
            case CDataDefine.REQ_UNBIND_SINA_ACCOUNT:
                unBindSinaAccount();
                break;
            case CDataDefine.REQ_BIND_COMPANY_ID:
                bindCompany();
                break;
            case CDataDefine.REQ_UNBIND_COMPANY_ID:
                unBindCompany();
                break;
            case CDataDefine.REQ_VALIDATE_BIND_COMPANY_ID:
                validateBindCompany();
                break;
            case CDataDefine.REQ_SEND_BIND_COMPANY_CODE_AGAIN:
                repeatSendBindCompanyCode();
                break;
            case CDataDefine.REQ_DELETE_UNVALIDATE_COMPANY_INFO:
                deleteUnValidateCompanyInfo();
                break;
            case CDataDefine.REQ_EMAIL_REGISTER:
                emailRegister();
                break;
            case CDataDefine.REQ_EMAIL_REGISTER_VALIDATE:
                emailRegisterValidate();
                break;
            case CDataDefine.REQ_EMAIL_REGISTER_DONE:
                emailRegisterDone();
                break;
            case CDataDefine.REQ_GET_SMS_CHANNLE:
                getSmsChannleAddress();
                break;
            case CDataDefine.REQ_MODIFY_BIND_PHONE:
                modifyBindMoblie();
                break;
            case CDataDefine.REQ_GET_MOBILE_VILIDATE_CODE:
            	getPhoneVidateCode();
            	break;
            case CDataDefine.REQ_VIDATE_MOBILE_VILIDATE_CODE:
            	validatePhoneCode();
            	break;
            default:
                break;
            }
        }

        /**
         * Logs in with the screen's user name and password. On success it runs saveLoginInfo,
         * copies the server's user map into coolwindata and posts success. It then fetches bind
         * info and third-party accounts, starts AutoSyncService and seeds the browser-history
         * timestamp. The password is stored only as its MD5 hex from getMD5String.
         */
        private void login() {
            long t1 = System.currentTimeMillis();

            // Obtained from mHandler, so it already has a target. The COOL_WIN actionLoginUserBack
            // failure and the SINA-branch replies reuse this one message.
            Message handlerMsg = mHandler.obtainMessage();

            // Read on the worker thread. The callbacks capture strPassword and hash it when they
            // store it.
            String strUserName = iScreen.getUserName();
            String strPassword = iScreen.getPassWord();

            if (mAccountType.equals(COOL_WIN)) { // 如果是 微云号
                // The result arrives in actionKyhLogin as a code string. "0" means success; any
                // other value is looked up in UserManagerMsg for display text.
                UserMgr.getUserMgr(context).companyLogin("0001", strUserName, strPassword,
                        new UserMgrCallback() {

                            public void actionKyhLogin(String success) {

                                if ("0".equals(success)) {
                                    UserMgr.getUserMgr(context).restPhoneSimStatus(context);
                                    
                                    // After a successful login the user map is read from UserMgr.
                                    // It can be null, which sends control to the error branch
                                    // further below.
                                    HashMap<String, String> userInfo = UserMgr.getUserMgr(context).getUserInfo();
                                    
                                    if(userInfo != null){
                                        // saveLoginInfo must run before coolwindata is updated. It
                                        // compares the previously stored account id with the new
                                        // serverid to decide whether sync mappings are kept or
                                        // cleared.
                                        saveLoginInfo(userInfo);
                                        AndroidLoginInfo.getInstance(context).saveLoginInfoData();
                                        // Every cache field comes from the same user map. A key
                                        // the server did not send stores null, since HashMap.get
                                        // returns null for it.
                                        coolwindata.setUserName(userInfo.get("userid"));
                                        coolwindata.setServerId(userInfo.get("serverid"));
                                        coolwindata.setSessionId(userInfo.get("session"));
                                        coolwindata.setPassWord(getMD5String(strPassword));
                                        coolwindata.setIsActivity(userInfo.get("activity"));
                                        coolwindata.setPrivatePassword(userInfo.get("privatepassword"));
                                        coolwindata.setProtectPassword(userInfo.get("protectpassword"));
                                        coolwindata.setIsfirstLogin(userInfo.get("firstlogin"));
                                        coolwindata.setSchool(userInfo.get("school"));
                                        coolwindata.setCommpany(userInfo.get("company"));
                                        coolwindata.setCompanyId(userInfo.get("companyId"));
                                        coolwindata.setCompanyName(userInfo.get("companyName"));
                                        coolwindata.setDepartment(userInfo.get("department"));
                                        coolwindata.setJobNum(userInfo.get("jobNum"));
                                        coolwindata.setRealName(userInfo.get("realName"));
                                        coolwindata.setBindCompany(userInfo.get("bindCompany"));
                                        coolwindata.setIsActivityBindCompany(userInfo.get("bindCompanyState"));
                                        
                                        // The listener calls run on their own thread, so this
                                        // callback continues without waiting for them. userInfo is
                                        // captured by the inner class.
                                        new Thread(){
                                        	public void run(){
                                        		CUserProxyListener.getIns().onLoginProgress(context, "10000", 0, userInfo);
                                        		CUserProxyListener.getIns().onUserinfoChange(context, "10000", userInfo);
                                        	}
                                        }.start();
                                        
                                        // Clock skew check. Example: a logintime of 1,000,400,000
                                        // against a local 1,000,000,000 gives 400,000 ms, which is
                                        // over 300,000, so ISNEEDTIMECHANGE is set. A missing or
                                        // non-numeric logintime makes Long.valueOf throw, and the
                                        // check is skipped.
                                        String serviceTime = userInfo.get("logintime");
                                        try {
                                            // 服务器时间与本地时间相差超过5分钟
                                            if (Long.valueOf(serviceTime) - System.currentTimeMillis() > 300000
                                                    || System.currentTimeMillis()
                                                            - Long.valueOf(serviceTime) > 300000) {
                                                SharedPreferences settings = context.getSharedPreferences(FLOATWINDOW_SETTINGS, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor mEditor = settings.edit();
                                                mEditor.putBoolean("ISNEEDTIMECHANGE", true);
                                                mEditor.commit();
                                            }
                                        } catch (Exception e) {
                                        }
                                        
                                        // The nickname falls back to the user id when cynickname
                                        // is empty. An id of the form name@domain keeps only the
                                        // part before '@', and an id without '@' is used whole.
                                        String name = userInfo.get("cynickname");
                                        // 设置昵称
                                        CUserData userdata = new CUserData();
                                        if (TextUtils.isEmpty(name)) {
                                            // This fallback reads userid without a null check, so
                                            // it relies on the server map always containing that
                                            // key.
                                            int at = userInfo.get("userid").indexOf("@");
                                            if (at == -1) {
                                                userdata.strNickname = userInfo.get("userid");
                                            } else {
                                                userdata.strNickname = userInfo.get("userid").substring(0, at);
                                            }
                                        } else {
                                            userdata.strNickname = name;
                                        }
                                        userdata.strMood = userInfo.get("mood");
                                        coolwindata.setUserData(userdata);
                                        // Saved once, after all login fields and the nickname are
                                        // set, so the stored cache never holds a half-filled
                                        // login.
                                        coolwindata.save();
                                        List<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean> userList = new ArrayList<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean>();

                                        UserInfoBean userinfoBean = new UserInfoBean();
                                        userinfoBean.setUserNickName(userdata.strNickname);
                                        userinfoBean.setSvrUserId(coolwindata.getServerId());
                                        userinfoBean.setUserType(UserInfoBean.Type.TYPE_NORMAL.getValue());
                                        String uiconSvrUrl = userInfo.get("iconurl");
                                        android.util.Log.i(tag, "iconUrl:" + uiconSvrUrl);
                                        userinfoBean.setPhoto(uiconSvrUrl);
                                        String companyId = userInfo.get("companyId");
                                        userinfoBean.setUserCompanyId(companyId);
                                        userList.add(userinfoBean);

                                        // HomeSyncController sets up contact sync state for this
                                        // login before the success message goes out.
                                        HomeSyncController.getInstance(context).initSyncDataNum("contacts");
                                        HomeSyncController.getInstance(context).initCloudContactData();
                                       
                                        // Success is posted here, before the bind-info and
                                        // third-account lookups below. The screen may therefore
                                        // see success while those lookups are still updating
                                        // coolwindata.
                                        Message mesage = mHandler.obtainMessage();
                                        mesage.what = 0;
                                        mesage.arg1 = requestCode;
                                        mesage.obj = context
                                                .getString(R.string.server_operation_sucess);
                                        mesage.sendToTarget();
                                        // The bind-info result overwrites the email, phone and
                                        // company binding fields. The company state becomes "0"
                                        // when bindCompanyEmail is empty and "1" otherwise, and
                                        // the cache is saved again. A null result changes nothing.
                                        UserMgr.getUserMgr(context).getUserBindInfo(
                                                coolwindata.getServerId(),
                                                new UserMgrCallback() {
                                                    public void actionGetUserBindInfoResult(
                                                            IUserBindInfo infos) {
                                                        if (infos != null) {
                                                            coolwindata
                                                                    .setIsActivityBindEmail(infos.emailActive);
                                                            coolwindata
                                                                    .setIsActivityBindNumber(infos.telActive);
                                                            coolwindata
                                                                    .setBindEmailAddreess(infos.bindEmail);
                                                            coolwindata
                                                                    .setBindPhoneNumber(infos.bindTel);
                                                            coolwindata.setBindCompany(infos.bindCompanyEmail);
                                                            if (TextUtils.isEmpty(infos.bindCompanyEmail)) {
                                                                coolwindata.setIsActivityBindCompany("0");
                                                            } else {
                                                                coolwindata.setIsActivityBindCompany("1");
                                                            }
                                                            coolwindata.setRegisterType(infos.registerType);
                                                            coolwindata.save();
                                                        }
                                                    }
                                                });
                                        // The third-party lookup is skipped when the server id is
                                        // empty. Each returned entry whose type is "0" sets the
                                        // bound SINA name, so with several such entries the last
                                        // one wins.
                                        String loginId = coolwindata.getServerId();
                                        if (!TextUtils.isEmpty(loginId)) {
                                            UserMgr.getUserMgr(context).getUserThirdAccount(
                                                    coolwindata.getServerId(),
                                                    new UserMgrCallback() {
                                                        @Override
                                                        public void actionGetThirdAccountResult(
                                                                String msg, boolean success,
                                                                ILoginUserInfo userInfo) {
                                                            super.actionGetThirdAccountResult(msg,
                                                                    success, userInfo);
                                                            if (success && userInfo != null) {
                                                                ArrayList<IUserThirdInfo> userThirdInfos = userInfo
                                                                        .getUerThirdInfos();
                                                                if (userThirdInfos != null) {
                                                                    int iSize = userThirdInfos.size();
                                                                    for (int i = 0; i < iSize; i++) {
                                                                        IUserThirdInfo thirdInfo = userThirdInfos
                                                                                .get(i);
                                                                        if (thirdInfo != null) {
                                                                            String type = thirdInfo.type;
                                                                            if (type != null
                                                                                    && type.equals("0")) {
                                                                                coolwindata
                                                                                        .setBindSinaAddress(thirdInfo.thirdUserName);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                        }

                                        sendToPushServer(context);
                                        // Starts AutoSyncService by action. setPackage limits the
                                        // intent to this app's own package, which Android requires
                                        // for startService calls from API 21 on.
                                        Intent serviceIntent = new Intent();
                                        serviceIntent
                                                .setAction("com.gallavio.android.services.AutoSyncService");
                                        serviceIntent.setPackage(context.getPackageName());
                                        context.startService(serviceIntent);

                                       // Seeds the per-account browser-history upload time with
                                       // the current time only when the setting is missing or "0".
                                       // An existing timestamp for this server id is left as it
                                       // is.
                                       if(TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), "browser_history_last_upload_time"
                                    		   + loginId)) || "0".equals(Settings.System.getString(context.getContentResolver(), "browser_history_last_upload_time"
                                    		   + loginId))){
                                		   Settings.System.putString(context.getContentResolver(), "browser_history_last_upload_time"
                                				   + loginId, String.valueOf(System.currentTimeMillis()));
                                	}
                                       
                                    }else{
                                        // Reached when the login code was "0" but UserMgr returned
                                        // no user map. The reply is built from that code in a
                                        // fresh message from mHandler.
                                        Message handlerMsg = mHandler.obtainMessage();
                                        handlerMsg.arg1 = requestCode;
                                        try {
                                            handlerMsg.what = Integer.parseInt(success);
                                            handlerMsg.obj = (UserManagerMsg.getInstance(context)
                                                    .getUserMsgByCode(success));
                                        } catch (Exception e) {
                                            handlerMsg.what = -1;
                                            handlerMsg.obj = context
                                                    .getString(R.string.net_opeate_failed);
                                        }
                                        netWorkError(handlerMsg);
                                    }

                                } else {

                                    // For a code other than "0", what becomes the numeric code,
                                    // obj gets its UserManagerMsg text and the listeners get the
                                    // failed login progress. A non-numeric code such as null or
                                    // "abc" makes parseInt throw. what is then -1 with the generic
                                    // failure text, and the listener call is skipped.
                                    Message handlerMsg = mHandler.obtainMessage();
                                    handlerMsg.arg1 = requestCode;
                                    try {
                                        handlerMsg.what = Integer.parseInt(success);
                                        handlerMsg.obj = (UserManagerMsg.getInstance(context)
                                                .getUserMsgByCode(success));
                                        CUserProxyListener.getIns().onLoginProgress(context, "10000", Integer.parseInt(success), null);
                                    } catch (Exception e) {
                                        handlerMsg.what = -1;
                                        handlerMsg.obj = context
                                                .getString(R.string.net_opeate_failed);
                                    }

                                    netWorkError(handlerMsg);

                                }
                            }

                            // Reports the registration state of the login. Only when isRegisterSvr
                            // is false does it post 1105 with the user-info-fetch failure text;
                            // otherwise nothing is posted from here.
                            @Override
                            public void actionLoginUserBack(String success, boolean isRegisterSvr,
                                    boolean isActiveLinkError) {
                                if (!isRegisterSvr) {
                                    handlerMsg.what = 1105;
                                    handlerMsg.arg1 = requestCode;
                                    handlerMsg.obj = context
                                            .getString(R.string.server_user_info_fetch_failed);

                                    netWorkError(handlerMsg);
                                }

                            }

                        });
            } else { // 如果是weibo账号,登录绑定
                // Only the SINA value reaches this branch. loginSinaAccount reports account
                // activation and success as two separate flags.
                if (mAccountType.equals(SINA)) {
                    UserMgr.getUserMgr(context).loginSinaAccount("0001", strUserName, strPassword,
                            new UserMgrCallback() {

                                public void actionLoginSinaResult(String success,
                                        boolean accountactive, boolean akIsOk) {
                                    // accountactive true is handled as a failure with the weibo
                                    // activation text, whatever akIsOk says.
                                    if (accountactive) {
                                        handlerMsg.what = -1;
                                        handlerMsg.arg1 = requestCode;
                                        handlerMsg.obj = context
                                                .getString(R.string.weibo_login_account_active_failed);
                                        netWorkError(handlerMsg);
                                    } else {
                                        if (akIsOk) {
                                            // Same persistence as the COOL_WIN branch, but the
                                            // company id, company name, department, job number,
                                            // real name and company binding fields are not copied
                                            // here.
                                            HashMap<String, String> userInfo = UserMgr.getUserMgr(context).getUserInfo();
                                            
                                            if(userInfo != null){
                                            	saveLoginInfo(userInfo);
                                                
                                                AndroidLoginInfo.getInstance(context).saveLoginInfoData();
                                                coolwindata.setUserName(userInfo.get("userid"));
                                                coolwindata.setServerId(userInfo.get("serverid"));
                                                coolwindata.setSessionId(userInfo.get("session"));
                                                coolwindata.setPassWord(getMD5String(strPassword));
                                                coolwindata.setIsActivity(userInfo.get("activity"));
                                                coolwindata.setPrivatePassword(userInfo.get("privatepassword"));
                                                coolwindata.setProtectPassword(userInfo.get("protectpassword"));
                                                coolwindata.setIsfirstLogin(userInfo.get("firstlogin"));
                                                coolwindata.setSchool(userInfo.get("school"));
                                                coolwindata.setCommpany(userInfo.get("company"));
                                                
                                                new Thread(){
                                                	public void run(){
                                                		CUserProxyListener.getIns().onLoginProgress(context, "10000", 0, userInfo);
                                                		CUserProxyListener.getIns().onUserinfoChange(context, "10000", userInfo);
                                                	}
                                                }.start();
                                                
                                                String serviceTime = userInfo.get("logintime");
                                                try {
                                                    // 服务器时间与本地时间相差超过5分钟
                                                    if (Long.valueOf(serviceTime)
                                                            - System.currentTimeMillis() > 300000
                                                            || System.currentTimeMillis()
                                                                    - Long.valueOf(serviceTime) > 300000) {
                                                        SharedPreferences settings = context
                                                                .getSharedPreferences(FLOATWINDOW_SETTINGS,
                                                                        Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor mEditor = settings
                                                                .edit();
                                                        mEditor.putBoolean("ISNEEDTIMECHANGE", true);
                                                        mEditor.commit();
                                                    }
                                                } catch (Exception e) {
                                                }
                                                String name = userInfo.get("cynickname");
                                                // 设置昵称
                                                CUserData userdata = new CUserData();
                                                if (TextUtils.isEmpty(name)) {
                                                    int at = userInfo.get("userid").indexOf("@");
                                                    if (at == -1) {
                                                        userdata.strNickname = userInfo.get("userid");
                                                    } else {
                                                        userdata.strNickname = userInfo.get("userid")
                                                                .substring(0, at);
                                                    }
                                                } else {
                                                    userdata.strNickname = name;
                                                }
                                                userdata.strMood = userInfo.get("mood");
                                                coolwindata.setUserData(userdata);
                                                // The entered login name itself is recorded as the
                                                // bound SINA address.
                                                coolwindata.setBindSinaAddress(strUserName);
                                                coolwindata.save();
                                               List<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean> userList = new ArrayList<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean>();

                                                UserInfoBean userinfoBean = new UserInfoBean();
                                                userinfoBean.setUserNickName(userdata.strNickname);
                                                userinfoBean.setSvrUserId(coolwindata.getServerId());
                                                userinfoBean.setUserType(UserInfoBean.Type.TYPE_NORMAL.getValue());
                                                String uiconSvrUrl = userInfo.get("iconurl");
                                                android.util.Log.i(tag, "iconUrl:" + uiconSvrUrl);
                                                userinfoBean.setPhoto(uiconSvrUrl);
                                                userList.add(userinfoBean);
                                                
                                                // Reuses the outer message from
                                                // mHandler.obtainMessage() and sends it only if
                                                // mHandler is set.
                                                handlerMsg.what = 0;
                                                handlerMsg.arg1 = requestCode;
                                                handlerMsg.obj = context
                                                        .getString(R.string.server_operation_sucess);
                                                if (mHandler != null) {
                                                    mHandler.sendMessage(handlerMsg);
                                                }
                                                // This bind-info refresh leaves the company binding
                                                // fields untouched, unlike the COOL_WIN branch.
                                                UserMgr.getUserMgr(context).getUserBindInfo(
                                                        coolwindata.getServerId(),
                                                        new UserMgrCallback() {
                                                            public void actionGetUserBindInfoResult(
                                                                    IUserBindInfo infos) {
                                                                if (infos != null) {
                                                                    coolwindata
                                                                            .setIsActivityBindEmail(infos.emailActive);
                                                                    coolwindata
                                                                            .setIsActivityBindNumber(infos.telActive);
                                                                    coolwindata
                                                                            .setBindEmailAddreess(infos.bindEmail);
                                                                    coolwindata
                                                                            .setBindPhoneNumber(infos.bindTel);
                                                                    coolwindata
                                                                            .setRegisterType(infos.registerType);
                                                                    coolwindata.save();
                                                                }
                                                            }
                                                        });

                                                UserMgr.getUserMgr(context).getUserThirdAccount(
                                                        coolwindata.getServerId(),
                                                        new UserMgrCallback() {
                                                        });

                                                sendToPushServer(context);
                                                Intent serviceIntent = new Intent();
                                                serviceIntent
                                                        .setAction("com.gallavio.android.services.AutoSyncService");
                                                serviceIntent.setPackage(context.getPackageName());
                                                context.startService(serviceIntent);

                                                // Unlike the COOL_WIN branch, this always overwrites
                                                // the browser-history timestamp for the account with
                                                // the current time.
                                                String loggedUser = coolwindata.getServerId();
                                                Settings.System.putString(context.getContentResolver(), "browser_history_last_upload_time"
                                             		   + loggedUser, String.valueOf(System.currentTimeMillis()));
                                            }else{
                                                Message handlerMsg = mHandler.obtainMessage();
                                                handlerMsg.arg1 = requestCode;
                                                try {
                                                    handlerMsg.what = Integer.parseInt(success);
                                                    handlerMsg.obj = (UserManagerMsg.getInstance(
                                                            context).getUserMsgByCode(success));
                                                } catch (Exception e) {
                                                    handlerMsg.what = -1;
                                                    handlerMsg.obj = context
                                                            .getString(R.string.net_opeate_failed);
                                                }
                                                netWorkError(handlerMsg);
                                            }
                                           
                                        } else {

                                            // akIsOk false: the same code-to-text mapping as the
                                            // COOL_WIN failure path, including the failed login
                                            // progress to the listeners.
                                            handlerMsg.arg1 = requestCode;
                                            try {
                                                handlerMsg.what = Integer.parseInt(success);
                                                handlerMsg.obj = (UserManagerMsg.getInstance(
                                                        context).getUserMsgByCode(success));
                                                CUserProxyListener.getIns().onLoginProgress(context, "10000", Integer.parseInt(success), null);
                                            } catch (Exception e) {
                                                handlerMsg.what = -1;
                                                handlerMsg.obj = context
                                                        .getString(R.string.net_opeate_failed);
                                            }

                                            netWorkError(handlerMsg);

                                        }
                                    }

                                }

                            });
                }
            }
        }

        /**
         * Prepares local sync storage for the account in mHashMap. If its serverid equals the
         * userId stored in userconfig_added, both non-empty, that saved configuration is copied
         * into userconfig. The current SOURCE_CONFIG3 is kept and the session becomes PASSWORD.
         * Otherwise every registered sync source has its mapping, mappings_ and syncstatus_ stores
         * cleared. Both paths then clear the contact photo stores and record userinfo and the new
         * userId. A null map returns without any change.
         */
        public void saveLoginInfo(HashMap<String, String> mHashMap) {
            if (mHashMap == null) {
                return;
            }
            boolean isSameAccount = false; // 是否同一账号登录
            UserConfigurePreferences added = new UserConfigurePreferences(context,
                    "userconfig_added");
            // Example: a stored "123" and a new "123" count as the same account. A stored empty
            // string, as on a first login, or a different id takes the clearing path.
            String oldServerId = added.getString("userId", "");
            String newServerId = mHashMap.get("serverid");
            if (!TextUtils.isEmpty(oldServerId) && !TextUtils.isEmpty(newServerId)
                    && oldServerId.equals(newServerId)) {
                isSameAccount = true;
            }
            UserConfigurePreferences userConfiguration = new UserConfigurePreferences(context,
                    "userconfig");
            if (isSameAccount) {// 同一账号登录从已登录文件中拷贝用户配置表信息
                // Read before putAll so the current value survives being overwritten by the copied
                // configuration. An empty value is not restored.
                String contactGroupId = userConfiguration.getString("SOURCE_CONFIG3", "");
                HashMap<String, String> allConfig = (HashMap) added.getAll();
                userConfiguration.putAll(allConfig);
                if (!TextUtils.isEmpty(contactGroupId)) {
                    userConfiguration.putString("SOURCE_CONFIG3", contactGroupId);
                }
                userConfiguration.putString("PASSWORD", mHashMap.get("session"));
            } else { // 非同一账号登录删除mapping相关表信息
                // 查询注册的数据源列表
                ConfigureUtil mConfigure = ConfigureUtil.getInstance();
                // For a source named contacts this clears the contacts, mappings_contacts and
                // syncstatus_contacts stores, so the new account starts without the old account's
                // sync links.
                ArrayList<String> sourcesName = mConfigure.getRegisteSyncSourceName(context);
                for (int i = 0; i < sourcesName.size(); i++) {
                    MappingsPreferences mappings = new MappingsPreferences(context,
                            sourcesName.get(i));
                    mappings.clear();

                    MappingsPreferences syncMappings = new MappingsPreferences(context,
                            "mappings_" + sourcesName.get(i));
                    syncMappings.clear();
                    MappingsPreferences syncStatePreferences = new MappingsPreferences(context,
                            "syncstatus_" + sourcesName.get(i));
                    syncStatePreferences.clear();
                }
            }
            // The photo link stores are cleared on every login, same account or not. Any exception
            // here is ignored so the remaining steps still run.
            try {
                MappingsPreferences mapping = new MappingsPreferences(context,
                        "contacts_photo_down");
                mapping.clear();

                MappingsPreferences up = new MappingsPreferences(context,
                        "contacts_photo_up");
                up.clear();// 清除图像关联表相关表信息
            } catch (Exception e) {
            }

            // Keys are renamed when stored: userid becomes userName, serverid serverId, session
            // sessionId and isnewversion isNewVersion.
            UserInfoPreferences userInfo = new UserInfoPreferences(context,
                    "userinfo");
            HashMap<String, String> userMaps = new HashMap<String, String>();
            userMaps.put("userName", mHashMap.get("userid"));
            userMaps.put("serverId", mHashMap.get("serverid"));
            userMaps.put("sessionId", mHashMap.get("session"));
            userMaps.put("isNewVersion", mHashMap.get("isnewversion"));
            userInfo.putAll(userMaps);
            // Written last, so the next login compares against this account's server id. syncType
            // records the current UserMgr configuration value as a string.
            added.putString("userId", mHashMap.get("serverid"));
  			//同步类型
  			added.putString("syncType",CDataDefine.getInstance().getUserMgrConfiger(context)+"");
        }

        /**
         * Logs obj as text, then delivers. A message from mHandler.obtainMessage() has a target
         * and goes to it. One from Message.obtain() has none and goes through mHandler if set;
         * otherwise it is dropped.
         */
        private void netWorkError(Message message) {
            Log.error(tag, (String) message.obj);
            if (message != null && message.getTarget() != null) {
                message.sendToTarget();
            } else if (mHandler != null) {
                mHandler.sendMessage(message);
            }
        }

        public void sendToPushServer(Context context) {
        }

        /**
         * 注册请求数据
         * 
         */

        private void register() {
            // Registration needs a device IMEI. An empty one posts RET_DEVICE_ERROR straight
            // through mHandler without a null check. Otherwise the screen's name, password and
            // register type go to registerUser.
            Message message = Message.obtain();
            AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(context);
            if (TextUtils.isEmpty(deviceinfo.getImei())) {
                message.what = CDataDefine.RET_DEVICE_ERROR;
                message.arg1 = requestCode;
                message.obj = context.getString(R.string.alert_device_invalid);
                mHandler.sendMessage(message);
            } else {
                final String strUserName = iScreen.getUserName();
                final String strPassword = iScreen.getPassWord();
                final String strRegisterType = iScreen.getRegisterType();
                android.util.Log.e("TTT", "register");
                UserMgr.getUserMgr(context).registerUser(strUserName, strPassword,
                        strRegisterType, new UserMgrCallback() {
                            @Override
                            public void actionRegisterUser(String success, boolean isOk) {

                                // On success the cache holds the new user name, the MD5 of the
                                // password and an empty session id, so no session from an earlier
                                // login remains.
                                if (isOk) {

                                    coolwindata.setUserName(strUserName);
                                    coolwindata.setPassWord(getMD5String(strPassword));
                                    coolwindata.setSessionId("");
                                    coolwindata.save();

                                    message.what = 0; // 注册成功
                                    message.obj = context
                                            .getString(R.string.server_operation_sucess);
                                    message.arg1 = requestCode;
                                    if (mHandler != null) {
                                        mHandler.sendMessage(message);
                                    }
                                } else {
                                    // A failure code maps to text through UserManagerMsg, and a
                                    // non-numeric code gives -1 with the generic network-failure
                                    // text. Every operation below closes with this same pattern.
                                    message.arg1 = requestCode;
                                    try {
                                        message.what = Integer.parseInt(success);
                                        message.obj = (UserManagerMsg.getInstance(context)
                                                .getUserMsgByCode(success));
                                    } catch (Exception ex) {
                                        message.what = -1;
                                        message.obj = context.getString(R.string.net_opeate_failed);
                                    }
                                    netWorkError(message);
                                }
                            }
                        });
            }
        }

        /**
         * 修改用户密码的后台线程
         */
        private void modifyPassword() {
            // Sends the old and new passwords for the cached server id. Only on success is the MD5
            // of the new password stored, so a failed change keeps the old hash.
            Message message = Message.obtain();
            final String strUserName = iScreen.getUserName();
            final String strOldPassWord = iScreen.getPassWord();
            final String strNewPassWord = iScreen.getNewPassWord();
            UserMgr.getUserMgr(context).updateUserPassword(coolwindata.getServerId(),
                    strOldPassWord, strNewPassWord, new UserMgrCallback() {
                        @Override
                        public void actionUpdatePasswordResult(String success, boolean isOk) {
                            if (isOk) {
                                coolwindata.setPassWord(getMD5String(strNewPassWord)); // 保存新密码
                                coolwindata.save();
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.what = 0;// 密码修改成功
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 获取用户密码的后台线程
         */
        private void getPassword() {

            long t1 = System.currentTimeMillis();
            // Requests password recovery by user name and register type. The third argument is a
            // localized string resource. Nothing in coolwindata changes whatever the outcome.
            final Message message = Message.obtain();
            final String strUserName = iScreen.getUserName();
            final String strRegisterType = iScreen.getRegisterType();
            String strConfirmPassWord = context.getString(R.string.set_new_password_get_index);
            UserMgr.getUserMgr(context).getUserPassword(strUserName, strRegisterType,
                    strConfirmPassWord, new UserMgrCallback() {
                        @Override
                        public void actionGetPasswordResult(String success, boolean isOk) {
                            if (isOk) {
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.what = 0;
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 激活用户的后台线程
         */
        private void activity() {

            // Requests activation for the entered name. A value that MatchUtils.isPhone accepts
            // goes to sendBindTelLoginAcitiveCode, and anything else to sendAcitiveLink. Both
            // report success and failure in the same way.
            Message message = Message.obtain();

            String strUserName = iScreen.getUserName();
            if (MatchUtils.isPhone(strUserName)) {
                UserMgr.getUserMgr(context).sendBindTelLoginAcitiveCode(strUserName,
                        new UserMgrCallback() {
                            @Override
                            public void actionSendBindTelLoginActiveLinkResult(String success,
                                    boolean isOk) {
                                if (isOk) {
                                    message.what = 0;
                                    message.obj = context
                                            .getString(R.string.server_operation_sucess);
                                    message.arg1 = requestCode;
                                    if (mHandler != null) {
                                        mHandler.sendMessage(message);
                                    }
                                } else {
                                    message.arg1 = requestCode;
                                    try {
                                        message.what = Integer.parseInt(success);
                                        message.obj = (UserManagerMsg.getInstance(context)
                                                .getUserMsgByCode(success));
                                    } catch (Exception ex) {
                                        message.what = -1;
                                        message.obj = context
                                                .getString(R.string.net_opeate_failed);
                                    }
                                    netWorkError(message);
                                }
                            }
                        });
            } else {
                UserMgr.getUserMgr(context).sendAcitiveLink(strUserName, new UserMgrCallback() {
                    @Override
                    public void actionSendActiveLinkResult(String success, boolean isOk) {
                        if (isOk) {
                            message.what = 0;
                            message.obj = context.getString(R.string.server_operation_sucess);
                            message.arg1 = requestCode;
                            if (mHandler != null) {
                                mHandler.sendMessage(message);
                            }
                        } else {
                            message.arg1 = requestCode;
                            try {
                                message.what = Integer.parseInt(success);
                                message.obj = (UserManagerMsg.getInstance(context)
                                        .getUserMsgByCode(success));
                            } catch (Exception ex) {
                                message.what = -1;
                                message.obj = context.getString(R.string.net_opeate_failed);
                            }
                            netWorkError(message);
                        }
                    }
                });
            }

        }

        /**
         * 验证激活码
         */
        private void codeActivity() {

            // Confirms the entered activation code. It chooses the phone or non-phone UserMgr call
            // with the same isPhone test as activity(), and either success marks the cached
            // account active with "1".
            Message message = Message.obtain();

            String strUserName = iScreen.getUserName();
            iScreen.getActivityType();
            String strCode = iScreen.getActivityCode();

            if (MatchUtils.isPhone(strUserName)) {
                UserMgr.getUserMgr(context).conBindTelLgoinAcitiveCode(strUserName, strCode,
                        new UserMgrCallback() {
                            @Override
                            public void actionConBindTelLoginCodeResult(String success, boolean isOk) {

                                if (isOk) {
                                    coolwindata.setIsActivity("1");
                                    coolwindata.save();
                                    message.what = 0;
                                    message.obj = context
                                            .getString(R.string.server_operation_sucess);
                                    message.arg1 = requestCode;
                                    if (mHandler != null) {
                                        mHandler.sendMessage(message);
                                    }

                                } else {

                                    message.arg1 = requestCode;
                                    try {
                                        message.what = Integer.parseInt(success);
                                        message.obj = (UserManagerMsg.getInstance(context)
                                                .getUserMsgByCode(success));
                                    } catch (Exception ex) {
                                        message.what = -1;
                                        message.obj = context
                                                .getString(R.string.net_opeate_failed);
                                    }
                                    netWorkError(message);
                                }
                            }
                        });
            } else {
                UserMgr.getUserMgr(context).conAcitiveCode(strUserName, strCode,
                        new UserMgrCallback() {
                            @Override
                            public void actionConActiveCodeResult(String success, boolean isOk) {

                                if (isOk) {
                                    coolwindata.setIsActivity("1");
                                    coolwindata.save();
                                    message.what = 0;
                                    message.obj = context
                                            .getString(R.string.server_operation_sucess);
                                    message.arg1 = requestCode;
                                    if (mHandler != null) {
                                        mHandler.sendMessage(message);
                                    }

                                } else {
                                    message.arg1 = requestCode;
                                    try {
                                        message.what = Integer.parseInt(success);
                                        message.obj = (UserManagerMsg.getInstance(context)
                                                .getUserMsgByCode(success));
                                    } catch (Exception ex) {
                                        message.what = -1;
                                        message.obj = context
                                                .getString(R.string.net_opeate_failed);
                                    }
                                    netWorkError(message);
                                }
                            }
                        });
            }
        }
        
        private void getPhoneVidateCode() {

            // Calls registerCell for the entered number with an empty second argument. The reply
            // only reports success or failure and stores nothing.
            Message message = Message.obtain();

            String strUserName = iScreen.getUserName();
            
            UserMgr.getUserMgr(context).registerCell(strUserName,"",new UserMgrCallback() {
				
				@Override
				public void actionRegisterCellResult(String result, boolean success) {
                    if (success) {
                        message.what = 0;
                        message.obj = context
                                .getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(result);
                            message.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(result));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
				}
			});
        }
        
        private void validatePhoneCode() {

            // Checks the code from getVidateCode against the entered number through conCellCode.
            // Nothing is cached on success.
            Message message = Message.obtain();

            String strUserName = iScreen.getUserName();
            
            String vcCode = iScreen.getVidateCode();
            
            UserMgr.getUserMgr(context).conCellCode(strUserName,vcCode,new UserMgrCallback() {
				
				@Override
				public void actionConCellCodeResult(String result, boolean success) {
                    if (success) {
                        message.what = 0;
                        message.obj = context
                                .getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(result);
                            message.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(result));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
				}
			});
        }

        /**
         * 修改用户信息的后台线程
         */
        private void modifyUserdata() {

            // userdata.type selects the single field sent: 1 nickname, 2 mood, 3 sex, 4 birthday,
            // 5 school, 6 company. Any other type sends null. Example: type 2 with mood "busy"
            // sends "busy" for that one field.
            Message message = Message.obtain();
            CUserData userdata = iScreen.getUserdata();
            final String strUserName = userdata.strNickname;
            final String strMood = userdata.strMood;
            final String strBirthday = userdata.strBirthday;
            final String strSex = userdata.strSex;
            final String strSchool = userdata.strSchool;
            final String strCommpany = userdata.strCommpany;
            String values = null;
            switch (userdata.type) { // 数据修改，暂时修改单项
                case 1:
                    values = strUserName;
                    break;

                case 2:
                    values = strMood;
                    break;

                case 3:
                    values = strSex;
                    break;

                case 4:
                    values = strBirthday;
                    break;

                case 5:
                    values = strSchool;
                    break;

                case 6:
                    values = strCommpany;
                    break;
                default:
                    break;
            }
            UserMgr.getUserMgr(context).updateUserSingleInfo("0001", coolwindata.getServerId(),
                    userdata.type, values, new UserMgrCallback() {
                        @Override
                        public void actionUpdateInfoResult(String success, boolean isOk) {

                            // On success all six fields from the screen's CUserData are written to
                            // the cache, not only the one that was sent.
                            if (isOk) {
                                coolwindata.getUserData().strNickname = strUserName; // 保存信息
                                coolwindata.getUserData().strMood = strMood;
                                coolwindata.getUserData().strBirthday = strBirthday;
                                coolwindata.getUserData().strSex = strSex;
                                coolwindata.getUserData().strSchool = strSchool;
                                coolwindata.getUserData().strCommpany = strCommpany;
                                coolwindata.save();
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.what = 0;
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                             
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 解除邮箱绑定
         */
        private void unBindEmail() {
            
            // Unbinds the email for the cached server id; the result arrives through
            // actionUnBindPhone. On success the fields are reread from the bindEmail and
            // bindEmailState keys of UserMgr.getUserInfo() and not cleared locally. With no user
            // map the cache stays as is, but success is still posted.
            Message message = Message.obtain();
            final String email = iScreen.getBindContent(); //获取邮箱数据    

            UserMgr.getUserMgr(context).unBindEmail(coolwindata.getServerId(), email, new UserMgrCallback() {
                @Override
                public void actionUnBindPhone(String success, boolean isOk) {
                    if(isOk){
                        HashMap<String, String> userInfo = UserMgr.getUserMgr(context).getUserInfo();  
                        if(userInfo != null){
                            coolwindata.setBindEmailAddreess(userInfo.get("bindEmail"));
                            coolwindata.setIsActivityBindEmail(userInfo.get("bindEmailState"));
                            coolwindata.save();
                        }
                        message.what = 0;
                        message.obj = context.getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(success);
                            message.obj = (UserManagerMsg.getInstance(context).getUserMsgByCode(success));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
                }
            });
        }
        
        /**
         * 重发激活信号
         */
        private void repeatSendBindLink() {
            // Resends the activation link for the email from getBindContent. No server id is
            // passed, and nothing is cached.
            Message message = Message.obtain();
            final String email = iScreen.getBindContent(); //获取邮箱数据
            UserMgr.getUserMgr(context).sendBindEmailAgainAcitiveLink(email, new UserMgrCallback() {
                @Override
                public void actionSendBindEmailAgainActiveLinkResult(String success, boolean isOk) {
                    if (isOk) {
                        message.what = 0;
                        message.obj = context.getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(success);
                            message.obj = (UserManagerMsg.getInstance(context).getUserMsgByCode(success));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
                }
            });
        }

        /**
         * 绑定邮箱
         * 
         */
        private void bindEmail() {

            // Binding stores the email with state "0". Only vilidateBindEmailCode later sets "1",
            // so a bind has to come before its validation.
            Message message = Message.obtain();
            final String email = iScreen.getBindContent(); // 获取邮箱数据
            UserMgr.getUserMgr(context).bindEmail(coolwindata.getServerId(), email,
                    new UserMgrCallback() {
                        @Override
                        public void actionBindEmailResult(String success, boolean isOk) {

                            if (isOk) {
                                coolwindata.setBindEmailAddreess(email);
                                coolwindata.setIsActivityBindEmail("0");
                                coolwindata.save();
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 验证邮箱激活信号
         */
        private void vilidateBindEmailCode() {
            // Sends the server id, code and email. Success flips the cached email state to "1"
            // without touching the stored address.
            Message message = Message.obtain();
            final String email = iScreen.getBindContent(); // 获取邮箱数据
            String code = iScreen.getActivityCode();
            UserMgr.getUserMgr(context).conBindEmailCode(coolwindata.getServerId(), code, email,
                    new UserMgrCallback() {
                        @Override
                        public void actionConBindEmailCodeResult(String success, boolean isOk) {

                            if (isOk) {
                                coolwindata.setIsActivityBindEmail("1"); // 修改为已激活数据
                                coolwindata.save();

                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }

                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }

                        }
                    });

        }

        /**
         * 绑定手机号
         */
        private void bindMoblie() {
            // Sends the number with an empty third argument. Success caches the number with state
            // "0" until vilidateBindMobileCode confirms it.
            Message message = Message.obtain();
            final String mobilePhone = iScreen.getBindContent(); // 获取手机号数据
            UserMgr.getUserMgr(context).sendBindTel(coolwindata.getServerId(), mobilePhone, "",new UserMgrCallback() {

                        @Override
                        public void actionSendBindTelResult(String success, boolean isOk) {
                            if (isOk) {
                                coolwindata.setBindPhoneNumber(mobilePhone);
                                coolwindata.setIsActivityBindNumber("0"); // 绑定后状态设置为未激活
                                coolwindata.save();
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });

        }
        /**
         * 修改绑定手机号
         */
        private void modifyBindMoblie() {
            // Passes the new number and the currently cached bound number. The callback carries
            // only a code string, so success means exactly "0". Null or empty goes to the failure
            // path, where parseInt throws and -1 results. The cache is not updated here.
            Message message = Message.obtain();
            final String mobilePhone = iScreen.getBindContent(); // 获取手机号数据
            UserMgr.getUserMgr(context).sendModifyBindTel(coolwindata.getServerId(), mobilePhone,coolwindata.getBindMobileNumber(),"", new UserMgrCallback() {

                        @Override
                        public void actionModifyBindTelResult(String success) {
                            if (!TextUtils.isEmpty(success) && success.equals("0")) {
                                
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });

        }
        
        /**
         * 绑定后解接手机号
         */
        private void unBindMoblie() {
            // Like unBindEmail, success rereads the bindTel and bindTelState keys from
            // UserMgr.getUserInfo() and does not clear the fields locally.
            Message message = Message.obtain();
            final String mobilePhone = iScreen.getBindContent(); // 获取手机号数据
            UserMgr.getUserMgr(context).unBindPhone(coolwindata.getServerId(), mobilePhone,
                    new UserMgrCallback() {

                        @Override
                        public void actionUnBindPhone(String success, boolean isOk) {
                            if (isOk) {
                                HashMap<String, String> userInfo = UserMgr.getUserMgr(
                                        context).getUserInfo();
                                if (userInfo != null) {
                                    coolwindata.setBindPhoneNumber(userInfo.get("bindTel"));
                                    coolwindata.setIsActivityBindNumber(userInfo.get("bindTelState"));
                                    coolwindata.save();
                                }
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context).getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context
                                            .getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 验证手机校验码
         */
        private void vilidateBindMobileCode() {

            // Success stores the number again and sets its state to "1", so the cached number
            // matches the one just confirmed.
            Message message = Message.obtain();
            final String mobilePhone = iScreen.getBindContent(); // 获取手机号数据
            String code = iScreen.getActivityCode();

            UserMgr.getUserMgr(context).conBindTelCode(coolwindata.getServerId(), mobilePhone,
                    code, new UserMgrCallback() {
                        @Override
                        public void actionConBindTelCodeResult(String success, boolean isOk) {

                            if (isOk) {
                                coolwindata.setBindPhoneNumber(mobilePhone); // 手机号
                                coolwindata.setIsActivityBindNumber("1"); // 修改为已激活数据
                                coolwindata.save();
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }

                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 获取用户绑定信息
         */
        private void getUserBindInfo() {
            // Copies the email and phone binding fields and the register type from the server;
            // company fields are not changed here. A null result has no code string, so it is
            // reported as -1 with the network-failure text.
            final Message message = Message.obtain();
            UserMgr.getUserMgr(context).getUserBindInfo(coolwindata.getServerId(),
                    new UserMgrCallback() {
                        public void actionGetUserBindInfoResult(IUserBindInfo infos) {
                            if (infos != null) {
                                coolwindata.setIsActivityBindEmail(infos.emailActive);
                                coolwindata.setIsActivityBindNumber(infos.telActive);
                                coolwindata.setBindEmailAddreess(infos.bindEmail);
                                coolwindata.setBindPhoneNumber(infos.bindTel);
                                coolwindata.setRegisterType(infos.registerType);
                                coolwindata.save();

                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                message.what = -1;
                                message.obj = context.getString(R.string.net_opeate_failed);
                                netWorkError(message);
                            }
                        }
                    });

        }

        /**
         * 修改用户头像的后台线程
         */
        private void uploadUserIcon() {

            // The local path must be non-empty and point to an existing file. Otherwise -1 with
            // the file-error text is posted and UserMgr is not called.
            Message message = Message.obtain();
            final String strExtra = iScreen.getLocalPath();
            try {
                if (TextUtils.isEmpty(strExtra)) {
                    message.arg1 = requestCode;
                    message.what = -1;
                    message.obj = context.getString(R.string.upload_head_failed_file_error);
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                    return;
                }
                File temp = new File(strExtra);
                if (temp == null) {
                    message.arg1 = requestCode;
                    message.what = -1;
                    message.obj = context.getString(R.string.upload_head_failed_file_error);
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                    return;
                }
                // exists() catches a path to a missing file before any network call is made.
                if (!temp.exists()) {
                    message.arg1 = requestCode;
                    message.what = -1;
                    message.obj = context.getString(R.string.upload_head_failed_file_error);
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Uploads the file for the cached server id. On success ProxyListener is told that
            // user data changed, after the message has been posted.
            UserMgr.getUserMgr(context).uploadUserIcon(coolwindata.getServerId(), strExtra,
                    new UserMgrCallback() {
                        @Override
                        public void actionUploadUserIcon(String success, boolean isOk) {
                            if (isOk) {
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                                ProxyListener.getIns().userDateChangedProgress();
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 获取用户信息的后台线程
         */
        private void getUserdata() {

            // Fills the cached CUserData object in place before setUserData and save(). Success
            // needs both isOk and a non-null result; anything else parses a code from success.
            Message message = Message.obtain();
            final CUserData userdata = coolwindata.getUserData();
            String strUserName = iScreen.getUserName();

            UserMgr.getUserMgr(context).getUserNetInfo(coolwindata.getServerId(),
                    new UserMgrCallback() {
                        @Override
                        public void actionGetNetUserInfoResult(String success,
                                IUserFiendsInfos userInfos, boolean isOk) {

                            if (isOk && userInfos != null) {
                                userdata.strAddress = userInfos.getAdress();
                                userdata.strBirthday = userInfos.getBirthday();
                                userdata.strCitycode = userInfos.getCity();
                                userdata.strPostcode = userInfos.getPostCode();
                                userdata.strCitycode = userInfos.getCity();
                                // strHoby is filled from getUserMood.
                                userdata.strHoby = userInfos.getUserMood();
                                userdata.strMobile = userInfos.getPhoneNumber();
                                userdata.strNickname = userInfos.getUserCyNickName();
                                userdata.strSex = userInfos.getUserSex();
                                userdata.strSchool = userInfos.getSchool();
                                userdata.strCommpany = userInfos.getCompany();
                                coolwindata.setUserData(userdata);
                                coolwindata.save();

                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.what = 0;
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 绑定公司
         */
        private void bindCompany() {
            // Stores the company email with state "0"; validateBindCompany later sets "1".
            Message message = Message.obtain();
            final String strCompanyEmail = iScreen.getBindContent();
            UserMgr.getUserMgr(context).bindCompany(coolwindata.getServerId(), strCompanyEmail,
                    new UserMgrCallback() {
                        @Override
                        public void actionBindCompanyResult(String success, boolean isOk) {
                            if (isOk) {
                                coolwindata.setBindCompany(strCompanyEmail); // 公司邮箱
                                coolwindata.setIsActivityBindCompany("0"); // 绑定后状态设置为未激活
                                coolwindata.save();
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context.getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        
        /**
         * 解绑公司邮箱
         */
        private void unBindCompany() {
            // Success rereads companyId, companyName, bindCompany and bindCompanyState from
            // UserMgr.getUserInfo(). The result arrives through actionUnBindPhone.
            Message message = Message.obtain();
            final String companyEmail = iScreen.getBindContent(); // 企业邮箱域名

            final String companyId = AndroidCoolwindData.getInstance(context).getCompanyId();
            UserMgr.getUserMgr(context).unBindCompany(coolwindata.getServerId(), companyEmail,
                    new UserMgrCallback() {
                        @Override
                        public void actionUnBindPhone(String success, boolean isOk) {
                            if (isOk) {
                                HashMap<String, String> userInfo = UserMgr.getUserMgr(
                                        context).getUserInfo();
                                if (userInfo != null) {
                                    coolwindata.setCompanyId(userInfo.get("companyId"));
                                    coolwindata.setCompanyName(userInfo.get("companyName"));
                                    coolwindata.setBindCompany(userInfo.get("bindCompany"));
                                    coolwindata.setIsActivityBindCompany(userInfo.get("bindCompanyState"));
                                    coolwindata.save();
                                    List<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean> list = new ArrayList<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean>();
                                    UserInfoBean bean = new UserInfoBean();
                                    bean.setSvrUserId(coolwindata.getServerId());
                                    bean.setUserCompanyId(userInfo.get("companyId"));
                                    list.add(bean);
                                    }

                                message.what = 0;

                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }

                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context
                                            .getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 企业邮箱验证激活码
         */
        private void validateBindCompany() {
            // Success refreshes the company id and name when a user map exists. The company state
            // is set to "1" in every success case.
            Message message = Message.obtain();
            final String companyEmail = iScreen.getBindContent(); // 企业邮箱域名
            String code = iScreen.getActivityCode();
            UserMgr.getUserMgr(context).conbindCompanyCode(coolwindata.getServerId(),
                    companyEmail, code, new UserMgrCallback() {

                        @Override
                        public void actionConBindCompanyCodeResult(String success, boolean isOk) {
                            if (isOk) {
                                HashMap<String, String> userInfo = UserMgr.getUserMgr(
                                        context).getUserInfo();
                                if (userInfo != null) {
                                    coolwindata.setCompanyId(userInfo.get("companyId"));
                                    coolwindata.setCompanyName(userInfo.get("companyName"));
                                }

                                coolwindata.setIsActivityBindCompany("1");
                                coolwindata.save();
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                                
                                List<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean> list = new ArrayList<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean>();
                                UserInfoBean bean = new UserInfoBean();
                                bean.setSvrUserId(coolwindata.getServerId());
                                bean.setUserCompanyId(coolwindata.getCompanyId());
                                list.add(bean);
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context
                                            .getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }

                        }
                    });
        }

        /**
         * 重发企业邮箱激活码
         */
        private void repeatSendBindCompanyCode() {
            // Resends the company activation code. The reply comes through
            // actionSendBindEmailAgainActiveLinkResult, and nothing is cached.
            Message message = Message.obtain();
            String bindEmail = iScreen.getBindContent();
            UserMgr.getUserMgr(context).sendBindCompanyActiviCodeAgain(bindEmail,
                    new UserMgrCallback() {
                        @Override
                        public void actionSendBindEmailAgainActiveLinkResult(String success,
                                boolean isOk) {
                            if (isOk) {
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = requestCode;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.arg1 = requestCode;
                                try {
                                    message.what = Integer.parseInt(success);
                                    message.obj = (UserManagerMsg.getInstance(context)
                                            .getUserMsgByCode(success));
                                } catch (Exception ex) {
                                    message.what = -1;
                                    message.obj = context
                                            .getString(R.string.net_opeate_failed);
                                }
                                netWorkError(message);
                            }
                        }
                    });
        }

        /**
         * 删除未被验证的，绑定微云的公司企业邮箱以及信息
         */
        private void deleteUnValidateCompanyInfo() {
            // Removes a company binding that is not yet validated, by its email. A Message is
            // posted only when isOk is true.
            Message message = Message.obtain();
            final String companyEmail = iScreen.getBindContent(); // 企业邮箱域名

            UserMgr.getUserMgr(context).deleteUnValidateCompanyInfo(companyEmail,
                    new UserMgrCallback() {
                        @Override
                        public void actionDeleteUnvalidateBindCompanyResult(String success,
                                boolean isOk) {
                            if (isOk) {
                                message.what = 0;
                                message.obj = context
                                        .getString(R.string.server_operation_sucess);
                                message.arg1 = 34;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    });
        }
        
        /**
         * The SINA name, its password and the cached server id must all be non-empty. Otherwise -1
         * with the userManagerNetWrong text is posted before any UserMgr call.
         */
        private void bindSinaAccount(){
            final Message msg = Message.obtain();
            String sinaAccount = iScreen.getUserName();
            String password = iScreen.getPassWord();
            String loginId = coolwindata.getServerId();
            if(TextUtils.isEmpty(sinaAccount)||TextUtils.isEmpty(password)||TextUtils.isEmpty(loginId)){
                msg.what = -1;
                msg.arg1 = requestCode;
                msg.obj = context.getString(R.string.userManagerNetWrong);
                netWorkError(msg);
                return;
            }
            UserMgr.getUserMgr(context).bindSinaAccount(loginId, sinaAccount, password, new UserMgrCallback(){
                @Override
                public void actionBindSinaResult(String success, boolean accountActive, boolean isOk) {
                    super.actionBindSinaResult(success, accountActive, isOk);
                    // accountActive takes precedence: the raw success string becomes the text,
                    // with what set to -1. Only then does isOk store the SINA name. Other failures
                    // fall back to the unknown-exception text when the code is not numeric.
                    if(accountActive){
                        msg.what = -1;
                        msg.arg1 = requestCode;
                        msg.obj = success;
                        netWorkError(msg);
                    }
                    else if(isOk){    
                        coolwindata.setBindSinaAddress(sinaAccount);
                        coolwindata.save();
                        msg.what = 0;
                        msg.obj = context.getString(R.string.server_operation_sucess);
                        msg.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }else{
                        msg.arg1 = requestCode;
                        try {
                            msg.what = Integer.parseInt(success);
                            msg.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(success));
                        } catch (Exception ex) {
                            msg.what = -1;
                            msg.obj = context.getString(R.string.client_unkown_exception);
                        }
                        netWorkError(msg);
                    }
                }
            });       
        }
        
        /**
         * Unbinds the name from getBindContent. Success leaves the cached SINA address unchanged.
         */
        private void unBindSinaAccount(){
            final Message msg = Message.obtain();
            String sinaAccount = iScreen.getBindContent();
            UserMgr.getUserMgr(context).unBindSinaAccount(coolwindata.getServerId(), sinaAccount, new UserMgrCallback(){
                @Override
                public void actionUnBindSinaResult(String success, boolean isOk) {
                    super.actionUnBindSinaResult(success, isOk);
                    if(isOk){
                        msg.what = 0;
                        msg.obj = context.getString(R.string.server_operation_sucess);
                        msg.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }else{
                        msg.arg1 = requestCode;
                        try {
                            msg.what = Integer.parseInt(success);
                            msg.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(success));
                        } catch (Exception ex) {
                            msg.what = -1;
                            msg.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(msg);
                    }
                }
            });       
        }

        /**
         * Starts registration for the value from getBindContent.
         */
        private void emailRegister() {
            Message message = Message.obtain();
            final String strUserName = iScreen.getBindContent();
            String smsText = "";
            // A value that isPhone accepts also passes the localized validate_sms_text; any other
            // value passes an empty string.
            if(MatchUtils.isPhone(strUserName)){
                smsText = context.getString(R.string.validate_sms_text);
            }
            UserMgr.getUserMgr(context).emailRegister(strUserName, smsText, new UserMgrCallback(){
                public void actionEmailRegisterResult(String success, boolean isOk) {
                    if (isOk) {
                        message.what = 0;
                        message.obj = context
                                .getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(success);
                            message.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(success));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
                }
            });        
        }
        
        /**
         * Sends the activation code together with the value from getBindContent. Nothing is cached
         * whatever the outcome.
         */
        private void emailRegisterValidate() {
            Message message = Message.obtain();
            final String code = iScreen.getActivityCode();
            final String phoneNumber = iScreen.getBindContent();
            UserMgr.getUserMgr(context).emailRegisterValidate(code, phoneNumber, new UserMgrCallback(){
                public void actionEmailRegisterValidateResult(String success, boolean isOk) {
                    if (isOk) {
                        message.what = 0;
                        message.obj = context
                                .getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(success);
                            message.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(success));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
                }
            });   
        }
        
        /**
         * Finishes registration with name, password and bound email. On "0" it repeats the
         * COOL_WIN login persistence: saveLoginInfo, cache fields, clock check, nickname and
         * success message. It also repeats the bind-info and third-account refresh,
         * AutoSyncService and the browser-history seed. Unlike login, CUserProxyListener is not
         * told and HomeSyncController is not called.
         */
        private void emailRegisterDone() {
            long t1 = System.currentTimeMillis();
            final String strUserName = iScreen.getUserName();
            String strPassword = iScreen.getPassWord();
            final String email = iScreen.getBindContent();
            UserMgr.getUserMgr(context).emailRegisterSetAccount(strUserName,strPassword,email, new UserMgrCallback(){

                @Override
                public void actionEmailRegisterDoneResult(String success, boolean isOk) {
                    if ("0".equals(success)) {
                                HashMap<String, String> userInfo = UserMgr.getUserMgr(
                                        context).getUserInfo();

                                if (userInfo != null) {
                                    saveLoginInfo(userInfo);
                                    AndroidLoginInfo.getInstance(context)
                                            .saveLoginInfoData();
                                    coolwindata.setUserName(userInfo
                                            .get("userid"));
                                    coolwindata.setServerId(userInfo
                                            .get("serverid"));
                                    coolwindata.setSessionId(userInfo
                                            .get("session"));
                                    coolwindata
                                            .setPassWord(getMD5String(strPassword));
                                    coolwindata.setIsActivity(userInfo
                                            .get("activity"));
                                    coolwindata.setPrivatePassword(userInfo
                                            .get("privatepassword"));
                                    coolwindata.setProtectPassword(userInfo
                                            .get("protectpassword"));
                                    coolwindata.setIsfirstLogin(userInfo
                                            .get("firstlogin"));
                                    coolwindata.setSchool(userInfo
                                            .get("school"));
                                    coolwindata.setCommpany(userInfo
                                            .get("company"));
                                    coolwindata.setCompanyId(userInfo
                                            .get("companyId"));
                                    coolwindata.setCompanyName(userInfo
                                            .get("companyName"));
                                    coolwindata.setDepartment(userInfo
                                            .get("department"));
                                    coolwindata.setJobNum(userInfo
                                            .get("jobNum"));
                                    coolwindata.setRealName(userInfo
                                            .get("realName"));
                                    coolwindata.setBindCompany(userInfo
                                            .get("bindCompany"));
                                    coolwindata
                                            .setIsActivityBindCompany(userInfo
                                                    .get("bindCompanyState"));

                                    String serviceTime = userInfo
                                            .get("logintime");
                                    try {
                                        // 服务器时间与本地时间相差超过5分钟
                                        if (Long.valueOf(serviceTime)
                                                - System.currentTimeMillis() > 300000
                                                || System.currentTimeMillis()
                                                        - Long
                                                                .valueOf(serviceTime) > 300000) {
                                            SharedPreferences settings = context
                                                    .getSharedPreferences(
                                                            FLOATWINDOW_SETTINGS,
                                                            Context.MODE_PRIVATE);
                                            SharedPreferences.Editor mEditor = settings
                                                    .edit();
                                            mEditor.putBoolean(
                                                    "ISNEEDTIMECHANGE", true);
                                            mEditor.commit();
                                        }
                                    } catch (Exception e) {
                                    }
                                    String name = userInfo.get("cynickname");
                                    // 设置昵称
                                    CUserData userdata = new CUserData();
                                    if (TextUtils.isEmpty(name)) {
                                        int at = userInfo.get("userid")
                                                .indexOf("@");
                                        if (at == -1) {
                                            userdata.strNickname = userInfo
                                                    .get("userid");
                                        } else {
                                            userdata.strNickname = userInfo
                                                    .get("userid").substring(0,
                                                            at);
                                        }
                                    } else {
                                        userdata.strNickname = name;
                                    }
                                    userdata.strMood = userInfo.get("mood");
                                    coolwindata.setUserData(userdata);
                                    coolwindata.save();
                                    List<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean> userList = new ArrayList<com.zalrelor.android.cooperation.datamanager.bean.UserInfoBean>();

                                    UserInfoBean userinfoBean = new UserInfoBean();
                                    userinfoBean
                                            .setUserNickName(userdata.strNickname);
                                    userinfoBean.setSvrUserId(coolwindata
                                            .getServerId());
                                    userinfoBean
                                            .setUserType(UserInfoBean.Type.TYPE_NORMAL
                                                    .getValue());
                                    String uiconSvrUrl = userInfo.get("iconurl");
                                    android.util.Log.i(tag, "iconUrl:" + uiconSvrUrl);
                                    userinfoBean.setPhoto(uiconSvrUrl);
                                    String companyId = userInfo
                                            .get("companyId");
                                    userinfoBean.setUserCompanyId(companyId);
                                    userList.add(userinfoBean);

                                    // Uses mHandler.obtainMessage(), so allocHandler() must have
                                    // run. Success is posted before the bind and third-account
                                    // lookups update the cache.
                                    Message mesage = mHandler.obtainMessage();
                                    mesage.what = 0;
                                    mesage.arg1 = requestCode;
                                    mesage.obj = context
                                            .getString(R.string.server_operation_sucess);
                                    mesage.sendToTarget();
                                    UserMgr.getUserMgr(context)
                                            .getUserBindInfo(
                                                    coolwindata.getServerId(),
                                                    new UserMgrCallback() {
                                                        public void actionGetUserBindInfoResult(
                                                                IUserBindInfo infos) {
                                                            if (infos != null) {
                                                                coolwindata
                                                                        .setIsActivityBindEmail(infos.emailActive);
                                                                coolwindata
                                                                        .setIsActivityBindNumber(infos.telActive);
                                                                coolwindata
                                                                        .setBindEmailAddreess(infos.bindEmail);
                                                                coolwindata
                                                                        .setBindPhoneNumber(infos.bindTel);
                                                                coolwindata
                                                                        .setBindCompany(infos.bindCompanyEmail);
                                                                if (TextUtils
                                                                        .isEmpty(infos.bindCompanyEmail)) {
                                                                    coolwindata
                                                                            .setIsActivityBindCompany("0");
                                                                } else {
                                                                    coolwindata
                                                                            .setIsActivityBindCompany("1");
                                                                }
                                                                coolwindata
                                                                        .setRegisterType(infos.registerType);
                                                                coolwindata
                                                                        .save();
                                                            }
                                                        }
                                                    });
                                    String loginId = coolwindata.getServerId();
                                    if (!TextUtils.isEmpty(loginId)) {
                                        UserMgr.getUserMgr(context)
                                                .getUserThirdAccount(
                                                        coolwindata
                                                                .getServerId(),
                                                        new UserMgrCallback() {
                                                            @Override
                                                            public void actionGetThirdAccountResult(
                                                                    String msg,
                                                                    boolean success,
                                                                    ILoginUserInfo userInfo) {
                                                                super
                                                                        .actionGetThirdAccountResult(
                                                                                msg,
                                                                                success,
                                                                                userInfo);
                                                                if (success
                                                                        && userInfo != null) {
                                                                    ArrayList<IUserThirdInfo> userThirdInfos = userInfo
                                                                            .getUerThirdInfos();
                                                                    if (userThirdInfos != null) {
                                                                        int iSize = userThirdInfos
                                                                                .size();
                                                                        for (int i = 0; i < iSize; i++) {
                                                                            IUserThirdInfo thirdInfo = userThirdInfos
                                                                                    .get(i);
                                                                            if (thirdInfo != null) {
                                                                                String type = thirdInfo.type;
                                                                                if (type != null
                                                                                        && type
                                                                                                .equals("0")) {
                                                                                    coolwindata
                                                                                            .setBindSinaAddress(thirdInfo.thirdUserName);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });
                                    }

                                    sendToPushServer(context);
                                    Intent serviceIntent = new Intent();
                                    serviceIntent
                                            .setAction("com.gallavio.android.services.AutoSyncService");
                                    serviceIntent.setPackage(context.getPackageName());
                                    context.startService(serviceIntent);

                                    // Same seeding rule as the COOL_WIN login: the timestamp is
                                    // written only when the setting is missing or "0".
                                    if (TextUtils
                                            .isEmpty(Settings.System
                                                    .getString(
                                                            context
                                                                    .getContentResolver(),
                                                            "browser_history_last_upload_time"
                                                                    + loginId))
                                            || "0".equals(Settings.System
                                                    .getString(
                                                            context
                                                                    .getContentResolver(),
                                                            "browser_history_last_upload_time"
                                                                    + loginId))) {
                                        Settings.System.putString(
                                                context.getContentResolver(),
                                                "browser_history_last_upload_time"
                                                        + loginId, String
                                                        .valueOf(System
                                                                .currentTimeMillis()));
                                    }

                                } else {
                                    Message handlerMsg = mHandler
                                            .obtainMessage();
                                    handlerMsg.arg1 = requestCode;
                                    try {
                                        int result = Integer
                                                .parseInt(success);

                                        handlerMsg.what = result;
                                        handlerMsg
                                                .obj = (UserManagerMsg
                                                .getInstance(context)
                                                .getUserMsgByCode(success));
                                    } catch (Exception e) {
                                        handlerMsg.what = requestCode;
                                        handlerMsg
                                                .obj = context
                                                .getString(R.string.net_opeate_failed);

                                    }
                                    netWorkError(handlerMsg);
                                }
                            }else {

                                // A code other than "0" maps to UserManagerMsg text; a non-numeric
                                // code gives -1 with the generic network-failure text.
                                Message handlerMsg = mHandler.obtainMessage();
                                handlerMsg.arg1 = requestCode;
                                try {
                                    int result = Integer.parseInt(success);

                                    handlerMsg.what = result;
                                    handlerMsg
                                            .obj = (UserManagerMsg.getInstance(
                                            context).getUserMsgByCode(success));
                                } catch (Exception e) {
                                    handlerMsg.what = -1;
                                    handlerMsg
                                            .obj = context
                                            .getString(R.string.net_opeate_failed);

                                }

                                netWorkError(handlerMsg);

                            }

                        
                }});
        }

        /**
         * Asks UserMgr for the SMS channel number. Only success or failure is reported; the number
         * itself is not stored here.
         */
        private void getSmsChannleAddress() {
            Message message = Message.obtain();
            UserMgr.getUserMgr(context).getSmsChannelNum(new UserMgrCallback(){
                public void actionGetSmsChannleResult(String success, boolean isOk) {
                    if (isOk) {
                        message.what = 0;
                        message.obj = context
                                .getString(R.string.server_operation_sucess);
                        message.arg1 = requestCode;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(success);
                            message.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(success));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
                }
            });
        }

        /**
         * Logs out. Only on success is AndroidLoginInfo reset, and coolwindata itself is not
         * cleared here.
         */
        private void logout() {
            Message message = Message.obtain();
            iScreen.getUserName();
            UserMgr.getUserMgr(context).userLogOut("0001", new UserMgrCallback() {
                @Override
                public void actionLogOut(boolean isOk, String success) {
                    if (isOk) {
                        AndroidLoginInfo.getInstance(context).reset();
                        message.what = 0;
                        message.arg1 = requestCode;
                        message.obj = context.getString(R.string.server_operation_sucess);
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                        // The push client and the proxy listeners learn of the logout only after
                        // success, and after the message has been posted.
                        PushClientWrapper.sendPushclientLogOut(context, "", "");
                        CUserProxyListener.getIns().onLogoutProgress(context, "10000");
                    } else {
                        message.arg1 = requestCode;
                        try {
                            message.what = Integer.parseInt(success);
                            message.obj = (UserManagerMsg.getInstance(context)
                                    .getUserMsgByCode(success));
                        } catch (Exception ex) {
                            message.what = -1;
                            message.obj = context.getString(R.string.net_opeate_failed);
                        }
                        netWorkError(message);
                    }
                }
            });
        }
    }
    
    /**
     * Returns the MD5 digest of the UTF-8 bytes of str as 32 lowercase hex characters. A null str
     * throws at getBytes. A missing MD5 algorithm ends the process through System.exit(-1).
     */
    public static String getMD5String(String str) {  
        MessageDigest messageDigest = null;  
      
        try {  
            messageDigest = MessageDigest.getInstance("MD5");  
            // reset() clears the digest before the single update, so the result covers only str.
            messageDigest.reset();  
            messageDigest.update(str.getBytes("UTF-8"));  
        } catch (NoSuchAlgorithmException e) {  
            System.out.println("NoSuchAlgorithmException caught!");  
            System.exit(-1);  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
      
        byte[] byteArray = messageDigest.digest();  
      
        StringBuffer md5StrBuff = new StringBuffer();  
      
        for (int i = 0; i < byteArray.length; i++) { 
        	
            // toHexString drops leading zeros, so single-digit values get a "0" prefix to keep two
            // characters per byte. Example: 0x0A gives "a", stored as "0a"; -1 masks to 255 and
            // gives "ff".
            if (Integer.toHexString(HEX & byteArray[i]).length() == 1) {  
                md5StrBuff.append("0").append(Integer.toHexString(HEX & byteArray[i]));
                
            } else {  
                md5StrBuff.append(Integer.toHexString(HEX & byteArray[i]));  
            }  
        }  
      
        return md5StrBuff.toString();  
    }

}
