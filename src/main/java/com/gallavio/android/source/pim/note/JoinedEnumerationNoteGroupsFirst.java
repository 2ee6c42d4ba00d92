package com.gallavio.android.source.pim.note;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A helper class to allow the computation of an enumeration of notes:
 * it first enumerates items in the first enumeration first,
 * and then items in the second enumeration.
 */
public class JoinedEnumerationNoteGroupsFirst implements Enumeration {
    private Enumeration notegroupsEnum;
    private Enumeration notesEnum;
    private NoteSyncSource ss;

    /**
     * true if the next element to be returned must be retrived from
     * the notesEnum enumeration, false if from notegroupsEnum enumeration
     */
    private boolean nextIsNote; 

    public JoinedEnumerationNoteGroupsFirst(Enumeration notegroupsEnum, Enumeration notesEnum, NoteSyncSource ss) {
        this.notegroupsEnum = notegroupsEnum;
        this.notesEnum = notesEnum;
        this.ss = ss;
        this.nextIsNote = false;
    }

    public boolean hasMoreElements() {
        // True while either enumeration still has items.
        return notegroupsEnum.hasMoreElements() || notesEnum.hasMoreElements();
    }

    public Object nextElement() {
        // Once the group enumeration throws NoSuchElementException, the flag switches and every
        // later call reads notes directly. Elements must be Strings.
        if (nextIsNote == false) {
            try {
                String key = (String)notegroupsEnum.nextElement();
                return key;
            } catch (NoSuchElementException e) {
                nextIsNote = true;
            }
        }
        String key = (String)notesEnum.nextElement();
        return key;
    }

}
