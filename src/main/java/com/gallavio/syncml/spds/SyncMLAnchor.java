package com.gallavio.syncml.spds;

import com.gallavio.sync.SyncAnchor;

/** Last/next anchor pair of a source. */
public class SyncMLAnchor implements SyncAnchor {

    private long last;
    private long next;

    public SyncMLAnchor() {
    }

    public long getLast() { return last; }
    public void setLast(long last) { this.last = last; }
    public long getNext() { return next; }
    public void setNext(long next) { this.next = next; }

    public void reset() {
        last = 0;
        next = 0;
    }

    /** Serialized form "last,next" for the configuration store. */
    public String format() {
        return last + "," + next;
    }

    public void parse(String s) {
        if (s == null || s.indexOf(',') < 0) { reset(); return; }
        int i = s.indexOf(',');
        last = Long.parseLong(s.substring(0, i));
        next = Long.parseLong(s.substring(i + 1));
    }
}
