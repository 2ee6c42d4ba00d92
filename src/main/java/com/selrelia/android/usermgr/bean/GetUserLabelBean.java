/*
 * Builds and reads the XML messages that look up a user's care groups by user id. A request (type
 * 0) carries a header plus UserID and BusinessID. A reply (type 1) carries RtnCode followed by one
 * <Item> block per LabelItem in labels. parse fills a bean from received text via
 * GetUserLabelHandler. The two getMessage overloads assemble identical XML and differ only in
 * encoding.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetUserLabelHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通过用户ID获取用户关怀群信息
 */

public class GetUserLabelBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户id
	 */
	public String mUserId;

	/**
	 * 业务id
	 */
	public String mBusinessId;

	/**
	 * 关怀群信息
	 */
	public ArrayList<LabelItem> labels = new ArrayList<LabelItem>();
	
	/**
	 * Always encodes with enCodeGzip. Items are collected in labelSB and appended after the
	 * RtnCode fields, so RtnCode comes first in the body. For example, two labels give RtnCode,
	 * then two <Item>...</Item> blocks in list order.
	 */
	@Override
	public String getMessage(int type) {
		Element en = new Element();
		StringBuilder labelSB = new StringBuilder();
		String head = "";
		if (type == 0) {
			head = getHeaderStr(type);
		}
		String codyStr = "";
		try {
			if (type == 0) {// 请求
				en.addField("UserID", mUserId);
				en.addField("BusinessID",mBusinessId);
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				// labels is public and can be reassigned, so null is checked here. A null or empty
				// list both give a reply with only RtnCode.
				if (labels != null && labels.size() > 0) {
					for (LabelItem user : labels) {
						labelSB.append("<Item>\n");
						Element e = new Element();
						e.addField("LabelId", user.labelId);
						e.addField("LabelName", user.labelName);
						labelSB.append(e.writeToString());
						labelSB.append("</Item>\n");
					}
				}
			}
			// For a type other than 0 or 1, the body is still written but holds no fields.
			codyStr = "<Body>\n" + en.writeToString() + labelSB.toString()
					+ "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			// Any UserMgrException aborts the whole message; no partial XML is returned.
			return null;
		}

		String strXML = "<Message>\n" + head + codyStr + "</Message>\n";
		return enCodeGzip(strXML);
	}

	public String getMessage(int type, int encodeType) {
		Element en = new Element();
		StringBuilder labelSB = new StringBuilder();
		String head = "";
		if (type == 0) {
			head = getHeaderStr(type);
		}
		String codyStr = "";
		try {
			if (type == 0) {// 请求
				en.addField("UserID", mUserId);
				en.addField("BusinessID",mBusinessId);
			} else if (type == 1) {// 应答
				en.addField("RtnCode", mRtnCode);
				if (labels != null && labels.size() > 0) {
					for (LabelItem user : labels) {
						labelSB.append("<Item>\n");
						Element e = new Element();
						e.addField("LabelId", user.labelId);
						e.addField("LabelName", user.labelName);
						labelSB.append(e.writeToString());
						labelSB.append("</Item>\n");
					}
				}
			}
			codyStr = "<Body>\n" + en.writeToString() + labelSB.toString()
					+ "</Body>\n";

		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + codyStr + "</Message>\n";

		// Only 0 picks enCode; any other encodeType uses enCodeGzip.
		if (encodeType == 0) {
			return enCode(strXML);
		} else {
			return enCodeGzip(strXML);
		}

	}

	@Override
	public GetUserLabelBean parse(String msg) {
		return (GetUserLabelBean) getParseResult(msg, new GetUserLabelHandler());
	}

	@Override
	public GetUserLabelBean parse(String msg, int encodeType) {
		return (GetUserLabelBean) getParseResult(msg, encodeType, new GetUserLabelHandler());
	}

}
