/*
 * Names the content URI and column keys for mark-select rows in the memo provider, and defines a
 * holder for one row's start, end and color values.
 */
package com.gallavio.sync.source.pim.note;

import android.net.Uri;

public class MarkSelect {
    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";
    
    public static final Uri MARK_SELECT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/markselect");
    
    public static final String TAG_START = "start";
    public static final String TAG_END = "end";
    public static final String TAG_COLOR = "color";
    public static final String TAG_NOTE_ID = "note_id";

    
    /**
     * Note.setXml takes a list of these from its parser; all three fields start at 0.
     */
    public static class MarkSelectData {

        public int start;

        public int end;

        public int color;

        public MarkSelectData() {
            start = 0;
            end = 0;
            color = 0;
        }

    }

}
