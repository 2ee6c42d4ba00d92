package com.selrelia.android.usermgr.client.bean;

/**
 * A user's profile as the user centre returns it.
 */
public class IUserFiendsInfos {
	public String userId;
	public String cyNickName;
	public String mood;
	public String sex;
	public String birthday;
	public String school;
	public String company;
	public String email;
	public String phoneNumber;
	public String postCode;
	public String city;
	public String adress;
	public String iconUrl;

	public String getUserCyNickName() {
		return cyNickName;
	}

	public String getUserMood() {
		return mood;
	}

	public String getUserSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSchool() {
		return school;
	}

	public String getCompany() {
		return company;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getCity() {
		return city;
	}

	public String getAdress() {
		return adress;
	}
}
