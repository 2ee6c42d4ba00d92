package com.zalrelor.push.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Tells the push server that a pushed notification arrived (pushId, serverId, msgType, ...).
 */
public final class ConfirmIQ extends IQ {

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<confirm xmlns=\"coolpad:iq:confirm\">");
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			if (e.getValue() != null) {
				buf.append('<').append(e.getKey()).append('>').append(StringUtils.escapeForXML(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
		}
		return buf.append("</confirm>").toString();
	}
}
