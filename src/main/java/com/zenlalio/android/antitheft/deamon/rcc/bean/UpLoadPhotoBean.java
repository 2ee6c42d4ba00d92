/*
 * Holds an upload reply: code, message, path, download URL, checksums and size, all as strings
 * defaulting to empty.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class UpLoadPhotoBean {

	public String code = "";

	public String msg = "";

	public String sver = "";
	
	public String detail = "";

	public String path = "";

	public String downurl = "";
	
	public String md5 = "";
	
	public String crc32 = "";
	
	public String size = "";

}
