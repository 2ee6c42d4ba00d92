package com.selrelia.android.usermgr.jar;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.selrelia.android.usermgr.account.UserAccountMgrImpl;
import com.selrelia.android.usermgr.bean.ActivateAccountBean;
import com.selrelia.android.usermgr.bean.BindCellPhoneBean;
import com.selrelia.android.usermgr.bean.BindEmailBean;
import com.selrelia.android.usermgr.bean.BindSNSAccountBean;
import com.selrelia.android.usermgr.bean.CreateIdItem;
import com.selrelia.android.usermgr.bean.Device;
import com.selrelia.android.usermgr.bean.ForgetModPWBean;
import com.selrelia.android.usermgr.bean.GetActivateLinkBean;
import com.selrelia.android.usermgr.bean.GetSmsChannelNumBean;
import com.selrelia.android.usermgr.bean.GetUserScoreInfoBean;
import com.selrelia.android.usermgr.bean.InspectAuthCodeBean;
import com.selrelia.android.usermgr.bean.InspectAuthCodeCellBean;
import com.selrelia.android.usermgr.bean.LoginByUidAndSesIdBean;
import com.selrelia.android.usermgr.bean.LoginReqBean;
import com.selrelia.android.usermgr.bean.LogoutReqBean;
import com.selrelia.android.usermgr.bean.ModPasswordReqBean;
import com.selrelia.android.usermgr.bean.ModUserIconBean;
import com.selrelia.android.usermgr.bean.ModUserInfoReqBean;
import com.selrelia.android.usermgr.bean.ModifyCellPhoneBean;
import com.selrelia.android.usermgr.bean.PasswordRetrieveBean;
import com.selrelia.android.usermgr.bean.PublishStatusBean;
import com.selrelia.android.usermgr.bean.QueryBindBean;
import com.selrelia.android.usermgr.bean.QueryDeviceRelatedBean;
import com.selrelia.android.usermgr.bean.QueryThirdPartyAccountBean;
import com.selrelia.android.usermgr.bean.QuickLoginBean;
import com.selrelia.android.usermgr.bean.ReadyToCreateIdBean;
import com.selrelia.android.usermgr.bean.RegisterAuthCodeCellBean;
import com.selrelia.android.usermgr.bean.RegisterReqBean;
import com.selrelia.android.usermgr.bean.RelateSNSAccountBean;
import com.selrelia.android.usermgr.bean.ReleaseDeviceBean;
import com.selrelia.android.usermgr.bean.SendAuthCodeBean;
import com.selrelia.android.usermgr.bean.SendAuthCodeByBusinessIDBean;
import com.selrelia.android.usermgr.bean.SetNickNameAndPwdBean;
import com.selrelia.android.usermgr.bean.ThirdParty;
import com.selrelia.android.usermgr.bean.UnbindCellPhoneBean;
import com.selrelia.android.usermgr.bean.User;
import com.selrelia.android.usermgr.bean.UserBaseInfoBean;
import com.selrelia.android.usermgr.bean.UserInspectByPasswordBean;
import com.selrelia.android.usermgr.client.bean.IDeviceInfo;
import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.client.bean.IReadyUserItem;
import com.selrelia.android.usermgr.client.bean.IUserBindInfo;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.client.bean.IUserThirdInfo;
import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.controller.UserMgringListener;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.internet.HttpRequest;
import com.selrelia.android.usermgr.internet.Request;
import com.selrelia.android.usermgr.internet.RequestFactory;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.model.ModifyComPwdOperate;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.provider.UserMgrBean;
import com.selrelia.android.usermgr.utils.LogUtils;
import com.selrelia.android.usermgr.utils.LoginInfo;
import com.selrelia.android.usermgr.utils.ProtocolUtils;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Facade of the user centre: each operation sends one protocol message (see ProtocolCode) to the
 * user centre and reports through a UserMgrCallback. Called on the main thread an operation runs on
 * a worker thread; otherwise it runs on the calling thread. The logged-in account is kept in the
 * "usermgr" preferences (SharedPreferencesUtils) and in Android's AccountManager.
 */
public class UserMgr {
	private static final String TAG = "UserMgr";
	/** Return code of success. */
	public static final String SUCCESS = "0";
	/** Local code when no valid answer came back (see UserManagerCode.USER_NET_WRONG_CODE). */
	public static final String NET_ERROR = "1151";
	/** Local code when an operation needs a login and there is none. */
	public static final String NOT_LOGIN = "1125";

	/** The ProtocolCode header value of each operation. */
	public static final class ProtocolCode {
		public static final String REGISTER = "0002";
		public static final String LOGIN = "0003";
		public static final String LOGOUT = "0004";
		public static final String USER_BASE_INFO = "0005";
		public static final String MOD_USER_INFO = "0006";
		public static final String LOGIN_BY_UID_SESSION = "0007";
		public static final String QUERY_BIND = "0008";
		public static final String QUERY_THIRD_PARTY = "0009";
		public static final String QUERY_DEVICES = "0010";
		public static final String RELEASE_DEVICE = "0011";
		public static final String SEND_CELL_CODE = "0012";
		public static final String INSPECT_CELL_CODE = "0013";
		public static final String QUICK_LOGIN = "0014";
		public static final String READY_CREATE_ID = "0015";
		public static final String PASSWORD_RETRIEVE = "0016";
		public static final String FORGET_MOD_PASSWORD = "0017";
		public static final String SET_PASSWORD = "0018";
		public static final String MOD_PASSWORD = "0019";
		public static final String CHECK_PASSWORD = "0020";
		public static final String MOD_USER_ICON = "0021";
		public static final String BIND_EMAIL = "0022";
		public static final String UNBIND = "0023";
		public static final String INSPECT_CODE = "0024";
		public static final String SEND_ACTIVATE_LINK = "0025";
		public static final String BIND_PHONE = "0026";
		public static final String MODIFY_PHONE = "0027";
		public static final String SEND_ACCOUNT_CODE = "0028";
		public static final String ACTIVATE_ACCOUNT = "0029";
		public static final String BIND_COMPANY = "0030";
		public static final String RELATE_SNS = "0031";
		public static final String SNS_LOGIN = "0032";
		public static final String PUBLISH_STATUS = "0033";
		public static final String SMS_CHANNEL = "0034";
		public static final String SCORE_INFO = "0035";
	}

