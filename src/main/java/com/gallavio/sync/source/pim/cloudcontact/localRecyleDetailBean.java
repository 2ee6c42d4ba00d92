/*
 * Holds one contact content string, empty by default, with a plain getter and setter.
 */
package com.gallavio.sync.source.pim.cloudcontact;

public class localRecyleDetailBean {
	private String content = "";	
	public void setContactsContent(String content) {
		this.content = content;
	}

	public String getContactsContent() {
		return content;
	}
		

}
