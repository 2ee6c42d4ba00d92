/*
 * Builds and parses a batch user inspection message. A request (type 0) adds one UserID field per
 * entry of mUserIds to the top-level element. A response (type 1) writes RtnCode followed by one
 * Item per Result holding UserID and Result. getMessage hands the assembled Message text to enCode
 * or enCodeGzip, and parse decodes through getParseResult with a UsersInspectHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UsersInspectHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsersInspectBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 3351155552263225954L;
	/**
	 * This is request input: ids are written in list order as repeated UserID fields on one
	 * element and are not wrapped in Item blocks.
	 */
	public List<String> mUserIds = new ArrayList<String>();
	/**
	 * This is response input: each Result becomes one Item block after RtnCode.
	 */
	public List<Result> mResults = new ArrayList<Result>();

	@Override
	public String getMessage(int type) {
		String header = "";
		String body = null;

		Element element = new Element();
		try {
			// 0:请求 1:响应
			if (type == 0) {
				header = getHeaderStr(type);
			}

			StringBuilder builder = new StringBuilder();
			Element elementSub = null;
			if (type == 0) {
				for (String id : mUserIds) {
					// Repeating addField on the same element means ["u1","u2"] yields two UserID
					// fields in that order; an empty list leaves the Body empty.
					element.addField("UserID", id);
				}

			} else if (type == 1) {
				element.addField("RtnCode", mRtnCode);
				for (Result item : mResults) {
					elementSub = new Element();
					elementSub.addField("UserID", item.mUserID);
					elementSub.addField("Result", String.valueOf(item.mResult));
					// Items are concatenated with no newline, so two results give
					// "<Item>…</Item><Item>…</Item>" after the RtnCode fields.
					builder.append("<Item>" + elementSub.writeToString() + "</Item>");
				}

			}

			body = "<Body>\n" + element.writeToString() + builder.toString() + "</Body>\n";
			return enCodeGzip("<Message>\n" + header + body + "</Message>\n");

		} catch (UserMgrException e) {
			// After the trace is printed, control falls through to the final return null.
			e.printStackTrace();
		}
		return null;
	}
	
	public String getMessage(int type,int encodeTyep) {
		String header = "";
		String body = null;

		Element element = new Element();
		try {
			// 0:请求 1:响应
			if (type == 0) {
				header = getHeaderStr(type);
			}

			StringBuilder builder = new StringBuilder();
			Element elementSub = null;
			if (type == 0) {
				for (String id : mUserIds) {
					element.addField("UserID", id);
				}

			} else if (type == 1) {
				element.addField("RtnCode", mRtnCode);
				for (Result item : mResults) {
					elementSub = new Element();
					elementSub.addField("UserID", item.mUserID);
					elementSub.addField("Result", String.valueOf(item.mResult));
					builder.append("<Item>" + elementSub.writeToString() + "</Item>");
				}

			}

			body = "<Body>\n" + element.writeToString() + builder.toString() + "</Body>\n";
			// Any value other than 0 uses enCodeGzip.
			if (encodeTyep == 0) {
				//不采用GZIP加密的方式
				return enCode("<Message>\n" + header + body + "</Message>\n");
			} else {
				return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
			}

		} catch (UserMgrException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public UsersInspectBean parse(String temp) {
		// The cast throws ClassCastException if getParseResult returns a different type.
		return (UsersInspectBean) getParseResult(temp, new UsersInspectHandler());
	}

	/**
	 * @param temp
	 *            消息字符串
	 * @param encodeTyep
	 *            加密类型：0：BASE64 1：GZIPBASE64
	 */
	@Override
	public UsersInspectBean parse(String temp, int encodeTyep) {
		return (UsersInspectBean) getParseResult(temp, encodeTyep, new UsersInspectHandler());
	}
}
