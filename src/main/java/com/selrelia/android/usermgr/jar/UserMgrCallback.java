package com.selrelia.android.usermgr.jar;

import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.client.bean.IReadyUserItem;
import com.selrelia.android.usermgr.client.bean.IUserBindInfo;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Results of UserMgr operations. Each operation calls one of these; a caller overrides the ones it
 * waits for. A message is the user centre's return code ("0" success) or a local error code.
 */
public abstract class UserMgrCallback {
	public void acitonGetLocalThirdAccountResult(ILoginUserInfo datas) {
	}

	public void acitonQuickLoginResult(String type, String message, String phone, boolean result) {
	}

	public void actionBindCompanyResult(String message, boolean result) {
	}

	public void actionBindEmailResult(String message, boolean result) {
	}

	public void actionBindSinaResult(String message, boolean accountActive, boolean result) {
	}

	public void actionCheckPassword(boolean pass) {
	}

	public void actionConActiveCodeResult(String message, boolean result) {
	}

	public void actionConBindCompanyCodeResult(String message, boolean result) {
	}

	public void actionConBindEmailCodeResult(String message, boolean result) {
	}

	public void actionConBindTelCodeResult(String message, boolean result) {
	}

	public void actionConBindTelLoginCodeResult(String message, boolean result) {
	}

	public void actionConCellCodeResult(String message, boolean result) {
	}

	public void actionDeleteUnvalidateBindCompanyResult(String message, boolean result) {
	}

	public void actionEmailRegisterDoneResult(String message, boolean result) {
	}

	public void actionEmailRegisterResult(String message, boolean result) {
	}

	public void actionEmailRegisterValidateResult(String message, boolean result) {
	}

	public void actionGetInfoByUidAndSessionResult(String message, HashMap<String, String> userInfo) {
	}

	public void actionGetNetUserInfoResult(String message, IUserFiendsInfos infos, boolean result) {
	}

	public void actionGetPasswordResult(String message, boolean result) {
	}

	public void actionGetSmsChannleResult(String message, boolean result) {
	}

	public void actionGetThirdAccountResult(String message, boolean result, ILoginUserInfo userInfo) {
	}

	public void actionGetUserBindDevices(ILoginUserInfo info) {
	}

	public void actionGetUserBindInfoResult(IUserBindInfo infos) {
	}

	public void actionGetUserScoreInfoResult(String message, String score, String title, boolean result) {
	}

	public void actionKyhLogin(String message) {
	}

	public void actionLogOut(boolean result, String message) {
	}

	public void actionLoginSinaResult(String message, boolean isNewUser, boolean result) {
	}

	public void actionLoginUserBack(String message, boolean isNewUser, boolean result) {
	}

	public void actionModifyBindTelResult(String message) {
	}

	public void actionPushSinaWeiboStatusResult(String message, boolean result) {
	}

	public void actionQuickLoginByPhoneResult(String userId, String jsonResult, boolean result) {
	}

	public void actionRegisterCellResult(String message, boolean result) {
	}

	public void actionRegisterUser(String message, boolean result) {
	}

	public void actionSendActiveLinkResult(String message, boolean result) {
	}

	public void actionSendBindEmailAgainActiveLinkResult(String message, boolean result) {
	}

	public void actionSendBindTelLoginActiveLinkResult(String message, boolean result) {
	}

	public void actionSendBindTelResult(String message, boolean result) {
	}

	public void actionSetPasswordResult(String message, boolean result) {
	}

	public void actionSetPwdCodeResult(String message, boolean result) {
	}

	public void actionStopOrActiveDevices(String message, boolean result) {
	}

	public void actionUnBindPhone(String message, boolean result) {
	}

	public void actionUnBindSinaResult(String message, boolean result) {
	}

	public void actionUpdateInfoResult(String message, boolean result) {
	}

	public void actionUpdatePasswordResult(String message, boolean result) {
	}

	public void actionUploadUserIcon(String message, boolean result) {
	}

	public void checkNetPwdResult(String message) {
	}

	public void readyCreateUserIdCallBack(String message, ArrayList<IReadyUserItem> items) {
	}
}
