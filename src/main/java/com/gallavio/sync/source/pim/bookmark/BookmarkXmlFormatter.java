/*
 * Turns a Bookmark into a one-line XML document with a bookmark root and one child element per
 * field, in a fixed order. format wraps the free-text fields title, url, description and folder in
 * CDATA sections and splits any ]]> inside them. formatEx instead Base64-encodes those four fields
 * and marks them with encoding="base64". Numbers, date and user_entered are written the same way
 * by both methods. Each field helper ends its element with CRLF, and the final replaceAll strips
 * every CRLF pair, so the output has no line breaks.
 */
package com.gallavio.sync.source.pim.bookmark;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.Base64;

import java.util.Locale;

/**
 * This class builds bookmark xml 
 */
public class BookmarkXmlFormatter {
    
    /**
     * Get the xml message of a bookmark 
     * 
     * @param bookmark the bookmark 
     * @return the bookmark xml message
     */
    public String format(Bookmark bookmark) {
        // Empty or null text fields become empty elements rather than being left out, so every
        // document carries all twelve children.
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
          .append("\r\n<bookmark>\r\n")
          .append(composeFieldTitle(bookmark.getTitle()))
          .append(composeFieldUrl(bookmark.getUrl()))
          .append(composeFieldisVisits(bookmark.getVisits()))
          .append(composeFieldDate(bookmark.getDate()))
          .append(composeFieldCreated(bookmark.getCreated()))
          .append(composeFielddescription(bookmark.getDescription()))
          .append(composeFieldBookMark(bookmark.getBookmark()))
          .append(composeFieldUserentered(bookmark.getUserentered()))
          .append(composeFieldIsFolder(bookmark.getIsfolder()))
          .append(composeFieldFolder(bookmark.getFolder()))
          .append(composeFieldDragdrop(bookmark.getDragdrop()))
          .append(composeFieldNodelete(bookmark.getNodelete()))
          .append("</bookmark>");
        // Removes every CRLF pair, including any inside the CDATA text, date or user_entered
        // values. Example: a title of a, CRLF, b comes out as ab.
        return sb.toString().replaceAll("\r\n", "");
    }
    
