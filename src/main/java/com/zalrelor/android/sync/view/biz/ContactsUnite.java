/*
 * Finds raw contacts whose display names match once spaces are removed, groups them by that name
 * with their normalized phone numbers, and keeps only those whose phone lists nest inside
 * another's in the same group. getReapeatContacts builds these groups from getReapeatContactsIds
 * and one pass over all phone rows, then filters them with getDuplicateContacts.
 * uniteReapeateContacts takes such a map, archives each contained contact into the recycle stores
 * through saveContacts, and deletes the queued raw ids through ContactManager in batches of 200.
 * Separately, getInvaildContactsIds lists contacts without a default number, and
 * removeInvaildContacts maps each one to a raw contact id before deleting in the same batches.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.CloudContactsPre;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.sync.source.pim.cloudcontact.LocalRecyleBean;
import com.gallavio.sync.source.pim.cloudcontact.localRecyleDetailBean;
import com.gallavio.sync.source.pim.contact.ContactManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 合并重复的通讯录
 * 
 */
public class ContactsUnite {
	private final  static String TAG = "ContactsUnite";
	/**
	 * Eagerly created single instance; every field is a static final constant, so the instance
	 * carries no state between calls.
	 */
	private final static ContactsUnite contactsUnite = new ContactsUnite();
	/**
	 * 单实例
	 * @return
	 */
	public static final ContactsUnite getInstance() {
		return contactsUnite;
	}
	
	public static final String CONTACTS_AUTHORITY = "com.android.contacts";
	/**
	 * raw_contacts is queried for _id and display_name; contacts_all is read for default_tel and
	 * name_raw_contact_id.
	 */
	public static final Uri VIEW_RAWCONTACTS_URI = Uri.parse("content://"
			+ CONTACTS_AUTHORITY + "/raw_contacts");
	public static final Uri VIEW_CONTACTSALL_URI = Uri.parse("content://"
			+ CONTACTS_AUTHORITY + "/contacts_all");
	
