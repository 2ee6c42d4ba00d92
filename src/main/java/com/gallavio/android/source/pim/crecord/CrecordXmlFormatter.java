/*
 * Builds the XML text of one call record as a CallRecord document, appending one tag per field in
 * a fixed order through the composeField helpers. Number, Date, Duration and Name are skipped when
 * null, while the int fields are written unconditionally. Only the NumberLabel value passes
 * through escapeXml; the other string values are inserted as given.
 */
package com.gallavio.android.source.pim.crecord;

import java.util.Locale;

public class CrecordXmlFormatter {
	
	public String format(Crecord crecord) {
		StringBuffer emailBuf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		emailBuf.append("<CallRecord>");
		
		if (crecord.getNumber() != null) {
			emailBuf.append(composeFieldNumber(crecord.getNumber()));
		}
		
		if (crecord.getBeginTime() != null) {
			emailBuf.append(composeFieldDate(crecord.getBeginTime()));
		}
		
		if (crecord.getDuration() != null) {
			emailBuf.append(composeFieldDuration(crecord.getDuration()));
		}
		
		// Unlike the string fields above, the int fields from here on have no null check and are
		// written even when zero, e.g. a record with no new flag yields <New>0</New>.
		emailBuf.append(composeFieldTelType(crecord.getTelType()));
		emailBuf.append(composeFieldNew(crecord.getIsNew()));
		
		if (crecord.getContactName() != null) {
			emailBuf.append(composeFieldName(crecord.getContactName()));
		}
		emailBuf.append(composeFieldNumberType(crecord.getNumberType()));
		// A null label reaches String.format as null and is rendered as the text null, giving
		// <NumberLabel>null</NumberLabel>.
		emailBuf.append(composeFieldNumberLabel(crecord.getNumberLabel()));
		emailBuf.append(composeFieldModuleType(crecord.getModuleType()));
		emailBuf.append(composeFieldPrivate(crecord.getPrivateMode()));
		
		emailBuf.append("</CallRecord>");
		
		return emailBuf.toString();
	}
	/**
	 * <Number>String</Number> 
	 */
	public String composeFieldNumber(String number) {
		return String.format("<Number>%s</Number>", number);
	}
	
	/**
	 * <Date>String</Date>
	 */
	public String composeFieldDate(String date) {
		return String.format("<Date>%s</Date>", date);
	}
	
	/**
	 * <Duration>String</Duration> 
	 */
	public String composeFieldDuration(String date) {
		return String.format("<Duration>%s</Duration>", date);
	}
	
	/**
	 * <Type>int</Type> 
	 */
	public String composeFieldTelType(int type) {
		// Locale.US keeps the %d output in ASCII digits whatever the device locale, so 3 becomes
		// <Type>3</Type>.
		return String.format(Locale.US, "<Type>%d</Type>", type);
	}
	
	/**
	 * <New>int</New> 
	 */
	public String composeFieldNew(int isNew) {
		return String.format(Locale.US, "<New>%d</New>", isNew);
	}
	
	/**
	 * <Name>String</Name> 
	 */
	public String composeFieldName(String name) {
		return String.format("<Name>%s</Name>", name);
	}
	
	/**
	 * <NumberType>int</NumberType> 
	 */
	public String composeFieldNumberType(int numberType) {
		return String.format(Locale.US, "<NumberType>%d</NumberType>", numberType);
	}
	
	/**
	 * <NumberLabel>String</NumberLabel> 
	 */
	public String composeFieldNumberLabel(String numberLabel) {
		return String.format("<NumberLabel>%s</NumberLabel>", escapeXml(numberLabel));
	}
	
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so the &lt; and &gt; entities added after it are not
		// escaped a second time; "R&D <x>" becomes "R&amp;D &lt;x&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * <ModuleType>int</ModuleType> 
	 */
	public String composeFieldModuleType(int moduleType) {
		return String.format(Locale.US, "<ModuleType>%d</ModuleType>", moduleType);
	}
	
	/**
	 * <IsPrivate>int</IsPrivate> 
	 */
	public String composeFieldPrivate(int isPrivate) {
		return String.format(Locale.US, "<IsPrivate>%d</IsPrivate>", isPrivate);
	}
	
}
