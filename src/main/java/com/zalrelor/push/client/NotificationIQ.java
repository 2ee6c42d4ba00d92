/*
 * Holds a push notification's fields as string key-value attributes and serializes some of them as
 * child elements of a notification element in its own namespace. NotificationIQProvider fills it
 * from incoming packets using the same key constants. On output only sender, pushId, msgType and
 * contentType are written; the other fields can be read back through getAttribute.
 */
package com.zalrelor.push.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * This class is to build a notification IQ to request for notification by
 * connecting to the XMPP server directly.
 * 
 */
public final class NotificationIQ extends IQ {

	public static final String ID = "id";
	public static final String APIKEY = "apiKey";
	public static final String TITLE = "title";
	public static final String SENDER = "sender";
	public static final String PUSHID = "pushId";
	public static final String SERVERID = "serverId";
	public static final String MESSAGETYPE  = "msgType";
	public static final String DATATYPE = "dataType";
	public static final String CONTENTTYPE = "contentType";
	public static final String CONTENT = "content";
	public static final String URI = "uri";
	public static final String SENDTIME = "sendtime";
	public static final String LOGIN = "login";
	public static final String MESSAGE = "message";

	/**
	 * HashMap, so a repeated key keeps only its last value, and serialization order does not
	 * follow insertion order.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	public NotificationIQ() {
		
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<notification xmlns=\"").append(
		        "coolpad:iq:notification").append("\"> \r\n");
		if (attributes != null && attributes.size() > 0) {

			Iterator<String> iterator = attributes.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				// Other keys, such as title or content, are never written, even when set.
				if (SENDER.equals(key) || PUSHID.equals(key) || MESSAGETYPE.equals(key)
						|| CONTENTTYPE.equals(key)) {
					String value = attributes.get(key);
					buf.append("<").append(key).append(">");
					// Values go in unescaped, so text containing markup characters must already be
					// escaped by the caller.
					buf.append(value);
					buf.append("</").append(key).append(">");
				}
			}
		}
		buf.append("</notification> \r\n");
		return buf.toString();
	}

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

}
