package com.gallavio.common.codec.vcard;

import android.text.TextUtils;

import com.gallavio.common.codec.ContactGroup;
import com.gallavio.common.codec.model.common.BaseFormatter;
import com.gallavio.common.codec.model.common.FormatterException;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

/***
 * Class to format a contact group into a vCard 2.1 string, the properties used are:
 * 
 * BEGIN, VERSION, X-YL-GROUPS-NAME, X-ACCOUNTNAME, X-ACCOUNTTYPE,
 * X-CALLSOURCE-URL, X-SMSSOURCE-URL, NOTE, X-VERSION, X-LUID, END
 * 
 */
public class VCardCgroupFormatter extends BaseFormatter {

    /**
     * vCard 2.1 ends every content line with CRLF, so this separator is used for every line this
     * class writes.
     */
    private String newLine = "\r\n";

    public VCardCgroupFormatter(TimeZone remoteTimezone, String charset) {
        super(remoteTimezone, charset);
    }

    /**
     * 
     * @param group the contact group to format
     * @return the vCard String of group
     * @throws FormatterException
     */
    public String format(ContactGroup group) throws FormatterException {
       // Passes a null field list. Because format() stores it on the instance, this also clears
       // any list left by an earlier call.
       return format(group,null);
    }
    
    /**
     * 
     * @param group the contact group to format
     * @param supportedFields the supported fields, or null
     * @return the String represent the format of group
     * @throws FormatterException: if any component of group
     *         return errors when composing
     */
    public String format(ContactGroup group, Vector<String> supportedFields) throws FormatterException {
        
        // The list is kept on the inherited instance field rather than passed down, so each call
        // replaces the list from the previous call, and calls running at once on one instance
        // share it.
        this.supportedFields = supportedFields;
	    StringBuffer output = new StringBuffer();
	    
        // Format mandatory properties 
        output.append("BEGIN:VCARD"+newLine);
        // BEGIN and VERSION always come first and END always comes last. Optional properties go
        // between them in the fixed order below.
        output.append("VERSION:2.1"+newLine);
        
        
        // Format optional components
        if ( group.getGroupName() != null) {
            output.append(composeFieldGroupName(group.getGroupName()));
        }
        if( !TextUtils.isEmpty(group.getAccountName())) {
            output.append(composeFieldAccountName(group.getAccountName()));
        }
        if( !TextUtils.isEmpty(group.getAccountType())) {
            output.append(composeFieldAccountType(group.getAccountType()));
        }
        if( !TextUtils.isEmpty(group.getCallRing())) {
            output.append(composeFieldCallRing(group.getCallRing()));
        }
        if( !TextUtils.isEmpty(group.getSmsRing())) {
            output.append(composeFieldSmsRing(group.getSmsRing()));
        }
        if( !TextUtils.isEmpty(group.getNote())) {
            output.append(composeFieldNote(group.getNote()));
        }
        // As with the group name, only null is skipped here, so an empty version string still
        // writes X-VERSION.
        if( group.getVersion() != null) {
            output.append(composeFieldVersion(group.getVersion()));
        }
        // An id of -1 means the group has no local id, and no X-LUID line is written. Any other
        // value, including 0 and negatives, is emitted in decimal, e.g. 42 becomes "X-LUID" with
        // value "42".
        if( group.getId() != -1) {
            output.append(composeFieldId(group.getId()+""));
        }
        
        // Format mandatory property
        output.append("END:VCARD"+newLine);
       
        return output.toString();
    }
    

    
    
    // --------------------------------------------------------- Private methods
    /**
     * Format GroupName field component describing vCard:
     * <pre>
     *       X-YL-GROUPS-NAME:Name of group
     * </pre>
     * 
     * @param groupName
     * @return String represent GroupName field, empty if groupName is null
     * @throws FormatterException
     */
    private String composeFieldGroupName(String groupName) throws FormatterException {
        // format() already filters out nulls before calling, so this empty result is only reached
        // if the method is called with null some other way.
        String ret = "";
        if (groupName != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(groupName), nicks,
                    "X-YL-GROUPS-NAME").toString();
        }
        return ret;
    }
    
    /**
     * Format AccountName field component describing vCard:
     * <pre>
     *       X-ACCOUNTNAME:AccountName of group
     * </pre>
     * 
     * @param accountName
     * @return String represent AccountName field, empty if accountName is null
     * @throws FormatterException
     */
    private String composeFieldAccountName(String accountName) throws FormatterException {
        String ret = "";
        if (accountName != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(accountName), nicks,
                    "X-ACCOUNTNAME").toString();
        }
        return ret;
    }
    
    /**
     * Format AccountType field component describing vCard:
     * <pre>
     *       X-ACCOUNTTYPE:AccountType of group
     * </pre>
     * 
     * @param accountType
     * @return String represent AccountType field, empty if accountType is null
     * @throws FormatterException
     */
    private String composeFieldAccountType(String accountType) throws FormatterException {
        String ret = "";
        if (accountType != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(accountType), nicks,
                    "X-ACCOUNTTYPE").toString();
        }
        return ret;
    }
    
    /**
     * Format CallRing field component describing vCard:
     * <pre>
     *       X-CALLSOURCE-URL:CallRing of group
     * </pre>
     * 
     * @param callRing
     * @return String represent CallRing field, empty if callRing is null
     * @throws FormatterException
     */
    private String composeFieldCallRing(String callRing) throws FormatterException {
        String ret = "";
        if (callRing != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(callRing), nicks,
                    "X-CALLSOURCE-URL").toString();
        }
        return ret;
    }
    
    /**
     * Format SmsRing field component describing vCard:
     * <pre>
     *       X-SMSSOURCE-URL:smsRing of group
     * </pre>
     * 
     * @param smsRing
     * @return String represent smsRing field, empty if smsRing is null
     * @throws FormatterException
     */
    private String composeFieldSmsRing(String smsRing) throws FormatterException {
        String ret = "";
        if (smsRing != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(smsRing), nicks,
                    "X-SMSSOURCE-URL").toString();
        }
        return ret;
    }
    
    /**
     * Format Note field component describing vCard:
     * <pre>
     *       NOTE:note of group
     * </pre>
     * 
     * @param note
     * @return String represent note field, empty if note is null
     * @throws FormatterException
     */
    private String composeFieldNote(String note) throws FormatterException {
        String ret = "";
        if (note != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(note), nicks,
                    "NOTE").toString();
        }
        return ret;
    }
    
    /**
     * Format Id field component describing vCard:
     * <pre>
     *       X-LUID:id of group
     * </pre>
     * 
     * @param id
     * @return String represent id field, empty if id is null
     * @throws FormatterException
     */
    private String composeFieldId(String id) throws FormatterException {
        // The id is built from an int, so it is never null here when called from format().
        String ret = "";
        if (id != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(id), nicks,
                    "X-LUID").toString();
        }
        return ret;
    }
    
    /**
     * Format Version field component describing vCard:
     * <pre>
     *       X-VERSION:version of group
     * </pre>
     * 
     * @param version
     * @return String represent version field, empty if version is null
     * @throws FormatterException
     */
    private String composeFieldVersion(String version) throws FormatterException {
        String ret = "";
        if (version != null) {
            ArrayList<String> nicks = new ArrayList<String>();
            ret = composeVCardComponent(escapeSeparator(version), nicks,
                    "X-VERSION").toString();
        }
        return ret;
    }
}
