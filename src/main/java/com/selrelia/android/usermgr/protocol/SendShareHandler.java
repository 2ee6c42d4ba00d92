/*
 * Builds a SendShareBean from a share reply read by a SAX parser. startDocument creates the bean,
 * each recognised closing tag has its sb text cleaned and stored and sb reset, and getParseResult
 * returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.SendShareBean;

import org.xml.sax.SAXException;

public class SendShareHandler extends ParseHandlerEx {

	private SendShareBean mBean;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new SendShareBean();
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
		} else if ( qName.equals( "Email" ) ) {
			mBean.mEmail = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "PhoneNum" ) ) {
			mBean.mPhoneNum = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}  else if ( qName.equals( "Content" ) ) {
			// Content goes through deleteSpecialChar like the other fields, so whatever that
			// routine removes is dropped from the shared text as well.
			mBean.mContent = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected SendShareBean getParseResult( ) {
		return mBean;
	}

}
