/*
 * Builds a GetAppInfoOauth2Bean from an XML reply that carries app details plus a list of scope
 * Items. startElement opens a ScopeOauth2Bean at each Item before passing the tag on to
 * ParseHandlerEx. endElement also delegates first, then copies the buffered text of known tags
 * onto the bean or onto the open scope, clearing sb after each one.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetAppInfoOauth2Bean;
import com.selrelia.android.usermgr.bean.ScopeOauth2Bean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAppInfoOauth2Handler extends ParseHandlerEx{

	private GetAppInfoOauth2Bean mBean;
	/**
	 * Scope being filled between an Item start tag and its end tag; null before the first Item and
	 * after each one closes.
	 */
	private ScopeOauth2Bean scopeBean;
	
	public void startDocument() throws org.xml.sax.SAXException{
		super.startDocument();
		mBean = new GetAppInfoOauth2Bean();
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(qName.equals("Item")){
			scopeBean = new ScopeOauth2Bean();
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Each tag is tested by its own if rather than else-if; since names are matched exactly
		// and all differ, at most one branch runs per call.
		super.endElement(uri, localName, qName);
		if(qName.equals("Header")){
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}
		if(qName.equals("RtnCode")){
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
		
		if(qName.equals("Appheadimage")){
			mBean.mAppheadimage = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("ClientID")){
			mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("Callbackurl")){
			mBean.mCallbackurl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("Appdescribe")){
			mBean.mAppdescribe = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("Owneremail")){
			mBean.mOwneremail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("Appowner")){
			mBean.mAppowner = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("Authorize")){
			mBean.mAuthorize = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		if(qName.equals("Appname")){
			mBean.mAppname = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		
		
		if(qName.equals("Item")){
			mBean.beanList.add(scopeBean);
			scopeBean = null;
			sb.setLength(0);
		}
		// Scopecode, Scopeselect and Scopediscribe write into scopeBean unguarded, so they must
		// appear inside an Item; elsewhere scopeBean is null and a NullPointerException ends the
		// parse.
		if(qName.equals("Scopecode")){
			scopeBean.setScopecode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
		
		if(qName.equals("Scopeselect")){
			scopeBean.setSelect(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
		
		if(qName.equals("Scopediscribe")){
			scopeBean.setScopediscribe(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
	}
	@Override
	protected GetAppInfoOauth2Bean getParseResult() {
		return mBean;
	}

}
