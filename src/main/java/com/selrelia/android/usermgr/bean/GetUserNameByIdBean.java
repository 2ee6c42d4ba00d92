/*
 * Builds and reads the messages that fetch a user's name by user id. A request (type 0) holds a
 * header and UserID. A reply (type 1) holds RtnCode and UserName, and parse maps received text
 * back onto a bean with GetUserNameByIdHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetUserNameByIdHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 通过用户ID获取用户姓名信息
 */

public class GetUserNameByIdBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户id
	 */
	public String mUserId;

	/**
	 * 用户名称
	 */
	public String mUserName;

	/**
	 * Equivalent to getMessage(type, 1): the XML always goes through enCodeGzip. null is returned
	 * if a field cannot be added or written.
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
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				en.addField("UserName", mUserName);
			}
			// Other type values produce a body with no fields and no header.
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
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				en.addField("UserName", mUserName);
			}
			codyStr = "<Body>\n" + en.writeToString() + "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + codyStr + "</Message>\n";

		// encodeType 0 uses enCode; all other values use enCodeGzip.
		if (encodeType == 0) {
			return enCode(strXML);
		} else {
			return enCodeGzip(strXML);
		}

	}

	@Override
	public GetUserNameByIdBean parse(String msg) {
		return (GetUserNameByIdBean) getParseResult(msg, new GetUserNameByIdHandler());
	}

	/**
	 * The cast requires getParseResult to hand back a GetUserNameByIdBean.
	 */
	@Override
	public GetUserNameByIdBean parse(String msg, int encodeType) {
		return (GetUserNameByIdBean) getParseResult(msg, encodeType, new GetUserNameByIdHandler());
	}

}
