/*
 * Builds and reads the messages that sync a company's internal staff list. A request (type 0)
 * sends a header, CompanyId and one <UserInfo> block of eight fields per entry in mUsers. A reply
 * (type 1) returns RtnCode and SuccessRecord, the count of synced records held as text. parse maps
 * received text onto a bean with InternalDataSynHandler. Both getMessage overloads do all their
 * work, header included, inside one try, and fall through to return null when a UserMgrException
 * is caught.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.InternalDataSynHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 集团内部员工信息同步数据
 */
public class InternalDataSynBean extends Message implements MessageEx, Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * 公司id
	 */
	public String mCid;
	
	/**
	 * 同步成功记录数
	 */
	public String mSuccessRecord;
	
	/**
	 * 同步用户信息
	 */
	public ArrayList<UserInfoBean> mUsers = new ArrayList<UserInfoBean>();
	
	/**
	 * Always encodes with enCodeGzip, so it gives the same text as getMessage(type, 1).
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String head = "";
		try {
			if (type == 0) {
				head = getHeaderStr(type);
			}
			StringBuffer codyStr = new StringBuffer();
			if (type == 0) {
				element.addField("CompanyId", mCid);
				codyStr.append(element.writeToString());
				
				// Users are written in list order, each with a fixed field order from JobNum to
				// Type. An empty list sends only CompanyId. A null mUsers throws
				// NullPointerException here, which the catch does not cover.
				for (UserInfoBean user : mUsers) {
					Element e = new Element();
					
					e.addField("JobNum", user.getJobNum());
					e.addField("Name", user.getName());
					e.addField("PhoneNum", user.getPhoneNum());
					e.addField("Email", user.getEmail());
					e.addField("DepartMent", user.getDepartMent());
					e.addField("WorkGroup", user.getWorkGroup());
					e.addField("Province", user.getProvince());
					e.addField("Type", user.getType());
					
					// Blocks follow each other with no newline between them. For two users the
					// body reads the CompanyId field, then
					// <UserInfo>...</UserInfo><UserInfo>...</UserInfo>.
					codyStr.append("<UserInfo>"+e.writeToString()+"</UserInfo>");
				}
			} else if (type == 1){
				element.addField("RtnCode", mRtnCode);
				element.addField("SuccessRecord", mSuccessRecord);
				codyStr.append(element.writeToString());
			}
			
			return enCodeGzip("<Message>\n" + head + "<Body>\n" + codyStr.toString() + "</Body>\n" + "</Message>\n");
		} catch (UserMgrException e) {
			e.printStackTrace();
		}
		// Reached only after a UserMgrException is caught, since every successful path returns
		// inside the try.
		return null;
	}	
	
	public String getMessage(int type, int encodeType) {
		Element element = new Element();
		String head = "";
		try {
			if (type == 0) {
				head = getHeaderStr(type);
			}
			StringBuffer codyStr = new StringBuffer();
			if (type == 0) {
				element.addField("CompanyId", mCid);
				codyStr.append(element.writeToString());
				
				for (UserInfoBean user : mUsers) {
					Element e = new Element();
					
					e.addField("JobNum", user.getJobNum());
					e.addField("Name", user.getName());
					e.addField("PhoneNum", user.getPhoneNum());
					e.addField("Email", user.getEmail());
					e.addField("DepartMent", user.getDepartMent());
					e.addField("WorkGroup", user.getWorkGroup());
					e.addField("Province", user.getProvince());
					e.addField("Type", user.getType());
					
					codyStr.append("<UserInfo>"+e.writeToString()+"</UserInfo>");
				}
			} else if (type == 1){
				element.addField("RtnCode", mRtnCode);
				element.addField("SuccessRecord", mSuccessRecord);
				codyStr.append(element.writeToString());
			}
			String strXML = "<Message>\n" + head + "<Body>\n" + codyStr.toString() + "</Body>\n" + "</Message>\n";
			// encodeType 0 selects enCode; every other value selects enCodeGzip.
			if (encodeType == 0) {
				return enCode(strXML);
			} else {
				return enCodeGzip(strXML);
			}
		} catch (UserMgrException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public InternalDataSynBean parse(String msg) {
		return (InternalDataSynBean) getParseResult(msg, new InternalDataSynHandler());
	}

	@Override
	public InternalDataSynBean parse(String msg, int encodeType) {
		return (InternalDataSynBean)getParseResult(msg, encodeType, new InternalDataSynHandler());
	}

}
