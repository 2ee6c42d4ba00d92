/*
 * Keeps the signed-in user's account, binding and profile values in one process-wide instance,
 * filled from the user manager's local user map or, when that map is null in loadEx, from a
 * session-based server query. load and loadEx copy the same keys into plain fields and a CUserData
 * holder and derive a nickname. They then ask for local third-party accounts by serverId, and only
 * that callback writes bindSinaAddress. reset wipes and persists the configer store before
 * reloading, and the backup getters read that store directly instead of the fields. Many setters
 * ignore null so a missing value cannot erase a stored one, but several assign unconditionally.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.text.TextUtils;

import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.client.bean.IUserThirdInfo;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single shared instance: all callers reach it through getInstance, and dispose drops it so the
 * next getInstance builds a fresh one with a new configer.
 */
public class AndroidCoolwindData {
	/**
	 * Keys used both to read the user-info maps returned by UserMgr and, for the user id, password
	 * and device id, to read and write the configer store.
	 */
	public static final String KEY_HOST_URL = "host";
	public static final String KEY_USERID = "userid";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_SESSION = "session";
	public static final String KEY_PRIVATE_PASSWORD = "privatepassword";
	public static final String KEY_PROTECTED_PASSWORD = "protectpassword";
	public static final String KEY_ISFIRSTLOGIN = "firstlogin";
	public static final String KEY_DEVICEID = "deviceid";
	public static final String KEY_SERVERID = "serverid";
	public static final String KEY_ACTIVITY = "activity";
	public static final String KEY_RET_TIME = "rettime";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_CITYCODE = "citycode";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_MOOD = "mood";
	public static final String KEY_HOBY = "hoby";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_AGE = "age";
	public static final String KEY_TEL = "tel";
	public static final String KEY_POSTCODE = "postcode";
	public static final String KEY_SEX = "sex";
	public static final String KEY_COMMPANY = "company";
	public static final String KEY_SCHOOL = "school";
	public static final String KEY_BIND_PHONENUMBER = "bindTel";
	public static final String KEY_BIND_EMAIL = "bindEmail";
	public static final String KEY_BIND_SINAACCOUNT = "bindSina";
	public static final String KEY_BIND_COMPANY = "bindCompany";
	public static final String KEY_IS_GOT_BIND_INFO = "isgetbindinfo";
	public static final String KEY_IS_ACTIVITY_BIND_PHONENUMBER = "bindTelState";
	public static final String KEY_IS_ACTIVITY_BIND_EMAIL = "bindEmailState";
	public static final String KEY_IS_ACTIVITY_BIND_COMPANY = "bindCompanyState";
	public static final String KEY_ISNEWVERSION = "isnewversion";
	public static final String KEY_REGISTER_TYPE = "registerType";
	public static final String KEY_COMPANY_ID = "companyId";
	public static final String KEY_COMPANY_NAME = "companyName";
	public static final String KEY_DEPARTMENT = "department";
	public static final String KEY_JOB_NUM = "jobNum";
	public static final String KEY_REAL_NAME = "realName";
	
	
	
	/**
	 * Created lazily in getInstance and cleared only by dispose; holders of an old reference keep
	 * using the old object after dispose.
	 */
	private static AndroidCoolwindData instance = null;
	private String photo = null; // 用户头像
	private String strUserName = null; // 用户名
	private String strPassword = null; // 用户密码
	private String strHostUrl = null; // 用户URL
	/**
	 * Stays null until load, loadEx or setUserData runs, because the constructor loads nothing.
	 */
	private CUserData mUserData = null; //用户数据
	/**
	 * Public session and password fields are written directly by the load methods; setSessionId is
	 * the only setter here that can put null back.
	 */
	public String strSession = null;
	public String strPrivatePassword = null;
	public String strProtectPassword = null;
	public String isActivity = null;
	private String retTime = null;
	/**
	 * Kept as a string; setIsfirstLogin refuses both null and empty input.
	 */
	private String strIsfirstLogin = null;
	private String strDeviceId = null;
	private AndroidUserConfiger configer = null;
	private boolean isLoaded = false;
	private Context mContext = null;
	/**
	 * Also the id used for the third-party account lookup at the end of each load path.
	 */
	private String serverId; 
	private String bindPhoneNumber;
	private String bindEmailAddreess;
	private String isActivityBindNumber;
	private String isActivityBindEmail;
	private String bindSinaAddress;
	private String bindCompany;
	private String isActivityBindCompany;
	/**
	 * Separate from mUserData.strSchool and strCommpany: the load methods fill the CUserData
	 * copies, and these two change only through their setters.
	 */
	private String school;
	private String commpany;
	/**
	 * In-memory flag only; nothing here reads or writes it except its getter and setter.
	 */
	private boolean isLogOuting = false;
	private String registerType;
	private String mCompanyId;
	private String mCompanyName;
	private String mDepartment;
	private String mRealName;
	private String mJobNum;
	private String comPwd;
	
