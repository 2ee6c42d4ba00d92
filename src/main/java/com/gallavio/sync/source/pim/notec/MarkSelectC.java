/*
 * Holds the content URI, authority and column names of a memo provider's mark-select table, plus a
 * holder for one highlighted range.
 */
package com.gallavio.sync.source.pim.notec;

import android.net.Uri;

public class MarkSelectC
{
    public static final Uri MARK_SELECT_CONTENT_URI = Uri.parse("content://com.zenlalio.android.memo.provider/markselect");

    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";

    public static final String TAG_NOTE_ID = "note_id";

    public static final String TAG_START = "start";

    public static final String TAG_END = "end";

    public static final String TAG_COLOR = "color";
    
    /**
     * One range with start, end and color, all defaulting to 0.
     */
    public static class MarkSelectDataC {
		public int start = 0;
		public int end = 0;
		public int color = 0;
	}
}
