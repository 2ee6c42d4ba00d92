/*
 * Plain holder for one recycle-bin list entry: a name, a tel, a time value and a detail id. The
 * strings default to "" and the longs to 0.
 */
package com.gallavio.android.source.pim.cloudcontact;

public class LocalRecyleBean {
	private String contactsName="";
	private String contactsTel="";
	private long time=0l;
	private long recyle_detaile_id=0l;
	
	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}
	
	public String getContactsName(){
		return this.contactsName;
	}
	
	public void setContactsTel(String contactsTel) {
		this.contactsTel = contactsTel;
	}
	
	public String getContactsTel(){
		return this.contactsTel;
	}
	
	/**
	 * Stores whatever value it is given; nothing here reads the clock.
	 */
	public void setCurrentTime(long time){
		this.time = time;
	}
	
	public long getCurrentTime(){
		return this.time;
	}
	
	/**
	 * This setter spelled "Recayle" pairs with getRecyleDetaileId, so search for both spellings
	 * when renaming.
	 */
	public void setRecayleDetaileId(long recyle_detaile_id){
		this.recyle_detaile_id = recyle_detaile_id;
	}
	
	public long getRecyleDetaileId(){
		return this.recyle_detaile_id;
	}
}
