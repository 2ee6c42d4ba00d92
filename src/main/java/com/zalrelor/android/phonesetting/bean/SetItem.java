/*
 * Carries one entry from the recovery device list: verification code, file id, file URL, device
 * id, device type and date, all as strings. It also holds isThisPhone, which
 * getRecoverDeviceListSync sets by comparing deviceID with the current device's id.
 */
package com.zalrelor.android.phonesetting.bean;

public class SetItem {
    private String verificationcode;
    private String fileid;
    private String deviceID;
    private String deviceType;
    private String date;
    private String fileurl;
    /**
     * A boxed Boolean, so it stays null until set. Unboxing it before then throws
     * NullPointerException.
     */
    private Boolean isThisPhone;

    public String getVerificationcode() {
        return verificationcode;
    }

    public void setVerificationcode(String verificationcode) {
        this.verificationcode = verificationcode;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getIshisPhone() {
        return isThisPhone;
    }

    public void setIsThisPhone(Boolean isThisPhone) {
        this.isThisPhone = isThisPhone;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }
}
