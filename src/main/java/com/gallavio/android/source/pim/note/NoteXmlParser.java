/*
 * Turns one note or group XML string into ContentValues keyed by labels the caller supplies.
 * formart builds a namespace-aware SAX reader, installs a fresh NoteXmlParser holding those
 * labels, parses, and returns that instance's ContentValues. The mark/select and multimedia
 * entries end up in that instance's markselectList and mutimediaInfoList. During a parse,
 * startElement resets the text buffer and records which label the element matches, characters
 * accumulates the text, and endElement decodes and stores it. startDocument has to run first
 * because it creates the buffer the other callbacks use.
 */
package com.gallavio.android.source.pim.note;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.gallavio.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NoteXmlParser extends DefaultHandler {

    // xml paser result
    public List<String> mlables = null;
    /**
     * Filled by endElement with one entry per labelled element. A repeated element overwrites the
     * earlier value, since ContentValues.put replaces the entry under the same key.
     */
    public ContentValues resultValues = new ContentValues();

    String tempString = "";

    /**
     * -1 means no labelled element is open, and endElement then discards the collected text.
     */
    private int mIndex = -1; // current lable's index

    private int mBuffSize = 0;

    /**
     * Set when the open labelled element carries encoding="base64". It is cleared only after that
     * element's value has been stored.
     */
    private boolean base64Encoded = false;

    public NoteXmlParser xmlParser;

    private StringBuilder mStringBuilder;

    // mark info
    private MarkSelect.MarkSelectData mark;
    private MutimediaInfo.MutimediaData mutimedia;
    /**
     * True from a mark_select start tag until a mutimedia_info start tag. It decides which format
     * an <item> is read in.
     */
    private boolean markSelcetFlag = false;
    public ArrayList<MarkSelect.MarkSelectData> markselectList = null;
    public ArrayList<MutimediaInfo.MutimediaData> mutimediaInfoList = null;

    public void setMarkselectList(ArrayList<MarkSelect.MarkSelectData> markselectList) {
        this.markselectList = markselectList;
    }

    public ArrayList<MarkSelect.MarkSelectData> getMarkselectList() {
        return markselectList;
    }

    public void setMutimediaList(
            ArrayList<MutimediaInfo.MutimediaData> mutimediaInfoList) {
        this.mutimediaInfoList = mutimediaInfoList;
    }

    public ArrayList<MutimediaInfo.MutimediaData> getMutimediaList() {
        return mutimediaInfoList;
    }

    public NoteXmlParser() {
    }

    public NoteXmlParser(List<String> lables) {
        this.mlables = lables;
    }

    public ContentValues getContentValues() {
        return resultValues;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Zero-length chunks are logged and skipped. Text can arrive in several calls, which is
        // why chunks are appended rather than assigned.
        if (length == 0) {
            Log.e("characters", " property is null");
        } else {
            mStringBuilder.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        mIndex = -1;
        // The buffer is dropped after the document; the next parse recreates it in startDocument.
        mStringBuilder = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        String theString = new String(mStringBuilder);

        // markSelcetInfo and mutimediaInfo handle
        if ("item".equals(localName)) {

            // Inside mark_select, e.g. "3;8;255;" splits into start 3, end 8 and color 255.
            // Non-numeric text throws NumberFormatException.
            if (markSelcetFlag) {
                mark = new MarkSelect.MarkSelectData();
                String[] temp = theString.split(";");
                mark.start = Integer.parseInt(temp[0]);
                mark.end = Integer.parseInt(temp[1]);
                mark.color = Integer.parseInt(temp[2]);
                markselectList.add(mark);
                setMarkselectList(markselectList);
            } else {
                // Multimedia item. split drops trailing empty fields, so the short form
                // "Zm9v;2;1;" yields length 3 and the extended fields are skipped.
                mutimedia = new MutimediaInfo.MutimediaData();
                String[] temp = theString.split(";");
                if (TextUtils.isEmpty(temp[0])) {
                    mutimedia.fileUrl = "";
                } else {
                    mutimedia.fileUrl = new String(Base64.decode(temp[0]));
                }
                mutimedia.position = Integer.parseInt(temp[1]);
                mutimedia.type = Integer.parseInt(temp[2]);
                if (temp.length > 3) {
                    // The limit of 6 caps the result at six pieces, so the sixth piece holds the
                    // rest of the text.
                    temp = theString.split(";", 6);
                    mutimedia.filePath = temp[3];
                    if (TextUtils.isEmpty(temp[4])) {
                        mutimedia.thumbUrl = "";
                    } else {
                        mutimedia.thumbUrl = new String(Base64.decode(temp[4]));
                    }
                    mutimedia.thumbPath = temp[5];
                }
                // The setter calls reassign the same list object and change nothing else.
                mutimediaInfoList.add(mutimedia);
                setMutimediaList(mutimediaInfoList);
            }
        } else if ("subItem".equals(localName)) {
            // A subItem updates the most recent multimedia entry. It is ignored inside mark_select
            // or when no item has been read yet.
            if (!markSelcetFlag) {
                if(null != mutimedia) {
                // Because split drops trailing empty fields, each group is read only if enough
                // fields survive: more than four for the paths and thumb size, and more than six
                // for thumbMUrl and thumbSUrl.
                String[] temp = theString.split(";");
                if (temp.length > 4) {
                    if (TextUtils.isEmpty(temp[0])) {
                        mutimedia.filePath = "";
                    } else {
                        mutimedia.filePath = new String(Base64.decode(temp[0]));
                    }
                    if (TextUtils.isEmpty(temp[1])) {
                        mutimedia.thumbUrl = "";
                    } else {
                        mutimedia.thumbUrl = new String(Base64.decode(temp[1]));
                    }
                    if (TextUtils.isEmpty(temp[2])) {
                        mutimedia.thumbPath = "";
                    } else {
                        mutimedia.thumbPath = new String(Base64.decode(temp[2]));
                    }
                    // An empty width or height becomes 0 instead of throwing.
                    mutimedia.thumbWidth = TextUtils.isEmpty(temp[3]) ? 0
                            : Integer.parseInt(temp[3]);
                    mutimedia.thumbHeight = TextUtils.isEmpty(temp[4]) ? 0
                            : Integer.parseInt(temp[4]);
                }
                if (temp.length > 6) {
                    if (TextUtils.isEmpty(temp[5])) {
                        mutimedia.thumbMUrl = "";
                    } else {
                        mutimedia.thumbMUrl = new String(Base64.decode(temp[5]));
                    }
                    if (TextUtils.isEmpty(temp[6])) {
                        mutimedia.thumbSUrl = "";
                    } else {
                        mutimedia.thumbSUrl = new String(Base64.decode(temp[6]));
                    }
                }
            }
            }
        } else {
            if (-1 != mIndex) {
                // Only non-empty text is decoded, so an empty base64 element is stored as "".
                if (!TextUtils.isEmpty(theString) && base64Encoded) {
                    theString = new String(Base64.decode(theString));
                }
                resultValues.put(mlables.get(mIndex), theString);
                // Resetting here keeps a later end tag, such as the parent's, from storing text
                // under the same label again.
                mIndex = -1;
                base64Encoded = false;
            }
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

        // Clearing the buffer at every start tag makes each element's text begin fresh.
        mStringBuilder.setLength(0); // reset the String Builder for use

        // markSelcetInfo and mutimediaInfo list handle
        if ("mark_select".equals(localName)) {
            markSelcetFlag = true;
            // A new list is created for each container, so a second mark_select replaces the first
            // list.
            markselectList = new ArrayList<MarkSelect.MarkSelectData>();
            mIndex = -1;
        } else if ("mutimedia_info".equals(localName)) {
            markSelcetFlag = false;
            mutimediaInfoList = new ArrayList<MutimediaInfo.MutimediaData>();
            mIndex = -1;
        }

        // mlables has to be non-null. The no-argument constructor leaves it null, so that instance
        // would throw NullPointerException at the first element.
        int size = mlables.size();
        for (int i = 0; i < size; i++) {
            tempString = mlables.get(i);
            // Comparison is trimmed and case-insensitive. If several labels match, the last index
            // wins.
            if (localName.trim().equalsIgnoreCase(tempString)) {
                mIndex = i;
                String QValue = attributes.getValue("encoding");
                if (QValue != null && QValue.equalsIgnoreCase("base64")) {
                    base64Encoded = true;
                }
            }
            tempString = null;
        }

    }

    public void setNewBuffSize(int newSize) {
        // Keeps the largest size seen; a smaller value never lowers it.
        if (newSize > mBuffSize)
            mBuffSize = newSize;
    }

    public ContentValues formart(String XMLString, List<String> lables) {
        // we must have XMLString, otherwise return null
        if (XMLString == null || XMLString.length() == 0) {
            // Null or empty input returns null rather than an empty ContentValues.
            return null;
        }
        ContentValues pResult = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX supply localName, which every callback compares against.
        spf.setNamespaceAware(true);
        try {
            SAXParser parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // do not resolve external entities; ignore parsers that lack these features
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Log.w("NoteXmlParser", "external entity features not supported");
            }
            // A fresh handler per call keeps state from an earlier parse from carrying over. It is
            // kept in xmlParser so its lists can be read after the parse.
            xmlParser = new NoteXmlParser(lables);
            xmlParser.setNewBuffSize(XMLString.length());
            xmlReader.setContentHandler(xmlParser);
            InputSource inuptSource = new InputSource(new StringReader(
                    XMLString));
            try {
                // An IOException is caught here, so pResult still gets whatever values were stored
                // before it. A SAXException reaches the outer catch, and the result stays null.
                xmlReader.parse(inuptSource);
            } catch (IOException e) {
                e.printStackTrace();
            }
            pResult = xmlParser.getContentValues();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return pResult;

    }

}
