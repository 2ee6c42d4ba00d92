/*
 * Parses an XML packet string into a ResLocationMessage with an XmlPullParser. The main loop fills
 * header values by tag name and hands the data and Configuration elements to helper methods. Those
 * helpers advance the same parser up to their closing tag, so the main loop resumes after them.
 * parser returns null when the top-level read hits an XML or I/O error; the helpers log their own
 * errors and return whatever they collected.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.util.Xml;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.message.Parser;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResLocationMessage;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResLocationMessage.Configure;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResLocationMessage.Item;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PacketParserUtils implements Parser<ResLocationMessage> {

	private static final String LOGTAG = "PacketParserUtils";

	@Override
	public ResLocationMessage parser(String msg) {
		ResLocationMessage locationMessage = new ResLocationMessage();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(msg));
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tags are matched by name at any depth, and a repeated tag overwrites the
					// earlier value. nextText reads the element's text and leaves the parser on
					// its end tag. PacketType is stored through setOperationType.
					if ("ProtocolVersion".equals(parser.getName())) {
						locationMessage.setProtocolVersion(parser.nextText());
					}
					if ("PacketType".equals(parser.getName())) {
						locationMessage.setOperationType(parser.nextText());
					}
					if ("ProtocolCode".equals(parser.getName())) {
						locationMessage.setProtocolCode(parser.nextText());
					}
					if ("CommandId".equals(parser.getName())) {
						locationMessage.setCommandId(parser.nextText());
					}
					if ("Status".equals(parser.getName())) {
						locationMessage.setStatus(parser.nextText());
					}
					if ("data".equals(parser.getName())) {
						// 解析data
						List<Item> datas = parseData(parser);
						locationMessage.setDatas(datas);
					}
					if ("Configuration".equals(parser.getName())) {
						Configure configure = parseConfiguration(parser);
						locationMessage.setConfigure(configure);
					}

				}
				// After parseData or parseConfiguration the parser sits on the closing tag they
				// stopped at, so this call moves to the next event after it.
				eventType = parser.next();
			}
			

		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, "PacketParserUtils parser()-->XmlPullParserException:"+e.getMessage());
			return null;
		} catch (IOException e) {
			Log.d(LOGTAG, "PacketParserUtils parser()-->IOException:"+e.getMessage());
			return null;
		}
		return locationMessage;
	}

	//解析data
	private List<Item> parseData(XmlPullParser parser) {
		// Adds one Item per item element until the closing data tag and skips other elements
		// inside data; for example, two item elements inside data give a list of two items.
		List<Item> items = new ArrayList<Item>();
		boolean done = false;
		
		try {
			while(!done){
				
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG){ //开始元素事件
					if("item".equals(parser.getName())){
						items.add(parseItem(parser));
					}
				}
				else if(eventType == XmlPullParser.END_TAG){ //结束元素事件
					if("data".equals(parser.getName())){
						done = true;
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, "PacketParserUtils parseData()-->XmlPullParserException:"+e.getMessage());
		} catch (IOException e) {
			Log.d(LOGTAG, "PacketParserUtils parseData()-->IOException:"+e.getMessage());
		}
		return items;
	}
	
	//解析item
	private Item parseItem(XmlPullParser parser){
	    ResLocationMessage msg = new ResLocationMessage();
	    // Item is an inner class and needs an enclosing ResLocationMessage, so a throwaway
	    // instance is created only for that.
	    Item item = msg.new Item();
	    boolean done = false;
	    
		try {
			// Reads child elements until the item end tag, storing CmdId, CommandType, DataId and
			// Priority and ignoring any other child tags.
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG){ //遍历item标签下所有子元素
					if("CmdId".equals(parser.getName())){
						item.setCommandId(parser.nextText());
						// continue skips the remaining name checks because nextText has already
						// consumed this element.
						continue;
					}
					if("CommandType".equals(parser.getName())){
						item.setCommandType(parser.nextText());
						continue;
					}
					if("DataId".equals(parser.getName())){
						item.setDataId(parser.nextText());
						continue;
					}
					if("Priority".equals(parser.getName())){
						item.setPriorty(parser.nextText());
						continue;
					}
				}
				else if(eventType == XmlPullParser.END_TAG){
					if(parser.getName().equals("item")){
						done = true;
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, "PacketParserUtils parseItem()-->XmlPullParserException:"+e.getMessage());
		} catch (IOException e) {
			Log.d(LOGTAG, "PacketParserUtils parseItem()-->IOException:"+e.getMessage());
		}
		return item;
	}
	
	/**
	 * Works like parseItem for the Configuration element: it stores UploadTime through
	 * setUplodTime, ignores other children, and keeps the last value when UploadTime repeats.
	 */
	private Configure parseConfiguration (XmlPullParser parser){
	   ResLocationMessage msg = new ResLocationMessage();
	   Configure configure =  msg.new Configure();
	   boolean done = false;
		try {
			while(!done){
				
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG){
					if("UploadTime".equals(parser.getName())){
						configure.setUplodTime(parser.nextText());
					}
				}
				else if(eventType == XmlPullParser.END_TAG){
					if("Configuration".equals(parser.getName())){
						done = true;
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, "PacketParserUtils parseConfiguration()-->XmlPullParserException:"+e.getMessage());
		} catch (IOException e) {
			Log.d(LOGTAG, "PacketParserUtils parseConfiguration()-->IOException:"+e.getMessage());
		}
		return configure;
	}
	    
}
