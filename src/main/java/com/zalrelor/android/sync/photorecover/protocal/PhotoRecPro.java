/*
 * Holds the shared string constants of the photo-recovery protocol: the JSON keys that the request
 * beans write and the response beans read, the three business codes, and the protocol version sent
 * with each request.
 */
package com.zalrelor.android.sync.photorecover.protocal;

public class PhotoRecPro {
	
	public static final String PRO_SOURCE  = "source";
	public static final String PRO_PHOTO   = "photo";
	public static final String PRO_BIZCODE = "bizCode";
	
	/**
	 * Business codes placed in bizCode: RemoteApi sends 010001 for the paged detail listing,
	 * 010002 for the count and 010003 for the single lookup by path.
	 */
	public static final String PRO_010001 = "010001";
	public static final String PRO_010002 = "010002";
	public static final String PRO_010003 = "010003";
	
	/**
	 * Sent as proVer in every request that RemoteApi builds.
	 */
	public static final String PRO_VERSION = "2.0";
	
	public static final String PRO_UID    = "uid";
	public static final String PRO_SID    = "sid";
	public static final String PRO_PROVER = "proVer";
	public static final String PRO_NEXTINDEX = "nextIndex";
	
	public static final String PRO_STARTINDEX = "startIndex";
	public static final String PRO_WIDTH = "width";
	public static final String PRO_HEIGHT = "height";
	public static final String PRO_LASTEDPATH = "lastedPath";
	public static final String PRO_DATA = "data";
	
	public static final String PRO_MESSAGE = "message";
	public static final String PRO_STATUS = "status";
	
	public static final String PRO_COUNT = "count";
	
	public static final String PRO_PATH = "path";
	
	public static final String PRO_ORIGNALURL = "orignalUrl";
	public static final String PRO_NAME = "name";
	public static final String PRO_DISPLAYNAME = "displayName";
	public static final String PRO_MINETYPE = "mineType";
	public static final String PRO_SIZE = "size";
	public static final String PRO_THUMBNAILURL = "thumbnailUrl";
	public static final String PRO_LASTMODIFIEDTIME = "lastModifiedTime";
	public static final String PRO_CREATETIME = "createTime";
}
