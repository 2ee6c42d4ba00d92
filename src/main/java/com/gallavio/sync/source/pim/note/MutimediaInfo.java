/*
 * Names the content URI and column keys for multimedia rows linked to notes in the memo provider.
 * It also defines a holder for one attachment: file and thumbnail locations, coordinates,
 * thumbnail size, compression, position, type and upload status.
 */
package com.gallavio.sync.source.pim.note;

import android.net.Uri;

public class MutimediaInfo {
    private static final String AUTHORITY = "com.zenlalio.android.memo.provider";
    /**
     * Uses the same authority string as MarkSelect and NoteGroupManager, so all of them address
     * one provider.
     */
    public static final Uri MUTIMEDIA_CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/mutimedia_info");
    
    public static final String TAG_PATH = "path";
    public static final String TAG_POSTION = "position";
    public static final String TAG_TYPE = "type";
    public static final String TAG_NOTE_ID = "note_id";
    

    public static class MutimediaData {
        public String fileUrl;

        public String filePath;

        public String thumbUrl;

        public String thumbMUrl;

        public String thumbSUrl;

        public String thumbPath;

        public float x;

        public float y;

        public int thumbWidth;

        public int thumbHeight;

        public int compressType;

        public int position;

        public int type;

        public int uploadStatus;

        /**
         * The string fields start as empty strings, not null. x, y, thumbWidth, thumbHeight and
         * compressType are not set here and keep Java's default of 0.
         */
        public MutimediaData() {
            fileUrl = "";
            filePath = "";
            thumbUrl = "";
            thumbMUrl = "";
            thumbSUrl = "";
            thumbPath = "";
            position = 0;
            type = 0;
            uploadStatus = 0;
        }

    }

}
