/*
 * Builds and parses the user business-processing message: a request of user ID and business type,
 * answered by a return code. getMessage lays out header, Body and Message tags around
 * Element-serialized fields and finishes with an encoder from Message. parse runs getParseResult
 * with an AdminProcessHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AdminProcessHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 用户业务处理服务接口
 * 
 * 消息体： 节点 &lt;Body&gt; UserID
 * 
 * Type
 * 
 * 业务类型 &lt;/Body&gt;
 * 
 * 反回 &lt;Body&gt; RtnCode
 * 
 */
public class AdminProcessBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both fields are written only for requests (isRequest 0), as UserID then Type.
	 */
	public String mUserId;
	public String mType;

	@Override
	public String getMessage(int isRequest) {
		Element elePackageBody = new Element();
		String mPackageHeadStr = "";
		// Only requests get a header; a response or any other isRequest value starts at Body.
		if (isRequest == 0) {
			// 获得包头
			mPackageHeadStr = getHeaderStr(isRequest);
		}
		String mPackageBodyStr;
		try {
			if (isRequest == 0) {
				elePackageBody.addField("UserID", mUserId);
				elePackageBody.addField("Type", mType);
			} else if (isRequest == 1) {
				elePackageBody.addField("RtnCode", mRtnCode);
			}
			mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString()
					+ "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			// Serialization failure yields null, so callers must check the result before sending
			// it.
			return null;
		}
		String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr
				+ "</" + "Message>\n";

		return enCodeGzip(mPackageStr);
	}

	public String getMessage(int isRequest, int type) {
		Element elePackageBody = new Element();
		String mPackageHeadStr = "";
		if (isRequest == 0) {
			mPackageHeadStr = getHeaderStr(isRequest);
		}
		String mPackageBodyStr;
		try {
			if (isRequest == 0) {
				elePackageBody.addField("UserID", mUserId);
				elePackageBody.addField("Type", mType);
			} else if (isRequest == 1) {
				elePackageBody.addField("RtnCode", mRtnCode);
			}
			mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString()
					+ "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr
				+ "</" + "Message>\n";
		// type 0 goes to enCode, anything else to enCodeGzip.
		if (type == 0) {
			return enCode(mPackageStr);
		} else {
			return enCodeGzip(mPackageStr);
		}
	}

	@Override
	public AdminProcessBean parse(String xml) {
		return (AdminProcessBean) getParseResult(xml,
				new AdminProcessHandler());
	}

	@Override
	public AdminProcessBean parse(String xml, int type) {
		return (AdminProcessBean) getParseResult(xml, type,
				new AdminProcessHandler());
	}

}
