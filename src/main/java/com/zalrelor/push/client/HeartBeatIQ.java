/*
 * Builds the outgoing heartbeat IQ as a query element in the jabber:iq:heartbeat namespace,
 * optionally carrying text stored under the "content" attribute.
 */
package com.zalrelor.push.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public final class HeartBeatIQ extends IQ {

	private Map<String, String> attributes = new HashMap<String, String>();

	public HeartBeatIQ() {
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"").append("jabber:iq:heartbeat").append(
				"\">");
		// Content is appended as-is and unescaped, so it must already be valid XML; null or empty
		// content yields an empty query element.
		String message = getAttribute("content");
		if (!TextUtils.isEmpty(message)) {
			buf.append(message);
		}
		buf.append("</query>");
		return buf.toString();
	}

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	private String getAttribute(String key) {
		return attributes.get(key);
	}
}
