/*
 * Holds one contact's name, phone number, a time value and a detail id. Strings default to empty
 * and numbers to 0, and no value is checked.
 */
package com.gallavio.sync.source.pim.cloudcontact;

public class LocalRecyleBean {
	private String contactsName = "";
	private String contactsTel = "";
	private long time = 0;
	private long recyle_detaile_id = 0;
	
	public void setContactsName(String name){
		this.contactsName = name;
	}
	public String getContactsName(){
		return contactsName;
	}
	public void setContactsTel(String tel){
		this.contactsTel = tel;
	}
	public String getContactsTel(){
		return contactsTel;
	}
	public void setCurrentTime(long time){
		this.time = time;
	}
	public long getCurrentTime(){
		return time;
	}
	
	public void setRecayleDetaileId(long id){
		this.recyle_detaile_id = id;
	}
	public long getRecyleDetaileId(){
		return recyle_detaile_id;
	}

}
