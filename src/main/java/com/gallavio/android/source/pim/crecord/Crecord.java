/*
 * Holds one call log record as plain fields and converts it to and from XML. Writing builds the
 * whole document with CrecordXmlFormatter and emits it as UTF-8 bytes. Reading turns the raw bytes
 * into a string and hands it to XmlParser with the list of ten tag names, then copies the returned
 * values back into the fields. String fields take the parsed text directly, while integer fields
 * pass through getContentValue. The record id is set only through setId and is not among the
 * parsed tags.
 */
package com.gallavio.android.source.pim.crecord;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the call record definition.
 */
public class Crecord
{
    private static final String TAG = "crecord";
    private static final String TAG_NUMBER = "Number"; //phone number
    private static final String TAG_DATE = "Date";
    private static final String TAG_DURATION = "Duration";
    private static final String TAG_TYPE = "Type";
    private static final String TAG_NEW = "New";
    private static final String TAG_NAME = "Name";
    private static final String TAG_NUMBERTYPE="NumberType";
    private static final String TAG_NUMBERLABEL="NumberLabel";
    private static final String TAG_MODULETYPE="ModuleType";
    private static final String TAG_ISPRIVATE="IsPrivate";

    /**
     * Defaults to 0 and is neither read nor written by setXml.
     */
    private long crecordId = 0; // record id
    /**
     * String fields start empty and integer fields start at 0 until a setter or setXml assigns
     * them.
     */
    private String number = ""; 
    private String date = ""; 
    private String duration = "";
    private int type = 0; 
    private int isNew = 0; 
    private String contactName = ""; 
    
    private int numberType=0;
    private String numberLabel="";
    
    private int moduleType=0;
    private int privateMode=0;

    /**
     * Parses the id as a decimal long; null or non-numeric text throws NumberFormatException and
     * leaves the current id unchanged.
     */
    public void setId(String id)
    {
        this.crecordId = Long.parseLong(id);
    }
    
    public void setId(long id)
    {
        this.crecordId = id;
    }
    
    /**
     * Get crecord ID. 
     * 
     * @return crecord ID
     */
    public long getId()
    {
        return crecordId;
    }

    /**
     * Set Phone Number
     * 
     * @param number
     */
    public void setNumber(String number)
    {
        this.number = number;
    }
    
    /**
     *  Get Phone Number
     */
    public String getNumber()
    {
        return number;
    }
    
    /**
     *  Set call begin time
     * 
     * @param date
     */
    public void setBeginTime(String date)
    {
        this.date = date;
    }
    
    /**
     * Get call begin time
     */
    public String getBeginTime()
    {
        return date;
    }

    /**
     * Set Call Duration
     * 
     * @param duration
     */
    public void setDuration(String duration)
    {
        this.duration = duration;        
    }
    
    /**
     *  Get Call Duration
     */
    public String getDuration()
    {
        return duration;
    }
    
    /**
     *  set call type
     * @param type
     */
    public void setTelType(int type)
    {
        this.type = type;
    }
    
    /**
     * Get call type
     */
    public int getTelType()
    {
        return type;
    }

    /**
     * set the new flag
     * @param isnew
     */
    public void setNew(int isnew)
    {
        this.isNew = isnew;        
    }
    
    /**
     * get the new flag
     */
    public int getIsNew()
    {
        return isNew;
    }


    public void setContactName(String contactName)
    {
        this.contactName = contactName;        
    }
    
    public String getContactName()
    {
        return contactName;
    }

    public void setNumberType(int numbertype)
    {
        this.numberType = numbertype;        
    }
    
    public int getNumberType()
    {
        return numberType;
    }
    
    public void setNumberLabel(String numbelLabel)
    {
        this.numberLabel = numbelLabel;        
    }
    
    public String getNumberLabel()
    {
        return numberLabel;
    }
    
    public void setModuleType(int moduletype)
    {
        this.moduleType = moduletype;        
    }
    
    public int getModuleType()
    {
        return moduleType;
    }
    
    public void setPrivateMode(int privateMode)
    {
        this.privateMode = privateMode;        
    }
    
    public int getPrivateMode()
    {
        return privateMode;
    }
    
    /**
     * Write the record data in XML format to the given stream.
     */
    public void toXml(OutputStream outputStream) throws FormatterException, IOException
    {
        // The formatter returns the complete text before anything is written, so a
        // FormatterException leaves the stream untouched.
        CrecordXmlFormatter formatter= new CrecordXmlFormatter();
        outputStream.write(formatter.format(this).getBytes("UTF-8"));
    }
    
    /**
     * Set the record data from XML.
     */
    public void setXml(byte[] crecordXml) throws ParseException
    {

        Log.trace(TAG, "Creating crecord from xml");
        String xml = new String(crecordXml);
        // Each of these ten tags is looked up in the parser's result; values under any other key
        // are never read.
        List<String> labels = new ArrayList<String>();
        labels.add(TAG_NUMBER);
        labels.add(TAG_DATE);
        labels.add(TAG_DURATION);
        labels.add(TAG_TYPE);
        labels.add(TAG_NEW);
        labels.add(TAG_NAME);
        labels.add(TAG_NUMBERTYPE);
        labels.add(TAG_NUMBERLABEL);
        labels.add(TAG_MODULETYPE);
        labels.add(TAG_ISPRIVATE);

        XmlParser xmlHandler = new XmlParser();
        Map<String,String> values = xmlHandler.parse(xml, labels);
              
        // Map.get returns null for a tag the result map lacks, so the string fields can become
        // null here.
        number = values.get(TAG_NUMBER);
        date = values.get(TAG_DATE);
        duration = values.get(TAG_DURATION);
        // Numeric tags go through getContentValue, so a missing or empty value becomes 0, while
        // non-numeric text such as "abc" throws NumberFormatException rather than ParseException.
        type = getContentValue(values,TAG_TYPE);
        isNew = getContentValue(values,TAG_NEW);
        contactName = values.get(TAG_NAME);
        numberType = getContentValue(values,TAG_NUMBERTYPE);
        numberLabel = values.get(TAG_NUMBERLABEL);
        moduleType =  getContentValue(values,TAG_MODULETYPE);
        privateMode =  getContentValue(values,TAG_ISPRIVATE);
    
    }
    /**
     * Returns 0 for a null or empty value and the parsed int otherwise, e.g. {"Type" -> "3"} gives
     * 3 and a missing "New" gives 0; text with spaces or beyond int range throws
     * NumberFormatException.
     */
    public int getContentValue( Map<String,String> values,String key){
    	int value;
		if (TextUtils.isEmpty((String) values.get(key))) {
			value = 0;
		} else {
			value = Integer.parseInt(values.get(key));
		}
    	return value;
    }
}
