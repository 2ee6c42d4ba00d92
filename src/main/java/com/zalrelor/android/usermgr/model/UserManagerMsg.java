/*
 * Keeps a lookup table from server result codes to localized user-facing messages in a private
 * SharedPreferences file. saveUserManagerMsg fills the file from string resources, and
 * getUserMsgByCode reads one entry back by its code string. Both open the same file by name, so
 * the table must be saved before lookups return anything but the fallback message. A lazily
 * created shared instance holds the Context used both to reach the preferences and to resolve
 * resources.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.coolwind.R;

public class UserManagerMsg {
	
	/**
	 * Context used both to open the preference file and to resolve string resources; the shared
	 * instance keeps whichever one it was created with.
	 */
	private   Context  mContext = null;
	/**
	 * Name of the preference file, not a key inside it; saving and lookup must pass the same name
	 * or every lookup misses and returns the fallback.
	 */
	private static final String KEY_USERMANAGER_CODE = "userManagerCode";
	private static UserManagerMsg mUserMsgUtilManager = null;
	
	public UserManagerMsg(Context context) {
		mContext = context;			
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call,
	 * ignoring the context argument from then on; the null check is not synchronized.
	 */
	public static UserManagerMsg getInstance(Context context){
		if(mUserMsgUtilManager == null){
			mUserMsgUtilManager = new UserManagerMsg(context);
		}
		return mUserMsgUtilManager;
	}
	
	/**
	 * Each message is resolved in the locale active at call time, so the stored text stays in that
	 * language until this runs again. Lookups compare keys as exact strings, so "0" and "0001" are
	 * separate entries and "1" matches neither.
	 */
	public void saveUserManagerMsg(){
		SharedPreferences mSettings = mContext.getSharedPreferences(KEY_USERMANAGER_CODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSettings.edit();	
		// Code "0" maps to the success text; a lookup for "00" would not match it and would get
		// the fallback instead.
		mEditor.putString("0", mContext.getString(R.string.userManagerSuccessCode));
		mEditor.putString("0001", mContext.getString(R.string.userMangerUserReqError));
		mEditor.putString("1107", mContext.getString(R.string.userMangerCommonError));
		mEditor.putString("1108", mContext.getString(R.string.userMangerUserRegError));
		mEditor.putString("1101", mContext.getString(R.string.userMangerUsernameRep));
		mEditor.putString("1102", mContext.getString(R.string.usreManagerUserNameNotExist));
		mEditor.putString("1103", mContext.getString(R.string.userMangerPasswordError));
		mEditor.putString("1104", mContext.getString(R.string.userManagerAccountStop));
		mEditor.putString("1105", mContext.getString(R.string.userMangerAccountEnd));
		mEditor.putString("1106", mContext.getString(R.string.userManagerEsnLimit));
		mEditor.putString("1109", mContext.getString(R.string.userManagerModifyFailed));
		mEditor.putString("1122", mContext.getString(R.string.userMangerDbError));
		mEditor.putString("1110", mContext.getString(R.string.userManagerLoginEsnError));
		mEditor.putString("1111", mContext.getString(R.string.userManagerGetPasswordError));
		mEditor.putString("1112", mContext.getString(R.string.userManagerOldPasswordError));
		mEditor.putString("1113", mContext.getString(R.string.userManagerGetInfoError));
		mEditor.putString("1114", mContext.getString(R.string.userManagerAccountHasActivity));
		mEditor.putString("1115", mContext.getString(R.string.userManagerActivityFailed));
		mEditor.putString("1116", mContext.getString(R.string.userManagerAlterInfoError));
		mEditor.putString("1118", mContext.getString(R.string.userManagerLogoutError));
		mEditor.putString("1117", mContext.getString(R.string.userManagerDeleteUserError));
		mEditor.putString("1119", mContext.getString(R.string.userManagerAlterPrivatePasswordError));
		mEditor.putString("1120", mContext.getString(R.string.userManagerAlterPwdPasswordError));
		mEditor.putString("1121", mContext.getString(R.string.userManagerPushError));
		mEditor.putString("1123", mContext.getString(R.string.userManagerSendMailAgainError));
		mEditor.putString("1124", mContext.getString(R.string.userManagerUserNewLink));
		mEditor.putString("1125", mContext.getString(R.string.userManagerThirdAccoutError));
		mEditor.putString("1126", mContext.getString(R.string.userManagerAddFunpowerError));
		mEditor.putString("1127", mContext.getString(R.string.userManagerDeleteFunpowerError));
		mEditor.putString("1128", mContext.getString(R.string.userManagerPhoneBindOther));
		mEditor.putString("1129", mContext.getString(R.string.userManagerLinkError));
		mEditor.putString("1130", mContext.getString(R.string.userManagerDeviceStop));
		mEditor.putString("1131", mContext.getString(R.string.userManagerHaveNoFunction));
		mEditor.putString("1132", mContext.getString(R.string.userManagerHaveNoBusiness));
		mEditor.putString("1133", mContext.getString(R.string.userManagerValidateError));
		mEditor.putString("1134", mContext.getString(R.string.userManagerValidateTimeOut));
		mEditor.putString("1135", mContext.getString(R.string.userManagerOldPhoneError));
		mEditor.putString("1136", mContext.getString(R.string.userManagerUserBindError));
		mEditor.putString("1137", mContext.getString(R.string.userManagerBindByOther));
		mEditor.putString("1138", mContext.getString(R.string.userManagerPasswordModifyError));
		mEditor.putString("1139", mContext.getString(R.string.userManagerPhoneNoExist));
		mEditor.putString("1140", mContext.getString(R.string.userManagerPrivatePsNotNull));
		mEditor.putString("1141", mContext.getString(R.string.userManagerPrivatePsIsNull));
		mEditor.putString("1142", mContext.getString(R.string.userManagerOnlyOneAccount));
		mEditor.putString("1143", mContext.getString(R.string.userManagerAccountNoAuth));
		mEditor.putString("1144", mContext.getString(R.string.userManagerAccountBindError));
		mEditor.putString("1145", mContext.getString(R.string.userManagerAccountDelError));
		mEditor.putString("1146", mContext.getString(R.string.userManagerNolawDevice));
		mEditor.putString("1147", mContext.getString(R.string.userManagerAccountNoAcitity));
		mEditor.putString("1148", mContext.getString(R.string.userManagerHasPawword));
		mEditor.putString("1149", mContext.getString(R.string.userManagerNoPassword));
		mEditor.putString("1150", mContext.getString(R.string.userManagerOneKey));
		mEditor.putString("1151", mContext.getString(R.string.userManagerNetWrong));
		mEditor.putString("1152", mContext.getString(R.string.userManagerSinaNoExist));
		mEditor.putString("1153", mContext.getString(R.string.userManagerSinaPsError));
		mEditor.putString("1154", mContext.getString(R.string.userManagerNoDelWhileLoging));
		mEditor.putString("1155", mContext.getString(R.string.userManagerUserNoAuth));
		mEditor.putString("1156", mContext.getString(R.string.userManagerNoAllowSend));
		mEditor.putString("1157", mContext.getString(R.string.userManagerNickExist));
		mEditor.putString("1158", mContext.getString(R.string.userManagerAccountForbidden));
		mEditor.putString("1164", mContext.getString(R.string.userManagerDeviceEmptyCodeError));
		mEditor.putString("9997", mContext.getString(R.string.userManagerImagetoBigCodeError));
		mEditor.putString("9999", mContext.getString(R.string.userManagerBusinessCodeError));
		mEditor.putString("1168", mContext.getString(R.string.userManagerSinaServiceCodeError));
		mEditor.putString("1182", mContext.getString(R.string.userManagerEditNicknameError));
		mEditor.putString("1183", mContext.getString(R.string.userManagerEditSignatureError));
		mEditor.putString("1173", mContext.getString(R.string.userManagerNoBindCompanyEmailCodeError));
		mEditor.putString("1175", mContext.getString(R.string.userManagerNoSocreCodeError));
		mEditor.putString("1176", mContext.getString(R.string.userManagerNoCompanyCodeError));
		// Editor.clear() takes effect before the puts when committed, whatever order they were
		// called in, so this wipes entries from any earlier save and then writes the full table
		// above. commit() writes synchronously and returns whether it succeeded, which is ignored
		// here.
		mEditor.clear().commit();
	}
	
	/**
	 * Returns the stored text for an exact code string, or the network-error message when the code
	 * has no entry, for example "1177", or any code at all before saveUserManagerMsg has run. The
	 * fallback is resolved from resources on each call.
	 */
	public String getUserMsgByCode(String code){
		SharedPreferences mSettings = mContext.getSharedPreferences(KEY_USERMANAGER_CODE, Context.MODE_PRIVATE);
		return mSettings.getString(code, mContext.getString(R.string.userManagerNetWrong));
	}

}
