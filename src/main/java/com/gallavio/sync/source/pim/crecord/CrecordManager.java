/*
 * Moves call-log rows between the device's call log provider and Crecord objects for sync. Reads
 * parse a string key with CallKey into a date and an id, query the calls table for that row and
 * copy its columns into a Crecord. When DbUtil reports private-call support, flags from the
 * callsstat table are copied too. Writes are staged: beginTransaction creates the shared ops,
 * crecordIdx and newKeys lists, add and delete append insert or delete operations, and the pending
 * batch goes through applyBatch when a size limit is reached or when commit is called.
 * beginTransaction must run before add, delete or commit, because those use the lists it creates.
 */
package com.gallavio.sync.source.pim.crecord;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Data manager for call records whose write state (ops, crecordIdx, newKeys) is held per instance
 * and replaced each time beginTransaction runs.
 */
public class CrecordManager extends AbstractDataManager<Crecord> {
    private static final String TAG_LOG = "CrecordManager";
    public static final String CRECORD_AUTHORITY = "call_log";
    public static final String ENCODE_TYPE = "UTF-8";

    private static final String SQL_EQUAL = " = ";
    private static final String KEY_ISPRIVATE = "isprivate";
    private static final String KEY_NEW = "new";
    private static final String KEY_CALLSSTAT_ID= "CallsStat_id";
    private static final Uri CALLSSAT_URI = Uri.parse("content://call_log/callsstat");
    
    /** The batch will commit after the next cycle if the number of items in the batch exceeds this threshold. */
    private static final int COMMIT_THRESHOLD = 400;
	
    /** The size of the ops commit block. */
    private int commitSize = 200;
    
    /**
     * Milliseconds passed to Thread.sleep after every batch commit, whether the commit succeeded
     * or failed; the default of 0 means no pause.
     */
    private int sleeptime = 0;
    /** Collect the converted data, then cpmmit later. */
    protected ArrayList<ContentProviderOperation> ops;
    /** Cache the _ids of the newly inserted items. */
    protected Vector newKeys = null;
    /** Cache for all items count (all items of calllog)  reference. */
    protected int allItemsCount = Integer.MIN_VALUE;
    /** Cache the reference id for the last Add operation. */
    protected int lastAddBackReferenceId = 0;
    /**
     * Positions in ops of the insert operations queued by add, in add order; commitSingleBatch
     * uses them to pick insert results out of the batch results and skip delete results. Example:
     * after add, delete, add, the list holds 0 and 2.
     */
    protected ArrayList<Integer> crecordIdx = null;
    
    public CrecordManager(Context context) {
        super(context);
    }

    protected String getAuthority() {
    	return CRECORD_AUTHORITY;
    }
    
	public int getCommitSize() {
		return commitSize;
	}

	public void setCommitSize(int commitSize) {
		this.commitSize = commitSize;
	}

	public int getSleepTime() {
		return sleeptime;
	}

	public void setSleepTime(int duration) {
		this.sleeptime = duration;
	}
	
	/**
	 * Seeds the Crecord with the parsed id and date and fills the rest from the matching call row.
	 * An unparseable key is logged and raised as IOException; if no row matches, loadAllFields
	 * sets no other fields and raises no error.
	 */
	public Crecord load(String key)  throws IOException {
    	CallKey crkey = new CallKey();
        if (crkey.parserKey(key)) {
            Log.trace(TAG_LOG, "Loading crecord: " + key);
            Crecord crecord = new Crecord();
            crecord.setId(crkey.id);
            crecord.setBeginTime(crkey.date);
            loadAllFields(crecord, crkey);
            return crecord;
        }
        Log.error(TAG_LOG, "can't Loading crecord: " + key);
        throw new IOException("Cannot load crecord   ");
    }
    
