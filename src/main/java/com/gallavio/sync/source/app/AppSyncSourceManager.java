package com.gallavio.sync.source.app;

import com.zalrelor.android.dao.configration.Customization;

import java.util.Enumeration;
import java.util.Vector;

/** The registry of the application's sources. */
public class AppSyncSourceManager {

    protected Customization customization;
    private final Vector<AppSyncSource> sources = new Vector<AppSyncSource>();

    public AppSyncSourceManager() {
    }

    public AppSyncSourceManager(Customization customization) {
        this.customization = customization;
    }

    public synchronized void registerSource(AppSyncSource source) {
        AppSyncSource old = getSource(source.getName());
        if (old != null) {
            sources.remove(old);
        }
        sources.addElement(source);
    }

    public synchronized AppSyncSource getSource(String name) {
        for (AppSyncSource s : sources) {
            if (s.getName() != null && s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    public synchronized AppSyncSource getSource(int id) {
        for (AppSyncSource s : sources) {
            if (s.getId() == id) {
                return s;
            }
        }
        return null;
    }

    public synchronized Enumeration getRegisteredSources() {
        return new Vector<AppSyncSource>(sources).elements();
    }

    public synchronized int getSourcePosition(int id) {
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
