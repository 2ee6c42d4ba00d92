/*
 * Plain holder of a user's profile, login and binding data, reachable through public fields or
 * through getters and setters that only return or assign. It extends no message class and declares
 * no interfaces, so the code here neither encodes nor serializes it.
 */
package com.selrelia.android.usermgr.bean;

public class UserInfoBean {
    
    public String name; //真实名字
    public String phoneNum; //手机号码
    public String email; //公邮
    public String departMent; //部门
    /**
     * Defaults to the string "0"; the setter accepts any value without checking.
     */
    public String type = "0";
    public String jobNum; //工号
    public String workGroup; //工作组
    public String province; //所在省份
    public String isBind = "0"; //是否绑定邮局
    public long time = 0; //上次登录时间，第一次登录为0
    /**
     * A primitive long, so an unset ID reads as 0 rather than null.
     */
    public long ID;
    /**
     * Starts as an empty string, while most other String fields here start as null.
     */
    public String uid="";
    public String bindEmail;
    
    public String getJobNum() {
        return jobNum;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepartMent() {
        return departMent;
    }

    public void setDepartMent(String departMent) {
        this.departMent = departMent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getIsBind() {
        return isBind;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getID() {
        return ID;
    }

    /**
     * The parameter iD differs from the field only in case, so the assignment reaches the field ID
     * without needing this.
     */
    public void setID(long iD) {
        ID = iD;
    }
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWorkGroup() {
        return workGroup;
    }

    public void setWorkGroup(String workGroup) {
        this.workGroup = workGroup;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
