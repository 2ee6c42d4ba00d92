/*
 * Builds and parses the label-lookup message. With encode 0 the request body holds BusinessID and
 * LabelName after the header. With encode 1 the response body holds RtnCode followed by one Item
 * element per LabelUser. Both getMessage forms return null if building the body throws
 * UserMgrException, and they differ only in the final encoding call. The parse methods delegate to
 * getParseResult with a new GetInfoByLabelNameHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetInfoByLabelNameHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

public class GetInfoByLabelNameBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;

	public String mBusinessId;
	public String mLableName;

	/**
	 * Users for the response form. The field may be set to null, and the encode 1 branch checks
	 * for that before iterating.
	 */
	public ArrayList<LabelUser> lUsers = new ArrayList<LabelUser>();

	@Override
	public String getMessage(int encode) {

		Element e = new Element();
		StringBuilder element = new StringBuilder();

		String headStr = "";

		if (encode == 0) {
			headStr = super.getHeaderStr(encode);
		}

		String bodyStr;
		try {

			if (encode == 0) {

				e.addField("BusinessID", mBusinessId);

				e.addField("LabelName",
						mLableName);
			} else if (encode == 1) {
				e.addField("RtnCode", mRtnCode);
				// A null or empty list writes no Item elements, which leaves just RtnCode in the
				// body.
				if (lUsers != null && lUsers.size() > 0) {
					for (LabelUser u : lUsers) {
						Element userElement = new Element();
						// Each user is wrapped as "<Item>\n", then its UserID and NickName fields,
						// then "</Item>\n"; two users give two such blocks after RtnCode.
						element.append("<Item>\n");
						userElement.addField("UserID", u.mUserId);
						userElement.addField("NickName", u.mNickName);
						element.append(userElement.writeToString());
						element.append("</Item>\n");
					}
				}
			}
			bodyStr = "<Body>\n" + e.writeToString()
					+ element.toString() + "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headStr + bodyStr
				+ "</Message>\n");

	}

	@Override
	public GetInfoByLabelNameBean parse(String parseString) {
		return ((GetInfoByLabelNameBean) super.getParseResult(parseString,
				new GetInfoByLabelNameHandler()));
	}

	public String getMessage(int encode, int isCompression) {

		Element e = new Element();
		StringBuilder element = new StringBuilder();

		String headStr = "";

		if (encode == 0) {
			headStr = super.getHeaderStr(encode);
		}

		String bodyStr;
		try {

			if (encode == 0) {

				e.addField("BusinessID", mBusinessId);

				e.addField("LabelName",
						mLableName);
			} else if (encode == 1) {
				e.addField("RtnCode", mRtnCode);
				if (lUsers != null && lUsers.size() > 0) {
					for (LabelUser u : lUsers) {
						Element userElement = new Element();
						element.append("<Item>\n");
						userElement.addField("UserID", u.mUserId);
						userElement.addField("NickName", u.mNickName);
						element.append(userElement.writeToString());
						element.append("</Item>\n");
					}
				}
			}
			bodyStr = "<Body>\n" + e.writeToString()
					+ element.toString() + "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}
		// An isCompression of 0 sends the XML through enCode; any other value sends it through
		// enCodeGzip.
		return isCompression == 0 ? enCode("<Message>\n"
				+ headStr + bodyStr + "</Message>\n")
				: enCodeGzip("<Message>\n" + headStr + bodyStr
						+ "</Message>\n");

	}

	@Override
	public GetInfoByLabelNameBean parse(String parseString, int encode) {
		// Passes encode through to getParseResult along with a fresh handler.
		return ((GetInfoByLabelNameBean) super.getParseResult(parseString,
				encode, new GetInfoByLabelNameHandler()));
	}
}
