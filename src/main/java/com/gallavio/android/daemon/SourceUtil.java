/*
 * Maps a sync source name to the change tracker and the content URI that serve it, so both
 * switches must accept the same names to stay in step. An unrecognized name yields null, and only
 * the calendar branch compares case-sensitively. Calendar handling depends on whether one calendar
 * package is installed, on the SDK level and on the device model, and its URI authority is chosen
 * at call time by probing that package's provider.
 */
package com.gallavio.android.daemon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AndroidChangesTracker;
import com.gallavio.sync.source.media.audio.AudioTracker;
import com.gallavio.sync.source.media.pictrue.PictureTracker;
import com.gallavio.sync.source.pim.bookmark.BookmarkManager;
import com.gallavio.sync.source.pim.bookmark.BookmarkVersionCacheTracker;
import com.gallavio.sync.source.pim.calendar.CalendarChangesTracker;
import com.gallavio.sync.source.pim.calendar.CalendarChangesTrackerMD5;
import com.gallavio.sync.source.pim.cgroup.GroupVersionCacheTracker;
import com.gallavio.sync.source.pim.contact.VersionCacheTracker;
import com.gallavio.sync.source.pim.crecord.CrecordChangersTracker;
import com.gallavio.sync.source.pim.crecord.CrecordManager;
import com.gallavio.sync.source.pim.note.NoteGroupManager;
import com.gallavio.sync.source.pim.note.NoteGroupVersionCacheTracker;
import com.gallavio.sync.source.pim.note.NoteManager;
import com.gallavio.sync.source.pim.note.NoteVersionCacheTracker;
import com.gallavio.sync.source.pim.note.NotesAndGroupsVersionCacheTracker;
import com.gallavio.sync.source.pim.sms.SmsChangersTracker;
import com.gallavio.sync.source.pim.sms.SmsManager;

public class SourceUtil {
    /**
     * Builds a new tracker on each call; any name not listed returns null, so callers must check
     * before use.
     */
    public static AndroidChangesTracker createChangesTracker(Context context,String source) {

        AndroidChangesTracker tracker = null;

        if ("contacts".equalsIgnoreCase(source)) {
            tracker = new VersionCacheTracker(context);

        } else if ("cgroup".equalsIgnoreCase(source)) {
            tracker = new GroupVersionCacheTracker(context);

        } else if ("calendar".equals(source)) {
            // Takes the model-based branch when the calendar package is absent or the SDK is 15 or
            // lower; for example, SDK 15 with the package installed still lands here, while SDK 16
            // with it installed goes to the plain tracker below.
            if(!ApkInfoUtil.isInstalledAppPackage(context, "com.zenlalio.android.calendar") || Build.VERSION.SDK_INT <= 15){
                // A model containing any of these three substrings, such as one ending in 8720,
                // gets the plain tracker; every other model in this branch gets the MD5 variant.
                if((Build.MODEL.contains("8720") || Build.MODEL.contains("8195") || Build.MODEL.contains("8085"))) {
            	    tracker = new CalendarChangesTracker(context);
                } else {
            	    tracker = new CalendarChangesTrackerMD5(context);
                }
        	}else{
        		tracker = new CalendarChangesTracker(context);
        	}

        } else if ("sms".equalsIgnoreCase(source)) {
            tracker = new SmsChangersTracker(context,new SmsManager(context));

        } else if ("crecord".equalsIgnoreCase(source)) {
            tracker = new CrecordChangersTracker(context,new CrecordManager(context));

        } else if ("note".equalsIgnoreCase(source)) {
            // The note source wraps separate note and note-group trackers in one combined tracker,
            // whereas notegroup below builds only the group tracker.
            NoteVersionCacheTracker noteTracker = new NoteVersionCacheTracker(context, new NoteManager(context));
            NoteGroupVersionCacheTracker noteGroupTracker = new NoteGroupVersionCacheTracker(context,
                    new NoteGroupManager(context));
            tracker = new NotesAndGroupsVersionCacheTracker(context, noteTracker, noteGroupTracker);

        } else if ("notegroup".equalsIgnoreCase(source)) {
            tracker = new NoteGroupVersionCacheTracker(context, new NoteGroupManager(context));

        } else if ("bookmark".equalsIgnoreCase(source)) {
            tracker = new BookmarkVersionCacheTracker(context, new BookmarkManager(context));

        }else if ("photo".equalsIgnoreCase(source)) {
            tracker = new PictureTracker(context);
        }else if ("audio".equalsIgnoreCase(source)) {
            tracker = new AudioTracker(context);
        }

        return tracker;
    }
    
    /**
     * Uses the same names as createChangesTracker and returns null for an unlisted source; the
     * calendar case calls getCalendarAuthority, which may run a provider query on every call.
     */
    public static Uri getSyncSourceUri(Context context,String source){

        Uri uri = null;

        if ("contacts".equalsIgnoreCase(source)) {
            uri = ContactsContract.RawContacts.CONTENT_URI;
        } else if ("cgroup".equalsIgnoreCase(source)) {
            uri = ContactsContract.Groups.CONTENT_URI;
        } else if ("calendar".equals(source)) {
            uri = Uri.parse("content://" + getCalendarAuthority() + "/events");
        } else if ("sms".equalsIgnoreCase(source)) {
            uri = Uri.parse("content://sms");
        } else if ("crecord".equalsIgnoreCase(source)) {
            uri = CallLog.Calls.CONTENT_URI;
        } else if ("note".equalsIgnoreCase(source)) {
            uri = Uri.parse("content://com.zenlalio.android.memo.provider");
        } else if ("notegroup".equalsIgnoreCase(source)) {
            // The note-group table name depends on DbUtil.isMemoType, giving either note_group or
            // notegroup under the same authority.
            if (DbUtil.isMemoType(context)){
                uri = Uri.parse("content://com.zenlalio.android.memo.provider/note_group");
            }else{
                     uri = Uri.parse("content://com.zenlalio.android.memo.provider/notegroup");
            }
        } else if ("bookmark".equalsIgnoreCase(source)) {
            // SDK 14 and above use the com.android.browser authority; older levels use the bare
            // browser authority.
            if (Build.VERSION.SDK_INT >= 14){
                uri = Uri.parse("content://com.android.browser/bookmarks");
            }else{
                     uri = Uri.parse("content://browser/bookmarks");
            }
        }else if ("photo".equalsIgnoreCase(source)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }else if ("audio".equalsIgnoreCase(source)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        return uri;
    }
    
    /**
     * Reads its context from SyncApplication rather than from a passed-in context.
     */
    private static String getCalendarAuthority(){
        if(ApkInfoUtil.isInstalledAppPackage(SyncApplication.getContext(), "com.zenlalio.android.calendar")){
            try{
                // A non-null cursor shows the provider answers; it is closed at once because only
                // its existence matters, and any exception is swallowed so control falls through
                // to the platform authority.
                Cursor cursor = SyncApplication.getContext().getContentResolver().query(Uri.parse("content://com.zenlalio.android.calendar/events"), null, null, null, "_id ASC");
                if(cursor != null){
                    cursor.close();
                    return "com.zenlalio.android.calendar";
                }
            }catch (Exception e) {
            	
            }
        }
        // Fallback when the package is missing, its query throws or it returns null: SDK 8 and
        // above use com.android.calendar, older levels use calendar.
        return Build.VERSION.SDK_INT >= 8 ? "com.android.calendar" : "calendar";
    }
}