	/** Binding kinds of BIND/UNBIND/INSPECT requests (the Type or ActivateType element). */
	public static final String BIND_TYPE_EMAIL = "1";
	public static final String BIND_TYPE_PHONE = "2";
	public static final String BIND_TYPE_COMPANY = "3";
	/** Broadcasts of the account's login (extras uid, tkt) and logout. */
	public static final String ACTION_UAC_LOGIN = "com.zalrelor.uac.LOGIN";
	public static final String ACTION_UAC_LOGOUT = "com.zalrelor.uac.LOGOUT";
	/** Third-party type of Sina weibo. */
	public static final String THIRD_TYPE_SINA = "0";

	private static final String KEY_QUICK_LOGIN_TYPE = "quickLoginType";
	private static final String KEY_SIM_SERIALS = "simSerials";
	private static final String KEY_SIM_CHANGED = "simChanged";
	private static final String KEY_USERMGR_TYPE = "userMgrType";
	private static final String KEY_DOWNLOAD_TYPE = "downLoadType";
	private static final String KEY_THIRD_ACCOUNTS = "thirdAccounts";
	/** Preferences file whose presence tells the launcher that the profile was refreshed. */
	private static final String PREFS_BAK = "usermgr_bak";

	private final Context mContext;

	private UserMgr(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The facade holds no state of its own beyond the application context. */
	public static UserMgr getUserMgr(Context context) {
		return new UserMgr(context);
	}

	// ---------------------------------------------------------------- transport

	private void execute(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(r, TAG).start();
		} else {
			r.run();
		}
	}

