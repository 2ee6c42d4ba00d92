/*
 * Holds a user's profile fields as a Parcelable bean. A Type enum supplies the int values stored
 * in userType, and an Operate enum exposes numeric codes. Nearly every member is a plain getter or
 * setter. setData parses a JSON string into mood, school and company and then keeps the raw
 * string. getUserRealNameOrNickName returns the nick name when the real name is empty or still the
 * "RN" default. Parcel creation goes through a CommonParcelableCreator that is given the class
 * object.
 */
package com.zalrelor.android.cooperation.datamanager.bean;

import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean extends CommonParcelable{
    public static final int TYPE_SHAKE_UNKNOW = -1;
    public static final int TYPE_SHAKE_GROUP = 0;
    public static final int TYPE_SHAKE_PERSON = 1;
    
    /**
     * Each constant carries a fixed int that callers store through getValue, because userType is a
     * plain int. The numbers do not follow declaration order: TYPE_NORMAL is -99 and sits between
     * -1 and 1. Anything ordered by these ints therefore differs from the enum's ordinal order.
     */
    public enum Type {
        TYPE_BLACK(-3),
        TYPE_GROUP(-2),
        TYPE_RECOMMAND(-1),
        TYPE_NORMAL(-99),
        TYPE_FRIEND(1),
        TYPE_EMAIL(2),
        TYPE_TEL(3),
        TYPE_AT(4);
        private int value;

        private Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    
    /**
     * The codes 1 to 7 follow declaration order and are read only through getValue. This class
     * keeps no field of this type.
     */
    public enum Operate {
        TYPE_DB_UPDATE_TYPE(1),
        TYPE_DB_UPDATE_ICONURL(2),
        TYPE_DB_UPDATE_INFO(3),
        TYPE_DB_UPDATE_BASE(4),
        TYPE_DB_UPDATE_COUNT(5),
        TYPE_DB_UPDATE_TIME(6),
        TYPE_DB_UPDATE_WEIGHT(7);

        private int value;

        private Operate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    
    private static final long serialVersionUID = -7092357879546899626L;
    /**
     * Android's Parcel looks up a public static field named CREATOR to rebuild instances. The
     * shared creator is handed UserInfoBean.class so that it can produce this type.
     */
    public static final Parcelable.Creator<UserInfoBean> CREATOR =
            new CommonParcelableCreator<UserInfoBean>(UserInfoBean.class);

    private int mId;
    private String mSvrUserId;
    private String mUserNickName;
    private String mUserRemarkName;
    private String mUserPhone;
    private String mUserMail;
    private String mHeadImg;
    private String mPhoto;
    private String PhotoUri;
    private String mSex;
    private String mBirthday;
    private String mMood;
    private String mWeibo;
    private String mPath;
    private String nickNameFirstLetter;
    
    private String localizer;
    /**
     * The empty-string default means getUserCompanyId returns "" rather than null until a value is
     * set, although setUserCompanyId accepts null.
     */
    private String userCompanyId = "";
    /**
     * "RN" is the placeholder that getUserRealNameOrNickName treats as unset. A new bean therefore reports
     * its nick name until a real name is set. Change both places together.
     */
    private String userRealName = "RN";
    /**
     * Unlike "RN", nothing in this class treats "UD" specially, and getUserDep returns it as it
     * is.
     */
    private String userDep = "UD";
    
    /**
     * A new bean starts as TYPE_NORMAL, so getUserType returns -99 until setUserType is called.
     */
    private int userType = Type.TYPE_NORMAL.getValue();
    private int friendOrGroup;
    private int invitestatus;
    private long mDistance;
    private long weight;
    private long time;
    private String data;
    private String school;
    private String company;
    private String pinyin;
    private String bigIcon;
    private String mSvrGroupId;
    private String mReason;
    private String inviteUsers;

    private boolean mHasSendRequest;
    
    private int mNeedVerify;

    public String getNickNameFirstLetter() {
        return nickNameFirstLetter;
    }
    
    public void setNickNameFirstLetter(String nickNameFirstLetter) {
        this.nickNameFirstLetter = nickNameFirstLetter;
    }
    
    public String getSvrGroupId() {
        return mSvrGroupId;
    }
    
    public void setSvrGroupId(String svrGroupId) {
        this.mSvrGroupId = svrGroupId;
    }

    public boolean isHasSendRequest() {
        return mHasSendRequest;
    }

    public void setHasSendRequest(boolean hasSendRequest) {
        this.mHasSendRequest = hasSendRequest;
    }

    public int getNeedVerify() {
        return mNeedVerify;
    }

    public void setNeedVerify(int needVerify) {
        this.mNeedVerify = needVerify;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPinyin(){
    	return pinyin;
    }
    
    public void setPinyin(String pinyin){
    	this.pinyin = pinyin;
    }
    
    public int getId() {
        return mId;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    public String getWeibo() {
        return mWeibo;
    }
    public void setWeibo(String weibo) {
        this.mWeibo = weibo;
    }
    
    /**
     * getmId returns the same mId as getId.
     */
    public int getmId() {
        return mId;
    }
    public void setId(int id) {
        this.mId = id;
    }
    public String getSvrUserId() {
        return mSvrUserId;
    }
    public void setSvrUserId(String svrUserId) {
        this.mSvrUserId = svrUserId;
    }
    public String getUserNickName() {
        return mUserNickName;
    }
    public void setUserNickName(String userNickName) {
        this.mUserNickName = userNickName;
    }
    public String getUserRemarkName() {
        return mUserRemarkName;
    }
    public void setUserRemarkName(String pUserRemarkName) {
        this.mUserRemarkName = pUserRemarkName;
    }
    public String getMood() {
        return mMood;
    }
    public void setMood(String pMood) {
        this.mMood = pMood;
    }
    public String getUserMail() {
        return mUserMail;
    }
    public void setUserMail(String userMail) {
        this.mUserMail = userMail;
    }
    public String getUserPhone() {
        return mUserPhone;
    }
    public void setUserPhone(String userPhone) {
        this.mUserPhone = userPhone;
    }
    /**
     * The getter is named getmSex while the setter is setSex, so tools that pair properties by
     * name will not match them.
     */
    public String getmSex() {
		return mSex;
	}
	public void setSex(String pSex) {
		this.mSex = pSex;
	}
	public String getPhoto() {
		return mPhoto;
	}
	public void setPhoto(String pPhoto) {
		this.mPhoto = pPhoto;
	}
	public void setPhotoUri(String uri){
		this.PhotoUri = uri;
	}
	public String getPhotoUri(){
		return this.PhotoUri;
	}
    public int getUserType() {
        return userType;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public int getFriendOrGroup() {
        return friendOrGroup;
    }

    public void setFriendOrGroup(int friendOrGroup) {
        this.friendOrGroup = friendOrGroup;
    }
	/**
	 * The mHeadImg field is read and written only through these UserPhotoHeadImg-named accessors.
	 */
	public void setUserPhotoHeadImg(String pHeadImg) {
		this.mHeadImg = pHeadImg;
	}
	public String getUserPhotoHeadImg() {
		return mHeadImg;
	}
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public long getDistance() {
        return mDistance;
    }
    public void setDistance(long distance) {
        this.mDistance = distance;
    }
    /**
     * Returns the string exactly as last passed to setData, even when parsing it failed.
     */
    public String getData() {
        return data;
    }
    public long getWeight() {
        return weight;
    }
    public void setWeight(long weight) {
        this.weight = weight;
    }
    // Parses mood, school and company out of the JSON payload before storing it
    public void setData(String d) {
        // Parsing is skipped for null or "", and the value is still stored below. For example,
        // setData("") leaves mood, school and company unchanged and makes getData return "".
        if(!TextUtils.isEmpty(d)){
            try {
                JSONObject obj;
                obj =new JSONObject(d);
                // getString throws JSONException when a key is missing, and the assignments run
                // one after another. With {"mood":"m","school":"s"}, mood and school are
                // overwritten, company is left as it was, and the exception is caught. Invalid
                // JSON fails in the constructor before any field changes. A successful parse
                // replaces whatever setMood, setSchool or setCompany stored earlier.
                this.mMood = obj.getString("mood");
                this.school = obj.getString("school");
                this.company = obj.getString("company");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs whether or not parsing succeeded, so data always holds the argument, including
        // malformed JSON.
        this.data = d;
    }

    public int getInvitestatus() {
        return invitestatus;
    }

    public void setInvitestatus(int invitestatus) {
        this.invitestatus = invitestatus;
    }
    
	public String getBirthday() {
        return mBirthday;
    }
    
    public void setBirthday(String pBirthday) {
        this.mBirthday = pBirthday;
    }
    
	public String getBigIcon() {
		return bigIcon;
	}
	
    public void setBigIcon(String pBigIcon) {
        this.bigIcon = pBigIcon;
    }
    
    public String getUserCompanyId() {
		return userCompanyId;
	}
    
    public void setUserCompanyId(String usrCompanyId) {
		this.userCompanyId = usrCompanyId;
	}
    
	/**
	 * Returns the raw value, which may be null or the "RN" placeholder. getUserRealNameOrNickName applies
	 * the nick-name fallback.
	 */
	public String getUserRealName() {
		return userRealName;
	}
	
	// Falls back to the nick name when no real name is set ("RN" is the default placeholder)
	public String getUserRealNameOrNickName() {   
        // null, "" and "RN" all return mUserNickName, which can itself be null. Any other value is
        // returned as it is, so a real name of "abc" returns "abc" even when a nick name is also
        // set.
        if((TextUtils.isEmpty(userRealName) || TextUtils.equals("RN", userRealName))){
            return mUserNickName;
        }else{
            return userRealName;
        }
    }
	
	/**
	 * Passing null, "" or "RN" makes getUserRealNameOrNickName fall back to the nick name again,
	 * while getUserRealName returns the value that was passed.
	 */
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	public String getUserDep() {
		return userDep;
	}
	public void setUserDep(String userDep) {
		this.userDep = userDep;
	}
	public String getLocalizer() {
        return localizer;
    }

    public void setLocalizer(String localizer) {
        this.localizer = localizer;
    }
    
    public String getInviteUsers() {
        return inviteUsers;
    }

    public void setInviteUsers(String inviteUsers) {
        this.inviteUsers = inviteUsers;
    }
}
