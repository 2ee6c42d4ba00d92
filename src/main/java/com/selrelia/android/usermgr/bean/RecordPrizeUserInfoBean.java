/*
 * Sends a prize winner's contact details for a lottery and reads back the reply, both as encoded
 * XML. A request puts the header and the phone, email, game, lottery, channel, app and version
 * fields into one Element. A response writes OldGameID, then RtnCode. Encoding and parsing run
 * through methods inherited from Message, and parse uses a RecordPrizeUserInfoHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RecordPrizeUserInfoHandler;

import java.io.Serializable;

public class RecordPrizeUserInfoBean extends Message implements
		MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	public String mPhoneNum;
	public String mEmail;
	public String mGameID;	
	public String mLotteryId;		// 活动ID
	public String mChannelId;
	public String mAppId;
	public String mVersion;
	
	/**
	 * Written only in a response, where it comes before RtnCode.
	 */
	public String mOldGameID;
	
	public RecordPrizeUserInfoBean() {		
	}

	/**
	 * Returns null after printing the stack trace if a field fails to serialize; any flag other
	 * than 0 or 1 gives a body element with no fields.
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
			if (0 == iFlag) {	
				// Request fields are written in this order: PhoneNum, Email, GameID, LotteryID,
				// ChannelID, AppID, Version.
				element.addField("PhoneNum", mPhoneNum);
				element.addField("Email", mEmail);
				element.addField("GameID", mGameID);
				element.addField("LotteryID", mLotteryId);
				element.addField("ChannelID", mChannelId);
				element.addField("AppID", mAppId);
				element.addField("Version", mVersion);
			} else if (1 == iFlag) {				
				// Unlike the other response bodies here, RtnCode follows OldGameID instead of
				// leading the body.
				element.addField("OldGameID", mOldGameID);
				element.addField("RtnCode", mRtnCode);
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
		// Always gzip, so getMessage(iFlag, 1) gives the same result.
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
				element.addField("PhoneNum", mPhoneNum);
				element.addField("Email", mEmail);
				element.addField("GameID", mGameID);
				element.addField("LotteryID", mLotteryId);
				element.addField("ChannelID", mChannelId);
				element.addField("AppID", mAppId);
				element.addField("Version", mVersion);
			} else if (1 == iFlag) {				
				element.addField("OldGameID", mOldGameID);
				element.addField("RtnCode", mRtnCode);
			}
			// Matches the body of getMessage(int) for the same flag; only the encoder differs.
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
	 * The cast throws ClassCastException if the result is another type; null passes through.
	 */
	@Override
	public RecordPrizeUserInfoBean parse(String sXml) {
		return (RecordPrizeUserInfoBean) getParseResult(sXml,
				new RecordPrizeUserInfoHandler());
	}
	
	/**
	 * encodeMode should match the one used to produce sXml.
	 */
	@Override
	public RecordPrizeUserInfoBean parse(String sXml, int encodeMode) {
		return (RecordPrizeUserInfoBean) getParseResult(sXml, encodeMode,
				new RecordPrizeUserInfoHandler());
	}	
}