    /**
     * Same element order as format; only title, url, description and folder differ, and because
     * they are Base64 a CRLF inside them is carried in encoded form instead of being stripped.
     */
    public String formatEx(Bookmark bookmark) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
          .append("\r\n<bookmark>\r\n")
          .append(composeFieldTitleEx(bookmark.getTitle()))
          .append(composeFieldUrlEx(bookmark.getUrl()))
          .append(composeFieldisVisits(bookmark.getVisits()))
          .append(composeFieldDate(bookmark.getDate()))
          .append(composeFieldCreated(bookmark.getCreated()))
          .append(composeFielddescriptionEx(bookmark.getDescription()))
          .append(composeFieldBookMark(bookmark.getBookmark()))
          .append(composeFieldUserentered(bookmark.getUserentered()))
          .append(composeFieldIsFolder(bookmark.getIsfolder()))
          .append(composeFieldFolderEx(bookmark.getFolder()))
          .append(composeFieldDragdrop(bookmark.getDragdrop()))
          .append(composeFieldNodelete(bookmark.getNodelete()))
          .append("</bookmark>");
        return sb.toString().replaceAll("\r\n", "");
    }
    
    private String composeFieldTitle(String title) {
        
        String value = "";
        
        // TextUtils.isEmpty treats null and the empty string alike, so either one gives an empty
        // title element.
        if(TextUtils.isEmpty(title)) {
            value = String.format("<title></title>\r\n");
        }else {    
            // cdata block
            String cdataLabel = title;
            // Escaping comes before wrapping, so a ]]> in the title cannot end the section early.
            cdataLabel = "<![CDATA[" + escapeCdata(cdataLabel) + "]]>";
            value = String.format("<title>%s</title>\r\n", cdataLabel);
        }
        return value ;
    }
    
    private String composeFieldTitleEx(String title) {
        
        String value = "";
        
        if(TextUtils.isEmpty(title)) {
            value = String.format("<title></title>\r\n");
        }else {    
            // base64 block
            String cdataLabel = new String(Base64.encode(title.getBytes()));
            value = String.format("<title encoding=\"base64\">%s</title>\r\n", cdataLabel);
        }
        return value ;
    }
    
    private String composeFieldUrl(String url) {
        
        String value = "";
        if(TextUtils.isEmpty(url)) {
            value = String.format("<url></url>\r\n");
        }else {
            
            // cdata block
            String cdataLabel = url ;

            // Same escaping and CDATA wrapping as the title.
            cdataLabel = "<![CDATA[" + escapeCdata(cdataLabel) + "]]>";
            value = String.format("<url >%s</url>\r\n", cdataLabel);
            
        }
        return value ;
    }
    
    private String composeFieldUrlEx(String url) {
        
        String value = "";
        if(TextUtils.isEmpty(url)) {
            value = String.format("<url></url>\r\n");
        }else {
            
            // base64 block
            String cdataLabel = new String(Base64.encode(url.getBytes()));

            value = String.format("<url encoding=\"base64\">%s</url>\r\n", cdataLabel);
            
        }
        return value ;
    }
    
    private String composeFieldCreated(long created) {

        // Long.toString keeps the timestamp in plain ASCII digits whatever the device locale.
        String value = String.format("<created>%s</created>\r\n", Long.toString(created));
        
        return value ;
    }
    
    private String composeFieldDate(String date){
        
        String value = "";
        
        if(TextUtils.isEmpty(date)) {
            
            value = String.format("<date></date>\r\n");
            
        }else {
            
            // The date text is inserted as given, with no CDATA or escaping, in both variants.
            value = String.format("<date>%s</date>\r\n", date);
            
        }
        
        return value ;       
        
    } 
    
    private String composeFielddescription(String description){
        String value = "";
        if(TextUtils.isEmpty(description)) {
            
            value = String.format("<description></description>\r\n");
            
        }else {
            // cdata block
            description = "<![CDATA[" + escapeCdata(description) + "]]>";
            // Same escaping and CDATA wrapping as the title.
            value = String.format("<description>%s</description>\r\n", description);
            
        }
        
        return value ;       
        
    }
    
    private String composeFielddescriptionEx(String description){
        String value = "";
        if(TextUtils.isEmpty(description)) {
            
            value = String.format("<description></description>\r\n");
            
        }else {
            // base64 block
            String cdataLabel = new String(Base64.encode(description.getBytes()));
            value = String.format("<description encoding=\"base64\">%s</description>\r\n", cdataLabel);
            
        }
        
        return value ;       
        
    }
    
    private String composeFieldisVisits(int visits){
        
        String value = "";
        
       
        // Locale.US keeps %d in ASCII digits whatever the device locale.
        value = String.format(Locale.US, "<visits>%d</visits>\r\n", visits);
        
        return value ;       
        
    }
    
    private String composeFieldBookMark(int bookmark){
        
        String value = "";
        
        // -1 marks an absent value and yields an empty element; any other number, including 0, is
        // written out.
        if(bookmark != -1) {
            value = String.format(Locale.US, "<addedbookmark>%d</addedbookmark>\r\n", bookmark);
        }else {
            value = String.format("<addedbookmark></addedbookmark>\r\n");
        }
        
        return value ;       
        
    }
    
    private String composeFieldUserentered(String userentered){
        
        String value = "";
        
        if(TextUtils.isEmpty(userentered)) {
            
            value = String.format("<user_entered></user_entered>\r\n");
            
        }else {
            
            // Written verbatim, like the date, in both variants.
            value = String.format("<user_entered>%s</user_entered>\r\n", userentered);
            
        }
        
        return value ;       
        
    }
    
    private String composeFieldFolder(String folder){
        
        String value = "";
        
        if(TextUtils.isEmpty(folder)) {
            
            value = String.format("<folder></folder>\r\n");
            
        }else {
            
            // cdata block
            String cdataLabel = folder ;   

            cdataLabel = "<![CDATA[" + escapeCdata(cdataLabel) + "]]>";
            // Same escaping and CDATA wrapping as the title.
            value = String.format("<folder>%s</folder>\r\n", cdataLabel);
            
        }
        
        return value ;       
        
    }
    
    private String composeFieldIsFolder(int isfolder) {
        // Always written, with no empty-element case, unlike addedbookmark.
        String value = String.format(Locale.US, "<isfolder>%d</isfolder>\r\n", isfolder);
        return value;
    }
    
    private String composeFieldFolderEx(String folder){
        
        String value = "";
        
        if(TextUtils.isEmpty(folder)) {
            
            value = String.format("<folder></folder>\r\n");
            
        }else {
            
            // base64 block
            String cdataLabel = new String(Base64.encode(folder.getBytes()));

            value = String.format("<folder encoding=\"base64\">%s</folder>\r\n", cdataLabel);
            
        }
        
        return value ;       
        
    }
    
    private String composeFieldDragdrop(long dragdrop) {
        
        String value = "";
        
        // Long.toString keeps plain digits, as for created.
        value = String.format("<dragdrop>%s</dragdrop>\r\n", Long.toString(dragdrop));
        
        return value ;     
    }
    
    private String composeFieldNodelete(int nodelete) {
        String value = String.format(Locale.US, "<nodelete>%d</nodelete>\r\n", nodelete);
        return value;
    }
    
    /**
     * Closes the current CDATA section between ]] and > and then opens a new one, so a]]>b becomes
     * a]]]]><![CDATA[>b and a parser reads back a]]>b.
     */
    private static String escapeCdata(String text) {
        // split any CDATA end sequence across two CDATA sections
        return text.replace("]]>", "]]]]><![CDATA[>");
    }

}