    /**
     * Reads only the first matching row and closes the cursor in every case. Any failure,
     * including a missing column reported by getColumnIndexOrThrow, is rethrown as IOException.
     */
    private void loadAllFields(Crecord crecord, CallKey key)
            throws IOException {
        Log.trace(TAG_LOG, "Loading all fields for: " + key.toString());
        Cursor callCursor = resolver.query(CallLog.Calls.CONTENT_URI, null,
        		getWhereCalls(key), getWhereArgs(key), null);    	
        try {
            if (callCursor != null) {
                if (callCursor.moveToFirst() == true) {
                	// Keep only the part inside "<...>" when the number carries one
                	String number = callCursor.getString(callCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                	// A null or empty number is stored as "-1". Example: "Home <5551234>" gives
                	// the substring "<5551234>", and stripping both brackets leaves "5551234"; a
                	// number without "<" is kept whole.
                	if (!TextUtils.isEmpty(number)) {
                		int inde = number.indexOf("<");
                		if (-1 != inde) {
                			number = number.substring(inde, number.length());
                			number = number.replace("<", "").replace(">", "");
                		}
                		crecord.setNumber(number);
                    } else {
                    	crecord.setNumber("-1");
                    }
                	
                    crecord.setDuration(callCursor.getString(callCursor
                            .getColumnIndexOrThrow(CallLog.Calls.DURATION)));
                    
                   crecord.setTelType(callCursor.getInt(callCursor
                            .getColumnIndexOrThrow(CallLog.Calls.TYPE)));
             		
                    String contactName = callCursor.getString(callCursor
                            .getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                    // A present cached name is wrapped in an XML CDATA section, so characters such
                    // as & or < in it pass through unescaped; an absent name becomes the empty
                    // string.
                    if (!TextUtils.isEmpty(contactName)) {
                    	contactName="<![CDATA["+contactName+"]]>";
                    	crecord.setContactName(contactName);
                    } else {
                        crecord.setContactName("");
                    }
                    
                    crecord.setNumberType(callCursor.getInt(callCursor
                                    .getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)));
                    
                    String numberLabel = callCursor.getString(callCursor
                            .getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL));
                    if (!TextUtils.isEmpty(numberLabel)) {
                    	crecord.setNumberLabel(numberLabel);
                    } else {
                        crecord.setNumberLabel("");
                    }
                    crecord.setModuleType(callCursor.getInt(callCursor
                                    .getColumnIndexOrThrow("moduletype")));
                    // Private-call data sits in a separate callsstat row linked by CallsStat_id.
                    // It is read only when DbUtil reports the device has it, and only the first
                    // matching stat row is used.
                    if (DbUtil.isHasCallsPrivate(context)) {
                    	int statId = callCursor.getInt(callCursor
                              .getColumnIndexOrThrow(KEY_CALLSSTAT_ID));
                    	Cursor statCursor = resolver.query(CALLSSAT_URI, null,
                    			"_id" + SQL_EQUAL + statId, null, null);
                    	try {
                        	if (statCursor != null) {
                        		if (statCursor.moveToFirst() == true) {
                        			crecord.setPrivateMode(statCursor.getInt(statCursor
                       						.getColumnIndex(KEY_ISPRIVATE)));
                        			crecord.setNew(statCursor.getInt(statCursor
                       						.getColumnIndex(KEY_NEW)));
                        		}
                        	} 
                    	} catch (Exception e) {
                            e.printStackTrace();
                            // This IOException is caught by the outer catch, which logs it and
                            // wraps it again with its own message.
                            throw new IOException("Cannot load crecord...");
                        } finally {
                        	if (statCursor != null) {
                        		statCursor.close();
                        	}
                        }
                    }
                }
            }    
        }catch (Exception e) {
            Log.error(TAG_LOG, "Cannot load crecord ", e);
            throw new IOException("Cannot load crecord");
        } finally {
            if (callCursor != null) {
            	callCursor.close();
            }
        }
    }

    /**
     * Must run before add, delete or commit. It replaces the pending operations, the pending
     * insert positions and the collected new ids with empty lists, dropping anything not yet
     * committed.
     */
    public void beginTransaction() {
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        crecordIdx = new ArrayList<Integer>();
    }
    
    /**
     * The two placeholders are filled by getWhereArgs in the same order: date first, then id.
     */
    protected String getWhereCalls(CallKey crkey) {
        String where = CallLog.Calls.DATE + " = ?" 
        			 + " and " + "_id" + " = ?";
        return where; 
    }

    private String[] getWhereArgs(CallKey crkey) {
        return new String[] { String.valueOf(crkey.date), String.valueOf(crkey.id) };
    }

