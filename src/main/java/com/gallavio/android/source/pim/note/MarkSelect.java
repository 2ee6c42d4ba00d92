/*
 * Names the content URI and columns for a note's mark-select rows, and MarkSelectData holds one
 * mark's start, end and color, each 0 by default.
 */
package com.gallavio.android.source.pim.note;

import android.net.Uri;

public class MarkSelect {

	public static final String AUTHORITY =  "com.zenlalio.android.memo.provider"; 
	
	public static final Uri MARK_SELECT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/markselect");

	
	// column names
	public final static String TAG_NOTE_ID				= "note_id";
	public final static String TAG_START				= "start";
    public final static String TAG_END					= "end";
    public final static String TAG_COLOR				= "color";

	// holds the mark select data of a note
    public static class MarkSelectData{
    	public int start = 0;
    	public int end = 0;
    	public int color = 0;
    }
}
