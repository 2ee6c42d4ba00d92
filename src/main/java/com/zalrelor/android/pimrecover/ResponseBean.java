/*
 * Base for XML replies that are parsed into labelled values. A subclass sets mXML and mlables, and
 * decode() then parses the XML with SAX and an XmlHandler that collects the listed labels into a
 * ContentValues, which getContentValues returns. If parsing fails or decode is not called, the
 * values stay null.
 */
package com.zalrelor.android.pimrecover;

import android.content.ContentValues;
import android.util.Log;

import com.zalrelor.android.common.utils.XmlHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class ResponseBean
{
	
	protected List<String> mlables = null;
	private ContentValues mConentValues = null;
	protected String mXML = null;

	/**
	 * Does nothing unless both the reply and the labels are set; calling it again parses the reply
	 * again and replaces the stored values.
	 */
	public void decode()
	{
		if (mXML!=null&&mlables!=null)
		{
			mConentValues = formart(mXML, mlables);
		}
	}

	public ContentValues getContentValues()
	{
		return mConentValues;
	}

	public ContentValues formart(String xml, List<String> lables)
	{	
		// A null or empty reply is logged and gives null rather than an empty set of values.
		if(xml==null||xml.length()==0){
			Log.e("XML", "INPUT XML IS NULL!");
			return null;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser;
		XMLReader xmlReader;
		ContentValues values=null;
		try
		{
			parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
			// never resolve external entities declared in the received document
			xmlReader.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			XmlHandler handler = new XmlHandler(lables);
			// The handler is given the whole reply length as its buffer size.
			handler.setNewBuffSize(xml.length());
			xmlReader.setContentHandler(handler);
			try
			{
				xmlReader.parse(new InputSource(new StringReader(xml)));
				
			}
			catch (IOException e)
			{
				e.printStackTrace();		
			}
			// After an IOException the values gathered so far are still returned; a SAXException
			// skips this line, so null is returned.
			values = handler.getContentValues();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		return values;
	}
}
