package com.gallavio.common.codec.model.contact;

/** A reminder for a contact's birthday (type 0) or anniversary (type 1). */
public class Customdayreminder {

    private long id;
    private String day;
    private String customStatus;
    private String aheadOfDay;
    private int customType;
    private String isLunarDate;
    private int contactPrivateStatus;
    private Long contactID;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public String getCustomStatus() { return customStatus; }
    public void setCustomStatus(String s) { customStatus = s; }
    public String getAheadOfDay() { return aheadOfDay; }
    public void setAheadOfDay(String s) { aheadOfDay = s; }
    public int getCustomType() { return customType; }
    public void setCustomType(int t) { customType = t; }
    public String getIsLunarDate() { return isLunarDate; }
    public void setIsLunarDate(String s) { isLunarDate = s; }
    public Long getContactID() { return contactID; }
    public void setContactID(Long id) { contactID = id; }
    public int getContactPrivateStatus() { return contactPrivateStatus; }
    public void setContactPrivateStatus(int s) { contactPrivateStatus = s; }
}
