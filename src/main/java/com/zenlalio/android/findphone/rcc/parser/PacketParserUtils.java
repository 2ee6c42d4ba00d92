/*
 * Parses a location or command response into a ResLocationMessage with an XmlPullParser. The main
 * loop walks the events and reads the text of the header leaf tags. When it meets data or
 * Configuration, it hands the same parser to a helper. Each helper pulls events up to its own
 * closing tag, so the main loop resumes after that block. The data helper delegates each item
 * element to parseItem. A document with none of the known tags still yields an empty message.
 */
package com.zenlalio.android.findphone.rcc.parser;

import android.util.Xml;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.message.ResLocationMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser version that also reads data items and Configuration. A malformed or truncated
 * response gives null.
 */
public class PacketParserUtils implements Parser<ResLocationMessage> {
	
	private static final String LOGTAG = "PacketParserUtils";

	/**
	 * 解析定位数据
	 */
	@Override
	public ResLocationMessage parser(String msg){
		// Created up front, so a well-formed response without any recognised tag returns this
		// empty message, not null.
		ResLocationMessage respMsg = new ResLocationMessage();
		try {
			int eventType = -10000;
			String tag = "";
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(msg));
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if ("ProtocolVersion".equals(tag)) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG. The following next() call then moves past it.
						respMsg.setProtocolVersion(parser.nextText());
					}

					if ("PacketType".equals(tag)) {
						respMsg.setOperationType(parser.nextText());
					}

					if ("ProtocolCode".equals(tag)) {
						respMsg.setProtocolCode(parser.nextText());
					}

					if ("CommandId".equals(tag)) {
						respMsg.setCommandId(parser.nextText());
					}
					if ("Status".equals(tag)) {
						respMsg.setStatus(parser.nextText());
					}
					if ("data".equals(tag)) {
						// parseData consumes events through </data>, so the outer loop's next()
						// starts after the block.
						respMsg.setDatas(parseData(parser));
					}
					if ("Configuration".equals(tag)) {
						respMsg.setConfigure(parseConfiguration(parser));
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, "PacketParserUtils parser()-->XmlPullParserException:"+e.getMessage());
			return null;
		} catch (IOException e) {
			Log.d(LOGTAG, "PacketParserUtils parser()-->IOException:"+e.getMessage());
			return null;
		}
		return respMsg;
	}

	/**
	 * Collects one Item per item start tag until the matching </data> end tag. On a pull or I/O
	 * error it logs the error and returns the items gathered so far.
	 */
	private List<ResLocationMessage.Item> parseData(XmlPullParser parser) {
		List<ResLocationMessage.Item> list = new ArrayList<ResLocationMessage.Item>();
		boolean done = false;
		try {
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("item".equals(parser.getName())) {
						list.add(parseItem(parser));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("data".equals(parser.getName())) {
						done = true;
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, "PacketParserUtils parseData()-->XmlPullParserException:"+e.getMessage());
		} catch (IOException e) {
			Log.d(LOGTAG, "PacketParserUtils parseData()-->IOException:"+e.getMessage());
		}
		return list;
	}

	/**
	 * Builds an Item through a temporary ResLocationMessage, which Item needs as its enclosing
	 * instance. It reads CmdId, CommandType, DataId and Priority until </item> and ignores other
	 * tags.
	 */
	private ResLocationMessage.Item parseItem(XmlPullParser parser) {
		ResLocationMessage respMsg = new ResLocationMessage();
		ResLocationMessage.Item item = respMsg.new Item();
		boolean done = false;
		try {
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					// Logs each child tag name met inside an item.
					Log.d(LOGTAG, "PacketParserUtils parseItem()-->:" +parser.getName());
					if ("CmdId".equals(parser.getName())) {
						item.setCommandId(parser.nextText());
					}
					if ("CommandType".equals(parser.getName())) {
						item.setCommandType(parser.nextText());
					}
					if ("DataId".equals(parser.getName())) {
						item.setDataId(parser.nextText());
					}
					if ("Priority".equals(parser.getName())) {
						item.setPriorty(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("item")) {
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
	 * Reads only UploadTime into a Configure, stopping at </Configuration>. On error it returns
	 * whatever was set before the failure.
	 */
	private ResLocationMessage.Configure parseConfiguration(XmlPullParser parser) {
		ResLocationMessage respMsg = new ResLocationMessage();
		ResLocationMessage.Configure configure = respMsg.new Configure();
		boolean done = false;
		try {
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("UploadTime".equals(parser.getName())) {
						configure.setUplodTime(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("Configuration".equals(parser.getName())) {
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
