/*
 * Serializes one Bookmark into a single-element XML string. format wraps the title, URL,
 * description and folder text in CDATA sections, while formatEx writes those four as base64 with
 * an encoding="base64" attribute. Both emit the remaining fields identically and in the same
 * order. Each composeField method returns one element ending in CRLF, and an empty or null text
 * value yields an empty element rather than an omitted one.
 */
package com.gallavio.android.source.pim.bookmark;

import android.text.TextUtils;

import com.gallavio.util.Base64;

import java.util.Locale;

/**
 * Converts android bookmark into an XML for Gallavio.
 *
 */
public class BookmarkXmlFormatter  {
	
	public BookmarkXmlFormatter() {}

	/**
	 * Field order is shared with formatEx, so a change to the element sequence must be made in
	 * both methods.
	 */
	public String format(Bookmark bookmark){
		StringBuffer output = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		output.append("\r\n<bookmark>\r\n");
		output.append(composeFieldTitle(bookmark.getTitle()));
	    output.append(composeFieldUrl(bookmark.getUrl()));
	    output.append(composeFieldisVisits(bookmark.getVisits()));
	    output.append(composeFieldDate(bookmark.getDate()));
	    output.append(composeFieldCreated(bookmark.getCreated()));
	    output.append(composeFielddescription(bookmark.getDescription()));
	    output.append(composeFieldBookMark(bookmark.getBookmark()));
	    output.append(composeFieldUserentered(bookmark.getUserentered()));
	    output.append(composeFieldIsFolder(bookmark.getIsfolder()));
	    output.append(composeFieldFolder(bookmark.getFolder()));
	    output.append(composeFieldDragdrop(bookmark.getDragdrop()));
	    output.append(composeFieldNodelete(bookmark.getNodelete()));
	    output.append("</bookmark>");
	    // Removes every CRLF pair from the whole string, including any inside field values, so the
	    // result is one line with no separators between elements.
	    return output.toString().replaceAll("\r\n", "");
	}
	
	public String formatEx(Bookmark bookmark){
		
		StringBuffer output = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		output.append("\r\n<bookmark>\r\n");
		output.append(composeFieldTitleEx(bookmark.getTitle()));
	    output.append(composeFieldUrlEx(bookmark.getUrl()));
	    output.append(composeFieldisVisits(bookmark.getVisits()));
	    output.append(composeFieldDate(bookmark.getDate()));
	    output.append(composeFieldCreated(bookmark.getCreated()));
	    output.append(composeFielddescriptionEx(bookmark.getDescription()));
	    output.append(composeFieldBookMark(bookmark.getBookmark()));
	    output.append(composeFieldUserentered(bookmark.getUserentered()));
	    output.append(composeFieldIsFolder(bookmark.getIsfolder()));
	    output.append(composeFieldFolderEx(bookmark.getFolder()));
	    output.append(composeFieldDragdrop(bookmark.getDragdrop()));
	    output.append(composeFieldNodelete(bookmark.getNodelete()));
	    output.append("</bookmark>");
	    return output.toString().replaceAll("\r\n", "");
	}

	/**
	 * An embedded "]]>" would end the CDATA section early, so it is split across two sections:
	 * "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as "a]]>b".
	 */
	public String composeFieldTitle(String title){
		String output;
		if (TextUtils.isEmpty(title))
            output = String.format("<title></title>\r\n");
        else
            output = String.format("<title>%s</title>\r\n", "<![CDATA["+title.replace("]]>", "]]]]><![CDATA[>")+"]]>");
        return output;
	}
	
	public String composeFieldTitleEx(String title){
		String output;
		if (TextUtils.isEmpty(title))
            output = String.format("<title></title>\r\n");
        else
            output = String.format("<title encoding=\"base64\">%s</title>\r\n", new String(Base64.encode(title.getBytes())));
        return output;
	}

