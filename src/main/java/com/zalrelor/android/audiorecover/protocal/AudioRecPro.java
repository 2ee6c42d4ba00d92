/*
 * Holds the string constants of the audio sync protocol: the business codes that pick the
 * operation, the protocol version, and the JSON keys that the request classes write and the
 * response parsers read. Every request and response class in this package refers to these
 * constants rather than to literal keys.
 */
package com.zalrelor.android.audiorecover.protocal;

/**
 * 录音接口字段列表
 * 020001 获取录音详情(getRecAudioDetails)
 * 020002 获取录音数量(getRecoveryAudioCount)
 * 020003 根据路径获取录音信息(getRecoveryAudioByPath)
 */
public class AudioRecPro {
	/**
	 * RemoteApi puts one of these three codes into bizCode; the parsers also read a bizCode field
	 * back from each reply.
	 */
	public static final String PRO_020001 = "020001"; // 获取录音明细
	public static final String PRO_020002 = "020002"; // 获取录音数量
	public static final String PRO_020003 = "020003"; //根据录音路径获取录音
	
	/**
	 * Sent as proVer in every request.
	 */
	public static final String PRO_VERSION = "2.0"; //协议版本，确定协议内容
	public static final String PRO_SID = "sid";
	public static final String PRO_UID = "uid";
	public static final String PRO_BIZCODE = "bizCode";
	public static final String PRO_PROVER = "proVer";
	public static final String PRO_SOURCE = "source";
	public static final String PRO_STARTINDEX = "startIndex";
	public static final String PRO_WIDTH = "width";
	public static final String PRO_HEIGHT = "height";
	public static final String PRO_STATUS = "status";
	public static final String PRO_MESSAGE = "message";
	public static final String PRO_DATA = "data";
	public static final String PRO_COUNT = "count";
	
	public static final String PRO_PATH = "path";
	public static final String PRO_SIZE = "size";
	public static final String PRO_NAME = "name";
	public static final String PRO_DISPLAYNAME = "displayName";
	public static final String PRO_MINETYPE = "mineType";
	public static final String PRO_THUMBNAILURL = "thumbnailUrl";
	public static final String PRO_ORIGNALURL = "orignalUrl";
	public static final String PRO_CREATETIME = "createTime";
	public static final String PRO_LASTMODIFIEDTIME = "lastModifiedTime";
	
	public static final String PRO_NEXTINDEX = "nextIndex";
	/**
	 * Used as the value of source in every request, not as a key.
	 */
	public static final String	PRO_AUDIO	= "audio";
	
	public static final String PRO_LASTEDPATH = "lastedPath";
	
}
