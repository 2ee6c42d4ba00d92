/*
 * Serializes one SmsMessage into a single-line XML string with a Message root element. format
 * walks the message's getters in a fixed order and appends one element per field through the
 * composeField methods. Each of those methods returns an element ending in CRLF, and text values
 * pass through escapeXml first. Integer fields and the ItemInfo block are always written, while
 * string fields are skipped when null. The class keeps no fields, so one instance can format any
 * number of messages.
 */
package com.gallavio.android.source.pim.sms;

import java.util.Locale;

public class SmsXmlFormatter {

	/**
	 * getItemInfoData() is called again for each ItemInfo element with no null check, so the
	 * message must supply an ItemInfo object or this method throws.
	 */
	public String format(SmsMessage smsData) {

		StringBuffer smsOutData = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		// Each element is followed by CRLF, but every CRLF in the finished document is stripped
		// before returning. A CR inside body, subject or other text values is written as "&#13;",
		// so those line breaks are kept.
		smsOutData.append("\r\n<Message>\r\n");

		if (smsData.getAddress() != null) {
			smsOutData.append(composeFieldAddress(smsData.getAddress()));
		}

		// Date is held as text but written as a number, so "12345" becomes <Date>12345</Date>. An
		// empty string leaves the element out, and text that is not a decimal long makes
		// Long.parseLong throw NumberFormatException, which fails the whole call.
		if (smsData.getDate() != null && smsData.getDate().length() > 0) {
			smsOutData.append(composeFieldDate(Long.parseLong(smsData.getDate())));
		}

		// Unlike Date, an empty receive date is not skipped and yields an empty
		// <Receive_Date></Receive_Date> element.
		if (smsData.getReceiveDate() != null) {
			smsOutData.append(composeFieldReceiveDate(smsData.getReceiveDate()));
		}

		// Protocol, IsRead, Status and Type are primitives, so these four elements appear in every
		// document.
		smsOutData.append(composeFieldProtocol(smsData.getProtocol()));

		smsOutData.append(composeFieldIsRead(smsData.getIsRead()));

		smsOutData.append(composeFieldStatus(smsData.getStatus()));

		smsOutData.append(composeFieldType(smsData.getType()));

		if (smsData.getSubject() != null) {
			smsOutData.append(composeFieldSubject(smsData.getSubject()));
		}

		if (smsData.getBodyData() != null) {
			smsOutData.append(composeFieldBody(smsData.getBodyData()));
		}

		if (smsData.getName() != null) {
			smsOutData.append(composeFieldName(smsData.getName()));
		}

		// ItemInfo is always emitted as a nested block, and only Snippet inside it is optional.
		smsOutData.append("<ItemInfo>\r\n");

		smsOutData.append(composeFieldCardType(smsData.getItemInfoData()
				.getCardType()));

		smsOutData.append(composeFieldNetWorkType(smsData.getItemInfoData()
				.getNetworkType()));

		if (smsData.getItemInfoData().getSnippet() != null) {
			smsOutData.append(composeFieldSnippet(smsData.getItemInfoData()
					.getSnippet()));
		}

		smsOutData.append(composeFieldSnippetCs(smsData.getItemInfoData()
				.getSnippetCs()));

		smsOutData.append(composeFieldPrivateMode(smsData.getItemInfoData()
				.getPrivateMode()));

		smsOutData.append(composeFieldImportFlag(smsData.getItemInfoData()
				.getImportFlag()));

		smsOutData.append(composeFieldLockedFlag(smsData.getItemInfoData()
				.getLockFlag()));

		smsOutData.append(composeFieldMessageType(smsData.getItemInfoData()
				.getMessageType()));

		smsOutData.append(composeFieldSize(smsData.getItemInfoData().getSize()));

		smsOutData.append(composeFieldOperId(smsData.getItemInfoData()
				.getOperId()));

		smsOutData.append("</ItemInfo>\r\n");

		smsOutData.append("</Message>");

		// Line breaks are removed from the whole document
		String output = smsOutData.toString().replaceAll("\r\n", "");

		return output;

	}

