/*
 * A SAX handler that copies the text of elements whose names match an entry in the label list
 * (trimmed, ignoring case) into ContentValues, keyed by that label. startDocument creates the text
 * buffer. startElement clears it and records which label matched. characters appends text, and
 * endElement stores the text and clears the match. The label list must be set before parsing,
 * because startElement reads it. Results build up across documents parsed with the same instance,
 * and a repeated label overwrites the earlier value.
 */
package com.zalrelor.android.common.utils;

import android.content.ContentValues;
import android.util.Log;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler{
    
    public List<String> mlables = null;

    public ContentValues resultValues = new ContentValues();

    String tempString = "";
    private StringBuilder mStringBuilder;
    /**
     * Index into mlables of the element being captured, or -1 when none is.
     */
    private int mIndex = -1;
    private int mBuffSize = 0;

    public XmlHandler() {
    }

    public XmlHandler(List<String> lables) {
        mlables = lables;
    }

    public ContentValues getContentValues() {
        return resultValues;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if(length == 0){
            Log.e("characters", " property is null");
        }else{
            // Text can arrive in several chunks for one element, so it is appended rather than
            // assigned.
            mStringBuilder.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        mIndex = -1;
        mStringBuilder = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        String value = new String(mStringBuilder);
        // A non-matching element leaves mIndex as it is, so the first end tag after a match stores
        // the text gathered since the latest start tag.
        if (-1 != mIndex) {
                resultValues.put(mlables.get(mIndex), value);
                mIndex = -1;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mStringBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        mStringBuilder.setLength(0);// 重置StringBuilder，当到一个新的tag的时候，就没必要保留前一个tag中的内容了
        int size = mlables.size();
        for (int i = 0; i < size; i++) {
            tempString = mlables.get(i);
            if (localName.trim().equalsIgnoreCase(tempString)) {
                mIndex = i;
                break;
            }
            tempString = null;
        }

    }

    // Keeps the largest buffer size requested so far
    public void setNewBuffSize(int size) {
        if(size > mBuffSize)mBuffSize = size;
    }
}