	/**
	 * Private so that getInstance is the only way in; it receives the application context and
	 * creates the backing config store.
	 */
	private AndroidCoolwindData(Context context) {
		super();
		configer = new AndroidUserConfiger(context);
		mContext = context;
	}
	
	/**
	 * Clears and persists the store first, so the following load runs after the cleared state has
	 * been saved.
	 */
	public void reset() {
		configer.clear();
		configer.save();
		isLoaded = false;
		load();
	}
	public void save() {
	}
	
	/**
	 * Two paths. With a local map, fields are copied synchronously and the method returns;
	 * otherwise nothing changes until the server callback reports result "0". Unlike load, it
	 * reuses an existing mUserData and copies neither isnewversion nor iconurl.
	 */
	public void loadEx() {

		// 获取新上传的用户信息、查询本地用户信息
		HashMap<String, String> mHashMap = UserMgr.getUserMgr(mContext).getUserInfo();
		
		if(mHashMap != null){
			if (mUserData == null) {
				mUserData = new CUserData();
			}
			
			if (mUserData != null && mHashMap != null) {
				mUserData.strAddress = mHashMap.get("address");
				mUserData.strAge = mHashMap.get("age");
				mUserData.strBirthday = mHashMap.get("birthday");
				mUserData.strCitycode = mHashMap.get("citycode");
				mUserData.strEmail = mHashMap.get("email");
				mUserData.strHoby =  mHashMap.get("hoby");
				mUserData.strMood =  mHashMap.get("mood");
				mUserData.strMobile =  mHashMap.get("mobile");
				mUserData.strSchool =  mHashMap.get("school");
				mUserData.strCommpany =  mHashMap.get("company");
				
				// Nickname rule: a non-empty cynickname wins; otherwise the userid up to the first
				// "@" is used, e.g. "abc@xyz" gives "abc" and "abc" gives "abc". If both are
				// empty, strNickname keeps whatever value the reused mUserData already had.
				String strNick = mHashMap.get("cynickname");
			    if(TextUtils.isEmpty(strNick)) {
			    	String strid = mHashMap.get("userid");
			    	if (!TextUtils.isEmpty(strid)) {
						int site = mHashMap.get("userid").indexOf("@");
						if (site == -1) {
							mUserData.strNickname = mHashMap.get("userid");
						} else {
							mUserData.strNickname = mHashMap.get("userid").substring(0, site);
						}
			    	}
				}else {
					mUserData.strNickname = strNick; 
				}
			    
			    mUserData.strPostcode =  mHashMap.get("postcode");
				mUserData.strSex =  mHashMap.get("sex");
				mUserData.strTel =  mHashMap.get("tel");
			}
			
			if (mHashMap != null) {
				strHostUrl = mHashMap.get(KEY_HOST_URL); 
				strUserName = mHashMap.get(KEY_USERID); 
				strPassword = mHashMap.get(KEY_PASSWORD); 
				strSession = mHashMap.get(KEY_SESSION);
				strPrivatePassword = mHashMap.get(KEY_PRIVATE_PASSWORD);
				strProtectPassword = mHashMap.get(KEY_PROTECTED_PASSWORD);
				isActivity = mHashMap.get(KEY_ACTIVITY);
				retTime = mHashMap.get(KEY_RET_TIME);
				strIsfirstLogin = mHashMap.get(KEY_ISFIRSTLOGIN);
				strDeviceId = mHashMap.get(KEY_DEVICEID);
				serverId = mHashMap.get(KEY_SERVERID);
				bindEmailAddreess = mHashMap.get(KEY_BIND_EMAIL);
				bindPhoneNumber = mHashMap.get(KEY_BIND_PHONENUMBER);
				isActivityBindEmail = mHashMap.get(KEY_IS_ACTIVITY_BIND_EMAIL);
				isActivityBindNumber = mHashMap.get(KEY_IS_ACTIVITY_BIND_PHONENUMBER);
				isActivityBindCompany = mHashMap.get(KEY_IS_ACTIVITY_BIND_COMPANY);
				bindCompany = mHashMap.get(KEY_BIND_COMPANY);
				mCompanyId = mHashMap.get(KEY_COMPANY_ID);
				mCompanyName = mHashMap.get(KEY_COMPANY_NAME);
				mDepartment = mHashMap.get(KEY_DEPARTMENT);
				mJobNum = mHashMap.get(KEY_JOB_NUM);
				mRealName = mHashMap.get(KEY_REAL_NAME);
				registerType = mHashMap.get(KEY_REGISTER_TYPE);
				comPwd = mHashMap.get("comPwd");
			} else {
				strSession = null;
			}
			
			// Runs only when the map supplied a non-empty serverId. Each entry of type "0"
			// overwrites bindSinaAddress, so with several such entries the last one wins, and with
			// none the previous value stays.
			if(!TextUtils.isEmpty(serverId)){
				UserMgr.getUserMgr(mContext).getUserLocalThirdAccount(serverId, new UserMgrCallback(){

					@Override
					public void acitonGetLocalThirdAccountResult(ILoginUserInfo datas) {
						super.acitonGetLocalThirdAccountResult(datas);
						if(datas != null){
							ArrayList<IUserThirdInfo> arrayList = datas.getUerThirdInfos();
							if(arrayList != null){
								int iSize = arrayList.size();
								for(int i = 0; i < iSize; i++){
									IUserThirdInfo iUserThirdInfo =  arrayList.get(i);
									if(iUserThirdInfo != null){
										String  strType =  iUserThirdInfo.type;
										if(strType != null){
											if(strType.equals("0")){
												bindSinaAddress =  iUserThirdInfo.thirdUserName;
											}
										}
									}
								}
							}
						}
						
					}
					
				});
			}
			// Ends the local path so the server query below runs only when no local map exists.
			return;
		}else{
			// 获取服务器信息
			UserMgr.getUserMgr(mContext).getInfoByUIDAndSession(new UserMgrCallback(){

				// Called by UserMgr with a result code and the returned map; any result other than
				// "0", including empty, leaves every field unchanged.
				@Override
				public void actionGetInfoByUidAndSessionResult(String result,
						HashMap<String, String> returnstr) {
					super.actionGetInfoByUidAndSessionResult(result, returnstr);
					if (!TextUtils.isEmpty(result)) {
						if(result.equals("0")){
							if (mUserData == null) {
								mUserData = new CUserData();
							}
							
							// A "0" result with a null map still guarantees a non-null mUserData
							// but copies nothing into it, and the else branch below clears only
							// the session.
							if (mUserData != null && returnstr != null) {
								mUserData.strAddress = returnstr.get("address");
								mUserData.strAge = returnstr.get("age");
								mUserData.strBirthday = returnstr.get("birthday");
								mUserData.strCitycode = returnstr.get("citycode");
								mUserData.strEmail = returnstr.get("email");
								mUserData.strHoby = returnstr.get("hoby");
								mUserData.strMood = returnstr.get("mood");
								mUserData.strMobile = returnstr.get("mobile");
								mUserData.strSchool = returnstr.get("school");
								mUserData.strCommpany = returnstr.get("company");
								
								String strNick2 = returnstr.get("cynickname");
							    if(TextUtils.isEmpty(strNick2)) {
							    	String strid = returnstr.get("userid");
							    	if (!TextUtils.isEmpty(strid)) {
										int site = returnstr.get("userid").indexOf("@");
										if (site == -1) {
											mUserData.strNickname = returnstr.get("userid");
										} else {
											mUserData.strNickname = returnstr.get("userid").substring(0, site);
										}
							    	}
								}else {
									mUserData.strNickname = strNick2; 
								}

								mUserData.strPostcode = returnstr.get("postcode");
								mUserData.strSex = returnstr.get("sex");
								mUserData.strTel = returnstr.get("tel");
							}
							
							if (returnstr != null) {
								strHostUrl = returnstr.get(KEY_HOST_URL);
								strUserName = returnstr.get(KEY_USERID);
								strPassword = returnstr.get(KEY_PASSWORD);
								strSession = returnstr.get(KEY_SESSION);
								strPrivatePassword = returnstr.get(KEY_PRIVATE_PASSWORD);
								strProtectPassword = returnstr.get(KEY_PROTECTED_PASSWORD);
								isActivity = returnstr.get(KEY_ACTIVITY);
								retTime = returnstr.get(KEY_RET_TIME);
								strIsfirstLogin = returnstr.get(KEY_ISFIRSTLOGIN);
								strDeviceId = returnstr.get(KEY_DEVICEID);
								// serverId is refreshed here, before the check below, so the
								// third-party lookup uses the id the server returned. This path
								// does not copy comPwd.
								serverId = returnstr.get(KEY_SERVERID);
								bindEmailAddreess = returnstr.get(KEY_BIND_EMAIL);
								bindPhoneNumber = returnstr.get(KEY_BIND_PHONENUMBER);
								isActivityBindEmail = returnstr.get(KEY_IS_ACTIVITY_BIND_EMAIL);
								isActivityBindCompany = returnstr.get(KEY_IS_ACTIVITY_BIND_COMPANY);
								bindCompany = returnstr.get(KEY_BIND_COMPANY);
								isActivityBindNumber = returnstr.get(KEY_IS_ACTIVITY_BIND_PHONENUMBER);
								mCompanyId = returnstr.get(KEY_COMPANY_ID);
								mCompanyName = returnstr.get(KEY_COMPANY_NAME);
								mDepartment = returnstr.get(KEY_DEPARTMENT);
								mJobNum = returnstr.get(KEY_JOB_NUM);
								mRealName = returnstr.get(KEY_REAL_NAME);
								registerType = returnstr.get(KEY_REGISTER_TYPE);
							} else {
								strSession = null;
							}
							if(!TextUtils.isEmpty(serverId)){
								UserMgr.getUserMgr(mContext).getUserLocalThirdAccount(serverId, new UserMgrCallback(){

									@Override
									public void acitonGetLocalThirdAccountResult(ILoginUserInfo datas) {
										super.acitonGetLocalThirdAccountResult(datas);
										if(datas != null){
											ArrayList<IUserThirdInfo> arrayList = datas.getUerThirdInfos();
											if(arrayList != null){
												int iSize = arrayList.size();
												for(int i = 0; i < iSize; i++){
													IUserThirdInfo iUserThirdInfo =  arrayList.get(i);
													if(iUserThirdInfo != null){
														String  strType =  iUserThirdInfo.type;
														if(strType != null){
															if(strType.equals("0")){
																bindSinaAddress =  iUserThirdInfo.thirdUserName;
															}
														}
													}
												}
											}
										}
										
									}
									
								});
							}
						}
					}
				}
				
			});
		}
		
	}
	
