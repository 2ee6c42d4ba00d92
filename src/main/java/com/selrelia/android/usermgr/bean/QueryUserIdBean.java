/*
 * Serializes and parses the user-ID query. A request (enCodeType 0) sends mUserIds as a single
 * "UserIds" field under a header. A response (enCodeType 1) sends the return code and then a
 * "<data>" block with one "<Item>" per CreateIdItem, each giving account, type and user ID. The
 * two getMessage overloads build identical text, and only the final encoder differs. parse hands
 * the incoming string and a QueryUserIdHandle to the inherited getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryUserIdHandle;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryUserIdBean extends Message implements MessageEx,Serializable
{
	private static final long serialVersionUID = 1L;
		
    /**
     * One string, sent unchanged as the "UserIds" field; this code does not split or count its
     * contents.
     */
    public String mUserIds;

    /**
     * Used only for responses. Each entry becomes an "<Item>" inside "<data>", in list order.
     */
    public ArrayList<CreateIdItem> items = new ArrayList<CreateIdItem>();

    /**
     * 生成body、method等，调用此方法前，调用的属性和参数要准备好
     * 
     * @return 返回拼好的包含body、method等加密过后的String http请求体
     */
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
            StringBuilder buffer = new StringBuilder();

            if (enCodeType == 0)
            {
                element.addField("UserIds", mUserIds);
            }
            else if (enCodeType == 1)
            {
                // The "<data>" wrapper is written even when items is empty, which leaves
                // "<data></data>\n" after the RtnCode field.
                buffer.append("<data>");
                element.addField("RtnCode", mRtnCode);
                for (int i = 0; i < items.size(); i++)
                {
                    CreateIdItem item = items.get(i);
                    Element e = new Element();
                    e.addField("Account", item.mAccount);
                    e.addField("Type", item.mType);
                    e.addField("UserID", item.mUserId);
                    // StringBuilder.append returns the same builder, so the reassignment keeps
                    // buffer pointing at one object.
                    buffer = buffer.append("<Item>" + e.writeToString() + "</Item>\n");
                } 
                buffer.append("</data>\n");
            }

            // The element's fields are written before the buffer, so RtnCode precedes the data
            // block.
            bodyStr = "<Body>\n" + element.writeToString() + buffer.toString() + "</Body>\n"; 
        }
        catch (UserMgrException e)
        {
            // A field failure returns null instead of a message.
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
            StringBuilder buffer = new StringBuilder();

            if (enCodeType == 0)
            {
                element.addField("UserIds", mUserIds); 
            }
            else if (enCodeType == 1)
            {
                buffer.append("<data>");
                element.addField("RtnCode", mRtnCode);
                for (int i = 0; i < items.size(); i++)
                {
                    CreateIdItem item = items.get(i);
                    Element e = new Element();
                    e.addField("Account", item.mAccount);
                    e.addField("Type", item.mType);
                    e.addField("UserID", item.mUserId);
                    buffer = buffer.append("<Item>" + e.writeToString() + "</Item>\n");
                } 
                buffer.append("</data>\n");
            }

            bodyStr = "<Body>\n" + element.writeToString() + buffer.toString() + "</Body>\n"; 
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
        String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
        String result = message;
        // 0 selects enCode, and any other value selects enCodeGzip.
        if(encodeWhat == 0)
			result = this.enCode(message);
		else
			result = this.enCodeGzip(message);
		
        return result;
    }

    /**
     * 解析body体到当前类，返回当前类
     */
    @Override
    public QueryUserIdBean parse(String msg)
    {
    	// The cast throws ClassCastException unless getParseResult yields a QueryUserIdBean.
    	return (QueryUserIdBean) this.getParseResult(msg, new QueryUserIdHandle());
    }
    
    @Override
	public QueryUserIdBean parse(String msg, int enCodeType)
	{
		return (QueryUserIdBean) this.getParseResult(msg, enCodeType, new QueryUserIdHandle());
	}
}
