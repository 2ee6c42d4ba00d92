package com.selrelia.android.usermgr.client.bean;

/**
 * The e-mail, phone and company bindings of an account and their activation states ("1" active).
 */
public class IUserBindInfo {
	public String bindEmail;
	public String emailActive;
	public String bindTel;
	public String telActive;
	public String bindCompanyEmail;
	public String registerType;
}
