package com.gallavio.sync.source.pim.notec;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.TrackableSyncSource;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>NotesAndGroupsVersionCacheTrackerC</code> combines a
 * <code>NoteVersionCacheTrackerC</code> and a
 * <code>NoteGroupVersionCacheTrackerC</code>.
 */
public class NotesAndGroupsVersionCacheTrackerC extends AbstractTracker implements ChangeTracker {
    
	private final String  LOG_TAG    = "NotesAndGroupsVersionCacheTrackerC";
    private NoteVersionCacheTrackerC    noteTracker  ;
    private NoteGroupVersionCacheTrackerC groupTracker ;
    
    public NotesAndGroupsVersionCacheTrackerC(Context c ,NoteVersionCacheTrackerC noteTracker, NoteGroupVersionCacheTrackerC groupTracker) {
        super();
        this.noteTracker = noteTracker;
        this.groupTracker = groupTracker;
    }
    

    
    /**
    * Begins the group tracker and then the note tracker.
    * 
    * @param syncMode the sync mode.
    * @param newSync whether a new sync is started.
    */
    @Override
    public void begin(int syncMode, boolean newSync) throws TrackerException {
    	// Groups begin before notes.
    	groupTracker.begin(syncMode, newSync);
    	noteTracker.begin(syncMode, newSync);
    }   

    
    /**
     * Set the status of an item, identified by a key, included in a sync.
     * 
     * @param key the key of the item.
     * @param status the status of the item.
     */
    @Override
    public void setItemStatus(String key, int status) throws TrackerException  {
     // 此处需要区分一下当前setItemStatus是group还是note

			Log.trace("[CacheTracker.setItemStatus] "+key+","+status);
			// Needs ss from setSyncSource to be a NoteSyncSourceC, or the cast throws. The key
			// alone decides which tracker receives the status.
			boolean isGroup =((NoteSyncSourceC) ss).isGroup(key);
			if(isGroup){
				groupTracker.setItemStatus(key, status);
			}
		
			else{
				noteTracker.setItemStatus(key, status);

    	}
    }
    public void setItemsStatus(Hashtable<String, Integer> statuses) throws TrackerException {
    }
    /**
     * Remove an item from the group tracker or the note tracker.
     * 
     * @param item the item to remove.
     */
    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
    	boolean result = false;
    	// 此处需要区分一下当前removeItem是group还是note
    	String key =item.getKey();
    	boolean isGroup=((NoteSyncSourceC) ss).isGroup(key);		
    	// Uses the same key test as setItemStatus so that removal reaches the tracker that
    	// recorded the item.
    	result= isGroup ? groupTracker.removeItem(item):noteTracker.removeItem(item);
        return result;
    }	

    /**
     * Set the sync source on both trackers and on this tracker.
     */
    @Override
    public void setSyncSource(TrackableSyncSource ss)  {
    	noteTracker.setSyncSource(ss);
    	groupTracker.setSyncSource(ss);
        // Kept here as well, because routing and the joined enumerations cast it to
        // NoteSyncSourceC.
        this.ss = ss;
    }
    
    /**
     * Reset both trackers.
     */
    @Override
    public void reset() throws TrackerException {
    	// Notes are reset before groups, the reverse of begin.
    	noteTracker.reset();
    	groupTracker.reset();
    }
    
    /**
     * End both trackers.
     */
    @Override
    public void end()throws TrackerException  {
    	noteTracker.end();
    	groupTracker.end();
    }
    
    @Override
    public int getNewItemsCount() throws TrackerException  {
    	// The combined count is the sum of both trackers, and the same holds for deleted and
    	// updated counts.
    	return noteTracker.getNewItemsCount()+groupTracker.getNewItemsCount();
    }
    
    @Override
    public Enumeration getNewItems() throws TrackerException  {
    	// groups are enumerated before notes
    	Enumeration notes =noteTracker.getNewItems();
    	Enumeration groups =groupTracker.getNewItems();    	
    	return new JoinedEnumerationNoteGroupsFirstC(groups,notes,(NoteSyncSourceC)ss);
    }
    
    @Override
    public int getDeletedItemsCount() throws TrackerException  {
    	return noteTracker.getDeletedItemsCount()+groupTracker.getDeletedItemsCount();
    }
            
    @Override
    public Enumeration getDeletedItems() throws TrackerException  {
    	
    	Enumeration notes =noteTracker.getDeletedItems();
    	Enumeration groups =groupTracker.getDeletedItems();
    	// The group enumeration goes first, as in getNewItems.
    	return new JoinedEnumerationNoteGroupsFirstC(groups,notes,(NoteSyncSourceC)ss);
    }
    
    @Override
    public int getUpdatedItemsCount() throws TrackerException  {
    	return noteTracker.getUpdatedItemsCount()+groupTracker.getUpdatedItemsCount();
    }
            
    @Override
    public Enumeration getUpdatedItems() throws TrackerException  {
    	Enumeration notes =noteTracker.getUpdatedItems();
    	Enumeration groups =groupTracker.getUpdatedItems();
    	return new JoinedEnumerationNoteGroupsFirstC(groups,notes,(NoteSyncSourceC)ss);
    }
    
    @Override
    public void empty() throws TrackerException  {
    	noteTracker.empty();
    	groupTracker.empty();
    }
    
    @Override
    public boolean hasChanges() {
        return noteTracker.hasChanges()||groupTracker.hasChanges();
    }
    
    @Override
    public ChangeTracker.ChangeCount getChangeCount() {
    
        // Each counter is summed field by field. For example, 2 new notes and 1 new group give
        // 3 new items.
        ChangeTracker.ChangeCount changeCount = new ChangeTracker.ChangeCount();
        ChangeTracker.ChangeCount noteCount =noteTracker.getChangeCount();
        ChangeTracker.ChangeCount groupCount =groupTracker.getChangeCount();
        changeCount.setNewItemsCount(noteCount.getNewItemsCount()+groupCount.getNewItemsCount());
        changeCount.setUpdatedItemsCount(noteCount.getUpdatedItemsCount()+groupCount.getUpdatedItemsCount());
        changeCount.setDeletedItemsCount(noteCount.getDeletedItemsCount()+groupCount.getDeletedItemsCount());
        return changeCount;
    }    
    
}
