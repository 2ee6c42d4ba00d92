/*
 * Serialises a Crecord into a CallRecord XML string by appending one element per field, each built
 * by a composeField method, inside a fixed header and root element. Number, date, duration and
 * name are left out when null. The integer fields are always written, and the number label is
 * always written too: a null label becomes the text "null" through String.format.
 */
package com.gallavio.sync.source.pim.crecord;

import java.util.Locale;

/**
 * Use to format the crecord to a standard xml format content
 * 
 */
public class CrecordXmlFormatter {
	
	/**
	 * Builds one CallRecord document with a fixed element order. The number label is
	 * XML-escaped; other values, such as the name the managers wrap in CDATA, are inserted verbatim.
	 */
	public String format(Crecord crecord) {
		// Elements are appended in a fixed order, so the element order in the output never varies.
		StringBuffer crecordSb = new StringBuffer();
		
		crecordSb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		crecordSb.append("<CallRecord>");
		
		if (crecord.getNumber() != null) {
			crecordSb.append(composeFieldNumber(crecord.getNumber()));
		}
		if (crecord.getBeginTime() != null) {
			crecordSb.append(composeFieldDate(crecord.getBeginTime()));
		}
		if (crecord.getDuration() != null) {
			crecordSb.append(composeFieldDuration(crecord.getDuration()));
		}
		
		crecordSb.append(composeFieldTelType(crecord.getTelType()));
		crecordSb.append(composeFieldNew(crecord.getIsNew()));
		
		if (crecord.getContactName() != null) {
			crecordSb.append(composeFieldName(crecord.getContactName()));
		}
		
		crecordSb.append(composeFieldNumberType(crecord.getNumberType()));
		// Escaping replaces "&" first so the entities added afterwards are not escaped again; for
		// example, "A&B<" becomes "A&amp;B&lt;".
		crecordSb.append(composeFieldNumberLabel(escapeXml(crecord.getNumberLabel())));
		crecordSb.append(composeFieldModuleType(crecord.getModuleType()));
		crecordSb.append(composeFieldPrivate(crecord.getPrivateMode()));
		
		crecordSb.append("</CallRecord>");
		
		return crecordSb.toString();
	}
	
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public String composeFieldNumber(String number) {
		String numberSb = null;
		
		// The value is inserted as given, with no escaping and no locale argument.
		numberSb = String.format("<Number>%s</Number>", number);
		
		return numberSb;
	}
	
	public String composeFieldDate(String date) {
		String dateSb = null;
		
		dateSb = String.format("<Date>%s</Date>", date);
		
		return dateSb;
	}
	
	public String composeFieldDuration(String duration) {
		String durationSb = null;
		
		durationSb = String.format("<Duration>%s</Duration>", duration);
		
		return durationSb;
	}
	
	public String composeFieldTelType(int telType) {
		String telTypeSb = null;
		
		// Locale.US keeps %d output as ASCII digits whatever the device's default locale is; the
		// other integer fields use the same format.
		telTypeSb = String.format(Locale.US, "<Type>%d</Type>", telType);
		
		return telTypeSb;
	}
	
	public String composeFieldNew(int isnew) {
		String isNewSb = null;
		
		isNewSb = String.format(Locale.US, "<New>%d</New>", isnew);
		
		return isNewSb;
	}
	
	public String composeFieldName( String displayName) {
		String nameSb = null;
		
		nameSb = String.format("<Name>%s</Name>", displayName);
		
		return nameSb;
	}
	
	public String composeFieldNumberType(int numberType) {
		String numberTypeSb = null;
		
		numberTypeSb = String.format(Locale.US, "<NumberType>%d</NumberType>", numberType);
		
		return numberTypeSb;
	}
	
	public String composeFieldNumberLabel(String numberLabel) {
		String numberLabelSb = null;
		
		numberLabelSb = String.format("<NumberLabel>%s</NumberLabel>", numberLabel);
		
		return numberLabelSb;
	}
	
	public String composeFieldModuleType(int moduleType) {
		String moduleTypeSb = null;
		
		moduleTypeSb = String.format(Locale.US, "<ModuleType>%d</ModuleType>", moduleType);
		
		return moduleTypeSb;
	}
	
	public String composeFieldPrivate(int is_private) {
		String privateSb = null;
		
		privateSb = String.format(Locale.US, "<IsPrivate>%d</IsPrivate>", is_private);
		
		return privateSb;
	}
}
