/*
 * Holds the anti-theft settings, a mode, three phone numbers and a content text, and moves them to
 * and from one semicolon-separated value stored under the key GUARD through
 * SystemInterfaceReflection. readGuardInfo parses the stored value into the fields, writing a
 * default when it is missing or malformed; the setters or clearGuard then change fields, and
 * saveGuardInfo writes them back in the same order.
 */
package com.zenlalio.android.antitheft.deamon.relative;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;

public class GuardBean {
	private String mode;
	private String content;
	private String phoneNumOne;
	private String phoneNumTwo;
	private String phoneNumThree;
	
	/**
	 * The whole mode;num1;num2;num3;content string is read and written under this single key.
	 */
	public static final String KEY_AGAINST_GUARD = "GUARD";
	public static final String SEMICONLON = ";";
	
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPhoneNumOne() {
		return phoneNumOne;
	}
	public void setPhoneNumOne(String phoneNumOne) {
		this.phoneNumOne = phoneNumOne;
	}
	public String getPhoneNumTwo() {
		return phoneNumTwo;
	}
	public void setPhoneNumTwo(String phoneNumTwo) {
		this.phoneNumTwo = phoneNumTwo;
	}
	public String getPhoneNumThree() {
		return phoneNumThree;
	}
	public void setPhoneNumThree(String phoneNumThree) {
		this.phoneNumThree = phoneNumThree;
	}

	/**
	 * Starting every field as an empty string means saveGuardInfo writes empty fields, not the
	 * text null, for anything never set.
	 */
	public GuardBean(){
		mode = "";
		content = "";
		phoneNumOne = "";
		phoneNumTwo = "";
		phoneNumThree ="";
	}
	
	// 格式: mode;num1;num2;num3;content
	public GuardBean readGuardInfo() {		
		String guardValue = SystemInterfaceReflection.getYLParam(KEY_AGAINST_GUARD);
		Log.d(Constants.LOG_TAG, "ReadGuardInfo: " + guardValue);
		// A missing or empty value is replaced in storage by the default 0;;;; (mode 0, other
		// fields empty).
		if (guardValue == null || "".equals(guardValue)) {
			SystemInterfaceReflection.setYLParam(KEY_AGAINST_GUARD, "0"+SEMICONLON+SEMICONLON
					+SEMICONLON+SEMICONLON);
			mode = "0";
		} else {			
			int indexM = guardValue.indexOf(SEMICONLON);
			// indexM is -1 with no separator and 0 when the mode is empty; both reset storage and
			// return early with the other fields untouched.
			if (indexM <= 0) {
				SystemInterfaceReflection.setYLParam(KEY_AGAINST_GUARD, "0"+SEMICONLON+SEMICONLON
						+SEMICONLON+SEMICONLON);
				mode = "0";
				return this;
			}

			String guardS = guardValue.substring(0, indexM);
			Log.d(Constants.LOG_TAG, "guardMode = " + guardS);
			setMode(guardS);
			guardValue = guardValue.substring(indexM + 1);

			int index1 = guardValue.indexOf(SEMICONLON);
			// index > 0 skips an empty field, keeping its previous value; with no separator left,
			// index is -1 and substring(0) keeps the whole remainder, which falls through to
			// content. Example: "1;138;;;hi" gives mode 1, num1 138 and content hi.
			if (index1 > 0) {
				String guard1 = guardValue.substring(0, index1);
				Log.d(Constants.LOG_TAG, "guardNum1 = " + guard1);
				setPhoneNumOne(guard1);
			}
			guardValue = guardValue.substring(index1 + 1);

			int index2 = guardValue.indexOf(SEMICONLON);
			if (index2 > 0) {
				String guard2 = guardValue.substring(0, index2);
				Log.d(Constants.LOG_TAG, "guardNum2 = " + guard2);
				setPhoneNumTwo(guard2);
			}
			guardValue = guardValue.substring(index2 + 1);

			int index3 = guardValue.indexOf(SEMICONLON);
			if (index3 > 0) {
				String guard3 = guardValue.substring(0, index3);
				Log.d(Constants.LOG_TAG, "guardNum3 = " + guard3);
				setPhoneNumThree(guard3);
			}
			// Everything after the third number separator is content, so content may itself
			// contain semicolons and still round-trip.
			guardValue = guardValue.substring(index3 + 1);
			Log.d(Constants.LOG_TAG, "guardContent = " + guardValue);
			setContent( guardValue);
		}
        
		return this;
	}
	
	public void saveGuardInfo() {
		// delim is empty, so the output is exactly mode;num1;num2;num3;content, the layout
		// readGuardInfo parses.
		String delim = "";
		String guardstring = mode + delim + SEMICONLON + phoneNumOne + delim + SEMICONLON
				+ phoneNumTwo + delim + SEMICONLON + phoneNumThree	+ delim + SEMICONLON + content;
		SystemInterfaceReflection.setYLParam(KEY_AGAINST_GUARD, guardstring);
	}
	
	/**
	 * Resets only the in-memory fields to the same default readGuardInfo stores; storage keeps the
	 * old value until saveGuardInfo is called.
	 */
	public void clearGuard() {
        mode = "0";
        phoneNumOne = "";
        phoneNumTwo = "";
        phoneNumThree = "";
        content = "";
    }
	
}
