/*
 * Parses a response envelope into a ResCommonMessage with a namespace-aware SAX reader. parser
 * creates a reader and a handler for each call, feeds the string through them and takes the
 * handler's result. The handler opens a message on the Message element and copies the text of the
 * ProtocolVersion, PacketType, ProtocolCode, CommandId, Status and Content leaves into it as each
 * one closes. Any configuration, SAX or I/O failure is logged with its stack trace and the method
 * returns null. A document with no Message element also gives null.
 */
package com.zenlalio.android.findphone.rcc.parser;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResCommonMessage;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CommonParser implements Parser<ResCommonMessage> {
	
	private static final String LOGTAG = "PromptParser";
	
	@Override
	public ResCommonMessage parser(String data){
		ResCommonMessage comMsg = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// external entities are not resolved
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A fresh handler for each call, so the message and text buffer from a previous parse
			// are never reused.
			CommonParserHandler parserHandler = new CommonParserHandler();
			xmlReader.setContentHandler(parserHandler);
			xmlReader.parse(new InputSource(new StringReader(data)));
			// Null if no Message element opened during the parse.
			comMsg = parserHandler.getData();
		} catch (ParserConfigurationException e) {
			Log.e(LOGTAG, "PromptParser parser()-->ParserConfigurationException: "+e);
			e.printStackTrace();
		} catch (SAXException e) {
			Log.e(LOGTAG, "PromptParser parser()-->SAXException: "+e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOGTAG, "PromptParser parser()-->IOException: "+e);
			e.printStackTrace();
		}
		return comMsg;
	}

	/**
	 * Gathers the text of each element between its start and end events and maps known leaf names
	 * onto the message. Matching uses localName, so prefixed tags still match on their local part.
	 */
	private class CommonParserHandler extends DefaultHandler{
		
		ResCommonMessage mResCommonMessage = null;
		
		StringBuilder mStringBuilder = new StringBuilder();
		
		private static final String MESSAGE_TAG = "Message";
		private static final String PROTOCOLVERSION = "ProtocolVersion";
		private static final String PACKETTYPE = "PacketType";
		private static final String PROTOCOLCODE = "ProtocolCode";
		private static final String COMMANDID_TAG = "CommandId";
		private static final String STATUS = "Status";
		private static final String CONTENT = "Content";


		/**
		 * Returns the message built from the Message element, or null if none was seen.
		 */
		public ResCommonMessage getData(){
			if(mResCommonMessage != null){
				return mResCommonMessage;
			}else{
				return null;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text may arrive in several chunks for one element, so every chunk is appended.
			mStringBuilder.append(ch, start, length);
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(MESSAGE_TAG.equals(localName)){
				mResCommonMessage = new ResCommonMessage();
			}
			// Clearing here means the buffer holds only the text after the most recent start tag.
			// A leaf such as <Status>1</Status> ends with "1".
			mStringBuilder.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Read once, then matched against each known tag; unknown tags are ignored.
			String content = mStringBuilder.toString();
			//<ProtocolVersion>
			if(PROTOCOLVERSION.equals(localName)){
				mResCommonMessage.setProtocolVersion(content);
			}
			//<PacketType>
			if(PACKETTYPE.equals(localName)){
				// The PacketType text is stored through the operation-type setter.
				mResCommonMessage.setOperationType(content);
			}
			//<ProtocolCode>
			if(PROTOCOLCODE.equals(localName)){
				mResCommonMessage.setProtocolCode(content);
			}
			//<CommandId>
			if(COMMANDID_TAG.equals(localName)){
				mResCommonMessage.setCommandId(content);
			}
			//<Status>
			if(STATUS.equals(localName)){
				mResCommonMessage.setStatus(content);
			}
			//<Content>
			if(CONTENT.equals(localName)){
				mResCommonMessage.setContent(content);
			}
		}
	}
}
