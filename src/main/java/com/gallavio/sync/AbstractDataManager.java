package com.gallavio.sync;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads and writes one kind of item (T) in the phone's content providers. Adds, updates and
 * deletes may be queued between beginTransaction and commit; commit returns the keys of the
 * added items in order.
 */
public abstract class AbstractDataManager<T> {

    protected Context context;
    protected ContentResolver resolver;

    public AbstractDataManager(Context context) {
        this.context = context;
        this.resolver = context == null ? null : context.getContentResolver();
    }

    protected String getAuthority() {
        return null;
    }

    public abstract T load(String key) throws IOException;

    public abstract String add(T item) throws IOException;

    public abstract void update(String key, T item) throws IOException;

    public abstract void delete(String key) throws IOException;

    public abstract void deleteAll() throws IOException;

    public abstract boolean exists(String key);

    public abstract Enumeration getAllKeys() throws IOException;

    public int getAllCount() throws IOException {
        int n = 0;
        for (Enumeration e = getAllKeys(); e != null && e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }

    public void beginTransaction() {
    }

    public Vector commit() throws IOException {
        return new Vector();
    }

    public Vector getSupportedProperties() {
        return null;
    }
}
