/*
 * Turns an XML reply string into a ResCommonMessage, using a namespace-aware SAX reader. parser()
 * builds and configures the reader, feeds it the whole string and returns what a private handler
 * collected. The handler keeps one text buffer across callbacks: it clears the buffer at every
 * start tag and reads it at every end tag, so each leaf element's own text becomes that field's
 * value. A Message start tag creates the result object, and the field tags that follow fill it in.
 * Any configuration or parse failure is logged and gives null.
 */
package com.zenlalio.android.antitheft.deamon.parser;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.message.Parser;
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
    public ResCommonMessage parser(String strInfo) {

        // Parse the XML string with SAX
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill in the localName argument, and the handler matches
        // tags only by localName.
        factory.setNamespaceAware(true);
        CommonParserHandler handler = null;
        ResCommonMessage message = null;
        try {
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            try {
                // With these features off, the reader does not resolve external entities that the
                // input declares.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Not every reader knows these features; parsing goes on without them
            }
            handler = new CommonParserHandler();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(strInfo)));
            // Reached only when parsing finishes; if parse throws, message stays null even when
            // the handler had already built part of a message.
            message = handler.getData();

        } catch (ParserConfigurationException e) {
            Log.e(LOGTAG, "PromptParser parser()-->ParserConfigurationException: " + e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.e(LOGTAG, "PromptParser parser()-->SAXException: " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(LOGTAG, "PromptParser parser()-->IOException: " + e);
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Holds per-parse state, so parser() creates a fresh handler on each call.
     */
    private class CommonParserHandler extends DefaultHandler {

        private static final String MESSAGE_TAG = "Message";
        private static final String PACKETTYPE = "PacketType";
        private static final String PROTOCOLCODE = "ProtocolCode";
        private static final String COMMANDID_TAG = "CommandId";
        private static final String STATUS = "Status";
        private static final String CONTENT = "Content";
        private static final String PROTOCOLVERSION = "ProtocolVersion";
        
        
        /**
         * Replaced at each Message start tag, so with several Message elements the last one is
         * what getData returns; it stays null if no Message element appears.
         */
        ResCommonMessage mResCommonMessage = null;
        StringBuilder mStringBuilder = new StringBuilder();

        public ResCommonMessage getData() {
            if (mResCommonMessage != null) {
                return mResCommonMessage;
            } else {
                return null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // SAX may deliver one element's text in several chunks, so chunks are appended rather
            // than assigned.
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
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (MESSAGE_TAG.equals(localName)) {
                mResCommonMessage = new ResCommonMessage();
            }
            // Because the buffer is cleared here, a leaf element's end tag sees exactly its own
            // text: <Status>0</Status> yields "0". A parent's end tag sees only the text after its
            // last child's start tag.
            mStringBuilder.setLength(0);

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // Every end tag is compared with all the field names, and a repeated field tag
            // overwrites the earlier value. PacketType text is stored through setOperationType.
            // Field tags write into the object that the latest Message start tag created.
            String resultString = mStringBuilder.toString();
            if (PROTOCOLVERSION.equals(localName)) {
                mResCommonMessage.setProtocolVersion(resultString);
            }
            if (PACKETTYPE.equals(localName)) {
                mResCommonMessage.setOperationType(resultString);
            }
            if (PROTOCOLCODE.equals(localName)) {
                mResCommonMessage.setProtocolCode(resultString);
            }
            if (COMMANDID_TAG.equals(localName)) {
                mResCommonMessage.setCommandId(resultString);
            }
            if (STATUS.equals(localName)) {
                mResCommonMessage.setStatus(resultString);
            }
            if (CONTENT.equals(localName)) {
                mResCommonMessage.setContent(resultString);
            }
        }
        
    }
}
