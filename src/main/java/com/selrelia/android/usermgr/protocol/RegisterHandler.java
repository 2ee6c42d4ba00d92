/*
 * Builds a RegisterReqBean from an XML reply read by a SAX parser. startDocument creates a fresh
 * bean. Each endElement copies the inherited buffer sb into the bean field that matches the
 * closing tag, then clears sb. getParseResult hands back the bean. When Header closes, the mHeader
 * object kept by ParseHandlerEx is attached instead of any text. startDocument must run before any
 * endElement, because mBean is null until then.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RegisterReqBean;

import org.xml.sax.SAXException;

public class RegisterHandler extends ParseHandlerEx {

	private RegisterReqBean mBean ;
	 
	
	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		// Each document gets a new bean, so reusing this handler for a second parse does not mix
		// values into the earlier result.
		mBean = new RegisterReqBean();
	}

	@Override
	public void endElement( String uri , String localName , String qName ) throws SAXException {
		// The parent runs first, so mHeader and sb reflect its handling of this tag before the
		// branches below read them.
		super.endElement( uri , localName , qName );
		if ( qName.equals( "Header" ) ) {
			mBean.setHeader( mHeader );
			// Clearing sb after each consumed tag keeps one element's text from running into the
			// next. Tags with no branch here leave sb untouched by this method.
			sb.setLength( 0 );
		} else if ( qName.equals( "RtnCode" ) ) {
			// The return code is written straight to the field rather than through setRtnCode,
			// unlike the other handlers' beans.
			mBean.mRtnCode = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "UserID" ) ) {
			mBean.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "NickName" ) ) {
			mBean.mNickName = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Password" ) ) {
			mBean.mPassword = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "PrivatePassword" ) ) {
			// PrivatePassword is cleaned with deleteEnterChar, while every other field in this
			// method goes through deleteSpecialChar.
			mBean.mPrivatePassword = StringUtils.deleteEnterChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "ProtectPassword" ) ) {
			mBean.mProtectedPassword = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "RegisterType" ) ) {
			mBean.mRegisterType = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "CountryCode" ) ) {
			mBean.mCountryCode = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "BusinessID" ) ) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected RegisterReqBean getParseResult( ) {
		return mBean;
	}


}
