/*
 * Parses an incoming notification packet by pulling parser events until the closing notification
 * tag. The text of each recognized child element is copied into a new NotificationIQ under its tag
 * name.
 */
package com.zalrelor.push.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an incoming notification IQ into a {@link NotificationIQ}.
 * 
 */
public final class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		NotificationIQ info = new NotificationIQ();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Thirteen field names are accepted, and the message key is not among them. Any
				// other element is skipped without reading its text, and a field that repeats
				// keeps its last value.
				if (NotificationIQ.ID.equals(name) || NotificationIQ.APIKEY.equals(name)
						|| NotificationIQ.TITLE.equals(name) || NotificationIQ.SENDER.equals(name)
						|| NotificationIQ.PUSHID.equals(name)
						|| NotificationIQ.SERVERID.equals(name)
						|| NotificationIQ.MESSAGETYPE.equals(name)
						|| NotificationIQ.DATATYPE.equals(name)
						|| NotificationIQ.CONTENTTYPE.equals(name)
						|| NotificationIQ.CONTENT.equals(name) || NotificationIQ.URI.equals(name)
						|| NotificationIQ.SENDTIME.equals(name) || NotificationIQ.LOGIN.equals(name)) {
					// nextText consumes through the field's end tag, so that end tag never reaches
					// the END_TAG check below.
					info.addAttribute(name, parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only the notification end tag stops the loop; end tags of unrecognized children
				// are passed over.
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return info;
	}

}
