/*
 * Moves phone contact groups between the Android contacts provider and a sync session. For export,
 * createDataFile writes the account's non-deleted groups as vCard group items to a file, getData
 * builds the same text in memory, and both post progress events. For import, beginTransaction
 * creates the shared operation list, then add, update and delete queue provider operations into
 * it, flushing a batch whenever it reaches the commit threshold. commit applies what remains and
 * turns the results of queued inserts into new keys. Further public helpers edit group membership
 * rows and single groups directly through the resolver, outside that batch.
 */
package com.gallavio.sync.source.pim.cgroup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.common.codec.ContactGroup;
import com.gallavio.common.codec.vcard.VCardCgroupFormatter;
import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ContactGroupManager extends AbstractDataManager<ContactGroup> {  
    
    private static final String AND = " and ";

    private static final String EQUALS = " = ";

    /**
     * Selection fragment that limits a Data query to group membership rows; the membership helpers
     * combine it with data1 (the group id) and raw_contact_id.
     */
    private static final String GROUP_MIMETY = "mimetype = 'vnd.android.cursor.item/group_membership'";

    /**
     * Threshold to issue a commit to the database
     */
    private static final int COMMIT_THRESHOLD = 419;
    
    private static final int MAX_OPS_PER_BATCH = 499;
     
    /**
     * prepareBuilder compares the group id with this value; when they match, no _ID is put on the
     * operation.
     */
    private static final long PRIVATE_GROUP_ID = -1;
    
    /**
     * Assigned in the static block to the standard groups URI; deleteAll deletes through it.
     */
    private static final Uri CONTACT_GROUP_URI;

    
    /**
     * Stays false in this class, so prepareBuilder updates the first existing row and
     * loadFieldToMap keeps only the first row id per key.
     */
    private boolean multipleFieldsSupported = false;


    public static final String CONTACTS_AUTHORITY = "com.android.contacts";

    /**
     * Column name looked up by isExtendGroupFlag; add and prepareAllFields write it only when the
     * groups table has this column.
     */
    public static final String RINGTONE = "ringtone";

    /**
     * Column name for the SMS ring, checked and written together with RINGTONE.
     */
    public static final String SMSRING = "smsring";
    
    /**
     * Groups path under the contacts authority; the export and load queries read through it.
     */
    public static final Uri VIEW_GROUP_URI = Uri
			.parse("content://com.android.contacts/groups");
    
    private static final String TAG = "ContactGroupManager";
    
    private static final String GALLAVIO_SOURCE_ID_PREFIX = "gallavio-";

    // Control when run as a sync adapter or an activity
    private boolean callerIsSyncAdapter = true;

    // There are the performing batch operation
    protected StringBuffer accountSelection;
    /**
     * Pending operations shared by add, update and delete; commitSingleBatch applies them and
     * clears the list. It is created in beginTransaction, so beginTransaction must run before any
     * of those calls.
     */
    protected ArrayList<ContentProviderOperation> ops;
    /**
     * Resolver taken from the context by the constructor; the batch path and the export queries go
     * through it.
     */
    protected ContentResolver resolver;

    // Used to set the backreferences between different ContentProviderOpertion-s
    protected int allItemsCount = 0;
    /**
     * Index in ops of the insert most recently queued by add.
     */
    protected int lastAddBackReferenceId = 0;
    /**
     * Keys of groups inserted during the current transaction, in the order add was called;
     * beginTransaction replaces it.
     */
    protected Vector newKeys = null;
    
    private Context context;
    /**
     * Starts true and is reset by initData from isExtendGroupFlag; add and prepareAllFields write
     * the ring columns only while it is true.
     */
    private  boolean groupFlag = true;
    
    

    /**
     * Rewrites the client cgroup source file and returns its path, or null after an error. Each
     * group that has a title or a note becomes a vCard item between ITEMS_BEGIN and ITEMS_END, and
     * each item is written to the stream as soon as it is formatted. dataCount scales the
     * progress; when it is zero, progress stays at zero and no event is posted.
     */
    public String createDataFile(int dataCount, String syncProtocol,
			SyncResultEvent resultEvent) {
		Cursor cursor = null;
		DataOutputStream outStream = null;
		String file = null;
		// Clears any earlier cancel, so only a cancel during this run stops the loop.
		isCancel = false;
		try {
			if (accountSelection == null || accountSelection.equals("")) {
				accountSelection = DbUtil.getContactAccountSelection(context);
			}
			StringBuffer cvlStr = new StringBuffer();

			cvlStr.append(accountSelection);
			// The deleted filter is appended straight after the account selection, with no
			// separator added here.
			cvlStr.append(Groups.DELETED).append("=").append("0");

			cursor = resolver.query(VIEW_GROUP_URI, null,
					cvlStr.toString(), null, null);

			StringBuilder contactInfo = new StringBuilder();
			contactInfo.append("DATA_TYPE:text/x-vcard\r\n");

			outStream = null;

            String sourceType = "cgroup";
            String status = "client";

            file = CDataDefine.getSourceFileAbsPath(context,sourceType, status);


            // Any existing file is deleted and created again, so no output from an earlier export
            // remains.
            File fileOne = new File(file);
            if( !fileOne.exists() ){
                fileOne.createNewFile();
            }else{
                fileOne.delete();
                fileOne.createNewFile();
            }
            outStream = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(fileOne)));

			// The header is written first; if the cursor is null or empty, the file holds only
			// this header, with no ITEMS_BEGIN or ITEMS_END.
			outStream.write(contactInfo.toString().getBytes());
			contactInfo.setLength(0);

			if (cursor != null && cursor.moveToFirst()) {

				VCardCgroupFormatter formatter = new VCardCgroupFormatter(null,
						null);

				contactInfo.append(ResponseParser.ITEMS_BEGIN);

				outStream.write(contactInfo.toString().getBytes());
				contactInfo.setLength(0);

				ContactGroup contactGroup = null;
				int contactCnt = 0;

				int progress = 0;
				int lastProgress = 0;
				do {
					checkCancel();
					contactGroup = new ContactGroup();
					loadContactGroup(cursor, contactGroup);
					// loadContactGroup turns a null note into an empty string, so a group is
					// skipped only when its title is null or empty and its note is empty.
					if ((contactGroup.getGroupName() != null && !""
							.equals(contactGroup.getGroupName()))
							|| (contactGroup.getNote() != null && !""
									.equals(contactGroup.getNote()))) {
						contactInfo.append(
								formatter.format(contactGroup, null)).append(
								ResponseParser.ITEM_END);
						outStream.write(contactInfo.toString().getBytes());
						contactInfo.setLength(0);
						long id = contactGroup.getId();

						contactCnt++;
						// Example: with protocol "332", 5 groups written and dataCount 20,
						// progress is 5*40/20+10 = 20; with any other protocol it is 5*70/20+10 =
						// 27.
						if (dataCount != 0) {
							if (syncProtocol.equals("332")) {
								progress = contactCnt * 40 / dataCount + 10;
							} else {
								progress = contactCnt * 70 / dataCount + 10;
							}
						}
						// Post the progress only when it grew by more than 3
						if ((progress - lastProgress) > 3) {
							resultEvent.m = 1;
							resultEvent.n = "cgroup";
							resultEvent.y = syncProtocol;
							resultEvent.x = ResUtil.getStringByName(context,
									"zalrelor_process_local_data");
							resultEvent.q = progress;
							EventBus.getDefault().post(resultEvent);
							lastProgress = progress;
						}
					} else{
						Log.error(TAG, "createDataFile groupName and not both is empty!");
					}

				} while (cursor.moveToNext());
				// The closing marker is written only on the branch where the cursor had at least
				// one row.
				outStream.write(ResponseParser.ITEMS_END.getBytes());
			}
		} catch (SyncException e) {
			// A cancel ends the export as a cancel, not as a failed file.
			throw e;
		} catch (Exception e1) {
			// Errors are logged and no path is returned, so a partly written file is not used.
			Log.error(TAG, "createDataFile", e1);
			file = null;
		} finally {
			// The stream is flushed and closed even after an error, so the file on disk keeps
			// whatever was written, even though the path is not returned.
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return file;
	}

    
    /**
     * Builds the same header, items and markers as createDataFile, but in a StringBuilder that it
     * returns. totalCount drives the progress the same way dataCount does there. The catch below
     * handles every Exception, including the cancel thrown by checkCancel, so after an error or a
     * cancel the text built so far is returned.
     */
    public String getData(int blockSize, int blockIndex, final int totalCount,
                          String syncProtocol, SyncResultEvent syncResultEvent) {
    	isCancel = false;
    	
        Cursor cursor = null;
        StringBuilder contactInfo = new StringBuilder();
        try {

            // The same account and deleted filter as createDataFile and getAllCount, so deleted
            // groups are not sent and the count matches.
            if (accountSelection == null || accountSelection.equals("")) {
                accountSelection = DbUtil.getContactAccountSelection(context);
            }
            cursor = resolver.query(VIEW_GROUP_URI, null, accountSelection + Groups.DELETED + "=0", null,
                    null);
            
            long contactGroupId = -1;
            
            contactInfo.append("DATA_TYPE:text/x-vcard\r\n");
	
            if (cursor != null && cursor.moveToFirst()) {

                VCardCgroupFormatter formatter = new VCardCgroupFormatter(null, null);

                contactInfo.append(ResponseParser.ITEMS_BEGIN);
                
                ContactGroup contactGroup = null;
                int contactCnt = 0;
                int progress = 0;
                int lastProgress = 0;
                do {
                    checkCancel();
                    contactGroup = new ContactGroup();
                    loadContactGroup(cursor, contactGroup);
                    if ( ( contactGroup.getGroupName() != null && !"".equals(contactGroup.getGroupName()) ) 
                    		|| ( contactGroup.getNote() != null && !"".equals(contactGroup.getNote()))   ) {
                    contactInfo.append(formatter.format(contactGroup, null)).append(
                            ResponseParser.ITEM_END);
                   	// The group id is read only for the log line that follows.
                   	contactGroupId = contactGroup.getId();
                   	android.util.Log.e(TAG," ContactGroup id is: "+contactGroupId);
                    contactCnt++;
                    if (totalCount != 0) {
						if (syncProtocol.equals("332")) {
							progress = contactCnt * 40 / totalCount + 10;
						} else {
							progress = contactCnt * 70 / totalCount + 10;
						}
					}
					// Post the progress only when it grew by more than 3
					if ((progress - lastProgress) > 3) 
					{
						syncResultEvent.m = 1;
						syncResultEvent.n = "cgroup";
						syncResultEvent.y = syncProtocol;
						syncResultEvent.x = ResUtil.getStringByName(context,
								"zalrelor_process_local_data");
						syncResultEvent.q = progress;
						EventBus.getDefault().post(syncResultEvent);
						lastProgress = progress;
					}
                }else{
                	Log.error(TAG, "getData groupName and not both is empty!");
                }
                }while (cursor.moveToNext());
                // Added only when the cursor had rows; otherwise the result is just the DATA_TYPE
                // header.
                contactInfo.append(ResponseParser.ITEMS_END);
            } 

        } catch (Exception e1) {
            Log.error(TAG, "createDataFile", e1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return contactInfo.toString();
    }

    /**
     * Instantiate the manager. If callerIsSyncAdapter is true then the manager
     * is being used as a sync adapter, otherwise it runs as a standard manager.
     *
     * @param con
     * @param callerIsSyncAdapter
     */
    public ContactGroupManager(Context con, boolean callerIsSyncAdapter) {
    	// Stores the context, whose resolver serves every query and batch in this class, and the
    	// flag read by addCallerIsSyncAdapterFlag.
    	super(con);
        this.callerIsSyncAdapter = callerIsSyncAdapter;
        this.context = con;
        this.resolver = con.getContentResolver();
    }
    
    
    /**
     * context and resolver are set by both constructors.
     */
    public ContactGroupManager(Context con) {
    	// Delegates with the sync adapter flag set, so every URI built through
    	// addCallerIsSyncAdapterFlag carries the sync adapter parameter.
    	this(con, true);
    	this.context = con;
        this.resolver = con.getContentResolver();

    }

    /**
     * Checks whether the groups support ringtone and SMS ring, and loads the account selection
     */
    public void initData(){
        // Called from beginTransaction, so the column check and the account selection are
        // refreshed for each transaction.
        groupFlag = isExtendGroupFlag(context);
    	
        accountSelection = DbUtil.getContactAccountSelection(context);
    }

    
    @Override
    protected String getAuthority() {
    	return CONTACTS_AUTHORITY;
    }
    
    /**
     * Queries the groups table with a null projection only to read its column names. The names are
     * sorted first because binarySearch needs sorted input, and the result is true only when both
     * the ringtone and the SMS ring columns are present. A null cursor or any exception gives
     * false.
     */
    boolean isExtendGroupFlag(Context context) {

        Cursor cursor = null;
        boolean isExtend = false;
        try {

            cursor = context.getContentResolver().query(Groups.CONTENT_URI, null, null, null, null);
            if(null != cursor) {
                String[] columnNames = cursor.getColumnNames();
                Arrays.sort(columnNames);
                int ringIdx = Arrays.binarySearch(columnNames, RINGTONE);
                int smsIdx = Arrays.binarySearch(columnNames, SMSRING);
                if(ringIdx < 0 ||  smsIdx < 0) {
                    isExtend = false;
                } else {
                    isExtend = true;
                }
            }
        } catch(Exception e){
            Log.error(TAG,"isExtendGroupFlag",e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return  isExtend;
    }
    
    /**
     * Queues a hard delete of the group whose numeric id is guid. A batch at the threshold is
     * committed first, so ops never grows past COMMIT_THRESHOLD plus the operation being added. A
     * guid that is not a number raises IOException and queues nothing.
     */
    @Override
    public void delete(String guid) throws IOException {
    	
    	if (Log.isLoggable(4)) {
            Log.trace(TAG, "Deleting contact: " + guid);
        }

        /*
         * Check if we reached the commit threashold and in this case issue
         * a commit
         */
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }

        long contactGroupID;
        try {
        	contactGroupID = Long.parseLong(guid);
        } catch (Exception e) {
            Log.error(TAG, "Invalid item id " + guid, e);
            throw new IOException("Invalid item id");
        }

        // There is only a hard delete
        prepareHardDelete(contactGroupID);
    }

    /**
     * Queues an insert of a visible group with the given title, note and, when supported, rings,
     * and returns null because the new id exists only after the batch is applied. The index of the
     * insert in ops goes into rawContactIdx, and commitSingleBatch reads the result at that index
     * to produce the new key. Example: when 419 operations are already queued, they are committed
     * first and this insert lands at index 0 of the fresh list.
     */
    @Override
    public String add(ContactGroup group) throws IOException {
        
    	ContentProviderOperation.Builder b = null;
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Saving contactgroup");
        }

        /*
         * Check if we reached the commit threashold and in this case issue
         * a commit
         */
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }
        b = ContentProviderOperation.newInsert(addCallerIsSyncAdapterFlag(Groups.CONTENT_URI));

        String groudname = group.getGroupName();
        String note = group.getNote();
        String callRing = group.getCallRing();
        String smsRing = group.getSmsRing();
        
        if (groudname != null) {
            b.withValue(Groups.TITLE, groudname);
        }
        
        if (note != null) {
            b.withValue(Groups.NOTES, note);
        }
        // Ringtone and SMS ring are only written when the groups support them
        if(groupFlag){
            if(null != callRing) {
                b.withValue(RINGTONE, callRing);
            }
            if(null != smsRing) {
                b.withValue(SMSRING, smsRing);
            }
        }
        b.withValue(Groups.GROUP_VISIBLE, "1");
        ops.add(b.build());

        // Stores the index of the operation used to insert the contact data
        lastAddBackReferenceId = ops.size()-1;
        rawContactIdx.add(new Integer(lastAddBackReferenceId));
        
        return null;
        
        
    }

    
	/**
	 * Resets the per-transaction lists and reloads the column flag and account selection.
	 * allNewKeys is created only once and then keeps collecting keys across transactions.
	 */
	@Override
	public void beginTransaction() {
		newKeys = new Vector();
		if (allNewKeys == null) {
			allNewKeys = new Vector();
		}
		ops = new ArrayList<ContentProviderOperation>();
		rawContactIdx = new ArrayList<Integer>();
		initData();
	}
    
	
    /**
     * Checks whether a not deleted group with the given key exists
     *
     * @param id
     */
    @Override
    public boolean exists(String id) {
        // Returns true only when guid is numeric, its row exists and that row's deleted column is
        // 0; a non-numeric id gives false without querying.
        long contactId;
        try {
            contactId = Long.parseLong(id);
        } catch(Exception e) {
            Log.error(TAG, "Invalid item key " + id, e);
            return false;
        }
        boolean exists = false;

        // ask for the id and the deleted status.
        String[] projection = new String[] { BaseColumns._ID, Groups.DELETED};
        Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI, contactId);
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            // Column 1 is DELETED because of the projection order above.
            int deleted = cursor.getInt(1);
            // return true only if the group is not deleted
            exists = deleted == 0;
        }
        cursor.close();
        return exists;
    }

    /**
     * Deletes all contact groups
     */
    @Override
    public void deleteAll()  throws IOException {
        // Deletes every row behind the groups URI, with no account selection, and throws
        // IOException if the reported count is negative.
        Log.trace(TAG, "Deleting all contacts");

        Uri uri = addCallerIsSyncAdapterFlag(CONTACT_GROUP_URI);

        int delcnt = resolver.delete(uri, null, null);
        Log.debug(TAG, "Deleted contacts group count: " + delcnt);
        if(delcnt < 0) {
            Log.error(TAG, "Cannot delete all contacts group ");
            throw new IOException("Cannot delete contacts group ");
        }
    }
    
    /**
     * Returns the non-deleted groups of the account with _ID, VERSION and DELETED; getAllKeys
     * relies on _ID being column 0. The caller closes the cursor.
     */
    protected Cursor getContactsGroupCursor() {
    	
    	String[] projection = new String[] {BaseColumns._ID, ContactsContract.Groups.VERSION, Groups.DELETED };
    	
        if (accountSelection == null || accountSelection.equals("")) {
            accountSelection = DbUtil.getContactAccountSelection(context);
        }
	
        StringBuffer cvlStr = new StringBuffer();
        cvlStr.append(accountSelection);
        cvlStr.append(Groups.DELETED).append("=").append("0");
		Cursor cursor = resolver.query(VIEW_GROUP_URI, projection, cvlStr.toString(), null,
		            null);
		return cursor;
	}
    
    
    /**
     * Counts the same rows that the export methods list, so the count and the exported data agree.
     * A null cursor makes getCount throw, and that failure is reported as IOException.
     */
    @Override
    public int getAllCount() throws IOException {
        
        if (accountSelection == null || accountSelection.equals("")) {
            accountSelection = DbUtil.getContactAccountSelection(context);
        }
        
        Cursor cursor = getContactsGroupCursor();
        int cnt = 0;
        try {
            cnt = cursor.getCount();
        } catch (Exception e) {
            Log.error(TAG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.info(TAG, "ContactGroupManager getAllCount() :" + cnt);
        return cnt;

    }

    /**
     * Copies the _ID of each non-deleted account group into a Vector before the cursor is closed,
     * so the returned enumeration does not depend on the cursor. The loop steps exactly getCount
     * times from the first row.
     */
    @Override
    public Enumeration getAllKeys() throws IOException {
        int mailCount;
    	int i;
        Cursor  cursor; 

        cursor = getContactsGroupCursor();
        Vector guidVector;
        try {
            mailCount = cursor.getCount();
            guidVector = new Vector(mailCount);

            if (cursor.moveToFirst()) {
                i = 0;
                while(i < mailCount) {
                    String guid = cursor.getString(0);
                    Log.trace(TAG, "Found item with key: " + guid);
                    guidVector.addElement(guid);
                    cursor.moveToNext();
                    i++;
                }
            }
            return guidVector.elements();
        } catch (Exception e) {
            Log.error(TAG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
    }

    


    /**
     * Queues one operation carrying all group values. The field id is the groups item type plus
     * "-0", the same key loadFieldToMap stores, so when the group's row was loaded, prepareBuilder
     * finds its row id and builds an update. Otherwise it builds an insert, which is not recorded
     * in rawContactIdx.
     */
    private void prepareAllFields(ContactGroup group, HashMap<String, List<Integer>> fieldsToRows,
            List<ContentProviderOperation> ops) {
        String fieldId = 
            createFieldId(ContactsContract.Groups.CONTENT_ITEM_TYPE, 0);
        ContentProviderOperation.Builder b = prepareBuilder(group.getId(), fieldId, fieldsToRows, ops);
    	String groudname = group.getGroupName();
        String note = group.getNote();
        String callRing = group.getCallRing();
        String smsRing = group.getSmsRing();

        if (groudname != null) {
            b.withValue(Groups.TITLE, groudname);
        }
        if (note != null) {
            b.withValue(Groups.NOTES, note);
        }
        // Ringtone and SMS ring are only written when the groups support them
        if(groupFlag){
            if(null != callRing) {
                b.withValue(RINGTONE, callRing);
            }
            if(null != smsRing) {
                b.withValue(SMSRING, smsRing);
            }
        }
        b.withValue(Groups.GROUP_VISIBLE, "1");
        ops.add(b.build());

    }
    
    
    /**
     * Adds a row id under fieldId, creating the list the first time a key is seen.
     */
    private void appendFieldId(HashMap<String, List<Integer>> fieldsToRows, String fieldId, int id) {

        List<Integer> col = fieldsToRows.get(fieldId);
        if (col == null) {
            col = new ArrayList<Integer>();
            fieldsToRows.put(fieldId, col);
        }
        
        col.add(new Integer(id));

        Log.trace(TAG, "Appended fieldId " + id + " for " + fieldId);
    }
    
    /**
     * Convenience overload with no custom identifier, so the key becomes mimeType plus "-" plus
     * fieldId.
     */
    private void loadFieldToMap(String mimeType, int fieldId, Cursor cursor, HashMap<String, List<Integer>> fieldsToRows) {
        loadFieldToMap(mimeType, fieldId, null, cursor, fieldsToRows);
    }

    /**
     * Records the current cursor row's _ID under the key built from mimeType, fieldId and the
     * optional identifier. A null map skips recording, and while multipleFieldsSupported is false
     * a key that already has a row id is not extended.
     */
    private void loadFieldToMap(String mimeType, int fieldId, String customIdentifier, Cursor cursor, HashMap<String, List<Integer>> fieldsToRows) {
    	if (fieldsToRows != null) {
    		String keyName = createFieldId(new Object[] {mimeType, Integer.valueOf(fieldId), customIdentifier});
    		if (multipleFieldsSupported || fieldsToRows.get(keyName) == null) {
    			int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
    			appendFieldId(fieldsToRows, keyName, rowId);
    		}

    	}
    }

    /**
     * Chooses between update and insert from the rows recorded for fieldId. With rows present, it
     * updates the first row id; without rows, it inserts. Example: update("7") loads row 7 into
     * the map under the groups key, so this returns an update on groups/7 with _ID 7. A contactId
     * equal to PRIVATE_GROUP_ID adds no _ID value.
     */
    private ContentProviderOperation.Builder prepareBuilder(long contactId, String fieldId,
    		HashMap<String, List<Integer>> fieldsToRows, List<ContentProviderOperation> ops) {
    
        List<Integer> col = null;
    	if (fieldsToRows != null) {
    		col = fieldsToRows.get(fieldId);
    		Log.trace(TAG, "Found " + col + " for " + fieldId);
    	}
    	boolean doInsert = true;
    	ContentProviderOperation.Builder b = null;
    	
    	if (col != null && col.size() > 0) { // If at least one field still exists
    		if (multipleFieldsSupported) {
    			// Delete the previous rows, a new one is inserted below
    			prepareRowDeletion(col, ops);
    		}
    		else {    		
    			// Update the row with the new group data
    			Log.trace(TAG, "prepareBuilder will perform an update");
    			doInsert = false;
    			long rowId = col.get(0).intValue();
    			b = ContentProviderOperation.newUpdate(
    					addCallerIsSyncAdapterFlag(ContentUris.withAppendedId(
    							ContactsContract.Groups.CONTENT_URI,
    							rowId)));
    		}
    	}
    	if (doInsert) {	
    		// Add the new group data
    		Log.trace(TAG, "prepareBuilder will perform an insert");
    		b = ContentProviderOperation.newInsert(addCallerIsSyncAdapterFlag(
    				ContactsContract.Groups.CONTENT_URI));
    	}
    	if (contactId != PRIVATE_GROUP_ID) {
    		Log.trace(TAG, "Updating contact group data: " + contactId);
    		b = b.withValue(Groups._ID, contactId);
    	} else {
    		Log.trace(TAG, "Inserting new contact group data");
    	}

    	return b;
    }
    
    /**
     * Builds the key "mimeType-id", for example "vnd.android.cursor.item/group-0" for the groups
     * item type and 0.
     */
    private String createFieldId(String mimeType, int id) {
    	return createFieldId(new String[] {mimeType, Integer.toString(id)});
    }
    
    /**
     * Joins the elements with "-", skipping null entries; a null first element adds nothing and
     * the next element still gets a leading "-". Example: {"a", 0, null} gives "a-0", and a null
     * or empty array gives "".
     */
    private String createFieldId(Object[] elements) {
   	 
    	if (elements == null || elements.length == 0) {
    		return "";
    	}

   	 	StringBuffer buf = new StringBuffer();
   	 
   	 	if (elements[0] != null) {
   	 		buf.append(elements[0].toString());
   	 	}
   	 	for (int i=1;i<elements.length;i++) {
   	 		if (elements[i] != null) {
   	 			buf.append("-").append(elements[i].toString());
   	 		}
   	 	}
   	 	return buf.toString();
    }
    
    /**
     * Adds a delete operation for the given set of row ids
     * @param rowIds the row ids to delete
     * @param ops (out param) operations are added here
     */
    private void prepareRowDeletion(List<Integer> rowIds, List<ContentProviderOperation> ops) {    	
    	// One delete per row id, each carrying the sync adapter flag; a null list queues nothing.
    	if(rowIds != null ){
    	for (int rowId : rowIds) {
    		ops.add(ContentProviderOperation.newDelete(
    				addCallerIsSyncAdapterFlag(ContentUris.withAppendedId(
    						ContactsContract.Groups.CONTENT_URI,
    						rowId))).build());
    		}
    	}
    }
    
    /**
     * Adds the flag that tell to the content provider that caller is a sync adapter (if we are running 
     * as a sync adapter of course).
     * @param inputUri
     * @return the uri with the flag, or the given uri
     */
    private Uri addCallerIsSyncAdapterFlag(Uri inputUri) {
        // When running as a sync adapter, appends the CALLER_IS_SYNCADAPTER query parameter set to
        // "true"; otherwise the input URI is returned unchanged.
        Uri outputUri = inputUri;
        if (callerIsSyncAdapter) { // use sync adapter only if we are running as a sync adapter
            Uri.Builder builder = inputUri.buildUpon();
            builder.appendQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER, "true");
            outputUri = builder.build();
        }
        return outputUri;
    }

    /**
     * Rewrites the group with numeric id guid. If exists reports it missing or deleted, the item
     * is queued as a new group through add instead. Otherwise the current row is loaded to find
     * its row id, and prepareAllFields queues an update that carries the id set on the item here.
     */
    @Override
    public void update(String guid, ContactGroup item) throws IOException {
        if(Log.isLoggable(4)) {
            Log.trace(TAG, "Updating contact: " + guid);
        }

        long id;
        try {
            id = Long.parseLong(guid);
        } catch (Exception e) {
            Log.error(TAG, "Invalid item key " + guid, e);
            throw new IOException("Invalid item key");
        }
        if (!exists(guid)) {
            if(Log.isLoggable(2)) {
                Log.info(TAG, "Tried to update a non existing contact. Creating a new one ");
            }
            add(item);
            return;
        }

        /*
        * Check if we reached the commit threashold and in this case issue
        * a commit
        */
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }

        item.setId(id);

        HashMap<String, List<Integer>> fieldsToRows = new HashMap<String, List<Integer>>();
        load(guid, fieldsToRows);

         prepareAllFields(item, fieldsToRows, ops);
    }

    /**
     * Reads one group by id; the row-id map it fills is discarded.
     */
    @Override
    public ContactGroup load(String guid) throws IOException {
        return load(guid, new HashMap<String, List<Integer>>());
    }

    /**
     * Creates a group with the given id and fills it, and the row-id map, from the provider row.
     */
    private ContactGroup load(String guid, HashMap<String, List<Integer>> fieldsToRows) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Loading contact: " + guid);
        }

        ContactGroup contact = new ContactGroup();
        contact.setId(guid);
        loadAllFields(contact, fieldsToRows);

        return contact;
    }
    
    /**
     * Copies one cursor row into the group. Null notes, rings and versions become empty strings,
     * while the title is kept as read. A missing ring or version column makes
     * getColumnIndexOrThrow throw; that is caught, so the ring keeps the group's earlier value
     * (empty if null) and the version stays unset.
     */
    private void loadContactGroup(Cursor cursor, ContactGroup contactGroup) {
    	
    	contactGroup.setId(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
    	
    	 String groupNames = contactGroup.getNote();
         groupNames = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.NOTES));
         contactGroup.setNote( (  groupNames == null ? new String() : groupNames) );
         
         String groupName = contactGroup.getGroupName();
         groupName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
         contactGroup.setGroupName(groupName);
         
         String callRing = contactGroup.getCallRing();
         try {
             callRing = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE));
         } catch (Exception e) {
         }
         contactGroup.setCallRing(( callRing == null ? new String() : callRing));

         String smsRing = contactGroup.getSmsRing();
         try {
             smsRing = cursor.getString(cursor.getColumnIndexOrThrow(SMSRING));
         } catch (Exception e) {
         }
         contactGroup.setSmsRing(( smsRing == null ? new String() : smsRing));
		
         //Version
         try {
        	 String groudpVersion = cursor.getString(cursor
							.getColumnIndexOrThrow(Groups.VERSION));
			 contactGroup.setVersion(groudpVersion == null ? new String() : groudpVersion);
         } catch (Exception e) {
         }
    }

    /**
     * Reads the row by _ID alone, with no account or deleted filter, and stores the values as
     * read, nulls included. After a successful read, the row id is recorded under the groups field
     * key for prepareBuilder.
     */
    private void loadAllFields(ContactGroup group,  HashMap<String, List<Integer>> fieldsToRows) throws IOException {

        Cursor cursor = null;

        long id = group.getId();

        Log.trace(TAG, "Loading all fields for: " + id);
        cursor = resolver.query(VIEW_GROUP_URI, null, Groups._ID + "=" + id, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                
                String groupNames = group.getNote();
                groupNames = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.NOTES));
                group.setNote(groupNames);
                
                String groupName = group.getGroupName();
                groupName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
                group.setGroupName(groupName);
               
                String callRing = group.getCallRing();
                try {
                    callRing = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE));
                    group.setCallRing(callRing);
                } catch (Exception e) {
                	e.printStackTrace();
                }

                String smsRing = group.getSmsRing();
                try {
                    smsRing = cursor.getString(cursor.getColumnIndexOrThrow(SMSRING));
                    group.setSmsRing(smsRing);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                
                try {
					String groupVersion = cursor.getString(cursor
							.getColumnIndexOrThrow(Groups.VERSION));
					group.setVersion(groupVersion);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                loadFieldToMap(ContactsContract.Groups.CONTENT_ITEM_TYPE, 0, cursor, fieldsToRows);
            } else if (cursor != null) {
            	// When no row matches and exists also reports the group missing or deleted, the
            	// IOException thrown here is caught below and rethrown as a load failure.
            	if (!exists("" + id)) {
            		cursor.close();
            		throw new IOException("Cannot find group " + id);
				}
            	cursor.close();
			}
        } catch (Exception e) {
            Log.error(TAG, "Cannot load contact group ", e);
            throw new IOException("Cannot load contact group");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The sync adapter flag is added to the base groups URI before the id is appended.
     */
    private void prepareHardDelete(long id) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Preparing to hard delete contact: " + id);
        }

        ContentProviderOperation.Builder b =
                ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(addCallerIsSyncAdapterFlag(ContactsContract.Groups.CONTENT_URI), id));

        ops.add(b.build());
    }

    
    /**
     * Applies the remaining operations, then adds this transaction's keys to allNewKeys. The
     * returned vector also holds keys from batches committed earlier at the threshold, because
     * newKeys is replaced only in beginTransaction.
     */
    @Override
    public Vector commit() throws IOException {
        
    	commitSingleBatch();	
    	
    	if( newKeys != null && newKeys.size() > 0 ){
    		int e = newKeys.size();
			for (int i = 0; i < e; i++) {
				allNewKeys.add(newKeys.get(i));
			}
        }
        return newKeys;
    }
   
    /**
     * Applies ops in one provider batch, then turns each result recorded in rawContactIdx into a
     * key: the id parsed from its URI, or an empty string when there is no URI. Keys keep the
     * order of the add calls. The finally block clears both lists even when applyBatch fails, so a
     * failed batch is not applied again; the failure surfaces as IOException.
     */
    private void commitSingleBatch() throws IOException {
    	
    	if (Log.isLoggable(4)) {
            Log.trace(TAG, "commitSingleBatch " + ops.size());
        }

        ContentProviderResult[] res = null;
        long id = -1;
        
        try {
            if (ops.size() > 0) {
                res = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                for( int i = 0; i < rawContactIdx.size(); i++ ) {
                	int resIndex = rawContactIdx.get(i).intValue();
	                if( res[resIndex].uri == null ) {
	                    if(Log.isLoggable(2)) {
	                        Log.info(TAG,
	                                "Cannot find uri for inserted item, will be marked as failed");
	                    }
	                    newKeys.addElement("");
	                } else {
	                    id = ContentUris.parseId(res[resIndex].uri);
	
	                    if (Log.isLoggable(4)) {
	                        Log.trace(TAG, "The new contact has id: " + id);
	                    }
	                    newKeys.addElement(id + "");
	                }
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Cannot commit to database", e);
            throw new IOException("Cannot create contact in db");
        } finally {
            ops.clear();
            rawContactIdx.clear();
        }
    }
    
  /**
   * Set by cancel and cleared at the start of each export; checkCancel reads it once per cursor
   * row.
   */
  private boolean isCancel;
	
	public void cancel() {
		isCancel = true;
	}
  
  	/**
  	 * Throws a SyncException with SyncListener.CANCELLED, so an export loop stops at its next row.
  	 */
  	protected void checkCancel() {
		if (isCancel) {
			// Abort the flow with a cancel exception
			throw new SyncException(
					SyncListener.CANCELLED,
					"slowsync canceled");
		}
	}

	/**
	 * add phone's contacts to a group.
	 */
	public boolean putContactsToGroup(List<Long> contactIds, long groupId) {

		// For each contact, first queries for an existing membership of this group and skips the
		// contact if one is found; otherwise it queues an insert of a membership row. The values
		// object is shared, and DATA1 and RAW_CONTACT_ID are replaced before each build. The
		// result is false only when applyBatch throws, so a list where every contact is already a
		// member returns true.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentValues values = new ContentValues();
		values.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);

		String[] projection = new String[] { Data.DATA1 };
		// Ends with an open quote; each loop pass appends the contact id and the closing quote.
		String groupCondition = GROUP_MIMETY + " and " + Data.DATA1 + ""
				+ EQUALS + "'" + groupId + "'" + AND + Data.RAW_CONTACT_ID
				+ " = '";

		Cursor cursor = null;
		for (Long contactId : contactIds) {
			try {

				// check if has member in group
				String selection = groupCondition + contactId + "'";

				cursor = context.getContentResolver().query(
						Data.CONTENT_URI, projection, selection,
						null, null);
				if (cursor != null && cursor.getCount() != 0) {
					continue;
				}

				values.remove(Data.DATA1);
				values.put(Data.DATA1, Long.valueOf(groupId));

				// Insert the contact into group
				values.remove(Data.RAW_CONTACT_ID);
				values.put(Data.RAW_CONTACT_ID, contactId);
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValues(values).build());

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		if (ops.size() > 0) {
			try {
				ContentProviderResult[] results = context.getContentResolver()
						.applyBatch(CONTACTS_AUTHORITY, (ArrayList) ops);
			} catch (Exception e) {
				Log.error(TAG, "in putContactsToGroup() applyBatch Exception ");
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes contacts from a group.
	 */
	public boolean removeContactsFromGroup(List<Long> contactIds, long groupId) {

		// Finds the membership data rows that link the given contacts to the group and deletes
		// them. Exactly one row is deleted directly, and true means the provider deleted it. More
		// rows go through deleteOnApplyBatch, which reports no outcome, so true is returned once
		// it runs; with no rows found, the result is false.
		List<Long> dataList = new ArrayList<Long>();
		String[] projection = new String[] { Data._ID };

		String selection = GROUP_MIMETY + " and " + Data.DATA1 + EQUALS + groupId;
		StringBuilder sb = new StringBuilder();
		sb.append(selection);
		if (contactIds.size() > 1) {
			StringBuilder sbc = new StringBuilder();
			// Example: ids 3 and 5 give "raw_contact_id  in(3  ,5   )  "; deleteCharAt drops the
			// final comma.
			sbc.append(Data.RAW_CONTACT_ID + "  in(");
			for (Long id : contactIds) {
				sbc.append(id + "  ,");
			}
			sbc.deleteCharAt(sbc.length() - 1);
			sbc.append(" )  ");
			sb.append(" and " + sbc);
		} else {
			StringBuilder sbc = new StringBuilder();
			sbc.append(Data.RAW_CONTACT_ID + " = " + contactIds.get(0));
			sb.append(" and " + sbc);
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, projection,
					sb.toString(), null, null);
			while (c.moveToNext()) {
				dataList.add(c.getLong(0));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		boolean result = false;
		if (dataList.size() == 1) {
			Uri uri = Uri
					.withAppendedPath(ContactsContract.Data.CONTENT_URI, Long
							.toString(dataList.get(0)));

			if (context.getContentResolver().delete(uri, null, null) > 0) {
				result = true;
			}
		} else if (dataList.size() > 1) {
			deleteOnApplyBatch(ContactsContract.Data.CONTENT_URI, dataList);
			result = true;
		}
		return result;
	}

	/**
	 * Removes a contact from the given groups.
	 */
	public boolean removeContactFromGroups(long contactId,
			List<Long> groupIds) {

		// Deletes this contact's membership rows for the listed groups in a single delete,
		// returning true when at least one row was removed. A non-positive contact id or a null or
		// empty list returns false without touching the provider.
		boolean result = false;
		if (contactId <= 0 || groupIds == null || groupIds.size() == 0)
			return result;

		StringBuffer where = new StringBuffer();
		where.append(GROUP_MIMETY);
		where.append(" and raw_contact_id = " + contactId);
		StringBuffer sbf = new StringBuffer();
		sbf.append("data1 in (");
		// Null entries are skipped. Example: [4, null] appends "4," and then nothing, so the
		// trailing comma is removed below, giving "data1 in (4)".
		for (int i = 0; i < groupIds.size(); i++) {
			if (groupIds.get(i) != null) {
				sbf.append(groupIds.get(i));
				if (i != groupIds.size() - 1) {
					sbf.append(",");
				}
			}
		}
		if (sbf.charAt(sbf.length() - 1) == ',')
			sbf.deleteCharAt(sbf.length() - 1);
		sbf.append(")");
		where.append(" and ").append(sbf);
		int idx = context
				.getContentResolver()
				.delete(ContactsContract.Data.CONTENT_URI,
						where.toString(), null);

		if (idx > 0) {
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Adds a new group to the phone.
	 * 
	 * @param newGroup
	 * @return the id of the new group, or null if no group is given
	 */
	public String addPhoneGroup(ContactGroup newGroup) {
		// Inserts a visible group with the given note and title, without the sync adapter flag,
		// and returns the new row id as a decimal string.
		if (null == newGroup) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.NOTES, newGroup.getNote());
		String groupName = newGroup.getGroupName();
		values.put(ContactsContract.Groups.TITLE, groupName);
		values.put(ContactsContract.Groups.GROUP_VISIBLE, Integer.valueOf(1));

		Uri newGroupUri = context.getContentResolver().insert(
				ContactsContract.Groups.CONTENT_URI, values);
		long id = ContentUris.parseId(newGroupUri);
		return id + "";
	}

	/**
	 * Modify group name and notes
	 * 
	 * @param phoneGroup
	 * @return true if the group was updated
	 */
	public boolean updatePhoneGroup(ContactGroup phoneGroup) {
		// Writes title and note to the row with the group's id, also setting SHOULD_SYNC to 0 and
		// GROUP_VISIBLE to 1. A null group or an id of 0 or less returns false without a call.
		boolean result = false;
		if (phoneGroup == null) {
			return result;
		}
		long groupId = phoneGroup.getId();
		if (groupId <= 0) {
			return result;
		}

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.NOTES, phoneGroup.getNote());
		String groupName = phoneGroup.getGroupName();
		values.put(ContactsContract.Groups.TITLE, groupName);

		Uri rowUri = Uri.withAppendedPath(
				ContactsContract.Groups.CONTENT_URI, groupId + "");
		values.put(ContactsContract.Groups.SHOULD_SYNC, Integer.valueOf(0));
		values.put(ContactsContract.Groups.GROUP_VISIBLE, Integer.valueOf(1));
		int dx = context
				.getContentResolver()
						.update(rowUri, values, null, null);
        
		if (dx > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Deletes each id under contentUri in batches of at most 100 operations, reusing and clearing
	 * one list. Example: 250 ids give batches 2 and residue 50, so indexes 0-99 and 100-199 are
	 * applied first, then 200-249. A failing batch is only logged, and the later batches still
	 * run.
	 */
	public void deleteOnApplyBatch(Uri contentUri, List<Long> dataList) {

		if (contentUri == null || dataList == null || dataList.size() == 0)
			return;
		final int offset = 100;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int batches = dataList.size() / offset;
		int residue = dataList.size() % offset;

		for (int i = 0; i < batches; i++) {
			ops.clear();
			for (int j = 0; j < offset; j++) {
				Uri delUri = Uri.withAppendedPath(contentUri,
						Long.toString(dataList.get(i * offset + j)));
				ops.add(ContentProviderOperation.newDelete(delUri).build());
				Log.error(TAG, "in  deleteOnApplyBatch() " + delUri.toString());
			}
			if (ops.size() > 0) {
				try {
					context
							.getContentResolver()
							.applyBatch(CONTACTS_AUTHORITY, (ArrayList) ops);
				} catch (Exception e) {
					Log.error(TAG, "in  deleteOnApplyBatch() applyBatch Exception");
				}
			}
		}
		if (residue > 0) {
			ops.clear();
			for (int i = 0; i < residue; i++) {
				Uri delUri = Uri.withAppendedPath(contentUri,
						Long.toString(dataList.get(batches*offset + i)));
				ops.add(ContentProviderOperation.newDelete(delUri).build());
				Log.error(TAG, "in deleteOnApplyBatch() " + delUri.toString());
			}
			if (ops.size() > 0) {
				try {
					context
							.getContentResolver()
							.applyBatch(CONTACTS_AUTHORITY, (ArrayList) ops);
				} catch (Exception e) {
					Log.error(TAG, "in deleteOnApplyBatch() applyBatch Exception");
				}
			}
		}
	}

	static {
        // CONTACT_GROUP_URI is assigned here, when the class is loaded.
        CONTACT_GROUP_URI = ContactsContract.Groups.CONTENT_URI;
    }

    /**
     * Collects the keys from every commit; it is created once in beginTransaction and is not
     * cleared in this class.
     */
    public Vector allNewKeys = null;
    /**
     * Indexes in ops of the inserts queued by add; commitSingleBatch reads the batch results at
     * these positions and then clears the list.
     */
    protected ArrayList<Integer> rawContactIdx = null;
}
