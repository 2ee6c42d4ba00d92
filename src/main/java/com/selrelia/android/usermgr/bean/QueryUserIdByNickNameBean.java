/*
 * Serializes and parses the user-ID-by-nickname query. A request (enCodeType 0) is built from the
 * nicknames in nickNameLists and sent under a header. A response (enCodeType 1) writes RtnCode,
 * then a "<data>" block with one "<Item>" per QueryUserIdItem carrying NickName and UserID. Unlike
 * the sibling beans, the whole body text is gathered in the builder sb rather than taken from the
 * element directly. parse hands the string and a QueryUserIdByNickNameHandler to the inherited
 * getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryUserIdByNickNameHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryUserIdByNickNameBean extends Message implements MessageEx,Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Request input: the nicknames to look up.
	 */
	public ArrayList<String> nickNameLists = new ArrayList<String>();
	/**
	 * Response content. Each entry becomes an "<Item>" holding its NickName and UserID.
	 */
	public ArrayList<QueryUserIdItem> queryUserIdItems = new ArrayList<QueryUserIdItem>();
	
	@Override
	public String getMessage(int enCodeType)
	{
		Element element = new Element();
		String headerStr = "";
		// 0 为请求，1 为响应
		if (enCodeType == 0)
			headerStr = getHeaderStr(enCodeType);

		String bodyStr = null;
		try
		{
			StringBuilder sb = new StringBuilder();

			if (enCodeType == 0)
			{
				for (String nickName : nickNameLists)
				{
					sb = new StringBuilder();
					element.addField("NickName", nickName);
					sb.append(element.writeToString());
				}
			}
			else if (enCodeType == 1)
			{
				// The builder is replaced so the response body contains only what is appended
				// after this point.
				sb = new StringBuilder();
				element.addField("RtnCode", mRtnCode);
				sb.append(element.writeToString());
				// The data wrapper is always emitted, so an empty list still gives
				// "<data>\n</data>\n" after RtnCode.
				sb.append("<data>\n");
				for (QueryUserIdItem queryUserIdItem : queryUserIdItems)
				{
					sb.append("<Item>\n");
					// A fresh Element per item keeps its two fields apart from the RtnCode
					// element.
					Element eleNode = new Element();
					eleNode.addField("NickName", queryUserIdItem.mNickName);
					eleNode.addField("UserID", queryUserIdItem.mUserId);
					sb.append(eleNode.writeToString() + "</Item>\n");
				}
				sb.append("</data>\n");
			}

			// The body comes entirely from sb; the element's fields reach it only through the
			// earlier writeToString calls.
			bodyStr = "<Body>\n" + sb.toString() + "</Body>\n";
		}
		catch (UserMgrException e)
		{
			// A UserMgrException returns null, so callers must check for it.
			e.printStackTrace();
			return null;
		}
		String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
		return this.enCodeGzip(message);
	}

	public String getMessage(int enCodeType,int encodeWhat)
	{
		Element element = new Element();
		String headerStr = "";
		// 0 为请求，1 为响应
		if (enCodeType == 0)
			headerStr = getHeaderStr(enCodeType);

		String bodyStr = null;
		try
		{
			StringBuilder sb = new StringBuilder();

			if (enCodeType == 0)
			{
				for (String nickName : nickNameLists)
				{
					sb = new StringBuilder();
					element.addField("NickName", nickName);
					sb.append(element.writeToString());
				}
			}
			else if (enCodeType == 1)
			{
				sb = new StringBuilder();
				element.addField("RtnCode", mRtnCode);
				sb.append(element.writeToString());
				sb.append("<data>\n");
				for (QueryUserIdItem queryUserIdItem : queryUserIdItems)
				{
					sb.append("<Item>\n");
					Element eleNode = new Element();
					eleNode.addField("NickName", queryUserIdItem.mNickName);
					eleNode.addField("UserID", queryUserIdItem.mUserId);
					sb.append(eleNode.writeToString() + "</Item>\n");
				}
				sb.append("</data>\n");
			}

			bodyStr = "<Body>\n" + sb.toString() + "</Body>\n";
		}
		catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
		String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
		String result = message;
		// encodeWhat 0 selects enCode, and every other value selects enCodeGzip.
		if(encodeWhat == 0)
			result = this.enCode(message);
		else
			result = this.enCodeGzip(message);
		
		return result;
	}

	@Override
	public QueryUserIdByNickNameBean parse(String msg)
	{
		// The cast throws ClassCastException if getParseResult returns another type.
		QueryUserIdByNickNameBean bean = (QueryUserIdByNickNameBean) this
				.getParseResult(msg, new QueryUserIdByNickNameHandler());

		return bean;
	}

	@Override
	public QueryUserIdByNickNameBean parse(String msg, int enCodeType)
	{
		QueryUserIdByNickNameBean bean = (QueryUserIdByNickNameBean) this
				.getParseResult(msg, enCodeType, new QueryUserIdByNickNameHandler());

		return bean;
	}
}
