/*
 * Wraps a server reply for a record count request. The constructor stores the raw XML and
 * registers eight label strings. After decode() runs, which CoolwinGetServerNumber calls, the
 * getters read counts as strings from getContentValues() using those same labels as keys.
 */
package com.zalrelor.android.recover;

import android.content.ContentValues;

import com.zalrelor.android.pimrecover.ResponseBean;

import java.util.ArrayList;

public class GetRecordNumberResponse extends ResponseBean {

    /**
     * Each tag is both a label registered in the constructor and the key its getter reads.
     */
    private String tagScard = "scard";
    private String tagScal = "scal";
    private String tagSms = "sms";
    private String tagCrecord = "crecord";
    private String tagBookmark = "bookmark";
    private String tagNote = "note";
    private String tagPhoto = "photo";
    private String tagPhrase = "phrase";

    /**
     * Stores the reply in the inherited mXML field and the labels in the inherited mlables list;
     * nothing is parsed until decode() is called.
     */
    public GetRecordNumberResponse(String returnXML) {
        mXML = returnXML;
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
     * Each getter fetches getContentValues() again and casts the entry to String. It returns null
     * when the key is absent and throws if getContentValues() is null.
     */
    public String getContactNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagScard);
    }
    
    public String getCalendarNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagScal);
    }
    
    public String getNoteNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagNote);
    }
    
    public String getBookmarkNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagBookmark);
    }
    
    public String getSmsNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagSms);
    }
    
    public String getPhraseNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagPhrase);
    }
    
    public String getCallRecordNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagCrecord);
    }
    
    public String getPhotoNumber(){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(tagPhoto);
    }
    
    /**
     * Looks up an arbitrary key. CoolwinGetServerNumber passes its request tag here after checking
     * that getContentValues() is non-null.
     */
    public String getServerNumber(String type){
        ContentValues retObj = getContentValues();
        return (String)retObj.get(type);
    }

}
