/*
 * Connects local notes and note groups to the sync engine, sending each server add, update or
 * delete to the group manager or the note manager according to the key prefix, "G" for groups and
 * "N" for notes. Outgoing items are read through getItemContent, which serializes the group or
 * note to XML. beginSync has to run before the other calls because it points both managers at the
 * memo or plain group URI, sets feature flags, and reloads the note manager's group name and id
 * maps. The getNext methods skip any item whose note content failed to load. endSync sends a
 * refresh broadcast before it finishes.
 */
package com.gallavio.sync.source.pim.note;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class NoteSyncSource extends PIMSyncSource<Note> {

    private static final String TAG_LOG = "NoteSyncSource";
    private static final String TAG = "NoteSyncSource";
    
    /**
     * The note manager is required by every path. The group manager is null when the six-argument
     * constructor is used, and in that case getAllItemsKeys falls back to the superclass key list.
     */
    protected NoteManager  nm = null;
    protected NoteGroupManager gm = null;
    
    protected DeviceInfoUtil.CpuInfo lastcpuinfo = null;
    
    /**
     * Kept so that beginSync can ask DbUtil which group URI and optional memo features this device
     * has.
     */
    private Context mContext;

    public NoteSyncSource(SourceConfig config,
            ChangesTracker syncHandler,
            Context context,
            Configuration configuration,
            AppSyncSource appSource,
            NoteManager nm) {
        super(config, syncHandler, context, configuration, appSource, nm);
        this.nm = nm;
        this.gm = null;
        this.mContext = context;
    }

    public NoteSyncSource(SourceConfig config,
            ChangesTracker syncHandler,
            Context context,
            Configuration configuration,
            AppSyncSource appSource,
            NoteManager nm,
            NoteGroupManager gm) {
        super(config, syncHandler, context, configuration, appSource, nm);
        this.nm = nm;
        this.gm = gm;
        this.mContext = context;
    }
    
    @Override
    public void beginSync(int syncMode, boolean useId) throws SyncException {
    	
    	// Both managers are switched to the same group URI. noteType (1 for memo, 0 otherwise) and
    	// the two memo flags are set to match that choice, so the managers never disagree about
    	// the table in use.
    	if(DbUtil.isMemoType(mContext)){ 
    		nm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
            nm.noteType = 1;
            nm.isNoteMemo = true;
            gm.isMemoGroup = true;
            gm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
    	}else{ 
    		nm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
            nm.noteType = 0;
            nm.isNoteMemo = false;
            gm.isMemoGroup = false;
            gm.NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
    	}
    	
    	// The location and security flags are only ever set to true here and are never reset to
    	// false by this method.
    	if(DbUtil.isHasLocationInMemo(mContext)){ 
    		nm.isHasLocation = true;
    	}
    	
    	if(DbUtil.isHasSecurityInMemo(mContext)){ 
    		gm.isHasSecrityFlag = true;
    	}
    	
        super.beginSync(syncMode, useId);
        // The group maps are cleared and refilled after super.beginSync, so each sync starts with
        // the name and id pairs read fresh by getGroupNameAndId. If that call throws IOException,
        // the exception is printed and the sync goes on with maps that may be empty or only partly
        // filled.
        nm.groupandidHashMap.clear();
    	nm.idandgroupHashMap.clear();
        try {
			nm.getGroupNameAndId();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    	
    /**
     * Adds an item received from the server to the synchronization source.
     */
    @Override
    public int addItem(SyncItem item) {
        String errorMsg = "Cannot save bookmark";

        if (Log.isLoggable(2)) {
            Log.info(TAG, "New item "+item.getKey()+ " from server.");
        }

        // The status starts at 1 (failure) and becomes 0 only after storing succeeds. It stays 1
        // for the one-way modes 203 and 202, and also when storing throws.
        int status = 1;

        if (syncMode != 203 && syncMode != 202) {
            try {
                // The server key is replaced with the local key before super.addItem, so the item
                // passed on carries the key that the managers assigned.
                item.setKey(addItemToDataManager(item));
                super.addItem(item);
                status = 0;
            } catch (Throwable t) {
                Log.error(TAG, errorMsg, t);
            }
        }
        else {
            Log.error(TAG, "Server is trying to add items for a one way sync! " +
                    "(syncMode: "+syncMode+")");
        }

        return status;
    }
    
    /**
     * The content is parsed first as a group. A non-empty group name means it is a group, and the
     * key is "G-" plus the new id, so gm.add returning 7 gives "G-7". Otherwise the same bytes are
     * parsed as a note, and the key is built from the new note id and the note's creation date.
     */
    protected String addItemToDataManager(SyncItem item) throws Exception {
        final byte[] content = item.getContent();
        String key;
        final NoteGroup noteGroup = parseNoteGroup(content);
        if (!TextUtils.isEmpty(noteGroup.getGroupName())) {
            key = makeNoteGroupKey(gm.add(noteGroup));
        } else {
            final Note note = parseNote(content);
            key = NoteManager.makeNoteKey(nm.add(note), note.getCreatedate());
            Log.error(TAG, "use the old inteface the key is " + key);
        }
        return key;
    }

    private Note parseNote(byte[] item) throws ParseException {
        final Note note = new Note();
        note.setXml(item);

        return note;
    }
    
    protected NoteGroup parseNoteGroup(byte[] item) throws ParseException {
        final NoteGroup noteGroup = new NoteGroup();
        noteGroup.setXml(item);
        return noteGroup;
    }

    /**
     * Produces the form that getGroupId undoes by dropping the first two characters, so 12 becomes
     * "G-12" and goes back to "12".
     */
    public String makeNoteGroupKey(String id) {
        return "G-" + id;
    }
    
    public String makeNoteGroupKey(long id) {
        return "G-" + id;
    }
    
    /**
     * Overwrite the item of the underlying database
     */
    @Override
    public int updateItem(SyncItem item) {
        int status;

        if (Log.isLoggable(2)) {
            Log.info(TAG, "Updated item "+item.getKey()+ " from server.");
        }

        // One-way modes 203 and 202 reject updates with status 1. A manager or parse failure gives
        // 500, and success gives 0.
        if (syncMode != 203 && syncMode != 202) {
            try {
                // The key prefix decides the manager. The id passed to it is the key with its
                // prefix removed.
                if (isGroup(item.getKey())) {
                    final NoteGroup noteGroup = parseNoteGroup(item.getContent());
                    final String noteGroupId = getGroupId(item.getKey());
                    gm.update(noteGroupId, noteGroup);
                } else {
                    final Note note = parseNote(item.getContent());
                    final String noteId = getNoteId(item.getKey());
                    nm.update(noteId, note);
                }
                super.updateItem(item);
                status = 0;
            } catch (Throwable t) {
                status = 500;
                Log.error(TAG, "Cannot update note ", t);
            }
        }
        else {
            status = 1;
            Log.error(TAG, "Server is trying to update items for a one way sync! " +
                    "(syncMode: "+syncMode+")");
        }

        return status;
    }

    /**
     * Delete the item of the underlying database
     */
    @Override
    public int deleteItem(String key) {
        // If the manager throws, 500 is returned and the tracker is left unchanged. After a
        // successful local delete, the status becomes 0 only if the tracker confirms it removed
        // the key.
        int status = 500;

        if (isGroup(key)) {
            try {
                final String noteGroupId = getGroupId(key);
                gm.delete(noteGroupId);
            } catch (final Exception e) {
                Log.error(TAG, "Cannot delete notegroup " + key, e);
                return status;
            }
        } else {
            try {
                final String noteId = getNoteId(key);
                nm.delete(noteId);
            } catch (final Exception e) {
                Log.error(TAG, "Cannot delete note", e);
                return status;
            }
        }
        // The item is built in the deleted state with no content, so that the tracker treats it as
        // a removal and not as a new or changed entry.
        final SyncItem tempSyncItem = new SyncItem(key, getType(), SyncItem.STATE_DELETED, null);
        if (tracker.removeItem(tempSyncItem)) {
            status = 0;
        }
        return status;
    }

    /**
     * Fills the content of the input syncItem with the content of the local
     * note or note group.
     *
     * @param syncItem
     * @return a syncItem containing the content of the local item
     */
    @Override
    protected SyncItem getItemContent(SyncItem syncItem) throws SyncException {
        SyncItem toReturn = null;
        try {
        	boolean isNoteGroup = isGroup(syncItem.getKey());
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (isNoteGroup) {
                final String noteGroupId = getGroupId(syncItem.getKey());
                final NoteGroup noteGroup = gm.load(noteGroupId);
                noteGroup.toXml(os);
            } else {
            	// Both values start empty so that the log lines in the catch block show whatever
            	// was read before the failure.
            	String luid = "";
            	String title = "";
            	try {
				    luid = getNoteId(syncItem.getKey());
                    Note note = nm.load(luid);
                    title = note.getTitle();
                    // The first uploaded media file is used as the note's miniature
                    ArrayList<MutimediaInfo.MutimediaData> mArrayList = nm.uploadMemoFiles(note.getNoteId());
                    if(mArrayList != null && mArrayList.size() > 0) {
                        note.setMutiamediaInfoData(mArrayList);
                        note.setMiniaturePath(mArrayList.get(0).fileUrl);
                    }
                    note.toXml(os);
                } catch (Exception e) {
                	Log.error(TAG, "the note id is " + luid + "------------");
                	Log.error(TAG, "the note title is: " + title + "------------");
                	Log.error(TAG, "the errot is " + e.getMessage());
                	// A failed note load does not abort the sync. The copy comes back with no
                	// content and retry mark "-1", which getNextItem, getNextNewItem and
                	// getNextUpdatedItem treat as a signal to skip it. A failed group load falls
                	// through to the outer catch and becomes SyncException 400.
                	toReturn = new SyncItem(syncItem);
                	toReturn.setRetryMark("-1");
                	return toReturn;
                }
            }
            // A new SyncItem is returned, so the caller's item is never given content.
            toReturn = new SyncItem(syncItem);
            toReturn.setContent(os.toByteArray());
            os.flush();
            os.close();
        } catch (final Throwable t) {
            Log.error(TAG, "Cannot get note content for " + syncItem.getKey(), t);
            throw new SyncException(400,
                    "Cannot get note content");
        }
        return toReturn;
    }
    
    /**
     * Return the next item according to the enumeration of all the items
     *
     * @return item the next item or null if there are no more data
     */
    @Override
    public SyncItem getNextItem() throws SyncException {
        SyncItem toReturn = null;
        // The loop keeps taking keys until one loads. For example, if N-1 fails and N-2 loads, N-2
        // is returned. The method returns null only when the enumeration runs out.
        if (allItems == null) {
            throw new SyncException(400,
                    "Internal error: allItems not initialized");
        }
        while (allItems.hasMoreElements()) {
            String key = (String)allItems.nextElement();
            SyncItem item = new SyncItem(key);
            // Items from the full enumeration are marked as new operations, the same as those from
            // getNextNewItem.
            item.setOperation('N');
            toReturn = getItemContent(item);
            if (toReturn.getRetryMark() != null && toReturn.getRetryMark().equals("-1")) {
                toReturn = null;
                continue;
            }
            break;
        }
        return toReturn;
    }

    /**
     * Return the next item according to the enumeration of new items
     *
     * @return item the next new item or null if there are no more
     * data
     */
    @Override
    public SyncItem getNextNewItem() throws SyncException {
        SyncItem toReturn = null;
        // Works the same way as getNextItem, but walks the new-item keys.
        if (newItems == null) {
            throw new SyncException(400,
                    "Internal error: newItems not initialized");
        }
        while (newItems.hasMoreElements()) {
            String key = (String)newItems.nextElement();
            SyncItem item = new SyncItem(key);
            item.setOperation('N');
            toReturn = getItemContent(item);
            if (toReturn.getRetryMark() != null && toReturn.getRetryMark().equals("-1")) {
                toReturn = null;
                continue;
            }
            break;
        }
        return toReturn;
    }

    /**
     * Return the next item according to the enumeration of updated items
     *
     * @return item the next updated item or null if there are no
     * more data
     */
    @Override
    public SyncItem getNextUpdatedItem() throws SyncException {
        SyncItem toReturn = null;
        // Works the same way as getNextItem, but walks the updated-item keys and marks each one
        // 'U'.
        if (updItems == null) {
            throw new SyncException(400,
                    "Internal error: updItems not initialized");
        }
        while (updItems.hasMoreElements()) {
            String key = (String)updItems.nextElement();
            SyncItem item = new SyncItem(key);
            item.setOperation('U');
            toReturn = getItemContent(item);
            if (toReturn.getRetryMark() != null && toReturn.getRetryMark().equals("-1")) {
                toReturn = null;
                continue;
            }
            break;
        }
        return toReturn;
    }
    
    /**
     * A null or empty key counts as a note, not a group, because TextUtils.isEmpty returns true
     * for both.
     */
    public boolean isGroup(String key) {
        return !TextUtils.isEmpty(key) && key.startsWith("G");
    }
    
    private boolean isGroup(SyncItem syncItem) {
        return !TextUtils.isEmpty(syncItem.getKey()) && syncItem.getKey().startsWith("G");
    }
    
    /**
     * Strips the two-character prefix, so "G-12" gives "12". A key whose first character is not
     * 'G' throws IllegalArgumentException.
     */
    public String getGroupId(String key) {
        if (key.charAt(0) != 'G') {
            throw new IllegalArgumentException("Illegal group luid " + key);
        }
        return key.substring(2);
    }

    /**
     * Keeps only the part before the next dash, so "N-5-300" becomes "5-300" after the prefix is
     * cut and then "5". Any key not starting with 'N' throws.
     */
    public String getNoteId(String key) {
        if (key.charAt(0) != 'N') {
            throw new IllegalArgumentException("Illegal note luid " + key);
        }
        return key.substring(2).split("-")[0];
    }
    
    /**
     * Asks the memo application to refresh, then ends the sync.
     */
    @Override
    public void endSync() throws SyncException {
    	// The broadcast goes out before super.endSync, so the memo application is told to refresh
    	// at the end of every sync that reaches this method.
    	Intent ma = new Intent("com.zenlalio.android.memo.ACTION_REFRESH");
    	context.sendBroadcast(ma);
        super.endSync();
    }


    @Override
    public void syncFailed() throws SyncException {
        // Nothing to do
    }

    @Override
    public void slowSyncEnd() throws SyncException {
        
    }

    @Override
    public void insertMapping(Map<String, String> map) {
        
    }

    @Override
    public String createDataFile(int mode, String key) {
        return null;
    }

    @Override
    public void insertData(int type, String key, List<String> data,int mode,String line, SlowSyncReport slowSyncReport) {
        
    }

    @Override
    public void updateData(int type, String key, List<String> data,int mode,String temclientmap, SlowSyncReport slowSyncReport) {
        
    }

    @Override
    public String getC2SMapping(SlowSyncReport slowSyncReport) {
        return null;
    }
    
    @Override
    public void deleteAll() throws IOException {

    }

    @Override
    public Enumeration getAllItemsKeys() throws SyncException {
        // Without both managers there is nothing to join, so the superclass enumeration is used as
        // it is.
        if(gm == null || nm == null){
            return super.getAllItemsKeys();
        }
        
        try {
            // Both enumerations are fetched before they are joined. An IOException from either one
            // ends the call as SyncException 400.
            final Enumeration noteKeys = nm.getAllKeys();
            final Enumeration groupKeys = gm.getAllKeys();  
            return createJoinedEnumeration(groupKeys, noteKeys);
        } catch (IOException e) {
            Log.error(TAG, "Cannot get all keys", e);
            throw new SyncException(400,
                    "Cannot get all keys");
        }
    }

    protected Enumeration createJoinedEnumeration(Enumeration groupKeys,
            Enumeration noteKeys) {
        return new JoinedEnumerationNoteGroupsFirst(groupKeys, noteKeys, this);
    }

    @Override
    public void deleteMappings() throws IOException {
        
    }


    /**
     * The total is notes plus groups, but a group count of -1 is left out. For example, 10 notes
     * and 3 groups give 13, while 10 notes and -1 give 10.
     */
    @Override
    public int getAllItemsCount() {
        try {
            final int allNotes = nm.getAllCount();
            final int allGroups = gm.getAllCount();
            if (allGroups != -1) {
                return allNotes + allGroups;
            }
            return allNotes;
        } catch (IOException e) {
            Log.error(TAG, "Cannot get all count", e);
            throw new SyncException(400,
                    "Cannot get all keys count");
        }
    }
    
    
    /**
     * Stops the note manager's uploads. When no note manager is set, this does nothing.
     */
    public void shutdown() {
        if(nm != null){
            nm.stopUpload();
        }
    }
}