    /**
     * Queues one insert and always returns null; the new row id is known only after the batch is
     * applied, and it is then appended to the vector that commit returns. The flush check runs
     * before queuing, so with commitSize 200 and only adds, the batch is applied when the 201st
     * item arrives.
     */
    public String add(Crecord item) throws IOException {
        String key = null;
     	if(Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving crecord");
        }
        // Check if it is time to commit the batched operations
        if(ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        
        prepareAllFields(item, ops);
        // The insert just appended is the last element of ops, so its index is remembered for the
        // result lookup.
        lastAddBackReferenceId = ops.size() - 1;
        crecordIdx.add(new Integer(lastAddBackReferenceId));
       
        return key;
    }

    /**
     * Builds one insert from the record. Null or empty text fields are written as "", NEW is
     * forced to 0, and isprivate is written only when DbUtil reports private-call support; the new
     * row's id comes from the provider, not from the record.
     */
    private void prepareAllFields(Crecord crecord,
            List<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder = null;

        builder = prepareBuilderCrecord(crecord.getId());
    	String number  = crecord.getNumber();
        if (!TextUtils.isEmpty(number))  {
        	builder.withValue(CallLog.Calls.NUMBER, number);
        } else {
        	builder.withValue(CallLog.Calls.NUMBER, "");
        }
       
        builder.withValue(CallLog.Calls.DATE, crecord.getBeginTime())
               .withValue(CallLog.Calls.DURATION, crecord.getDuration())
               .withValue(CallLog.Calls.TYPE, crecord.getTelType())
               .withValue(CallLog.Calls.NEW, 0);
       
        String name  = crecord.getContactName();
        if (!TextUtils.isEmpty(name))  {
        	builder.withValue(CallLog.Calls.CACHED_NAME, name);
        } else {
        	builder.withValue(CallLog.Calls.CACHED_NAME, "");
        }
       
        builder.withValue(CallLog.Calls.CACHED_NUMBER_TYPE, crecord.getNumberType());
       
        String numberLabel  = crecord.getNumberLabel();
      
        if (!TextUtils.isEmpty(numberLabel)) {
        	builder.withValue(CallLog.Calls.CACHED_NUMBER_LABEL, numberLabel);
        } else {
        	builder.withValue(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        }
       
        builder.withValue("moduletype", crecord.getModuleType());
        if (DbUtil.isHasCallsPrivate(context)) {
        	builder.withValue(KEY_ISPRIVATE, Integer.valueOf(crecord.getPrivateMode()));
        }
        ops.add(builder.build());
    }
  
    /**
     * Returns a plain insert builder for CallLog.Calls, so every record added becomes a new row.
     */
    private ContentProviderOperation.Builder prepareBuilderCrecord(long rowId) {
        // Create an insert builder for the CallLog table
        ContentProviderOperation.Builder builder;
              Uri payloadRowUri = CallLog.Calls.CONTENT_URI;
              builder = ContentProviderOperation.newInsert(payloadRowUri);
        return builder;
    }
    
    /**
     * Applies all pending operations in one applyBatch call and appends one newKeys entry per
     * queued insert, in add order: the parsed row id, or "" when the provider returned no uri. The
     * finally block sleeps and then clears ops and crecordIdx even when the batch fails, so a
     * failed batch is dropped, not retried.
     */
    private void commitSingleBatch() throws IOException {
    	long beginTime = 0;
    	if (Log.isLoggable(2)) {
    		beginTime = System.currentTimeMillis();
    	}
        try {
            // Do the update
            if (ops.size() > 0) {
                // applyBatch returns results in the same order as ops, which is why the indexes
                // stored by add address the insert results directly.
                ContentProviderResult[] results = resolver.applyBatch(CRECORD_AUTHORITY, ops);
                // Put all the new keys in the vector
                for(int i=0;i<crecordIdx.size();i++){     	
                	int idx =	 crecordIdx.get(i).intValue();
                	if (results[idx].uri == null) {
                		if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }
                        // The empty string keeps newKeys aligned with the add calls, one entry per
                        // item, so callers can match ids by position.
                        newKeys.addElement("");
                    }else {
                		long newId = ContentUris.parseId(results[idx].uri);
                        if(Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new crecord has id: " + newId);
                        }
                        newKeys.addElement(newId+"");
                	}
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            throw new IOException("Cannot create crecord in db");
        }finally {
        	try {
				Thread.sleep(getSleepTime());
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
            if (Log.isLoggable(2)) {
                long endTime = System.currentTimeMillis();
                Log.info(TAG_LOG,
                        "rawContactIdx   size: " + crecordIdx.size() +"commitSingleBatch "
                        + ops.size() + "commitSingleBatch cost "
                            + (endTime - beginTime));
            }
            // Clearing both lists keeps crecordIdx positions valid for the next batch, whose
            // indexes start again at 0.
            ops.clear();
            crecordIdx.clear();
		}	
    }
    
	public void update(String key, Crecord item) throws IOException {
		return;
    }

	/**
	 * Queues a delete by _id. The pending batch is flushed first once it holds 400 operations,
	 * which is a different limit from the one add uses. An unparseable key throws IOException and
	 * queues nothing.
	 */
	public void delete(String key) throws IOException  {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting calllog: " + key);
        }
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }
        CallKey crkey = new CallKey();
	    if (crkey.parserKey(key)) {
            prepareHardDelete(crkey);
        } else {
        	throw new IOException("Cannot delete calllog..." + ": " + key);
        }
    }

    
    void prepareHardDelete(CallKey crkey) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete calllog: " + crkey.id);
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, Long.parseLong(crkey.id)));
        ops.add(builder.build());
    }

	public void deleteAll() throws IOException {
		return;
    }

	/**
	 * Returns true only if the key parses and a row with that date and id exists. A parse failure
	 * returns false; a query error is logged and also returns false.
	 */
	public boolean exists(String key) {
	    boolean exist = false;
	    CallKey crkey = new CallKey();
	    if (crkey.parserKey(key)) {
	    	Cursor cursor = null;
	    	try {
	    		cursor = resolver.query(CallLog.Calls.CONTENT_URI, null,
	    				getWhereCalls(crkey), getWhereArgs(crkey), null);
	    		if (cursor != null) {
	    			exist = cursor.moveToFirst();
	    		}
	    	} catch (Exception e) {
	    		Log.error(TAG_LOG, "query calllog error is", e);
	    	} finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    	}
	    }
	    return exist;
    }

	/**
	 * Builds one key per call row from its date and _id through CallKey.toString. A null cursor
	 * yields an empty enumeration, and any failure becomes IOException.
	 */
	public Enumeration getAllKeys() throws IOException {
        CallKey crInfo = null;
        Vector keys = null;
        Cursor calllogCursor = getCrecordCursor();
        try {
            if (calllogCursor != null) {
            	int count = calllogCursor.getCount();
                keys = new Vector(count);
                if (calllogCursor.moveToFirst() == false) {
                    // Empty set
                    return keys.elements();
                }
                crInfo = new CallKey();
                // The loop runs getCount times instead of stopping when moveToNext fails. The
                // single CallKey is reused, so each key string is taken from toString before the
                // next row overwrites its fields.
                for (int i=0; i<count; ++i) {
                	// Column indexes 0 and 1 rely on the projection order in getCrecordCursor:
                	// DATE first, _id second.
                	crInfo.date= calllogCursor.getString(0);
                	crInfo.id= calllogCursor.getString(1);
                    String strkey = crInfo.toString();
                    if (strkey != null) {
                        Log.trace(TAG_LOG, "Found item with key: " + strkey);
                        keys.addElement(strkey);
                    }
                    calllogCursor.moveToNext();
                }
                return keys.elements();
            } else {
                return new Vector().elements();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        }finally{
            if (calllogCursor != null) {
            	calllogCursor.close();
            }
        }
    }
	
	/**
	 * The projection order matters, because getAllKeys reads DATE at index 0 and _id at index 1;
	 * CallsStat_id is requested as a third column.
	 */
	public Cursor getCrecordCursor() {
		 String key[] = {CallLog.Calls.DATE, "_id", KEY_CALLSSTAT_ID};
		 return resolver.query(CallLog.Calls.CONTENT_URI, key, null, null, null);
	}
	
	/**
	 * Integer.MIN_VALUE marks an empty cache, and this method itself never stores its result
	 * there. A null cursor makes getCount throw, which surfaces as IOException.
	 */
	public int getAllCount() throws IOException {
        if (Integer.MIN_VALUE != allItemsCount) {
            // Found in the cache
            return allItemsCount;
        }
        Cursor calllogCursor = null;
        try {
            calllogCursor = getCrecordCursor();
           return calllogCursor.getCount(); 
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        }finally{
        	if (calllogCursor != null) {
        		calllogCursor.close();
        	}
        }
    }
    
	/**
	 * Applies whatever is still pending and returns the ids collected over the whole transaction,
	 * including those from earlier automatic flushes, since newKeys is reset only by
	 * beginTransaction.
	 */
	public Vector commit() throws IOException {
		commitSingleBatch();	
        return newKeys;
    }
}
