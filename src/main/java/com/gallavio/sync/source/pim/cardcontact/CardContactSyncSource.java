/*
 * Syncs SIM-card contacts. Local items are listed by CardManager as keys of the form
 * "iccid-id-Base64(name)". getItemContent splits such a key, loads that card contact and sends it
 * as JSON with a quoted-printable name and number. Incoming JSON items go the other way: each
 * "name" and "number" pair is decoded into a Contact with one mobile phone and written through a
 * ContactManager. applyChanges writes them one at a time inside a transaction and takes their keys
 * from the commit, while addItems writes a whole batch and builds each key itself. Both endSync
 * and syncFailed send the same broadcast action.
 */
package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.common.utils.QuotedPrintable;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.contact.Name;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.sync.source.pim.cgroup.ContactGroupManager;
import com.gallavio.sync.source.pim.contact.ContactManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class CardContactSyncSource extends PIMSyncSource<CardContactBean> {
	private static final String TAG = "CardContactSyncSource";
	/**
	 * Set up with initData in beginSync, then used by addItem and by the beginTransaction/commit
	 * pair in applyChanges.
	 */
	private ContactManager contactManager;
	/**
	 * Reads the card list once, at construction, so this instance does not see cards inserted
	 * later during its lifetime.
	 */
	private CardManager cardManager;

	public CardContactSyncSource(SourceConfig config, ChangesTracker syncListener, Context context,
			Configuration dmconfig, AppSyncSource appsource) {
		super(config, syncListener, context, dmconfig, appsource, new ContactGroupManager(context));
		contactManager = new ContactManager(context);
		cardManager = new CardManager(context);
	}

	@Override
	public String createDataFile(int status, String key) {
		return null;
	}

	@Override
	public void beginSync(int syncMode, boolean noc) throws SyncException {
		super.beginSync(syncMode, noc);
		// The base class begins the sync first, then the anchor is reset for modes 203 and 200.
		if (syncMode == 203 || syncMode == 200) {
			getConfig().getSyncAnchor().reset();
		}
		contactManager.initData();
	}

	@Override
	public void endSync() throws SyncException {
		// For mode 205 the anchor is reset before super.endSync() runs.
		if (this.syncMode == 205) {
			getConfig().getSyncAnchor().reset();
		}
		super.endSync();
		// The broadcast is sent only on API 14 or later, and FLAG_INCLUDE_STOPPED_PACKAGES lets it
		// also reach packages in the stopped state.
		if(Build.VERSION.SDK_INT >= 14){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
			context.sendBroadcast(intent);
		}
	}
	
	@Override
	public void syncFailed() throws SyncException {
		// Sends the same action as endSync, so receivers get it whether the sync succeeds or
		// fails. Here the context is null-checked, and the base class is not called.
		if(Build.VERSION.SDK_INT >= 14 && context != null){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
			context.sendBroadcast(intent);
		}
	}

	@Override
	public int addItem(SyncItem item) {
		Log.info(TAG, "New item " + item.getKey() + " from server.");
		// The status stays 200 unless the mode is 203 or 202, which the code logs as one-way
		// syncs; in that case nothing is written and 500 is returned.
		int status = 200;
		byte[] data = item.getData();
		if (syncMode == 203
				|| syncMode == 202) {
			Log.error(TAG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
			status = 500;
		} else {
			// SyncException must be unchecked, since this method declares no throws. A missing
			// "name" or "number" field, or bad JSON, therefore escapes as SyncException 400 rather
			// than as a returned status.
			try {
				Contact contact = new Contact();
				JSONObject jsObj = new JSONObject(new String(data));
				String strName = jsObj.getString("name");
				String strNumber = jsObj.getString("number");
				// Both fields are quoted-printable UTF-8, the reverse of
				// CardManager.cardContactBean2QP; for example "=C3=A9" decodes to "é".
				strName = QuotedPrintable.decode(strName.getBytes(), "UTF-8");
				strNumber = QuotedPrintable.decode(strNumber.getBytes(), "UTF-8");
				
				// The whole name goes into the first and display names, with the middle and last
				// names left empty.
				Name name = new Name();
	    		name.setFirstName(new com.gallavio.common.codec.model.common.Property(strName));
	    		name.setMiddleName(new com.gallavio.common.codec.model.common.Property(""));
	    		name.setLastName(new com.gallavio.common.codec.model.common.Property(""));
	    		name.setDisplayName(new com.gallavio.common.codec.model.common.Property(strName));
				contact.setName(name);
				
				Phone tel = new Phone(strNumber);
				tel.setPhoneType("MobileTelephoneNumber");
				contact.getPersonalDetail().addPhone(tel);
				// No key is known yet; applyChanges assigns one from contactManager.commit() by
				// position.
				contactManager.add(contact);
			} catch (Throwable e) {
				e.printStackTrace();
				Log.error(TAG, "Cannot save contact", e);
				throw new SyncException(400, "Cannot save contact");
			}
		}
		return status;
	}

	@Override
	public int updateItem(SyncItem item) {
		// Nothing is written here. The status becomes 200 only when the mode allows updates and
		// the key parses as a long; otherwise it stays 500.
		int status = 500;
		Log.info(TAG, "Updated item " + item.getKey() + " from server.");
		if (syncMode == 203
				|| syncMode == 202) {
			Log.error(TAG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
		} else {
			try {
				try {
					// only validates that the key is a numeric id
					Long.parseLong(item.getKey());
					status = 200;
				} catch (Exception e) {
					Log.error(TAG, "Invalid contact id " + item.getKey(), e);
				}
			} catch (Throwable e) {
				Log.error(TAG, "Cannot update contact ", e);
			}
		}
		return status;
	}

	@Override
	protected SyncItem getItemContent(SyncItem item) throws SyncException {
		try {
			/* 根据key值获取本地联系人内容：name，number,cardinfo*/
			String strCardInfo = null;
			int phoneId = 0;
			int contactId = 0;
			
			// A key "A-12-X" splits into ["A", "12", "X"], and only the ICCID and id are used. For
			// "A-12-" split drops the trailing empty part, giving ["A", "12"], which still works.
			// A non-numeric id throws and becomes SyncException 400.
			String[] splitStr = item.getKey().split("-"); // 0 ，1，2
			strCardInfo = splitStr[0];
			contactId = Integer.valueOf(splitStr[1]);
			// An ICCID matching no listed card yields phone id 0.
			phoneId = cardManager.getPhoneIdFrommICCID(strCardInfo);
			
			CardContactBean contact = cardManager.getCardContact(phoneId,contactId);
			
			// If no contact is found, this returns "", so the item is sent with empty data.
			String strData = CardManager.cardContactBean2QP(contact,strCardInfo);

			SyncItem newItem = new SyncItem(item);
			newItem.setData(strData.getBytes());

			return newItem;
		} catch (Throwable e) {
			Log.error(TAG, "Cannot get cardcontact content for " + item.getKey(), e);
			throw new SyncException(400, "Cannot get cardcontact content");
		}
	}

	@Override
	public void setItemStatus(String key, int status) throws SyncException {
		super.setItemStatus(key, status);
	}

	@Override
	public Enumeration getAllItemsKeys() throws SyncException {
		Log.info(TAG, "getAllItemsKeys");
		try {
			return cardManager.getAllKeys();
		} catch (IOException e) {
			Log.error(TAG, "Cannot get all keys", e);
			throw new SyncException(400, "Cannot get all keys");
		}
	}

	@Override
	public int getAllItemsCount() {
		//返回 sim1 的所有联系人的 + sim2 的所有联系人的 的总数

		int size = 0;
		// Counts only phone ids 1 and 2, while getAllKeys walks the phone ids actually in the card
		// list. An id not in the list adds 0.
		size = cardManager.getCardContactNum(1) + cardManager.getCardContactNum(2);
		return size;
	}

	@Override
	public void applyChanges(Vector items) throws SyncException {

		int status;
		// The transaction is opened before the loop, and only STATE_NEW items are applied. Any
		// exception from addItem, SyncException included, marks the item with status 1 and the
		// loop moves on.
		contactManager.beginTransaction();
		for (int i = 0; i < items.size(); i++) {
			cancelIfNeeded();
			SyncItem item = (SyncItem) items.elementAt(i);
			if (item.getState() == SyncItem.STATE_NEW) {
				try {
					status = addItem(item);
					item.setStatus(status);
				} catch (Exception e) {
					Log.error(TAG, "Cannot add item", e);
					item.setStatus(1);
				}
			}
		}
		try {
			// A null result leaves every key unchanged. For new items [200, 1, 200] and keys
			// ["k1", "k2"], the first item gets "k1" and the third gets "k2". Any exception here,
			// including the mismatch, is rethrown as "Cannot commit changes".
			Vector contactKeys = contactManager.commit();
			if (contactKeys != null) {
				if (Log.isLoggable(2)) {
					Log.info(TAG, "newContactKeys size :" + contactKeys.size());
				}
				int newContactKeyPosition = 0;
				List<SyncItem> newCardContactItems = new ArrayList<SyncItem>();
				// Keys are matched by position: the n-th new item with status 200 takes the n-th
				// committed key. Having fewer keys than such items is an error. An empty key still
				// uses up its slot but marks the item failed.
				for (int i = 0; i < items.size(); i++) {
					SyncItem item = (SyncItem) items.elementAt(i);
					if (item.getStatus() == 200) {
						if (item.getState() == SyncItem.STATE_NEW && contactKeys != null) {
							if (newContactKeyPosition >= contactKeys.size()) {
								Log.error(TAG, "Items mismatch while setting contact keys");
								throw new SyncException(400, "Items mismatch");
							} else {
								String contactKey = (String) contactKeys.elementAt(newContactKeyPosition);
								if (contactKey.length() == 0) {
									item.setStatus(1);
								}
								newContactKeyPosition++;
								item.setKey(contactKey);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "Cannot commit all changes", e);
			throw new SyncException(400, "Cannot commit changes");
		}

	}

	@Override
	public void insertMapping(Map<String, String> mapping) {
	}

	@Override
	public void insertData(int syncMode, String mapping, List<String> datas, int size, String datafrom, SlowSyncReport report) {
	}

	@Override
	public void updateData(int syncMode, String mapping, List<String> datas, int size, String datafrom, SlowSyncReport report) {
	}

	@Override
	public void slowSyncEnd() throws SyncException {
	}

	@Override
	public String getC2SMapping(SlowSyncReport report) {

		return null;
	}

	@Override
	public void deleteAll() throws IOException  {

	}

	@Override
	public void deleteMappings() throws IOException  {

	}


	public int deleteItems(List<String> items) throws SyncException {
		return 0;
	}


	/**
	 * Uses a new ContactManager rather than the field, so no transaction from applyChanges is
	 * involved. Every item is parsed before the single addCard call, so one bad item (for example
	 * a missing "luid" or "cardinfo") aborts the whole batch with 400 and nothing is added.
	 */
	public int addItems(List<SyncItem> items) throws SyncException {
		ArrayList<Contact> cardlist = new ArrayList<Contact>();
		try{
			
			ContactManager contactManager = new ContactManager(context);
			for(int i=0;i<items.size();i++){

				Contact contact = new Contact();
				byte[] data = items.get(i).getData();
				JSONObject jsObj = new JSONObject(new String(data));
				String strName = jsObj.getString("name"); 
				String strNumber = jsObj.getString("number"); 
								        		      
				strName = QuotedPrintable.decode(strName.getBytes(), "UTF-8");
				strNumber = QuotedPrintable.decode(strNumber.getBytes(), "UTF-8");
				Name name = new Name();
				name.setFirstName(new com.gallavio.common.codec.model.common.Property(
						strName));
				name.setMiddleName(new com.gallavio.common.codec.model.common.Property(
						""));
				name.setLastName(new com.gallavio.common.codec.model.common.Property(""));
				name.setDisplayName(new com.gallavio.common.codec.model.common.Property(
						strName));
				contact.setName(name);

				Phone tel = new Phone(strNumber);
				tel.setPhoneType("MobileTelephoneNumber");
				contact.getPersonalDetail().addPhone(tel);
				cardlist.add(contact);

				// org.json's getString also accepts a numeric "luid", as cardContactBean2QP may
				// write it, and returns it as text.
				String strluid = jsObj.getString("luid");
				String strCardInfo = jsObj.getString("cardinfo");
				if (TextUtils.isEmpty(strName)) {
					items.get(i).setKey(strCardInfo+"-"+strluid+"-"); // name为空也要写 “-”
				} else {
					// The key is built like the ones in CardManager.getAllKeys: the decoded name
					// is Base64-encoded from its default-charset bytes.
					items.get(i).setKey(strCardInfo+"-"+strluid
							+"-" + new String(Base64.encode(strName.getBytes())));
				}
			}
			
			contactManager.addCard(cardlist);
			if(cardlist != null){
				for (Contact contact : cardlist) {
					contact = null;
				}
				cardlist.clear();
			}
			return 200;
		
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error(TAG, "Cannot save card contact", e);
			cardlist.clear();
			throw new SyncException(400, "Cannot create card contact in db");
		}

		
	}

	public int updateItems(List<SyncItem> items) throws SyncException {
		return 0;
	}

	/**
	 * Only adds are batched, up to 100 per call; deletes and updates report 0.
	 */
	public int getMaxBatchAdds() {
		return 100;
	}

	public int getMaxBatchDels() {
		return 0;
	}

	public int getMaxBatchUpdates() {
		return 0;
	}

	public boolean isBatchSetItemStatus() {
		return true;
	}

	public boolean isSourceBatchEnable() {
		return true;
	}
}
