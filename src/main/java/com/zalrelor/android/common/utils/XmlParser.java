/*
 * Parses an XML string with SAX and collects, into a map keyed by label, the text of each element
 * whose name matches a label (ignoring case). Content is Base64-decoded when the element carries
 * encoding="base64". parse stores the labels, turns off external entity loading where the reader
 * supports it, and registers this object as its own content handler. The startDocument,
 * startElement, characters and endElement callbacks then fill resultValues as in XmlHandler. Parse
 * errors are printed and whatever was collected is still returned. A null or empty source returns
 * null. The map is not cleared between calls, so reusing an instance merges results.
 */
package com.zalrelor.android.common.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
    private StringBuilder mStringBuilder = null;
    public Map<String, String> resultValues = new HashMap<String, String>();

    public List<String> mlables = null;

    String tempString = "";
    private int mIndex = -1;
    // set when the current element's content is base64 encoded
    private boolean flag = false;

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (length > 0) {
            mStringBuilder.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        mStringBuilder = null;
        mIndex = -1;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        String value = new String(mStringBuilder);

        if (-1 != mIndex) {
            // Only non-empty text is decoded. Decoding uses the default Base64 flags and turns the
            // bytes into a String with the platform default charset.
            if (value != null && !value.equals("") && flag) {

                value = new String(android.util.Base64.decode(value, 0));
            }
            resultValues.put(mlables.get(mIndex), value);
            mIndex = -1;
            // Clears the encoding marker so that the next matched element is not decoded unless it
            // also declares base64.
            flag = false;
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
        // When the reader gives no local name, as can happen without namespace awareness, the
        // qualified name is matched instead.
        String name = localName.trim();
        if (name ==null || name.equals("")) {
            name = qName.trim();
        }

        int size = mlables.size();
        for (int i = 0; i < size; i++) {
            tempString = mlables.get(i);
            if (name.equalsIgnoreCase(tempString)) {
                mIndex = i;
                // The encoding attribute is read only for matched elements. Any value other than
                // base64 (in any case) leaves the text as it is.
                String value = attributes.getValue("encoding");
                if (value != null) {
                    if (value.equalsIgnoreCase("base64")) {
                        flag = true;
                    }
                }
                break;
            }
            tempString = null;
        }

    }

    public Map<String, String> parse(String source, List<String> lables) {
        if (source == null || source.length() == 0) {
            return null;
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Keep external entities out of the parsed content
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support these features
            }
            mlables = lables;
            // Labels must be set before parsing starts, because startElement reads mlables on
            // every element.
            xmlReader.setContentHandler(this);

            InputSource inputSource = new InputSource(new StringReader(source));
            try {
                xmlReader.parse(inputSource);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return resultValues;
    }

}
