/*
 * Wraps a native search result handle from LocalizeNative, holding its count, enabled letters,
 * query string and per-letter group counts, and turns them into list data. Id ranges and highlight
 * masks are fetched from native code through nativeResultPoint. getContacts then loads the name,
 * phone and private flag for those ids from the contacts_basic table of a SQLite file on external
 * storage. For special numbers, each native id is instead matched to a line of the SpecialNo.ini
 * asset, cached in a static map. close() frees the handle once and zeroes it, after which the
 * native-backed getters return null.
 */
package com.zenlalio.android.localize;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;
import com.zenlalio.android.contacts.logic.IContactListResult;
import com.zenlalio.android.contacts.util.HighLightUtil;
import com.zenlalio.android.contacts.util.LogUtil;
import com.zenlalio.android.contacts.util.ResUtil;
import com.zenlalio.android.contacts.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalizeResult implements IContactListResult{
	private static final String GROUP_OTHER = "Other";
	/**
	 * getMaskGroupString indexes this array directly by groupMask position, so the two share one
	 * order: A at 0 through Z at 25, then Other at 26.
	 */
	private static final String[] WROD_GROUP_STRING = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
		"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",GROUP_OTHER};
	
	private static final int DEFAULT_HEIGHT_LIGHT = -1;//默认高亮的位置，-1表示不高亮
	
    /**
     * Static, so every instance shares it; it is filled once from the asset, keyed by zero-based
     * line number.
     */
    private static Map<Long, SpecialNumResult> specialMap=new HashMap<Long, SpecialNumResult>();
    
	//native result 指针,用于释放 c++的result对象
	private int nativeResultPoint = 0;
	
	//标识是否已调用close方法，free有效指针
	private boolean isClosed =false;
	
	//总数
	private int count ;
	
	//可用的字母
	private String enableLetters ;
	
	//总字符串
	private String localizeString;
	
	private String selectChars;
	
	/**
	 * Contact count per group, in the same order as WROD_GROUP_STRING.
	 */
	private int[] groupMask;
	
	/**
	 * A value of 2 makes getGroupMask report a single special-number group.
	 */
	private int localizeType;

	/**
	 * Filled lazily by getAllContactIds and kept afterwards, even after close().
	 */
	private long[] allContactIds;

	/**
	 * Stores the values as given, with no checks.
	 */
	LocalizeResult(int nativeResultPoint, int count, String enableLetters,
			String localizeString, String selectChars, int[] groupMask,int localizeType) throws IllegalArgumentException{
		
		this.nativeResultPoint = nativeResultPoint;
		this.count = count;
		this.enableLetters = enableLetters;
		this.localizeString = localizeString;
		this.selectChars = selectChars;
		this.groupMask = groupMask;
		this.localizeType=localizeType;
		
	}
	
	/**
	 * Only a positive handle is freed; it is then zeroed, so repeated calls, including the one
	 * from finalize, do nothing.
	 */
	public void close(){
		if(!isClosed){
			if( nativeResultPoint > 0){
				LocalizeNative.freeResult(nativeResultPoint);
				nativeResultPoint = 0;
				isClosed = true;
			}
		}
	}
	
	public String getSearchString(){
		return localizeString;
	}
	
	int getNativeResultPoint() {
		return nativeResultPoint;
	}

	/**
	 * 总记录数
	 * 
	 * @return
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 可用字母组合
	 * 
	 * @return
	 */
	public String getEnableLetters() {
		return enableLetters;
	}

	/**
	 * 本地化后的号码
	 * 
	 * @return
	 */
	public String getLocalizeString() {
		return localizeString;
	}

	/**
	 * 筛选字段
	 * 
	 * @return
	 */
	public String getSelectChars() {
		return selectChars;
	}

	/**
	 * 分组信息 key为groupName，value为显示条数
	 * 
	 * @return
	 */
	public LinkedHashMap<String, Integer> getGroupMask() {
		// A LinkedHashMap keeps insertion order, so the groups come out in letter order.
		LinkedHashMap<String, Integer> restultMap = new LinkedHashMap<String, Integer>();
		if(localizeString != null && localizeString.length() >0){
			// When a search string is present there is a single summary entry; with count 12 the
			// key is the "pre" label, then "12", then the "after" label.
			String formatKey = ResUtil.getStringByName("contacs_list_label_pre") + count + ResUtil.getStringByName("contacs_list_label_after");			
			restultMap.put(formatKey, count);
		}else{
			if(localizeType==2){
				String key=ResUtil.getStringByName("spe_num");
				restultMap.put(key,count);
			}else{
				// One entry for each non-empty group; for example, groupMask {3, 0, 5, ...} gives
				// "A"=3 and "C"=5 and skips B.
				for(int i=0;i<this.groupMask.length;i++){
				    if(groupMask[i]>0){
					   restultMap.put(getMaskGroupString(i), Integer.valueOf(groupMask[i]));
				    }
					
				}	
			}

		}
		return restultMap;
	}

	private String getMaskGroupString(int index) {
		String returnString = WROD_GROUP_STRING[index];
		if(GROUP_OTHER.equalsIgnoreCase(returnString)){
			// Only the Other group is localized; letters are shown as they are.
			returnString = ResUtil.getStringByName("other");
		}
		return returnString;
	}

	/**
	 * 结果集中所有的contactId集合
	 * 
	 * @return
	 */
	public long[] getAllContactIds() {
		if(allContactIds == null){
			// The first call fetches every id from native code; later calls return the cached
			// array.
			allContactIds = getContactIds(0, count);
		}
		return allContactIds;
	}

	/**
	 * 获取结果集中指定范围的contactId
	 * 
	 * @param startIndex
	 * @param count
	 * @return
	 */
	public long[] getContactIds(int startIndex, int count) {
		// The check uses the field this.count, not the count parameter; the method returns null
		// once the handle is freed or when the result is empty.
		return nativeResultPoint == 0
				|| this.count == 0 ? null
				: LocalizeNative.getLocalizedContacts(nativeResultPoint,
						startIndex, count);
	}

	public List<ContactsBasicBean> getContacts(Context context, int startIndex, int count,boolean isHighLight) {
		// Passes isWordGroup as true.
		return getContacts(context, startIndex, count, isHighLight, true);
	}

	/**
	 * 获取结果集中指定范围的联系人
	 * @param startIndex
	 * @param count
	 * @return
	 */
	public List<ContactsBasicBean> getContacts(Context context, int startIndex, int count,boolean isHighLight,boolean isWordGroup) {
		
		ArrayList<ContactsBasicBean> returnResult = new ArrayList<ContactsBasicBean>();//显示结果集
		long[] contactsID = getContactIds(startIndex, count);
		if (contactsID != null) {
			StringBuffer whereString1 = new StringBuffer();
			// Builds a clause such as "_id  IN(4, 9, 15)" from the ids in native order.
			whereString1.append("_id  IN("
					+ StringUtil.join(", ", contactsID) + ")");
			// The database file is opened on every call and closed before returning.
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase("/sdcard/Android/cloudcontacts.db", null);
			Cursor cursor = sqLiteDatabase.rawQuery("select * from contacts_basic   where "
					+ whereString1.toString(), null);
			List<Long> contactsIDs = new ArrayList<Long>();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int indexName = cursor.getColumnIndex("name");
					int indexNumber = cursor.getColumnIndex("tel");
					int indexContactID = cursor.getColumnIndex("_id");
					int indexSecret = cursor.getColumnIndex("isprivate");
					
					
					do {
						String name =cursor.getString(indexName);
						String phone = cursor.getString(indexNumber);
						long contactID = cursor.getLong(indexContactID);
						boolean isPrivate = false;
						int isSecret = cursor.getInt(indexSecret);
						// Any positive isprivate value counts as private; it is stored on the bean
						// as the string "true" or "false".
						if (isSecret > 0) 
						{
							isPrivate = true;
						}
						// Rows that repeat an _id are skipped, keeping the first; beans follow the
						// cursor's row order, not the order of contactsID.
						if(!contactsIDs.contains(contactID))
						{
							contactsIDs.add(contactID);

							ContactsBasicBean summaryBean = new ContactsBasicBean();
							summaryBean.SetContactsId(contactID + "");
							summaryBean.SetContactsName(name);
							summaryBean.SetContactsTel(phone);
							summaryBean.SetPrivateValue(isPrivate + "");
							
							returnResult.add(summaryBean);
						}
						
					} while (cursor.moveToNext());
					
				}
				cursor.close();
			}
			sqLiteDatabase.close();
		}
		return returnResult;
	}
	
	
	
	/**
	 * 获取特殊号码联系人
	 * @param context
	 * @param isHighLight
	 * @return
	 */
	public List<ContactsBasicBean> getSpecialNumberContacts(Context context,boolean isHighLight) {
		List<ContactsBasicBean> returnResult=new ArrayList<ContactsBasicBean>();
		// The loop reads contactsIds[i] for i below count, so the native array must hold count
		// entries.
		long[] contactsIds=getContactIds(0, count);
		for(int i=0;i<count;i++){
			ContactsBasicBean tempBean=new ContactsBasicBean();
			// The native id serves as the line index into SpecialNo.ini; an id with no matching
			// line still adds an empty bean, so positions stay aligned with the highlight mask.
			SpecialNumResult specialNumResult=getSpecialNumber(context,contactsIds[i]);
			if(specialNumResult!=null){
					tempBean.SetContactsId(""+contactsIds[i]);
					tempBean.SetContactsName(specialNumResult.name);
					tempBean.SetContactsTel(specialNumResult.number);
			}
			returnResult.add(tempBean);
		}
		if(isHighLight){
			// 获取用来高亮显示的结果
			int[] contactsMask = getContactMask(0, count);
			for (int i = 0; i < count && i < returnResult.size(); i++) {
				int[] highLightStrings = HighLightUtil.getHighLightInfo(returnResult.get(i).getContactsName(), contactsMask[i]);
				returnResult.get(i).setHighLightFirst(highLightStrings[0]);
				returnResult.get(i).setHighLightLast(highLightStrings[1]);
			}
		}
		else
		{
			for(int i=0;i<returnResult.size();i++){
				// -1 marks a row with no highlight.
				returnResult.get(i).setHighLightFirst(DEFAULT_HEIGHT_LIGHT);
				returnResult.get(i).setHighLightLast(DEFAULT_HEIGHT_LIGHT);
			}
		}
		return returnResult;
	}


	/**
	 * 获取某个范围内的联系人匹配到的高亮信息
	 * 
	 * @param startIndex
	 * @param count
	 * @return
	 */
	private int[] getContactMask(int startIndex, int count) {
		return nativeResultPoint == 0
				|| this.count == 0 ? null
				: LocalizeNative.getLocalizedHighLightMask(nativeResultPoint,
						startIndex, count);
	}
	
	private int[] getContactFirstWord(int startIndex, int count) {
		return nativeResultPoint == 0
				|| this.count == 0 ? null
				: LocalizeNative.getLocalizedFirstWord(nativeResultPoint,
						startIndex, count);
	}
	/**
	 * 获取指定contactId 在结果集中的lineIndex和columnIndex
	 * 
	 * @param contactId
	 * @return
	 */
	public int[] getIndexByContactId(long contactId) {
		// The contactId is cast to int for the native call, which returns the line and column
		// position.
		return nativeResultPoint == 0 ? null
				: LocalizeNative.getIndexByContactsID(nativeResultPoint,
						(int) contactId);
	}

	protected void finalize() throws Throwable {
		super.finalize();
		// Frees the native handle if the owner never called close().
		close();
	}
	
	/**
	 * 获取特殊号码，首次调用时从SpecialNo.ini读取，按行号索引
	 * @return
	 */
    private SpecialNumResult getSpecialNumber(Context context,long id){
    	// If the asset cannot be read, the map stays empty and loading is tried again on the next
    	// call.
    	if(specialMap.size()==0){
    		BufferedReader reader=null;
    		try {
				InputStream input= context.getAssets().open("SpecialNo.ini");
				reader=new BufferedReader(new InputStreamReader(input));
				String tempString=null;
				int i=0;
				while((tempString=reader.readLine())!=null){
					String[] arryNumber=tempString.split(",");
					SpecialNumResult result=new SpecialNumResult();
					result.id=i;
					result.name=arryNumber[1];
					result.number=arryNumber[0];
					specialMap.put(Long.valueOf(i),result);
					i++;
				}
			} catch (IOException e) {
				LogUtil.printError(e);
			} finally {
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						LogUtil.printError(e);
					}
				}
			}
    	}
		// The long id is boxed to a Long, so it matches the Long.valueOf keys used when loading.
		if(specialMap.containsKey(id)){
			return specialMap.get(id);
		}
		return null;
	}
    
    /**
     * Holds one parsed SpecialNo.ini line.
     */
    private class SpecialNumResult{
    	public int id;
    	public String name;
    	public String number;
    }
}
