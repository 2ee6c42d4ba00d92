/*
 * Parses a friend-search reply into a SearchFriendBean that holds at most one CoolUser.
 * startElement opens a new user object when a CoolUser tag starts. endElement fills either the
 * bean or that open user from sb, depending on the tag, and attaches the user to the bean when its
 * element closes. The per-user tags depend on this order, because they write into mUser, which
 * exists only between the CoolUser start and end tags.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CoolUser;
import com.selrelia.android.usermgr.bean.SearchFriendBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchFriendHandler extends ParseHandlerEx {

	private SearchFriendBean mBean;
	/**
	 * The user being filled. It is non-null only between a CoolUser start tag and its end tag.
	 */
	private CoolUser mUser;

	@Override
	public void startDocument( ) throws SAXException {
		super.startDocument();
		mBean = new SearchFriendBean();
	}

	@Override
	public void startElement( String uri , String localName , String qName , Attributes attributes ) throws SAXException {
		// The tag is matched ignoring case, and the parent's startElement is not called here.
		if ( "CoolUser".equalsIgnoreCase( qName ) ) {
			mUser = new CoolUser();
		}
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
			// UserID fills the bean itself, while the found user's id arrives as CoolUserID.
			mBean.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "SearchType" ) ) {
			mBean.mSearchType = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "CoolUser" ) ) {
			// The bean has a single slot, so if the reply held two CoolUser elements, the second
			// would replace the first in mBean.mUser.
			mBean.mUser = mUser;
			mUser = null;
			sb.setLength( 0 );
		} else if ( qName.equals( "CoolUserID" ) ) {
			// This tag and the ones below assume an open CoolUser, since mUser is null outside
			// one.
			mUser.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "NickName" ) ) {
			mUser.mNickName = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Sex" ) ) {
			mUser.mSex = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "Mood" ) ) {
			mUser.mMood = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		} else if ( qName.equals( "IconUrl" ) ) {
			mUser.mIconUrl = StringUtils.deleteSpecialChar( sb.toString() );
			sb.setLength( 0 );
		}
	}

	@Override
	protected SearchFriendBean getParseResult( ) {
		return mBean;
	}

}
