package com.zalrelor.android.sync.protocol;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Receives what ResponseParser reads from a server reply. */
public interface ResponseListener {

    void onStatus(String statusCode, String message, String dataCounts) throws IOException;

    /** A batch of items the server adds; status 0 for the first batch, 1 between, 2 for the last. */
    void onAddData(int status, String contentType, List<String> list);

    void onUpdateData(int status, String contentType, List<String> list);

    /** Local id to server id of the items the server stored. */
    void onMappings(Map<String, String> mappings);

    void onMappings(String dsType, Map<String, String> mappings);
}
