package com.gallavio.sync.source.pim.notec;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.common.utils.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * This a XmlParser.
 */
public class NoteXmlParserC extends DefaultHandler{
	/** 
	 * The labels whose element values are read.
	 */
	public List<String> mlables = null;
	/** 
	 * Parsed values, keyed by label.
	 */
	public ContentValues resultValues=new ContentValues();
	/** 
	 * Receive each element of the temporary value.
	 */
	String tempString="";
	/** 
	 * Index of the label being read, or -1.
	 */
	private int mIndex = -1;
	/** 
	 * The largest xml length seen.
	 */
	private int mBuffSize = 0;
	/** 
	 * Whether the text of the current labelled element is base64 encoded.
	 */
	private boolean base64Encoded = false;
	/** 
	 * Decides whether items go to the mark list or to the multimedia list.
	 */
	private boolean markSelcetFlag = false;
	/** 
	 * Text of the current element.
	 */
	private StringBuilder mStringBuilder;
	/** 
	 * Store mark information.
	 */
	private MarkSelectC.MarkSelectDataC mark;
	/** 
	 * Store multimedia information.
	 */
	private MutimediaInfoC.MutimediaDataC mutimedia;
	/** 
	 * The result list ,Store mark information.
	 */
	public ArrayList<MarkSelectC.MarkSelectDataC> markselectList = null;
	/** 
	 * The result list ,Store multimedia information.
	 */
	public ArrayList<MutimediaInfoC.MutimediaDataC> mutimediaInfoList = null;
	/** 
	 * The parser used by formart.
	 */
	public NoteXmlParserC xmlParser;
	/**
	 * Leaves mlables null, and startElement reads mlables.size(), so only formart should be called
	 * on an instance built this way.
	 */
	public NoteXmlParserC(){};
	/** 
	 * constructor method.
	 * @param labels   The labels whose element values are read.
	 */
	public NoteXmlParserC(List<String> labels){
		mlables = labels;		
	}   
	/** 
	 * Set mark information list.
	 * @param markselectList   The list of mark information.
	 */
	public void setMarkselectList(ArrayList<MarkSelectC.MarkSelectDataC> markselectList){
		this.markselectList = markselectList;		
	}
	/** 
	 * Get mark information list.
	 * @return The list of mark information.
	 */
	public ArrayList<MarkSelectC.MarkSelectDataC> getMarkselectList(){
		return markselectList;		
	}
	/** 
	 * Set multimedia information list.
	 * @param mutimediaInfoList   The list of multimedia information.
	 */
	public void setMutimediaList(ArrayList<MutimediaInfoC.MutimediaDataC> mutimediaInfoList){
		this.mutimediaInfoList = mutimediaInfoList;		
	}
	/** 
	 * Get list of multimedia information.
	 * @return   The list of multimedia information.
	 */
	public ArrayList<MutimediaInfoC.MutimediaDataC> getMutimediaList(){
		return mutimediaInfoList;		
	}
	/** 
	 * Get the result list.
	 * @return The result list.Collection of content values.
	 */
	public ContentValues getContentValues() {
		return resultValues;
	}
	/** 
	 * Collects the text of the current element.
	 * @param ch       The characters.
	 * @param start    The start position in the character array.
	 * @param length   The number of characters to use from the character array.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{
		super.characters(ch, start, length);
		if(length==0){
			Log.e("characters"," property is null");
		}else{
			// SAX may split one element's text over several calls, so pieces are appended and read
			// as one value in endElement.
			mStringBuilder.append(ch, start, length);
		}		
	}
	/** 
	 * Parse XML document end processing.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();		
		mIndex = -1;
		// The builder exists only between startDocument and endDocument, so these handler
		// callbacks work only inside a parse.
		mStringBuilder=null;
	}
	/** 
	 * Element end be called.
	 * @param uri         String
	 * @param localName   String
	 * @param qName       String
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Holds only the text since the most recent startElement, because startElement clears the
		// builder.
		String value = new String(mStringBuilder);
		if ("item".equals(localName)) {
			if(markSelcetFlag){
				mark = new MarkSelectC.MarkSelectDataC();
				// Mark item layout is "start;end;color", for example "3;10;255" gives start 3, end
				// 10 and color 255. markselectList exists only after a mark_select element has
				// started.
				String[] markArr = value.split(";");
				mark.start = Integer.parseInt(markArr[0]);
				mark.end = Integer.parseInt(markArr[1]);
				mark.color = Integer.parseInt(markArr[2]);
				markselectList.add(mark);
				setMarkselectList(markselectList);
			}else{
				mutimedia = new MutimediaInfoC.MutimediaDataC();
				// split(";") drops trailing empty fields, so the length tested below counts fields
				// up to the last non-empty one. Field 0 is base64 and empty means "".
				String[] mTemp = value.split(";");
				if(TextUtils.isEmpty(mTemp[0])){
					mutimedia.fileUrl = "";
		    	}else{
		    		mutimedia.fileUrl = new String(Base64.decode(mTemp[0]));
		    	}
				mutimedia.position = Integer.parseInt(mTemp[1]);
				mutimedia.type = Integer.parseInt(mTemp[2]);
				// Eight fields add left, top, width, height and a base64 ratio.
				if(mTemp.length == 8){
					mutimedia.left = Integer.parseInt(mTemp[3]);
					mutimedia.top = Integer.parseInt(mTemp[4]);
					mutimedia.width = Integer.parseInt(mTemp[5]);
					mutimedia.height = Integer.parseInt(mTemp[6]);
					mutimedia.ratio = new String(Base64.decode(mTemp[7]));
				}else if(mTemp.length > 3 && mTemp.length < 8){
					// The limit of 6 keeps trailing empty fields. For example, "u;0;1;p;;" gives 4
					// fields with split(";") but 6 with split(";",6), so temp[4] and temp[5] exist
					// as "".
					String[] temp = value.split(";",6);
					mutimedia.filePath = temp[3];
					if(TextUtils.isEmpty(temp[4])){
						mutimedia.thumbUrl = "";
			    	}else{
			    		mutimedia.thumbUrl = new String(Base64.decode(temp[4]));
			    	}
					mutimedia.thumbPath = temp[5];
				}
				mutimediaInfoList.add(mutimedia);
				setMutimediaList(mutimediaInfoList);
			}
		}else if ("subItem".equals(localName)){
			// A subItem adds to the most recent multimedia item. It is ignored inside mark_select
			// or before any item.
			if(!markSelcetFlag){
				if(mutimedia != null){
					String[] mTemp = value.split(";");
					// Fields 0 to 2 are base64 and fields 3 and 4 are ints, with empty mapped to
					// "" or 0. Trailing empties are already dropped, so field 4 must be non-empty
					// to reach this branch.
					if(mTemp.length > 4){
						if(TextUtils.isEmpty(mTemp[0])){
							mutimedia.filePath = "";
				    	}else{
				    		mutimedia.filePath = new String(Base64.decode(mTemp[0]));
				    	}
						if(TextUtils.isEmpty(mTemp[1])){
							mutimedia.thumbUrl = "";
						}else{
							mutimedia.thumbUrl = new String(Base64.decode(mTemp[1]));
						}
						if(TextUtils.isEmpty(mTemp[2])){
							mutimedia.thumbPath = "";
						}else{
							mutimedia.thumbPath = new String(Base64.decode(mTemp[2]));
						}
						mutimedia.thumbWidth = TextUtils.isEmpty(mTemp[3]) ? 0 : Integer.parseInt(mTemp[3]);
						mutimedia.thumbHeight = TextUtils.isEmpty(mTemp[4]) ? 0 : Integer.parseInt(mTemp[4]);
					}
					// Fields 5 and 6 are read only when field 6 or a later field is non-empty.
					if(mTemp.length > 6){
						if(TextUtils.isEmpty(mTemp[5])){
							mutimedia.thumbMUrl = "";
						}else{
							mutimedia.thumbMUrl = new String (Base64.decode(mTemp[5]));
						}
						if(TextUtils.isEmpty(mTemp[6])){
							mutimedia.thumbSUrl = "";
						}else{
							mutimedia.thumbSUrl = new String(Base64.decode(mTemp[6]));
						}
					}
				}
			}
		}else if (-1 != mIndex) {
		    String tempValue;
		    // The text is decoded only when the start tag carried encoding="base64" and the text
		    // is non-empty. Otherwise the raw text is stored.
		    if (!TextUtils.isEmpty(value) && base64Encoded) {
		        tempValue = new String(Base64.decode(value));
		    } else {
		        tempValue = value;
		    }

			resultValues.put(mlables.get(mIndex), tempValue);
			// Clearing both stops later unlabelled elements from writing under this label and
			// stops the next label from inheriting the base64 setting.
			mIndex = -1;
			base64Encoded = false;		
		}					
	}
	/** 
	 * Call xml document interface.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();		
		mStringBuilder = new StringBuilder();
	}
	/** 
	 * Element start parsing.
	 * @param uri          String
	 * @param localName    String
	 * @param qName        String
	 * @param attributes   Attributes
	 */
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		mStringBuilder.setLength(0);
		if("mark_select".equals(localName)){
			markSelcetFlag = true;
			// Each mark_select or mutimedia_info start replaces the list, so only the last such
			// section survives.
			markselectList = new ArrayList<MarkSelectC.MarkSelectDataC>();
			mIndex = -1;
		} else if("mutimedia_info".equals(localName)) {
			markSelcetFlag = false;
			mutimediaInfoList = new ArrayList<MutimediaInfoC.MutimediaDataC>();
			mIndex = -1;
		}		
		// Matching trims the element name and ignores case. If several labels match, the last
		// index wins. The base64 flag is only set here and only cleared in endElement.
		for (int i = 0, n = mlables.size();i < n;i++) {
			tempString = mlables.get(i);
			if (localName.trim().equalsIgnoreCase(tempString)) {
				mIndex = i;				
				String encode = attributes.getValue("encoding");
		    	if(encode!=null && encode.equalsIgnoreCase("base64")){
		    		base64Encoded = true;
		    	}
			}
			tempString = null;
		}
	}
    /**
     * Set buffer size.
     * @param newSize
     */
	public void setNewBuffSize(int newSize) {
		// Only grows, keeping the largest size given.
		if (newSize > mBuffSize) {
			mBuffSize = newSize;
		}
	}	
	/** 
	 * The main method.
	 * @param source The xml string.
	 * @param columnNames    The labels whose element values are read.
	 * @return ContentValues result.
	 */
    public ContentValues formart(String source, List<String> columnNames) {
        ContentValues resultList = null;

		if(source!=null && source.length()!=0){
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // the handler matches localName
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				try {
					// Turns off external entities so that entity declarations in the source pull
					// in no outside resources. Readers that refuse the feature are still used.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// the reader does not support these features; keep its defaults
				}
				// Each call parses with a fresh handler, so results come from xmlParser, not from
				// this instance.
				xmlParser = new NoteXmlParserC(columnNames);
				xmlParser.setNewBuffSize(source.length());
				reader.setContentHandler(xmlParser);
				
				InputSource insource = new InputSource(new StringReader(source));
				try {
					reader.parse(insource);
				} catch (IOException e) {
					e.printStackTrace();
				}				
				resultList =  xmlParser.getContentValues();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
			}			
		}
		// Null for null or empty source and on configuration or SAX errors. After an IOException
		// the values parsed so far are returned.
		return resultList;
    }	
}
