/*
 * Detects changes to SIM card contacts by comparing the contacts now on the cards with a
 * key-to-number mapping kept in the "cardcontact" preferences. Each key has the form
 * ICCID-index-Base64(name), with an empty name part when the contact has no name, and the phone
 * number acts as its fingerprint. begin must run first, because it creates the CardManager and,
 * for modes 200, 202 and 250, fills the new, updated and deleted tables. setItemStatus and
 * removeItem then write sync results back into the mapping: setItemStatus reads the tables built
 * by begin, while removeItem takes a fresh snapshot of the cards.
 */
package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardVersionCacheTracker extends AbstractTracker implements
		ChangeTracker {

	private final static String LOG_TAG = "CardVersionCacheTracker";
	private Context mContext;
	/**
	 * Mapping from the last sync, read by begin and written by setItemStatus and removeItem.
	 */
	public MappingsPreferences mp;

	/**
	 * Created only in begin, so both computeFingerprint methods and removeItem need begin to have
	 * run before them.
	 */
	private CardManager cardManager;
	
	public boolean isExFlag = false;

	/**
	 * The mapping store is named "cardcontact" and outlives this tracker.
	 */
	public CardVersionCacheTracker(Context context) {
		mContext = context;
		mp = new MappingsPreferences(mContext, "cardcontact");
	}

	/**
	 * Every call resets the three change tables, but only modes 200, 202 and 250 fill them; any
	 * other mode leaves them empty.
	 */
	@Override
	public void begin(int syncMode, boolean resend) throws TrackerException {

		Log.trace(LOG_TAG, "begin");
		cardManager = new CardManager(mContext);
		this.syncMode = syncMode;
		newItems = new Hashtable<String, String>();
		updatedItems = new Hashtable<String, String>();
		deletedItems = new Hashtable<String, String>();

		if (syncMode == 200
				|| syncMode == 202
				|| syncMode == 250) {

			HashMap<String, String> mFingerprints = null;
			// The contact counts for phone ids 1 and 2 serve only as a size hint for the
			// fingerprint map.
			int count = 0;
			count += cardManager.getCardContactNum(1);
			count += cardManager.getCardContactNum(2);
			mFingerprints = new HashMap<String, String>(count);
			List<CardBean> cardBeanList = cardManager.getCardList();
			// Collects the ICCIDs of the cards present now; it later limits which stored keys may
			// be reported as deleted.
			Set<String> cardSet = new HashSet<String>();
			int phondId;
			String icciId;
			if (cardBeanList != null) {
				for (int i = 0; i < cardBeanList.size(); i++) {

					phondId = cardBeanList.get(i).mPhoneId;
					icciId = cardBeanList.get(i).mICCID;
					cardSet.add(icciId);
					List<CardContactBean> cardContacts = cardManager
							.getAllCardContacts(phondId);
					if (cardContacts != null) {
						for (int j = 0; j < cardContacts.size(); j++) {

							// Example: card ICCID X, contact id 5, name "Li" gives key "X-5-TGk=";
							// with no name the key is "X-5-". Renaming a contact changes its key,
							// so it shows up as new under the new key and deleted under the old
							// one.
							if (TextUtils.isEmpty(cardContacts.get(j).name)) // 名字为空，如果只有sim id和号码，删除或更新可能会出错
								mFingerprints.put(icciId + "-" + cardContacts.get(j).id + "-", cardContacts.get(j).telNum);
							else
								mFingerprints.put(icciId + "-" + cardContacts.get(j).id + "-" + new String(Base64.encode(cardContacts.get(j).name.getBytes())), cardContacts.get(j).telNum);
						}
					}
				}
			}

			// mapping都是key-值的形式，key在这里表示cardID(221-54),value为phoneNumber
			Set<?> entries = ((LinkedHashMap<?, ?>) mp.getAll()).entrySet();
			Iterator<?> entryItr = entries.iterator();
			HashMap<String, String> map = new HashMap<String, String>();
			while (entryItr.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryItr.next();
				map.put((String) entry.getKey(), (String) entry.getValue());
			}
			// 比较联系人，看看是新增的还是修改的
			entries = mFingerprints.entrySet();
			entryItr = entries.iterator();
			while (entryItr.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryItr.next();
				// A key missing from the store is new; a stored key whose number differs, ignoring
				// case, is updated; an equal number means no change.
				if (!(map.containsKey(entry.getKey()))) {
					newItems.put((String) entry.getKey(), (String) entry.getValue());
				} else { // map中存在这个联系人的ID
					if (!(map.get(entry.getKey()).equalsIgnoreCase((String) entry.getValue()))) {
						updatedItems.put((String) entry.getKey(), (String) entry.getValue());
					}
					// 剩下的删除
					map.remove(entry.getKey());
				}
			}

			if (map.size() > 0) {
				entries = map.entrySet();
				entryItr = entries.iterator();
				while (entryItr.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryItr.next();
					// The part of the key before the first "-" is the ICCID. Example: stored
					// "A-3-..." with card A inserted but no contact 3 is deleted, while entries
					// for an absent card B are kept.
					if(cardSet.contains(((String)entry.getKey()).split("-")[0])){
						deletedItems.put((String)entry.getKey(), (String)entry.getValue());
					}
				}
			}

		}
	}

	@Override
	protected String computeFingerprint(SyncItem item) {
		Log.trace(LOG_TAG, "computeFingerprint");
		String [] cauStr = item.getKey().split("-");  
		String icciId = cauStr[0];
		int val = Integer.valueOf(cauStr[1]);
		int phondId = cardManager.getPhoneIdFrommICCID(icciId);
		CardContactBean cardContact = cardManager.getCardContact(phondId, val);
		if (null != cardContact) {
			return cardContact.telNum;
		} else {
			// "1" stands in as the fingerprint when the card has no contact at that index.
			return "1";
		}
	}

	@Override
	public void setItemStatus(String key, int status) throws TrackerException {
		Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);
		if (syncMode == 201
				|| syncMode == 203) {
			SyncItem syncItem = new SyncItem(key);
			String fingerprint = this.computeFingerprint(syncItem);
			mp.putString(key, fingerprint);
		} else {
			if (isSuccess(status) && status != 3) {
				if (newItems.get(key) != null) {
					String fingerPrint = newItems.get(key);
					mp.putString(key, fingerPrint);
				} else if (updatedItems.get(key) != null) {
					String fingerPrint = updatedItems.get(key);
					mp.putString(key, fingerPrint);
				} else if (deletedItems.get(key) != null) {
					mp.remove(key);
				}
			}
		}

	}

	/**
	 * Builds one key-to-number map from all cards. Here the key has the same "ICCID-index-name"
	 * form that begin uses.
	 */
	protected HashMap<String, String> computeFingerprint() {
		Log.trace(LOG_TAG, "computeFingerprint item list");
		HashMap<String, String> mFingerprints = null;
		mFingerprints = new HashMap<String, String>();

		List<CardBean> cardBeanList = cardManager.getCardList();
		int phondId;
		String icciId;
		if (cardBeanList != null) {
			for (int i = 0; i < cardBeanList.size(); i++) {

				phondId = cardBeanList.get(i).mPhoneId;
				icciId = cardBeanList.get(i).mICCID;
				List<CardContactBean> cardContacts = cardManager
						.getAllCardContacts(phondId);
				if (cardContacts != null) {
					for (int j = 0; j < cardContacts.size(); j++) {
						// Builds the same key form as begin, including the trailing "-" for empty
						// names, so these keys match the stored ones.
						mFingerprints.put(
								icciId + "-" + cardContacts.get(j).id + "-"
										+ (TextUtils.isEmpty(cardContacts.get(j).name) ? "" : new String(Base64.encode(cardContacts.get(j).name.getBytes()))),
								cardContacts.get(j).telNum);
					}
				}
			}
		}
		String[] projection = {"_id", "version", "starred"};

		return mFingerprints;
	}

	@Override
	public ChangeCount getChangeCount() {
		return null;
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	/**
	 * 数据一次性存储到 mapping 中， 提高效率
	 */
	public boolean removeItem(List<SyncItem> itemlist, ArrayList<String> iccids)
			throws TrackerException {
		// flag turns false only when an item has an operation other than 'N', 'U' or 'D'; such
		// items are logged and skipped, and the rest are still written.
		boolean flag = true;
		Hashtable<String, String> newItems_bulk = new Hashtable<String, String>();
		Hashtable<String, String> updatedItems_bulk = new Hashtable<String, String>();
		List<String> deletedItems_bulk = new ArrayList<String>();
		List<String> idlist = new ArrayList<String>();

		for (int i = 0; i < itemlist.size(); i++) {
			idlist.add(itemlist.get(i).getKey());
		}

		// One snapshot of all cards serves every item, so the cards are not queried once per item.
		HashMap<String, String> itemsfingerprint = this.computeFingerprint();

		for (int i = 0; i < itemlist.size(); i++) {
			switch (itemlist.get(i).getOperation()) {
			case 'N':// 新增
				try {
					// Uses the current number, or "1" when the key is no longer on any card, the
					// same value computeFingerprint(SyncItem) gives.
					if (itemsfingerprint.get(itemlist.get(i).getKey()) != null) {
						newItems_bulk.put(itemlist.get(i).getKey(),
								itemsfingerprint.get(itemlist.get(i).getKey()));
					} else {
						newItems_bulk.put(itemlist.get(i).getKey(), "1");
					}
				} catch (SyncException e) {
					throw new TrackerException(e.toString());
				}
				break;
			case 'U':
				try {
					if (itemsfingerprint.get(itemlist.get(i).getKey()) != null) {
						updatedItems_bulk.put(itemlist.get(i).getKey(),
								itemsfingerprint.get(itemlist.get(i).getKey()));
					} else {
						updatedItems_bulk.put(itemlist.get(i).getKey(), "1");
					}
				} catch (SyncException e) {
					throw new TrackerException(e.toString());
				}
				break;
			case 'D':
				// A deletion needs only the key.
				deletedItems_bulk.add(itemlist.get(i).getKey());
				break;
			default:
				flag = false;
				Log.error(LOG_TAG, "Cache Tracker cannot remove item");
			}
		}
		// 一次性写入到map中
		if (newItems_bulk.size() > 0) {
			mp.putAll(newItems_bulk);
			newItems_bulk.clear();
		}

		if (updatedItems_bulk.size() > 0) {
			mp.updateBatch(updatedItems_bulk);
			updatedItems_bulk.clear();
		}

		if (deletedItems_bulk.size() > 0) {
			mp.removeBatch(deletedItems_bulk);
			deletedItems_bulk.clear();
		}
		itemsfingerprint.clear();
		return flag;
	}

}
