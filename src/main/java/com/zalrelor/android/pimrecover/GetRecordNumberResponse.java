/*
 * Wraps a server reply that gives record counts per data category: contacts, calendar, notes,
 * bookmarks, SMS, call records, phrases and photos. The constructor stores the raw XML and the
 * eight tag names as parser labels. decode() from ResponseBean must run before any getter, because
 * until then getContentValues returns null.
 */
package com.zalrelor.android.pimrecover;

import java.util.ArrayList;

public class GetRecordNumberResponse extends ResponseBean
{
	
	/**
	 * Each tag string is both a label passed to the parser and the key read back from the parsed
	 * values.
	 */
	private String tagScard = "scard";
	private String tagScal = "scal";
	private String tagSms = "sms";
	private String tagCrecord = "crecord";
	private String tagBookmark = "bookmark";
	private String tagNote = "note";
	private String tagPhoto = "photo";
	private String tagPhrase = "phrase";
	

	public String getContactNumber()
	{
		// Counts come back as the parsed strings, and a tag missing from the reply gives null.
		return (String) getContentValues().get(tagScard);
	}

	public String getCalendarNumber()
	{
		return (String) getContentValues().get(tagScal);
	}

	public String getNoteNumber()
	{
		return (String) getContentValues().get(tagNote);
	}

	public String getBookmarkNumber()
	{
		return (String) getContentValues().get(tagBookmark);
	}

	public String getSmsNumber()
	{
		return (String) getContentValues().get(tagSms);
	}
	
	public String getPhraseNumber()
	{
		return (String) getContentValues().get(tagPhrase);
	}

	public String getCallRecordNumber()
	{
		return (String) getContentValues().get(tagCrecord);
	}

	public String getPhotoNumber()
	{
		return (String) getContentValues().get(tagPhoto);
	}


	/**
	 * Stores the reply undecoded. The photo tag is in the label list handed to the parser.
	 */
	public GetRecordNumberResponse(String xml)
	{
		mXML = xml;
		mlables = new ArrayList<String>();
		mlables.add(tagScard);
		mlables.add(tagScal);
		mlables.add(tagNote);
		mlables.add(tagBookmark);
		mlables.add(tagSms);
		mlables.add(tagCrecord);
		mlables.add(tagPhrase);
		mlables.add(tagPhoto);
	}

	/**
	 * Takes any tag name; ServerRecoveryNumberProcess passes its request item here to read the
	 * matching count.
	 */
	public String getServerNumber(String item){
		return  (String) getContentValues().get(item);
	}
}
