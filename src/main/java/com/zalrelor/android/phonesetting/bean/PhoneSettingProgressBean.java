package com.zalrelor.android.phonesetting.bean;

/**
 * One row of the phone-settings backup/restore progress list: the shown item, its setting type, progress and result.
 */
public class PhoneSettingProgressBean {

	private String settingItem;
	private String settingItemName;
	private int progress;
	private int result;

	public String getSettingItem() {
		return settingItem;
	}

	public void setSettingItem(String settingItem) {
		this.settingItem = settingItem;
	}

	public String getSettingItemName() {
		return settingItemName;
	}

	public void setSettingItemName(String settingItemName) {
		this.settingItemName = settingItemName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
