/*
 * Names the content URI and columns for a note's multimedia rows; MutimediaData carries one
 * attachment's file and thumbnail URLs and paths, position, type, thumbnail size, upload status,
 * coordinates and compression type.
 */
package com.gallavio.android.source.pim.note;

import android.net.Uri;

public class MutimediaInfo {

	  /**
	   * Private here, unlike MarkSelect.AUTHORITY, so other classes reach this table only through
	   * MUTIMEDIA_CONTENT_URI.
	   */
	  private static final String AUTHORITY =  "com.zenlalio.android.memo.provider"; 
	
	  public static final Uri MUTIMEDIA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/mutimedia_info");
	
	
		// column names
		public final static String TAG_NOTE_ID				= "note_id";
		public final static String TAG_TYPE					= "type";
	    public final static String TAG_PATH					= "path";
	    public final static String TAG_POSTION				= "position";

	    // holds the multimedia data of a note
	    public static class MutimediaData{
	    	public String fileUrl = "";
	    	public String filePath = "";
	    	public String thumbUrl = "";
	    	public String thumbMUrl = "";
	    	public String thumbSUrl = "";
	    	public String thumbPath = "";
	    	public int position = 0;
	    	public int type = 0;
	    	/**
	    	 * These fields have no initializer and start at Java's default of 0.
	    	 */
	    	public int thumbWidth;
	    	public int thumbHeight;
	    	public int uploadStatus = 0;
	    	public float x;
	    	public float y;
	    	public int compressType;
	    }
}
