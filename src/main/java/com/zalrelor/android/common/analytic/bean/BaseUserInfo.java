package com.zalrelor.android.common.analytic.bean;

/**
 * The account a statistics record or a feedback belongs to.
 */
public class BaseUserInfo {

	public String LoginAccount;
	public String userId;
	public String userNickName;
	public String userBindTel;
	public String userBindEmail;
}
