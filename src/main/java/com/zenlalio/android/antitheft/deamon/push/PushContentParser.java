/*
 * Turns pushed XML text into a PushContentBean. parser() builds a fresh SAX parser for each call,
 * runs a ContentParserHandler over the string and returns the bean that handler built. The bean is
 * created at an rcc start tag and filled from the text of its commandId, dataType, text and dataId
 * elements. The handler's state lasts for only one parse, so parser() can be called again without
 * carrying anything over.
 */
package com.zenlalio.android.antitheft.deamon.push;

import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PushContentParser {

    private static final String LOGTAG = "PushContentParser";
    
    private static final String LOCATION_TAG = "rcc";

    private class ContentParserHandler extends DefaultHandler {

        private static final String COMMANDID = "commandId";

        private static final String DATATYPE = "dataType";

        private static final String TEXT = "text";

        private static final String DATAID = "dataId";

        /**
         * Name of the element whose text is being read; it is null between an end tag and the next
         * start tag, so text there is ignored.
         */
        private String mPreTag = null;

        private PushContentBean mPushContentBean = null;

        private final StringBuilder mText = new StringBuilder();

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {

            if (null != mPreTag) {
                // SAX may deliver one element's text over several calls, so each call appends to
                // the buffer and stores the whole text so far; for <commandId>12</commandId>
                // delivered as "1" then "2", the second call sets the command ID to "12".
                String data = mText.append(ch, start, length).toString();
                if (COMMANDID.equals(mPreTag)) {
                    mPushContentBean.setCommandId(data);
                }
                if (DATATYPE.equals(mPreTag)) {
                    mPushContentBean.setDataType(data);
                }

                if (TEXT.equals(mPreTag)) {
                    mPushContentBean.setText(data);
                }
                
                if (DATAID.equals(mPreTag)) {
                    mPushContentBean.setDataId(data);
                }


            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // Fields are stored only after an rcc tag has created the bean; a second rcc element
            // replaces it, so parser() returns the last one.
            if (LOCATION_TAG.equals(qName)) {
                mPushContentBean = new PushContentBean();
            }
            mText.setLength(0);
            mPreTag = qName;
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            mPreTag = null;
        }

        public PushContentBean getPushContentBean() {
            return mPushContentBean;
        }

    }

    public PushContentBean parser(String configMessage) {
        PushContentBean result = null;
        // Empty or null input is only logged and yields null.
        if (TextUtils.isEmpty(configMessage)) {
            Log.i(LOGTAG, "PushContentParser ");
        } else {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // external entities are never loaded from pushed content
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Returning an empty source instead of null keeps the parser from opening
                        // the entity's system ID itself.
                        return new InputSource(new StringReader(""));
                    }
                });
                ContentParserHandler handler = new ContentParserHandler();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(new StringReader(configMessage)));
                // This is null when the text had no rcc element; any exception below also leaves
                // result null.
                result = handler.getPushContentBean();
            } catch (ParserConfigurationException e) {
                Log.e(LOGTAG, "PushContentBean parser()-->ParserConfigurationException:"+e);
            } catch (SAXException e) {
                Log.e(LOGTAG, "PushContentBean parser()-->SAXException:"+e);
            } catch (IOException e) {
                Log.e(LOGTAG, "PushContentBean parser()-->IOException:"+e);
            } catch (Exception e){
                Log.e(LOGTAG, "PushContentBean parser()-->Exception:"+e);
            }
        }
        return result;
    }

}
