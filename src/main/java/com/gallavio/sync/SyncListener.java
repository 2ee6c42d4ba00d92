package com.gallavio.sync;

/**
 * This listener is invoked during the sync for each specific event. The inner
 * <code>SyncML</code>, <code>Sync</code> adapter use an implementation of this
 * interface to communicate global sync activities.
 */
public interface SyncListener {
    /**
     * Results and states share one contiguous int range starting at SUCCESS, 128, and running to
     * 177 with no value used twice, so any code passed to a listener maps back to exactly one
     * constant. A new code belongs at the next unused value, 178, because reusing a literal would
     * make two constants indistinguishable in a comparison or switch.
     */
    public static final int SUCCESS = 128;
    
    /* Error codes */
    /**
     * Invalid Credential error code.
     */
    public final static int INVALID_CREDENTIALS             = 129;

    /**
     * Forbidden error code.
     */
    public final static int FORBIDDEN_ERROR                 = 130;
    /**
     * These values follow FORBIDDEN_ERROR with no gaps. Inserting a code in the middle does not
     * renumber anything, so every later literal would need checking for clashes.
     */
    public final static int CONN_NOT_FOUND                  = 131;
    public final static int SERVER_READ_ERROR 	            = 132;
    public final static int SERVER_WRITE_ERROR 	            = 133;
    public final static int CLIENT_ERROR                    = 134;
    public final static int ACCESS_ERROR                    = 135;

    public final static int DATA_NULL                       = 136;
    public final static int ILLEGAL_ARGUMENT                = 137;
    public final static int SERVER_ERROR                    = 138;

    public final static int SERVER_BUSY                   	= 139;
    public final static int BACKEND_ERROR                   = 140;
    public final static int BACKEND_AUTH_ERROR              = 141;
    public final static int URI_NOT_FOUND_ERROR             = 142;

    /**
     * These are distinct from SERVER_READ_ERROR and SERVER_WRITE_ERROR, 132 and 133. A test
     * against one pair never matches the other pair.
     */
    public final static int READ_SERVER_RESPONSE_ERROR      = 143;  	
    public final static int WRITE_SERVER_REQUEST_ERROR      = 144;
    public final static int SERVER_CONNECTION_REQUEST_ERROR = 145;

    public final static int CONNECTION_BLOCKED_BY_USER      = 146;
    /**
     * SMART_SLOW_SYNC_UNSUPPORTED, 147, lies outside the block of slow-sync codes from 170 to 177.
     * A range check over that block will not catch it.
     */
    public final static int SMART_SLOW_SYNC_UNSUPPORTED     = 147; 
    /**
     * CANCELLED, 148, is a separate value from STATUS_ABORT, 159, and STATUS_CANCELING, 162. Code
     * that reacts to a stopped sync must compare against each value it means to handle.
     */
    public final static int CANCELLED                       = 148;
    public final static int GENERIC_ERROR                   = 149;

    public final static int ERROR_SENDING_ITEMS 			= 150;
    public final static int ERROR_RECEIVING_ITEMS 			= 151;
    public static final int COMPRESSED_RESPONSE_ERROR       = 152;
    public static final int SERVER_FULL_ERROR               = 153; 
    public static final int LOCAL_CLIENT_FULL_ERROR 		= 154;
    
    public static final int NOT_SUPPORTED 					= 155;
    public static final int SD_CARD_UNAVAILABLE				= 156;

