/*
 * Presents a note version tracker and a note group tracker as a single change tracker. Calls that
 * carry a key are sent to one of them by asking the sync source whether the key is a group.
 * Lifecycle calls go to both trackers, counts are summed, and the change enumerations are joined
 * with the group enumeration passed first. setSyncSource must be called before setItemStatus,
 * removeItem or the enumeration getters, because they cast the inherited ss field to
 * NoteSyncSource.
 */
package com.gallavio.sync.source.pim.note;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.TrackableSyncSource;

import java.util.Enumeration;
import java.util.Hashtable;

public class NotesAndGroupsVersionCacheTracker extends AbstractTracker implements ChangeTracker{
	private final String LOG_TAG = "NoteAndGroupsVersionCacheTracker";
	
	private NoteVersionCacheTracker noteTracker;
	private NoteGroupVersionCacheTracker groupTracker;
	
	/**
	 * Create a tracker that combines the note tracker and the note group tracker.
	 */
	public NotesAndGroupsVersionCacheTracker(Context context, NoteVersionCacheTracker noteTracker, NoteGroupVersionCacheTracker groupTracker) {
		super();
		this.noteTracker = noteTracker;
		this.groupTracker = groupTracker;
	}

	@Override
	public void begin(int compareMode, boolean compareMD5) throws TrackerException {
		// The group tracker begins before the note tracker here, while reset and end call the note
		// tracker first.
		groupTracker.begin(compareMode, compareMD5);
		noteTracker.begin(compareMode, compareMD5);
	}

	/**
	 * The status is addressed to the group tracker or to the note tracker,
	 * depending on the key.
	 */
	@Override
	public void setItemStatus(String key, int status) throws TrackerException {
		Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);

		// Uses the inherited ss set by setSyncSource. A source that is not a NoteSyncSource makes
		// this cast throw.
		if (((NoteSyncSource) ss).isGroup(key)) {
			groupTracker.setItemStatus(key, status);
		} else {
			noteTracker.setItemStatus(key, status);
		}				
	}

	public void setItemsStatus(Hashtable<String, Integer> keys) throws TrackerException {
	}

	@Override
	public boolean removeItem(SyncItem newItemData) throws TrackerException {
		
		String key = newItemData.getKey();
		
		if(((NoteSyncSource) ss).isGroup(key)){
			return groupTracker.removeItem(newItemData);
		}else{
			return noteTracker.removeItem(newItemData);
		}
	}

	@Override
	public void setSyncSource(TrackableSyncSource ss) {
		noteTracker.setSyncSource(ss);
		groupTracker.setSyncSource(ss);
		// Stored here as well, because this tracker does its own key dispatch.
		this.ss = ss;
	}

	@Override
	public void reset() throws TrackerException {
		noteTracker.reset();
		groupTracker.reset();
	}

	@Override
	public void end() throws TrackerException {
		noteTracker.end();
		groupTracker.end();
	}

	@Override
	public int getNewItemsCount() throws TrackerException {
		// Sums both trackers, so 3 new notes and 1 new group give 4.
		return noteTracker.getNewItemsCount() + groupTracker.getNewItemsCount();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration getNewItems() throws TrackerException {
		Enumeration notes = noteTracker.getNewItems();
		Enumeration groups = groupTracker.getNewItems();
		// Both sub-enumerations are fetched before joining, with the groups passed in the first
		// position.
		return new JoinedEnumerationNoteGroupsFirst(groups, notes, (NoteSyncSource) ss);
	}

	@Override
	public int getDeletedItemsCount() throws TrackerException {
		return noteTracker.getDeletedItemsCount() + groupTracker.getDeletedItemsCount();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration getDeletedItems() throws TrackerException {
		Enumeration notes = noteTracker.getDeletedItems();
		Enumeration groups = groupTracker.getDeletedItems();
		return new JoinedEnumerationNoteGroupsFirst(groups, notes, (NoteSyncSource) ss);
	}

	@Override
	public int getUpdatedItemsCount() throws TrackerException {
		return noteTracker.getUpdatedItemsCount() + groupTracker.getUpdatedItemsCount();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration getUpdatedItems() throws TrackerException {
		Enumeration notes = noteTracker.getUpdatedItems();
		Enumeration groups = groupTracker.getUpdatedItems();
		return new JoinedEnumerationNoteGroupsFirst(groups, notes, (NoteSyncSource) ss);
	}

	@Override
	public void empty() throws TrackerException {
		noteTracker.empty();
		groupTracker.empty();
	}

	@Override
	public boolean hasChanges() {
		// Short-circuits, so the group tracker is not asked when the note tracker already reports
		// changes.
		return noteTracker.hasChanges() || groupTracker.hasChanges();
	}

	@Override
	public ChangeTracker.ChangeCount getChangeCount() {
		// Returns a new counter whose fields each add the note and group values, for example 2
		// deleted notes and 1 deleted group give 3.
		ChangeTracker.ChangeCount counter = new ChangeTracker.ChangeCount();
		ChangeTracker.ChangeCount notes = noteTracker.getChangeCount();
		ChangeTracker.ChangeCount groups = groupTracker.getChangeCount();
		
		counter.setNewItemsCount(notes.getNewItemsCount() + groups.getNewItemsCount());
		counter.setUpdatedItemsCount(notes.getUpdatedItemsCount() + groups.getUpdatedItemsCount());
		counter.setDeletedItemsCount(notes.getDeletedItemsCount() + groups.getDeletedItemsCount());
		
		return counter;
	}
	
	
}
