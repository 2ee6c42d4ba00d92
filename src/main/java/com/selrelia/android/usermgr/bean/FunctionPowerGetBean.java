/*
 * Builds and reads the message that asks whether a user may use one function. With type 0 it
 * writes a request: the header from getHeaderStr, then UserID, FunctionID and DeviceId. With type
 * 1 it writes a reply: RtnCode and Have, then a Business element holding a single Function. The
 * two getMessage overloads assemble the same text and differ only in which encoder gets it. Both
 * parse overloads pass the incoming text to getParseResult with a new FunctionPowerGetHandler and
 * cast the result back to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.FunctionPowerGetHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StringUtils;

import java.io.Serializable;

/**
 *  获取用户对业务或者功能的使用权限
 *
 */
public class FunctionPowerGetBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;		// 用户ID
	
	public String mFunctionID;	// 功能ID信息
	
	public String mDeviceId;
	
	/**
	 * Written only in replies (type 1), as the Have field.
	 */
	public String mHave;		// 是否有使用权限
	
	/**
	 * Read only for type 1 and must then be non-null, because its fields are dereferenced with no
	 * check.
	 */
	public Business mBusiness;	// 业务信息
	
	/**
	 * May be null in a reply; getMessage then falls back to the first entry of
	 * mBusiness.mFunctions.
	 */
	public Function mFunction;	// 功能信息

	@Override
	public String getMessage(int type) {
		
		Element data = new Element();
	
		// Only a request (type 0) carries a header. A reply, or any other type value, starts the
		// message directly with the body.
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}
		
		try {
			String body = "";
			String bodyProtocol = "";
			String Function ="";
			StringBuffer buff = new StringBuffer();
			if(type==0){
				data.addField("UserID", mUserId);
				data.addField("FunctionID", mFunctionID);
				data.addField("DeviceId", mDeviceId);				
			}else if(type==1){
				data.addField("RtnCode", mRtnCode);
				data.addField("Have", mHave);
				
				// The Business attributes are built by hand. Each value goes through
				// StringUtils.replaceSpecialChar before it is placed inside double quotes, and the
				// opening tag is left open so the Function child can follow.
				buff.append("<Business BusinessID=\""+StringUtils.replaceSpecialChar(mBusiness.mBusinessID)+"\" ");
				buff.append("BName=\""+StringUtils.replaceSpecialChar(mBusiness.mName)+"\" ");
				buff.append("BIconUrl=\""+StringUtils.replaceSpecialChar(mBusiness.mIconUrl)+"\" ");
				buff.append("BDescription=\""+StringUtils.replaceSpecialChar(mBusiness.mDescription)+"\">");
				
				Function f = mFunction;
				// When mFunction is null, mBusiness.mFunctions must hold at least one entry.
				// Otherwise get(0) throws IndexOutOfBoundsException, which the UserMgrException
				// catch below does not handle.
				if ( f == null ) {
					// 不带个别业务功能的查询，获取第1个功能
					f = mBusiness.mFunctions.get(0);
				}
				
				Element element = new Element();
				element.addField("FunctionID", f.mFunctionID);
				element.addField("FName", f.mName);
				element.addField("FDescription", f.mDescription);
			
				buff.append("<Function>\n" + element.writeToString() + "</Function>\n");
				buff.append("</Business>\n");
			}
			// For type 0, or any type other than 1, buff is still empty, so Function is "" and the
			// body holds only the data fields.
			Function = buff.toString();
			
			bodyProtocol = data.writeToString();
			// Example layout for a reply: "<Body>\n", then RtnCode and Have, then "<Business
			// ...><Function>\n...</Function>\n</Business>\n", then "</Body>\n". The header is
			// empty in this case.
			body = "<Body>\n" + bodyProtocol + Function + "</Body>\n";
			return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the same text as getMessage(type). accesscode 0 sends it through enCode; any other
	 * value uses enCodeGzip, which is what the one-argument form always does.
	 */
	public String getMessage(int type, int accesscode) {
		
		Element data = new Element();
		
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}
		
		try {
			String body = "";
			String bodyProtocol = "";
			String Function ="";
			StringBuffer buff = new StringBuffer();
			if(type==0){
				data.addField("UserID", mUserId);
				data.addField("FunctionID", mFunctionID);
				data.addField("DeviceId", mDeviceId);				
			}else if(type==1){
				data.addField("RtnCode", mRtnCode);
				data.addField("Have", mHave);
				
				buff.append("<Business BusinessID=\""+StringUtils.replaceSpecialChar(mBusiness.mBusinessID)+"\" ");
				buff.append("BName=\""+StringUtils.replaceSpecialChar(mBusiness.mName)+"\" ");
				buff.append("BIconUrl=\""+StringUtils.replaceSpecialChar(mBusiness.mIconUrl)+"\" ");
				buff.append("BDescription=\""+StringUtils.replaceSpecialChar(mBusiness.mDescription)+"\">");
				
				Function f = mFunction;
				if ( f == null ) {
					// 不带个别业务功能的查询，获取第1个功能
					f = mBusiness.mFunctions.get(0);
				}
				
				Element element = new Element();
				element.addField("FunctionID", f.mFunctionID);
				element.addField("FName", f.mName);
				element.addField("FDescription", f.mDescription);
			
				buff.append("<Function>\n" + element.writeToString() + "</Function>\n");
				buff.append("</Business>\n");
			}
			Function = buff.toString();
			
			bodyProtocol = data.writeToString();
			body = "<Body>\n" + bodyProtocol + Function + "</Body>\n";
			if ( accesscode == 0) {
				return enCode("<Message>\n" + header + body + "</Message>\n");
			} else {
				return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
			}
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public FunctionPowerGetBean parse(String message) {
	    return (FunctionPowerGetBean) getParseResult(message, new FunctionPowerGetHandler());
	}

    /**
     * Same as parse(message), but accesscode is passed on to getParseResult unchanged.
     */
    @Override
    public FunctionPowerGetBean parse(String message, int accesscode) {
        return (FunctionPowerGetBean) getParseResult(message, accesscode, new FunctionPowerGetHandler());
    }
}
