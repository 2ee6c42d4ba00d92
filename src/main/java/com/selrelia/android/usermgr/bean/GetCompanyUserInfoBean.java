package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetCompanyUserInfoHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Protocol message read by GetCompanyUserInfoHandler.
 */
public class GetCompanyUserInfoBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mCid;
	public long mTimeMark;
	public String mType;
	public int mCount;
	public String mSearch;
	public String mGetIsBind;
	public ArrayList<UserInfoBean> mUsers = new ArrayList<>();

	/**
	 * type: 0 request (header and body), 1 response (body only).
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String headerStr = type == 0 ? getHeaderStr(type) : "";
		try {
			if (type == 1) {
				element.addField("RtnCode", mRtnCode);
			}
			element.addField("Cid", mCid);
			element.addField("TimeMark", String.valueOf(mTimeMark));
			element.addField("Type", mType);
			element.addField("Count", String.valueOf(mCount));
			element.addField("Search", mSearch);
			element.addField("GetIsBind", mGetIsBind);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public GetCompanyUserInfoBean parse(String message) {
		return (GetCompanyUserInfoBean) getParseResult(message, new GetCompanyUserInfoHandler());
	}

	@Override
	public GetCompanyUserInfoBean parse(String message, int encode) {
		return (GetCompanyUserInfoBean) getParseResult(message, encode, new GetCompanyUserInfoHandler());
	}
}
