/*
 * Collects an auth-code reply into a SendAuthCodeBean. startDocument creates the bean, endElement
 * lets the parent act first and then stores sb's cleaned text in the field matching each known
 * closing tag before clearing sb, and getParseResult returns the result.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.SendAuthCodeBean;

import org.xml.sax.SAXException;

public class SendAuthCodeHandler extends ParseHandlerEx {

	private SendAuthCodeBean mBean;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new SendAuthCodeBean();
	}

	@Override
	public void endElement( String uri , String localName , String qName ) throws SAXException {
		super.endElement( uri , localName , qName );
		if ( qName.equals( "Header" ) ) {
			mBean.setHeader( mHeader );
			sb.setLength( 0 );
		} else if ( qName.equals( "RtnCode" ) ) {
			mBean.setRtnCode( StringUtils.deleteSpecialChar( sb.toString() ) );
			sb.setLength( 0 );
		} else if ( qName.equals( "UserID" ) ) {
			mBean.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "AuthCode" ) ) {
			mBean.mAuthCode = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "ActivateType" ) ) {
			// The ActivateType tag fills the field named mActiveType.
			mBean.mActiveType = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}  else if ( qName.equals( "CompanyId" ) ) {
			// CompanyId and CompanyName are read the same way, and a reply without them leaves
			// those fields untouched by this handler.
			mBean.mCompanyId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "CompanyName" ) ) {
			mBean.mCompanyName = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected SendAuthCodeBean getParseResult( ) {
		return mBean;
	}

}
