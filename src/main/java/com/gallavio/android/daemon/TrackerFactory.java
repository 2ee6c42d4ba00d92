/*
 * Maps a sync source name to the ChangeTracker that counts its changes and to the content URI
 * observed for it; these are the two lookups LazyContentObserver uses. Both methods use the same
 * chain of names: calendar alone is matched case-sensitively, and the rest ignore case. An
 * unrecognised or null name gives null from both, so the observer either throws when building its
 * tracker or skips registering a URI. The calendar choices depend on installed packages, SDK level
 * and device model, and the calendar URI is resolved by probing a provider.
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
import com.gallavio.sync.ChangeTracker;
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

public class TrackerFactory {
    
    /**
     * Builds a new tracker on each call; nothing is cached between callers.
     */
    public static ChangeTracker createTracker(Context context, String source){
        
        ChangeTracker tracker = null;
        
        // Each branch here has a matching branch in getContentUri. A new source needs both, so
        // that the observer gets a tracker and also a URI.
        if("contacts".equalsIgnoreCase(source)){
            tracker = new VersionCacheTracker(context);
        }else if("cgroup".equalsIgnoreCase(source)){
            tracker = new GroupVersionCacheTracker(context);
        }else if("calendar".equals(source)){
            // Uses CalendarChangesTracker when com.zenlalio.android.calendar is installed on SDK
            // above 15, or when the model name contains one of the listed numbers. Otherwise it
            // uses the MD5 variant.
            if ((ApkInfoUtil.isInstalledAppPackage(context, "com.zenlalio.android.calendar") && Build.VERSION.SDK_INT>15)
                    || Build.MODEL.contains("8720")
                    || Build.MODEL.contains("8195")
                    || Build.MODEL.contains("8085")) {
                tracker = new CalendarChangesTracker(context);
            } else {
                // Example: with the package installed on SDK 15, and a model containing none of
                // those numbers, this MD5 tracker is chosen.
                tracker = new CalendarChangesTrackerMD5(context);
            }
        }else if("sms".equalsIgnoreCase(source)){
            // The sms and crecord trackers each receive a new manager built from the same context.
            tracker = new SmsChangersTracker(context, new SmsManager(context));
        }else if("crecord".equalsIgnoreCase(source)){
            tracker = new CrecordChangersTracker(context, new CrecordManager(context));
        }else if("note".equalsIgnoreCase(source)){
            // For note, one tracker combines separate note and note group trackers, while
            // notegroup below uses the group tracker alone.
            NoteVersionCacheTracker t1 = new NoteVersionCacheTracker(context, new NoteManager(context));
            NoteGroupVersionCacheTracker t2 = new NoteGroupVersionCacheTracker(context, new NoteGroupManager(context));
            tracker = new NotesAndGroupsVersionCacheTracker(context, t1, t2);
        }else if("notegroup".equalsIgnoreCase(source)){
            tracker = new NoteGroupVersionCacheTracker(context, new NoteGroupManager(context));
        }else if("bookmark".equalsIgnoreCase(source)){
            tracker = new BookmarkVersionCacheTracker(context, new BookmarkManager(context));
        }else if("photo".equalsIgnoreCase(source)){
            tracker = new PictureTracker(context);
        }else if("audio".equalsIgnoreCase(source)){
            tracker = new AudioTracker(context);
        }
        
        return tracker;
        
    }
    
    /**
     * Recomputes the URI on each call; for calendar, that means a provider query every time.
     */
    public static Uri getContentUri(Context context, String source){
        
        Uri uri = null;
        
        if("contacts".equalsIgnoreCase(source)){
            // Contacts are watched at the raw contacts table, and groups at the groups table.
            uri = ContactsContract.RawContacts.CONTENT_URI;
        }else if("cgroup".equalsIgnoreCase(source)){
            uri = ContactsContract.Groups.CONTENT_URI;
        }else if("calendar".equals(source)){
            uri = Uri.parse("content://" + getCalendarAuthority() + "/events");
        }else if("sms".equalsIgnoreCase(source)){
            uri = Uri.parse("content://sms");
        }else if("crecord".equalsIgnoreCase(source)){
            uri = CallLog.Calls.CONTENT_URI;
        }else if("note".equalsIgnoreCase(source)){
            // Points at the provider root. LazyContentObserver registers with descendants, so
            // changes on any path under it are seen.
            uri = Uri.parse("content://com.zenlalio.android.memo.provider");
        }else if("notegroup".equalsIgnoreCase(source)){
            // The group table path depends on DbUtil.isMemoType: note_group when true, notegroup
            // otherwise.
            if (DbUtil.isMemoType(context))
                uri = Uri.parse("content://com.zenlalio.android.memo.provider/note_group");
            else
                uri = Uri.parse("content://com.zenlalio.android.memo.provider/notegroup");
        }else if("bookmark".equalsIgnoreCase(source)){
            // SDK 14 and later use the com.android.browser authority; older versions use browser.
            if(Build.VERSION.SDK_INT>=14)
                uri = Uri.parse("content://com.android.browser/bookmarks");
            else
                uri = Uri.parse("content://browser/bookmarks");
        }else if("photo".equalsIgnoreCase(source)){
            // Only the external-storage media tables are watched for photo and audio.
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }else if("audio".equalsIgnoreCase(source)){
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        
        return uri;
        
    }

    
    /**
     * Prefers com.zenlalio.android.calendar only if that package is installed and a query on its
     * events returns a cursor. A null cursor or any exception falls back to com.android.calendar
     * on SDK 8 and later, otherwise calendar. Uses SyncApplication's context, not the caller's.
     */
    private static String getCalendarAuthority() {
        String authority;
        if (ApkInfoUtil.isInstalledAppPackage(SyncApplication.getContext(), "com.zenlalio.android.calendar")) {
            try {
                Cursor cursor = SyncApplication.getContext().getContentResolver()
                        .query(Uri.parse("content://com.zenlalio.android.calendar/events"), null, null, null, "_id" + " ASC");
                // The cursor serves only as a probe: its rows are never read, and it is closed at
                // once.
                if (cursor != null) {
                    cursor.close();
                    authority = "com.zenlalio.android.calendar";
                    return authority;
                }
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= 8) {
            authority = "com.android.calendar";
        } else {
            authority = "calendar";
        }
        return authority;
    }

}
