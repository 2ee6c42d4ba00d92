/*
 * Parses a device-release reply into a ReleaseDeviceBean. It tracks whether the parser is inside
 * Header, so header tags are passed to the parent and DeviceId is taken only from outside Header.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ReleaseDeviceBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解绑设备结果解析处理器
 */
public class ReleaseDeviceHandler extends ParseHandlerEx {

	private ReleaseDeviceBean mBean;
	// false while inside the Header element, true once the Body starts
	private boolean mHeaderEnd = true ;
	
	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new ReleaseDeviceBean();
	}

	@Override
	public void startElement( String uri , String localName , String qName , Attributes attributes ) throws SAXException {
		// Only the Header/Body boundary is tracked here, and the parent's startElement is not
		// invoked. Names are matched ignoring case, while endElement compares them exactly.
		if ( "Header".equalsIgnoreCase( qName ) ) {
			mHeaderEnd = false ;
		}
		if ( "Body".equalsIgnoreCase( qName ) ) {
			mHeaderEnd = true ;
		}
	}
	
	@Override
	public void endElement( String uri , String localName , String qName ) throws SAXException {
		// When Header closes, only the header is attached. Neither the parent's endElement nor
		// sb.setLength runs for this tag.
		if ( qName.equals( "Header" ) ) {
			mBean.setHeader( mHeader );
		} else {
			// The parent sees closing tags only while inside Header, so body elements are handled
			// solely by the branches below.
			if ( !mHeaderEnd ) {
				super.endElement( uri , localName , qName );
			}
			if ( qName.equals( "RtnCode" ) ) {
				mBean.setRtnCode( StringUtils.deleteSpecialChar( sb.toString() ) );
				sb.setLength( 0 );
			} else if ( qName.equals( "UserID" ) ) {
				mBean.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
				sb.setLength( 0 );
			} else if ( qName.equals( "Type" ) ) {
				mBean.mType = StringUtils.deleteSpecialChar( sb.toString() );
				sb.setLength( 0 );
			} else if ( qName.equals( "IsClearUserdata" ) ) {
				mBean.mIsClearUserdata = StringUtils.deleteSpecialChar( sb.toString() );
				sb.setLength( 0 );
			} else if ( qName.equals( "DeviceId" ) && mHeaderEnd ) {
				mBean.mDeviceId = StringUtils.deleteSpecialChar( sb.toString() );
				sb.setLength( 0 );
			}
		}
	}

	@Override
	protected ReleaseDeviceBean getParseResult( ) {
		return mBean;
	}

}