    /**
     * From here on, progress states such as queuing and running are mixed with failures in the
     * same numbering. A value of 157 or more is therefore not by itself a state or an error, so
     * callers have to compare against the named constants rather than test a numeric range.
     */
    public final static int STATUS_QUEUING                  = 157;
    public final static int STATUS_RUNNING                  = 158;
	public final static int STATUS_ABORT					= 159;
	public final static int STATUS_INVALIDE_SOURCE			= 160;
	public final static int STATUS_NO_SOURCE				= 161;
	public final static int STATUS_CANCELING 				= 162;
	/**
	 * STATUS_NETWORK_NOT_AVAILABLE is separate from CONN_NOT_FOUND, 131. A check for a missing
	 * connection must cover both values if both can be reported.
	 */
	public static final int STATUS_NETWORK_NOT_AVAILABLE 	= 163;
	public static final int STATUS_TOKEN_OUT_TIME 			= 164;
	public static final int STATUS_NO_DATA_CHANGED 			= 165;
	public static final int GET_SOURCE_COUNT_ERROR 			= 166;
	public static final int FORMAT_JSON_ERROR 				= 167;
	public static final int PARSER_JSON_ERROR 				= 168;
	public static final int SCENE_UNKOWN_ERROR 				= 169;
	/**
	 * SLOW_SYNC_ERROR through SLOW_SYNC_INVALID_SOURCE, 170 to 177, form the slow-sync block.
	 * CANCEL_SLOW_SYNC_ERROR, 171, sits inside it, so a range test over the block also matches the
	 * cancel case.
	 */
	public static final int SLOW_SYNC_ERROR 				= 170;
	public static final int CANCEL_SLOW_SYNC_ERROR 			= 171;
	public static final int UPLOAD_MAPPING_ERROR 			= 172;
	public static final int SERVER_RETURN_MAPPING_STATUS_ERROR = 173;
	public static final int SLOW_SYNC_COUNT_ERROR 			  = 174;
	/**
	 * SLOW_SYNC_COUNT_IS_ZERO, 175, is a separate value from SLOW_SYNC_COUNT_ERROR, 174. A test
	 * for one does not cover the other.
	 */
	public static final int SLOW_SYNC_COUNT_IS_ZERO 		  = 175;
	public static final int SLOW_SYNC_SERVER_RET_FAILED 	  = 176;
	public static final int SLOW_SYNC_INVALID_SOURCE 		  = 177;
    
	
    /**
     * This constant indicates that the number of items to send to the server
     * cannot be determined.
     */
    public final static int ITEMS_NUMBER_UNKNOWN            = -1;
    
    /**
     * Called at the beginning of a sync session.
     */
    void startSession();
    
    /**
     * Called when the syncronization is actually started.
     * @param mode the specific sync mode used.
     * @param config the sync configuration
     */
    boolean startSyncing(int mode, Object config);
    
    /**
     * Called when the dialogue with the server starts.
     * @param sourceId the id of the source
     * @param sourceName the source's name
     */
    void onBeginSync(String sourceId, String sourceName);
    
    /**
     * Called with the initialization is done for the specific source
     * @param sourceId the id of the source
     * @param sourceName the source's name
     */
    void onInitSync(String sourceId, String sourceName);
    
    /**
     * The sync is started at the given syncMode but we are not yet connecting
     */
    void syncStarted(int syncMode);
    
    /**
     * The client tries to establish the connection with the server.
     */
    void startConnecting();
    
    /**
     * The connection is established.
     */
    void endConnecting(int result);
    
    /**
     * The client starts sending data to the server.
     * 
     * @param serverAlertedSM the server alerted sync type
     * @param numAdded number of items to be sent to the server as ADD
     * @param numModified  number of items to be sent to the server as REPL
     * @param numDeleted number of items to be sent to the server as DEL
     */
    void startSending(int serverAlertedSM, int numAdded,
                      int numModified, int numDeleted);
    
    /**
     * Client ended sending data to the server.
     * @param result the result of the data submission
     */
    void endSending(int result) ;
    
    /**
     * Server starts sending data to the client.
     * @param serverAlertedSM the server alerted sync type
     * @param totalServerSentItems the total number of items the server is going 
     * to send to the phone, or SyncListener.ITEMS_NUMBER_UNKNOWN if it is not
     * known
     */
    void startReceiving(int serverAlertedSM, int totalServerSentItems);
    
    /**
     * Server ended sending data to the client
     * @param result the result of the data submission
     */
    void endReceiving(int result);
    
    /**
     * Client starts to send an added item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param dueSize the number of bytes to transfer
     */
    void itemAddSendingStarted(String source, String itemKey, long dueSize);
    
    /**
     * Client has sent in the network current bytes of an added item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param sentBytes the current number of bytes transfered so far
     */
    void itemAddSendingProgress(String source, String itemKey, long sentBytes);

