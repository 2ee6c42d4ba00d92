/*
 * Fills a RelateSNSAccountBean from an XML reply read by a SAX parser. startDocument makes the
 * bean, endElement maps each recognised closing tag's text from sb into a bean field and clears
 * sb, and getParseResult returns the bean from the latest parse.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RelateSNSAccountBean;

import org.xml.sax.SAXException;

public class RelateSNSAccountHandler extends ParseHandlerEx {

	private RelateSNSAccountBean mBean;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new RelateSNSAccountBean();
	}

	@Override
	public void endElement( String uri , String localName , String qName ) throws SAXException {
		super.endElement( uri , localName , qName );
		// Header, RtnCode and UserID are checked as separate ifs rather than as one else-if chain.
		// Because the tag names all differ, at most one branch fires per call, so the outcome is
		// the same as a single chain.
		if ( qName.equals( "Header" ) ) {
			mBean.setHeader( mHeader );
			sb.setLength( 0 );
		}
		if ( qName.equals( "RtnCode" ) ) {
			mBean.setRtnCode( StringUtils.deleteSpecialChar( sb.toString() ) );
			sb.setLength( 0 );
		}
		if ( qName.equals( "UserID" ) ) {
			mBean.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
		
		// The third-party tags and HandleType form their own chain, and each copies the cleaned
		// text into the matching bean field.
		if ( qName.equals( "ThirdPartyType" ) ) {
			mBean.mThirdPartyType = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );			
		} else if ( qName.equals( "ThirdPartyID" ) ) {
			mBean.mThirdPartyID = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "ThirdPartyUserName" ) ) {
			mBean.mThirdPartyUserName = StringUtils
					.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "ThirdPartyPassword" ) ) {
			mBean.mThirdPartyPassword = StringUtils
					.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "HandleType" ) ) {
			mBean.mHandleType = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected RelateSNSAccountBean getParseResult( ) {
		return mBean;
	}

}
