/*
 * Holds one contact group's fields and converts them to and from vCard text. setVCard runs a
 * VCardSyntaxParser whose listener writes parsed properties into this instance. toVCard and
 * toVCardEx give the instance to VCardCgroupFormatter and write the resulting string. The id
 * defaults to -1 and the string fields to "". reset returns the id and string fields to these
 * defaults, so one instance can be parsed into repeatedly.
 */
package com.gallavio.common.codec;

import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.vcard.VCardCgroupFormatter;
import com.gallavio.common.codec.vcard.VCardCgroupSyntaxParserListenerImpl;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.common.codec.vcard.VCardSyntaxParser;
import com.zalrelor.android.common.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Contact Group the primary data object representing a Contact group.
 */
public class ContactGroup {

	private static final String TAG = "ContactGroup";
	/**
	 * -1 marks a group that has no assigned id.
	 */
	private long                groupId = -1L;

	private String  groupName           = "";
	private String  accountName         = "";
	private String  accountType         = "";
	private String  ringTone            = "";

	private String  smsRing             = "";
	private String  note                = "";
	private String  version             = "";
	private String  guId                = "";
	private List<Long> contactGuid      = new ArrayList<Long>();

	/**
	  * Set the contact group id as a string
	  */
	 public void setId(String itemId) {    
		 // Throws NumberFormatException when the string is not a valid long.
		 groupId = Long.parseLong(itemId);
	 }
	 
	 
	 /**
	 * Set the contact group id
	 *
	 * @param itemId
	 */
	public void setId(long itemId) {
	    groupId = itemId;
	}

	/**
	 * Get the contact group id
	 *
	 * @return
	 */
	public long getId() {
	    return groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() {
		return this.accountName;
	}

	public void setAccounType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountType() {
		return this.accountType;
	}

	public void setCallRing(String ringTone) {
		this.ringTone = ringTone;
	}

	public String  getCallRing() {
		return this.ringTone;
	}

	public void setSmsRing(String smsRing) {
		this.smsRing = smsRing;
	}

	public String getSmsRing() {
		return this.smsRing;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	public void setGuid(String guId) {
		this.guId = guId;
	}

	public String getGuid() {
		return this.guId;
	}

	public void setContactGuids (List<Long> guId) {
		this.contactGuid = guId;
	}

	public List<Long> getContactGuids () {
		return this.contactGuid;
	}

	/**
	 * Set the group data from a vCard
	 */
	public void setVCard(byte[] vCard) throws ParseException {     
		// Parsing fills this object's fields through the listener; a ParseException propagates to
		// the caller.
		Log.trace(TAG, "Creating contact from vCard");

		ByteArrayInputStream is = new ByteArrayInputStream(vCard);

		VCardCgroupSyntaxParserListenerImpl listener =
			new VCardCgroupSyntaxParserListenerImpl(this, null, "UTF-8");

		VCardSyntaxParser parser = new VCardSyntaxParser(is);

		parser.setListener(listener);

		parser.parse();

		try {
			// don't parse anymore elements
			parser.setListener(null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将组转化为VCard格式
	 * 
	 * @param os
	 * @param useAllSupportedFields
	 * @throws FormatterException
	 * @throws IOException
	 */
	public void toVCard(OutputStream os, boolean useAllSupportedFields) throws FormatterException, IOException {
		VCardCgroupFormatter formatter = new VCardCgroupFormatter(null, null);
		// When useAllSupportedFields is false, the formatter receives null instead of a field
		// list.
		String value = formatter.format(this, useAllSupportedFields? getSupportedFields(): null);
		// getBytes() uses the platform default charset, not the UTF-8 that setVCard parses with.
		os.write(value.getBytes());
	}

	public void toVCardEx(OutputStream os, boolean useAllSupportedFields) throws FormatterException, IOException {
		VCardCgroupFormatter formatter = new VCardCgroupFormatter(null, null);

		String value = formatter.format(this, useAllSupportedFields? getSupportedFields(): null);
		os.write(value.getBytes());
	}

	public static Vector<String> getSupportedFields() {
		// A new Vector of nine property names is built on each call, so callers may modify it
		// freely.
		Vector<String> res = new Vector<String>();

		res.add("X-YL-GROUPNAME");
		res.add("X-ACCOUNTNAME");
		res.add("X-ACCOUNTTYPE");
		res.add("X-CALLRESOURCE-URL");
		res.add("X-SMSSOURCE-URL");
		res.add("NOTE");

		res.add("X-VERSION");

		res.add("X-LUID");
		res.add("X-CIDS");

		return res;
	}

	public void reset() {
		this.groupId    = -1L;
		this.groupName  = "";

		this.accountName = "";
		this.accountType = "";
		this.ringTone    = "";
		this.smsRing     = "";
		this.note        = "";
		this.version     = "";

		this.guId        = "";
	}
}
