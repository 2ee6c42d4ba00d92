/*
 * Builds and reads the messages for a user's introduction. A request (type 0) sends a header,
 * UserID and TimeMark. A reply (type 1) returns RtnCode, IntroId, IntroPicUrl and
 * IntroDescription, and parse fills a bean from received text through IntroduceHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.IntroduceHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 用户简介以及编辑表述
 */

public class IntroduceBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户id
	 */
	public String mUserId;

	/**
	 * 用户字段同步时间截
	 */
	public long mTimeMark;

	/**
	 * 介绍ID
	 */
	public String mIntroId;

	/**
	 * 介绍图片地址
	 */
	public String mIntroPicUrl;

	/**
	 * 介绍描述
	 */
	public String mIntroDescription;

	/**
	 * Gives the same XML as getMessage(type, 1), always passed to enCodeGzip. Returns null if a
	 * field cannot be added or written.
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
				// mTimeMark is a long, so it is turned into decimal text. An unset field sends
				// "0", and 1500 becomes "1500".
				en.addField("TimeMark", String.valueOf(mTimeMark));
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				
				en.addField("IntroId", mIntroId);
				en.addField("IntroPicUrl", mIntroPicUrl);
				en.addField("IntroDescription", mIntroDescription);
			}
			// For a type other than 0 or 1, the body holds no fields.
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
				en.addField("TimeMark", String.valueOf(mTimeMark));
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				en.addField("IntroId", mIntroId);
				en.addField("IntroPicUrl", mIntroPicUrl);
				en.addField("IntroDescription", mIntroDescription);
			}
			codyStr = "<Body>\n" + en.writeToString() + "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + codyStr + "</Message>\n";

		// Only encodeType 0 uses enCode; everything else uses enCodeGzip.
		if (encodeType == 0) {
			return enCode(strXML);
		} else {
			return enCodeGzip(strXML);
		}

	}

	@Override
	public IntroduceBean parse(String msg) {
		return (IntroduceBean) getParseResult(msg, new IntroduceHandler());
	}

	/**
	 * The cast requires getParseResult to return an IntroduceBean.
	 */
	@Override
	public IntroduceBean parse(String msg, int encodeType) {
		return (IntroduceBean) getParseResult(msg, encodeType, new IntroduceHandler());
	}

}