	/**
	 * Unlike loadEx, always reads the local map and never queries the server, and afterwards
	 * mUserData is never null.
	 */
	public void load() {
		// 获取新上传的用户信息、查询本地用户信息
		HashMap<String, String> mHashMap = UserMgr.getUserMgr(mContext).getUserInfo();
		// A null map discards the old profile, so getUserData returns an empty CUserData instead
		// of stale data. The plain fields such as user name and password are not cleared, and only
		// strSession becomes null below.
		if(mHashMap == null){
			mUserData = null;
		}
		
		if (mUserData == null) {
			mUserData = new CUserData();
		}
		
		if (mUserData != null && mHashMap != null) {
			mUserData.strAddress = mHashMap.get("address");
			mUserData.strAge = mHashMap.get("age");
			mUserData.strBirthday = mHashMap.get("birthday");
			mUserData.strCitycode = mHashMap.get("citycode");
			mUserData.strEmail = mHashMap.get("email");
			mUserData.strHoby =  mHashMap.get("hoby");
			mUserData.strMood =  mHashMap.get("mood");
			mUserData.strMobile =  mHashMap.get("mobile");
			mUserData.strSchool =  mHashMap.get("school");
			mUserData.strCommpany =  mHashMap.get("company");
			// Only load copies this key; loadEx leaves strIsnewversion as it was.
			mUserData.strIsnewversion =  mHashMap.get("isnewversion");
			
			// Same nickname rule as in loadEx, e.g. userid "abc@xyz" with no cynickname gives
			// "abc"; a userid starting with "@" gives an empty nickname.
			String strNick = mHashMap.get("cynickname");
		    if(TextUtils.isEmpty(strNick)) {
		    	String strid = mHashMap.get("userid");
		    	if (!TextUtils.isEmpty(strid)) {
					int site = mHashMap.get("userid").indexOf("@");
					if (site == -1) {
						mUserData.strNickname = mHashMap.get("userid");
					} else {
						mUserData.strNickname = mHashMap.get("userid").substring(0, site);
					}
		    	}
			} else {
				mUserData.strNickname = strNick; 
			}
		    
		    mUserData.strPostcode =  mHashMap.get("postcode");
			mUserData.strSex =  mHashMap.get("sex");
			mUserData.strTel =  mHashMap.get("tel");
		}
		
		if (mHashMap != null) {
			strHostUrl = mHashMap.get(KEY_HOST_URL); 
			strUserName = mHashMap.get(KEY_USERID); 
			strPassword = mHashMap.get(KEY_PASSWORD); 
			strSession = mHashMap.get(KEY_SESSION);
			strPrivatePassword = mHashMap.get(KEY_PRIVATE_PASSWORD);
			strProtectPassword = mHashMap.get(KEY_PROTECTED_PASSWORD);
			isActivity = mHashMap.get(KEY_ACTIVITY);
			retTime = mHashMap.get(KEY_RET_TIME);
			strIsfirstLogin = mHashMap.get(KEY_ISFIRSTLOGIN);
			strDeviceId = mHashMap.get(KEY_DEVICEID);
			serverId = mHashMap.get(KEY_SERVERID);
			bindEmailAddreess = mHashMap.get(KEY_BIND_EMAIL);
			bindPhoneNumber = mHashMap.get(KEY_BIND_PHONENUMBER);
			isActivityBindEmail = mHashMap.get(KEY_IS_ACTIVITY_BIND_EMAIL);
			isActivityBindNumber = mHashMap.get(KEY_IS_ACTIVITY_BIND_PHONENUMBER);
			isActivityBindCompany = mHashMap.get(KEY_IS_ACTIVITY_BIND_COMPANY);
			bindCompany = mHashMap.get(KEY_BIND_COMPANY);
			mCompanyId = mHashMap.get(KEY_COMPANY_ID);
			mCompanyName = mHashMap.get(KEY_COMPANY_NAME);
			mDepartment = mHashMap.get(KEY_DEPARTMENT);
			mJobNum = mHashMap.get(KEY_JOB_NUM);
			mRealName = mHashMap.get(KEY_REAL_NAME);
			registerType = mHashMap.get(KEY_REGISTER_TYPE);
			// The avatar is read from "iconurl", a key without a constant here, and only load sets
			// it.
			photo = mHashMap.get("iconurl");
			comPwd = mHashMap.get("comPwd");
		} else {
			strSession = null;
		}
		// When the map was null, serverId still holds the value from an earlier load, so the
		// lookup can still run with that old id.
		if(!TextUtils.isEmpty(serverId)){
			UserMgr.getUserMgr(mContext).getUserLocalThirdAccount(serverId, new UserMgrCallback(){

				@Override
				public void acitonGetLocalThirdAccountResult(ILoginUserInfo datas) {
					super.acitonGetLocalThirdAccountResult(datas);
					if(datas != null){
						ArrayList<IUserThirdInfo> arrayList = datas.getUerThirdInfos();
						if(arrayList != null){
							int iSize = arrayList.size();
							for(int i = 0; i < iSize; i++){
								IUserThirdInfo iUserThirdInfo =  arrayList.get(i);
								if(iUserThirdInfo != null){
									String  strType =  iUserThirdInfo.type;
									if(strType != null){
										if(strType.equals("0")){
											bindSinaAddress =  iUserThirdInfo.thirdUserName;
										}
									}
								}
							}
						}
					}
					
				}
				
			});
		}
	}


