/*
 * Parses a user-statuses reply into a UserStatusesBean that holds a list of Status entries.
 * startElement opens a new Status and sets mBetweenStatus. endElement then routes each closing
 * tag's text either to the bean or to that open Status. When a Status closes, it is appended to
 * mStatusList and the flag is cleared. getParseResult returns the bean after the parse.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Status;
import com.selrelia.android.usermgr.bean.UserStatusesBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusHandler extends ParseHandlerEx {

    private UserStatusesBean mBean;
    /**
     * The entry being filled. It is non-null only between a Status start tag and its end tag.
     */
    private Status mStatus;
    /**
     * True only while inside a Status element, and it decides where a UserID goes.
     */
    private boolean mBetweenStatus = false;

    @Override
    public void startDocument( ) throws SAXException {
        super.startDocument();
        mBean = new UserStatusesBean();
    }

    @Override
    public void startElement( String uri , String localName , String qName , Attributes attributes ) throws SAXException {
        // The tag is matched ignoring case here, while endElement compares Status exactly. The
        // parent's startElement is not called.
        if ( "Status".equalsIgnoreCase( qName ) ) {
            mStatus = new Status();
            mBetweenStatus = true;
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
            // inside a Status element the id belongs to that status
            if ( mBetweenStatus ) {
                mStatus.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
            } else {
                // For example, UserID u1 before any Status fills mBean.mUserId, while UserID u2
                // inside a Status fills that entry's mUserId.
                mBean.mUserId = StringUtils.deleteSpecialChar( sb.toString() );
            }
            sb.setLength( 0 );
        } else if ( qName.equals( "FirstID" ) ) {
            // FirstID and LastID always go to the bean, even when they close inside a Status.
            mBean.mFirstId = StringUtils.deleteSpecialChar( sb.toString() );
            sb.setLength( 0 );
        } else if ( qName.equals( "LastID" ) ) {
            mBean.mLastId = StringUtils.deleteSpecialChar( sb.toString() );
            sb.setLength( 0 );
        } else if ( qName.equals( "Status" ) ) {
            // Entries are appended in document order. mStatus and the flag are then reset, so a
            // later UserID goes back to the bean.
            mBean.mStatusList.add( mStatus );
            mStatus = null;
            sb.setLength( 0 );
            mBetweenStatus = false;
        } else if ( qName.equals( "StatusID" ) ) {
            // StatusID, Content, Time and IconUrl need an open Status, since mStatus is null
            // between entries.
            mStatus.mStatusId = StringUtils.deleteSpecialChar( sb.toString() );
            sb.setLength( 0 );
        } else if ( qName.equals( "Content" ) ) {
            mStatus.mContent = StringUtils.deleteSpecialChar( sb.toString() );
            sb.setLength( 0 );
        } else if ( qName.equals( "Time" ) ) {
            mStatus.mTime = StringUtils.deleteSpecialChar( sb.toString() );
            sb.setLength( 0 );
        } else if ( qName.equals( "IconUrl" ) ) {
            mStatus.mIconUrl = StringUtils.deleteSpecialChar( sb.toString() );
            sb.setLength( 0 );
        }
    }

    @Override
    protected UserStatusesBean getParseResult( ) {
        return mBean;
    }

}
