/*
 * Finds raw contacts that share a display name, keeps those whose phone numbers overlap by
 * containment, and archives and then deletes the redundant ones. getReapeatContactsIds queries the
 * contacts provider for non-deleted raw contacts whose names repeat within an account filter.
 * getReapeatContacts loads each id through ContactManager and narrows the groups with
 * getDuplicateContacts. uniteReapeateContacts passes a map of that shape to
 * removeDuplicateContacts, which writes each contact chosen for removal as a vCard plus a summary
 * record into CloudContactsPre stores before deleting it.
 */
package com.gallavio.android.source.pim.contact;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.provider.ContactsContract.RawContacts;

import com.zalrelor.android.sync.provider.preferences.CloudContactsPre;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.pim.cloudcontact.LocalRecyleBean;
import com.gallavio.android.source.pim.cloudcontact.localRecyleDetailBean;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.model.contact.Phone;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class ContactsUnite {
	 /**
	  * Single shared instance, created when the class loads and returned by getInstance.
	  */
	 private static final ContactsUnite contactsUnite = new ContactsUnite();
	 private final static String TAG = "ContactsUnite";
	 
	 public static final ContactsUnite getInstance(){
		 return contactsUnite;
	 }
	 
	 
	 /**
	  * Returns each display name mapped to its raw contact ids, for names that occur more than
	  * once within the account filter; on a query error the exception is logged and whatever was
	  * collected so far is returned, possibly an empty map.
	  */
	 public HashMap<String, List<String>> getReapeatContactsIds(Context context){
		 HashMap<String,List<String>> loadHashMap = new HashMap<String, List<String>>();
		 Account account = DbUtil.getFirstContactAccount(context);
         StringBuffer whereStr = new StringBuffer();
         // The model check is a lowercase substring test, so any model name containing "mi" or
         // "hm" takes this branch and the first account is not consulted.
         if(Build.MODEL.toLowerCase().contains("mi") 
        		 || Build.MODEL.toLowerCase().contains("hm")) {
				whereStr.append("(")
				.append(RawContacts.ACCOUNT_TYPE).append("=")
				.append("'com.xiaomi'")
				.append(" OR ")
				.append(RawContacts.ACCOUNT_TYPE).append("=")
				.append("'com.android.contacts.default'")
				.append(" OR ")
				.append(RawContacts.ACCOUNT_TYPE).append("=")
				.append("'com.selrelia.coolwind'")
				.append(")").append(" AND ");
        } else if(account != null && !account.type.equalsIgnoreCase("com.selrelia.coolwind")){
        	// This matches rows of the first account plus rows with an empty or null account name.
        	// It is skipped when that account is of the "com.selrelia.coolwind" type.
        	whereStr.append("(");
         	whereStr.append("(");
         	whereStr.append(RawContacts.ACCOUNT_NAME).append("=")
        		.append(DatabaseUtils.sqlEscapeString(account.name));
         	whereStr.append(" AND ").append(RawContacts.ACCOUNT_TYPE).append("=")
         		.append(DatabaseUtils.sqlEscapeString(account.type));
         	whereStr.append(")");
         	whereStr.append(" OR ").append(RawContacts.ACCOUNT_NAME).append("=")
         		.append("''");
         	whereStr.append(" OR ").append(RawContacts.ACCOUNT_NAME).append(" is null");
         	whereStr.append(")");
         	whereStr.append(" AND ");
         }
         // Always appended, so the clause is well formed even when neither branch above added a
         // prefix ending in AND.
         whereStr.append(RawContacts.DELETED).append("=")
         	 .append("0");
         
         // raw contacts whose display name occurs more than once
         StringBuffer sb = new StringBuffer();
         // The same filter is applied in both the outer and the inner subquery, so a name counts
         // as repeated only when it repeats among rows that pass the filter; for names Ann, Ann,
         // Bob only the ids of the two Ann rows are selected.
         sb.append("_id in(SELECT _id FROM view_raw_contacts WHERE "+whereStr.toString()+" AND display_name in (SELECT display_name from view_raw_contacts where "); 
         sb.append(whereStr.toString());
         sb.append(" GROUP BY display_name HAVING COUNT(display_name)>1))");
		 Cursor cursor = null;
		 List<String> ids = new ArrayList<String>();
		 try {
			
			// Rows come sorted by display name, and the column indexes 0, 1 and 2 read below
			// follow this projection order.
			cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[] { RawContacts._ID,
					 RawContacts.DISPLAY_NAME_PRIMARY,
					 RawContacts.DELETED}, sb.toString(), null,
					 RawContacts.DISPLAY_NAME_PRIMARY);
			if (cursor != null ) {
				if(cursor.moveToFirst()){
					do{
						String idStr = cursor.getString(0);
						String displayName = cursor.getString(1);
						long deleteFlage = cursor.getLong(2);
						// Deleted rows are already excluded by the selection; this check skips any
						// that still arrive.
						if(deleteFlage == 1){
							continue;
						}
						 // Reuses the existing list for a name so ids accumulate per name; the ids
						 // declared before the query only serves as a scratch reference.
						 ids = loadHashMap.containsKey(displayName)? loadHashMap.get(displayName) : new ArrayList<String>();
						ids.add(idStr);
						loadHashMap.put(displayName, ids);
					}while(cursor.moveToNext());
					
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "get contact repeate displayname error",e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return loadHashMap;
	 }
	 
	    /**
	     * Loads a full Contact for each id of each repeated name, then keeps only contacts whose
	     * phones overlap by containment with another contact of the same name; an id whose load
	     * throws IOException is left out of its group.
	     */
	    public HashMap<String, List<Contact>> getReapeatContacts(Context context){
	    	HashMap<String, List<Contact>> loadHashMap = new HashMap<String, List<Contact>>();
	    	HashMap<String, List<String>> loadIds = getReapeatContactsIds(context);
	    	for (Entry<String,List<String>> data: loadIds.entrySet()) {
	    		String dataKey =data.getKey(); 
	    		List<String> dataValue = data.getValue();
				List<Contact> getDataValue = new ArrayList<Contact>();
	    		for(int index=0;index<dataValue.size();index++){
	    			ContactManager cManager = new ContactManager(context);
	    			try {
	    				getDataValue.add(cManager.load(dataValue.get(index)));
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		loadHashMap.put(dataKey, getDataValue);
			}
	    	return getDuplicateContacts(loadHashMap);
	    }
	    
	    
	    // Deletes the contact whose phone numbers are all contained in another contact of the same name
	    private void removeDuplicateContacts(Context context,HashMap<String, List<Contact>> contactMap){
	    	Set<Entry<String, List<Contact>>> set = contactMap.entrySet();
	    	 Iterator<Entry<String, List<Contact>>> iterator = set.iterator();
	    	 // Ids already archived and deleted in this call, so a contact found redundant by
	    	 // several pairs is handled only once.
	    	 List<String> ids = new ArrayList<String>();
			while (iterator.hasNext()) {
				Entry<String, List<Contact>> next = iterator.next();
				List<Contact> contacts = next.getValue();
				// Each pair i<j is compared once; phone lists compare as strings with containsAll,
				// so order and repeats are ignored and an empty list is contained by any other.
				// For A {111} and B {111, 222} under one name, B contains A, so A is archived and
				// deleted.
				for(int i=0;i<contacts.size();i++){
					Contact firstContact = contacts.get(i);
					List<Phone> phones = firstContact.getPersonalDetail().getPhones();
					List<String> firstPhones = convertPropetyToList(phones);
					for(int j=i+1;j<contacts.size();j++){
						Contact secondContact = contacts.get(j);
						List<Phone> phones2 = secondContact.getPersonalDetail().getPhones();
						List<String> secondPhones = convertPropetyToList(phones2);
						// Checked first, so when both lists hold the same numbers the earlier
						// contact i is the one removed.
						if(secondPhones.containsAll(firstPhones)){
							String idfirst = contacts.get(i).getId()+"";
							if(!isContainsValue(ids,idfirst)){
								ids.add(idfirst);
								saveContacts(context, idfirst,contacts.get(i));
							}
							// Contact i has been removed, so its remaining pairs are skipped; a
							// contact j removed in the branch below stays in the list and is still
							// compared when it later becomes i.
							break;
						}else if(firstPhones.containsAll(secondPhones)){
							String idSecond = contacts.get(j).getId()+"";
							if(!isContainsValue(ids,idSecond)){
								ids.add(idSecond);
								saveContacts(context, idSecond,contacts.get(j));
							}
						}
					}
				}
			}
	    
	    }
	    
		/**
		 * Linear search by equals; true when id is already in ids.
		 */
		private boolean isContainsValue(List<String> ids, String id) {
			boolean isHave = false;
			for(int i=0;i<ids.size();i++){
				if(ids.get(i).equals(id)){
					isHave = true;
					break;
				}
			}
			return isHave;
		}
	    
		/**
		 * Keeps, per name, each contact whose phone list contains or is contained by that of some
		 * other contact in the group, and drops names left with none. For A {1}, B {1, 2}, C {3},
		 * A and B are kept and C is dropped. Pairs are checked in both orders, giving len times
		 * len-1 comparisons.
		 */
		private HashMap<String, List<Contact>> getDuplicateContacts(HashMap<String, List<Contact>> contactMap){
	    	HashMap<String, List<Contact>> newContactMap = new HashMap<String, List<Contact>>();
	    	Set<Entry<String, List<Contact>>> entrySet = contactMap.entrySet();
	    	for (Entry<String, List<Contact>> entry: entrySet) {
					List<Contact> contacts = entry.getValue();
					int len = contacts.size();
					List<Contact> addContacts = new ArrayList<Contact>();
					for(int i=0;i<len;i++){
						boolean isPut = false;
						Contact firstContact = contacts.get(i);
						List<Phone> phones = firstContact.getPersonalDetail().getPhones();
						List<String> firstPhones = convertPropetyToList(phones);
						for(int j=0;j<len;j++){
							if (i!=j) {
								Contact secondContact = contacts.get(j);
								List<Phone> phones2 = secondContact.getPersonalDetail().getPhones();
								List<String> secondPhones = convertPropetyToList(phones2);
								if(secondPhones.containsAll(firstPhones) || firstPhones.containsAll(secondPhones)){
									isPut = true;
									break;
								}
							}
						}
						if(isPut){
							addContacts.add(contacts.get(i));
						}
					}
					if(addContacts.size() > 0){
						newContactMap.put(entry.getKey(), addContacts);
					}
				}
	    		return newContactMap;
	    	}
			
	    
	    /**
	     * Converts phones to their string values, using an empty string for a null value so that
	     * containsAll compares plain strings.
	     */
	    private List<String> convertPropetyToList(List<Phone> phones){
	    	List<String> phoneStr = new ArrayList<String>();
	    	for (Phone phone : phones) {
	    		phoneStr.add(phone.getPropertyValueAsString() !=null ? phone.getPropertyValueAsString() : "" );
			}
	    	return phoneStr;
	    	
	    }
	    
	  /**
	   * Archives and deletes the redundant contacts in the given map; getReapeatContacts returns a
	   * map of this shape.
	   */
	  public void uniteReapeateContacts(HashMap<String, List<Contact>> loadHashMap,Context context){
		  removeDuplicateContacts(context, loadHashMap);

	  }

	/**
	 * The vCard is stored first. A summary record pointing to it is written only when that save
	 * does not return -1. The delete runs only when the archive save succeeded.
	 */
	private void saveContacts(Context context, String idSecond,final Contact contactsecond) {
		

		// Supplies getSupportedFields for the vCard export and performs the delete.
		ContactManager cManager = new ContactManager(context);
		try {
			CloudContactsPre detaileContacts = new CloudContactsPre(context, "recyle_contacts_detail");
			localRecyleDetailBean recyleDetailBean = new localRecyleDetailBean();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				// If formatting fails, nothing is stored and the contact is kept.
				contactsecond.toVCard(outputStream, cManager.getSupportedFields());
			} catch (FormatterException e) {
				e.printStackTrace();
				return;
			}
			
			// The bytes are decoded with the platform default charset.
			String contactsContent = new String(outputStream.toByteArray());
			recyleDetailBean.setContactsContent(contactsContent);
			long recyleDetail = detaileContacts.saveRecyleContactsDetail(recyleDetailBean);
			if(-1 == recyleDetail){
				Log.error(TAG, "archive save failed, id "+idSecond+" kept");
				return;
			}
			if(-1 != recyleDetail){
				CloudContactsPre contacts = new CloudContactsPre(context, "recyle_contacts");
				LocalRecyleBean recyleBean = new LocalRecyleBean();
				// The summary holds the display name, the first phone number or an empty string,
				// the current time, and the id of the stored vCard record that links the two.
				recyleBean.setContactsName(contactsecond.getName().getDisplayName().getPropertyValueAsString());
				String tel = "";
				List<Phone> newphones = contactsecond.getPersonalDetail().getPhones();
				if(newphones.size() > 0){
					tel = newphones.get(0).getPropertyValueAsString();
				}
				recyleBean.setContactsTel(tel);
				recyleBean.setCurrentTime(System.currentTimeMillis());
				recyleBean.setRecayleDetaileId(recyleDetail);
				contacts.saveRecyleContacts(recyleBean );
			}
			// An IOException from the delete is caught and logged below, leaving the archive
			// records that were already written.
			cManager.beginTransaction();
			cManager.delete(idSecond+"");
			cManager.commit();
		
		} catch (IOException e) {
			Log.error(TAG, "delete id is "+idSecond+ "error ",e);
		}
		

	}
}
