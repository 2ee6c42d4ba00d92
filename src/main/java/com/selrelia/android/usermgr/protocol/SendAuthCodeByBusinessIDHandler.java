/*
 * Turns a send-auth-code-by-business-ID reply into a SendAuthCodeByBusinessIDBean. startDocument
 * creates the bean, endElement copies sb's cleaned text into the field named by each recognised
 * closing tag and resets sb, and getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.SendAuthCodeByBusinessIDBean;

import org.xml.sax.SAXException;

public class SendAuthCodeByBusinessIDHandler extends ParseHandlerEx {

	private SendAuthCodeByBusinessIDBean mBean;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new SendAuthCodeByBusinessIDBean();
	}

	@Override
	public void endElement( String uri , String localName , String qName ) throws SAXException {
		super.endElement( uri , localName , qName );
		// Header takes the mHeader object kept by the parent rather than text from sb. sb is still
		// cleared so the header's text does not carry into the next tag.
		if ( qName.equals( "Header" ) ) {
			mBean.setHeader( mHeader );
			sb.setLength( 0 );
		} else if ( qName.equals( "RtnCode" ) ) {
			mBean.setRtnCode( StringUtils.deleteSpecialChar( sb.toString() ) );
			sb.setLength( 0 );
		} else if ( qName.equals( "UserName" ) ) {
			mBean.mUserName = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "CountryCode" ) ) {
			mBean.mCountryCode = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}else if ( qName.equals( "BusinessID" ) ) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected SendAuthCodeByBusinessIDBean getParseResult( ) {
		return mBean;
	}

}
