/*
 * Builds and parses the account-cancellation message: a request of user ID, password and reason,
 * answered by a return code. The password goes out as EncryptUtils.getMD5String of the stored
 * value, unless mMD5avalible is false, in which case it is sent as stored. getMessage wraps the
 * fields in Body and Message tags, adds a header for requests and finishes with an encoder from
 * Message. parse uses getParseResult with an AnnulAccountHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AnnulAccountHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 用户注销服务接口
 * 
 * 消息体：<Body><UserID></UserID> <Password></Password> <Reason></Reason> </Body>
 * 
 * 返回：<Body><RtnCode></RtnCode> </Body>
 * 
 */
public class AnnulAccountBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mPasswords;
	public String mReason;

	/**
	 * Defaults to true, so callers must clear it to send mPasswords unchanged.
	 */
	public boolean mMD5avalible = true;

	@Override
	public String getMessage(int isRequest) {
		Element elePackageBody = new Element();
		String mPackageHeadStr = "";
		if (isRequest == 0) {
			// 获取包头
			mPackageHeadStr = getHeaderStr(isRequest);
		}
		String mPackageBodyStr;
		try {
			if (isRequest == 0) {
				elePackageBody.addField("UserID", mUserId);
				// Hashing happens at build time, so mPasswords keeps the value as set; calling
				// getMessage twice hashes the same input each time rather than hashing a hash.
				if (mMD5avalible) {
					elePackageBody.addField("Password",
							EncryptUtils.getMD5String(mPasswords));
				} else {
					elePackageBody.addField("Password", mPasswords);
				}
				elePackageBody.addField("Reason", mReason);
			} else if (isRequest == 1) {
				elePackageBody.addField("RtnCode", mRtnCode);
			}
			mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString()
					+ "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			// A failure returns null rather than a partial message.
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
				if (mMD5avalible) {
					elePackageBody.addField("Password",
							EncryptUtils.getMD5String(mPasswords));
				} else {
					elePackageBody.addField("Password", mPasswords);
				}
				elePackageBody.addField("Reason", mReason);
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
		// type 0 uses enCode; any other value uses enCodeGzip.
		if (type == 0) {
			return enCode(mPackageStr);
		} else {
			return enCodeGzip(mPackageStr);
		}
	}

	@Override
	public AnnulAccountBean parse(String xml) {
		return (AnnulAccountBean) getParseResult(xml,
				new AnnulAccountHandler());
	}

	@Override
	public AnnulAccountBean parse(String xml, int type) {
		return (AnnulAccountBean) getParseResult(xml, type,
				new AnnulAccountHandler());
	}
}
