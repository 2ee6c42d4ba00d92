/*
 * Mutable holder of strings and one boxed flag describing a file and the device it belongs to.
 * Each value is exposed through a plain getter and setter that store and return the reference
 * without checks.
 */
package com.gallavio.sync.phonesetting.bean;

public class SetItem{
    /** verification code */
    private String verificationcode;
    /** file id */
    private String fileid;
    /**deviceID*/
    private String deviceID;
    /**deviceType*/
    private String deviceType;
    /** time stamp */
    private String date;
    
    /** is this phone */
    private Boolean isThisPhone;
    /** file url */
    private String fileurl;

    public String getVerificationcode() {
        return verificationcode;
    }

    public void setVerificationcode(String mVerificationcode) {
        this.verificationcode = mVerificationcode;
    }

    public void setFileid(String fileid){
        this.fileid = fileid;
    }
    
    public String getFileid(){
        return this.fileid;
    }
    
    public void setDeviceID(String deviceID){
        this.deviceID = deviceID;
    }
    
    public String getDeviceID(){
        return this.deviceID;
    }
    
    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }
    
    public String getDeviceType(){
        return this.deviceType;
    }
    
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The flag is a boxed Boolean, so this returns null until setIsThisPhone has been called, and
     * unboxing that null into a boolean throws a NullPointerException.
     */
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
