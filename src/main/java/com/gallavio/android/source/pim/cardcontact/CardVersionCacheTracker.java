/*
 * Finds which SIM contacts changed since the last sync by comparing the contacts now on the cards
 * with the key-to-number map kept in MappingsPreferences under "cardcontact". begin uses
 * CardManagerEx on API 18 and later and CardManager before that, builds the current map, and sorts
 * keys into newItems, updatedItems and deletedItems. setItemStatus and removeItem then write the
 * accepted results back into the mappings. The stored number serves as the fingerprint, so a
 * changed number shows as an update, while a changed name changes the key itself. begin must run
 * before the other methods, since it creates the managers they use.
 */
package com.gallavio.android.source.pim.cardcontact;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardVersionCacheTracker extends CacheTracker implements AndroidChangesTracker{
	
    private Context mContext; 
    public MappingsPreferences mp; //存储已同步条目的映射
    private final String LOG_TAG = "CardVersionCacheTracker";
	private CardManager cm;
	private CardManagerEx cmEx;
	/**
	 * Set by begin; it decides which manager every later method calls.
	 */
	public boolean isExFlag = false;
	
	/**
	 * Only opens the mappings store; the card managers are created later, in begin.
	 */
	public CardVersionCacheTracker(Context ctx){
        mContext = ctx;
		mp = new MappingsPreferences(mContext, "cardcontact");
	}


	@Override
	public void begin(int syncMode, boolean resume) throws TrackerException {
		Log.trace(LOG_TAG,"begin");
		cm = new CardManager(mContext);
		if (Build.VERSION.SDK_INT >= 18) {
			isExFlag = true;
			cmEx = new CardManagerEx(mContext);
		}
		this.syncMode = syncMode;
        newItems = new Hashtable<String,String>(); 
        updatedItems = new Hashtable<String,String>();
        deletedItems = new Hashtable<String,String>();
			
		// Changes are computed only for sync modes 200, 202 and 250; for any other mode the three
		// tables stay empty.
		if(syncMode == 200 || 
				syncMode == 202 || 
				syncMode == 250){
                    HashMap<String, String> hashmap;
                    List<CardBean> mCardList;
                    if (isExFlag) {
                        // The sum of the contact counts for phoneIds 1 and 2 only sets the map's
                        // starting capacity; every card in the card list is read below regardless.
                        hashmap = new HashMap<String, String>(cmEx.getCardContactNum(1) + cmEx.getCardContactNum(2));
                        mCardList = cmEx.getCardList();
                    } else {
                        hashmap = new HashMap<String, String>(cm.getCardContactNum(1) + cm.getCardContactNum(2));
                        mCardList = cm.getCardList();
                    }
                    HashSet<String> mICCIDList = new HashSet<String>();
                    
                    if (mCardList != null) {
                        for (int i = 0; i < mCardList.size(); i++) {
                            int mPhoneId = mCardList.get(i).mPhoneId;
                            String mICCID = mCardList.get(i).mICCID;
                            // Holds only the cards present now, which limits deletions below.
                            mICCIDList.add(mICCID);
                            List<CardContactBean> cardContactBeans;
                            if (isExFlag) {
                                cardContactBeans = cmEx.getAllCardContacts(mPhoneId);
                            } else {
                                cardContactBeans = cm.getAllCardContacts(mPhoneId);
                            }
                            if(cardContactBeans != null){
                                for (int j = 0; j < cardContactBeans.size(); j++) {
                                    if(TextUtils.isEmpty(cardContactBeans.get(j).name)){
                                        hashmap.put(mICCID+"-"+cardContactBeans.get(j).id+"-", cardContactBeans.get(j).telNum);
                                    }else{
                                        hashmap.put(mICCID+"-"+cardContactBeans.get(j).id+"-"+new String((Base64.encode(cardContactBeans.get(j).name.getBytes()))), cardContactBeans.get(j).telNum);
                                    }
                                }
                            }
                        }
                    }
			
                    // Copies the stored mappings so that matched keys can be removed, leaving only
                    // keys that are gone from the cards. The cast assumes getAll returns a
                    // LinkedHashMap.
                    LinkedHashMap<String, String> statusKVP = (LinkedHashMap<String, String>) mp.getAll();
                    Set<Map.Entry<String, String>> statusKVPS = statusKVP.entrySet();  
                    Iterator<Map.Entry<String, String>> it = statusKVPS.iterator();
                    HashMap<String, String> oldhashmap = new HashMap<String, String>();                    
                    
                    while(it.hasNext()) {  
                        Map.Entry<String, String> entry = it.next();   
                        final String statusKey = entry.getKey();   
                        final String statusVaule = entry.getValue();  
                        oldhashmap.put(statusKey, statusVaule);
                    }
                    
                    // 当前卡上的条目与已存储的映射比较
                    Set<Map.Entry<String, String>> mappings = hashmap.entrySet();
                    Iterator<Map.Entry<String, String>> itr = mappings.iterator();
                    while (itr.hasNext()) {  
                        Map.Entry<String, String> entry = itr.next();   
                        final String key = entry.getKey();   
                        // Worked case: stored {A-1-x:111, A-2-y:222} and current {A-1-x:111,
                        // A-2-y:999, A-3-:333} give update A-2-y and new A-3-, while A-1-x is
                        // unchanged and is dropped from the copy. Numbers are compared ignoring
                        // case.
                        if (!oldhashmap.containsKey(key)) {  
                            newItems.put(key,entry.getValue());
                        } else {
                            if (!oldhashmap.get(key).equalsIgnoreCase(entry.getValue())) {
                                updatedItems.put(key, entry.getValue());
                            } 
                            oldhashmap.remove(entry.getKey());
                        }  
                     }
                    // Leftover keys count as deleted only when their ICCID prefix belongs to a
                    // card present now, so contacts on a removed card stay in the mappings. A
                    // stored B-1- with card B absent is ignored.
                    if (oldhashmap.size() > 0) {
                        for (Map.Entry<String, String> entry : oldhashmap.entrySet()) {
                            if (mICCIDList.contains(entry.getKey().split("-")[0])) {
                                deletedItems.put(entry.getKey(), entry.getValue());
                            }
                        }
                    } 
		}
		return;
	}
	
	@Override
	protected String computeFingerprint(SyncItem item){
		Log.trace(LOG_TAG,"computeFingerprint");
		String fp = "1";
		String[] string = item.getKey().split("-");
		final String mCIDDString = string[0];
		final int id = Integer.valueOf(string[1]);
		
		CardContactBean c = null;
		int phoneid;
		if (isExFlag) {
			phoneid = cmEx.getPhoneIdFrommICCID(mCIDDString);
			c = cmEx.getCardContact(phoneid, id);
		} else {
			phoneid = cm.getPhoneIdFrommICCID(mCIDDString);
			c = cm.getCardContact(phoneid, id);
		}
		if(c != null){
			fp = c.telNum;
		}
		return fp;
	}
	

	@Override
	public void setItemStatus(String key, int itemStatus) throws TrackerException {
		Log.trace("[CacheTracker.setItemStatus] " + key + "," + itemStatus);
		if(syncMode == 201||syncMode == 203){
			SyncItem item = new SyncItem(key);
			mp.putString(key,computeFingerprint(item));
		}else{
			if(isSuccess(itemStatus) && itemStatus != 3) {    //当数据成功同步后
    			if(newItems.get(key) != null){
    				String itemFP = (String) newItems.get(key);
    				mp.putString(key, itemFP); 
    			}else if(updatedItems.get(key) != null){
    				String itemFP = (String) updatedItems.get(key);
    				mp.putString(key, itemFP);
    			}else if(deletedItems.get(key) != null){
    				mp.remove(key);
    			}
            }
		}
	}

    /**
     * Maps each card contact key (ICCID-id-name) to its phone number.
     */
    protected HashMap<String,String> computeFingerprint(){ 
        // Builds the same key-to-number map as begin over a freshly read card list; a card whose
        // contacts fail to load adds nothing.
        Log.trace(LOG_TAG,"computeFingerprint item list");
        HashMap<String,String> keyAndversionHashMap = new HashMap<String,String>();
        List<CardBean> mCardList;
        if (isExFlag) {
            mCardList = cmEx.getCardList();
        } else {
            mCardList = cm.getCardList();
        }
        if(mCardList != null){
            for (int i = 0; i < mCardList.size(); i++) {
                int mPhoneId = mCardList.get(i).mPhoneId;
                String mICCID = mCardList.get(i).mICCID;
                List<CardContactBean> cardContactBeans;
                if (isExFlag) {
                    cardContactBeans = cmEx.getAllCardContacts(mPhoneId);
                } else {
                    cardContactBeans = cm.getAllCardContacts(mPhoneId);
                }
                if(cardContactBeans != null){
                    for (int j = 0; j < cardContactBeans.size(); j++) {
                        if(TextUtils.isEmpty(cardContactBeans.get(j).name)){
                            keyAndversionHashMap.put(mICCID+"-"+cardContactBeans.get(j).id+"-", cardContactBeans.get(j).telNum);
                        }else{
                            keyAndversionHashMap.put(mICCID+"-"+cardContactBeans.get(j).id+"-"+new String((Base64.encode(cardContactBeans.get(j).name.getBytes()))), cardContactBeans.get(j).telNum);
                        }
                    }
                }
            }
        }
        String[] ss = new String[]{
                          "_id",
                          "version",
                          "starred"
                };
             
        return keyAndversionHashMap;
    }
    
    /** 
     * Writes the state of the given items into the mappings: new and updated
     * items are stored with their fingerprint, deleted items are removed.
     * @param itemlist
     * @return false if an item has an unknown state
     */
    public boolean removeItem(List<SyncItem> itemlist,ArrayList<String> list) throws com.gallavio.sync.client.TrackerException{
        boolean res = true;
        Hashtable<String,String> addItems = new Hashtable<String,String>();
        Hashtable<String,String> updateItems = new Hashtable<String,String>();
        List<String> deleteItems = new ArrayList<String>();
        List<String> currItems = new ArrayList<String>();
        for(int i=0; i<itemlist.size(); i++){
            currItems.add(itemlist.get(i).getKey());
        }
        // One read of all cards serves every item in the list.
        HashMap<String,String> keyAndversionHashMap = computeFingerprint();
        
        for(int i=0; i<itemlist.size(); i++){
            switch(itemlist.get(i).getState()){
            case SyncItem.STATE_UPDATED :
                try{
                    if(keyAndversionHashMap.get(itemlist.get(i).getKey()) != null){
                        updateItems.put(itemlist.get(i).getKey(), keyAndversionHashMap.get(itemlist.get(i).getKey()));
                    }else{
                        // A key no longer on any card gets the placeholder "1", the same value
                        // computeFingerprint(SyncItem) returns for a missing contact.
                        updateItems.put(itemlist.get(i).getKey(), "1");
                    }
                }catch(SyncException ex){
                    throw new TrackerException(ex.toString());
                }
                break;
            case SyncItem.STATE_NEW :
                try{
                    if(keyAndversionHashMap.get(itemlist.get(i).getKey()) != null){
                        addItems.put(itemlist.get(i).getKey(), keyAndversionHashMap.get(itemlist.get(i).getKey()));
                    }
                    else{
                        addItems.put(itemlist.get(i).getKey(), "1");
                    }
                }catch(SyncException ex){
                    throw new TrackerException(ex.toString());
                }
                break;
            case SyncItem.STATE_DELETED:
                deleteItems.add(itemlist.get(i).getKey());
                break;
            // Any other state is logged and makes the result false, but the remaining items are
            // still classified and written.
            default:
                Log.error(LOG_TAG,"Cache Tracker cannot remove item");
                res = false;
            }
        }
        
        // Writes happen only after the loop, in the order add, update, remove, so an exception
        // thrown while classifying leaves the mappings untouched.
        if(addItems.size()>0){
            mp.putAll(addItems);
            addItems.clear();
        }
        if(updateItems.size()>0){
            mp.updateBatch(updateItems);
            updateItems.clear();
        }
        if(deleteItems.size()>0){
            mp.removeBatch(deleteItems);
            deleteItems.clear();
        }
        // The map is a local built by this call, so clearing it only releases its entries early.
        keyAndversionHashMap.clear();
        return res;
    }
	
	@Override
	public boolean hasChanges() {
		return false;
	}
	@Override
	public ChangeCount getChangeCount() {
		return null;
	}

}
