/*
 * Holds one call log entry as plain fields and moves it to and from XML. toXml hands the object to
 * CrecordXmlFormatter and writes the result as UTF-8 bytes. setXml passes a fixed set of tags to
 * XmlParser and fills the fields from the returned map. Integer fields go through getContentValue,
 * so a missing or empty tag leaves them at 0, and the id is never read from XML.
 */
package com.gallavio.sync.source.pim.crecord;

import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Crecord {
	
	private static final String TAG_NUMBER 		= "Number";
	private static final String TAG_DATE 		= "Date";
	private static final String TAG_DURATION 	= "Duration";
	private static final String TAG_TYPE 		= "Type";
	private static final String TAG_NEW			= "New";
	private static final String TAG_NAME		= "Name";
	private static final String TAG_NUMBERTYPE	= "NumberType";
	private static final String TAG_NUMBERLABEL	= "NumberLabel";
	private static final String TAG_MODULETYPE	= "ModuleType";
	private static final String TAG_ISPRIVATE	= "IsPrivate";
	
	private long crecordId;
	private String number;
	private String date;
	private String duration;
	/**
	 * type, isNew, numberType, moduleType and privateMode hold the integer values of the Type,
	 * New, NumberType, ModuleType and IsPrivate tags.
	 */
	private int type;
	private int isNew;
	private String contactName;
	private int numberType;
	private String numberLabel;
	private int moduleType;
	private int privateMode;
	
	
	private static final String TAG = "crecord";
	
	/**
	 * Starts strings empty and numbers at 0, so the getters return these values until a setter or
	 * setXml replaces them.
	 */
	public Crecord() {
		this.crecordId = 0;
		this.number = "";
	    this.date = "";
	    this.duration = "";
	    this.type = 0;
	    this.isNew = 0;
	    this.contactName = "";
	    this.numberType = 0;
	    this.numberLabel = "";
	    this.moduleType = 0;
	    this.privateMode = 0;
	    
	}
	
	public void setId(String crecordId) {
		// Long.parseLong throws NumberFormatException for text that is not a decimal long, such as
		// "" or "12a".
		this.crecordId = Long.parseLong(crecordId);
	}
	
	public void setId(long crecordId) {
		this.crecordId = crecordId;
	}
	
	public long getId() {
		return this.crecordId;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	public String getNumber() {
		return this.number;
	}
	
	public void setBeginTime(String date) {
		this.date = date;
	}
	public String getBeginTime() {
		return this.date;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getDuration() {
		return this.duration;
	}
	
	public void setTelType(int type) {
		this.type = type;
	}
	public int getTelType() {
		return this.type;
	}
	
	public void setNew(int isNew) {
		this.isNew = isNew;
	}
	public int getIsNew() {
		return this.isNew;
	}
	
	
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactName() {
		return this.contactName;
	}
	
	
	public void setNumberType(int typeNo) {
		this.numberType = typeNo;
	}
	public int getNumberType() {
		return this.numberType;
	}
	
	public void setNumberLabel(String typeLabel) {
		this.numberLabel = typeLabel;
	}
	public String getNumberLabel() {
		return this.numberLabel;
	}
	
	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}
	public int getModuleType() {
		return this.moduleType;
	}
	
	public void setPrivateMode(int privateMode) {
		this.privateMode = privateMode;
	}
	public int getPrivateMode() {
		return this.privateMode;
	}
	
	
	/**
	 * Writes the attributes of this Crecord object in xml and writes them to the OutputStream.
	 *
	 * @param os the OutputStream to write the attributes in xml format.
	 * @throws FormatterException in case of an error
	 * @throws IOException in case of an error
	 */
	public void toXml(OutputStream os) throws FormatterException, IOException {
		//Creates and writes the xml using the crecord formatter
		CrecordXmlFormatter cformatter = new CrecordXmlFormatter();
		String xml = cformatter.format(this);
		// The text is encoded as UTF-8 whatever the platform default is.
		os.write(xml.getBytes("UTF-8"));
	}
	
	public void setXml(final byte[] cEntry) throws ParseException {
		Log.trace(TAG, "Creating crecord from xml");
		// Creates the xml string from the byte array
		String str = new String(cEntry);
		// The parser is given this list of tags to extract; a new tag needs an entry here and an
		// assignment below.
		List<String> tagsList = new ArrayList<String>();
		
		// Add the standard tags
		tagsList.add(TAG_NUMBER);
		tagsList.add(TAG_DATE);
		tagsList.add(TAG_DURATION);
		tagsList.add(TAG_TYPE);
		tagsList.add(TAG_NEW);
		
		// Add the other tags
		tagsList.add(TAG_NAME);
		tagsList.add(TAG_NUMBERTYPE);
		tagsList.add(TAG_NUMBERLABEL);
		tagsList.add(TAG_MODULETYPE);
		tagsList.add(TAG_ISPRIVATE);
		
		
		// Parses the xml in order to get the tags values
		XmlParser xmlParser = new XmlParser();
		Map<String, String> map = xmlParser.parse(str, tagsList);
		
		// Setting standard tags
		this.number = map.get(TAG_NUMBER);
		this.date = map.get(TAG_DATE);
		this.duration = map.get(TAG_DURATION);
		// Numeric tags are converted here; "2" becomes 2 and an absent tag becomes 0.
		this.type = getContentValue(map, TAG_TYPE);
		this.isNew = getContentValue(map, TAG_NEW);
		
		// Setting additional tag
		this.contactName = map.get(TAG_NAME);
		this.numberType = getContentValue(map, TAG_NUMBERTYPE);
		this.numberLabel = map.get(TAG_NUMBERLABEL);
		this.moduleType = getContentValue(map, TAG_MODULETYPE);
		this.privateMode = getContentValue(map, TAG_ISPRIVATE);
	}
	
	/**
	 * Returns 0 when the tag's value is null or empty, and otherwise parses it as a decimal int;
	 * text such as "x" or a number beyond the int range throws NumberFormatException, which setXml
	 * does not catch.
	 */
	public int getContentValue(Map<String, String> map, String tag) {
		int value = 0;
		String content = map.get(tag);
		if(!TextUtils.isEmpty(content)) {
			value = Integer.parseInt(map.get(tag));
		}
		
		return value;
	}

}
