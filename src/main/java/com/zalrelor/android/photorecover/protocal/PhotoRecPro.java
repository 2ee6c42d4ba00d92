/*
 * Defines the constants of the photo recovery JSON protocol: the protocol version, the key names
 * that request beans write and response beans read, and the business codes that pick the server
 * operation. RemoteApi uses 010001 for a page of photo details, 010002 for the count and 010003
 * for one photo by path, and every Req and Res class names its JSON fields through these
 * constants.
 */
package com.zalrelor.android.photorecover.protocal;

public class PhotoRecPro {

	public static final String PRO_VERSION = "2.0";

	public static final String PRO_PROVER = "proVer";
	public static final String PRO_BIZCODE = "bizCode";
	public static final String PRO_SOURCE = "source";
	public static final String PRO_UID = "uid";
	public static final String PRO_STARTINDEX = "startIndex";
	public static final String PRO_LASTEDPATH = "lastedPath";
	public static final String PRO_WIDTH = "width";
	public static final String PRO_HEIGHT = "height";
	public static final String PRO_SID = "sid";
	public static final String PRO_STATUS = "status";
	public static final String PRO_MESSAGE = "message";
	public static final String PRO_COUNT = "count";
	public static final String PRO_NEXTINDEX = "nextIndex";
	public static final String PRO_DATA = "data";
	public static final String PRO_PHOTO = "photo";
	public static final String PRO_DISPLAYNAME = "displayName";
	/**
	 * Key strings go onto the wire exactly as written, including spellings such as mineType,
	 * orignalUrl and lastedPath, so editing one renames the JSON field.
	 */
	public static final String PRO_MINETYPE = "mineType";
	public static final String PRO_SIZE = "size";
	public static final String PRO_NAME = "name";
	public static final String PRO_THUMBNAILURL = "thumbnailUrl";
	public static final String PRO_ORIGNALURL = "orignalUrl";
	public static final String PRO_CREATETIME = "createTime";
	public static final String PRO_PATH = "path";
	public static final String PRO_LASTMODIFIEDTIME = "lastModifiedTime";

	public static final String PRO_010001 = "010001";
	public static final String PRO_010002 = "010002";
	public static final String PRO_010003 = "010003";

}
