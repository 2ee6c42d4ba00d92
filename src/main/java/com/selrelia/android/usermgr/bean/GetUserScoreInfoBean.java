/*
 * Builds and reads the messages that query a user's points. A request (type 0) sends UserID,
 * BusinessID and Type after a header. A reply (type 1) returns RtnCode, Score and Title, and parse
 * rebuilds a bean from received text via GetUserScoreInfoHandler. getMessage writes mType only
 * into requests, and mScore and mTitle only into replies.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetUserScoreInfoHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 根据用户ID获取积分信息
 */

public class GetUserScoreInfoBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户id
	 */
	public String mUserId;
	
	/**
	 * 业务ID
	 */
	public String mBusinessID;

	/**
	 * 积分
	 */
	public String mScore;

	/**
	 * 积分类型
	 */
	public String mType;
	
	/**
	 * 描述
	 */
	public String mTitle;

	/**
	 * Gives the same XML as getMessage(type, 1), always encoded with enCodeGzip; a
	 * UserMgrException yields null.
	 */
	@Override
	public String getMessage(int type) {
		Element en = new Element();
		String head = "";
		if (type == 0) {
			head = getHeaderStr(type);
		}
		String codyStr = "";
		try {
			if (type == 0) {// 请求
				en.addField("UserID", mUserId);
				en.addField("BusinessID",mBusinessID);
				en.addField("Type",mType);
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				en.addField("Score", mScore);
				en.addField("Title", mTitle);
			}
			// A type other than 0 or 1 leaves both the header and the body fields empty.
			codyStr = "<Body>\n" + en.writeToString() + "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + codyStr + "</Message>\n";
		return enCodeGzip(strXML);
	}

	public String getMessage(int type, int encodeType) {
		Element en = new Element();
		String head = "";
		if (type == 0) {
			head = getHeaderStr(type);
		}
		String codyStr = "";
		try {
			if (type == 0) {// 请求
				en.addField("UserID", mUserId);
				en.addField("BusinessID",mBusinessID);
				en.addField("Type",mType);
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				en.addField("Score", mScore);
				en.addField("Title", mTitle);
			}
			codyStr = "<Body>\n" + en.writeToString() + "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + codyStr + "</Message>\n";

		// Zero picks enCode; anything else, including negative values, picks enCodeGzip.
		if (encodeType == 0) {
			return enCode(strXML);
		} else {
			return enCodeGzip(strXML);
		}

	}

	/**
	 * The result is cast, so getParseResult must return a GetUserScoreInfoBean for this to
	 * succeed.
	 */
	@Override
	public GetUserScoreInfoBean parse(String msg) {
		return (GetUserScoreInfoBean) getParseResult(msg, new GetUserScoreInfoHandler());
	}

	@Override
	public GetUserScoreInfoBean parse(String msg, int encodeType) {
		return (GetUserScoreInfoBean) getParseResult(msg, encodeType, new GetUserScoreInfoHandler());
	}

}
