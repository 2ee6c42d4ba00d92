/*
 * Reads and writes Android contact groups through the Contacts provider for a sync engine, and
 * also exports groups as one vCard stream. The sync-style edits add, update and delete do not
 * touch the provider directly. beginTransaction creates the pending operation list, and each edit
 * appends ContentProviderOperation entries to it. commitSingleBatch applies the list with
 * applyBatch, either when it nears the batch cap or on commit, and turns insert results into new
 * keys. update first loads the existing row into a field map, which decides between updating that
 * row or deleting and reinserting it. Separate direct-call helpers export groups to a file or
 * string with progress events, and add or remove group memberships in the Data table.
 */
package com.gallavio.sync.source.pim.sharecgroup;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.common.codec.ContactGroup;
import com.gallavio.common.codec.vcard.VCardCgroupFormatter;
import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncResultEvent;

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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ShareContactGroupManager extends AbstractDataManager<ContactGroup> {

    private static final String TAG = "ContactGroupManager";

    /**
     * Sentinel compared in prepareBuilder: a group whose id equals -1 gets no _ID value in its
     * builder, so the provider assigns one.
     */
    private static final long PRIVATE_GROUP_ID = -1;
    /**
     * Used by deleteAll, addPhoneGroup and updatePhoneGroup; the batched writes use
     * Groups.CONTENT_URI with the sync-adapter flag instead.
     */
    private static final Uri CONTACT_GROUP_URI = ContactsContract.Groups.CONTENT_URI;
    /**
     * Read-side URI used by getContactsGroupCursor and loadAllFields for their group queries.
     */
    public static final Uri VIEW_GROUP_URI = Uri
            .parse("content://com.android.contacts/groups");

    /**
     * Pending batch for the current transaction. It is created by beginTransaction, filled by add,
     * update and delete, and emptied in the finally block of commitSingleBatch whether or not the
     * batch succeeds.
     */
    protected ArrayList<ContentProviderOperation> ops;

    // Switch indicating if the data m_operation protocol we talk with (usually content://) allows
    // multiple data items
    private boolean multipleFieldsSupported = false;

    /**
     * Assigned only in the one-argument constructor, as is context; code paths that query or write
     * need an instance built that way.
     */
    protected ContentResolver resolver;
    private Context context;
    /**
     * Set by cancel and cleared at the start of createDataFile and getData; their row loops stop
     * after the current group once it is true.
     */
    private boolean isCancel;

    /**
     * The account of the contacts
     */
    protected Account account;

    /**
     * True when the groups table exposes both the ringtone and smsring columns, as probed in
     * initData. Only then do add and prepareAllFields put ring values into the row.
     */
    private boolean groupFlag = true;

    /**
     * When true, addCallerIsSyncAdapterFlag tags write URIs with caller_is_syncadapter=true.
     */
    private boolean callerIsSyncAdapter = true;

    protected int allItemsCount = 0;
    
    /**
     * Position in ops of the most recent insert queued by add; the same value is pushed onto
     * rawContactIdx.
     */
    protected int lastAddBackReferenceId = 0;
    
    /**
     * Selection fragment matching data rows whose mimetype is the group-membership item type.
     */
    private static final String GROUP_MIMETY = "mimetype = '"
        + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
    private static final String EQUALS = " = ";
    private static final String AND = " and ";
    
    private static final String GALLAVIO_SOURCE_ID_PREFIX = "gallavio-";
    
    // Maximum number of actions which can be part of a m_operation
    private static final int MAX_OPS_PER_BATCH = 499;
    
    // Commit threshold
    private static final int COMMIT_THRESHOLD = MAX_OPS_PER_BATCH - 80 ;
    
    /**
     * Keys of groups inserted in the current transaction, in insert order, as decimal id strings.
     * An empty string stands where an insert result came back without a uri. commit returns this
     * vector.
     */
    protected Vector newKeys = null;
    /**
     * Created once and kept across transactions; commit appends every key from newKeys to it.
     */
    protected Vector allNewKeys = null;

    /**
     * Indexes in ops of insert operations, so commitSingleBatch can read the uri of each inserted
     * row from the applyBatch result at the same index.
     */
    protected ArrayList<Integer> rawContactIdx = null;
    
    /**
     * Extra column names looked up by isExtendGroupFlag and read or written only when present in
     * the groups table.
     */
    public static final String RINGTONE = "ringtone";// 自定义联系人组的铃声
    public static final String SMSRING = "smsring";
   
   
    /**
     * Authority passed to every applyBatch call in this class.
     */
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";

    /**
     * Delegates with callerIsSyncAdapter true, then sets context and resolver, which the
     * two-argument constructor leaves unassigned.
     */
    public ShareContactGroupManager(Context c) {
        this(c, true);
        context = c;
        resolver = c.getContentResolver();
    }
    
    /**
     * Passing false makes addCallerIsSyncAdapterFlag return URIs unchanged, so batched writes are
     * made as a normal caller.
     */
    public ShareContactGroupManager(Context context, boolean isCallerIsSyncAdapter) {
        super(context);
        
        callerIsSyncAdapter = isCallerIsSyncAdapter;
    }

    /**
     * Runs from beginTransaction, so groupFlag and account reflect the provider state at the start
     * of each transaction.
     */
    public void initData()
    {
    	groupFlag = isExtendGroupFlag(context);
        account = DbUtil.getFirstContactAccount(context);
    }
    
    @Override
    protected String getAuthority(){
        return CONTACTS_AUTHORITY;
    }
    
    /**
     * Queries all group columns and reports whether both ringtone and smsring are among the column
     * names. Any exception, or a null cursor, yields false.
     */
    boolean isExtendGroupFlag(Context context)
    {
        Cursor cursor = null;
        try
        { 
        	cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);
        	if(cursor != null)
            {
        		String [] cus_names = cursor.getColumnNames();
        		// binarySearch gives defined results only on a sorted array, hence the sort first.
        		// A negative result means the name is absent, and a missing ringtone column alone
        		// makes the result false.
        		Arrays.sort(cus_names);
        		int i = Arrays.binarySearch(cus_names, RINGTONE);
        		int j = Arrays.binarySearch(cus_names, SMSRING);
        		if(i < 0 || j < 0)
        		{
        			return false;
        		}
        		else
        		{
        			return true;
        		}
            }
        }
        catch(Exception e) {
            Log.error(TAG, "isExtendGroupFlag", e);
        }
        finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        // Reached when the query returned null or threw, so both cases count as no extended
        // columns.
        return false;
        
    }

    /**
     * Add a new item to the data source
     * 
     * @param result the new item
     * 
     * @return always null, the key of the new item is available after the commit
     * @throws IOException in case of low level error
     */
    @Override
    public String add(ContactGroup result) throws IOException {
        // Level 4 gates the trace output; the same check precedes trace logging in update, load,
        // delete and commitSingleBatch.
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Saving contactgroup");
        }
        
        // Flushing once the list reaches 419 entries (499 minus 80) keeps each applyBatch under
        // the 499-operation cap. The flush also clears rawContactIdx, so keys for inserts queued
        // so far go into newKeys now.
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }        
            
        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(addCallerIsSyncAdapterFlag(ContactsContract.Groups.CONTENT_URI));
            
        String name = result.getGroupName();
        String notes = result.getNote();

        String calRing = result.getCallRing();
        String smsRing = result.getSmsRing();
         
        // The account is written only when the lowercased device model does not contain "mi", an
        // account is known, and its type is not the one excluded type. Otherwise the row carries
        // no account columns. The model test is a substring test, so a model name with "MI"
        // anywhere in it takes the no-account path.
        if (!Build.MODEL.toLowerCase().contains("mi") && (account != null)&&(!account.type.equalsIgnoreCase("com.selrelia.coolwind"))) {
            builder = builder.withValue(ContactsContract.Groups.ACCOUNT_NAME, account.name)
            .withValue(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
        }
        
        if (name != null) {
            builder = builder.withValue(ContactsContract.Groups.TITLE, name);
        }
        if (notes != null) {
            builder = builder.withValue(ContactsContract.Groups.NOTES, notes);
        }
        
        // Ring values are written only when isExtendGroupFlag found both columns, so tables
        // without them never receive those keys.
        if(groupFlag)
        {
            if(calRing != null)
                builder = builder.withValue(RINGTONE, calRing);
            if(smsRing != null)
                builder = builder.withValue(SMSRING, smsRing);
        }
        
        builder.withValue(ContactsContract.Groups.GROUP_VISIBLE,"" + 1);
        ops.add(builder.build());
        // ops.size() minus 1 is the index this insert will have in the applyBatch result array.
        // For example, the third pending operation has index 2.
        lastAddBackReferenceId = ops.size() - 1;

        rawContactIdx.add(new Integer(lastAddBackReferenceId));
        
        // The real key is known only after applyBatch; commitSingleBatch appends it to newKeys.
        return null;
    }

    /**
     * Must run before add, update, delete or commit, since it creates ops and rawContactIdx.
     * Calling it again discards uncommitted operations and the keys collected in newKeys.
     */
    @Override
    public void beginTransaction() {
        // Keys of the items inserted in this transaction are collected in newKeys,
        // allNewKeys collects the keys of all transactions
        newKeys = new Vector();
        // allNewKeys survives across transactions, unlike newKeys, which is replaced on each call.
        if (allNewKeys == null) {
            allNewKeys = new Vector();
        }
        
        ops = new ArrayList<ContentProviderOperation>();
        rawContactIdx = new ArrayList<Integer>();
        
        initData();
    }

    /**
     * Checks if the item exists
     */
    @Override
    public boolean exists(String key) {
        // A non-numeric key is reported as absent rather than raised, unlike update and delete,
        // which throw IOException.
        long id;
        // Check if it's a valid id
        try {
            id = Long.parseLong(key);
        } catch (Exception ex) {
            // Nothing we can do, report that the item does not exist
            Log.error(TAG, "Invalid item key " + key, ex);
            return false;
        }
        
        // Query the provider
        boolean entryExists = false;
        String[] projection = 
            new String[] { ContactsContract.Groups._ID, 
                           ContactsContract.Groups.DELETED 
                         };
        // The id is appended to the groups URI, so the query returns at most that one row.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
        Cursor contactCursor = resolver.query(contactUri, 
                                              projection, 
                                              null,
                                              null, 
                                              null);
        // A row whose DELETED flag is non-zero is marked for deletion and counts as missing. For
        // example, a row with deleted 1 yields false.
        if (contactCursor.moveToFirst()) {
            int deleted = contactCursor.getInt(1);
            entryExists = (deleted == 0);
        }
       
        // Close the cursor
        contactCursor.close();
        
        return entryExists;
    }

    /**
     * Deletes all items from the data source
     * 
     * @throws IOException in case of low level error
     */
    @Override
    public void deleteAll() throws IOException {
        Log.trace(TAG, "Deleting all contacts");
    
        // No selection is given, so every group row visible to the provider is targeted. With the
        // sync-adapter flag the provider removes rows rather than marking them deleted.
        Uri thisUri = addCallerIsSyncAdapterFlag(CONTACT_GROUP_URI);
        int rowsDeleted = resolver.delete(thisUri, null, null);
    
        Log.debug(TAG, "Deleted contacts group count: " + rowsDeleted);
    
        // A negative count is treated as failure and surfaced as IOException; a count of zero is
        // normal for an empty table.
        if (rowsDeleted < 0) {
            Log.error(TAG, "Cannot delete all contacts group ");
            throw new IOException("Cannot delete contacts group ");
        }
    }

    /**
     * Return the cursor to the contacts group
     * 
     * @return the cursor over the not deleted groups of the account
     */
    protected Cursor getContactsGroupCursor() {

        // _ID must stay in column 0, because getAllKeys reads keys by that position.
        String[] PROJECTION = new String[] { ContactsContract.Groups._ID, 
                                             ContactsContract.Groups.VERSION,                                             
                                             ContactsContract.Groups.DELETED, };
        
        StringBuffer selection = new StringBuffer();
        List<String> selectionArgs = new ArrayList<String>();
        // On Xiaomi models the groups are matched by a fixed set of account types instead of the
        // stored account.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.toLowerCase().contains("mi")||Build.MODEL.toLowerCase().contains("hm"))) {
            selection.append("(").append("account_type").append('=')
            .append("'com.xiaomi").append("'").append(" OR ").append("account_type").append('=')
            .append("'com.android.contacts.default").append("'").append(" OR ").append("account_type").append('=')
            .append("'com.selrelia.coolwind").append("'").append(")").append(" AND ");
        } else if (account != null) {
            // Otherwise the stored account's groups plus groups with an empty or null account name
            // are taken. For example, the selection is ((account_name=? AND account_type=?) OR
            // account_name='' OR account_name is null) AND deleted=0 with arguments name and type.
            selection.append("(");
            selection.append("(");
            selection.append("account_name").append("=?");
            selectionArgs.add(account.name);
            selection.append(" AND ");
            selection.append("account_type").append("=?");
            selectionArgs.add(account.type);
            selection.append(")");

            selection.append(" OR ");
            selection.append("account_name").append("=''");
            selection.append(" OR ");
            selection.append("account_name").append(" is null");
            selection.append(")");
            selection.append(" AND ");
        }
        
        // With neither branch taken, because no account is known, the selection is just deleted=0,
        // so all live groups match.
        selection.append(ContactsContract.Groups.DELETED).append("=").append('0');

        // selectionArgs becomes an empty array when the selection has no placeholders.
        return resolver.query(VIEW_GROUP_URI, PROJECTION, selection.toString(),
                selectionArgs.toArray(new String[0]),  null);
    }

    /**
     * Get all the keys of the items in the data source
     * 
     * @throws IOException in case of low level error
     */
    @Override
    public Enumeration getAllKeys() throws IOException {
        Cursor c = getContactsGroupCursor();

        try {
            // A null cursor makes getCount throw, which the catch turns into IOException. The
            // finally block closes the cursor in every other case.
            Vector keys = new Vector(c.getCount());

            if (c.moveToFirst()) {
                // The loop runs getCount times from the first row, reading the id from column 0 of
                // each row.
                for (int i = 0 ; i < c.getCount() ; ++i) {
                    // We know that id is stored in column 0
                    String id = c.getString(0);
                    Log.trace(TAG, "Found item with key: " + id);
                    keys.addElement(id);
                    c.moveToNext();
                }
            }
            return keys.elements();
            
        } catch (Exception ex) {
            Log.error(TAG, "Cannot get all items keys: ", ex);
            throw new IOException("Cannot get all items keys");
            
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Get the number of items
     * 
     * @throws IOException in case of low level error
     */
    @Override
    public int getAllCount() throws IOException {
        // Refreshes account so the count uses the same account filter as a fresh transaction, even
        // if beginTransaction has not run yet.
        account = DbUtil.getFirstContactAccount(context);
        Cursor c = getContactsGroupCursor();

        try {
            return c.getCount();
            
        } catch (Exception ex) {
            Log.error(TAG, "Cannot get all items keys: ", ex);
            throw new IOException("Cannot get all items keys");
            
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Builds the write for an existing group: prepareBuilder picks update or delete plus insert
     * from fieldList, then the same values as add are set and the operation is appended.
     */
    private void prepareAllFields(ContactGroup c,
                                  HashMap<String, List<Integer>> fieldList,
                                  List<ContentProviderOperation> operationList) {

        // This yields "vnd.android.cursor.item/group-0", the same key that loadFieldToMap records
        // during load, so the existing row id is found.
        String fieldId = createFieldId("vnd.android.cursor.item/group", 0);
        ContentProviderOperation.Builder builder =
                            prepareBuilder(c.getId(), fieldId, fieldList, operationList);

        String name = c.getGroupName();
        String notes = c.getNote();

        String calRing = c.getCallRing();
        String smsRing = c.getSmsRing();

        // The same account rule as add applies, so an update never adds account columns where an
        // insert would not.
        if (!Build.MODEL.toLowerCase().contains("mi") && (account != null) && (!account.type.equalsIgnoreCase("com.selrelia.coolwind"))) {
            builder = builder.withValue(ContactsContract.Groups.ACCOUNT_NAME, account.name)
            .withValue(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
        }
        
        if (name != null) {
            builder = builder.withValue(ContactsContract.Groups.TITLE, name);
        }
        if (notes != null) {
            builder = builder.withValue(ContactsContract.Groups.NOTES, notes);
        }
        
        if(groupFlag)
        {
            if(calRing != null)
                builder = builder.withValue(RINGTONE, calRing);
            if(smsRing != null)
                builder = builder.withValue(SMSRING, smsRing);
        }
        
        // GROUP_VISIBLE is forced to 1 on every update, as add does for inserts.
        builder.withValue(ContactsContract.Groups.GROUP_VISIBLE,"" + 1);
        operationList.add(builder.build());
        

    }

    /**
     * fieldList maps a field key to the list of row ids carrying that field; the list is created
     * on first use of a key.
     */
    private void appendFieldId(HashMap fieldList, String fieldId, int id) {

        // Get the array of items to which the fieldId has to be appended
        List idList = (List) fieldList.get(fieldId);

        if (idList == null) {
            idList = new ArrayList();
            fieldList.put(fieldId, idList);
        }

        // Append the item
        idList.add(new Integer(id));

        Log.trace(TAG, "Appended fieldId " + id + " for " + fieldId);
    }

    /**
     * Convenience overload with no label, so the key is just mimetype and index.
     */
    private void loadFieldToMap(String mimeType, int index, Cursor nativeItem,
                                HashMap fieldList) {
        loadFieldToMap(mimeType, index, null, nativeItem, fieldList);
    }

    private void loadFieldToMap(String mimeType, int index, String label, Cursor nativeItem,
                                HashMap fieldList) {

        // A null fieldList means the caller does not need ids, so nothing is recorded.
        if (fieldList != null) {
            String fieldId = createFieldId(new Object[] {mimeType, index, label});

            // Unless multiple fields are supported only the first id of a field is recorded
            if (multipleFieldsSupported || (fieldList.get(fieldId) == null)) {
                appendFieldId(fieldList,
                              fieldId,
                              nativeItem.getInt(nativeItem.getColumnIndexOrThrow("_ID")));
            }
        }
    }
    
    /**
     * Returns an update builder for the first recorded row, or an insert builder when nothing was
     * recorded or when multiple fields are supported. In the latter case delete operations for the
     * old rows are queued first.
     */
    private ContentProviderOperation.Builder prepareBuilder(long id, String fieldId,
                                                            HashMap fieldList,
                                                            List operationList) {
        List fieldIds = null;

        boolean insertMode = true;
        ContentProviderOperation.Builder builder = null;

        if (fieldList != null) {
            fieldIds = (List)fieldList.get(fieldId);
            Log.trace(TAG, "Found " + fieldIds +  " for " + fieldId);
        }

        if (fieldIds != null && fieldIds.size() > 0) {
            if (multipleFieldsSupported) {
                // The existing rows are deleted and a new one is inserted
                prepareRowDeletion(fieldIds, operationList);
            } else {
                // The data m_operation protocol does not support multiple fields so we will
                // update the old one
                Log.trace(TAG, "prepareBuilder will perform an update");
                // The first recorded id becomes the target row of the update.
                long idx = ((Integer)fieldIds.get(0)).intValue();
                builder = ContentProviderOperation.newUpdate(addCallerIsSyncAdapterFlag(
                        ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, idx)));
                insertMode = false;
            }
        }
        
        // insertMode stays true both when no ids were found and after the delete branch, which
        // yields a delete-then-insert pair.
        if (insertMode) { /* Do not "else if" here */
            Log.trace(TAG, "prepareBuilder will perform an insert");
            builder =
                ContentProviderOperation.newInsert(addCallerIsSyncAdapterFlag(ContactsContract.Groups.CONTENT_URI));
        }
        
        // For example, updating group 12 whose row was found produces an update on groups/12 with
        // _ID set to 12; an id of -1 leaves _ID out.
        if (id != PRIVATE_GROUP_ID) {
            Log.trace(TAG, "Updating contact group data: " + id);
            builder.withValue(ContactsContract.Groups._ID, id);
        } else {
            Log.trace(TAG, "Inserting new contact group data");
        }

        return builder;
    }

    private String createFieldId(String fieldMimeType, int fieldId) {
        return createFieldId(new String[] {fieldMimeType, Integer.toString(fieldId)});
    }

    /**
     * Joins the non-null parts with "-", with no dash before the first part. For example, {"a", 0,
     * null} gives "a-0", and a null or empty array gives "".
     */
    private String createFieldId(Object[] subIds) {
        String result = "";

        if ((subIds != null) && (subIds.length != 0)) {
            StringBuffer buf = new StringBuffer();

            if (subIds[0] != null) {
                buf.append(subIds[0].toString());
            }

            for (int i = 1 ; i < subIds.length ; ++i) {
                if (subIds[i] != null) {
                    buf.append("-").append(subIds[i].toString());
                }
            }
            result = buf.toString();
        }
        return result;
    }

    /**
     * Queues one delete per recorded row id, each tagged with the sync-adapter flag when enabled.
     */
    private void prepareRowDeletion(List fieldIds, List operationList) {

        if (fieldIds != null) {

            for (Iterator iterator = fieldIds.iterator(); iterator.hasNext(); ) {

                int i = ((Integer)iterator.next()).intValue();
                operationList.add(ContentProviderOperation.newDelete(
                        addCallerIsSyncAdapterFlag(
                    ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, i)
                        )).build());
            }
        }
    }

    private Uri addCallerIsSyncAdapterFlag(Uri uri) {
        if (callerIsSyncAdapter) {
            Uri.Builder b = uri.buildUpon();
            b.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
            uri = b.build();
        }
        
        return uri;        
    }
    
    /**
     * Load an existing item from the data source
     * 
     * @param key the key of the element to load
     * @throws IOException in case of low level error
     */
    @Override
    public ContactGroup load(String key) throws IOException {
        // The field map is created only to satisfy the private overload; its contents are dropped.
        return load(key, new HashMap());
    }

    /**
     * Replace the item with the given key with the given item
     *
     * @param key the key of the element to update
     * @param c the new item
     * @throws IOException in case of low level error
     */
    @Override
    public void update(String key, ContactGroup c) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Updating contact: " + key);
        }

        long nativeId; 

        try {
            // Unlike exists, an unparseable key here raises IOException, so nothing is queued for
            // it.
            nativeId = Long.parseLong(key);
        } catch (Exception ex) {
            // Nothing we can do, report a generic exception
            Log.error(TAG, "Invalid item key " + key, ex);
            throw new IOException("Invalid item key");
        }

        // Check if the item exists
        if (!exists(key)) {
            if (Log.isLoggable(2)) {
                Log.info(TAG, "Tried to update a non existing contact. Creating a new one ");
            }
            // We will create a new item
            add(c);
        } else {
            // The item already exists
            if (ops.size() >= COMMIT_THRESHOLD) {
                commitSingleBatch();
            }
            
            // Setting the parsed id makes prepareBuilder put it into _ID.
            c.setId(nativeId);

            // load fills this map with the existing row id under the group field key; the loaded
            // group itself is discarded and only the map is used.
            HashMap fieldList = new HashMap();

            // Populate the field list. It will be useful while updating fields
            load(key, fieldList);

            // Appends to ops directly, so rawContactIdx is untouched and updates add no entries to
            // newKeys.
            prepareAllFields(c, fieldList, ops);
        }
    }
    
    /**
     * Load an existing item from the data source
     * 
     * @param key the key of the element to load
     * @param fieldList a list encoding the list of fields found in the entry.
     *                  For each field type a sequence of ids is returned.
     * @throws IOException in case of low level error
     */
    private ContactGroup load(String key, HashMap fieldList) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Loading contact: " + key);
        }
        // A fresh group is filled from the provider row; a missing row raises IOException, as
        // handled in loadAllFields.
        ContactGroup c = new ContactGroup();
        c.setId(key);
        loadAllFields(c, fieldList);
        return c;
    }

    
    /**
     * This method reads all the fields and adds them to the given item.
     * @param contactGroup
     * @throws IOException
     */
    private void loadAllFields(ContactGroup contactGroup, HashMap fieldList) throws IOException {
        // The id set by load drives a _ID selection built as a literal, for example _id=12.
        long lid = contactGroup.getId();
        
        Log.trace(TAG, "Loading all fields for: " + lid);
        String where = ContactsContract.Groups._ID + '=' + lid;
        Cursor c =
            resolver.query(VIEW_GROUP_URI, null, where, null, null);

        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    int index = -1;

                    String s = null;

                    if (contactGroup.getNote() == null)
                    {
                        s = new String();
                    }
                    // Notes and title are overwritten from the row even when null, so missing
                    // values become null on the group.
                    index = c.getColumnIndexOrThrow(ContactsContract.Groups.NOTES);
                    contactGroup.setNote(c.getString(index));

                    if (contactGroup.getGroupName() == null)
                    {
                        s = new String();
                    }
                    index = c.getColumnIndexOrThrow(ContactsContract.Groups.TITLE);
                    contactGroup.setGroupName(c.getString(index));

                    // Account data is copied under the model test only; unlike add, there is no
                    // account-type exclusion here.
                    if (!Build.MODEL.toLowerCase().contains("mi") && (account != null))
                    {
                        contactGroup.setAccountName(account.name);
                        contactGroup.setAccounType(account.type);
                    }

                    if (contactGroup.getCallRing() != null)
                    {
                        s = new String();
                    }
                    // The ring columns may be absent. getColumnIndexOrThrow then throws, and the
                    // local catch lets loading continue with the remaining fields.
                    try {
                        index = c.getColumnIndexOrThrow(RINGTONE);
                        contactGroup.setCallRing(c.getString(index));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (contactGroup.getSmsRing() != null)
                    {
                        s = new String();
                    }
                    try {
                        index = c.getColumnIndexOrThrow(SMSRING);
                        contactGroup.setSmsRing(c.getString(index));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {    
                        index = c.getColumnIndexOrThrow(ContactsContract.Groups.VERSION);
                        contactGroup.setVersion(c.getString(index));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Records this row's id under the group field key; update relies on this to
                    // target the existing row.
                    loadFieldToMap("vnd.android.cursor.item/group", 0, c, fieldList);
                } else {
                    // When the row is not returned but exists reports it live, no exception occurs
                    // and the group keeps only its id. Otherwise an IOException is raised and
                    // rewrapped by the catch below.
                    if (!exists(lid + "")) {
                        c.close();
                        throw new IOException("Cannot find group " + lid);
                    }
                }
            }
        } catch (Exception ex) {
            // Every failure, including the not-found case, leaves as a generic IOException and the
            // cursor is closed in finally.
            Log.error(TAG, "Cannot load contact group ", ex);
            throw new IOException("Cannot load contact group");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    

    /**
     * Delete an item from the data source
     * 
     * @param key the key of the item to delete
     * @throws IOException in case of low level error
     */
    @Override
    public void delete(String key) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Deleting contact: " + key);
        }

        // The threshold check comes before parsing, so a bad key can still trigger a flush of
        // earlier operations.
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }            

        long id;
        try {
            id = Long.parseLong(key);
        } catch (Exception ex) {
            // Nothing we can do, report a generic exception
            Log.error(TAG, "Invalid item id " + key, ex);
            throw new IOException("Invalid item id");
        }

        // Queues a delete only. The row is removed when the batch is applied, and the returned
        // keys are unaffected because deletes are not listed in rawContactIdx.
        prepareHardDelete(id);
    }

    private void prepareHardDelete(long id) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "Preparing to hard delete contact: " + id);
        }

        // The id is appended after the flag is added and the query part is kept. For example, id 7
        // gives groups/7?caller_is_syncadapter=true.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                addCallerIsSyncAdapterFlag(ContactsContract.Groups.CONTENT_URI), id));
        ops.add(builder.build());
    }

    /**
     * Commits any pending changes. This should make sure that all operations
     * are persisted in the data source
     * @throws IOException in case of low level error
     */
    @Override
    public Vector commit() throws IOException {
        // Applies whatever remains in ops; an empty list causes no provider call.
        commitSingleBatch();

        // Add current keys to all keys
        if ((newKeys != null) && (newKeys.size() > 0)) {
            for (int i = 0; i < newKeys.size(); ++i) {
                allNewKeys.add(newKeys.get(i));
            }
        }
        
        return newKeys;
    }

    private void commitSingleBatch() throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG, "commitSingleBatch " + ops.size());
        }
            
        try {
            // An empty batch skips applyBatch, but the finally block still clears both lists.
            if (ops.size() > 0) {
                // Results come back in the same order as ops, which is why the stored indexes
                // locate each insert's result.
                ContentProviderResult[] results = resolver.applyBatch(CONTACTS_AUTHORITY,
                                                                      ops);
                // Now if we have some new items, let's set the ids
                int j = 0;
                for (int i = 0; i < rawContactIdx.size(); ++i) {
                    j = rawContactIdx.get(i).intValue();

                    // An empty-string placeholder keeps newKeys aligned one-to-one with the
                    // inserts of the batch.
                    if (results[j].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG,
                                     "Cannot find uri for inserted item, will be marked as failed");
                        }
                        // What can we do?
                        newKeys.addElement("");
                        continue;
                    }

                    // parseId reads the last path segment. For example, a result uri ending in
                    // groups/57 appends "57".
                    long id = ContentUris.parseId(results[j].uri);
                    if (Log.isLoggable(4)) {
                        Log.trace(TAG, "The new contact has id: " + id);
                    }

                    newKeys.addElement(id+"");
                    
                }
            }
        } catch (Exception ex) {
            // Any failure becomes IOException. The finally block still clears the lists, so the
            // failed batch is not retried.
            Log.error(TAG, "Cannot commit to database", ex);
            throw new IOException("Cannot create contact in db");
            
        } finally {
            ops.clear();
            rawContactIdx.clear(); 
        }
    }

    /**
     * Writes the selected groups as a vCard stream to a fixed file and returns its path. It posts
     * progress events while formatting and stops early after cancel.
     */
    public String createDataFile(int itemCount,String syncMode,SyncResultEvent event) {
    	DataOutputStream dos = null;
    	StringBuilder responseBuf = new StringBuilder();
    	Cursor cursor = null;
    	String filePath = null;
    	// Clears a cancel left over from an earlier run before the loop starts.
    	isCancel = false;
    	 try {
    		 account = DbUtil.getFirstContactAccount(context);
    	        StringBuffer selection = new StringBuffer();
    	        List<String> selectionArgs = new ArrayList<String>();
    	        // Same account-based selection as getContactsGroupCursor, so the file holds the
    	        // same live groups that getAllCount counts.
    	        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.toLowerCase().contains("mi")||Build.MODEL.toLowerCase().contains("hm"))) {
    	            selection.append("(").append("account_type").append('=')
    	            .append("'com.xiaomi").append("'").append(" OR ").append("account_type").append('=')
    	            .append("'com.android.contacts.default").append("'").append(" OR ").append("account_type").append('=')
    	            .append("'com.selrelia.coolwind").append("'").append(")").append(" AND ");
    	        } else if (account != null) {
    	            selection.append("(");
    	            selection.append("(");
    	            selection.append("account_name").append("=?");
    	            selectionArgs.add(account.name);
    	            selection.append(" AND ");
    	            selection.append("account_type").append("=?");
    	            selectionArgs.add(account.type);
    	            selection.append(")");
    	            selection.append(" OR ");
    	            selection.append("account_name").append("=''");
    	            selection.append(" OR ");
    	            selection.append("account_name").append(" is null");
    	            selection.append(")");
    	            selection.append(" AND ");
    	        }
    	        
    	        selection.append(ContactsContract.Groups.DELETED).append("=").append('0');
            // All columns are requested because loadContactGroup needs notes, title, version and
            // the optional ring columns.
            cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, null, selection.toString(),
                    selectionArgs.toArray(new String[0]), null);
            responseBuf.append("DATA_TYPE:text/x-vcard\r\n");
            
            filePath = CDataDefine.getSourceFileAbsPath(context, "sharecgroup", "client");
            File file = new File(filePath);
            // An existing file is deleted and recreated so that the output starts empty.
            if(!file.exists()) {
    			file.createNewFile();
    		} else {
    			file.delete();
    			file.createNewFile();
    		}
    		dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    		dos.write(responseBuf.toString().getBytes());
    		responseBuf.setLength(0);
    		// With no groups the file holds only the DATA_TYPE header line, without ITEMS_BEGIN or
    		// ITEMS_END markers.
    		if (cursor != null && cursor.moveToFirst()) {
    			VCardCgroupFormatter formatter = new VCardCgroupFormatter(null,null);
    			responseBuf.append(ResponseParser.ITEMS_BEGIN);
    			dos.write(responseBuf.toString().getBytes());
        		responseBuf.setLength(0);
        		int cur = 0;
        		int progress = 0;
        		int lastProgress = 0;
    			do {
                    ContactGroup cont = new ContactGroup();
    				loadContactGroup(cursor, cont);
    				// Each group is formatted, followed by the item separator, written at once,
    				// and the buffer is cleared, so memory use stays at one group.
    				responseBuf.append(formatter.format(cont,null)).append(ResponseParser.ITEM_SEPARATOR);
    				dos.write(responseBuf.toString().getBytes());
            		responseBuf.setLength(0);
    				cont.getId();
    				cur++;
    				// Progress runs from 10 to 50 for modes 332 and 421 and from 10 to 80
    				// otherwise. For example, itemCount 20 and cur 5 gives 5*40/20+10 = 20. With
    				// itemCount 0, progress stays 0.
    				if(itemCount != 0) {
    					if(syncMode.equals("332") || syncMode.equals("421")) {
        					progress = (cur*40/itemCount) + 10;
        				} else {
        					progress = (cur*70/itemCount) + 10;
        				}
    				}
                    // An event is posted only when progress rose by more than 3 since the last
                    // post: 10 to 14 posts, 10 to 13 does not. The same event object is mutated
                    // and reposted.
                    if (progress - lastProgress > 3) {
                        event.m = 1;
                        event.n = "sharecgroup";
                        event.y = syncMode;
                        event.x = "zalrelor_process_local_data";
                        event.q=progress;
                        EventBus.getDefault().post(event);
                        lastProgress = progress;
                    }
    			} while (!isCancel && cursor.moveToNext());
    			dos.write(ResponseParser.ITEMS_END.getBytes());
    		}
    	} catch (Exception ex) {
    		// Errors are only logged, so the caller still gets the path, possibly to a partial
    		// file, or null if the failure came before the path was set.
    		Log.error(TAG, "createDataFile", ex);
    	}finally {
    		if (dos != null) {
    			try {
    				dos.flush();
    				dos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (cursor != null) {
    			cursor.close();
    		}
    	} 
    	return filePath;
    }

	/**
	 * In-memory twin of createDataFile that returns the vCard text as a string. It reads every row
	 * of Groups.CONTENT_URI with no account or deleted filter.
	 */
	public String getData(int fromIndex, int fromPhoneItemCount,
			int itemCount, String syncMode,SyncResultEvent event) {
    	isCancel = false;
    	StringBuilder responseBuf = new StringBuilder();
        
         Cursor c = null;
		try {
			c = resolver.query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);
			int cur = 0, progress = 0, lastProgress = 0;
			long groupId = -1;
			String ret = "DATA_TYPE:text/x-vcard\r\n";
			responseBuf.append(ret);
			if (c != null && c.moveToFirst()) {
				VCardCgroupFormatter formatter = new VCardCgroupFormatter(null,null);
				responseBuf.append(ResponseParser.ITEMS_BEGIN);
				do {
					ContactGroup cont = new ContactGroup();
					loadContactGroup(c, cont);
					responseBuf.append(formatter.format(cont,null)).append(ResponseParser.ITEM_SEPARATOR);
					android.util.Log.e(TAG, " ContactGroup id is: " + groupId);
			        groupId = cont.getId();
			        cur++;
			        // Uses the same progress formula and more-than-3 posting rule as
			        // createDataFile.
			        if(itemCount != 0) {
			        	if(syncMode.equals("332") || syncMode.equals("421")) {
			            	progress = (cur*40/itemCount) + 10;
			            } else {
			            	progress = (cur*70/itemCount) + 10;
			            }
			        }
			        if (progress - lastProgress > 3) {
                        event.m = 1;
                        event.n = "sharecgroup";
                        event.y = syncMode;
                        event.x = "zalrelor_process_local_data";
                        event.q=progress;
                        EventBus.getDefault().post(event);
                        lastProgress = progress;
                    }
				} while (!isCancel && c.moveToNext());
				// As in createDataFile, ITEMS_END closes the list even after cancel; with no rows
				// the result is just the header line.
				responseBuf.append(ResponseParser.ITEMS_END);
			}
		} catch (Exception ex) {
            // On failure the partially built buffer is returned rather than an error.
            Log.error(TAG, "createDataFile", ex);
        } finally {
			if (c != null)
				c.close();
		}
		return responseBuf.toString();
	}

    /**
     * Fills the group from the current cursor row. _ID, notes and title are required and throw if
     * absent, while ringtone, smsring and version are optional.
     */
    private void loadContactGroup(Cursor cur,ContactGroup cont){
    	int index = cur.getColumnIndexOrThrow(ContactsContract.Groups._ID);
        cont.setId(cur.getLong(index));
        String s = null;
        
        index = cur.getColumnIndexOrThrow(ContactsContract.Groups.NOTES);
        s = cur.getString(index);
        // Null notes become an empty string, whereas a null title is passed through unchanged.
        cont.setNote(s == null ? new String() : s);
        if (cont.getGroupName() == null) { s = new String(); }
        index = cur.getColumnIndexOrThrow(ContactsContract.Groups.TITLE);
        cont.setGroupName((cur.getString(index)));
        
        // Starting from the group's current value means an absent column leaves that value in
        // place; a null result is stored as an empty string.
        s = cont.getCallRing();
        try
        {
            index = cur.getColumnIndexOrThrow(RINGTONE);
            s = cur.getString(index);
        }
        catch(Exception e){}
        cont.setCallRing(s == null ? new String() : s);
        
        s = cont.getSmsRing();
        try
        {
            index = cur.getColumnIndexOrThrow(SMSRING);
            s = cur.getString(index);
        }
        catch(Exception e){}
        cont.setSmsRing(s == null ? new String() : s);
        
        // Version is set only when its column exists; otherwise the group keeps its existing
        // version.
        try
        {
            index = cur.getColumnIndexOrThrow(ContactsContract.Groups.VERSION);
            s = cur.getString(index);
            cont.setVersion(s == null ? new String() : s);
        }
        catch(Exception e){}
    }
    
    /**
     * cancel slow sync
     */
    public void cancel() {
        // Only sets the flag; running export loops see it at their next row check.
        isCancel = true;
    }

    /**
     * check if cancel occurred
     * 
     * @throws SyncException if the sync was canceled
     */
    protected void checkCancel() {
        // Throws SyncException with CANCELLED once cancel has been called; the flag is reset only
        // when an export starts.
        if (isCancel) {
            throw new SyncException(SyncListener.CANCELLED,
                    "slowsync canceled");
        }
    }
    

    /**
     * Batch put contacts to group. 批量将用户加入组 return boolean. true: succeed false: failed
     */
    public boolean putContactsToGroup(List<Long> raw_contactIds, long group_id) {

        // Queues one membership insert per raw contact not already in the group, then applies them
        // in a single batch.
        ArrayList<android.content.ContentProviderOperation> list = new ArrayList<android.content.ContentProviderOperation>();

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

        String columns[] = new String[] { ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID };
       
        // The string ends open and each contact id closes it. For example, group 5 and contact 42
        // give ... and data1 = '5' and raw_contact_id = '42'.
        String where = ContactsContract.Data.MIMETYPE + " = '"+ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'" +" and "+ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID+" = '" + group_id
                + "' and raw_contact_id = '";

        for (Long raw_contact_id : raw_contactIds) {
            Cursor cursor = null;
            try {
                String contactWhere = where + raw_contact_id + "'";

                cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns, contactWhere, null, null);
                // A null cursor is treated like no existing membership, so an insert is queued.
                if (cursor == null || cursor.getCount() == 0) {
                    // One ContentValues object is reused; only the group and contact ids change
                    // between contacts.
                    values.remove(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);
                    values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, group_id);
                    values.remove(ContactsContract.Data.RAW_CONTACT_ID);
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                    list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // When every contact is already a member, nothing is applied and true is returned.
        if (list.size() > 0) {
            try {
                // These writes carry no sync-adapter flag. A batch failure is logged and reported
                // as false.
                context.getContentResolver().applyBatch(CONTACTS_AUTHORITY, list);
            } catch (Exception ec) {
                Log.error(TAG, "in putContactsToGroup() applyBatch Exception ");
                return false;
            }
        }

        return true;
    }
    

    /*
     * return flag put_state : true action success : false action failed
     */
    public boolean removeContactsFromGroup(List<Long> contactsId,long groupId) {

        boolean put_state = false;

        // query delete rawcontact members.
        List<Long> id_arr = new ArrayList<Long>();

        Cursor cur = null;

        String[] PROJECTION_ID = new String[] { ContactsContract.Data._ID };
        // Matches membership rows of the given group, then narrows them to the listed raw
        // contacts.
        StringBuilder selection_sb = new StringBuilder(
                ContactsContract.Data.MIMETYPE
                        + " = '"
                        + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'");
        selection_sb.append(" and "
                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + groupId);

        // For more than one id, an IN list is built and the trailing comma is removed. For
        // example, ids 3 and 8 give an IN list of 3 and 8. contactsId must hold at least one id,
        // since the else branch reads element 0.
        if (contactsId.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("raw_contact_id  in(");
            for (long id : contactsId) {
                sb.append(id + "  ,");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" )  ");
            selection_sb.append(" and " + sb);
        } else {
            String contacts_sb = "raw_contact_id = " + String.valueOf(contactsId.get(0));
            selection_sb.append(" and " + contacts_sb);
        }

        try {
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION_ID, selection_sb.toString(), null, null);

            // Collects the Data row ids of the matching memberships; these rows are what get
            // deleted.
            while (cur.moveToNext()) {
                id_arr.add(cur.getLong(0));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // A single match is deleted directly, and the result is true only if the provider reports
        // a deleted row.
        if (id_arr.size() == 1) {// delete one.
            Uri del_uri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, Long.toString(id_arr.get(0)));
            int deletedNum = context.getContentResolver().delete(del_uri, null, null);
            if (deletedNum > 0) {
                put_state = true;
            }
        } else if (id_arr.size() > 1) {

            // execute m_operation batch remove
            deleteOnApplyBatch(ContactsContract.Data.CONTENT_URI, id_arr);

            // For several matches the result is true regardless of batch outcome, since
            // deleteOnApplyBatch only logs failures; no match leaves it false.
            put_state = true;
        }

        return put_state;
    }
    
    
    
    /*
     * return flag put_state : true action success : false action failed
     */
    public boolean removeContactFromGroups(long rawContactId, List<Long> groupIDList) {
        boolean rtn = false;

        // A non-positive contact id or an empty or null group list returns false without touching
        // the provider.
        if ((rawContactId <= 0) || groupIDList == null || groupIDList.size() == 0) {
            return rtn;
        }
        StringBuffer selection = new StringBuffer();
        selection.append(android.provider.ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE)
                .append(" = '")
                .append(android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .append("'");
        selection.append(" and "+ContactsContract.Data.RAW_CONTACT_ID +" = "+rawContactId);
        StringBuffer inStr = new StringBuffer();
        // data1 holds the group row id for membership rows. Null entries are skipped, and a comma
        // is added only after the first id, so 4, null, 9 gives data1 in (4,9).
        inStr.append("data1 in (");
        for (int i = 0; i < groupIDList.size(); i++) {
            if(groupIDList.get(i) != null) {
                if(inStr.charAt(inStr.length() - 1) != '(') {
                    inStr.append(",");
                } 
                inStr.append(groupIDList.get(i));
            }
        
        }

        inStr.append(")");

        selection.append(" and ").append(inStr);

        // The result is true when at least one membership row was removed.
        int count = context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
                selection.toString(), null);
        if (count > 0) {
            rtn = true;
        }
        return rtn;
    }
    

    /**
     * add group to phone and retrun the group ID only put private data.
     * 
     * @param g the group to add
     * @return groupID : null if the group is null
     */
    public String addPhoneGroup(ContactGroup g) {
        String groupID = null;

        // Nothing is inserted for a null group, and the method returns null.
        if (g == null)
            return groupID;

        // Inserting the group...
        ContentValues values = new ContentValues();
        String name = g.getGroupName();
        // Only notes, title and visibility are written: no account columns and no sync-adapter
        // flag, unlike add.
        values.put(ContactsContract.Groups.NOTES, g.getNote());
        values.put(ContactsContract.Groups.TITLE, name);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);

        Uri newUri = context.getContentResolver().insert(CONTACT_GROUP_URI, values);
        
        // The new row id is taken from the last path segment of the returned uri and returned as a
        // decimal string.
        long insertID = ContentUris.parseId(newUri);
        groupID = insertID+"";
        return groupID;
    }

    /**
     * Update group to phone . only update private data.
     * 
     * @param g the group to update
     * @return mState : true = succeed : false = failed
     */
    public boolean updatePhoneGroup(ContactGroup g) {
        boolean mState = false;

        if (g == null)
            return mState;

        long group_id = g.getId();
        // Groups without a positive id cannot be addressed, so false is returned without a write.
        if (group_id <= 0)
            return mState;

        ContentValues values = new ContentValues();
        String name = g.getGroupName();
        values.put(ContactsContract.Groups.NOTES, g.getNote());
        values.put(ContactsContract.Groups.TITLE, name);

        Uri uri = Uri.withAppendedPath(CONTACT_GROUP_URI, group_id+"");
        // SHOULD_SYNC is set to 0 and GROUP_VISIBLE to 1 on every update.
        values.put(ContactsContract.Groups.SHOULD_SYNC, 0);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        // True only when the provider reports at least one updated row.
        int result = context.getContentResolver().update(uri, values, null, null);
        // update over!
        if ( result > 0)
            mState = true;

        return mState;
    }
    
    /**
     * batch delete phone rawcontacts using {applybatch} method.
     * 
     * @param baseUri : sync baseUri.
     * @param id_arr : id List.
     */
    public void deleteOnApplyBatch(Uri baseUri, List<Long> id_arr) {

        ArrayList<ContentProviderOperation> operList;

        // A null URI, a null list or an empty list returns without any provider call.
        if ((baseUri == null) || (id_arr == null) || (id_arr.size() == 0)) {
            return;
        }

        operList = new ArrayList<android.content.ContentProviderOperation>();

        int OPERATION_COUNT = 100;

        // Ids are deleted in chunks of 100. For example, 250 ids give count 2 and remainder 50:
        // two batches of 100, using indexes p*100+t, then one batch of 50 starting at index 200.
        int count = id_arr.size() / OPERATION_COUNT;

        int remainder = id_arr.size() % OPERATION_COUNT;

        for (int p = 0; p < count; p++) {

            operList.clear();

            for (int t = 0; t < OPERATION_COUNT; t++) {
                Uri del_uri = Uri.withAppendedPath(baseUri,
                        Long.toString(id_arr.get(p * OPERATION_COUNT + t)));
                operList.add(ContentProviderOperation.newDelete(del_uri).build());
                Log.error(TAG, "in  deleteOnApplyBatch() " + del_uri.toString());
            }

            // Each chunk is its own applyBatch; a failing chunk is logged and later chunks still
            // run.
            if (operList != null && operList.size() > 0) {
                try {
                    context.getContentResolver().applyBatch(CONTACTS_AUTHORITY, operList);
                } catch (Exception ec) {
                    Log.error(TAG, "in  deleteOnApplyBatch() applyBatch Exception");
                }
            }
        }

        // The last, partial chunk starts right after the full chunks, at index count times 100.
        if (remainder > 0) {
            operList.clear();

            for (int k = 0; k < remainder; k++) {
                Uri del_uri = Uri.withAppendedPath(baseUri,
                        Long.toString(id_arr.get(count * OPERATION_COUNT + k)));
                operList.add(ContentProviderOperation.newDelete(del_uri).build());
                Log.error(TAG, "in deleteOnApplyBatch() " + del_uri.toString());
            }

            if (operList != null && operList.size() > 0) {
                try {
                    context.getContentResolver().applyBatch(CONTACTS_AUTHORITY, operList);
                } catch (Exception ec) {
                    Log.error(TAG, "in deleteOnApplyBatch() applyBatch Exception");
                }
            }
        }

        operList = null;
    }
    

}
