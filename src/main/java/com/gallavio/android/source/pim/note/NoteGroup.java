/*
 * Holds one note group's id, name, system and security flags, sort order and name encoding, and
 * converts it to and from XML. toXml hands the object to NoteXmlFormatter and writes the result as
 * UTF-8 bytes, while setXml pulls five named tags out of an XML byte array with XmlParser and
 * copies them into the fields. Integer tags that are missing or empty become 0 through
 * getContentValue.
 */
package com.gallavio.android.source.pim.note;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class represents an Android note group
 *
 */
public class NoteGroup {

	private static final String								TAG 						= "NoteGroup";
	private static final String 							TAG_GROUP_SYSTEM 			= "issystem";
	private static final String 							TAG_GROUP_NAME 				= "name";
	private static final String 							TAG_GROUP_SORT 				= "sort";
	private static final String 							TAG_ENCODING 				= "group_encoding";
	private static final String 							TAG_SECURITY_FLAG 			= "security_flag";

	/**
	 * Stays -1 until setId is called; NoteGroupManager.load sets it from the lookup key.
	 */
	private long id = -1;
	private String groupName = "";
	private String isSecurity = "0";
	/**
	 * Defaults to 1, which NoteGroupManager.add treats as a system group that is not inserted.
	 */
	private int isSystem  = 1;
	private int sort = 0;
	private int encodingType = 0;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}

	public String getIsSecurity() {
		return isSecurity;
	}

	public void setIsSecurity(String isSecurity) {
		this.isSecurity = isSecurity;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric key: "G-7" throws, while "7"
	 * gives 7.
	 */
	public void setId(String id) {
		setId(Long.parseLong(id));
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Writes the XML representation of this note group, UTF-8 encoded, to the specified output stream.
	 * 
	 * @param os the stream to write to
	 * @throws FormatterException if the XML cannot be created from this object
	 * @throws IOException if writing fails
	 */
	public void toXml(OutputStream os)throws FormatterException, IOException {
		NoteXmlFormatter formatter = new NoteXmlFormatter();
		os.write(formatter.formatNoteGroup(this).getBytes("UTF-8"));
	}
	
	/**
	 * Setup notegroup by xml data
	 * @param noteGroupXml
	 * @throws com.gallavio.common.pim.vcard.ParseException
	 */
	public void setXml(byte[] noteGroupXml) throws com.gallavio.common.pim.vcard.ParseException {
		Log.trace(TAG, "Creating notegroup from xml");
		// The bytes are decoded with the platform default charset.
		String xml = new String(noteGroupXml);
		List<String> mlables = new ArrayList<String>();
		mlables.add(TAG_GROUP_NAME);
		mlables.add(TAG_GROUP_SYSTEM);
		mlables.add(TAG_GROUP_SORT);
		mlables.add(TAG_SECURITY_FLAG);
		mlables.add(TAG_ENCODING);
		XmlParser xmlHandler = new XmlParser();
		Map<String,String> values = xmlHandler.parse(xml, mlables);
		
		// The encoding tag is read before the name because it decides whether the name must be
		// Base64-decoded.
		encodingType = getContentValue(values,TAG_ENCODING);
		// encoding type 1 means the group name is Base64 encoded
		if(1 == encodingType) {
			groupName = Base64.decode(values.get(TAG_GROUP_NAME), "UTF-8");
		}else{
			groupName = values.get(TAG_GROUP_NAME);
		}
		
		isSystem = getContentValue(values,TAG_GROUP_SYSTEM);
		sort = getContentValue(values,TAG_GROUP_SORT);
		// Unlike the integer tags, the security flag is copied as the raw string rather than going
		// through getContentValue.
		isSecurity = values.get(TAG_SECURITY_FLAG);
	}
	
	/**
	 * Null or empty values map to 0; anything else goes through Integer.parseInt, so "3" gives 3,
	 * "" gives 0 and "abc" throws NumberFormatException.
	 */
	public int getContentValue(Map<String,String> values,String key) {
		int value = 0;
		if (TextUtils.isEmpty(values.get(key))) {
			value = 0;
		} else {
			value = Integer.parseInt(values.get(key));
		}
		return value;
	}
}
