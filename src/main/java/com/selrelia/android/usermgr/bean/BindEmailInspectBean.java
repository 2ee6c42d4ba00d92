/*
 * Builds and parses the message that checks a user's email binding. It follows the same step
 * scheme as the email-bind message but without the address. Step 0 sends the header, UserID and
 * ActivateType. Step 1 sends only RtnCode. Other steps give an empty Body. Encoding is enCodeGzip
 * unless the two-argument form gets connectType 0.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.BindEmailInspectHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class BindEmailInspectBean extends Message implements MessageEx,Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;

	/**
	 * Written as ActivateType in the step 0 body.
	 */
	public String mActiveType;

	@Override
	public String getMessage(int step) {
		Element request = new Element();
		String header = "";

		if (step == 0) {
			header = getHeaderStr(step);
		}
		String content;
		try {
			if (step == 0) {
				request.addField("UserID", mUserId);
				request.addField("ActivateType", mActiveType);
			} else if (step == 1) {
				request.addField("RtnCode", mRtnCode);
			}
			content = "<Body>\n" + request.writeToString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			// A UserMgrException while adding or writing fields makes the caller receive null.
			return null;
		}

		String str = "<Message>\n" + header + content + "</Message>\n";

		return enCodeGzip(str);
	}

	public String getMessage(int step, int connectType) {
		Element request = new Element();
		String header = "";

		if (step == 0) {
			header = getHeaderStr(step);
		}
		String content;
		try {
			if (step == 0) {
				request.addField("UserID", mUserId);
				request.addField("ActivateType", mActiveType);
			} else if (step == 1) {
				request.addField("RtnCode", mRtnCode);
			}
			content = "<Body>\n" + request.writeToString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String str = "<Message>\n" + header + content + "</Message>\n";

		// connectType 0 picks enCode; every other value, for example 1, picks enCodeGzip.
		if (connectType == 0) {
			return enCode(str);
		} else {
			return enCodeGzip(str);
		}
	}

	@Override
	public BindEmailInspectBean parse(String str) {
		// Uses a BindEmailInspectHandler. A result of another type makes the cast throw
		// ClassCastException.
		return (BindEmailInspectBean) getParseResult(str,
				new BindEmailInspectHandler());
	}
    
    @Override
    public BindEmailInspectBean parse(String str, int decodeType) {
    	return (BindEmailInspectBean)getParseResult(str, decodeType, new BindEmailInspectHandler());	
        }
}
