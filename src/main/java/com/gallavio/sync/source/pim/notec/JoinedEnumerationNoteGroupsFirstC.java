/*
 * Enumerates every group key before any note key. It keeps reading the group enumeration until
 * that throws NoSuchElementException, then switches permanently to notes. Elements are returned as
 * Strings.
 */
package com.gallavio.sync.source.pim.notec;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class JoinedEnumerationNoteGroupsFirstC implements Enumeration {
	private NoteSyncSourceC ss;
	private Enumeration notesEnum;
	private Enumeration notegroupsEnum;
	private boolean nextIsNote;
	
	public JoinedEnumerationNoteGroupsFirstC(Enumeration notegroupsEnum, Enumeration notesEnum, NoteSyncSourceC ss) {
		super();
		this.notegroupsEnum = notegroupsEnum;
		this.notesEnum = notesEnum;
		this.ss = ss;
		nextIsNote = false;
	}

	public boolean hasMoreElements() {
		return notegroupsEnum.hasMoreElements() || notesEnum.hasMoreElements();
	}

	public Object nextElement() {

		// Once groups are exhausted, the flag stays set and the group enumeration is never read
		// again. When both enumerations are empty, the note enumeration's exception reaches the
		// caller.
		if(!nextIsNote){
			try{
				String key = (String)notegroupsEnum.nextElement();
				return key;
			}catch(NoSuchElementException e){
				nextIsNote = true;
			}

		}
		String key = (String)notesEnum.nextElement();
		return key;

	}
}
