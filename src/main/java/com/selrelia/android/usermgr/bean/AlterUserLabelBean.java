/*
 * Builds and parses the user-label update message. A request carries user ID, type and business
 * ID, followed by one Item block per entry in labels, each holding a LabelName field. A response
 * carries only RtnCode. getMessage joins header, Body and Message tags and passes the text to an
 * encoder from Message. parse uses getParseResult with an AlterUserLabelHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AlterUserLabelHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户业务服务接口
 * 
 * 消息体： 节点 &lt;Body&gt; UserID 用户ID Type 业务类型
 * BusinessID 业务ID Item标签列表
 * LabelName标签名 &lt;/Body&gt;
 * 
 * 反回 &lt;Body&gt; RtnCode
 * 
 */
public class AlterUserLabelBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	public String mUserId;
	public String mType;
	public String mBusinessId;

	/**
	 * List order is kept in the output: each entry becomes its own Item, so a duplicate label is
	 * sent twice.
	 */
	public ArrayList<String> labels = new ArrayList<String>();

	@Override
	public String getMessage(int isRequest) {
		Element elePackageBody = new Element();
		// Collects the Item blocks separately because they are appended after the scalar fields
		// inside Body.
		StringBuilder lable = new StringBuilder();
		String mPackageHeadStr = "";
		if (isRequest == 0) {
			// 获取包头信息
			mPackageHeadStr = getHeaderStr(isRequest);
		}
		String mPackageBodyStr;
		try {
			if (isRequest == 0) {
				elePackageBody.addField("UserID", mUserId);
				elePackageBody.addField("Type", mType);
				elePackageBody.addField("BusinessID", mBusinessId);

				// A null or empty list adds no Item blocks; the request still carries the three
				// scalar fields.
				if ((labels != null) && (labels.size() > 0)) {
					for (String item : labels) {
						lable.append("<Item>\n");

						// A fresh Element per label keeps each Item to a single LabelName.
						Element data = new Element();
						data.addField("LabelName", item);

						lable.append(data.writeToString());
						lable.append("</Item>\n");
					}
				}
			} else if (isRequest == 1) {
				elePackageBody.addField("RtnCode", mRtnCode);
			}
			// Example: labels [a, b] give a Body holding the scalar fields, then an Item with
			// LabelName a, then an Item with LabelName b.
			mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString()
					+ lable.toString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr
				+ "</" + "Message>\n";

		return enCodeGzip(mPackageStr);
	}

	public String getMessage(int isRequest, int type) {
		Element elePackageBody = new Element();
		StringBuilder lable = new StringBuilder();
		String mPackageHeadStr = "";
		if (isRequest == 0) {
			// 获取包头信息
			mPackageHeadStr = getHeaderStr(isRequest);
		}
		String mPackageBodyStr;
		try {
			if (isRequest == 0) {
				elePackageBody.addField("UserID", mUserId);
				elePackageBody.addField("Type", mType);
				elePackageBody.addField("BusinessID", mBusinessId);

				if ((labels != null) && (labels.size() > 0)) {
					for (String item : labels) {
						lable.append("<Item>\n");
						Element data = new Element();
						data.addField("LabelName", item);
						lable.append(data.writeToString());
						lable.append("</Item>\n");
					}
				}
			} else if (isRequest == 1) {
				elePackageBody.addField("RtnCode", mRtnCode);
			}
			mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString()
					+ lable.toString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr
				+ "</" + "Message>\n";
		// type 0 selects enCode; other values select enCodeGzip.
		if (type == 0) {
			return enCode(mPackageStr);
		} else {
			return enCodeGzip(mPackageStr);
		}
	}

	@Override
	public AlterUserLabelBean parse(String xml) {
		return (AlterUserLabelBean) getParseResult(xml,
				new AlterUserLabelHandler());
	}

	@Override
	public AlterUserLabelBean parse(String xml, int type) {
		return (AlterUserLabelBean) getParseResult(xml, type,
				new AlterUserLabelHandler());
	}

}
