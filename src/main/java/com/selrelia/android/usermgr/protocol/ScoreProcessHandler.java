/*
 * Builds a ScoreProcessBean from a score reply read by a SAX parser. startDocument creates the
 * bean, endElement copies sb's cleaned text into the field for each recognised closing tag and
 * then clears sb, and getParseResult returns the bean filled by the latest parse.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ScoreProcessBean;

import org.xml.sax.SAXException;

public class ScoreProcessHandler extends ParseHandlerEx {

	private ScoreProcessBean mBean;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new ScoreProcessBean();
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
		} else if ( qName.equals( "sw" ) ) {
			mBean.mScoreWay = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "BusinessID" ) ) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Type" ) ) {
			mBean.mType = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "AddScore" ) ) {
			// AddScore and cs are stored as cleaned strings, and no number parsing happens here.
			mBean.mAddScore = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "cs" ) ) {
			mBean.mCurrentScore = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Title" ) ) {
			mBean.mTitle = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected ScoreProcessBean getParseResult( ) {
		return mBean;
	}


}
