/*
 * Merges two key enumerations into one and returns every element of the group enumeration before
 * any element of the note enumeration. Each element is cast to String. The switch from groups to
 * notes happens lazily, inside nextElement, when the group enumeration runs out.
 */
package com.gallavio.sync.source.pim.note;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class JoinedEnumerationNoteGroupsFirst implements Enumeration {

    private Enumeration notegroupsEnum;
    private Enumeration notesEnum;
    private NoteSyncSource ss;
    /**
     * Starts false. It becomes true the first time the group enumeration throws
     * NoSuchElementException. From then on, nextElement reads only from the note enumeration.
     */
    private boolean nextIsNote;

    public JoinedEnumerationNoteGroupsFirst(Enumeration notegroupsEnum,
            Enumeration notesEnum,
            NoteSyncSource ss) {
        this.notegroupsEnum = notegroupsEnum;
        this.notesEnum = notesEnum;
        this.ss = ss;

        nextIsNote = false;
    }

    /**
     * Returns true while either source still has elements, so the answer stays correct before and
     * after the switch from groups to notes.
     */
    public boolean hasMoreElements() {
        return notegroupsEnum.hasMoreElements() ||
               notesEnum.hasMoreElements();
    }

    /**
     * Detects the end of the groups only by catching their NoSuchElementException. A non-String
     * element throws ClassCastException. Once both sources are empty, the exception from the note
     * enumeration reaches the caller.
     */
    public Object nextElement() {
        // first cycle through the notegroups
        if(nextIsNote == false) {
            try {
                return (String)notegroupsEnum.nextElement();
            } catch (NoSuchElementException e) {
                nextIsNote = true;
            }
        }
        // then give out notes
        return (String)notesEnum.nextElement();
    }

}
