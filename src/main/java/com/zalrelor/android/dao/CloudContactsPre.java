/*
 * Wraps one of three content-provider tables behind a single object: the constructor maps a table
 * name to a content URI, and each later method reads or writes that URI through the context's
 * ContentResolver. Contact rows hold name, localizer key, phone, photo URL, private flag, guid and
 * a data1 stamp; recycle rows hold name, phone, date and a detail id; detail rows hold a
 * detail_content string. Batch writes go through applyBatch on a fixed provider authority, and
 * single writes go through insert, update or delete. Local ids of the form "_id-data1" produced by
 * getMappins are the keys that update and delete accept. Most readers log failures and return
 * empty or partial results instead of throwing.
 */
package com.zalrelor.android.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.gallavio.common.codec.Contact;
import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;
import com.gallavio.sync.source.pim.cloudcontact.ContactsInfo;
import com.gallavio.sync.source.pim.cloudcontact.LocalRecyleBean;
import com.gallavio.sync.source.pim.cloudcontact.localRecyleDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudContactsPre {
	private String TAG = "CloudContactsPre";
	
	private Context mContext;
	/**
	 * Set only during construction by isValidTableName and never changed afterwards, so every
	 * query, insert and delete of this instance targets the same table.
	 */
	private Uri mUri;
	
	/**
	 * The context is stored before validation; a name other than the three known table names
	 * throws an IllegalArgumentException with no message.
	 */
	public CloudContactsPre(Context context, String tableName) throws IllegalArgumentException{
		mContext = context;
		
		if(!isValidTableName(tableName)){
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Works by side effect: it assigns mUri as well as answering. A null or unknown name leaves
	 * mUri null and returns false, for example "contacts_basic" yields CLOUD_CONTACTS_URI and
	 * true.
	 */
	private boolean isValidTableName(String name){
        mUri = null;
        if("contacts_basic".equals(name)){
        	mUri = ContactsInfo.CLOUD_CONTACTS_URI;
        }else if("recyle_contacts".equals(name)){
        	mUri = ContactsInfo.RECYLE_CONTACTS_URI;
        }else if("recyle_contacts_detail".equals(name)){
        	mUri = ContactsInfo.RECYLE_CONTACTS_DETAIL_URI;
        }
        
		if(mUri != null){
			return true;
		}

		return false;
	}
	
	/**
	 * clean all
	 */
	public void clear(){
		// A null selection deletes every row of the table chosen at construction.
		mContext.getContentResolver().delete(mUri, null, null);
	}
	
	/**
	 * Replaces rows by guid: when the table already has rows, every incoming guid is deleted
	 * first, then all beans are inserted in one batch. Example: table guids A,B and incoming B,C
	 * delete guid=B and guid=C (C matches nothing), insert B and C, and leave A untouched.
	 */
	public void putAll(ArrayList<ContactsBasicBean> list){
		ContentProviderOperation.Builder op = null;
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
		// Here the map only decides, by its size, whether the delete batch runs; an empty table
		// skips it.
		HashMap<String, String> map = getGuIds();
		if(map.size() > 0){
			List<String> datas = new ArrayList<String>();
			for(int i=0;i<list.size();i++){
				map.containsKey(list.get(i).getGuid());
				datas.add(list.get(i).getGuid());
			}
			removeBatch(datas);
		}
		// One timestamp is shared by every row of this batch and stored as data1, so all these
		// rows get luids like "_id-sameStamp" from getMappins.
		long currentTime = System.currentTimeMillis();
		for(int i = 0;i<list.size();i++){
		    op = ContentProviderOperation.newInsert(mUri);
		    op.withValue("name", list.get(i).getContactsName());
		    String localizerKey = list.get(i).getLocalizerKey();
		    // A null or empty key is stored as "", so rows written here never hold a null
		    // localizerkey.
		    if(TextUtils.isEmpty(localizerKey)){
		    	op.withValue("localizerkey", "");
		    }else{
		    	op.withValue("localizerkey", localizerKey);
		    }
		    op.withValue("data1", Long.valueOf(currentTime));
		    op.withValue("tel", list.get(i).getContactsTel());
		    op.withValue("purl", list.get(i).getPhotoUrl());
		    op.withValue("isprivate", list.get(i).getPrivateValue());
		    op.withValue("guid", list.get(i).getGuid());
		    opList.add(op.build());
		}
		// Failures are only logged; the caller gets no signal that the insert did not happen.
		try {
			mContext.getContentResolver().applyBatch("com.zalrelor.android.sync.coolui.provider.cloudcontacts", opList);
		} catch (RemoteException e) {
			Log.error(TAG, "putAll error the RemoteException is "+e.getMessage());
		} catch (OperationApplicationException e) {
			Log.error(TAG, "putAll error the OperationApplicationException is "+e.getMessage());
		}
	}
	
	/**
	 * One delete operation per guid, each with the guid as a bound argument, all sent in a single
	 * applyBatch call; an empty list sends an empty batch.
	 */
	public void removeBatch(List<String> guids) {
		ArrayList<ContentProviderOperation> opList= new ArrayList<ContentProviderOperation>();
		for(int i = 0; i < guids.size(); i++) {
		    ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(mUri);
		    operation.withSelection("guid= ?", new String[]{guids.get(i)});
		    opList.add(operation.build());
		}
		try {
			mContext.getContentResolver().applyBatch("com.zalrelor.android.sync.coolui.provider.cloudcontacts", opList);
			opList.clear();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查找公有云联系人数目
	 */
	public int getPublicCloudContactsCount(){
		if(mContext == null){
			return 0;
		}
		StringBuffer selectionBuffer = new StringBuffer();
		selectionBuffer.append("isprivate").append(" =0");
		Cursor cursor = null;
		try{
			cursor = mContext.getContentResolver().query(mUri, null, 
					selectionBuffer.toString(), null, null);
			int count = 0;
			if(cursor != null){
				count = cursor.getCount();
			}
		    
			return count;
		}catch(Exception e){
			Log.error(TAG, "query cloudContacts public count error the case is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * 查找联系人总数目
	 */
	public int getAllCloudContactsCount(){
		if(mContext == null){
			return 0;
		}
		
		Cursor cursor = null;
		try{
			cursor = mContext.getContentResolver().query(mUri, null, 
					null, null, null);
			int count = 0;
			if(cursor != null){
				count = cursor.getCount();
			}
		    
			return count;
		}catch(Exception e){
			Log.error(TAG, "query cloudContacts count error the case is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * The ids are joined unquoted into an IN list, so they must be numeric row ids: ["3","7"]
	 * becomes "_id in (3,7)".
	 */
	public ArrayList<ContactsBasicBean> getSpecifyContacts(ArrayList<String> ids){
		ContactsBasicBean bean = null;
		ArrayList<ContactsBasicBean> list = new ArrayList<ContactsBasicBean>();
		if(mContext == null){
			return list;
		}
		Cursor cursor = null;
		StringBuffer selectionBuffer = new StringBuffer();
		selectionBuffer.append("_id in (");
		for(int i=0;i<ids.size();i++){
			selectionBuffer.append(ids.get(i));
			if(i != ids.size()-1){
				selectionBuffer.append(",");
			}
		}
		selectionBuffer.append(")");
		try{
			cursor = mContext.getContentResolver().query(mUri, null, 
					selectionBuffer.toString(), null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						// Columns are looked up by name for each row; if a read throws, the
						// exception is logged and the beans read so far are still returned.
						bean = new ContactsBasicBean();

						String contactsName = cursor.getString(cursor.getColumnIndex("name"));
						String localizerKey = cursor.getString(cursor.getColumnIndex("localizerkey"));
						String tel = cursor.getString(cursor.getColumnIndex("tel"));
						String photoUrl = cursor.getString(cursor.getColumnIndex("purl"));
						String privateValue = cursor.getString(cursor.getColumnIndex("isprivate"));
						String guid = cursor.getString(cursor.getColumnIndex("guid"));
						
						bean.SetContactsName(contactsName);
						bean.SetLocalizerKey(localizerKey);
						bean.SetContactsTel(tel);
						bean.SetPhotoUrl(photoUrl);
						bean.SetPrivateValue(privateValue);
						bean.SetGuid(guid);
						list.add(bean);

					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			Log.error(TAG, "query cloudContacts table error the case is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Paging is done by appending a LIMIT clause to the sort order, which the provider must pass
	 * through to SQL. Example: offset 20, limit 10 gives " _id limit 20 , 10", skipping 20 rows in
	 * _id order and returning the next 10.
	 */
	public ArrayList<ContactsBasicBean> getSpecifyContacts(int offset, int limit){
		ContactsBasicBean bean = null;
		ArrayList<ContactsBasicBean> list = new ArrayList<ContactsBasicBean>();
		if(mContext == null){
			return list;
		}
		Cursor cursor = null;
		StringBuffer selectionBuffer = new StringBuffer();
		// the limit clause is appended to the sort order
		selectionBuffer.append(" _id limit "+offset+" , "+limit);
		try{
			cursor = mContext.getContentResolver().query(mUri, null, 
					null, null, selectionBuffer.toString());
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						bean = new ContactsBasicBean();

						String contactsName = cursor.getString(cursor.getColumnIndex("name"));
						String localizerKey = cursor.getString(cursor.getColumnIndex("localizerkey"));
						String tel = cursor.getString(cursor.getColumnIndex("tel"));
						String photoUrl = cursor.getString(cursor.getColumnIndex("purl"));
						String privateValue = cursor.getString(cursor.getColumnIndex("isprivate"));
						String guid = cursor.getString(cursor.getColumnIndex("guid"));
						
						bean.SetContactsName(contactsName);
						bean.SetLocalizerKey(localizerKey);
						bean.SetContactsTel(tel);
						bean.SetPhotoUrl(photoUrl);
						bean.SetPrivateValue(privateValue);
						bean.SetGuid(guid);
						list.add(bean);

					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			Log.error(TAG, "query cloudContacts table error the case is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	public ArrayList<ContactsBasicBean> getAll(){
		// A count of -1 in the LIMIT clause is read by SQLite as no upper bound, so this returns
		// every row ordered by _id.
		return this.getSpecifyContacts(0, -1);
	}
	
	/**
	 * Keys are the guid of every row and each value is "1"; duplicate guids collapse into one key.
	 * getMappins removes matched keys only when their value is "1", which maps built here satisfy.
	 */
	public HashMap<String, String> getGuIds(){
		HashMap<String, String> map = new HashMap<String, String>();
		if(mContext == null){
			return map;
		}
		Cursor cursor = null;
		try{
			cursor = mContext.getContentResolver().query(mUri, null, 
					null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						map.put(cursor.getString(cursor.getColumnIndex("guid")), "1");
					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			Log.error(TAG, "query getGuIds  error the cse is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return map;
	}
	
	/**
	 * Builds a JSON array mapping each table row to its guid, and reports guids from the caller's
	 * map that have no row. It also removes matched guids from the caller's map, so the map is
	 * changed after the call. Example: row (_id 5, data1 1700, guid G1) and map {G1:"1", G2:"1"}
	 * give [{luid:"5-1700",guid:G1,status:"200"},{luid:"-1",guid:G2,status:"-1"}] and leave {G2}
	 * in the map.
	 */
	public String getMappins(HashMap<String, String> guidMap){
		JSONArray jsonArray = new JSONArray();
		if(mContext != null){
			Cursor cursor = null;
			try{
				cursor = mContext.getContentResolver().query(mUri, null, 
						null, null, null);
				if(cursor != null){
					if(cursor.moveToFirst()){
						do{
							String id = cursor.getString(cursor.getColumnIndex("_id"));
							String data1 = cursor.getString(cursor.getColumnIndex("data1"));
							String guid = cursor.getString(cursor.getColumnIndex("guid"));
							
							JSONObject json = new JSONObject();
							json.put("luid", id+"-"+data1);
							json.put("guid", guid);
							json.put("status", "200");
							jsonArray.put(json);
							
							String str = guidMap.get(guid);
							// Only entries whose value is exactly "1" count as matched; a matched
							// guid with any other value stays in the map and is also reported
							// again below with status -1.
							if(!TextUtils.isEmpty(str) && str.equals("1")){
								guidMap.remove(guid);
							}
						}while(cursor.moveToNext());
					}
				}
			}catch(Exception e){
				Log.error(TAG, "query cloudContacts table error the case is "+e.getMessage());
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		// This step runs even when the context is null, in which case every key of the map is
		// reported with luid and status "-1".
		Iterator<String> iterator = guidMap.keySet().iterator();
		while(iterator.hasNext()){
			try {
				JSONObject json = new JSONObject();
				json.put("luid", "-1");
				json.put("guid", iterator.next());
				json.put("status", "-1");
				jsonArray.put(json);
			} catch (JSONException e) {
				Log.error(TAG, "getMappins error the case is "+e.getMessage());
			}
			
		}
		
		
		return jsonArray.toString();
	}
	
	/**
	 * 
	 * @param dbId ContactTable中的主键  
	 * @param bean
	*/
	public void update(String dbId, ContactsBasicBean bean){
		try{
			ContentValues values = new ContentValues();
			String contactsName = bean.getContactsName();
			values.put("name", contactsName);
			String localizerKey = bean.getLocalizerKey();
			
			if(TextUtils.isEmpty(localizerKey)){
				values.put("localizerkey", "");
			}else{
				values.put("localizerkey", localizerKey);
			}
			values.put("tel", bean.getContactsTel());
			values.put("purl", bean.getPhotoUrl());
			values.put("isprivate", bean.getPrivateValue());
			values.put("guid", bean.getGuid());
			StringBuffer selectionBuffer = new StringBuffer();
			String[] selectionArgs = null;
			if(!TextUtils.isEmpty(dbId)){
				if(dbId.contains("-")){
					String[] tmpIds = dbId.split("-");
					if(tmpIds.length == 2){
						selectionBuffer.append("_id = ? and data1 = ?");
						selectionArgs = new String[]{tmpIds[0], tmpIds[1]};
					}else{
						return;
					}
				}else{
					selectionBuffer.append("_id = ?");
					selectionArgs = new String[]{dbId};
				}
				mContext.getContentResolver().update(mUri, values, selectionBuffer.toString(), selectionArgs);
				return;
			}
		}catch(Exception e){
			Log.error(TAG, "update the id is "+dbId+" error is", e);
		}
		
	}
	
	
	/**
	 * data1 comes from the bean's local primary key rather than a timestamp. The new row id is
	 * parsed from the URI that insert returns; exceptions from insert or parseId are not caught
	 * here and reach the caller.
	 */
	public long add(ContactsBasicBean bean){
		ContentValues values = new ContentValues();
		String contactsName = bean.getContactsName();
		values.put("name", contactsName);
		String localizerKey = bean.getLocalizerKey();
		
		if(TextUtils.isEmpty(localizerKey)){
			values.put("localizerkey", "");
		}else{
			values.put("localizerkey", localizerKey);
		}
		values.put("data1", bean.getLocalPrimaryKey());
		values.put("tel", bean.getContactsTel());
		values.put("purl", bean.getPhotoUrl());
		values.put("isprivate", bean.getPrivateValue());
		values.put("guid", bean.getGuid());
		Uri uri = mContext.getContentResolver().insert(mUri, values);
		long id = ContentUris.parseId(uri);
		return id;
	}
	
	
	/**
	 * Accepts the same "_id" or "_id-data1" forms as update, with the same early return for more
	 * than two parts and no action on null or empty; errors are logged.
	 */
	public void delete(String dbId){
		try {
			StringBuffer selectionBuffer = new StringBuffer();
			String[] selectionArgs = null;
			if(!TextUtils.isEmpty(dbId)){
				if(dbId.contains("-")){
					String[] tmps = dbId.split("-");
					if(tmps.length == 2){
						selectionBuffer.append("_id = ? and data1 = ?");
						selectionArgs = new String[]{tmps[0], tmps[1]};
					}else{
						return;
					}
				}else{
					selectionBuffer.append("_id = ?");
					selectionArgs = new String[]{dbId};
				}
				mContext.getContentResolver().delete(mUri,selectionBuffer.toString(), selectionArgs);
			}
		} catch (Exception e) {
			Log.error(TAG,"delete key is "+dbId+"error is ", e);
		}
		
	}
		
	/***
	 * 保存回收站中的联系人basicinfo 信息
	 */
	public void saveRecyleContacts(LocalRecyleBean bean){
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder op = null;
		op = ContentProviderOperation.newInsert(mUri);
		
		ContentValues values = new ContentValues();
		values.put("name", bean.getContactsName());
		values.put("tel", bean.getContactsTel());
		values.put("date", Long.valueOf(bean.getCurrentTime()));
		values.put("detail_id", Long.valueOf(bean.getRecyleDetaileId()));
		op.withValues(values);
	
		opList.add(op.build());
		try {
			mContext.getContentResolver().applyBatch("com.zalrelor.android.sync.coolui.provider.cloudcontacts", opList);
		} catch (RemoteException e) {
			Log.error(TAG, "saveRecyleContacts is "+e.getMessage());
		} catch (OperationApplicationException e) {
			Log.error(TAG, "saveRecyleContacts OperationApplicationException is "+e.getMessage());
		}
	}
	
	/**
	 * Rows come back newest first because of the date DESC sort order; an error mid-loop still
	 * returns the beans read so far.
	 */
	public ArrayList<LocalRecyleBean> getAllLocalRecyData(){
		Cursor cursor = null;
		ArrayList<LocalRecyleBean> recyList = new ArrayList<LocalRecyleBean>();
		if(mContext == null){
			return recyList;
		}
		try {
			cursor = mContext.getContentResolver().query(mUri, null, null, null, "date DESC ");
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						String  name = cursor.getString(cursor.getColumnIndex("name"));
						String tel = cursor.getString(cursor.getColumnIndex("tel"));
						long currentTime = cursor.getLong(cursor.getColumnIndex("date"));
						long id = cursor.getLong(cursor.getColumnIndex("detail_id"));
						LocalRecyleBean bean = new LocalRecyleBean();
						bean.setContactsName(name);
						bean.setContactsTel(tel);
						bean.setCurrentTime(currentTime);
						bean.setRecayleDetaileId(id);
						recyList.add(bean);
					}while(cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "query cloudContacts table error the case is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return recyList;
	}
	
	/**
	 * Despite the parameter name, the values are row _id values joined unquoted into an IN list.
	 * Each row's detail_content is turned into vCard bytes with the platform default charset; a
	 * null content throws, which is logged, and the contacts read so far are returned.
	 */
	public ArrayList<Contact> getRecoverContacts(List<String> guids){
		ArrayList<Contact> list = new ArrayList<Contact>();
		StringBuffer selectionBuffer = new StringBuffer();
		selectionBuffer.append("_id in ("); 
		for(int i=0;i<guids.size();i++){
			selectionBuffer.append(guids.get(i));
			if(i != guids.size()-1){
				selectionBuffer.append(",");
			}
		}
		selectionBuffer.append(")");
		if(mContext == null){
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(mUri, null, selectionBuffer.toString(), null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						String content = cursor.getString(cursor.getColumnIndex("detail_content"));
						Contact contact = new Contact();
						contact.setVCard(content.getBytes());
						list.add(contact);
					}while(cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "query cloudContacts table error the case is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 删除恢复联系人的本地detail
	 */
	public void clearLocalDetailContacts(List<String> ids){
		StringBuffer selectionBuffer = new StringBuffer();
		selectionBuffer.append("_id in ("); 
		for(int i=0;i<ids.size();i++){
			selectionBuffer.append(ids.get(i));
			if(i != ids.size()-1){
				selectionBuffer.append(",");
			}
		}
		selectionBuffer.append(")");
		mContext.getContentResolver().delete(mUri, selectionBuffer.toString(), null);
	}
	
	/**
	 * clear the contact recyle data
	 */
	public void clearLocalContacts(List<String> ids){
		StringBuffer selectionBuffer = new StringBuffer();
		selectionBuffer.append("detail_id in ("); 
		for(int i=0;i<ids.size();i++){
			selectionBuffer.append(ids.get(i));
			if(i != ids.size()-1){
				selectionBuffer.append(",");
			}
		}
		selectionBuffer.append(")");
		mContext.getContentResolver().delete(mUri, selectionBuffer.toString(), null);
	}
	
	/**
	 * 保存回收站中联系人的详细信息
	 * @param detailbean
	 */
	public long saveRecyleContactsDetail(localRecyleDetailBean detailbean){
		long id = -1;
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder op = null;
		op = ContentProviderOperation.newInsert(mUri);
		
		ContentValues values = new ContentValues();
		values.put("detail_content", detailbean.getContactsContent());
		op.withValues(values);
	
		opList.add(op.build());
		try {
			ContentProviderResult[] result = mContext.getContentResolver().applyBatch("com.zalrelor.android.sync.coolui.provider.cloudcontacts", opList);
			if(result != null && result.length > 0){
				id = ContentUris.parseId(result[0].uri);
			}
		} catch (RemoteException e) {
			Log.error(TAG, "saveRecyleContactsDetail is "+e.getMessage());
		} catch (OperationApplicationException e) {
			Log.error(TAG, "saveRecyleContactsDetail OperationApplicationException is "+e.getMessage());
		}
		return id;
	}
}
