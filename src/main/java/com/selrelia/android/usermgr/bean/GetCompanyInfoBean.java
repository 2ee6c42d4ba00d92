/*
 * Builds and parses the message that returns company information. The request (type 0) is a header
 * with an empty Body. The response (type 1) is RtnCode followed by one Item per CompanyInfoBean,
 * each holding Cid and CompanyName. Both getMessage overloads share this layout and differ only in
 * the final encoding, and parse fills the bean from received text through GetCompanyInfoHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetCompanyInfoHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取公司信息
 * 
 */
public class GetCompanyInfoBean extends Message implements MessageEx,Serializable {

  private static final long serialVersionUID = 1L;
    /**
     * Response entries, each contributing its cid and comName. The field is public and not final,
     * so it can be set to null; the builders treat null like an empty list.
     */
    public ArrayList<CompanyInfoBean> beanList = new ArrayList<CompanyInfoBean>();

    /**
     * Always gzip. Only type 1 writes body content, so a request (type 0) has a header but an
     * empty Body, and any other type has neither.
     */
    @Override
    public String getMessage(int type) {
        Element bodyElement;
        String headerStr = "";
        StringBuilder builder = new StringBuilder();
        
        // type 0: request, 1: response
        if (type == 0) {
            headerStr = getHeaderStr(type);
        }
        String bodyStr;
        try {
            if (type == 1) {
                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                
                builder.append(bodyElement.writeToString());
                // With two entries the body is RtnCode, then two Item blocks, each opening and
                // closing tag followed by a newline.
                if (beanList != null && beanList.size() > 0) {
                    for (CompanyInfoBean bean : beanList) {
                        builder.append("<Item>\n");
                            // A new Element per company keeps each Item holding only that
                            // company's Cid and CompanyName.
                            bodyElement = new Element();
                            bodyElement.addField("Cid", bean.cid);
                            bodyElement.addField("CompanyName", bean.comName);
                            builder.append(bodyElement.writeToString());
                        builder.append("</Item>\n");
                    }
                }
            }
            bodyStr = "<Body>\n" + builder.toString() + "</Body>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }
        String messageStr = "<Message>\n"
        + headerStr + bodyStr + "</Message>\n";
        return enCodeGzip(messageStr);
    }

    

    /**
     * Same text as getMessage(int); encode 0 selects enCode, any other value enCodeGzip.
     */
    public String getMessage(int type, int encode) {
        Element bodyElement;
        String headerStr = "";
        StringBuilder builder = new StringBuilder();
        
        if (type == 0) {
            headerStr = getHeaderStr(type);
        }
        String bodyStr;
        try {
            if (type == 1) {
                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                
                builder.append(bodyElement.writeToString());
                if (beanList != null && beanList.size() > 0) {
                    for (CompanyInfoBean bean : beanList) {
                        builder.append("<Item>\n");
                            bodyElement = new Element();
                            bodyElement.addField("Cid", bean.cid);
                            bodyElement.addField("CompanyName", bean.comName);
                            builder.append(bodyElement.writeToString());
                        builder.append("</Item>\n");
                    }
                }
            }
            bodyStr = "<Body>\n" + builder.toString() + "</Body>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }
        String messageStr = "<Message>\n"
        + headerStr + bodyStr + "</Message>\n";
        // encode 0: plain encoding, otherwise gzip
        return encode == 0 ? enCode(messageStr) : enCodeGzip(messageStr);
    }
    
	/**
	 * A new GetCompanyInfoHandler is made per call, and the result is cast to this class.
	 */
	@Override
	public GetCompanyInfoBean parse(String message) {
		return (GetCompanyInfoBean) getParseResult(message, new GetCompanyInfoHandler());
	}
	
	/**
	 * Forwards encode to getParseResult so it can read text written by getMessage(type, encode).
	 */
	@Override
	public GetCompanyInfoBean parse(String message, int encode) {
		return (GetCompanyInfoBean) getParseResult(message, encode, new GetCompanyInfoHandler());
	}
}
