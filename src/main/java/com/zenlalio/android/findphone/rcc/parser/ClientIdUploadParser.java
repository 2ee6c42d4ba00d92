/*
 * Parses an XML response string with a namespace-aware SAX reader and returns a ResCommonMessage
 * that carries only the RtnCode text. Each call to parser builds a fresh reader and handler. The
 * handler creates the message when a Message element opens, clears its text buffer at every
 * element start, and stores the buffered text when RtnCode closes. A configuration, SAX or I/O
 * failure is logged and gives null, and so does a document with no Message element.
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

public class ClientIdUploadParser {
	
	private static final String LOGTAG = "ClientIdUploadParser";
	
	/**
	 * 解析返回的结果消息
	 */
	public ResCommonMessage parser(String data){
		ResCommonMessage comMsg = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// external entities are not resolved
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A new handler per call means no message or buffered text carries over from an
			// earlier parse.
			PushParserHandler parserHandler = new PushParserHandler();
			xmlReader.setContentHandler(parserHandler);
			xmlReader.parse(new InputSource(new StringReader(data)));
			// Stays null when the document had no Message element.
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

	private class PushParserHandler extends DefaultHandler{
		
		ResCommonMessage mResCommonMessage = null;
		
		StringBuilder mStringBuilder = new StringBuilder();
		
		private static final String MESSAGE_TAG = "Message";
		private static final String BODY = "Body";
		private static final String RTNCODE = "RtnCode";

		/**
		 * Returns the message built during the last parse, or null if no Message start tag was
		 * seen.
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
			// SAX may split one element's text across several calls, so the chunks are appended
			// rather than assigned.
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
			// Resetting at each start tag leaves only a leaf's own text at its end tag, for
			// example "0" for <RtnCode>0</RtnCode>.
			mStringBuilder.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			String content = mStringBuilder.toString();
			if(RTNCODE.equals(localName)){
				mResCommonMessage.setRtnCode(content);
			}
		}
	}
}