    /**
     * Client ended sending an added item.
     * @param source the syncml source of the items
     * @param itemKey the item key
     */
    void itemAddSendingEnded(String source, String itemKey);
    
    /**
     * Client starts to send a replaced item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param dueSize the number of bytes to transfer
     */
    void itemReplaceSendingStarted(String source, String itemKey, long dueSize);
    
    /**
     * Client has sent in the network current bytes of a replaced item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param sentBytes the current number of bytes transfered so far
     */
    void itemReplaceSendingProgress(String source, String itemKey,
                                    long sentBytes);
    
    /**
     * Client ended sending a replaced item.
     * @param source the syncml source of the items
     * @param itemKey the item key
     */
    void itemReplaceSendingEnded(String source, String itemKey);
    
    /**
     * Client has sent a deleted item.
     * @param item the deleted item
     */
    void itemDeleteSent(SyncItem item);
    
    /**
     * Server starts to send an added item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param dueSize the number of bytes to transfer
     */
    void itemAddReceivingStarted(String source, String itemKey, long dueSize);
    
    /**
     * Server has sent current bytes of an added item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param dueSize the number of bytes transfered so far
     */
    void itemAddReceivingProgress(String source, String itemKey,
    		long dueSize);

    /**
     * Server ended sending an added item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     */
    void itemAddReceivingEnded(String source, String itemKey);
    
    /**
     * @param item the item deleted
     */
    void itemDeleted(SyncItem item);

    /**
     * Server starts to send a replaced item.
     * @param source the syncml source of the items
     * @param itemKey the item key
     * @param totalBytes the number of bytes to transfer
     */
    void itemReplaceReceivingStarted(String source, String itemKey,
                                     long totalBytes);
    
    /**
     * Server has sent current bytes of a replaced item.
     * @param source the syncml source of the item
     * @param itemKey the item key
     * @param currentTotal the number of bytes transfered so far
     */
    void itemReplaceReceivingProgress(String source, String itemKey,
                                   long currentTotal);
    
    /**
     * Called when the server ended sending a replaced item. It closes the
     * itemReplaceReceivingStarted and itemReplaceReceivingProgress calls for the same source and
     * itemKey.
     */
    void itemReplaceReceivingEnded(String source, String itemKey);

    /**
     * Called when the syncing is actually finished
     */
    void endSyncing();
 
    /**
     * Called when the client is finalizing the sync.
     */
    void startFinalizing();

    /**
     * Called when the client finalization is done
     */
    void endFinalizing();

    /**
     * Called at the end of the sync session.
     * @param syncReport the sync report
     */
    void endSession(SyncReport syncReport);

    /**
     * Called when the dialogue with the server ends.
     * @param sourceId the id of the source
     * @param sourceName the source's name
     */
    void onEndSync(String sourceId, String sourceName);
    
     /**
     * Called with the progress is updated of the specific source
     * @param sourceId the id of the source
     * @param sourceName the source's name
     * @param direction the direction of the transfer
     * @param progress the http send/received http level progress
     */
    void onProgress(String sourceId, String sourceName, String direction, int progress);
    
    /**
     * Server has sent us some items to update locally.
     * 
     * @param syncMode the sync mode
     * @param sourceId the id of the source for which items are sent
     * @param sourceName the sync source name
     * @param totalNumberOfItem the total number of items to be received
     */
    void onClientDataChanged(int syncMode, String sourceId, String sourceName,
                                 int totalNumberOfItem);
    
    /**
     * Client has some items to send to the server.
     *
     * @param syncMode the type of sync
     * @param sourceId the id of the source for which items are sent
     * @param sourceName the name of the source for which items are sent
     * @param totalNumber the total number of items to be sent
     */
    void onServerDataChanged(int syncMode, String sourceId, String sourceName,
                                 int totalNumber);
    
    /**
     * Client is processing file attachment
     *
     * @param itemType the item Type
     * @param key the key string of the attachment item
     * @param action the type of action
     * @param processedSize the current number of bytes have been uploaded or
     *                      downloaded
     */
    void onSyncAttachment(int itemType, String key, int action,
                              long processedSize);
}
