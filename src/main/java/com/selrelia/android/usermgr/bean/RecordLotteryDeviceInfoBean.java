/*
 * Serializes a lottery device-record exchange to encoded XML and parses replies back. A request
 * sends the header plus the account, type, channel, app and version fields. A response carries the
 * return code, LotteryTimes, LevelPrize and LotteryID. The body is built in a single Element,
 * wrapped in Message tags and encoded by methods inherited from Message, and parse hands incoming
 * text to getParseResult with a RecordLotteryDeviceInfoHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RecordLotteryDeviceInfoHandler;

import java.io.Serializable;

public class RecordLotteryDeviceInfoBean extends Message implements
		MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields are read only when the flag is 0.
	 */
	public String mAccount;
	public String mType;
	public String mChannelId;
	public String mAppId;
	public String mVersion;
	
	/**
	 * A response writes LotteryTimes, LevelPrize and LotteryID from these fields, after RtnCode.
	 */
	public String mLotteryTimes;
	public String mLevelPrize;
	public String mLotteryResult;
	public String mLotteryId;		// 活动ID


	public RecordLotteryDeviceInfoBean() {
	}

	/**
	 * Returns null after printing the stack trace if a field fails to serialize; a flag other than
	 * 0 or 1 writes the Body tags around an element with no fields.
	 */
	@Override
	public String getMessage(int iFlag) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";
		// 0 = request, 1 = response
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		
		try {
			// Request field order is Account, Type, ChannelID, AppID, Version.
			if (0 == iFlag) {				
				element.addField("Account", mAccount);
				element.addField("Type", mType);
				element.addField("ChannelID", mChannelId);
				element.addField("AppID", mAppId);
				element.addField("Version", mVersion);
			} else if (1 == iFlag) {				
				element.addField("RtnCode", mRtnCode);	
				element.addField("LotteryTimes", mLotteryTimes);
				element.addField("LevelPrize", mLevelPrize);
				element.addField("LotteryID", mLotteryId);
			}
			subBodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
						
		} catch (UserMgrException ex) {

			ex.printStackTrace();
			return null;
		}
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+ "</Message>\n";
		// Always gzip, so the result equals getMessage(iFlag, 1).
		String result = enCodeGzip(bodyStr);

		return result;
	}
	
	/**
	 * encodeMode 0 uses enCode, anything else gzip
	 */
	public String getMessage(int iFlag, int encodeMode) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		
		try {
			StringBuilder sb = new StringBuilder();
			if (0 == iFlag) {	
				element.addField("Account", mAccount);
				element.addField("Type", mType);
				element.addField("ChannelID", mChannelId);
				element.addField("AppID", mAppId);
				element.addField("Version", mVersion);
			} else if (1 == iFlag) {				
				element.addField("RtnCode", mRtnCode);
				element.addField("LotteryTimes", mLotteryTimes);
				element.addField("LevelPrize", mLevelPrize);
				element.addField("LotteryID", mLotteryId);
			}
			// The body text matches getMessage(int) for the same flag; only the encoder below
			// differs.
			subBodyStr = "<Body>\n" + element.writeToString()
					+ sb.toString() + "</Body>\n";
		} catch (UserMgrException ex) {
			ex.printStackTrace();
			return null;
		}
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+ "</Message>\n";
		
		String result = null;
		if (encodeMode == 0) {
			result = enCode(bodyStr);
		} else {
			result = enCodeGzip(bodyStr);
		}
		return result;
	}
	
	/**
	 * The cast throws ClassCastException if the parse result is another Message type.
	 */
	@Override
	public RecordLotteryDeviceInfoBean parse(String sXml) {
		return (RecordLotteryDeviceInfoBean) getParseResult(sXml,
				new RecordLotteryDeviceInfoHandler());
	}
	
	/**
	 * encodeMode should match the one used to produce sXml.
	 */
	@Override
	public RecordLotteryDeviceInfoBean parse(String sXml, int encodeMode) {
		return (RecordLotteryDeviceInfoBean) getParseResult(sXml, encodeMode,
				new RecordLotteryDeviceInfoHandler());
	}	
}
