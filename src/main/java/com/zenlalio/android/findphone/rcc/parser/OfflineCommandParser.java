/*
 * Parses an offline-command response into a ResLocationMessage with a namespace-aware SAX reader.
 * The handler creates the message on Message and copies the header leaves into it:
 * ProtocolVersion, PacketType, ProtocolCode, CommandId and Status. Each item element opens an
 * Item. The Item's CmdId, CommandType and DataId fields are filled as those children close, and
 * the Item is appended to the message's data list when item closes. Failures are logged at debug
 * level with only their message, and the method then returns null.
 */
package com.zenlalio.android.findphone.rcc.parser;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResLocationMessage;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OfflineCommandParser implements Parser<ResLocationMessage> {
	
	private static final String LOGTAG = "OfflineCommandParser";
 
	/**
	 * Builds a new reader and handler per call and returns the handler's message. It is null on
	 * any parse failure or when no Message element was present.
	 */
	@Override
	public ResLocationMessage parser(String msg) {
		ResLocationMessage response = null;
		SAXParserFactory sf = SAXParserFactory.newInstance();
		sf.setNamespaceAware(true);
		try {
			SAXParser sp = sf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Per-call handler keeps both the current message and the current item from leaking
			// between parses.
			OfflineCommandParserHandler handler = new OfflineCommandParserHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(msg)));
			response = handler.getData();
		} catch (ParserConfigurationException e) {
			// Unlike the other catches' peers in the sibling parsers, no stack trace is printed;
			// only the exception message is logged.
			Log.d(LOGTAG, "OfflineCommandParser parser()-->ParserConfigurationException: "+e.getMessage());
		} catch (SAXException e) {
			Log.d(LOGTAG, "OfflineCommandParser parser()-->SAXException: "+e.getMessage());
		} catch (IOException e) {
			Log.d(LOGTAG, "OfflineCommandParser parser()-->IOException: "+e.getMessage());
		}
		return response;
	}

	/**
	 * Tracks two levels at once: the message under construction and the item currently open inside
	 * it.
	 */
	private class OfflineCommandParserHandler extends DefaultHandler {

		/**
		 * Created when Message opens; returned by getData.
		 */
		ResLocationMessage mResLocationMessage = null;
		/**
		 * Target of the CmdId, CommandType and DataId values: opened by each item tag and added to
		 * the message's data when that tag closes.
		 */
		ResLocationMessage.Item mItem = null;

		StringBuilder mStringBuilder = new StringBuilder();

		private static final String MESSAGE_TAG = "Message";
		private static final String PROTOCOLVERSION = "ProtocolVersion";
		private static final String PACKETTYPE = "PacketType";
		private static final String PROTOCOLCODE = "ProtocolCode";
		private static final String COMMANDID_TAG = "CommandId";
		private static final String STATUS = "Status";

		private static final String ITEM = "item";
		private static final String CMDID = "CmdId";
		private static final String COMMANDTYPE = "CommandType";
		private static final String DATAID = "DataId";

		/**
		 * Returns the message from the last parse, or null if no Message element opened.
		 */
		public ResLocationMessage getData(){
			if(mResLocationMessage != null){
				return mResLocationMessage;
			}else{
				return null;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Appends rather than replaces because SAX may split one text node across calls.
			mStringBuilder.append(ch, start, length);
		}

		public void startDocument() throws SAXException {
			super.startDocument();
		}

		public void endDocument() throws SAXException {
			super.endDocument();
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if (MESSAGE_TAG.equals(localName)) {
				mResLocationMessage = new ResLocationMessage();
			}

			if (ITEM.equals(localName)) {
				// Item is an inner class, so each one is created through the current message
				// instance.
				mItem = mResLocationMessage.new Item();
			}

			// Resetting on every start tag leaves only a leaf's own text in the buffer when its
			// end tag arrives.
			mStringBuilder.setLength(0);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			String content = mStringBuilder.toString();

			if (PROTOCOLVERSION.equals(localName)) {
				mResLocationMessage.setProtocolVersion(content);
			}
			if (PACKETTYPE.equals(localName)) {
				mResLocationMessage.setOperationType(content);
			}
			if (PROTOCOLCODE.equals(localName)) {
				mResLocationMessage.setProtocolCode(content);
			}
			if (COMMANDID_TAG.equals(localName)) {
				mResLocationMessage.setCommandId(content);
			}
			if (STATUS.equals(localName)) {
				mResLocationMessage.setStatus(content);
			}

			if (ITEM.equals(localName)) {
				// Children close before their item, so by now CmdId, CommandType and DataId have
				// already been set on this same object.
				mResLocationMessage.getDatas().add(mItem);
			}
			// CmdId belongs to the item, while CommandId above is the message-level field.
			if (CMDID.equals(localName)) {
				mItem.setCommandId(content);
			}
			if (COMMANDTYPE.equals(localName)) {
				mItem.setCommandType(content);
			}
			if (DATAID.equals(localName)) {
				mItem.setDataId(content);
			}

		}
	}
	
}
