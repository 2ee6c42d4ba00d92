/*
 * Builds a GetUserAccountByUserIdBean from an XML account list with SAX callbacks: startElement
 * opens an AccountItem per Item and tracks Header versus Body, and endElement routes the buffered
 * text in sb to the bean or to the open item.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AccountItem;
import com.selrelia.android.usermgr.bean.GetUserAccountByUserIdBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获取账号的解析
 * @ClassName: GetAccountByUserIdHandler.java 
 *
 */
public class GetAccountByUserIdHandler extends ParseHandlerEx{

	//头部信息是否结束
	private boolean mHeaderEnd = true;
	
	//UserID是否属于当前Item
	private boolean isItemUserID;
	
	//帐号信息
	private boolean isAccount;
	private AccountItem mAccountItem;
	private GetUserAccountByUserIdBean mBean;
	
	public void startDocument() throws org.xml.sax.SAXException{
		super.startDocument();
		mBean = new GetUserAccountByUserIdBean();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Item".equalsIgnoreCase(qName)){
			mAccountItem = new AccountItem();
			isItemUserID = true;
			isAccount = true;
		}else if ("Header".equalsIgnoreCase(qName)){
			mHeaderEnd = false;
		}else if ("Body".equalsIgnoreCase(qName)){
			mHeaderEnd = true;
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}else if ( !mHeaderEnd ){
			super.endElement(uri, localName, qName);
		}else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}else if (qName.equals("UserID")) {
			if (isItemUserID){
				mAccountItem.mUserID = StringUtils.deleteSpecialChar(sb.toString());
			}else{
				mBean.mUserIds.add(StringUtils.deleteSpecialChar(sb.toString()));
			}
			sb.setLength(0);
		}else if (qName.equals("Acount")) {
			if (isAccount){
				mAccountItem.mAccountItems.add(StringUtils.deleteSpecialChar(sb.toString()));
			}
			sb.setLength(0);
		}else if (qName.equals("Item")) {
			mBean.mAccountItems.add(mAccountItem);
			isItemUserID = false;
			mAccountItem = null;
			isAccount = false;
			sb.setLength(0);
		}
	}

	@Override
	protected GetUserAccountByUserIdBean getParseResult() {
		return mBean;
	}

}
