/*
 * Stores and reads sync history rows through the Android content resolver at
 * Columns.SYNCHISTORY_URI. The write methods map a SyncRecordBean, a SyncReport or a
 * SlowSyncReport onto one shared set of columns. Each returns the new row id parsed from the
 * insert URI. The read path queries rows by sync_type and turns each into a syncResultData;
 * getListUnite then collapses runs of neighbouring rows that changed nothing. The constructor must
 * accept the table name first, because that check also sets mUri, which clear relies on.
 */
package com.zalrelor.android.sync.provider.preferences;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.sync.SyncReport;

import java.util.ArrayList;
import java.util.List;

public class SyncRecordPreferences implements IDbPreferences{
	
	
	/**
	 * Used for every content resolver call, so it must stay valid for as long as this object is
	 * used.
	 */
	private Context mContext; 
	/**
	 * Set only by isValidTableName; clear deletes through it, while inserts and queries use
	 * Columns.SYNCHISTORY_URI directly.
	 */
	private Uri mUri;
	
	public SyncRecordPreferences(Context context, String tableName) throws IllegalArgumentException {
		mContext = context;
		// Only "sync_records" passes, so any other name, including null, throws and no instance is
		// left with a null mUri.
		if (isValidTableName(tableName) == false) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public List getList() {
		return null;
	}

	@Override
	public List getList(int syncTypeId) {
		return null;
	}

	@Override
	public long setList(List o) {
		// Only the first element is written, so the list must be non-empty and that element must
		// be a SyncRecordBean, or the get or the cast throws.
		SyncRecordBean syncRecordBean = (SyncRecordBean) o.get(0);
		ContentValues vs = new ContentValues();
		vs.put("sync_type", syncRecordBean.getSyncType());
		vs.put("syncbegintime", syncRecordBean.getSyncBeginTime());
		vs.put("syncendtime", syncRecordBean.getSyncEndTime());
		vs.put("localaddnumber", syncRecordBean.getLocalAddNumber());
		vs.put("localupdatenumber", syncRecordBean.getLocalUpdateNumber());
		vs.put("localdeletenumber", syncRecordBean.getLocalDeleteNumber());
		vs.put("localfailednumber", syncRecordBean.getLocalFailedNumber());
		vs.put("serveraddnumber", syncRecordBean.getServerAddNumber());
		vs.put("serverupdatenumber", syncRecordBean.getServerUpdateNumber());
		vs.put("serverdeletenumber", syncRecordBean.getServerDeleteNumber());
		vs.put("serverfailednumber", syncRecordBean.getServerFailedNumber());
		vs.put("alterMode", syncRecordBean.getAlterMode());
		vs.put("resquestMode", syncRecordBean.getResquestMode());
		vs.put("status", syncRecordBean.getSyncStatus());
		Uri uri = mContext.getContentResolver().insert(Columns.SYNCHISTORY_URI, vs);
		// parseId reads the row id from the last path segment of the URI that insert returns.
		return ContentUris.parseId(uri);
	}

	/**
	 * 创建一条同步记录
	 */
	public long createSyncRecord(SyncReport o){
		// Stays -1 when the report's local URI is empty or names anything other than contacts, so
		// callers can tell that no row was written.
		long l = -1;
		if(!TextUtils.isEmpty(o.getLocUri()) ){
			if("contacts".equalsIgnoreCase(o.getLocUri())){
				ContentValues vs = new ContentValues();
				vs.put("sync_type", o.getLocUri());
				vs.put("syncbegintime", o.getStartTime());
				vs.put("syncendtime", o.getEndTime());
				vs.put("localaddnumber", o.getReceivedAddNumber());
				vs.put("localupdatenumber", o.getReceivedReplaceNumber());
				vs.put("localdeletenumber", o.getReceivedDeleteNumber());
				vs.put("localfailednumber", o.getNumberOfReceivedItemsWithError());
				vs.put("serveraddnumber", o.getSentAddNumber());
				vs.put("serverupdatenumber", o.getSentReplaceNumber());
				vs.put("serverdeletenumber", o.getSentDeleteNumber());
				vs.put("serverfailednumber", o.getNumberOfSentItemsWithError());
				// Both mode columns take the report's requested sync mode.
				vs.put("alterMode", o.getRequestedSyncMode());
				vs.put("resquestMode", o.getRequestedSyncMode());
				vs.put("status", o.getStatusCode());
				Uri uri = mContext.getContentResolver().insert(Columns.SYNCHISTORY_URI, vs);
				l = ContentUris.parseId(uri);
			}
		}
		return l;
	}
	/**
	 * 创建慢同步记录
	 */
	public long createSyncRecordSlow(SlowSyncReport o){
		// Follows the same -1 rule as createSyncRecord: only contacts reports are stored.
		long l = -1;
		if(!TextUtils.isEmpty(o.getLocUri()) ){
			if("contacts".equalsIgnoreCase(o.getLocUri())){
				ContentValues vs = new ContentValues();
				vs.put("sync_type", o.getLocUri());
				vs.put("syncbegintime", o.getStartTime());
				vs.put("syncendtime", o.getEndTime());
				vs.put("localaddnumber", o.getAddNums());
				vs.put("localupdatenumber", o.getUpdateNums());
				// Slow sync reports carry no delete counts, so both the local and the server
				// delete columns are stored as 0.
				vs.put("localdeletenumber", 0);
				vs.put("localfailednumber", o.getReceiverErrors());
				vs.put("serveraddnumber", o.getAddToServerNums());
				vs.put("serverupdatenumber", o.getUpdateToServerNums());
				vs.put("serverdeletenumber", 0);
				vs.put("serverfailednumber", o.getSendErrors());
				vs.put("alterMode", o.getRequestedSyncMode());
				vs.put("resquestMode", o.getRequestedSyncMode());
				vs.put("status", o.getStatusCode());
				Uri uri = mContext.getContentResolver().insert(Columns.SYNCHISTORY_URI, vs);
				l = ContentUris.parseId(uri);
			}
		}
		return l;
	}
	/**
	 * Besides returning the answer, this assigns mUri as a side effect, which is why the
	 * constructor calls it.
	 */
	private boolean isValidTableName(String tableName) {
		mUri = null;
		if ("sync_records".equals(tableName)) {
			mUri = Columns.SYNCHISTORY_URI;
		}
		return mUri != null;
	}
	/**
	 * 获取同步记录List<syncResultData>数据列表，并去掉相邻的、状态相同且无任何变化的重复记录
	 */
	public List<?> getListUnite(String syncSourceType) {
		// getList(String) never returns null; when nothing matches it returns an empty list and
		// the loop does nothing.
		List<syncResultData> list = (List<syncResultData>) getList(syncSourceType);
		// Walking from the end means removing index i leaves the row after it in place, so each
		// row is compared with the surviving row that follows. Example: with three all-zero rows
		// of status "A", i=2 is skipped as the last row, i=1 is removed, then i=0 matches the
		// former third row and is removed, leaving only the last row of the run.
		for(int i=list.size()-1;i>=0;i--){
				// A row is dropped only when it and its successor have every count at zero,
				// including the summed failure count, and share the same non-empty status; rows
				// with an empty status are never removed here.
				if(i!=list.size()-1&&list.get(i).syncLocalAddNumber==0&&
						list.get(i+1).syncLocalAddNumber==0&&list.get(i).syncLocalUpdateNumber==0&&
						list.get(i+1).syncLocalUpdateNumber==0&&list.get(i).syncLocalDeleteNumber==0&&
						list.get(i+1).syncLocalDeleteNumber==0&&list.get(i).syncServerAddNumber==0&&
						list.get(i+1).syncServerAddNumber==0&&list.get(i).syncServerUpdateNumber==0&&
						list.get(i+1).syncServerUpdateNumber==0&&list.get(i).syncServerDeleteNumber==0&&
						list.get(i+1).syncServerDeleteNumber==0&&list.get(i).SyncFailedNumber==0&&
						list.get(i+1).SyncFailedNumber==0&&(!TextUtils.isEmpty(list.get(i).syncStatus))&&
						(!TextUtils.isEmpty(list.get(i+1).syncStatus))&&list.get(i).syncStatus.equals(list.get(i+1).syncStatus)
						){
					list.remove(i);
				}
		}
		return list;
	}
	@Override
	public List<?> getList(String syncSourceType) {
		List<syncResultData> list = new ArrayList<SyncRecordPreferences.syncResultData>();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("sync_type = ?");
		Cursor c = null;
		try {
			// A null projection returns all columns, and no sort order is given, so row order is
			// whatever the provider returns.
			c = mContext.getContentResolver().query(Columns.SYNCHISTORY_URI, null, sBuffer.toString(),
					new String[] { String.valueOf(syncSourceType) }, null);
			if(c!=null){
				while(c.moveToNext()){
					long syncbegintime = c.getLong(c.getColumnIndex("syncbegintime"));
					long syncEndtime = c.getLong(c.getColumnIndex("syncendtime"));
					long syncLocalAddNumber = c.getLong(c.getColumnIndex("localaddnumber"));
					long syncLocalUpdateNumber = c.getLong(c.getColumnIndex("localupdatenumber"));
					long syncLocalDeleteNumber = c.getLong(c.getColumnIndex("localdeletenumber"));
					long localFailedNumber= c.getLong(c.getColumnIndex("localfailednumber"));
					long syncServerAddNumber = c.getLong(c.getColumnIndex("serveraddnumber"));
					long syncServerUpdateNumber = c.getLong(c.getColumnIndex("serverupdatenumber"));
					long syncServerDeleteNumber = c.getLong(c.getColumnIndex("serverdeletenumber"));
					long serverFailedNumber = c.getLong(c.getColumnIndex("serverfailednumber"));
					String syncStatus = c.getString(c.getColumnIndex("status"));
					syncResultData s = new syncResultData();
					s.syncbegintime = syncbegintime;
					s.syncEndtime = syncEndtime;
					s.syncLocalAddNumber = syncLocalAddNumber;
					s.syncLocalUpdateNumber = syncLocalUpdateNumber;
					s.syncLocalDeleteNumber = syncLocalDeleteNumber;
					s.syncServerAddNumber = syncServerAddNumber;
					s.syncServerUpdateNumber = syncServerUpdateNumber;
					s.syncServerDeleteNumber = syncServerDeleteNumber;
					// Local and server failures are summed, so 2 local and 3 server failures give
					// 5.
					s.SyncFailedNumber = localFailedNumber + serverFailedNumber ;
					s.syncStatus = syncStatus;
					list.add(s);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, so the caller gets the rows read so far, possibly none.
			e.printStackTrace();
		}finally{
			if(c!=null){
				// Closing in finally releases the cursor on both the normal path and the exception
				// path.
				c.close();
			}
		}
		
		return list;
	}
	
	public void clear(){
		// With no selection, the provider is asked to delete all rows at mUri.
		mContext.getContentResolver().delete(mUri, null, null);
	}
	
	/**
	 * Row view built by getList, which fills only the times, the six change counts, the failure
	 * total and the status; syncType, alterMode and requestMode keep their defaults.
	 */
	public class syncResultData{
		public String syncType = "";
		public long syncbegintime = 0;
		public long syncEndtime = 0;
		public long syncLocalAddNumber = 0;
		public long syncLocalUpdateNumber = 0;
		public long syncLocalDeleteNumber = 0;
		
		public long syncServerAddNumber = 0;
		public long syncServerUpdateNumber = 0;
		public long syncServerDeleteNumber = 0;
		
		public long SyncFailedNumber = 0;
		
		public String alterMode = "200";
		public String requestMode = "200";
		
		public String syncStatus = "";
	}

}