	public String composeFieldUrl(String url){
		String output;
		if (TextUtils.isEmpty(url))
            output = String.format("<url></url>\r\n");
        else
    		output = String.format("<url >%s</url>\r\n","<![CDATA["+url+"]]>");
		return output;
	}
	
	public String composeFieldUrlEx(String url){
		String output;
		if (TextUtils.isEmpty(url))
            output = String.format("<url></url>\r\n");
        else
    		output = String.format("<url encoding=\"base64\">%s</url>\r\n",new String(Base64.encode(url.getBytes())));
		return output;
	}
	
	/**
	 * No empty case: the long is always written, so 0 appears as <created>0</created>.
	 */
	public String composeFieldCreated(long created){
		String output = String.format("<created>%s</created>\r\n", Long.toString(created));
		return output;
	}
	
	/**
	 * Date text is inserted as given, without CDATA or base64, in both formats.
	 */
	public String composeFieldDate(String date){
		String output;
		if (TextUtils.isEmpty(date))
            output = String.format("<date></date>\r\n");
        else
        	output = String.format("<date>%s</date>\r\n", date);
		return output;
	}

	public String composeFielddescription(String description){
		String output;
		if (TextUtils.isEmpty(description))
            output = String.format("<description></description>\r\n");
        else
            output = String.format("<description>%s</description>\r\n", "<![CDATA["+description+"]]>");
		return output;
	}
	
	public String composeFielddescriptionEx(String description){
		String output;
		if (TextUtils.isEmpty(description))
            output = String.format("<description></description>\r\n");
        else
            output = String.format("<description encoding=\"base64\">%s</description>\r\n", new String(Base64.encode(description.getBytes())));
		return output;
	}
	
	/**
	 * Locale.US keeps %d output in ASCII digits whatever the device locale, so the receiver can
	 * parse the number.
	 */
	public String composeFieldisVisits(int visits){
		String output;
		output = String.format(Locale.US, "<visits>%d</visits>\r\n", visits);
		return output;
	}
	
	/**
	 * -1 is treated as no value and gives an empty element; every other number, including 0, is
	 * written out.
	 */
	public String composeFieldBookMark(int bookmark){
		String output;
		if(bookmark != -1)
			output = String.format(Locale.US, "<addedbookmark>%d</addedbookmark>\r\n", bookmark);
		else
			output = String.format("<addedbookmark></addedbookmark>\r\n");
		return output;
	}
	
	/**
	 * Written as given, like the date, in both formats.
	 */
	public String composeFieldUserentered(String user_entered){
		String output;
		if (TextUtils.isEmpty(user_entered))
            output = String.format("<user_entered></user_entered>\r\n");
        else
            output = String.format("<user_entered>%s</user_entered>\r\n", user_entered);
		return output;
	}
	
	public String composeFieldFolder(String floder){
		String output;
		if (TextUtils.isEmpty(floder))
            output = String.format("<folder></folder>\r\n");
        else
            output = String.format("<folder>%s</folder>\r\n","<![CDATA["+floder+"]]>");
		return output;
	}
	
	/**
	 * Always written as a number, with no empty case.
	 */
	public String composeFieldIsFolder(int isfolder){
		String output;
		output = String.format(Locale.US, "<isfolder>%d</isfolder>\r\n", isfolder);
		return output;
	}
	
	public String composeFieldFolderEx(String folder){
		String output;
		if (TextUtils.isEmpty(folder))
            output = String.format("<folder></folder>\r\n");
        else
            output = String.format("<folder encoding=\"base64\">%s</folder>\r\n",new String(Base64.encode(folder.getBytes())));
		return output;
	}
	
	/**
	 * Long.toString is locale-independent, so no Locale argument is needed here.
	 */
	public String composeFieldDragdrop(long dragdrop){
		String output;
		output = String.format("<dragdrop>%s</dragdrop>\r\n", Long.toString(dragdrop));
		return output;
	}
	
	public String composeFieldNodelete(int nodelete){
		String output;
		output = String.format(Locale.US, "<nodelete>%d</nodelete>\r\n", nodelete);
		return output;
	}
}