	/**
	 * Sends the bean with the given protocol code and parses the answer as the same class. The
	 * header carries the stored session and server id. Returns null when no answer could be read.
	 */
	private <T extends Message & MessageEx> T send(T bean, String code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ProtocolCode", code);
		LoginInfo info = SharedPreferencesUtils.getLoginInfo(mContext);
		if (info != null) {
			map.put("Session", info.mSession);
			map.put("UserGid", info.mUserServerId);
		}
		bean.setHeader(ProtocolUtils.getHeader(mContext, map));
		try {
			Request req = RequestFactory.getInstance(mContext, HttpRequest.class,
					INetUserMgrImpl.SERVER_URL_KEY_WORD, ProtocolUtils.getMessage(mContext, bean));
			String res = req.open();
			if (res == null) {
				return null;
			}
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) bean.getClass();
			T t = Message.getInstance().getResponse(res, cls);
			return t == null || TextUtils.isEmpty(t.getRtnCode()) ? null : t;
		} catch (UserMgrException e) {
			LogUtils.e(TAG, "request " + code + " failed: " + e.getMessage());
			return null;
		}
	}

	private static String rtn(Message m) {
		return m == null ? NET_ERROR : m.getRtnCode();
	}

	private static boolean ok(String code) {
		return SUCCESS.equals(code);
	}

	private static String md5(String pwd) {
		return EncryptUtils.getMD5String(pwd);
	}

	private LoginInfo login() {
		LoginInfo info = SharedPreferencesUtils.getLoginInfo(mContext);
		return info != null && !TextUtils.isEmpty(info.mSession) ? info : null;
	}

	// ---------------------------------------------------------------- local state

	/**
	 * The logged-in account: userid (account name), serverid, session, the profile and the
	 * bindings. Null when nobody is logged in.
	 */
	public HashMap<String, String> getUserInfo() {
		LoginInfo info = login();
		if (info == null) {
			return null;
		}
		UserMgrBean.UserData d = SharedPreferencesUtils.getUserData(mContext);
		if (d == null) {
			d = new UserMgrBean.UserData();
		}
		UserMgrBean.BindInfo b = SharedPreferencesUtils.getBindInfo(mContext);
		if (b == null) {
			b = new UserMgrBean.BindInfo();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", info.mUserId);
		map.put("serverid", info.mUserServerId);
		map.put("session", info.mSession);
		map.put("password", info.mPassword);
		map.put("firstlogin", info.mFirstLogin);
		map.put("remaintime", info.mRemainTime);
		map.put("logintime", info.mLoginTime);
		map.put("registerType", info.mRegisterType);
		map.put("isnewversion", SharedPreferencesUtils.getIsNewUser(mContext));
		map.put("cynickname", d.mNickName);
		map.put("iconurl", d.mIconUrl);
		map.put("name", d.mName);
		map.put("age", d.mAge);
		map.put("sex", d.mSex);
		map.put("mobile", d.mMobileNumber);
		map.put("tel", d.mTel);
		map.put("email", d.mEmail);
		map.put("birthday", d.mBirthday);
		map.put("address", d.mAddress);
		map.put("postcode", d.mPostCode);
		map.put("citycode", d.mCity);
		map.put("hoby", d.mHobby);
		map.put("mood", d.mHeart);
		map.put("activity", d.mActivate);
		map.put("company", d.mCompany);
		map.put("school", d.mSchool);
		map.put("voiceurl", d.mVoiceUrl);
		map.put("companyId", d.mCompanyId);
		map.put("companyName", d.mCompanyName);
		map.put("department", d.mDepartment);
		map.put("jobNum", d.mJobNum);
		map.put("realName", d.mRealName);
		map.put("comPwd", d.mComPwd);
		map.put("privatepassword", d.mPrivatePassword);
		map.put("protectpassword", d.mProtectPassword);
		map.put("bindEmail", b.mUserBindEmail);
		map.put("bindEmailState", b.mBindEmailState);
		map.put("bindTel", b.mUserBindTel);
		map.put("bindTelState", b.mBindTelState);
		map.put("bindCompany", b.mUserBindCompany);
		map.put("bindCompanyState", b.mBindCompanyState);
		return map;
	}

	public HashMap<String, String> getUserInfoFromPrefrence() {
		return getUserInfo();
	}

	public String getQuickLoginType() {
		return SharedPreferencesUtils.getString(mContext, KEY_QUICK_LOGIN_TYPE);
	}

	public void setQucikLoginType(String type) {
		SharedPreferencesUtils.setString(mContext, KEY_QUICK_LOGIN_TYPE, type);
	}

	public String getPhoneImei() {
		return ProtocolUtils.getDeviceId(mContext);
	}

	public void setPhoneImei(String imei) {
		SharedPreferencesUtils.setExtend1(mContext, imei);
	}

	public void setUserMgrType(int type) {
		SharedPreferencesUtils.setString(mContext, KEY_USERMGR_TYPE, String.valueOf(type));
	}

	public void setUserMgrDownLoadType(String type) {
		SharedPreferencesUtils.setString(mContext, KEY_DOWNLOAD_TYPE, type);
	}

	/** True after setPhoneSimSerialNumber saw other SIM serials than the kept ones. */
	public boolean isPhoneSimChanged() {
		return "1".equals(SharedPreferencesUtils.getString(mContext, KEY_SIM_CHANGED));
	}

	public void restPhoneSimStatus(Context context) {
		SharedPreferencesUtils.setString(mContext, KEY_SIM_CHANGED, "0");
	}

	/** Keeps the current SIM serials; serials that differ from the kept ones mark the SIM as changed. */
	public void setPhoneSimSerialNumber(Context context, List<String> serials) {
		StringBuilder sb = new StringBuilder();
		for (String s : serials) {
			sb.append(s == null ? "" : s).append(';');
		}
		String now = sb.toString();
		String old = SharedPreferencesUtils.getString(mContext, KEY_SIM_SERIALS);
		if (old != null && !old.equals(now)) {
			SharedPreferencesUtils.setString(mContext, KEY_SIM_CHANGED, "1");
		}
		SharedPreferencesUtils.setString(mContext, KEY_SIM_SERIALS, now);
	}

	/** Compares the password with the one kept at login. */
	public void checkPassword(final String password, final UserMgrCallback cb) {
		LoginInfo info = login();
		cb.actionCheckPassword(info != null && password != null && md5(password).equals(info.mPassword));
	}

	// ---------------------------------------------------------------- login / logout

	private void saveLogin(String serverId, String account, String session, String pwdMd5, LoginReqBean res) {
		LoginInfo info = new LoginInfo();
		info.mUserServerId = serverId;
		info.mUserId = account;
		info.mSession = session;
		info.mPassword = pwdMd5;
		if (res != null) {
			info.mFirstLogin = res.mIsFirstLogin;
			info.mRemainTime = res.mRemainTime;
			info.mLoginTime = res.mLoginTime;
			SharedPreferencesUtils.setIsNewUser(mContext, res.mIsNewUser);
		}
		SharedPreferencesUtils.setLoginInfo(mContext, info);
		UserMgrBean.UserData d = SharedPreferencesUtils.getUserData(mContext);
		if (d == null) {
			d = new UserMgrBean.UserData();
		}
		d.mUserId = account;
		d.mComPwd = pwdMd5;
		if (res != null) {
			d.mActivate = res.mIsActivate;
			d.mPrivatePassword = res.mPrivatePassword;
			d.mProtectPassword = res.mProtectedPassword;
		}
		SharedPreferencesUtils.setUserData(mContext, d);
	}

	private void saveUser(User u) {
		if (u == null) {
			return;
		}
		UserMgrBean.UserData d = SharedPreferencesUtils.getUserData(mContext);
		if (d == null) {
			d = new UserMgrBean.UserData();
		}
		d.mNickName = u.mNickName;
		d.mIconUrl = u.mIconUrl;
		d.mName = u.mName;
		d.mAge = u.mAge;
		d.mSex = u.mSex;
		d.mMobileNumber = u.mMobileNo;
		d.mTel = u.mContactTel;
		d.mEmail = u.mEmail;
		d.mBirthday = u.mBirthDay;
		d.mAddress = u.mAddress;
		d.mPostCode = u.mPostCode;
		d.mCity = u.mCityId;
		d.mHobby = u.mHobby;
		d.mHeart = u.mMood;
		d.mCompany = u.mCompany;
		d.mSchool = u.mCollege;
		d.mVoiceUrl = u.mVoiceUrl;
		d.mCompanyId = u.mCompanyId;
		d.mCompanyName = u.mCompanyName;
		d.mDepartment = u.mDepartMent;
		if (!TextUtils.isEmpty(u.mUserStatus)) {
			d.mActivate = u.mUserStatus;
		}
		SharedPreferencesUtils.setUserData(mContext, d);
		UserMgrBean.BindInfo b = SharedPreferencesUtils.getBindInfo(mContext);
		if (b == null) {
			b = new UserMgrBean.BindInfo();
		}
		b.mUserBindEmail = u.mBindEmail;
		b.mBindEmailState = u.mBindEmailStatus;
		b.mUserBindTel = u.mBindPhoneNum;
		b.mBindTelState = u.mBindPhoneNumStatus;
		SharedPreferencesUtils.setBindInfo(mContext, b);
		mContext.getSharedPreferences(PREFS_BAK, Context.MODE_PRIVATE).edit()
				.putLong("updated", System.currentTimeMillis()).commit();
	}

	private static IUserFiendsInfos toFriendsInfo(User u) {
		IUserFiendsInfos f = new IUserFiendsInfos();
		if (u != null) {
			f.userId = u.mUserId;
			f.cyNickName = u.mNickName;
			f.mood = u.mMood;
			f.sex = u.mSex;
			f.birthday = u.mBirthDay;
			f.school = u.mCollege;
			f.company = u.mCompany;
			f.email = u.mEmail;
			f.phoneNumber = u.mMobileNo;
			f.postCode = u.mPostCode;
			f.city = u.mCityId;
			f.adress = u.mAddress;
			f.iconUrl = u.mIconUrl;
		}
		return f;
	}

	/** Fetches the profile of the logged-in user and keeps it. */
	private User refreshUser(String serverId) {
		UserBaseInfoBean bean = new UserBaseInfoBean();
		bean.mUserId = serverId;
		UserBaseInfoBean res = send(bean, ProtocolCode.USER_BASE_INFO);
		if (res != null && ok(res.getRtnCode()) && res.mUser != null) {
			saveUser(res.mUser);
			return res.mUser;
		}
		return null;
	}

	/** Tells the app's account listeners (find phone, sync screens) of a login or logout. */
	private void broadcast(String action, LoginInfo info) {
		Intent intent = new Intent(action);
		intent.setPackage(mContext.getPackageName());
		if (info != null) {
			intent.putExtra("uid", info.mUserServerId);
			intent.putExtra("tkt", info.mSession);
		}
		mContext.sendBroadcast(intent);
	}

	private void addAccount(LoginInfo info) {
		UserMgrBean.UserData d = SharedPreferencesUtils.getUserData(mContext);
		String nick = d != null && !TextUtils.isEmpty(d.mNickName) ? d.mNickName : info.mUserId;
		UserAccountMgrImpl.getAccountMgr().addCYAccount(mContext, info.mUserServerId, info.mUserId,
				info.mPassword, nick, info.mSession, d != null ? d.mIconUrl : null);
		broadcast(ACTION_UAC_LOGIN, info);
	}

	private String doLogin(String businessId, String account, String password) {
		LoginReqBean bean = new LoginReqBean();
		bean.mUserId = account;
		bean.mPassword = password;
		bean.mBusinessID = businessId;
		LoginReqBean res = send(bean, ProtocolCode.LOGIN);
		String code = rtn(res);
		if (ok(code)) {
			SharedPreferencesUtils.clearLogin(mContext);
			saveLogin(res.mUserId, TextUtils.isEmpty(res.mUserName) ? account : res.mUserName,
					res.mSession, md5(password), res);
			refreshUser(res.mUserId);
			addAccount(login());
		}
		return code;
	}

	/** Logs in with account name and password; reports through actionKyhLogin. */
	public void companyLogin(final String businessId, final String account, final String password,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				cb.actionKyhLogin(doLogin(businessId, account, password));
			}
		});
	}

	/** Logs in with a Sina weibo account known to the user centre. */
	public void loginSinaAccount(final String businessId, final String account, final String password,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				BindSNSAccountBean bean = new BindSNSAccountBean();
				bean.mBusinessID = businessId;
				bean.mThirdPartyType = THIRD_TYPE_SINA;
				bean.mThirdPartyUserName = account;
				bean.mSNSPassword = password;
				BindSNSAccountBean res = send(bean, ProtocolCode.SNS_LOGIN);
				String code = rtn(res);
				if (ok(code)) {
					SharedPreferencesUtils.clearLogin(mContext);
					LoginReqBean lr = new LoginReqBean();
					lr.mIsFirstLogin = res.mIsFirstLogin;
					lr.mLoginTime = res.mLoginTime;
					lr.mIsNewUser = res.mIsNewUser;
					lr.mIsActivate = res.mIsActivate;
					saveLogin(res.mUserId, TextUtils.isEmpty(res.mUserName) ? account : res.mUserName,
							res.getHeader() != null ? res.getHeader().mSession : res.mSession, md5(password), lr);
					refreshUser(res.mUserId);
					addAccount(login());
				}
				cb.actionLoginSinaResult(code, res != null && "1".equals(res.mIsNewUser), ok(code));
			}
		});
	}

	/** Refreshes the login of a kept server id and session, and with it the profile. */
	public void loginByUIDAndSession(final String businessId, final String serverId, final String session,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginByUidAndSesIdBean bean = new LoginByUidAndSesIdBean();
				bean.mUserId = serverId;
				bean.mSession = session;
				bean.mBusinessID = businessId;
				LoginByUidAndSesIdBean res = send(bean, ProtocolCode.LOGIN_BY_UID_SESSION);
				String code = rtn(res);
				if (ok(code)) {
					saveUser(res.mUser);
				}
				cb.actionGetNetUserInfoResult(code, toFriendsInfo(res == null ? null : res.mUser), ok(code));
			}
		});
	}

	/** Checks the kept session with the user centre and returns the refreshed user info. */
	public void getInfoByUIDAndSession(final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginInfo info = login();
				if (info == null) {
					cb.actionGetInfoByUidAndSessionResult(NOT_LOGIN, null);
					return;
				}
				LoginByUidAndSesIdBean bean = new LoginByUidAndSesIdBean();
				bean.mUserId = info.mUserServerId;
				bean.mSession = info.mSession;
				bean.mBusinessID = "0001";
				LoginByUidAndSesIdBean res = send(bean, ProtocolCode.LOGIN_BY_UID_SESSION);
				String code = rtn(res);
				if (ok(code)) {
					saveUser(res.mUser);
				}
				cb.actionGetInfoByUidAndSessionResult(code, getUserInfo());
			}
		});
	}

	/** Logs out at the user centre; on success the local login and the Android account go. */
	public void userLogOut(final String businessId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginInfo info = login();
				if (info == null) {
					cb.actionLogOut(false, NOT_LOGIN);
					return;
				}
				LogoutReqBean bean = new LogoutReqBean();
				bean.mUserId = info.mUserServerId;
				bean.mSession = info.mSession;
				bean.mBusinessID = businessId;
				String code = rtn(send(bean, ProtocolCode.LOGOUT));
				if (ok(code)) {
					SharedPreferencesUtils.clearLogin(mContext);
					SharedPreferencesUtils.setString(mContext, KEY_QUICK_LOGIN_TYPE, null);
					SharedPreferencesUtils.setString(mContext, KEY_THIRD_ACCOUNTS, null);
					UserAccountMgrImpl.getAccountMgr().removeAccount(mContext,
							new com.selrelia.android.usermgr.account.UserAccountCallback());
					broadcast(ACTION_UAC_LOGOUT, null);
				}
				cb.actionLogOut(ok(code), code);
			}
		});
	}

	/** Checks a password with the user centre; reports the return code through checkNetPwdResult. */
	public void checkNetPassword(final String businessId, final String serverId, final String password,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				UserInspectByPasswordBean bean = new UserInspectByPasswordBean();
				bean.mUserId = serverId;
				bean.mPasswords = md5(password);
				bean.mType = businessId;
				String code = rtn(send(bean, ProtocolCode.CHECK_PASSWORD));
				if (ok(code)) {
					LoginInfo info = login();
					if (info != null) {
						info.mPassword = md5(password);
						SharedPreferencesUtils.setLoginInfo(mContext, info);
					}
				}
				cb.checkNetPwdResult(code);
			}
		});
	}

	// ---------------------------------------------------------------- registration

	/** Registers an account (name is a phone number or e-mail address) with a password. */
	public void registerUser(final String account, final String password, final String registerType,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				RegisterReqBean bean = new RegisterReqBean();
				bean.mUserId = account;
				bean.mPassword = password;
				bean.mNickName = account;
				bean.mRegisterType = registerType;
				bean.mBusinessID = "0001";
				String code = rtn(send(bean, ProtocolCode.REGISTER));
				cb.actionRegisterUser(code, ok(code));
			}
		});
	}

	/** Asks the user centre to send a registration code by SMS to the phone number. */
	public void registerCell(final String phone, final String smsIndex, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				RegisterAuthCodeCellBean bean = new RegisterAuthCodeCellBean();
				bean.mUserId = phone;
				bean.mCountryCode = smsIndex;
				bean.mBusinessID = "0001";
				String code = rtn(send(bean, ProtocolCode.SEND_CELL_CODE));
				cb.actionRegisterCellResult(code, ok(code));
			}
		});
	}

	private String inspectCellCode(String phone, String authCode, String type) {
		InspectAuthCodeCellBean bean = new InspectAuthCodeCellBean();
		bean.mUserId = phone;
		bean.mAuthCode = authCode;
		bean.mType = type;
		return rtn(send(bean, ProtocolCode.INSPECT_CELL_CODE));
	}

	/** Checks the SMS code sent by registerCell. */
	public void conCellCode(final String phone, final String authCode, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = inspectCellCode(phone, authCode, "0");
				cb.actionConCellCodeResult(code, ok(code));
			}
		});
	}

	private QuickLoginBean quickLoginRequest(String businessId, String phone) {
		QuickLoginBean bean = new QuickLoginBean();
		bean.mUserId = phone;
		bean.mBusinessID = businessId;
		QuickLoginBean res = send(bean, ProtocolCode.QUICK_LOGIN);
		if (res != null && ok(res.getRtnCode()) && res.loginReqBean != null) {
			LoginReqBean lr = res.loginReqBean;
			SharedPreferencesUtils.clearLogin(mContext);
			saveLogin(lr.mUserId, TextUtils.isEmpty(lr.mUserName) ? phone : lr.mUserName, lr.mSession, null, lr);
			refreshUser(lr.mUserId);
			addAccount(login());
		}
		return res;
	}

	/** Logs in by a phone number whose SMS code was checked; an account is created if needed. */
	public void quickLoginByPhone(final String businessId, final String phone, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				QuickLoginBean res = quickLoginRequest(businessId, phone);
				String code = rtn(res);
				LoginInfo info = login();
				cb.actionQuickLoginByPhoneResult(ok(code) && info != null ? info.mUserServerId : code,
						code, ok(code));
			}
		});
	}

	/** Logs in by this device's activated phone number. */
	public void quickLogin(final String businessId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String phone = getPhoneImei();
				QuickLoginBean res = quickLoginRequest(businessId, phone);
				String code = rtn(res);
				LoginInfo info = login();
				// "0": the activated number already had an account; "1": the activation made it
				String type = ok(code) && res.loginReqBean != null && "0".equals(res.loginReqBean.mIsNewUser) ? "0" : "1";
				cb.acitonQuickLoginResult(type, code, ok(code) && info != null ? info.mUserId : phone, ok(code));
			}
		});
	}

	/** Gets the user ids for the given accounts, creating them where needed. */
	public void readyCreateUserId(final ArrayList<IReadyUserItem> items, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				ReadyToCreateIdBean bean = new ReadyToCreateIdBean();
				for (IReadyUserItem it : items) {
					CreateIdItem c = new CreateIdItem();
					c.mAccount = it.accountId;
					c.mType = it.type;
					bean.items.add(c);
				}
				ReadyToCreateIdBean res = send(bean, ProtocolCode.READY_CREATE_ID);
				ArrayList<IReadyUserItem> out = null;
				if (res != null && ok(res.getRtnCode()) && res.items != null) {
					out = new ArrayList<IReadyUserItem>();
					for (CreateIdItem c : res.items) {
						IReadyUserItem it = new IReadyUserItem();
						it.accountId = c.mAccount;
						it.type = c.mType;
						it.userId = c.mUserId;
						out.add(it);
					}
				}
				cb.readyCreateUserIdCallBack(rtn(res), out);
			}
		});
	}

	/** Sends a registration code to an e-mail address or phone number. */
	public void emailRegister(final String account, final String smsText, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				SendAuthCodeByBusinessIDBean bean = new SendAuthCodeByBusinessIDBean();
				bean.mUserName = account;
				bean.mCountryCode = smsText;
				bean.mBusinessID = "0001";
				String code = rtn(send(bean, ProtocolCode.SEND_ACCOUNT_CODE));
				cb.actionEmailRegisterResult(code, ok(code));
			}
		});
	}

	/** Checks the registration code sent by emailRegister. */
	public void emailRegisterValidate(final String authCode, final String account, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = inspectCellCode(account, authCode, "0");
				cb.actionEmailRegisterValidateResult(code, ok(code));
			}
		});
	}

	/**
	 * Creates the checked account with its nickname and password, and logs it in; the account the
	 * quick login made and logged in gets its nickname and first password instead.
	 */
	public void emailRegisterSetAccount(final String nickName, final String password, final String account,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginInfo info = login();
				if (info != null && account.equals(info.mUserId)) {
					String code = setNickNameAndPwd(info.mUserServerId, nickName, password);
					if (ok(code)) {
						refreshUser(info.mUserServerId);
						setQucikLoginType("0");
					}
					cb.actionEmailRegisterDoneResult(code, ok(code));
					return;
				}
				RegisterReqBean bean = new RegisterReqBean();
				bean.mUserId = account;
				bean.mPassword = password;
				bean.mNickName = nickName;
				bean.mRegisterType = account.indexOf('@') >= 0 ? BIND_TYPE_EMAIL : BIND_TYPE_PHONE;
				bean.mBusinessID = "0001";
				String code = rtn(send(bean, ProtocolCode.REGISTER));
				if (ok(code)) {
					code = doLogin("0001", account, password);
				}
				cb.actionEmailRegisterDoneResult(code, ok(code));
			}
		});
	}

	/** Asks the user centre to send the activation link of an account (or e-mail) again; the return code. */
	private String sendActivateLink(String account) {
		GetActivateLinkBean bean = new GetActivateLinkBean();
		bean.mUserId = account;
		bean.mActivateType = 1;
		return rtn(send(bean, ProtocolCode.SEND_ACTIVATE_LINK));
	}

	/** Sends the activation link of an account again. */
	public void sendAcitiveLink(final String account, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = sendActivateLink(account);
				cb.actionSendActiveLinkResult(code, ok(code));
			}
		});
	}

	/** Checks the code the account was sent and, when it holds, activates the account; the return code. */
	private String activate(String account, String authCode) {
		String code = inspectCellCode(account, authCode, "1");
		if (ok(code)) {
			ActivateAccountBean bean = new ActivateAccountBean();
			bean.mUserId = account;
			code = rtn(send(bean, ProtocolCode.ACTIVATE_ACCOUNT));
		}
		return code;
	}

	/** Activates an account with the code it was sent. */
	public void conAcitiveCode(final String account, final String authCode, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = activate(account, authCode);
				cb.actionConActiveCodeResult(code, ok(code));
			}
		});
	}

	/** Sends an activation code by SMS to the phone account. */
	public void sendBindTelLoginAcitiveCode(final String account, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				SendAuthCodeByBusinessIDBean bean = new SendAuthCodeByBusinessIDBean();
				bean.mUserName = account;
				bean.mBusinessID = "0001";
				String code = rtn(send(bean, ProtocolCode.SEND_ACCOUNT_CODE));
				cb.actionSendBindTelLoginActiveLinkResult(code, ok(code));
			}
		});
	}

	/** Activates the phone account with the SMS code. */
	public void conBindTelLgoinAcitiveCode(final String account, final String authCode, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = activate(account, authCode);
				cb.actionConBindTelLoginCodeResult(code, ok(code));
			}
		});
	}

	// ---------------------------------------------------------------- passwords

	/** Changes the password of the logged-in user (protocol 0019, ModifyComPwdOperate). */
	public void updateUserPassword(final String serverId, final String oldPassword, final String newPassword,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				ModPasswordReqBean bean = new ModPasswordReqBean();
				bean.mUserId = serverId;
				bean.mOldPassword = oldPassword;
				bean.mNewPassword = newPassword;
				bean.mType = "0";
				new ModifyComPwdOperate().open(mContext, bean, new UserMgringListener() {
					public void modifyPasswordListener(UserMgrException result) {
						String code = result.getExceptionType() == 0 ? SUCCESS : result.getMessage();
						if (code == null || !code.matches("\\d+")) {
							code = NET_ERROR;
						}
						if (ok(code)) {
							LoginInfo info = login();
							if (info != null) {
								info.mPassword = md5(newPassword);
								SharedPreferencesUtils.setLoginInfo(mContext, info);
							}
						}
						cb.actionUpdatePasswordResult(code, ok(code));
					}
				});
			}
		});
	}

	/** Forgot password: asks the user centre to send a reset code to the account. */
	public void getUserPassword(final String account, final String registerType, final String extra,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				PasswordRetrieveBean bean = new PasswordRetrieveBean();
				bean.mUserId = account;
				String code = rtn(send(bean, ProtocolCode.PASSWORD_RETRIEVE));
				cb.actionGetPasswordResult(code, ok(code));
			}
		});
	}

	/** Sets a new password with the reset code sent by getUserPassword. */
	public void setPwdCode(final String account, final String newPassword, final String authCode,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				ForgetModPWBean bean = new ForgetModPWBean();
				bean.mUserId = account;
				bean.mLinkCode = authCode;
				bean.mNewPassword = newPassword;
				String code = rtn(send(bean, ProtocolCode.FORGET_MOD_PASSWORD));
				cb.actionSetPwdCodeResult(code, ok(code));
			}
		});
	}

	/** Sets the nickname (when given) and the first password of an account made by quick login; the return code. */
	private String setNickNameAndPwd(String serverId, String nickName, String password) {
		SetNickNameAndPwdBean bean = new SetNickNameAndPwdBean();
		bean.mUserId = serverId;
		bean.mNickName = nickName;
		bean.mPassWord = md5(password);
		String code = rtn(send(bean, ProtocolCode.SET_PASSWORD));
		if (ok(code)) {
			LoginInfo info = login();
			if (info != null) {
				info.mPassword = md5(password);
				SharedPreferencesUtils.setLoginInfo(mContext, info);
			}
			UserAccountMgrImpl.getAccountMgr().setAccountPassword(mContext, md5(password));
		}
		return code;
	}

	/** Sets the first password of an account made by quick login. */
	public void setPassword(final String serverId, final String password, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = setNickNameAndPwd(serverId, null, password);
				cb.actionSetPasswordResult(code, ok(code));
			}
		});
	}

	// ---------------------------------------------------------------- profile

	/** Fetches a user's profile (kept when it is the logged-in user's). */
	public void getUserNetInfo(final String serverId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				UserBaseInfoBean bean = new UserBaseInfoBean();
				bean.mUserId = serverId;
				UserBaseInfoBean res = send(bean, ProtocolCode.USER_BASE_INFO);
				String code = rtn(res);
				LoginInfo info = login();
				if (ok(code) && info != null && serverId != null && serverId.equals(info.mUserServerId)) {
					saveUser(res.mUser);
				}
				cb.actionGetNetUserInfoResult(code, ok(code) ? toFriendsInfo(res.mUser) : null, ok(code));
			}
		});
	}

	/**
	 * Changes one profile field; type is CUserData's field kind (1 nickname, 2 mood, 3 sex,
	 * 4 birthday, 5 school, 6 company).
	 */
	public void updateUserSingleInfo(final String businessId, final String serverId, final int type,
			final String value, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				User u = new User();
				u.mUserId = serverId;
				switch (type) {
				case 1: u.mNickName = value; break;
				case 2: u.mMood = value; break;
				case 3: u.mSex = value; break;
				case 4: u.mBirthDay = value; break;
				case 5: u.mCollege = value; break;
				case 6: u.mCompany = value; break;
				default: break;
				}
				ModUserInfoReqBean bean = new ModUserInfoReqBean();
				bean.mUser = u;
				String code = rtn(send(bean, ProtocolCode.MOD_USER_INFO));
				if (ok(code)) {
					refreshUser(serverId);
				}
				cb.actionUpdateInfoResult(code, ok(code));
			}
		});
	}

	/** Sets the user's icon to the given picture path or address. */
	public void uploadUserIcon(final String serverId, final String iconPath, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				ModUserIconBean bean = new ModUserIconBean();
				bean.mUserId = serverId;
				bean.mIconUrl = iconPath;
				bean.mFileType = iconPath != null && iconPath.lastIndexOf('.') > 0
						? iconPath.substring(iconPath.lastIndexOf('.') + 1) : "";
				String code = rtn(send(bean, ProtocolCode.MOD_USER_ICON));
				if (ok(code)) {
					refreshUser(serverId);
					UserAccountMgrImpl.getAccountMgr().setAccountFaceUrl(mContext, iconPath);
				}
				cb.actionUploadUserIcon(code, ok(code));
			}
		});
	}

	public void getUserScoreInfo(final String businessId, final String serverId, final String type,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				GetUserScoreInfoBean bean = new GetUserScoreInfoBean();
				bean.mBusinessID = businessId;
				bean.mUserId = serverId;
				bean.mType = type;
				GetUserScoreInfoBean res = send(bean, ProtocolCode.SCORE_INFO);
				String code = rtn(res);
				cb.actionGetUserScoreInfoResult(code, res == null ? null : res.mScore,
						res == null ? null : res.mTitle, ok(code));
			}
		});
	}

	public void getSmsChannelNum(final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				GetSmsChannelNumBean bean = new GetSmsChannelNumBean();
				GetSmsChannelNumBean res = send(bean, ProtocolCode.SMS_CHANNEL);
				String code = rtn(res);
				if (ok(code) && !TextUtils.isEmpty(res.mSmsNums)) {
					// the activation text: this device's id, which the quick login then sends
					SmsManager.getDefault().sendTextMessage(res.mSmsNums, null, getPhoneImei(), null, null);
				}
				cb.actionGetSmsChannleResult(ok(code) && res.mSmsNums != null ? res.mSmsNums.toString() : code,
						ok(code));
			}
		});
	}

	// ---------------------------------------------------------------- bindings

	/** The e-mail, phone and company bindings of the user; null when they could not be read. */
	public void getUserBindInfo(final String serverId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				QueryBindBean bean = new QueryBindBean();
				bean.mUserId = serverId;
				QueryBindBean res = send(bean, ProtocolCode.QUERY_BIND);
				IUserBindInfo infos = null;
				if (res != null && ok(res.getRtnCode())) {
					infos = new IUserBindInfo();
					UserMgrBean.BindInfo b = SharedPreferencesUtils.getBindInfo(mContext);
					if (b == null) {
						b = new UserMgrBean.BindInfo();
					}
					infos.bindTel = b.mUserBindTel = res.mPhoneNum;
					infos.telActive = b.mBindTelState = res.mPhoneActive;
					infos.emailActive = b.mBindEmailState = res.mEmailActive;
					infos.bindCompanyEmail = b.mUserBindCompany = res.mCompanyEmail;
					b.mBindCompanyState = TextUtils.isEmpty(res.mCompanyEmail) ? "0" : "1";
					infos.registerType = b.mRegisterType = res.mRegisterType;
					infos.bindEmail = b.mUserBindEmail;
					if (login() != null) {
						SharedPreferencesUtils.setBindInfo(mContext, b);
					}
				}
				cb.actionGetUserBindInfoResult(infos);
			}
		});
	}

	private void updateBind(String kind, String value, String state) {
		UserMgrBean.BindInfo b = SharedPreferencesUtils.getBindInfo(mContext);
		if (b == null) {
			b = new UserMgrBean.BindInfo();
		}
		if (BIND_TYPE_EMAIL.equals(kind)) {
			b.mUserBindEmail = value;
			b.mBindEmailState = state;
		} else if (BIND_TYPE_PHONE.equals(kind)) {
			b.mUserBindTel = value;
			b.mBindTelState = state;
		} else {
			b.mUserBindCompany = value;
			b.mBindCompanyState = state;
		}
		SharedPreferencesUtils.setBindInfo(mContext, b);
	}

	private String unbind(String serverId, String account, String kind) {
		UnbindCellPhoneBean bean = new UnbindCellPhoneBean();
		bean.mUserId = serverId;
		bean.mAccountName = account;
		bean.mAccountType = kind;
		String code = rtn(send(bean, ProtocolCode.UNBIND));
		if (ok(code)) {
			updateBind(kind, null, "0");
		}
		return code;
	}

	private String inspectBindCode(String serverId, String account, String authCode, String kind) {
		InspectAuthCodeBean bean = new InspectAuthCodeBean();
		bean.mUserId = serverId;
		bean.mPassword = account;
		bean.mAuthCode = authCode;
		String code = rtn(send(bean, ProtocolCode.INSPECT_CODE));
		if (ok(code)) {
			updateBind(kind, account, "1");
		}
		return code;
	}

	/** Binds an e-mail address; the user centre sends it an activation code. */
	public void bindEmail(final String serverId, final String email, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				BindEmailBean bean = new BindEmailBean();
				bean.mUserId = serverId;
				bean.mUserEmail = email;
				bean.mActiveType = BIND_TYPE_EMAIL;
				String code = rtn(send(bean, ProtocolCode.BIND_EMAIL));
				if (ok(code)) {
					updateBind(BIND_TYPE_EMAIL, email, "0");
				}
				cb.actionBindEmailResult(code, ok(code));
			}
		});
	}

	public void conBindEmailCode(final String serverId, final String authCode, final String email,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = inspectBindCode(serverId, email, authCode, BIND_TYPE_EMAIL);
				cb.actionConBindEmailCodeResult(code, ok(code));
			}
		});
	}

	public void sendBindEmailAgainAcitiveLink(final String email, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = sendActivateLink(email);
				cb.actionSendBindEmailAgainActiveLinkResult(code, ok(code));
			}
		});
	}

	/** Unbinds the e-mail address; reports through actionUnBindPhone like every unbind. */
	public void unBindEmail(final String serverId, final String email, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = unbind(serverId, email, BIND_TYPE_EMAIL);
				cb.actionUnBindPhone(code, ok(code));
			}
		});
	}

	/** Binds a phone number; the user centre sends it a code by SMS. */
	public void sendBindTel(final String serverId, final String phone, final String businessId,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				BindCellPhoneBean bean = new BindCellPhoneBean();
				bean.mUserId = serverId;
				bean.mPhoneNumber = phone;
				bean.mBusinessID = businessId;
				String code = rtn(send(bean, ProtocolCode.BIND_PHONE));
				cb.actionSendBindTelResult(code, ok(code));
			}
		});
	}

	/** Replaces the bound phone number; the new one is sent a code by SMS. */
	public void sendModifyBindTel(final String serverId, final String newPhone, final String oldPhone,
			final String businessId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				ModifyCellPhoneBean bean = new ModifyCellPhoneBean();
				bean.mUserId = serverId;
				bean.mNewPhoneNumber = newPhone;
				bean.mOldPhoneNumber = oldPhone;
				cb.actionModifyBindTelResult(rtn(send(bean, ProtocolCode.MODIFY_PHONE)));
			}
		});
	}

	public void conBindTelCode(final String serverId, final String phone, final String authCode,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = inspectBindCode(serverId, phone, authCode, BIND_TYPE_PHONE);
				cb.actionConBindTelCodeResult(code, ok(code));
			}
		});
	}

	public void unBindPhone(final String serverId, final String phone, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = unbind(serverId, phone, BIND_TYPE_PHONE);
				cb.actionUnBindPhone(code, ok(code));
			}
		});
	}

	/** Binds a company e-mail address; the user centre sends it a code. */
	public void bindCompany(final String serverId, final String companyEmail, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = sendCompanyCode(serverId, companyEmail);
				if (ok(code)) {
					updateBind(BIND_TYPE_COMPANY, companyEmail, "0");
				}
				cb.actionBindCompanyResult(code, ok(code));
			}
		});
	}

	private String sendCompanyCode(String serverId, String companyEmail) {
		SendAuthCodeBean bean = new SendAuthCodeBean();
		bean.mUserId = companyEmail;
		bean.mActiveType = BIND_TYPE_COMPANY;
		return rtn(send(bean, ProtocolCode.BIND_COMPANY));
	}

	public void sendBindCompanyActiviCodeAgain(final String companyEmail, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginInfo info = login();
				String code = info == null ? NOT_LOGIN : sendCompanyCode(info.mUserServerId, companyEmail);
				cb.actionSendBindEmailAgainActiveLinkResult(code, ok(code));
			}
		});
	}

	public void conbindCompanyCode(final String serverId, final String companyEmail, final String authCode,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = inspectBindCode(serverId, companyEmail, authCode, BIND_TYPE_COMPANY);
				cb.actionConBindCompanyCodeResult(code, ok(code));
			}
		});
	}

	public void unBindCompany(final String serverId, final String companyEmail, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = unbind(serverId, companyEmail, BIND_TYPE_COMPANY);
				cb.actionUnBindPhone(code, ok(code));
			}
		});
	}

	/** Drops a company binding that was never confirmed. */
	public void deleteUnValidateCompanyInfo(final String companyEmail, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginInfo info = login();
				String code = info == null ? NOT_LOGIN : unbind(info.mUserServerId, companyEmail, BIND_TYPE_COMPANY);
				cb.actionDeleteUnvalidateBindCompanyResult(code, ok(code));
			}
		});
	}

	// ---------------------------------------------------------------- third-party accounts

	private ILoginUserInfo thirdInfo(List<ThirdParty> list) {
		ILoginUserInfo info = new ILoginUserInfo();
		if (list != null) {
			for (ThirdParty t : list) {
				IUserThirdInfo i = new IUserThirdInfo();
				i.type = t.mThirdPartyType;
				i.thirdUserName = t.mThirdPartyUserName;
				i.thirdId = t.mThirdPartyID;
				info.getUerThirdInfos().add(i);
			}
		}
		return info;
	}

	/** The third-party accounts tied to the user, as the user centre has them; kept locally too. */
	public void getUserThirdAccount(final String serverId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				QueryThirdPartyAccountBean bean = new QueryThirdPartyAccountBean();
				bean.mUserId = serverId;
				QueryThirdPartyAccountBean res = send(bean, ProtocolCode.QUERY_THIRD_PARTY);
				String code = rtn(res);
				ILoginUserInfo info = null;
				if (ok(code)) {
					info = thirdInfo(res.mAccountList);
					StringBuilder sb = new StringBuilder();
					for (IUserThirdInfo t : info.getUerThirdInfos()) {
						sb.append(t.type).append('\t').append(t.thirdUserName).append('\n');
					}
					SharedPreferencesUtils.setString(mContext, KEY_THIRD_ACCOUNTS, sb.toString());
				}
				cb.actionGetThirdAccountResult(code, ok(code), info);
			}
		});
	}

	/** The third-party accounts kept by the last getUserThirdAccount. */
	public void getUserLocalThirdAccount(String serverId, UserMgrCallback cb) {
		ILoginUserInfo info = new ILoginUserInfo();
		String kept = SharedPreferencesUtils.getString(mContext, KEY_THIRD_ACCOUNTS);
		if (kept != null) {
			for (String line : kept.split("\n")) {
				String[] p = line.split("\t", -1);
				if (p.length == 2) {
					IUserThirdInfo i = new IUserThirdInfo();
					i.type = p[0];
					i.thirdUserName = p[1];
					info.getUerThirdInfos().add(i);
				}
			}
		}
		cb.acitonGetLocalThirdAccountResult(info);
	}

	private String relateSina(String serverId, String account, String password, String handleType) {
		RelateSNSAccountBean bean = new RelateSNSAccountBean();
		bean.mUserId = serverId;
		bean.mThirdPartyType = THIRD_TYPE_SINA;
		bean.mThirdPartyUserName = account;
		bean.mThirdPartyPassword = password;
		bean.mHandleType = handleType;
		return rtn(send(bean, ProtocolCode.RELATE_SNS));
	}

	public void bindSinaAccount(final String serverId, final String account, final String password,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = relateSina(serverId, account, password, "0");
				cb.actionBindSinaResult(code, ok(code), ok(code));
			}
		});
	}

	public void unBindSinaAccount(final String serverId, final String account, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				String code = relateSina(serverId, account, null, "1");
				cb.actionUnBindSinaResult(code, ok(code));
			}
		});
	}

	/** Publishes a status with a picture on the bound Sina weibo account. */
	public void bindSinaAccountPushStatus(final String businessId, final String account, final String password,
			final String info, final String picturePath, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				LoginInfo login = login();
				PublishStatusBean bean = new PublishStatusBean();
				bean.mUserId = login == null ? account : login.mUserServerId;
				String code = rtn(send(bean, ProtocolCode.PUBLISH_STATUS));
				cb.actionPushSinaWeiboStatusResult(code, ok(code));
			}
		});
	}

	// ---------------------------------------------------------------- devices

	/** The devices logged into the account. */
	public void getDeviceList(final String serverId, final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				QueryDeviceRelatedBean bean = new QueryDeviceRelatedBean();
				bean.mUserId = serverId;
				LoginInfo info = login();
				bean.mPassword = info == null ? null : info.mPassword;
				bean.mMD5avalible = false;
				QueryDeviceRelatedBean res = send(bean, ProtocolCode.QUERY_DEVICES);
				ILoginUserInfo out = null;
				if (res != null && ok(res.getRtnCode())) {
					out = new ILoginUserInfo();
					for (Device d : res.mDevices) {
						IDeviceInfo i = new IDeviceInfo();
						i.imei = d.mDeviceId;
						i.deviceName = d.mDeviceName;
						i.type = d.mMyDevice;
						i.state = d.mHasStopped;
						i.bindDate = d.mBindDate;
						out.getUserBindDeviceInfos().add(i);
					}
				}
				cb.actionGetUserBindDevices(out);
			}
		});
	}

	/** Stops ("4", or "3" clearing its data) or activates a device of the account. */
	public void stropOrActiveDevice(final String serverId, final String deviceId, final String type,
			final UserMgrCallback cb) {
		execute(new Runnable() {
			public void run() {
				ReleaseDeviceBean bean = new ReleaseDeviceBean();
				bean.mUserId = serverId;
				bean.mDeviceId = deviceId;
				bean.mType = type;
				bean.mIsClearUserdata = "3".equals(type) ? "1" : "0";
				String code = rtn(send(bean, ProtocolCode.RELEASE_DEVICE));
				cb.actionStopOrActiveDevices(code, ok(code));
			}
		});
	}
}
