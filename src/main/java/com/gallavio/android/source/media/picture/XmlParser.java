/*
 * Extracts the text of selected XML elements into ContentValues. formart builds a fresh handler
 * with the wanted element names, runs a SAX parse over the string, and returns the handler's
 * values keyed by those names. As a handler, the class clears its text buffer at each start tag
 * and remembers which name matched. On the next end tag it stores the buffered text,
 * Base64-decoding it first when the matched element carries encoding="base64".
 */
package com.gallavio.android.source.media.picture;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.gallavio.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {

    /**
     * Element names to capture. They must be set before parsing, because startElement reads the
     * list's size.
     */
    public List<String> mlables = null;
    public ContentValues resultValues = new ContentValues();
    String tempString = "";
    private StringBuilder mStringBuilder;
    /**
     * Index into mlables of the element being captured, or -1 when no capture is pending.
     */
    private int mIndex = -1;
    /**
     * Keeps the largest length passed to setNewBuffSize.
     */
    private int mBuffSize = 0;
    private boolean base64Encoded = false;
    
    public XmlParser() {
        super();
    }

    public XmlParser(List<String> lables) {
        super();
        mlables = lables;
    }

    
    public ContentValues getContentValues(){
        return resultValues;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if(length == 0){
            Log.e("characters", " property is null");
            return;
        }
        // Text can arrive in several chunks per element, so it is appended rather than assigned.
        mStringBuilder.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        mIndex = -1;
        mStringBuilder = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The buffer holds only the text since the latest start tag. For <a><b>x</b></a> with
        // label a, the value x is stored when b closes, and a's own end tag then stores nothing.
        String theString = new String(mStringBuilder);
        if(-1 != mIndex){
            if(!TextUtils.isEmpty(theString) && base64Encoded){
                // The decoded bytes become text in the platform default charset.
                theString = new String(Base64.decode(theString));
            }
             
            resultValues.put(mlables.get(mIndex), theString);
            mIndex = -1;
            base64Encoded = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mStringBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        mStringBuilder.setLength(0);
        int size = mlables.size();
        // Every label is checked, so when two labels match the same name the last one wins. A tag
        // that matches no label leaves an earlier match pending.
        for (int i = 0; i < size; i++) {
            tempString = mlables.get(i);

            // Uses localName, or qName when the parser gives no local name, and compares it
            // case-insensitively after trimming.
            if ((TextUtils.isEmpty(localName) ? qName : localName).trim().equalsIgnoreCase(tempString)) {
                mIndex = i;
                String QValue = attributes.getValue("encoding");
                if(QValue != null && QValue.equalsIgnoreCase("base64")){
                    base64Encoded = true;
                }
            }
            tempString = null;
        }
    }
    
    public void setNewBuffSize(int length){
        if(length > mBuffSize){
            mBuffSize = length;
        }
    }
    
    /**
     * Returns null for null or empty input and when parser setup or parsing fails. After an
     * IOException it still returns whatever values were collected before the error.
     */
    public ContentValues formart(String xml, List<String> lables){
        if(xml == null || xml.length() == 0){
            return null;
        }
        ContentValues values = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            try {
                // External entities are turned off where the parser supports it, so no outside
                // content is pulled into the parse.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // The parser does not support these features
            }
            XmlParser xmlHandler = new XmlParser(lables);
            xmlHandler.setNewBuffSize(xml.length());
            xmlReader.setContentHandler(xmlHandler);
            InputSource inuptSource = new InputSource(new StringReader(xml));
            try {
                xmlReader.parse(inuptSource);
            } catch (IOException e) {
                e.printStackTrace();
            }
            values = xmlHandler.getContentValues();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return values;
    }
}
