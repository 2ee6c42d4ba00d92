package com.gallavio.common.codec.vcard;

import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.QuotedPrintable;
import com.gallavio.common.codec.ContactGroup;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.common.Token;
import com.gallavio.common.codec.model.common.XTag;
import com.gallavio.common.codec.util.ParamList;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

/**
 * implementation of vcard contactgroup codec 
 **/
public class VCardCgroupSyntaxParserListenerImpl extends AbstractVCardSyntaxParserListener {

    private static final String TAG = "ContactGruop VCardSyntaxParserListenerImpl";
    private ContactGroup contactGroup;
    private TimeZone defaultTimeZone;
    private String defaultCharset;

	/**
	 * Constructor
	 */
    public VCardCgroupSyntaxParserListenerImpl (
            ContactGroup contactGroup,
            TimeZone defaultTimeZone,
            String defaultCharset) {
        this.contactGroup = contactGroup;
        this.defaultTimeZone = defaultTimeZone;
        this.defaultCharset = defaultCharset;
    }

    /**
     * Start of the component
     */
    @Override
    public void start () {
        return;
    }
    
    /**
     * End of the component
     */
    @Override
    public void end () {
        return;
    }

    /**
     * Adds non standard custom tags. <br>
     * <br>
     * @param tagName tag name
     * @param value tag value
     * @param params other tag attributes
     * @param group the group token
     * @throws com.gallavio.common.codec.model.common.ParseException
     */
    @Override
    public void addExtension(String tagName, String value, ParamList params, Token group)
    throws  ParseException{
        XTag utag = new XTag();

        // This runs before setParameters, so a null params fails here even though setParameters
        // itself accepts null.
        utag.getXTag().setPropertyValue(unfoldDecodeUnescape(value, params));
        
        setParameters(utag.getXTag(), params, group);

        utag.setXTagValue(tagName);
        // The first five tag names match case-sensitively, while X-GUID, X-VERSION and X-LUID
        // match in any case. Unmatched tags are only traced.
        if (tagName.equals("X-YL-GROUPS-NAME")) {
            contactGroup.setGroupName(unfoldDecodeUnescape(value, params));
        } else if (tagName.equals("X-ACCOUNTNAME")) {
            contactGroup.setAccountName(unfoldDecodeUnescape(value, params));
        } else if (tagName.equals("X-ACCOUNTTYPE")) {
            contactGroup.setAccounType(unfoldDecodeUnescape(value, params));
        } else if (tagName.equals("X-CALLSOURCE-URL")) {
            contactGroup.setCallRing(unfoldDecodeUnescape(value, params));
        } else if (tagName.equals("X-SMSSOURCE-URL")) {
            contactGroup.setSmsRing(unfoldDecodeUnescape(value, params));
        } else if(tagName.equalsIgnoreCase("X-GUID")) {
            contactGroup.setGuid(unfoldDecodeUnescape(value, params));
        } else if(tagName.equalsIgnoreCase("X-VERSION")) {
            contactGroup.setVersion(unfoldDecodeUnescape(value, params));
        } else if(tagName.equalsIgnoreCase("X-LUID")) {
            // An empty X-LUID value leaves the existing id untouched.
            if(!TextUtils.isEmpty(unfoldDecodeUnescape(value, params))){
                contactGroup.setId(unfoldDecodeUnescape(value, params));
            }
        } else {
            Log.trace(TAG, "no find match tagName");
        }
    }

    /**
     * Sets the name of group 
     * @param value
     * @param params
     * @param group
     */
    public void setGroupName(String value, ParamList params, Token group)
    throws ParseException {

        contactGroup.setGroupName(unfoldDecodeUnescape(value, params));
    }
    /**
     * Sets the name of account 
     * @param value
     * @param params
     * @param group
     */
    public void setAccountName(String value, ParamList params, Token group)
    throws ParseException {

        contactGroup.setAccountName(unfoldDecodeUnescape(value, params));
    }
    /**
     * Sets the type of account 
     * @param value
     * @param params
     * @param group
     */
    public void setAccountType(String value, ParamList params, Token group)
    throws ParseException {

        contactGroup.setAccounType(unfoldDecodeUnescape(value, params));
    }
    /**
     * Sets the source of call ring 
     * @param value
     * @param params
     * @param group
     */
    public void setCallRing(String value, ParamList params, Token group)
    throws ParseException {
        contactGroup.setCallRing(unfoldDecodeUnescape(value, params));
    }
    /**
     * Sets the source of sms ring 
     * @param value
     * @param params
     * @param group
     */
    public void setSmsRing(String value, ParamList params, Token group)
    throws ParseException {

        contactGroup.setSmsRing(unfoldDecodeUnescape(value, params));
    }
    /**
     * Sets the note of group
     * @param value
     * @param params
     * @param group
     * @throws ParseException
     */
    @Override
    public void setNote(String value, ParamList params, Token group)
    throws ParseException {
    	contactGroup.setNote(unfoldDecodeUnescape(value, params));
    }

