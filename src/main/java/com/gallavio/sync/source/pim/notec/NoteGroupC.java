/*
 * Holds one note group's name, system flag, sort order and security flag, and converts them to and
 * from XML. setXml hands its tag list to the generic XmlParser, gets back a map keyed by tag name
 * and copies the entries, turning numeric text into ints through getContentValue. toXml hands this
 * object to NoteXmlFormatterC and writes the result as UTF-8.
 */
package com.gallavio.sync.source.pim.notec;

import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteGroupC {
    private static final String TAG = "NoteGroupC";
    private static final String TAG_GROUP_NAME   = "name";
    private static final String TAG_GROUP_SYSTEM = "issystem";
    private static final String TAG_GROUP_SORT   = "sort";
    private static final String TAG_SECURITY_FLAG= "security_flag";
    private static final String TAG_ENCODING     = "group_encoding";

    private long   id         = -1;
    private String groupName  = "";
    /**
     * Stored as text. setXml replaces it with the raw map value, which is null when the map has no
     * entry for the tag.
     */
    private String isSecurity = "0";
    /**
     * Defaults to 1, yet setXml sets 0 when the issystem tag is missing or empty.
     */
    private int isSystem      = 1;
    private int sort          = 0;
    private int encodingType  = 0;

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
     * Long.parseLong runs first, so non-numeric text throws and id keeps its value.
     */
    public void setId(String idString) {
        setId(Long.parseLong(idString));
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void toXml(OutputStream os) throws FormatterException, IOException {
        os.write(new NoteXmlFormatterC().formatNoteGroup(this).getBytes("UTF-8"));
    }

    public void setXml(byte[] data) throws ParseException {
        Log.trace(TAG, "Creating notegroup from xml");
        // Decoded with the platform default charset.
        String xml = new String(data);
        List<String> resourcesList = new ArrayList<String>();
        resourcesList.add(TAG_GROUP_NAME);
        resourcesList.add(TAG_GROUP_SYSTEM);
        resourcesList.add(TAG_GROUP_SORT);
        resourcesList.add(TAG_SECURITY_FLAG);
        resourcesList.add(TAG_ENCODING);
        XmlParser tabParser=new XmlParser();
        Map<String, String> xmlMap=tabParser.parse(xml, resourcesList);

        // group_encoding 1 means the name is Base64, already decoded by the parser.
        encodingType = this.getContentValue(xmlMap,TAG_ENCODING);
        if( 1 == encodingType){
        	groupName  = xmlMap.get(TAG_GROUP_NAME);
        }else{
        	groupName  = xmlMap.get(TAG_GROUP_NAME);
        }

        // Missing or empty numeric tags give 0 here, not the field defaults.
        isSystem   = this.getContentValue(xmlMap,TAG_GROUP_SYSTEM);
        sort	   = this.getContentValue(xmlMap,TAG_GROUP_SORT);
        isSecurity = xmlMap.get(TAG_SECURITY_FLAG);
    }

    private int getContentValue(Map<String, String> xmlMap,String key) {
    	// For example "3" gives 3 and "" gives 0, while "x" throws NumberFormatException out of
    	// setXml.
    	int resules = 0;
    	if (!TextUtils.isEmpty(xmlMap.get(key))) {
			resules = Integer.parseInt(xmlMap.get(key));
		}
    	return resules;
    }

}
