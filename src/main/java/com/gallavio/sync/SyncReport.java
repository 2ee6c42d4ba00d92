package com.gallavio.sync;

/** Report of one finished sync, handed to listeners and uploaded. */
public interface SyncReport {

    int getRequestedSyncMode();

    int getStatusCode();

    String getLocUri();

    String getRemoteUri();

    boolean getInterrupted();

    Throwable getSyncException();

    long getStartTime();

    long getEndTime();

    int getSentItemsCount();

    int getReceivedItemsCount();

    int getReceivedAddNumber();

    int getReceivedItemStatus(String key);

    int getReceivedReplaceNumber();

    int getReceivedDeleteNumber();

    int getSentAddNumber();

    int getSentReplaceNumber();

    int getSentDeleteNumber();

    int getNumberOfReceivedItemsWithError();

    int getNumberOfSentItemsWithError();

    int getReceivedResumedNumber();

    int getSentResumedNumber();

    String getTriggerType();

    void setTriggerType(String triggerType);

    String getNetworkType();

    void setNetworkType(String networkType);
}