    /**
     * Unfold newlines from the string. <br>
     * <br>
     * @param str the string to unfold
     * @return unfolded string
     */
    private String unfoldNewline(String str) {
        int index;

        if ((index = str.indexOf("\n")) != -1) {
            return unfoldNewline(str.substring(0, index) + str.substring(index+1));
        }
        return str;
    }

    /**
     * Unfold CRLF sequences and newlines from the string. <br>
     * <br>
     * @param str the string to unfold
     * @return unfolded string
     */
    private String unfold(String str) {
        // Each call removes one CRLF and recurses, then bare LFs are removed the same way.
        // Whitespace after a break is kept, so "ab\r\n cd" becomes "ab cd".
        int index;

        if ((index = str.indexOf("\r\n")) == -1) {
            return unfoldNewline(str);
        }
        return unfoldNewline(unfold(str.substring(0, index) + str.substring(index+2)));
    }

    /**
     * Helper method that decodes the passed string using the passed 
     * encoding and charset.<br>
     * @param str string to decode
     * @param encoding encoding to use
     * @param charset charset to use
     * @return the decoded string
     * @throws ParseException
     */
    private String decode(String str, String encoding, String charset)
    throws ParseException {
        if (str==null) {
            return null;
        } else {

            // A missing charset falls back to the one given to the constructor.
            if (charset == null) {
                charset = defaultCharset;
            }

            // Only QUOTED-PRINTABLE is decoded; any other non-null encoding returns the string
            // unchanged.
            if (encoding != null) {
                if ("QUOTED-PRINTABLE".equals(encoding)) {
                	try{
                        // Trailing '=' characters are stripped first, and any decoder failure is
                        // rethrown as a ParseException carrying the original message.
                        str = QuotedPrintable.decode(removeLastEquals(str), charset);
                	} catch (Exception e) {
                		throw new ParseException(e.getMessage());
                	}
                }
            } else {
              // With no encoding, the string's bytes in the platform default charset are re-read
              // as the given charset, so the text can change when those two charsets differ.
              try {
                    return new String(str.getBytes(), charset);
                } catch (UnsupportedEncodingException ex) {
                    throw new ParseException(ex.getMessage());
                }                
            }

            return str;
        }
    }
    /**
     * Set a Property parameters <br>
     * <br>
     * @param p the property
     * @param params the params
     */
    private void setParameters(Property p, ParamList params) {
        // Null params leave encoding, charset, language, value and x-params untouched.
        if (params != null) {
            p.setEncoding(params.getEncoding());
            p.setCharset(params.getCharset());
            p.setLanguage(params.getLanguage());
            p.setValue(params.getValue());
            p.setXParams(params.getXParams());
        }
    }
    
    /**
     * Set a Property parameters <br>
     * <br>
     * @param p the property
     * @param params the params
     * @param group the group token
     */
    private void setParameters(Property p, ParamList params, Token group) {
        // A null group token clears any group already set on the property.
        if(group != null)
            p.setGroup(group.image);
        else
            p.setGroup(null);
        setParameters(p, params);
    }

    /**
     * Trims the string and removes all trailing "=" characters
     * @param str
     * @return the trimmed string, or null if str is null
     */
    private String removeLastEquals(String str) {

        // Trims whitespace, then strips every trailing '=', so " abc==\t" becomes "abc".
        if(str != null) {
            str = str.trim();
            //remove the trailing "=" from the str
            while(str.endsWith("=")) {
                str = str.substring(0, str.length()-1);
            }
            return str;
        }
        return str;
    }
    
    /**
     * Resolves vCard backslash escapes: "\;" gives ";", "\\" gives "\", and a backslash before any
     * other character is kept, so "a\;b\\c\,d" becomes "a;b\c\,d". A lone backslash at the very
     * end of the string is dropped, and null is returned as is.
     */
    private String unescape(String str) {
        if(str != null) {
            StringBuffer sb = new StringBuffer();
            boolean slash = false;

            int strlen = str.length();
            for(int i = 0; i < strlen; i++) {
                char c = str.charAt(i);

                switch(c) {
                case '\\':
                    if (slash) {
                        sb.append('\\');
                        slash = false;
                    } else {
                        slash = true;
                    }
                    break;
                // Any pending backslash is discarded here, which is what turns "\;" into a plain
                // ";".
                case ';':
                    sb.append(';'); 
                    slash = false;
                    break;
                default:
                    if (slash) { // '\' is not a escape character  
                        sb.append('\\');
                        slash = false;
                    }
                    sb.append(c);
                    break;
                }
            }

            return sb.toString();
        }

        return str;

    }

    /**
     * The steps run in a fixed order: unfold, then decode, then unescape, so escapes are resolved
     * on the decoded text. params must be non-null because its encoding and charset are read
     * directly.
     */
    private String unfoldDecodeUnescape(String str, ParamList params)
    throws ParseException {
        return unescape(decode(
                unfold(str), params.getEncoding(), params.getCharset()
        )); 
    }

    private String unfoldDecode(String str, ParamList params)
    throws ParseException {
        return decode(unfold(str), params.getEncoding(), params.getCharset()); 
    }
}
