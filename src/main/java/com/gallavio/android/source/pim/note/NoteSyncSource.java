/*
 * Adapts the device's notes and note groups to the generic PIM sync flow. Items from the server
 * are parsed from their XML content and written through a NoteManager or a NoteGroupManager, and
 * outgoing items are loaded and serialized back to XML. Keys carry the kind of item: group keys
 * start with "G" and note keys with "N", and isGroup, getGroupId and getNoteId turn them back into
 * local ids. beginSync must run first, since it points the managers at the memo or plain group
 * table and reloads the group name/id maps of the note manager. The group manager is optional;
 * without it, counts cover notes only and key listing is left to the superclass.
 */
package com.gallavio.android.source.pim.note;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.pim.PIMSyncSource;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class NoteSyncSource extends PIMSyncSource<Note> {

    private static final String TAG = "NoteSyncSource" ;
    private static final String TAG_LOG = "NoteSyncSource";
    
    /**
     * Also passed to the superclass through the constructor; kept here to reach the note-specific
     * fields and calls used below.
     */
    protected NoteManager nm = null;
    /**
     * Null when built with the shorter constructor; beginSync, getAllItemsKeys and
     * getAllItemsCount check for null before using it.
     */
    protected NoteGroupManager gm = null;
    protected DeviceInfoImpl.CpuInfo lastcpuinfo = null;
    
    private Context mContext;
    

    public NoteSyncSource(SourceConfig config, ChangesTracker tracker, Context context, Configuration configuration, AppSyncSource appSource, NoteManager nm) {
        super(config, tracker, context, configuration, appSource, nm);
        this.nm = nm;
        this.gm = null;
        this.mContext = context;
    }
    
	public NoteSyncSource(SourceConfig config, ChangesTracker tracker,
			Context context, Configuration configuration,
			AppSyncSource appSource, NoteManager nm, NoteGroupManager gm) {

		super(config, tracker, context, configuration, appSource, nm);
        this.nm = nm;
        this.gm = gm;
        this.mContext = context;
	}

    
    @Override
    public void beginSync(int syncMode, boolean resume) throws SyncException {
        // The memo check is repeated on every beginSync, so the group URI and note type chosen for
        // both managers follow the current storage each time a sync starts.
        if(DbUtil.isMemoType(mContext)) {
        	// Both managers, when present, are pointed at the same group URI, so group and note
        	// lookups read the same table.
        	nm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
            nm.noteType = 1;
            nm.isNoteMemo = true;
            if (gm != null) {
                gm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
                gm.isMemoGroup = true;
            }
        } else {
        	nm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
            nm.noteType = 0;
            nm.isNoteMemo = false;
            if (gm != null) {
                gm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
                gm.isMemoGroup = false;
            }
        }
        
        // This method only ever sets these two flags to true and never clears them, so they stay
        // set on a manager that is reused across syncs.
        if(DbUtil.isHasLocationInMemo(mContext)){
            nm.isHasLocation = true;
        }
        if(gm != null && DbUtil.isHasSecurityInMemo(mContext)){
            gm.isHasSecrityFlag = true;
        }
        
        // The superclass start runs after the managers are configured. Both group maps are then
        // emptied and reloaded, so groups removed since the last sync do not linger; a failed
        // reload is only printed, which can leave the maps empty or partial while the sync goes
        // on.
        super.beginSync(syncMode, resume);
     // load all groups, there need to load all groups and clear the memory
        nm.groupandidHashMap.clear();
        nm.idandgroupHashMap.clear();
        try {
            nm.getGroupNameAndId();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the item was stored and handed on to the superclass. Returns 1 when storing
     * threw or when the sync mode is 202 or 203, in which case nothing is written.
     */
    public int addItem(SyncItem item) {
        int status = 0;
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "New item " + item.getKey() + " from server.");
        }
        if(syncMode != 203 && syncMode != 202)
        try {
            // The server key is replaced by the local key, so the item reaches super.addItem under
            // its local key.
            String localKey = addItemToDataManager(item);
            item.setKey(localKey);
            super.addItem(item);
        } catch (Throwable e) { 
            status = 1;
            Log.error(TAG, "Cannot save bookmark", e);
        }else{
            status = 1;
            Log.error(TAG_LOG, "Server is trying to add items for a one way sync! (syncMode: " + syncMode + ")");
        }
        return status;
    }

    /**
     * Every item is first parsed as a group, and only when that yields an empty group name is the
     * same content parsed as a note. A group gets the key "G-<id>" from the id gm.add returns; a
     * note gets its key from makeNoteKey with the id nm.add returns and the note's create date.
     */
    protected String addItemToDataManager(SyncItem item) throws Exception {
        // parse the incoming data
        String key = null;
        byte[] content = item.getContent();
        NoteGroup g = parseNoteGroup(content);
        if (!TextUtils.isEmpty(g.getGroupName())) {
            key = makeNoteGroupKey(gm.add(g));
        } else {
            Note c = parseNote(content);
            key = NoteManager.makeNoteKey(nm.add(c), c.getCreatedate());
            Log.error(TAG, "use the old inteface the key is " + key);
        }
        return key;
    }

        private Note parseNote(byte[] xml) throws ParseException {
            Note c = new Note();
            c.setXml(xml);
            return c;
        }

    protected NoteGroup parseNoteGroup(byte[] xml) throws ParseException {
        NoteGroup g = new NoteGroup();
        g.setXml(xml);
        return g;
    }

    protected Enumeration createJoinedEnumeration(Enumeration notegroupsEnum, Enumeration notesEnum) {
        Enumeration joinedenumeration = new JoinedEnumerationNoteGroupsFirst(notegroupsEnum, notesEnum, this);
        return joinedenumeration;
    }

    /**
     * For a local id of 17 both overloads give "G-17", which getGroupId turns back into "17" by
     * dropping the first two characters.
     */
    public String makeNoteGroupKey(String localId) {
        String key = "G-" + localId;
        return key;
    }
    
    public String makeNoteGroupKey(long localId) {
        String key = "G-" + localId;
        return key;
    }


    /**
     * Returns 0 on success and 500 when parsing or the manager update throws. Returns 1 without
     * touching data when the sync mode is 202 or 203. The key prefix decides whether the group
     * manager or the note manager handles the item.
     */
    public int updateItem(SyncItem item) {
        int status;
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
        }

        if(syncMode != 203 && syncMode != 202)
        try {
            boolean isgroup = isGroup(item.getKey());
            if (isgroup) {
                NoteGroup g = parseNoteGroup(item.getContent());
                String groupid = getGroupId(item.getKey());
                gm.update(groupid, g);
            } else {
                Note c = parseNote(item.getContent());
                String localid = getNoteId(item.getKey());
                nm.update(localid, c);
            }
            super.updateItem(item);
            status = 0;
        } catch (Throwable t) {
            status = 500;
            Log.error(TAG_LOG, "Cannot update note ", t);
        }else{
            status = 1;
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
        }
        return status;

    }

    /**
     * The local delete comes first; if it throws, 500 is returned and the tracker is not told.
     * After a successful delete, an item with STATE_DELETED goes to the tracker. The status
     * becomes 0 only if the tracker reports it removed and otherwise stays 500.
     */
    public int deleteItem(String key) {
        int status = 500;
        boolean isgroup = isGroup(key);
        if (isgroup) {
            try {
                String groupId = getGroupId(key);
                gm.delete(groupId);
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot delete notegroup " + key, e);
                return status;
            }
        } else {
            try {
                String noteLocalId = getNoteId(key);
                nm.delete(noteLocalId);
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot delete note", e);
                return status;
            }
        }
        SyncItem item = new SyncItem(key, getType(), SyncItem.STATE_DELETED, null);
        boolean removed = tracker.removeItem(item);
        if (removed)
            status = 0;
        return status;
    }

    /**
     * Returns a copy of the item whose content is the XML of the stored group or note. Any
     * failure, including a key that does not parse, ends as SyncException 400.
     */
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        try {
            boolean isgroup = isGroup(item.getKey());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (isgroup) {
                String groupId = getGroupId(item.getKey());
                NoteGroup g = gm.load(groupId);
                g.toXml(os);
            } else {
            		String noteTile = "";
            		String noteid = "";
            		try {
                    noteid = getNoteId(item.getKey());
                    Note c = nm.load(noteid);
                    noteTile = c.getTitle();
                    // When nm.uploadMemoFiles returns a non-empty list for this note id, the list
                    // is attached and its first entry's fileUrl becomes the miniature path.
                    ArrayList<MutimediaInfo.MutimediaData> list = nm.uploadMemoFiles(c.getNoteId());
                    if (list != null && list.size() > 0) {
                        c.setMutiamediaInfoData(list);
                        c.setMiniaturePath(list.get(0).fileUrl);
                    }
                    c.toXml(os);
            		} catch (Exception e) {
            		    Log.error(TAG, "the note id is " + noteid + "------------");
            		    Log.error(TAG, "the note title is: " + noteTile + "------------");
                    Log.error(TAG, "the errot is " + e.getMessage());
                    // The original exception survives only as a logged message; this IOException
                    // is caught below and turned into the SyncException.
                    throw new IOException("Invalid  key");
                }
            }
            SyncItem res = new SyncItem(item);
            res.setContent(os.toByteArray());
            os.flush();
            os.close();
            return res;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot get note content for " + item.getKey(), t);
            throw new SyncException(400, "Cannot get note content");
        }

    }

    /**
     * A null or empty key is not a group; any other key starting with "G" is, whatever its second
     * character.
     */
    public boolean isGroup(String key) {
        return !TextUtils.isEmpty(key) && key.startsWith("G");
    }

    private boolean isGroup(SyncItem item) {
        return !TextUtils.isEmpty(item.getKey()) && item.getKey().startsWith("G");
    }

    /**
     * Throws IllegalArgumentException for keys not starting with 'G' and skips exactly one
     * character after it, so "G-17" gives "17".
     */
    public String getGroupId(String luid) {
        if (luid.charAt(0) != 'G')
            throw new IllegalArgumentException("Illegal group luid " + luid);
        return luid.substring(2);
    }

    /**
     * Drops the first two characters and keeps the text up to the next dash, so "N-42-1700" gives
     * "42"; a key with no further dash yields the whole remainder.
     */
    public String getNoteId(String luid) {
        if (luid.charAt(0) != 'N') {
            throw new IllegalArgumentException("Illegal note luid " + luid);
        }
        String[] splitstr = luid.substring(2).split("-");
        return splitstr[0];

    }

    /**
     * The refresh broadcast goes out before the superclass finishes the sync.
     */
    public void endSync() throws SyncException {
        Intent i = new Intent("com.zenlalio.android.memo.ACTION_REFRESH");
        context.sendBroadcast(i);
        super.endSync();
    }

    /**
     * With both managers present, the enumeration is built from the group keys as first argument
     * and the note keys as second. An IOException from either manager becomes SyncException 400.
     */
    public Enumeration getAllItemsKeys() throws SyncException {
        Enumeration res;
        if (gm != null && nm != null)
            try {
                Enumeration e2 = nm.getAllKeys();
                Enumeration e1 = gm.getAllKeys();
                res = createJoinedEnumeration(e1, e2);
            } catch (IOException e) {
                Log.error(TAG_LOG, "Cannot get all keys", e);
                throw new SyncException(400, "Cannot get all keys");
            }
        else
            res = super.getAllItemsKeys();
        return res;
    }

    /**
     * Adds the group count only when a group manager exists, with -1 marking its absence: 10 notes
     * and 3 groups give 13, while 10 notes and no group manager give 10. An IOException becomes
     * SyncException 400.
     */
    public int getAllItemsCount() {
        int tot, gn;
        try {
            tot = nm.getAllCount();
            gn = gm != null ? gm.getAllCount() : -1;
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot get all count", e);
            throw new SyncException(400, "Cannot get all keys count");

        }
        if (gn != -1)
            tot += gn;
        return tot;
    }

    @Override
    public void insertMapping(Map<String, String> mapping) {
    }

    @Override
    public String createDataFile(int dataCount, String sence) {
        return null;
    }

    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public void deleteMappings() throws IOException {
    }

    @Override
    public String getC2SMapping(SlowSyncReport syncStatus) {
        return null;
    }

    @Override
    public void insertData(int flag, String type, List<String> datas, int totalCount,
            String sence, SlowSyncReport syncStatus) {
    }

    @Override
    public void slowSyncEnd() throws SyncException {
    }

    @Override
    public void syncFailed() throws SyncException {
    }

    @Override
    public void updateData(int flag, String type, List<String> datas, int totalCount,
            String sence, SlowSyncReport syncStatus) {
    }

    /**
     * Stops any upload still running in the note manager and does nothing when no manager was set.
     */
    public void shutdown() {
        if (nm != null) {
            nm.stopUpload();
        }
    }
}
