/*
 * Builds and parses the voice-signature update message: a request of user ID, business ID, audio
 * URL and duration in seconds, answered by a return code. getMessage wraps Element-serialized
 * fields in Body and Message tags, adds a header for requests only, and finishes with an encoder
 * from Message. parse runs getParseResult with an AlterVoiceSignatureHander.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AlterVoiceSignatureHander;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 音频签名接口
 * 
 * 消息体： 节点 &lt;Body&gt; UserID 用户ID BusinessID 签名业务ID VoiceUrl
 * 音频地址 Seconds 音频秒数 &lt;/Body&gt;
 * 
 * 反回 &lt;Body&gt; RtnCode &lt;/Body&gt;
 * 
 */
public class AlterVoiceSignatureBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	public String mUserId;
	public String mBusinessId;
	public String mVoiceUrl;
	/**
	 * Kept as a string and written as given; no numeric check is made here.
	 */
	public String mSeconds;

	@Override
	public String getMessage(int isRequest) {
		Element elePackageBody = new Element();
		String mPackageHeadStr = "";
		// Only isRequest 0 adds a header; value 1 builds the RtnCode response, and any other value
		// gives an empty Body.
		if (isRequest == 0) {
			// 获取包头
			mPackageHeadStr = getHeaderStr(isRequest);
		}
		String mPackageBodyStr;
		try {
			if (isRequest == 0) {
				elePackageBody.addField("UserID", mUserId);
				elePackageBody.addField("BusinessID", mBusinessId);
				elePackageBody.addField("VoiceUrl", mVoiceUrl);
				elePackageBody.addField("Seconds", mSeconds);
			} else if (isRequest == 1) {
				elePackageBody.addField("RtnCode", mRtnCode);
			}
			mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString()
					+ "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			// Returns null when a field cannot be serialized, so no partial message is returned.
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
				elePackageBody.addField("BusinessID", mBusinessId);
				elePackageBody.addField("VoiceUrl", mVoiceUrl);
				elePackageBody.addField("Seconds", mSeconds);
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
		// type 0 picks enCode and other values pick enCodeGzip, so getMessage(x) behaves like
		// getMessage(x, 1).
		if (type == 0) {
			return enCode(mPackageStr);
		} else {
			return enCodeGzip(mPackageStr);
		}
	}

	@Override
	public AlterVoiceSignatureBean parse(String xml) {
		return (AlterVoiceSignatureBean) getParseResult(
				xml, new AlterVoiceSignatureHander());
	}

	@Override
	public AlterVoiceSignatureBean parse(String xml, int type) {
		return (AlterVoiceSignatureBean) getParseResult(
				xml, type, new AlterVoiceSignatureHander());
	}
}
