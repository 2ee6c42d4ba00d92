package com.gallavio.sync.source.pim;

import android.content.ContentResolver;
import android.content.Context;

import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.TrackableSyncSource;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.TimeCostBean;
import com.zalrelor.android.dao.configration.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A TrackableSyncSource over an AbstractDataManager: keys, counts and deletes go to the manager;
 * subclasses turn items into content and back.
 */
public abstract class PIMSyncSource<T> extends TrackableSyncSource {

    protected Context context;
    protected ContentResolver resolver;
    protected AbstractDataManager<T> dm;
    protected Configuration configuration;
    protected AppSyncSource appSource;
    public List<TimeCostBean> costList = new ArrayList<TimeCostBean>();

    public PIMSyncSource(SourceConfig config, ChangesTracker tracker, Context context,
            Configuration configuration, AppSyncSource appSource, AbstractDataManager dm) {
        super(config, tracker);
        this.context = context;
        this.resolver = context == null ? null : context.getContentResolver();
        this.configuration = configuration;
        this.appSource = appSource;
        this.dm = dm;
    }

    public AppSyncSource getAppSource() {
        return appSource;
    }

    public void addCost(TimeCostBean cost) {
        costList.add(cost);
    }

    public List<TimeCostBean> getCosts() {
        return costList;
    }

    @Override
    public void beginSync(int syncMode, boolean resume) throws SyncException {
        costList.clear();
        super.beginSync(syncMode, resume);
    }

    @Override
    public Enumeration getAllItemsKeys() throws SyncException {
        try {
            return dm.getAllKeys();
        } catch (IOException e) {
            throw new SyncException(400, "Cannot get all keys");
        }
    }

    @Override
    public int getAllItemsCount() throws SyncException {
        try {
            return dm.getAllCount();
        } catch (IOException e) {
            throw new SyncException(400, "Cannot count items");
        }
    }

    @Override
    public int deleteItem(String key) throws SyncException {
        try {
            dm.delete(key);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    @Override
    protected void deleteAllItems() throws SyncException {
        try {
            dm.deleteAll();
        } catch (IOException e) {
            throw new SyncException(400, "Cannot delete all items");
        }
    }

    @Override
    protected int addItem(SyncItem item) throws SyncException {
        return 1;
    }

    @Override
    protected int updateItem(SyncItem item) throws SyncException {
        return 1;
    }
}
