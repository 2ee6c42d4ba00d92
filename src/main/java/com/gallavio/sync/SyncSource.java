package com.gallavio.sync;

import com.zalrelor.android.sync.business.SlowSyncReport;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A source of items the engine synchronizes: it hands out the local changes and applies the
 * server's. The slow-sync methods (createDataFile, insertData, ...) serve the file protocol of
 * sync.business.
 */
public interface SyncSource {

    String getName();

    SourceConfig getConfig();

    String getType();

    String getSourceUri();

    int getSyncMode();

    void beginSync(int syncMode, boolean resume) throws SyncException;

    void endSync() throws SyncException;

    void syncFailed() throws SyncException;

    void cancel();

    SyncItem getNextItem() throws SyncException;

    SyncItem getNextNewItem() throws SyncException;

    SyncItem getNextUpdatedItem() throws SyncException;

    SyncItem getNextDeletedItem() throws SyncException;

    void applyChanges(Vector items) throws SyncException;

    void setItemStatus(String key, int status) throws SyncException;

    SyncAnchor getSyncAnchor();

    void setSyncAnchor(SyncAnchor anchor);

    SyncListener getListener();

    void setListener(SyncListener listener);

    SyncResultEvent getSyncEvent();

    void setSyncEvent(SyncResultEvent event);

    SyncFilter getFilter();

    void setFilter(SyncFilter filter);

    void setServerItemsNumber(int number);

    int getServerItemsNumber();

    int getClientItemsNumber();

    String createDataFile(int size, String scene);

    String getC2SMapping(SlowSyncReport report);

    void insertMapping(Map<String, String> mappings);

    void deleteMappings() throws java.io.IOException;

    void deleteAll() throws java.io.IOException;

    void slowSyncEnd() throws SyncException;

    void insertData(int status, String contentType, List<String> data, int dataFlag, String scene, SlowSyncReport report);

    void updateData(int status, String contentType, List<String> data, int dataFlag, String scene, SlowSyncReport report);
}