	public String composeFieldAddress(String address) {
		// If null were passed, escapeXml would return null and %s would print the literal text
		// "null", which is why format checks each string for null before calling these methods.
		String field = String.format("<Address>%s</Address>\r\n", escapeXml(address));
		return field;
	}

	/**
	 * Long.toString always gives ASCII digits with no grouping, whatever the default locale is.
	 */
	public String composeFieldDate(long date) {
		String field = String.format("<Date>%s</Date>\r\n",
				Long.toString(date));
		return field;
	}

	public String composeFieldReceiveDate(String receivedate) {
		String field = String.format("<Receive_Date>%s</Receive_Date>\r\n",
				escapeXml(receivedate));
		return field;
	}

	public String composeFieldProtocol(int protocol) {
		// Locale.US keeps the %d output as plain ASCII digits regardless of the device's default
		// locale, and every integer field uses the same rule.
		String field = String.format(Locale.US, "<Protocol>%d</Protocol>\r\n", protocol);
		return field;
	}

	public String composeFieldIsRead(int readfield) {

		String field = String.format(Locale.US, "<IsRead>%d</IsRead>\r\n", readfield);
		return field;
	}

	public String composeFieldStatus(int statusfield) {
		String field = String.format(Locale.US, "<Status>%d</Status>\r\n", statusfield);
		return field;
	}

	public String composeFieldType(int typefield) {
		String field = String.format(Locale.US, "<Type>%d</Type>\r\n", typefield);
		return field;
	}

	public String composeFieldSubject(String subjectfield) {
		String field = String
				.format("<Subject>%s</Subject>\r\n", escapeXml(subjectfield));
		return field;
	}

	public String composeFieldBody(String body) {
		String field = String.format("<Body>%s</Body>\r\n", escapeXml(body));
		return field;
	}

	public String composeFieldName(String name) {
		String field = String.format("<Name>%s</Name>\r\n", escapeXml(name));
		return field;
	}

	public String composeFieldCardType(int cardType) {
		String field = String.format(Locale.US, "<Card_Type>%d</Card_Type>\r\n", cardType);
		return field;
	}

	public String composeFieldNetWorkType(int networkType) {
		String field = String.format(Locale.US, "<Network_Type>%d</Network_Type>\r\n",
				networkType);
		return field;
	}

	public String composeFieldSnippet(String snippet) {
		String field = String.format("<Snippet>%s</Snippet>\r\n", escapeXml(snippet));
		return field;
	}

	/**
	 * This element is written even when the Snippet element before it was omitted.
	 */
	public String composeFieldSnippetCs(int snippetCS) {
		String field = String.format(Locale.US, "<Snippet_Cs>%d</Snippet_Cs>\r\n",
				snippetCS);
		return field;
	}

	public String composeFieldPrivateMode(int privateMode) {
		String field = String.format(Locale.US, "<PrivateFlag>%d</PrivateFlag>\r\n",
				privateMode);
		return field;
	}

	public String composeFieldImportFlag(int importFlag) {
		String field = String.format(Locale.US, "<ImportFlag>%d</ImportFlag>\r\n",
				importFlag);
		return field;
	}

	public String composeFieldLockedFlag(int lockedFlag) {
		String field = String.format(Locale.US, "<LockedFlag>%d</LockedFlag>\r\n",
				lockedFlag);
		return field;
	}

	public String composeFieldMessageType(int messageType) {
		String field = String.format(Locale.US, "<Message_Type>%d</Message_Type>\r\n",
				messageType);
		return field;
	}

	public String composeFieldSize(int size) {
		String field = String.format(Locale.US, "<M_Size>%d</M_Size>\r\n", size);
		return field;
	}

	public String composeFieldOperId(int operid) {
		String field = String.format(Locale.US, "<Oper_ID>%d</Oper_ID>\r\n", operid);
		return field;
	}

	// Escapes XML special characters so text values cannot break the markup
	private static String escapeXml(String value) {
		// A null value is returned unchanged. For example, "a&b<c" becomes "a&amp;b&lt;c".
		if (value == null) {
			return null;
		}
		// & must be replaced first; otherwise the entities added by the later replacements would
		// be escaped again, e.g. "<" would become "&amp;lt;" instead of "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("\r", "&#13;");
	}

}
