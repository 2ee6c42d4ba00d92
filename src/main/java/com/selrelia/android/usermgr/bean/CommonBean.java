/*
 * Builds and parses a reply that holds only a return code. getMessage ignores step entirely: every
 * call writes a Body containing just RtnCode and never adds a header. parse reads messages through
 * a CommonBeanHandler and casts the result back to this type.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.CommonBeanHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class CommonBean extends Message implements MessageEx,Serializable {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String getMessage(int step) {
		Element request = new Element();
		
		String content;
		try {
			
			// mRtnCode is inherited from Message. Step 0, 1 or any other value produces the same
			// output.
			request.addField("RtnCode", mRtnCode);
			
			content = "<Body>\n" + request.writeToString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String str = "<Message>\n" + content + "</Message>\n";

		return enCodeGzip(str);
	}

	public String getMessage(int step, int connectType) {
		Element request = new Element();
		String content;
		try {
			request.addField("RtnCode", mRtnCode);
			content = "<Body>\n" + request.writeToString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String str = "<Message>\n" + content + "</Message>\n";

		// connectType 0 uses enCode; any other value uses enCodeGzip.
		if (connectType == 0) {
			return enCode(str);
		} else {
			return enCodeGzip(str);
		}
	}

	@Override
	public CommonBean parse(String str) {
		// The cast throws ClassCastException if getParseResult returns another type.
		return (CommonBean) getParseResult(str, new CommonBeanHandler());
	}
    
    @Override
    public CommonBean parse(String str, int decodeType) {
    	return (CommonBean)getParseResult(str, decodeType, new CommonBeanHandler());	
        }
}
