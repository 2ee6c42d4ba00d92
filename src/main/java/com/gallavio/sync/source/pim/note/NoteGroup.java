/*
 * Holds one note group (name, system flag, sort order, security flag) for sync and converts it to
 * and from XML. toXml formats the group through NoteXmlFormatter and writes UTF-8 bytes. setXml
 * asks XmlParser for a fixed list of tags, gets back a map keyed by tag, and copies the values
 * into the fields. A new group starts as a system group (isSystem 1) with security "0".
 */
package com.gallavio.sync.source.pim.note;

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

public class NoteGroup {

    private static final String TAG = "NoteGroup";
    private static final String TAG_GROUP_NAME = "name";
    private static final String TAG_GROUP_SYSTEM = "issystem";
    private static final String TAG_GROUP_SORT = "sort";
    private static final String TAG_SECURITY_FLAG = "security_flag";
    private static final String TAG_ENCODING = "group_encoding";
    /**
     * Starts at -1 and changes only through setId; setXml does not touch it.
     */
    private long id = -1;

    private String groupName;

    private String isSecurity;

    private int isSystem;

    private int sort;
    
    private int encodingType;

    public NoteGroup() {
        groupName = "";
        isSecurity = "0";
        isSystem = 1;
        sort = 0;
        encodingType = 0;
    }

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

    public void setId(String id) {
        setId(Long.parseLong(id));
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void toXml(OutputStream os) throws FormatterException, IOException {
        NoteXmlFormatter xmlFormatter = new NoteXmlFormatter();
        String xml = xmlFormatter.formatNoteGroup(this);
        // Write data to output stream
        byte[] xmlDataBytes = xml.getBytes("UTF-8");
        os.write(xmlDataBytes);

    }

    /**
     * Overwrites name, system flag, sort and security flag from the XML. A missing integer becomes
     * 0, so a payload without issystem turns a default system group (1) into 0. Parse failures in
     * the integers surface as NumberFormatException.
     */
    public void setXml(byte[] xmlData) throws ParseException {
        Log.trace(TAG, "Creating notegroup from xml");
        String xml = new String(xmlData);
        List<String> tags = new ArrayList<String>();
        tags.add(TAG_GROUP_NAME);
        tags.add(TAG_GROUP_SYSTEM);
        tags.add(TAG_GROUP_SORT);
        tags.add(TAG_SECURITY_FLAG);
        tags.add(TAG_ENCODING);

        XmlParser xmlParser = new XmlParser();
        Map<String, String> xmlMap = xmlParser.parse(xml, tags);
        // A missing or empty encoding tag yields 0, so the name is taken as plain text. The value
        // 1 means the name is Base64, which XmlParser has already decoded.
        this.encodingType = getContentValue(xmlMap, TAG_ENCODING);
        // Both branches assign the name the same way, so encodingType does not change the result
        // here.
        if (1 == encodingType) {
            this.groupName =  xmlMap.get(TAG_GROUP_NAME);
        } else {
            this.groupName =  xmlMap.get(TAG_GROUP_NAME);
        }
        this.isSystem = getContentValue(xmlMap, TAG_GROUP_SYSTEM);
        this.sort = getContentValue(xmlMap, TAG_GROUP_SORT);
        // Takes the map value directly, so isSecurity is null when the map has no security_flag
        // entry.
        this.isSecurity = xmlMap.get(TAG_SECURITY_FLAG);

    }

    /**
     * Parses the map value as an int and returns 0 for a null or empty value. Non-numeric text
     * throws NumberFormatException.
     */
    public int getContentValue(Map<String, String> xmlMap, String key) {
        if (!TextUtils.isEmpty(xmlMap.get(key))) {
            return Integer.parseInt(xmlMap.get(key));
        }
        return 0;
    }

}