	/**
	 * 读取显示名称重复的通讯录id
	 * @param context
	 * @return 以去掉空格的显示名称为键的重名联系人id
	 */
	public  HashMap<String, List<String>> getReapeatContactsIds(Context context) {
		HashMap<String, List<String>> repeatIdlist = new HashMap<String, List<String>>();
		//查询账号过滤条件
		StringBuffer accountSelection = DbUtil.getContactAccountSelection(context);
		//全部通讯录键值Id 
		StringBuffer deleteSelection = new StringBuffer();
		deleteSelection.append(accountSelection);
		// Inner filter: the account condition followed by deleted=0, so only non-deleted rows
		// count toward a name's duplicate count.
		deleteSelection.append("deleted").append("=").append("0");
		
		// Selects each raw contact whose space-stripped name occurs more than once among the
		// filtered rows; e.g. names 'A B' and 'AB' both reduce to 'AB', the count is 2, and both
		// ids are returned.
		StringBuffer selection = new StringBuffer().append("_id in(")
				.append("SELECT _id FROM view_raw_contacts WHERE ")
				.append(" Replace(display_name,' ','') in (")
				.append("SELECT Replace(display_name,' ','') from view_raw_contacts where ")
				.append(deleteSelection.toString())
				.append(" GROUP BY ").append("Replace(display_name,' ','')")
				.append(" HAVING COUNT(Replace(display_name,' ',''))>1))");

		List<String> list  = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsUnite.VIEW_RAWCONTACTS_URI,
					new String[]{"_id","display_name"},
					selection.toString(), null, "_id asc");
			if( cursor != null && cursor.moveToFirst() ){
				do{
					String id = cursor.getString(0);
					// The key drops spaces exactly as the SQL grouping does, so ids grouped
					// together in SQL land in one list, in ascending _id order.
					String name = cursor.getString(1).replace(" ", ""); 
					list = (ArrayList<String>)(repeatIdlist.containsKey(name)?
							repeatIdlist.get(name):new ArrayList<String>());
					list.add(id);
					repeatIdlist.put(name, list);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failed query is logged and the map built so far, possibly empty, is returned.
			Log.error(TAG, "get contact repeate displayname error", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return repeatIdlist;
	}
	
	/**
	 * 获取重复联系人
	 * @param context
	 * @return
	 */
	public HashMap<String, List<Contact>> getReapeatContacts(Context context){
		long startTime = System.currentTimeMillis();
		HashMap<String, List<Contact>> repeate = new HashMap<String, List<Contact>>();
		//所有重名的联系人id
		HashMap<String, List<String>> repeatIdlist = getReapeatContactsIds(context);
		//得到所有联系人;type phone,可根据自己需求进行扩展
		HashMap<Long, Contact> contactsMap = new HashMap<Long, Contact>();
		Cursor phonesCursor = null;
		// Reads every phone row in the Data table, not only those of duplicates; data1 holds the
		// number and raw_contact_id becomes the map key.
		String phoneWhere = ContactsContract.Data.MIMETYPE + "=? ";
		try {
			phonesCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{"raw_contact_id","data1"},
					phoneWhere.toString(),
					new String[]{"vnd.android.cursor.item/phone_v2"}, "_id asc");
			// Without a cursor the empty map is returned before any grouping or filtering.
			if( phonesCursor == null ){
				return repeate;
			}
			if( phonesCursor.moveToFirst() ){
				do{
					long id = phonesCursor.getLong(0);
					String phone = phonesCursor.getString(1);
					// Rows with a null number are skipped; inside a do-while, continue still
					// reaches the moveToNext condition.
					if( phone == null ){
						continue;
					}
					// Normalizing makes numbers comparable: '+86 123-456' becomes '123456'. Only
					// the literal '+86' prefix is removed.
					phone = phone.replace("-", "").replace(" ", ""); //去掉号码中‘-’ 和空格
					if( phone.startsWith("+86") ){ //去掉+86
						phone = phone.substring(3);
					}
					//组装电话号码
					Phone funphone = new Phone(phone);
					// One Contact per raw id collects all its numbers in cursor order.
					Contact phoneslist = contactsMap.containsKey(id)?contactsMap.get(id):new Contact();
					phoneslist.setId(id); //设置联系人id
					phoneslist.getPersonalDetail().addPhone(funphone);
					contactsMap.put(id, phoneslist); //以联系人id为键存储联系人电话号码
				}while(phonesCursor.moveToNext());
			}
		} catch (Exception e) {
			Log.error(TAG, "get contact repeate displayname error", e);
		} finally {
			if (phonesCursor != null)
				phonesCursor.close();
		}
		
		Contact contact = null;
		//筛选出包含电话，含有重名的联系人
		for(Map.Entry<String, List<String>> entry : repeatIdlist.entrySet()){
			String name = entry.getKey();
			List<String> idlist = entry.getValue();
			List<Contact> list = new ArrayList<Contact>();
			for(int i = 0;i < idlist.size();i++){
				// Ids come from the cursor as strings, so they are parsed with Long.valueOf to
				// match the Long map keys.
				if(contactsMap.containsKey(Long.valueOf(idlist.get(i)))){//contactsMap存储的所有的联系人电话号码通过id区别的
					contact = contactsMap.get(Long.valueOf(idlist.get(i)));
					// The display name is set to the space-stripped key, not the stored name;
					// saveContacts later records this value.
					contact.getName().setDisplayName(new Property(name));//设置联系人显示名称
					list.add(contact);
				} else { //没有电话号码的联系人
					contact = new Contact();
					contact.setId(idlist.get(i));
					contact.getName().setDisplayName(new Property(name));//设置联系人显示名称
					list.add(contact);
				}
			}
			repeate.put(name, list);
		}
		// Only contacts whose phones nest with another contact of the same name survive the
		// filter.
		return getDuplicateContacts(repeate);
	}
	
	/**
	 * 获取用户无效联系人
	 * @param context
	 * @return
	 */
	public List<String> getInvaildContactsIds(Context context){
		// Returns aggregated contact ids (contacts_all _id), not raw ids, for each row whose
		// default_tel is null or empty; a failed query returns the ids read so far.
		List<String> list = new ArrayList<String>();
		Cursor resolverCursor = null;
		try{
			String[] projection = new String[] { "_id", "default_tel"};
			resolverCursor = context.getContentResolver().query(
					ContactsUnite.VIEW_CONTACTSALL_URI, projection, null, null, null);
			if( resolverCursor != null && resolverCursor.moveToFirst() ){
				do{
					String id = resolverCursor.getString(0);
					String phone = resolverCursor.getString(1);
					if( phone == null || "".equals(phone) ){ //没有电话号码，视为无效联系人
						list.add(id);
					}
				}while(resolverCursor.moveToNext());
			}
		}catch (Exception e) {
			Log.error(TAG, "get contact invaild displayname error", e);
		} finally {
			if (resolverCursor != null)
				resolverCursor.close();
		}
		
		return list;
	}
	
	/**
	 * 删除无效联系人
	 * @param context
	 */
	public void removeInvaildContacts(Context context,List<String> list_ids){
		// Each contact id is turned into a raw id by transRawId, and raw ids are deleted in
		// batches of 200 with a 10 ms pause after each full batch; the partial batch left over is
		// deleted after the loop.
		ContactManager pim;
		try {
			pim = new ContactManager(context);
			pim.initData();
			List<String> ids = new LinkedList<String>();
			for(int i=0;i<list_ids.size();i++) {
				transRawId(context, list_ids.get(i),ids);
				try {
					// The size is checked after every add, so the list is flushed exactly at 200;
					// e.g. 450 ids delete as 200, 200, then 50.
					if(ids.size() == 200L){
						pim.delete(ids);
						try {
							Thread.sleep(10L);
						} catch (Exception local7) {
						}
						ids.clear();
					}
				} catch (IOException e) {
					Log.error(TAG, "clear contacts data error:" + e.getMessage());
					// The rethrow reaches the outer catch, which only prints the trace: the loop
					// stops and the remaining ids are neither deleted nor reported to the caller.
					throw new IOException((new StringBuilder()).append("Cannot delete contacts").append(e.getMessage()).toString());
				}
			}
			if (ids.size() > 0) {
				pim.delete(ids);
				ids.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 取得raw id
	 * @param context
	 * @param id
	 * @param ids void
	 */
	private void transRawId(Context context,String id,List<String> ids){
		// Appends exactly one entry per call: the contact's name_raw_contact_id, the last row's
		// value if several match, or an empty string when there is no row, no cursor or an error.
		Cursor resolverCursor = null;
		String rawid ="";
		try {
			String[] projection = new String[]{"name_raw_contact_id"};
			// id 只作为数字拼入查询条件
			resolverCursor = context.getContentResolver().query(
					ContactsUnite.VIEW_CONTACTSALL_URI, projection,"_id = " + Long.parseLong(id), null, null);
			if (resolverCursor != null) {
				boolean b = resolverCursor.moveToFirst();
				if (!b) {
					rawid = "";
				} else {
					do {
						rawid = resolverCursor.getString(0);
					} while (resolverCursor.moveToNext());
				}
			}
		} catch (Exception e) {
            Log.error(TAG, "transRawId error", e);
        }finally {
            if (resolverCursor != null) {
            	resolverCursor.close();
            }
        }
		ids.add(rawid);
	}
	
	/**
	 * 删除重复联系人
	 * @param context
	 * @param contacts void
	 */
	private void removeDuplicateContacts(Context context,HashMap<String, List<Contact>> contacts){
		
		// Compares each pair in a name group: when j's numbers include all of i's, i is archived
		// and the scan moves to the next i; otherwise, when i's include all of j's, j is archived
		// and the scan goes on. E.g. i=[A], j=[A,B] archives i; equal lists also archive the
		// earlier one, i.
		Set<Map.Entry<String, List<Contact>>> set = contacts.entrySet();
		// Checked before each saveContacts, so a contact contained in several others is archived
		// and deleted only once.
		List<String> ailasIdList = new ArrayList<String>();//被合并的id组
		// Filled by saveContacts only when archiving succeeded; only these ids are deleted below.
		List<String> removeId = new ArrayList<String>();//被删除的id组
		Map<String, List<Contact>> map = Collections.synchronizedMap(new HashMap<String, List<Contact>>());
		synchronized (map) {
			for(Map.Entry<String, List<Contact>> entry : set){
				List<Contact> cursorList = entry.getValue();//获取一项联系人
				for(int i=0;i<cursorList.size();i++){			
					List<String> alias = convertPropetyToList(cursorList.get(i).getPersonalDetail().getPhones());//电话List
					for(int j = i+1;j<cursorList.size();j++){
						List<String> alias2 = convertPropetyToList(cursorList.get(j).getPersonalDetail().getPhones());
						if(alias2.containsAll(alias)){
							String aliasId = "" + cursorList.get(i).getId();//i的号码都包含在j中，删除i
							if(isContainsValue(ailasIdList,aliasId)){
								break;
							} else {
								ailasIdList.add(aliasId);
								saveContacts(context,aliasId,cursorList.get(i),removeId);//存入回收站并记录待删除id
								break;
							}
						} else {
							if(alias.containsAll(alias2)){
								String aliasId = "" + cursorList.get(j).getId();
								if(isContainsValue(ailasIdList,aliasId)){
									continue;
								} else {
									ailasIdList.add(aliasId);
									saveContacts(context,aliasId,cursorList.get(j),removeId);
									continue;
								}
							}
						}
					}
				}
			}
			
			ContactManager pim;
			try {
				pim = new ContactManager(context);
				pim.initData();
				List<String> ids = new LinkedList<String>();
				// Same 200-per-batch deletion as removeInvaildContacts, but these ids are already
				// raw ids, taken from raw_contact_id when the Contacts were built.
				for(int i=0;i<removeId.size();i++) {
					ids.add(removeId.get(i));
					try {
						if(ids.size() == 200L){
							pim.delete(ids);
							try {
								Thread.sleep(10L);
							} catch (Exception local7) {
							}
							ids.clear();
						}
					} catch (IOException e) {
						Log.error(TAG, "clear contacts data error:" + e.getMessage());
						throw new IOException((new StringBuilder()).append("Cannot delete contacts").append(e.getMessage()).toString());
					}
				}
				if (ids.size() > 0) {
					pim.delete(ids);
					ids.clear();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断list中是否已经存在该value。
	 * @param list List<String>
	 * @param value String
	 * @return 是否已含有该值
	 */
	private boolean isContainsValue(List<String> list,String value){
		// Linear equals scan over the list.
		boolean b = false;
		for(int i=0;i<list.size();i++){
			if(list.get(i).equals(value)){
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * 获取重复联系人集合中，电话号码存在包含关系的同名联系人
	 * @param contacts
	 * @return HashMap<String,List<Contact>>
	 */
	private HashMap<String, List<Contact>> getDuplicateContacts(HashMap<String, List<Contact>> contacts){
		// Keeps a contact when its number list contains, or is contained in, any other list of its
		// group; containsAll ignores order and repeats. E.g. [A], [A,B], [C] keeps the first two
		// and drops [C]; a group with nothing kept is left out.
		HashMap<String, List<Contact>> map = new HashMap<String, List<Contact>>();
		for(Map.Entry<String, List<Contact>> entry : contacts.entrySet()){
			List<Contact> cursorList = entry.getValue();//获取一项联系人
			int size = cursorList.size();
			List<Contact> items = new ArrayList<Contact>();
			for(int i=0;i<size;i++){			
				List<String> alias = convertPropetyToList(cursorList.get(i).getPersonalDetail().getPhones());//电话List
				boolean isItemSame = false;
				for(int j = 0;j<size;j++){
					// Skipping i==j stops a contact matching itself, so a one-member group never
					// survives.
					if(i==j){
						continue;
					}
					List<String> afterAlias = convertPropetyToList(cursorList.get(j).getPersonalDetail().getPhones());
					if(afterAlias.containsAll(alias)||alias.containsAll(afterAlias)){
						isItemSame = true;
						break;
					}
				}
				if(isItemSame){
					items.add(cursorList.get(i));
				}
			}
			if(items.size()>0){
				map.put(entry.getKey(), items);
			}
		}
		return map;
	}
	
	/**
	 * 将电话号码加入List
	 * @param phones
	 * @return List<String>
	 */
	private List<String> convertPropetyToList(List<Phone> phones){
		// A null phone value becomes an empty string, so it can still match another empty value in
		// containsAll.
		List<String> list = new ArrayList<String>();
		for(Phone phone:phones){
			list.add(phone.getPropertyValueAsString()!=null?phone.getPropertyValueAsString():"");
		}
		return list;
	}
	
	/**
	 * Catches Throwable, so any failure in archiving or deletion is only logged and never reaches
	 * the caller.
	 */
	public void uniteReapeateContacts(HashMap<String, List<Contact>> contacts,Context context) {
		try {
			removeDuplicateContacts(context,contacts);
		} catch (Throwable e) {
			Log.error("ContactsUnite", "uniteReapeateContacts error is ", e);
		}
	}
	
	/**
	 * 存储联系人相关信息
	 * @param context Context
	 * @param id String
	 * @param contact Contact
	 * @param removeId List<String>
	 */
	private void saveContacts(Context context,String id,Contact contact,List<String> removeId){
		// Archives one raw contact before deletion: the full record is loaded by id and written as
		// a vCard into recyle_contacts_detail, then a summary row with name, first number, current
		// time and the detail row id goes into recyle_contacts.
		ContactManager pim;
		try {
			pim = new ContactManager(context);
			CloudContactsPre pre = new CloudContactsPre(context, "recyle_contacts_detail");
			localRecyleDetailBean bean = new localRecyleDetailBean();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				Contact delContact = pim.load(String.valueOf(id));
				delContact.toVCard(stream,pim.getSupportedFields());
			} catch (FormatterException e) {
				e.printStackTrace();
				// A vCard formatting failure returns early, so the id is not queued and the
				// contact is kept.
				return;
			}
			// new String(byte[]) decodes with the platform default charset.
			bean.setContactsContent(new String(stream.toByteArray()));
			long detailId = pre.saveRecyleContactsDetail(bean);
			// The summary row points at the detail row through the returned id; a -1 return skips
			// the summary row and the queueing.
			if(-1 != detailId){
				CloudContactsPre cloudContactsPre = new CloudContactsPre(context, "recyle_contacts");
				LocalRecyleBean localBean = new LocalRecyleBean();
				localBean.setContactsName(contact.getName().getDisplayName().getPropertyValueAsString());
				List<Phone> list = contact.getPersonalDetail().getPhones();
				// Name and first number come from the passed Contact (space-stripped name,
				// normalized numbers), not from the loaded record; with no numbers an empty string
				// is stored.
				localBean.setContactsTel(list.size() > 0 ? list.get(0).getPropertyValueAsString():"");
				localBean.setCurrentTime(System.currentTimeMillis());
				localBean.setRecayleDetaileId(detailId);
				cloudContactsPre.saveRecyleContacts(localBean);
				// Queued for deletion only when the detail row was saved.
				removeId.add(id);
			}
		} catch (IOException e) {
			// Any IOException happens before removeId.add, so the id stays unqueued and is not
			// deleted.
			Log.error("ContactsUnite", "delete id is " + id + "error ", e);
		}
	}
}
