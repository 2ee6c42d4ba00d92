/*
 * Holds the content URI and column names of a memo provider's multimedia table, plus a mutable
 * holder for one multimedia entry and its thumbnails.
 */
package com.gallavio.sync.source.pim.notec;

import android.net.Uri;

public class MutimediaInfoC {
	public static final Uri MUTIMEDIA_CONTENT_URI = Uri.parse("content://com.zenlalio.android.memo.provider/mutimedia_info");

    private static final String AUTHORITY = "com.zenlalio.android.memo.provider";

    public static final String TAG_NOTE_ID = "note_id";

    public static final String TAG_POSTION = "position";

    public static final String TAG_PATH = "path";

    public static final String TAG_TYPE = "type";

    public static final String TAG_LEFT = "left";

    /**
     * Maps to the "ratio" column despite the constant's name.
     */
    public static final String TAG_RADIO = "ratio";

    public static final String TAG_WIDTH = "width";

    public static final String TAG_TOP = "top";

    public static final String TAG_HEIGHT = "height";
    
    /**
     * Mutable holder with public fields. Strings default to "" and ints default to 0, so an unset
     * field is empty rather than null.
     */
    public static class MutimediaDataC {
        public int position = 0;
        public String filePath = "";
        public int type = 0;
        public int left = 0;
        public int top = 0;
        public int width = 0;
        public int height = 0;
        public String ratio = "";
        
        /**
         * The URL and thumbnail fields are separate from the layout fields above, and each starts
         * empty.
         */
        public String fileUrl = "";
        public String thumbUrl = "";
        public String thumbMUrl ="";
        public String thumbSUrl = "";
        public String thumbPath = "";
        /**
         * These fields have no initializer, so they take Java defaults: 0 for the ints and 0.0f
         * for x and y.
         */
        public int thumbWidth;
        public int thumbHeight;
        public int compressType;
        public float x;
        public float y;
        public int uploadStatus = 0;
       
    }

}
