/*
 * Builds and reads the score-processing message. A request (flag 0) sends business ID, type and
 * score way, the last under the tag sw. A response (flag 1) sends RtnCode, the added score, the
 * current score under the tag cs, and a title. Both getMessage overloads wrap the header Element
 * in Body and Message elements, and add the header string only for requests. The one-argument form
 * always ends in enCodeGzip, and the two-argument form ends in enCode when code is 0. parse uses
 * getParseResult with a new ScoreProcessHandler and casts the result.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ScoreProcessHandler;

import java.io.Serializable;

public class ScoreProcessBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	public String mBusinessID; // 业务ID
	public String mType; // 操作类型
	public String mScoreWay; // 积分方式
	/**
	 * Both score fields are kept as strings and written as given; no arithmetic is done on them
	 * here.
	 */
	public String mAddScore; // 增加的积分
	public String mCurrentScore; // 当前的积分
	public String mTitle; // 标题

	@Override
	public String getMessage(int iRequestFlag) {
		Element header = new Element();
		String headerStr = "";
		String bodyStr;
		try {

			// 0 为请求，1 为响应
			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			}
			if (iRequestFlag == 0) {
				header.addField("BusinessID", mBusinessID);
				header.addField("Type", mType);
				header.addField("sw", mScoreWay);
			} else if (iRequestFlag == 1) {
				// Response fields are read from this object's own members, so mAddScore,
				// mCurrentScore and mTitle are set before a flag-1 message is built.
				header.addField("RtnCode", mRtnCode);
				header.addField("AddScore", mAddScore);
				header.addField("cs", mCurrentScore);
				header.addField("Title", mTitle);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			// Any UserMgrException raised while building makes the method return null.
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");

	}
	
	public String getMessage(int iRequestFlag,int code) {
		Element header = new Element();
		String headerStr = "";
		String bodyStr;
		try {

			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			}
			if (iRequestFlag == 0) {
				header.addField("BusinessID", mBusinessID);
				header.addField("Type", mType);
				header.addField("sw", mScoreWay);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
				header.addField("AddScore", mAddScore);
				header.addField("cs", mCurrentScore);
				header.addField("Title", mTitle);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		
    	// Code 0 gives enCode; any other value gives enCodeGzip.
    	if (code == 0) {
    		return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
    	} else {
    		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n"); 
    	}
	}

	@Override
	public ScoreProcessBean parse(String strMessage) {
		ScoreProcessHandler handler = new ScoreProcessHandler();
		return (ScoreProcessBean) getParseResult(strMessage,
				handler);
	}

	@Override
	public ScoreProcessBean parse(String strMessage,int code) {
		ScoreProcessHandler handler = new ScoreProcessHandler();
		return (ScoreProcessBean) getParseResult(strMessage,code,handler);
	}

}
