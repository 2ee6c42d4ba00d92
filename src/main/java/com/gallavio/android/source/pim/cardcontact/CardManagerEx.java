/*
 * Reads contacts from the SIM card's ADN phone book through the simphonebook system service and
 * turns them into CardContactBean objects, JSON strings and sync keys. The constructor binds the
 * IIccPhoneBook binder, takes a snapshot of the card list from TelephoneManagerAdapter, and then
 * checks whether the dual-card read call exists; every later call shares these three fields. Each
 * read method checks the phoneId against the cached card list and calls getDualAdnRecordsInEf on
 * the dual-card path or getAdnRecordsInEf otherwise. Contact ids are 1-based positions in the ADN
 * list, so an id stays tied to its record slot rather than to its rank among non-empty records.
 */
package com.gallavio.android.source.pim.cardcontact;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.uicc.AdnRecord;
import com.zalrelor.android.pil.impl.TelephoneManagerAdapter;
import com.gallavio.util.Base64;
import com.gallavio.util.QuotedPrintable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CardManagerEx {
	private static final String TAG = "CardManager";
	/**
	 * Shared instance created on the first getInstance call; the public constructor can still
	 * build separate instances, as CardVersionCacheTracker does.
	 */
	private static CardManagerEx mIntance = null;
        private Context mContext = null;
        private IIccPhoneBook mSimPhoneBook = null;
        private List<CardBean> mCardList = null;
	private boolean mIsNativePlatformPhone = false;
	
	/**
	 * Order matters: isNativePlatformPhone reads mSimPhoneBook, so the binder lookup must run
	 * first. The card list is fetched once here and never refreshed, so a card inserted later is
	 * only seen by a new instance.
	 */
	public CardManagerEx(Context context) {
            this.mContext = context;
            mSimPhoneBook = getIccInstance();
            mCardList = getCardList();
            mIsNativePlatformPhone = isNativePlatformPhone();
	}
       
	/**
	 * Returns the first instance ever built, and the context passed on later calls is ignored.
	 */
	public static CardManagerEx getInstance(Context mContext) {
		if (mIntance == null) {
			mIntance = new CardManagerEx(mContext);
		}
		return mIntance;
	}
	
	/**
	 * Counts ADN records that have a name or a number. Every failure path returns 0 instead of an
	 * error: no service, unknown phoneId, a remote or other exception, or a null list.
	 */
	public int getCardContactNum(int phoneId) {
		int contactNum = 0;
		
		if (mSimPhoneBook == null) {
			Log.i(TAG, "getCardContactNum(): mSimPhoneBook is null");
			return contactNum;
		}
		
		// phoneId must match the mPhoneId of a card captured at construction.
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getCardContactNum(): phoneId is not valid"); 
			return contactNum;
		}		

		// 28474 (0x6F3A) is the ADN elementary file on the card
		List<AdnRecord> adnRecordList = new ArrayList<AdnRecord>();			
		// The dual path passes phoneId so the service reads that card; the single path ignores
		// phoneId.
		if (mIsNativePlatformPhone) {
			try {
				adnRecordList = mSimPhoneBook.getDualAdnRecordsInEf(28474,phoneId);
			}  catch (RemoteException e) {
				e.printStackTrace();
				return contactNum;
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(TAG, "Null Pointer");
				return contactNum;
			} catch (Exception e) {
				e.printStackTrace();
				return contactNum;
			}
		} 
		else {
			Log.i(TAG, "getCardContactNum(): It is not native platform phone");
			try {
				adnRecordList = mSimPhoneBook.getAdnRecordsInEf(28474);
			} catch (RemoteException e) {
				e.printStackTrace();
				return contactNum;
			} catch (Exception e) {
				e.printStackTrace();
				return contactNum;
			}
		}
	
		if (adnRecordList == null) {
			Log.i(TAG, "getCardContactNum(): adnRecordList is null");
			return contactNum;
		}		
		
		try {
			// A slot counts when its alpha tag or its number is non-empty. For example,
			// [(Ann,"123"), ("",""), null, ("","456")] gives 2.
			for (int i = 0; i < adnRecordList.size(); i++) {
				AdnRecord adbRecord = adnRecordList.get(i);
				if (adbRecord == null 
						|| (TextUtils.isEmpty(adbRecord.getAlphaTag())
								&& TextUtils.isEmpty(adbRecord.getNumber()))) {
					continue;
				}
				contactNum++;
			}
			Log.i(TAG, "getCardContactNum(): contactNum is " + contactNum);
		} catch (NoClassDefFoundError e) {
			return 0;
		} catch (Exception e) {
			return 0;
		}
		
		return contactNum;
	}
	
	/**
	 * Returns null when the service, the phoneId or the ADN read fails, and a list that may be
	 * empty when the read succeeds, so callers must handle null apart from empty.
	 */
	public List<CardContactBean> getAllCardContacts(int phoneId) {
		List<CardContactBean> cardContactBeanList = null;
		
		if (mSimPhoneBook == null) {
			Log.i(TAG, "getAllCardContacts(): mSimPhoneBook is null");
			return cardContactBeanList;
		}
		
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getAllCardContacts(): phoneId is not valid");
			return cardContactBeanList;
		}				

		cardContactBeanList = new ArrayList<CardContactBean>();
		
		List<AdnRecord> adnRecordList = new ArrayList<AdnRecord>();			
		if (mIsNativePlatformPhone) {
			try {
				adnRecordList = mSimPhoneBook.getDualAdnRecordsInEf(28474,phoneId);
			} catch(RemoteException  e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		else {
			Log.i(TAG, "getAllCardContacts(): It is not native platform phone");
			try {
				adnRecordList = mSimPhoneBook.getAdnRecordsInEf(28474);
			} catch(RemoteException  e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if (adnRecordList == null) {
			Log.i(TAG, "getAllCardContacts(): adnRecordList is null");
			return null;
		}		
		Log.i(TAG, "getAllCardContacts(): the adnRecordList size is " + adnRecordList.size());
		
		AdnRecord adbRecord = null;
		for (int i = 0; i < adnRecordList.size(); i++) {
			adbRecord = adnRecordList.get(i);
			if (adbRecord == null 
					|| (TextUtils.isEmpty(adbRecord.getAlphaTag())
							&& TextUtils.isEmpty(adbRecord.getNumber()))) {
				continue;
			}
			CardContactBean cardContactBean = new CardContactBean();
			// id is the slot position plus one, not the count of kept records. In the example list
			// above, Ann gets 1 and the number-only record gets 4, which matches
			// getCardContact(phoneId, 4).
			cardContactBean.id = i + 1;
			cardContactBean.name = adbRecord.getAlphaTag();
			cardContactBean.telNum = adbRecord.getNumber();
			
			cardContactBeanList.add(cardContactBean);
		}
	
		return cardContactBeanList;
	}
	
	/**
	 * Reads the whole ADN list again and picks one slot by its 1-based id. Unlike
	 * getAllCardContacts, it does not skip slots whose name and number are both empty, so it can
	 * return a bean with empty fields.
	 */
	public CardContactBean getCardContact(int phoneId, int id) {
		CardContactBean cardContactBean = null;
		
		if (mSimPhoneBook == null) {
			Log.i(TAG, "getCardContact(): mSimPhoneBook is null");
			return cardContactBean;
		}
		
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getCardContact(): phoneId is not valid"); 
			return cardContactBean;
		}				
		
		List<AdnRecord> adnRecordList = new ArrayList<AdnRecord>();		
		if (mIsNativePlatformPhone) {
			try {
				adnRecordList = mSimPhoneBook.getDualAdnRecordsInEf(28474,phoneId);
			}  catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		else {
			Log.i(TAG, "getCardContact(): It is not native platform phone");
			try {
				adnRecordList = mSimPhoneBook.getAdnRecordsInEf(28474);
			} catch(RemoteException  e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if (adnRecordList == null) {
			Log.i(TAG, "getCardContact(): adnRecordList is null");
			return cardContactBean;
		}		
		
		// Accepts ids 1 to size. With 250 slots, for example, id 0 or 251 returns null.
		if (id > adnRecordList.size() || id <= 0) {
			return cardContactBean;
		}
		
		AdnRecord adbRecord = adnRecordList.get(id - 1);
		if (adbRecord != null) {
			cardContactBean = new CardContactBean();
			cardContactBean.id = id;
			cardContactBean.name = adbRecord.getAlphaTag();
			cardContactBean.telNum = adbRecord.getNumber();
		}		

		return cardContactBean;
	}
		
	/**
	 * Builds a JSON string with luid, the quoted-printable (UTF-8) name and number, and the given
	 * cardinfo. A null contact yields "", and a failed encoding leaves that field as "".
	 */
	public static String cardContactBean2QP(CardContactBean cardContact, String cardinfo) {
		if (cardContact == null) {
			return "";
		}
		
		String name = null;
		String telNum = null;
		try {
			name = QuotedPrintable.encode(cardContact.name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			telNum = QuotedPrintable.encode(cardContact.telNum, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		if (TextUtils.isEmpty(telNum)) {
			telNum = "";
		}		
		JSONObject json = new JSONObject();
		
		try {
			json.put("luid", cardContact.id);
			json.put("name", name);
			json.put("number", telNum);
			json.put("cardinfo", cardinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/* IIccPhoneBook Class, a basic interface used to access ICC phone contacts*/
	private IIccPhoneBook getIccInstance() {
		// AIDL lookup by service name; it yields null when the service is not registered, and
		// every read method checks for that.
		IIccPhoneBook simPhoneBook = IIccPhoneBook.Stub.asInterface(ServiceManager.getService("simphonebook"));
		return simPhoneBook;
	}

	/**
	 * True only when the binder exists, the manufacturer check in TelephoneManagerAdapter passes,
	 * and reflection finds getDualAdnRecordsInEf(int, int) on the binder class. Otherwise the
	 * readers fall back to the single-card call.
	 */
	private boolean isNativePlatformPhone() {	
		boolean isNativePlatform = false;

		// Repeats the lookup in case the constructor's attempt returned null.
		if (mSimPhoneBook == null) {
			mSimPhoneBook = getIccInstance();
		}
		
		if (mSimPhoneBook == null) {
			Log.i(TAG, "isNativePlatformPhone(): mSimPhoneBook is null");
			return isNativePlatform;
		}

		if (!TelephoneManagerAdapter.isYulongPhone()) {
			Log.i(TAG, "isNativePlatformPhone(): manufacturer is " + Build.MANUFACTURER);
			return isNativePlatform;
		}	
		
		Method method = null;
	        try {
	            method = mSimPhoneBook.getClass().getMethod("getDualAdnRecordsInEf", new Class[]{int.class, int.class});
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        } catch (NoSuchMethodException e) {
	            e.printStackTrace();
	        }	
	        
	        if (method == null) {
	        		Log.i(TAG, "isNativePlatformPhone(): method gotten is null");
	        	return isNativePlatform;
	        } 

	    	isNativePlatform = true;
	    	
	    	return isNativePlatform;
	}
	
        /**
         * Creates a new TelephoneManagerAdapter on each call, so this returns the current cards,
         * unlike mCardList, which is captured in the constructor.
         */
        public List<CardBean> getCardList() {
            TelephoneManagerAdapter tm = new TelephoneManagerAdapter();
            return tm.getAllCards(mContext);
	}
        
        /**
         * Null entries are skipped, and a null list makes every phoneId invalid, which turns every
         * read into its empty result.
         */
        private boolean isPhoneIdValid(int phoneId) {
            boolean isPhoneIdValid = false;
            
            if (mCardList == null) {
                Log.e(TAG, "isPhoneIdValid(): mCardList is null");
                return isPhoneIdValid;
            }
            
            for (CardBean cardBean : mCardList) {
                if (cardBean == null) {
                    continue;
                }
                if (phoneId == cardBean.mPhoneId) {
                    isPhoneIdValid = true;
                    break;
                }
            }
            if (!isPhoneIdValid) {
                Log.e(TAG, "isPhoneIdValid(): phoneId is not found in cardList");
            }
            
            return isPhoneIdValid;
        }
        
        /**
         * mICCID must be non-null because it is the receiver of equalsIgnoreCase. Returns 0 when
         * no card matches or the list is null.
         */
        public int getPhoneIdFrommICCID(String mICCID) {
            int phoneId = 0;
            
            if (mCardList == null) {
                Log.e(TAG, "isPhoneIdValid(): mCardList is null");
                return phoneId;
            }
            
            for (CardBean cardBean : mCardList) {
                if (cardBean == null) {
                    continue;
                }
                if (mICCID.equalsIgnoreCase(cardBean.mICCID)) {
                	return cardBean.mPhoneId;
                }
            }
            Log.e(TAG, "isPhoneIdValid(): phoneId is not found in cardList");
            return phoneId;
        }

        public long add(CardContactBean item) throws IOException {
		
		return 0;
	}
		
	protected String getAuthority() {
		return null;
	}

	public void delete(long key) throws IOException {
		
	}

	public boolean exists(long key) {
		
		return false;
	}
	
	public void deleteAll() throws IOException {
		
	}

	/**
	 * Builds one key per contact as ICCID-id-Base64(name bytes in the platform default charset),
	 * with the name part left empty for a nameless contact. For example, ICCID 123 with nameless
	 * slot 3 gives "123-3-". CardVersionCacheTracker builds keys in the same format, so the two
	 * must change together.
	 */
	public Enumeration getAllKeys() throws IOException {
		Vector<String> itemKeys = new Vector<String>();
		if(mCardList != null){
			for (int i = 0; i < mCardList.size(); i++) {
				int mPhoneId = mCardList.get(i).mPhoneId;
				String mICCID = mCardList.get(i).mICCID;
				List<CardContactBean> cardContactBeans = getAllCardContacts(mPhoneId);
				if(cardContactBeans != null){
					for (int j = 0; j < cardContactBeans.size(); j++) {
						if(TextUtils.isEmpty(cardContactBeans.get(j).name)){
							itemKeys.addElement(mICCID+"-"+cardContactBeans.get(j).id+"-");
						}else{
							itemKeys.addElement(mICCID+"-"+cardContactBeans.get(j).id+"-"+new String((Base64.encode(cardContactBeans.get(j).name.getBytes()))));
						}
					}
				}
			}
		}

		return itemKeys.elements();
	}

	public CardContactBean load(long key) throws IOException {
		
		return null;
	}

	public void update(long key, CardContactBean newItem) throws IOException {
		
	}
	
	//填充参数（即条件语句）
	public String getCardRecoverFilter(){
		String cardRecoverFilter = "";
		if(mCardList != null){
			if(mCardList.size() == 1){
				cardRecoverFilter = "cardinfo&amp;EQ;"+mCardList.get(0).mICCID;
			}else if(mCardList.size() == 2){
				cardRecoverFilter = "cardinfo&amp;EQ;"+mCardList.get(0).mICCID+"&amp;OR;"+"cardinfo&amp;EQ;"+mCardList.get(1).mICCID;
			}
		}
		
		return cardRecoverFilter;
		
	}
}
