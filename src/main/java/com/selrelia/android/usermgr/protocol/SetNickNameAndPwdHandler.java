/*
 * Builds a SetNickNameAndPwdBean from a reply read by a SAX parser. startDocument creates the
 * bean. Each endElement lets the parent act first, then copies sb's cleaned text into the field
 * matching the closing tag and clears sb. getParseResult returns the bean. Tags with no branch are
 * ignored here.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.SetNickNameAndPwdBean;

import org.xml.sax.SAXException;

public class SetNickNameAndPwdHandler extends ParseHandlerEx {

	private SetNickNameAndPwdBean mBean;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new SetNickNameAndPwdBean();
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
		} else if ( qName.equals( "NickName" ) ) {
			mBean.mNickName = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Password" ) ) {
			// The value is stored in mPassWord, with a capital W.
			mBean.mPassWord = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Account" ) ) {
			mBean.mAccount = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "BusinessID" ) ) {
			mBean.mBusinessId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "PrivatePassword" ) ) {
			// PrivatePassword is the only tag here cleaned with deleteEnterChar instead of
			// deleteSpecialChar.
			mBean.mPrivatePassword = StringUtils.deleteEnterChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "CompanyId" ) ) {
			mBean.mCompanyId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "CompanyName" ) ) {
			mBean.mCompanyName = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "RemainTime" ) ) {
			// Tag names and field names differ here: RemainTime fills mServerTime, and SessionId
			// below fills mSession.
			mBean.mServerTime = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "SessionId" ) ) {
			mBean.mSession = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected SetNickNameAndPwdBean getParseResult( ) {
		return mBean;
	}

}
