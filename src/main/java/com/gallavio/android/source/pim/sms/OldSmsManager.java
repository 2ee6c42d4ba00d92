/*
 * Maps rows of Android's SMS content provider to SmsMessage items and back, for a sync source that
 * identifies each message by a key holding its date and row id. Reads go straight to the provider:
 * load parses the key, queries the matching row and URL-encodes subject and body, while getAllKeys
 * lists inbox, sent and draft rows and caches their count. Writes are queued as
 * ContentProviderOperation entries in the shared ops list, and beginTransaction must run first to
 * create ops, smsIdx and newKeys. commitSingleBatch applies the queue in one batch, turns recorded
 * result positions into new row ids in newKeys, and empties the queue, either when it reaches a
 * size limit or on commit.
 */
package com.gallavio.android.source.pim.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zalrelor.android.sync.util.UrlEncoder;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OldSmsManager extends SmsManager{

	public static final String SMS_AUTHORITY = "sms";
	private static final Uri SMS_URI = Uri.parse("content://sms");
    
    
	private static final String TAG_LOG = "SmsManager";
	public static final String ENCODE_TYPE = "UTF-8";
	
	private static final String SQL_EQUAL = " = ";
	public static final String SQL_AND = " and ";
	
	public static final String SQL_SIGNAL_QUOTES="'";
	public static final String SQL_RIGHT_BRACKET=")";
	
	
	
	/**
	 * Queue length at which delete flushes the pending batch before queuing another delete; add
	 * uses commitSize instead.
	 */
	private static final int COMMIT_THRESHOLD = 400;
	/**
	 * Queue length at which add flushes the pending batch, 200 by default and changeable through
	 * setCommitSize.
	 */
	private int commitSize = 400/2;
	/**
	 * Milliseconds that commitSingleBatch pauses after each batch.
	 */
	private int sleeptime = 0;
	
	/**
	 * Row count cached by getAllKeys; Integer.MIN_VALUE marks that nothing is cached yet, so
	 * getAllCount queries the provider instead.
	 */
	protected int allItemsCount = Integer.MIN_VALUE;
	/**
	 * Index in ops of the operation queued by the latest add, or -1 when that add queued none.
	 */
	protected int lastAddBackReferenceId = 0;
	
	private Context mContext;
	
	public OldSmsManager(Context context) {
		super(context);
		mContext = context;
	}
	
	 @Override
	    protected String getAuthority() {
	        return SMS_AUTHORITY;	    
	 }
	 
	@Override
	public SmsMessage load(String key) throws IOException {
		// The empty map is only handed down; loadAllFields does not read it.
		HashMap<String,List<Integer>> map = new HashMap<String,List<Integer>>();
		return load(key,map);
	}
	/**
     * Loads a sms item given its key.
     * @param key the sms key
     * @param fieldsMap the fields map
     * @return the loaded Sms item instance
     */
	private SmsMessage load(String key, HashMap<String, List<Integer>> fieldsMap) throws IOException {
		if(Log.isLoggable(4)){
			Log.trace(TAG_LOG, "Loading sms: "+ key);
		}
		SmsMessage smsMessage = new SmsMessage();
		SmsKey strKey = new SmsKey();
		// A key that SmsKey cannot split into date and id fails here, before any query runs.
		if(!strKey.parserKey(key)){
			throw new IOException("Cannot parser sms "+key);
		}
		// Date and id come from the key itself, so they stay set even when loadAllFields finds no
		// row.
		smsMessage.setDate(strKey.date);
		smsMessage.setId(strKey.id);
        loadAllFields(smsMessage, strKey, fieldsMap);
        return smsMessage;
	}
	  @Override
	    protected String getWhereSms(SmsKey key) {
	        // Both values are quoted by sqlEscapeString, so a key with date 1000 and id 7 yields
	        // the clause date = '1000' and _id = '7'.
	        return Telephony.Sms.DATE + SQL_EQUAL + DatabaseUtils.sqlEscapeString(String.valueOf(key.date))
	                + SQL_AND + Telephony.Sms._ID + SQL_EQUAL + DatabaseUtils.sqlEscapeString(String.valueOf(key.id));

	    }
	private void loadAllFields(SmsMessage sms,SmsKey smsKey,HashMap<String, List<Integer>> fieldsMap) throws IOException {
		long id = sms.getId();
	    Cursor smsCur = null;
	    try {
	        // The row must match both date and id, so a row with the same id but a different date
	        // is not returned.
	        smsCur = resolver.query(SMS_URI, null,
	                        Telephony.Sms.DATE + SQL_EQUAL + "?" + SQL_AND + Telephony.Sms._ID + SQL_EQUAL + "?",
	                        new String[] { String.valueOf(smsKey.date), String.valueOf(smsKey.id) }, null);
	        if (smsCur != null) {
	            if (smsCur.moveToFirst()) {
	            	long smsId = smsCur.getLong(smsCur.getColumnIndexOrThrow(Telephony.Sms._ID));
	              sms.setId(smsId);
	              String address = smsCur.getString(smsCur.getColumnIndexOrThrow(Telephony.Sms.ADDRESS));
	              sms.setAddress(address);
	              // The name is the raw address inside a CDATA section, e.g. +123 becomes
	              // <![CDATA[+123]]>.
	              sms.setName("<![CDATA["+address +"]]>");
	              sms.setReceiveDate("");
	              
	              // Protocol, read flag, status and type are copied as stored; the type is also
	              // written into the item info below.
	              int protocol = smsCur.getInt(smsCur.getColumnIndex(Telephony.Sms.PROTOCOL));
	              sms.setProtocol(protocol);
	              
	              int isRead = smsCur.getInt(smsCur.getColumnIndex(Telephony.Sms.READ));
	              sms.setIsRead(isRead);
	  
	              int status = smsCur.getInt(smsCur.getColumnIndex(Telephony.Sms.STATUS));
	              sms.setStaus(status);
	              
	              int type = smsCur.getInt(smsCur.getColumnIndex(Telephony.Sms.TYPE));
	              sms.setType(type);
	          
	              // Subject and body are URL-encoded in UTF-8; a null or empty value is passed
	              // through the encoder as the empty string instead.
	              String subject = smsCur.getString(smsCur.getColumnIndexOrThrow(Telephony.Sms.SUBJECT));
	              if(!TextUtils.isEmpty(subject)){
	            	  sms.setSubject(new String(UrlEncoder.encode(subject,ENCODE_TYPE)));
	              }else{
	            	  sms.setSubject(new String(UrlEncoder.encode("",ENCODE_TYPE)));
	              }
	              
	              String body = smsCur.getString(smsCur.getColumnIndexOrThrow(Telephony.Sms.BODY));
	              if(!TextUtils.isEmpty(body)){
	            	  sms.setBodyData(new String(UrlEncoder.encode(body,ENCODE_TYPE)));
	              }else{
	            	  sms.setBodyData(new String(UrlEncoder.encode("",ENCODE_TYPE)));
	              }
	              // Item info carries the same message type, network type 0 and an encoded empty
	              // snippet.
	              SmsItemInfo itemInfoData = new SmsItemInfo();
	              itemInfoData.setMessageType(type);
	              itemInfoData.setNetworkType(0);
	              itemInfoData.setSnippet(new String(UrlEncoder.encode("",ENCODE_TYPE)));
	              sms.setItemInfoData(itemInfoData);
	            } else {
	                // With no row for this date and id, the load fails only if no row with the id
	                // exists at all; otherwise the message is returned holding just the key's date
	                // and id.
	                if (exists(id+"") == false) {
	                    smsCur.close();
	                    smsCur = null;
	                    throw new IOException("Cannot find sms "+id);
	                }
	            }
	        }
	    }  catch(Exception e){
	    	e.printStackTrace();
	    	Log.error(TAG_LOG, "loadAllFields Cannot load sms ", e);
	    	throw new IOException("loadAllFields Cannot load sms");
	    }
	    finally {
	        // The not-found branch nulls the cursor after closing it, so it is not closed a second
	        // time here.
	        if (smsCur != null) {
	            smsCur.close();
	        }
	    }
	}
	
	   @Override
	   public String add(SmsMessage item) throws IOException{
		   if(Log.isLoggable(4)){
				Log.trace(TAG_LOG, "Saving contact");
			}   
	       // The flush happens before queuing, so once the queue holds commitSize operations it is
	       // applied and this item starts a fresh batch.
	       if(ops.size() >= getCommitSize()){
	           commitSingleBatch();
	       }
	       int opsBefore = ops.size();
	       prepareAllFields(item, null,  ops);
	       // Record the position of the last queued operation, or -1 when nothing was queued;
	       // applyBatch returns results in queue order, so commitSingleBatch reads the new row's
	       // URI at this index.
	       lastAddBackReferenceId = ops.size() > opsBefore ? ops.size()-1 : -1;
	       // smsIdx gets one entry per add, including -1 for a skipped draft, so commit yields one
	       // key per added item in call order.
	       smsIdx.add(new Integer(lastAddBackReferenceId));
	       // No key is known until the batch is applied; the row id appears later in the Vector
	       // returned by commit.
	       return null;
	   }
		/**
		 * Joins the non-null elements with hyphens; a null first element adds nothing, yet the
		 * next one still gets a leading hyphen, e.g. {"a", null, "3"} gives a-3 and {null, "b"}
		 * gives -b.
		 */
		private String createFieldId(Object[] strings) {
		    if (strings == null || strings.length == 0) {
		        return "";
		    }

		    StringBuffer res = new StringBuffer();
		    Object value = strings[0];
		    if (value != null) {
		        res.append(value.toString());
		    }

		    for (int i=1;i<strings.length;i++) {
		        if (strings[i] != null) {
		            res.append("-").append(strings[i].toString());
		        }
		    }
		    return res.toString();
		}
		  /**
		   * With an empty mimetype and type 0 this returns -0.
		   */
		  private String createFieldId(String mimetype, int type) {
		        return createFieldId(new String[] { mimetype, Integer.toString(type) });
		    }
	
	/**
	 * Returns an insert on the SMS table when fieldsMap is null, an update of the row with that id
	 * when fieldsMap is set and the id is not -1, and null otherwise; fieldId and ops are not
	 * used.
	 */
	private ContentProviderOperation.Builder prepareBuilderSms(long smsid, String fieldId,
			HashMap<String, List<Integer>> fieldsMap,
			List<ContentProviderOperation> ops) {
		 ContentProviderOperation.Builder builder = null;
	        if(fieldsMap == null){
	            builder = ContentProviderOperation.newInsert(SMS_URI);
	        } else {
	            if(smsid != -1){
	            	Uri uri = ContentUris.withAppendedId(SMS_URI, smsid);
	                builder = ContentProviderOperation.newUpdate(uri);
	                Log.trace("SmsManager", "Updating sms data: " +smsid);
	            }else{
	                Log.trace("SmsManager", "update  sms data error");
	            }
	        }
	        return builder;
	}

	/**
	 * Builds one insert from the message and appends it to ops; draft messages (type 3) add
	 * nothing, which add records as index -1.
	 */
	private void prepareAllFields(SmsMessage sms,
			HashMap<String, List<Integer>> fieldsMap,
			List<ContentProviderOperation> ops) {
	    String fieldId = createFieldId("",0);
	    long threadId =0;
	    // fieldsMap is passed as null, so the builder is always an insert.
	    ContentProviderOperation.Builder builder = prepareBuilderSms(sms.getId(),fieldId, null, ops);
	    String address = sms.getAddress();
	    if (!TextUtils.isEmpty(address)) {
	    	builder = builder.withValue(Telephony.Sms.ADDRESS, address);
	    } else {
	    	builder = builder.withValue(Telephony.Sms.ADDRESS, "");
	    }

	    // The date is written as the string the message carries.
	    String date = sms.getDate();
	   
	    builder = builder.withValue(Telephony.Sms.DATE, date);
	    
	    // always stored as read
	       builder = builder.withValue(Telephony.Sms.READ, "1");
    
	    int type = sms.getType();
	  
	   // drafts (type 3) are not stored
	   if(type!=3 ){
	    	builder = builder.withValue(Telephony.Sms.TYPE, type);
	    
	    int protocol = sms.getProtocol();
	    
	    
	    int status = sms.getStatus();
	    builder = builder.withValue(Telephony.Sms.STATUS, status);
	  
	    
	    if(type != 3){
	    	builder = builder.withValue(Telephony.Sms.PROTOCOL, protocol);
	    }else{
	    	builder = builder.withValue(Telephony.Sms.PROTOCOL, "");
	    }
	    
	    // Subject and body are URL-decoded in UTF-8, reversing the encoding done in loadAllFields;
	    // if decoding the subject throws anything, the error is printed and the subject column is
	    // left out of the insert.
	    String subjectUri = sms.getSubject();
	    if (!TextUtils.isEmpty(subjectUri)) {
	    	try {
				builder = builder.withValue(Telephony.Sms.SUBJECT, new String(URLDecoder.decode(subjectUri, ENCODE_TYPE)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}catch(Throwable e){
				e.printStackTrace();
			}
	    }else{
	    	builder = builder.withValue(Telephony.Sms.SUBJECT, "");
	    }
	    // Only UnsupportedEncodingException is caught here, so a malformed escape such as a lone %
	    // makes URLDecoder throw IllegalArgumentException out of add.
	    String bodyUri = sms.getBodyData();
	    if (!TextUtils.isEmpty(bodyUri)) {
	    	try {
				builder = builder.withValue(Telephony.Sms.BODY, new String(URLDecoder.decode(bodyUri, ENCODE_TYPE)));
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    }else{
	    	builder = builder.withValue(Telephony.Sms.BODY, "");
	    }
	    
	    // A null address leaves thread_id at 0, while an empty one is still passed to
	    // getOrCreateThreadId.
	    if(threadId == 0&& address!=null){
		    threadId = Telephony.Threads.getOrCreateThreadId(mContext, address);
	    }
	    builder = builder.withValue(Telephony.Sms.THREAD_ID, threadId);
	    
	   
	    
	    ContentProviderOperation operation = builder.build();
	    ops.add(operation);
	   }
	}

	@Override
	public void update(String id, SmsMessage newItem) throws IOException {
		
	}

	@Override
	public void delete(String smsKey) throws IOException { 
    	if(Log.isLoggable(4)){
            Log.trace(TAG_LOG, "Deleting sms: " + smsKey);
        }
             
        // Deletes flush at the fixed 400-operation threshold rather than at commitSize.
        if(ops.size() >= COMMIT_THRESHOLD){
            commitSingleBatch();
        }
        
        SmsKey key = new SmsKey();
        if(!key.parserKey(smsKey)){
        	throw new IOException("Cannot delete sms...: " + smsKey);
        }
        
        // The delete is only queued, and the row is removed when the batch is applied; it adds no
        // smsIdx entry, so it yields no key.
        prepareHardDelete(key);
		
	}

	 @Override
	 void prepareHardDelete(SmsKey key) {
	        if(Log.isLoggable(4)){
	            Log.trace(TAG_LOG, "Preparing to hard delete sms: " + key.id);
	        }
	        // Only the id part of the key addresses the row; Long.parseLong throws
	        // NumberFormatException for a non-numeric id.
	        Uri uri = ContentUris.withAppendedId(SMS_URI, Long.parseLong(key.id));
	        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
	        
	        
	        ops.add(builder.build());
	    }


	@Override
	public void deleteAll() throws IOException {
	       
		
	}

	 @Override
	 public boolean exists(String key) {
	        boolean found = false;
	        // The key here is the bare row id, not the date-and-id key string used by load and
	        // delete.
	        Cursor cur = resolver.query(SMS_URI, null,
	                        Telephony.Sms._ID + SQL_EQUAL + "?", new String[] { key }, null);
	        try {
	            if (cur!=null)
	                if( cur.moveToFirst()) {
	                    found = true;
	                }
	        }
	        catch(Exception e) {
	            Log.error("SmsManager" ,"query sms id "+key+" error the error is "+e.getMessage());

	        }
	        finally {
	            if (cur != null) {
	                cur.close();
	            }
	        }

	        return found;
	    }
	  @Override
	  protected Cursor getSmsCursor() {
	        String where = null;
	        StringBuffer sms_type_whereClause = new StringBuffer();
	        sms_type_whereClause
	                .append(" (")
	                .append(Telephony.Sms.TYPE)
	                .append(" = ")        
	                .append(Telephony.Sms.MESSAGE_TYPE_INBOX)//1
	                .append(" or ")
	                .append(Telephony.Sms.TYPE)
	                .append(" = ")
	                .append(Telephony.Sms.MESSAGE_TYPE_SENT)//2
                    .append(" or ")
                    .append(Telephony.Sms.TYPE)
                    .append(" = ")
                    .append(Telephony.Sms.MESSAGE_TYPE_DRAFT)//3
                    .append(SQL_RIGHT_BRACKET);
           
	        where = sms_type_whereClause.toString();
	        // Rows of any other type are neither listed by getAllKeys nor counted by getAllCount.
	        return resolver.query(SMS_URI, null,
	                where,
	                null, null);
	    }
	
	@Override
	public Enumeration getAllKeys() throws IOException {
		Cursor smsCur = null;
		
		try {
	        smsCur = getSmsCursor();
	        Vector<String> itemKeys = null;
	        int smsListSize = 0;
	        
	        if (smsCur != null) {
	        	smsListSize = smsCur.getCount();
	            itemKeys = new Vector<String>(smsListSize);
	            // An empty result returns an empty enumeration early, before allItemsCount is set.
	            if (smsCur.moveToFirst() == false) {
	                return itemKeys.elements();
	            }
	            // One SmsKey is reused for every row, and only its string form is kept.
	            SmsKey key = new SmsKey();
	            for (int i=0; i<smsListSize; ++i) {

	                String date = smsCur.getString(smsCur.getColumnIndex(Telephony.Sms.DATE));
	                String id = smsCur.getString(smsCur.getColumnIndex(Telephony.Sms._ID));
	                key.date = date;
	                key.id = id;
	                String strKey = key.toString();
	                if(strKey != null) {
	                	Log.trace(TAG_LOG, "Found item with key: " + strKey);
	                    itemKeys.addElement(strKey);
	                }
	                smsCur.moveToNext();
	            }
	        }
	        // No method in this class resets this cache, so later adds and deletes do not change
	        // what getAllCount returns.
	        allItemsCount = smsListSize;
	        return itemKeys.elements();
	    } catch (Exception ex) {
	    	
	    	Log.error(TAG_LOG, "Cannot get all items keys: ", ex);
	        throw new IOException("Cannot get all items keys");
	    } finally {
	        //Closes cursor
	        if (smsCur != null) {
	            smsCur.close();
	        }
	    }
	}

	@Override
	public int getAllCount() throws IOException {
		// Uses the count cached by getAllKeys when present; otherwise it counts the same inbox,
		// sent and draft rows with a fresh cursor.
		if (Integer.MIN_VALUE != allItemsCount){
            return allItemsCount;
        } else {
            Cursor smsCur = null;
            try {
                smsCur = getSmsCursor();
                return smsCur.getCount();
            } catch (Exception ex) {
            	Log.error(TAG_LOG, "Cannot get all items keys: ", ex);
            
                throw new IOException("Cannot get all items keys");
            } finally {
                if(smsCur != null) {
                    smsCur.close();
                }
            }
        }
	}

	 @Override
	 public Vector commit() throws IOException {
	        // Flushes whatever is still queued; newKeys holds the keys of every add since
	        // beginTransaction, across all batches.
	        commitSingleBatch();
	        return newKeys;
	    }

	    @Override
	    public void beginTransaction() {
	        // Must run before add, delete or commit, which all use these three collections; it
	        // also drops the keys of any earlier transaction.
	        newKeys = new Vector<String>();
	        ops = new ArrayList<ContentProviderOperation>();
	        smsIdx = new ArrayList<Integer>();
	    }

	    private void commitSingleBatch() throws IOException {
	    	long appBegin=0;
	    	 if(Log.isLoggable(2)){
	     		appBegin = System.currentTimeMillis();
	     	}
	        try {
	            if(ops.size() > 0) {
	                // applyBatch returns one result per operation in queue order, so the positions
	                // saved in smsIdx index straight into res.
	                ContentProviderResult [] res =
	                        resolver.applyBatch(SMS_AUTHORITY, ops);
	                for(int i=0;i<smsIdx.size();++i) {
	                    int idx= smsIdx.get(i);
	                    if(idx < 0 || res[idx].uri == null) {
	                    	if(Log.isLoggable(2)){
	                    		Log.info(TAG_LOG,"Cannot find uri for inserted item, will be marked as failed");
	                        }
	                        newKeys.addElement("");
	                    } else {
	                        long id = ContentUris.parseId(res[idx].uri);
	                        if(Log.isLoggable(4)){
	                            Log.trace(TAG_LOG, "The new contact has id: " + id);
	                        }
	                        newKeys.addElement(id + "");
	                    }
	                }
	            }
	        } catch (Exception ex) {
	        	// The error is rethrown as IOException, and the finally block still clears the
	        	// queue, so the failed batch's operations are dropped.
	        	if(Log.isLoggable(2)){
	    			Log.error(TAG_LOG, "Cannot commit to database", ex);
	    		}
	            throw new IOException("Cannot create sms in db");
	          
	        } finally{
	        	try {
					// Pauses after every batch, even a failed one; the default pause is 0 ms. An
					// interrupt is printed and the thread's interrupt flag is restored.
					Thread.sleep(getSleepTime());
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
	        	 if(Log.isLoggable(2)){
		        	long appEnd = System.currentTimeMillis();
		        	Log.info(TAG_LOG,"rawContactIdx   size: "+smsIdx.size()+"commitSingleBatch "+ops.size()+"commitSingleBatch cost "+(appEnd-appBegin));
	        	 }
	            //Clean
	        	ops.clear();
	        	smsIdx.clear();
	        	
	        }
	    }
		@Override
		public int getCommitSize() {
			return commitSize;
		}

		/**
		 * Takes effect at the next add; a value of 0 or less makes every add flush the queue
		 * first.
		 */
		@Override
		public void setCommitSize(int commitSize) {
			this.commitSize = commitSize;
		}
		@Override
		public int getSleepTime() {
			return sleeptime;
		}
		
		/**
		 * The value is in milliseconds; Thread.sleep throws IllegalArgumentException for a
		 * negative one, and commitSingleBatch does not catch it.
		 */
		@Override
		public void setSleepTime(int sleeptime) {
			this.sleeptime= sleeptime;
			
		}
}
