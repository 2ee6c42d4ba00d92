package com.gallavio.sync.source.pim.notec;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * A SyncSource for notes and note groups.
 */
public class NoteSyncSourceC extends PIMSyncSource<NoteC> {

    private static final String TAG_LOG = "NoteSyncSourceC";

    /**
     * nm handles notes and gm handles groups. With the first constructor gm stays null, and
     * getAllItemsKeys then falls back to the base class.
     */
    protected NoteManagerC nm = null;
    protected NoteGroupManagerC gm = null;
    protected DeviceInfoUtil.CpuInfo lastcpuinfo = null;
    private Context mContext;

    public NoteSyncSourceC(SourceConfig config, ChangesTracker info, Context context, Configuration configuration, AppSyncSource appSource, NoteManagerC nm) {
        super(config, info, context, configuration, appSource, nm);
        this.nm = nm;
        this.gm = null;
        mContext = context;
    }

    public NoteSyncSourceC(SourceConfig config, ChangesTracker info, Context context, Configuration configuration, AppSyncSource appSource, NoteManagerC nm, NoteGroupManagerC gm) {
        super(config, info, context, configuration, appSource, nm);
        this.nm = nm;
        this.gm = gm;
        mContext = context;
    }

    @Override
    public void beginSync(int syncMode, boolean resetTracker)
            throws SyncException {
        // The note and group managers are switched to the same store, memo or plain, before
        // super.beginSync runs.
        if(DbUtil.isMemoType(mContext)){
            nm.NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_MEMO_URI;
            nm.noteType = 1;
            nm.isNoteMemo = true;

            if (gm != null) {
                gm.isMemoGroup = true;
                gm.NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_MEMO_URI;
            }

        }else{
            nm.NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_URI;
            nm.noteType = 0;
            nm.isNoteMemo = false;

            if (gm != null) {
                gm.isMemoGroup = false;
                gm.NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_URI;
            }
        }
        // These two flags are only ever set to true in this method and never cleared, so once set
        // they stay set for later syncs.
        if (DbUtil.isHasLocationInMemo(mContext)) {
            nm.isHasLocation = true;
        }
        if (gm != null && DbUtil.isHasSecurityInMemo(mContext)) {
            gm.isHasSecrityFlag = true;
        }

        super.beginSync(syncMode, resetTracker);
        // The group name and id maps are rebuilt after super.beginSync. An IOException is only
        // printed, so the sync goes on with whatever the maps then hold.
        nm.groupandidHashMap.clear();
        nm.idandgroupHashMap.clear();
        try {
			nm.getGroupNameAndId();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Adds an item from the server.
     * @param item SyncItem
     * @return 0 if the insertion succeeded, 1 otherwise.
     */
    @Override
    public int addItem(SyncItem item) {

        if(Log.isLoggable(2)) Log.info(TAG_LOG, "New item " + item.getKey() + " from server.");
        int ret = 1;
        // Modes 202 and 203 are one-way, so a server add is refused with 1. Any Throwable while
        // saving also gives 1.
        if(syncMode == 203 || syncMode == 202) {
            // should not be called in one way sync
            Log.error(TAG_LOG, "Server is trying to add items for a one way sync! (syncMode: " + syncMode + ")");
        } else {

            try {
                // The key is replaced by the local one before super.addItem sees the item.
                item.setKey( addItemToDataManager(item) );
                super.addItem(item);
                ret = 0;
            } catch(Throwable e) {
                Log.error(TAG_LOG, "Cannot save note!", e);
            }

        }

        return ret;
    }

    protected String addItemToDataManager(SyncItem item) throws Exception {
        String key = null;
        // first see if this is a note group item
        byte[] itemContent = item.getContent();
        // Every item is first parsed as a group. A non-empty group name marks it as one; otherwise
        // the same bytes are parsed again as a note.
        NoteGroupC tempNoteGroup = parseNoteGroup(itemContent);
        if(!TextUtils.isEmpty(tempNoteGroup.getGroupName())) { // this is a group :
            // Group keys take the form "G-<id>", so id 7 gives "G-7". Note keys come from
            // NoteManagerC.makeNoteKey and include the creation date.
            key = makeNoteGroupKey(gm.add(tempNoteGroup));
        }else { // not a note group, try note
            NoteC note = parseNote(itemContent);

            key = NoteManagerC.makeNoteKey(nm.add(note), note.getCreatedate());
            Log.error(TAG_LOG, "use the old inteface the key is "+key);
        }
        return key;
    }

    private NoteC parseNote(byte[] itemContent) throws ParseException {
        NoteC note = new NoteC();
        note.setXml(itemContent);
        return note;
    }

    protected NoteGroupC parseNoteGroup(byte[] itemContent) throws ParseException {
        NoteGroupC notegroup = new NoteGroupC();
        notegroup.setXml(itemContent);
        return notegroup;
    }

    public String makeNoteGroupKey(String groupId) {
        return "G-" + groupId;
    }

    public String makeNoteGroupKey(long groupId) {
        return "G-" + groupId;
    }

    /**
     * Updates an item on the device.
     * @param item SyncItem
     * @return 0 if the update succeeded, 1 if the sync is one way,
     *         500 for any other error.
     */
    @Override
    public int updateItem(SyncItem item) {

        if(Log.isLoggable(2))Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
        int ret;
        if(syncMode == 203 || syncMode == 202) {
            // should not be called in one way sync
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            ret = 1;
        } else {

            try {
                // Group or note is decided by the key prefix here, not by parsing the content as
                // addItem does.
                if(isGroup(item.getKey())) {
                    NoteGroupC note = parseNoteGroup(item.getContent());
                    String id = getGroupId(item.getKey());
                    gm.update(id, note);
                }else {
                    NoteC note = parseNote(item.getContent());
                    String id = getNoteId(item.getKey());
                    nm.update(id, note);
                }
                super.updateItem(item);
                ret = 0;
            } catch(Throwable e) {
                Log.error(TAG_LOG, "Cannot update note ", e);
                ret = 500;
            }

        }

        return ret;
    }


    /**
     * Deletes an item from the device.
     * @param key the key of the item
     * @return 0 if the deletion succeeded, 500 otherwise.
     */
    @Override
    public int deleteItem(String key) {

        int ret = 500;
        // If the manager throws, 500 is returned without touching the tracker. Otherwise the
        // result of tracker.removeItem decides between 0 and 500.
        if(isGroup(key)) {
            try {
                String id = getGroupId(key);
                gm.delete(id);
            } catch(Exception e) {
                Log.error(TAG_LOG, "Cannot delete notegroup " + key, e);
                return ret;
            }
        }else {
            try {
                String id = getNoteId(key);
                nm.delete(id);
            } catch(Exception e) {
                Log.error(TAG_LOG, "Cannot delete note", e);
                return ret;
            }
        }
        SyncItem deletedItem = new SyncItem(key, getType(), SyncItem.STATE_DELETED, null);
        if(tracker.removeItem(deletedItem)) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Get the item to send. The item already contains all the required information
     * provided by getKeyAndState plus other meta informations.
     *
     * It's up to the source adapter to set own content to the input item.
     *
     * @param item SyncItem
     * @return SyncItem the item with its content, or a copy marked with
     *         the error code "-1" if the note could not be read
     * @throws SyncException if there is any error
     */
    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        try {
            boolean isNoteGroup = isGroup(item.getKey());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if(isNoteGroup) {
                String id = getGroupId(item.getKey());
                NoteGroupC noteGroup = gm.load(id);
                noteGroup.toXml(os);
            }else {
                String title = "";
                String id = "";
                try {
                    id = getNoteId(item.getKey());
                    NoteC note = nm.load(id);
                    title = note.getTitle();
                    //begin to upload the file to the server with the interface
                    ArrayList<MutimediaInfoC.MutimediaDataC> lmutimedia = nm.uploadMemoFiles(note.getNoteId());
                    if( lmutimedia != null && lmutimedia.size() > 0) {
                        note.setMutiamediaInfoData(lmutimedia);
                        note.setMiniaturePath(lmutimedia.get(0).fileUrl);
                    }
                    // A script is uploaded only when its path is neither null nor empty.
                    if ( note.getScrpt_path() != null && !note.getScrpt_path().equals("")) {
                        note.setScript_url(nm.uploadScriptFiles(note.getScrpt_path()));
                    }
                    note.toXml(os);
                } catch (Exception e) {
                    Log.error(TAG_LOG, "the note id is " + id+"------------");
                    Log.error(TAG_LOG, "the note title is: "+title+"------------");
                    Log.error(TAG_LOG, "the errot is "+e.getMessage());
                    SyncItem retItem2 = new SyncItem(item);
                    retItem2.setRetryMark("-1");
                    return retItem2;
                }

            }
            SyncItem retItem = new SyncItem(item);
            retItem.setContent(os.toByteArray());
            os.flush();
            os.close();
            return retItem;
        } catch (Throwable e) {
            Log.error(TAG_LOG, "Cannot get note content for " + item.getKey(), e);
            throw new SyncException(400, "Cannot get note content");
        }
    }

    /**
     * Return the next item in the source. Items whose content could not be
     * read are skipped while more items remain.
     *
     * @return SyncItem the next item to be read from the source
     * @throws SyncException if there is any error
     */
    @Override
    public SyncItem getNextItem() throws SyncException {

        if (allItems == null) {
            throw new SyncException(400, "Internal error: allItems not initialized");
        }
        SyncItem item = null;

        // Items marked "-1" are skipped. If the last remaining key is marked, that marked item is
        // still returned. Null comes back only when no keys are left at the start.
        while(allItems.hasMoreElements()) {
            String key = (String)allItems.nextElement();
            item = new SyncItem(key);
            item.setState(SyncItem.STATE_NEW);
            item = getItemContent(item);
            if(item.getRetryMark() == null || !item.getRetryMark().equals("-1")) {
                break;
            }
        }
        return item;
    }

    /**
     * Return the next new item in the source. Items whose content could not
     * be read are skipped while more items remain.
     *
     * @return SyncItem the next item to be read from the source
     * @throws SyncException if there is any error
     */
    @Override
    public SyncItem getNextNewItem() throws SyncException {

        if (newItems == null) {
            throw new SyncException(400, "Internal error: newItems not initialized");
        }

        SyncItem item = null;

        // The skipping rule is the same as in getNextItem: a marked last item is returned, and
        // null only when the enumeration is already empty.
        while(newItems.hasMoreElements()) {
            String key = (String)newItems.nextElement();
            item = new SyncItem(key);
            item.setState(SyncItem.STATE_NEW);
            item = getItemContent(item);
            if(item.getRetryMark() == null || !item.getRetryMark().equals("-1")) {
                break;
            }
        }
        return item;
    }

    /**
     * Return the next updated item in the source. Items whose content could
     * not be read are skipped while more items remain.
     *
     * @return SynItem the next changed item to be read from the source
     * @throws SyncException if there is any error
     */
    @Override
    public SyncItem getNextUpdatedItem() throws SyncException {

        if (updItems == null) {
            throw new SyncException(400, "Internal error: updItems not initialized");
        }

        SyncItem item = null;

        // The skipping rule is the same as in getNextItem.
        while(updItems.hasMoreElements()) {
            String key = (String)updItems.nextElement();
            item = new SyncItem(key);
            item.setState(SyncItem.STATE_UPDATED);
            item = getItemContent(item);
            if(item.getRetryMark() == null || !item.getRetryMark().equals("-1")) {
                break;
            }
        }
        return item;
    }

    /*
     * use the 'G' pos to judge the group
     */
    public boolean isGroup(String key) {
        // A null or empty key is not a group; any key starting with 'G' is.
        return !TextUtils.isEmpty(key) && key.startsWith("G");
    }
/*
 * use the 'G' pos to judge the group
 */
    private boolean isGroup(SyncItem item) {
        return !TextUtils.isEmpty(item.getKey()) && item.getKey().startsWith("G");
    }

    /**
     * Strips "G-", so "G-7" gives "7". An empty luid throws StringIndexOutOfBoundsException from
     * charAt.
     */
    public String getGroupId(String luid) {
        if (luid.charAt(0) != 'G') {
            throw new IllegalArgumentException("Illegal group luid " + luid);
        }
        return (luid.substring(2));
    }

    /**
     * Strips "N-" and keeps the part up to the next '-', so "N-34-abc" gives "34".
     */
    public String getNoteId(String luid) {
        if (luid.charAt(0) != 'N') {
            throw new IllegalArgumentException("Illegal note luid " + luid);
        }
        return (luid.substring(2).split("-")[0]);
    }

    /**
     * Called just after the synchronization is finished.
     * Override for details close operations.
     */
    @Override
    public void endSync() throws SyncException {
        Intent intent = new Intent("com.zenlalio.android.memo.ACTION_REFRESH");
        context.sendBroadcast(intent);
        super.endSync();
    }

    @Override
    public Enumeration getAllItemsKeys() throws SyncException {
        Enumeration joinedEnumeration = null;
        // With both managers present, group keys are enumerated before note keys.
        if (gm != null && nm != null) {
            try {
                Enumeration en = nm.getAllKeys();
                joinedEnumeration = createJoinedEnumeration(gm
                        .getAllKeys(), en);
            } catch (IOException e) {
                Log.error(TAG_LOG, "Cannot get all keys", e);
                throw new SyncException(400,
                        "Cannot get all keys");
            }
        } else {
            joinedEnumeration = super.getAllItemsKeys();
        }
        return joinedEnumeration;
    }

    protected Enumeration createJoinedEnumeration(Enumeration groups,
            Enumeration notes) {
        return new JoinedEnumerationNoteGroupsFirstC(groups,
                notes, this);
    }

    @Override
    public int getAllItemsCount() {
        try {
            int allCount = nm.getAllCount();
            int groupCount = gm != null ? gm.getAllCount() : -1;
            // A group count of -1 is not added, so the total then counts notes only.
            if (groupCount != -1) {
                allCount += groupCount;
            }
            return allCount;
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot get all count", e);
            throw new SyncException(400,
                    "Cannot get all keys count");
        }
    }


    /**
     * The slow-sync mapping and data-file hooks below are left empty or return null for this
     * source.
     */
    @Override
    public String getC2SMapping(SlowSyncReport report) {
        return null;
    }

    @Override
    public void insertMapping(Map<String, String> maps) {

    }

    @Override
    public String createDataFile(int syncmode, String account) {
        return null;
    }

    @Override
    public void insertData(int num, String luid, List<String> maps2,
            int summarySize, String account, SlowSyncReport report) {

    }

    @Override
    public void updateData(int num, String luid, List<String> maps2,
            int summaryType, String account, SlowSyncReport report) {

    }

    @Override
    public void deleteMappings() throws IOException {

    }

    /**
     * Stops any uploads nm has in progress. Does nothing when nm is null.
     */
    public void shutdown() {
        if(nm != null) {
            nm.stopUpload();
        }
    }

    @Override
    public void deleteAll() throws IOException {

    }

    @Override
    public void syncFailed() throws SyncException {

    }

    @Override
    public void slowSyncEnd() throws SyncException {

    }
}