	/**
	 * Only drops the static reference; the configer store and any data it has saved are left as
	 * they are.
	 */
	public static void dispose() {
		instance = null;
	}

	/**
	 * Synchronized so concurrent first calls create one instance. Later calls ignore their context
	 * argument, and storing the application context avoids holding a shorter-lived context.
	 */
	public static synchronized AndroidCoolwindData getInstance(Context context) {
		if (instance == null) {
			instance = new AndroidCoolwindData(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Null is ignored; an empty string is accepted.
	 */
	public void setUserName(String strUsrname) {
		if (strUsrname != null) {
			strUserName = strUsrname;
		}
	}
	
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getIsfirstLogin() {
		return strIsfirstLogin;
	}

	/**
	 * Both null and empty input are ignored, so a stored flag cannot be blanked through this
	 * setter.
	 */
	public void setIsfirstLogin(String strFirstLogin) {
		if (!TextUtils.isEmpty(strFirstLogin)) {
			strIsfirstLogin = strFirstLogin;
		}
	}
	
	public String getLastDeviceId() {
		return strDeviceId;
	}
	
	public void setLastDeviceId(String strDevice) {
		if (strDevice != null) {
			strDeviceId = strDevice;
		}
	}
	
	public String getUserName() {
		return strUserName;
	}

	public void setPassWord(String strPassWord) {
		if (strPassWord != null) {
			strPassword = strPassWord;
		}
	}

	public String getPassWord() {
		return strPassword;
	}

	/**
	 * Accepts null, unlike most setters here.
	 */
	public void setHostUrl(String strHostUrl) {
		this.strHostUrl = strHostUrl;
	}

	public String getHostUrl() {
		return strHostUrl;
	}

	/**
	 * Merges rather than replaces: only the ten fields checked below are copied, each only when
	 * the source value is non-null. Passing an object with just strTel set changes only tel.
	 * citycode, mood, school, company and isnewversion are never merged.
	 */
	public void setUserData(CUserData userData) {
		if (userData != null) {
			if (mUserData == null) {
				mUserData = new CUserData();
			}
			if(userData.strAddress != null){
				mUserData.strAddress = userData.strAddress;
			}
			if(userData.strBirthday != null){
				mUserData.strBirthday = userData.strBirthday;
			}
			if(userData.strEmail != null){
				mUserData.strEmail = userData.strEmail;
			}
			if(userData.strHoby != null){
				mUserData.strHoby = userData.strHoby;
			}
			if(userData.strMobile != null){
				mUserData.strMobile = userData.strMobile;
			}
			if(userData.strNickname != null){
				mUserData.strNickname = userData.strNickname;
			}
			if(userData.strPostcode != null){
				mUserData.strPostcode = userData.strPostcode;
			}
			if(userData.strSex != null){
				mUserData.strSex = userData.strSex;
			}
			if(userData.strTel != null){
				mUserData.strTel = userData.strTel;
			}
			if(userData.strAge != null){
				mUserData.strAge = userData.strAge;
			}
		}
	}

	/**
	 * Returns the live object, not a copy, so callers' changes are seen by everyone else and are
	 * overwritten by the next load.
	 */
	public CUserData getUserData() {
		return mUserData;
	}
	/**
	 * Accepts null, which callers can use to mark the session as gone.
	 */
	public void setSessionId(String sessionid) {
		strSession = sessionid;
	}
	public String getSessionId() {
		return strSession;
	}
	
	public void setPrivatePassword(String privatePassword) {
		if (privatePassword != null) {
			strPrivatePassword = privatePassword;
		}
	}
	
	public String getPrivatePassword() {
		return strPrivatePassword;
	}
	
	public void setProtectPassword(String protectPassword) {
		if (protectPassword != null) {
			strProtectPassword = protectPassword;
		}
	}
	
	public String getProtectPassword() {
		return strProtectPassword;
	}
	
	public void setIsActivity(String isactivity) {
		if (isactivity != null) {
			isActivity = isactivity;
		}
	}
	
	public String getIsActivity() {
		return isActivity;
	}
	
	public void setRetTime(String rettime) {
		if (rettime != null) {
			retTime = rettime;
		}
	}
	
	public String getRetTime() {
		return retTime;
	}

	public String getServerId() {
		return serverId;
	}

	/**
	 * Stores the given value as serverId; the next load or loadEx overwrites it from the map
	 * whenever a map is present.
	 */
	public void setServerId(String userId) {
		this.serverId = userId;
	}
	
	/**
	 * Reads bindPhoneNumber, the field filled from the "bindTel" key.
	 */
	public String getBindMobileNumber() {
		return bindPhoneNumber;
	}

	public void setBindPhoneNumber(String bindPhoneNumber) {
		if (bindPhoneNumber != null) {
			this.bindPhoneNumber = bindPhoneNumber;
		}
	}

	public String getBindEmailAddreess() {
		return bindEmailAddreess;
	}

	public void setBindEmailAddreess(String bindEmailAddreess) {
		if (bindEmailAddreess != null) {
			this.bindEmailAddreess = bindEmailAddreess;
		}
	}
	
	public String getBindSinaAddress() {
		return bindSinaAddress;
	}

	public void setBindSinaAddress(String bindSinaAddress) {
		if (bindSinaAddress != null) {
			this.bindSinaAddress = bindSinaAddress;
		}
	}

	public String getBindCompany() {
		return bindCompany;
	}

	public void setBindCompany(String bindCompany) {
		if (bindCompany != null) {
			this.bindCompany = bindCompany;
		}
	}

	/**
	 * Returns the raw string stored under "bindTelState", not a boolean.
	 */
	public String isBindMobileActivity() {
		return isActivityBindNumber;
	}
	
	public void setIsActivityBindNumber(String isActivityBindNumber) {
		if (isActivityBindNumber != null) {
			this.isActivityBindNumber  = isActivityBindNumber;
		}
	}

	public String isBindEmailActivity() {
		return isActivityBindEmail;
	}
	
	public void setIsActivityBindEmail(String isActivityBindEmail) {
		if (isActivityBindEmail != null) {
			this.isActivityBindEmail  = isActivityBindEmail;
		}
	}
	
	public String isBindCompanyActivity() {
		return isActivityBindCompany;
	}
	
	public void setIsActivityBindCompany(String isActivityBindCompany) {
		if (isActivityBindCompany != null) {
			this.isActivityBindCompany  = isActivityBindCompany;
		}
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	/**
	 * Reads the persisted store directly, so the result can differ from getUserName after
	 * setUserName or a load.
	 */
	public String getBackUsername(){
		return configer.loadKey(AndroidCoolwindData.KEY_USERID);
	}
	
	public String getBackPassword(){
		return configer.loadKey(AndroidCoolwindData.KEY_PASSWORD);
	}
	
	public String getbackImei(){
		return configer.loadKey(AndroidCoolwindData.KEY_DEVICEID);
	}
	
	/**
	 * Overwrites the stored user id and password with empty values, keeps the device id, then
	 * persists; the in-memory fields are not touched.
	 */
	public void clearBackupInfo(){
		configer.saveKey(AndroidCoolwindData.KEY_USERID, "");
		configer.saveKey(AndroidCoolwindData.KEY_PASSWORD, "");
		configer.save();
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCommpany() {
		return commpany;
	}

	public void setCommpany(String commpany) {
		this.commpany = commpany;
	}

	public boolean isLogOuting() {
		return isLogOuting;
	}

	public void setLogOuting(boolean isLogOuting) {
		this.isLogOuting = isLogOuting;
	}

	public String getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(String mCompanyId) {
		this.mCompanyId = mCompanyId;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public void setCompanyName(String mCompanyName) {
		this.mCompanyName = mCompanyName;
	}

	public String getDepartment() {
		return mDepartment;
	}

	public void setDepartment(String mDepartment) {
		this.mDepartment = mDepartment;
	}

	public String getJobNum() {
		return mJobNum;
	}

	public void setJobNum(String mJobNum) {
		this.mJobNum = mJobNum;
	}

	public String getRealName() {
		return mRealName;
	}

	public void setRealName(String mRealName) {
		this.mRealName = mRealName;
	}

	/**
	 * Filled by load and by the local path of loadEx; the server path of loadEx leaves it
	 * unchanged.
	 */
	public String getComPwd() {
		return comPwd;
	}

	public void setComPwd(String comPwd) {
		this.comPwd = comPwd;
	}


}
