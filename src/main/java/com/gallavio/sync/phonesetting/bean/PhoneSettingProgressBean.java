package com.gallavio.sync.phonesetting.bean;

/** Progress of one phone setting being backed up or restored: its item, name, progress and result. */
public class PhoneSettingProgressBean {

    private String settingItem;
    private String settingItemName;
    private int progress;
    private int result;

    public String getSettingItem() { return settingItem; }
    public void setSettingItem(String item) { settingItem = item; }
    public String getSettingItemName() { return settingItemName; }
    public void setSettingItemName(String name) { settingItemName = name; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
}
