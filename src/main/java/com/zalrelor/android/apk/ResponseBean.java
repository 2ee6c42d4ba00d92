/*
 * Base for reply wrappers. Subclasses set the raw XML and the element names to collect, and
 * decode() runs a SAX parse whose handler gathers those elements into ContentValues, which are
 * kept for the getters.
 */
package com.zalrelor.android.apk;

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

public abstract class ResponseBean {
	/**
	 * Stays null until decode() succeeds, and getters in subclasses treat null as no data.
	 */
	private ContentValues mConentValues = null;
	protected String mXML = null;
	protected List<String> mlables = null;
	
	public void decode(){
		// Does nothing unless both the text and the label list are set. A failed parse stores
		// null, which replaces any earlier values.
		if (this.mXML != null && this.mlables != null) {
			this.mConentValues = this.formart(mXML, mlables);
		}
	}
	
	public ContentValues getContentValues(){
		return this.mConentValues;
	}
	
	/**
	 * Returns null for null or empty input and for parser setup or SAX errors, such as malformed
	 * XML. An IOException is only printed, and whatever the handler collected is still returned.
	 * Namespace awareness is turned on before the parser is created.
	 */
	public ContentValues formart(String strInputXML, List<String> LableList) {
		ContentValues Contvalues = null;
		if(strInputXML == null || strInputXML.length() == 0){
			Log.e("XML", "INPUT XML IS NULL!");
			return Contvalues;
		}
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		SAXParser saxParser;
		try {
			saxParser = saxParserFactory.newSAXParser();
			XMLReader mineXmlReader = saxParser.getXMLReader();
			// 外部实体一律解析为空内容
			mineXmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			// 实例化我的事件处理类
			XmlHandler myHandler = new XmlHandler(LableList);
			// 根据缓冲区大小初始化初始化处理类
			myHandler.setNewBuffSize(strInputXML.length());
			// 设置事件处理对象，XMLReader到XmlHandler
			mineXmlReader.setContentHandler(myHandler);

			// 开始进行SAX解析流程
			try {
				mineXmlReader.parse(new InputSource(new StringReader(strInputXML)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Contvalues = myHandler.getContentValues();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return Contvalues;
	}
}
