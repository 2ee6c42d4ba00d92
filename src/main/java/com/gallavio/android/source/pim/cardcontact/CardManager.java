/*
 * Reads the contacts stored on SIM cards through the system "simphonebook" service and turns them
 * into CardContactBean records, key strings and JSON text. One shared instance holds three things,
 * all set once in the constructor: the phone-book binder, the card list from
 * TelephoneManagerAdapter, and a flag that says whether the per-card dual read call exists. Each
 * read method first checks that the binder exists and that phoneId belongs to a known card. It
 * then reads the whole ADN file and skips empty slots. Contact ids are one-based slot positions in
 * that file, so keys from getAllKeys line up with getCardContact.
 */
package com.gallavio.android.source.pim.cardcontact;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.AdnRecord;
import com.android.internal.telephony.IIccPhoneBook;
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

public class CardManager {
	private static final String TAG = "CardManager";
	
	private Context mContext = null;
	/**
	 * Shared instance created by the first getInstance call; the constructor stays public, so
	 * other instances can still be built directly.
	 */
	private static CardManager mIntance = null;
	private IIccPhoneBook mSimPhoneBook = null;
	/**
	 * Snapshot of the cards taken at construction; nothing in this class refreshes it, so cards
	 * inserted later are never seen as valid phone ids.
	 */
	private List<CardBean> mCardList = null;
	
	/**
	 * When true, reads go to the card chosen by phoneId. Otherwise the single-card read is used
	 * and phoneId only serves for validation.
	 */
	private boolean mIsNativePlatformPhone = false;
	
	/**
	 * Only the context from the first call is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static CardManager getInstance(Context mContext) {
		if (mIntance == null) {
			mIntance = new CardManager(mContext);
		}
		return mIntance;
	}
	
	/**
	 * The binder is fetched before isNativePlatformPhone runs so that check can reuse it. The
	 * check retries the lookup once if it was null.
	 */
	public CardManager(Context mContext) {
		this.mContext = mContext;
		mSimPhoneBook = getIccInstance();
		mCardList = getCardList();
		mIsNativePlatformPhone = isNativePlatformPhone();
	}
	
	/**
	 * Returns 0 for a missing binder, an unknown phoneId, a failed read or an empty card alike, so
	 * callers cannot tell an error from an empty card.
	 */
	public int getCardContactNum(int phoneId) {
		if (mSimPhoneBook == null) {
			Log.i(TAG, "getCardContactNum(): mSimPhoneBook is null");
			return 0;
		}
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getCardContactNum(): phoneId is not valid");
			return 0;
		}
		
		List<AdnRecord> adnRecordList = null;
		if (mIsNativePlatformPhone) {
			try {
				// 28474 is the ADN elementary file id
				adnRecordList = mSimPhoneBook.getDualAdnRecordsInEf(28474,phoneId);
			} catch (RemoteException e) {
				e.printStackTrace();
				return 0;
			} catch(NullPointerException tre){
				tre.printStackTrace();
				Log.e(TAG, "Null Pointer");
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			Log.i(TAG, "getCardContactNum(): It is not native platform phone");
			try {
				adnRecordList = mSimPhoneBook.getAdnRecordsInEf(28474);
			} catch (RemoteException e) {
				e.printStackTrace();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		if (adnRecordList == null) {
			Log.i(TAG, "getCardContactNum(): adnRecordList is null");
			return 0;
		}
		
		try {
			int contactNum = 0;
			// A slot counts if it has a name or a number; for records ("A","1"), ("",""), null and
			// ("","2") the count is 2.
			for (int i=0; i <adnRecordList.size(); i++) {
				AdnRecord adbRecord=adnRecordList.get(i);
				if (adbRecord!=null
						&& (!TextUtils.isEmpty(adbRecord.getAlphaTag())
								|| !TextUtils.isEmpty(adbRecord.getNumber())) ){
					contactNum ++;
					
				}
			}
			Log.i(TAG, "getCardContactNum(): contactNum is " + contactNum);
			return contactNum;
		}catch(NoClassDefFoundError e){
			 return 0;
		}catch(Exception e){
			 return 0;
		}
		
	}
	
	/**
	 * Returns null on any failure and an empty list when the card has no used slots.
	 */
	public List<CardContactBean> getAllCardContacts(int phoneId) {
		if (mSimPhoneBook == null) {
			Log.i(TAG, "getAllCardContacts(): mSimPhoneBook is null");
			return null;
		}
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getAllCardContacts(): phoneId is not valid");
			return null;
		}
		
		List<AdnRecord> adnRecordList = null;
		if (mIsNativePlatformPhone) {
			try {
				adnRecordList = mSimPhoneBook.getDualAdnRecordsInEf(28474,phoneId);
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Log.i(TAG, "getAllCardContacts(): It is not native platform phone");
			try {
				adnRecordList = mSimPhoneBook.getAdnRecordsInEf(28474);
			} catch (RemoteException e) {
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
		List<CardContactBean> cardContactBeanList = new ArrayList<CardContactBean>();
		for (int i=0; i <adnRecordList.size(); i++) {
			AdnRecord adbRecord=adnRecordList.get(i);
			if (adbRecord!=null
					&& (!TextUtils.isEmpty(adbRecord.getAlphaTag())
							|| !TextUtils.isEmpty(adbRecord.getNumber()))) {
				CardContactBean cardContactBean = new CardContactBean();
				// The id is the slot position plus one and counts skipped empty slots, so ids can
				// have gaps: used slots at positions 0 and 2 give ids 1 and 3.
				cardContactBean.id=i+1;
				cardContactBean.name = adbRecord.getAlphaTag();
				cardContactBean.telNum = adbRecord.getNumber();
				cardContactBeanList.add(cardContactBean);
			}
		}
		return cardContactBeanList;
	}
	
	/**
	 * Unlike getAllCardContacts, this does not skip empty slots. An existing record with no name
	 * and no number still yields a bean with those empty values.
	 */
	public  CardContactBean getCardContact(int phoneId, int id) {
		if (mSimPhoneBook == null) {
			Log.i(TAG, "getCardContact(): mSimPhoneBook is null");
			return null;
		}
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getCardContact(): phoneId is not valid");
			return null;
		}

		List<AdnRecord> adnRecordList = null;
		if (mIsNativePlatformPhone) {
			try {
				adnRecordList = mSimPhoneBook.getDualAdnRecordsInEf(28474,phoneId);
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Log.i(TAG, "getCardContact(): It is not native platform phone");
			try {
				adnRecordList = mSimPhoneBook.getAdnRecordsInEf(28474);
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if (adnRecordList == null) {
			Log.i(TAG, "getCardContact(): adnRecordList is null");
			return null;
		}
		CardContactBean cardContactBean = null;
		// Valid ids run from 1 to the list size; for a list of 250 records, id 0 or 251 returns
		// null.
		if ((id<=adnRecordList.size()) && (id>0)) {
			AdnRecord adbRecord=adnRecordList.get(id-1);
			if (adbRecord!=null) {
				cardContactBean = new CardContactBean();
				cardContactBean.id = id;// index in the ADN file, starting from 1
				cardContactBean.name = adbRecord.getAlphaTag();
				cardContactBean.telNum = adbRecord.getNumber();
			}
		}
		return cardContactBean;
	}
	
	/**
	 * Null input gives "" rather than an empty JSON object. A name or number whose encoding fails
	 * or comes out empty is stored as "".
	 */
	public static String cardContactBean2QP(CardContactBean cardContact, String cardinfo) {
		
		if (null == cardContact) {
			return "";
		}
		/* name and tel number quoted printable encode */
		String nameQp = null;
		String telNumQp = null;
		try {
			nameQp = QuotedPrintable.encode(cardContact.name, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			telNumQp = QuotedPrintable.encode(cardContact.telNum, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (TextUtils.isEmpty(nameQp)) {
			nameQp = "";
		}
		if (TextUtils.isEmpty(telNumQp)) {
			telNumQp = "";
		}
		// A JSONException is only logged, so the returned text holds whichever keys were put
		// before it.
		JSONObject j = new JSONObject();
		try {
			j.put("luid", cardContact.id);
			j.put("name", nameQp);
			j.put("number", telNumQp);
			j.put("cardinfo", cardinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}
	
	private IIccPhoneBook getIccInstance() {
		// asInterface returns null for a null binder, so this is null when the service is not
		// registered; every caller checks for that.
		IIccPhoneBook simPhoneBook = IIccPhoneBook.Stub.asInterface(ServiceManager.getService("simphonebook"));
		return simPhoneBook;
	}
	
	/**
	 * True only when the binder exists, TelephoneManagerAdapter.isYulongPhone() is true, and the
	 * binder's runtime class has a public getDualAdnRecordsInEf(int, int).
	 */
	private boolean isNativePlatformPhone() {
		boolean result = false;
		if (mSimPhoneBook == null) {
			mSimPhoneBook = getIccInstance();
		}
		if (mSimPhoneBook == null) {
			Log.i(TAG, "isNativePlatformPhone(): mSimPhoneBook is null");
			return result;
		}
		if (!TelephoneManagerAdapter.isYulongPhone()) {
			Log.i(TAG, "isNativePlatformPhone(): manufacturer is " + Build.MANUFACTURER);
			return result;
		}
		
		// The lookup is done on the binder's runtime class, so a binder without the two-argument
		// method makes this return false instead of failing later on the call.
		Class c = mSimPhoneBook.getClass();
		Method method = null;
		try {
			method = c.getMethod("getDualAdnRecordsInEf", new Class[]{ Integer.TYPE, Integer.TYPE});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (method == null) {
			Log.i(TAG, "isNativePlatformPhone(): method gotten is null");
			return result;
		} else {
			result = true;
		}

		return result;
	}
	
	/**
	 * Builds a new adapter on each call and returns a fresh list without updating mCardList.
	 */
	public List<CardBean> getCardList() {
    	TelephoneManagerAdapter telephoneManagerAdapter = new TelephoneManagerAdapter();
    	return telephoneManagerAdapter.getAllCards(mContext);
    }
	
	/**
	 * A null list makes every phoneId invalid; null entries in the list are skipped.
	 */
	private boolean isPhoneIdValid(int phoneId) {
		boolean result = false;
		
		if (mCardList != null) {
			for (CardBean temp : mCardList) {
				if (temp != null) {
					if (phoneId == temp.mPhoneId) {
						return true;
					}
				}
			}
		} else {
			Log.e(TAG, "isPhoneIdValid(): mCardList is null");
			return result;
		}
		
		Log.e(TAG, "isPhoneIdValid(): phoneId is not found in cardList");
		return result;
	}
	
	/**
	 * Matches the ICCID case-insensitively; mICCID must be non-null. A result of 0 also means not
	 * found or no card list, so it is ambiguous when a real card has phoneId 0.
	 */
	public int getPhoneIdFrommICCID(String mICCID)
	{
		int phoneId = 0;
		if (mCardList != null) {
			for (CardBean temp : mCardList) {
				if (temp != null) {
					if (mICCID.equalsIgnoreCase(temp.mICCID)) {
						return temp.mPhoneId;
					}
				}
			}
		} else {
			Log.e(TAG, "isPhoneIdValid(): mCardList is null");
			return phoneId;
		}
		
		Log.e(TAG, "isPhoneIdValid(): phoneId is not found in cardList");
		return phoneId;
	}
	public long add(CardContactBean item) throws IOException {
		return 0;
	}
	protected String getAuthority(){
		return null;
	}
	public void delete(long id) throws IOException {
	}
	public void deleteAll() throws IOException {
	}
	
	public boolean exists(long key) {
		return false;
	}
	
	/**
	 * Each key has the form ICCID-id-name, with the name's default-charset bytes in Base64. An
	 * empty name leaves the key ending in a dash, as in "A1-3-". Cards whose read fails add no
	 * keys.
	 */
	public Enumeration getAllKeys() throws IOException {
		Vector<String> itemKeys = new Vector<String>();
		if (mCardList != null) {
			for (int i=0;i<mCardList.size();i++) {
				int phoneId = mCardList.get(i).mPhoneId;
				String mICCID = mCardList.get(i).mICCID;
			List<CardContactBean> cardContactBeans = getAllCardContacts(phoneId);
				if (cardContactBeans != null) {
					for (int j=0;j<cardContactBeans.size();j++) {
					
						if (TextUtils.isEmpty(cardContactBeans.get(j).name)) {
							itemKeys.addElement(mICCID+"-"+cardContactBeans.get(j).id+"-");
						} else {
							itemKeys.addElement(mICCID+"-"+cardContactBeans.get(j).id+"-"+new String(Base64.encode(cardContactBeans.get(j).name.getBytes())));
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
	
	/**
	 * "&amp;" is the escaped form of "&" in the filter. For one card ICCID "A1" this gives
	 * "cardinfo&amp;EQ;A1". With no cards or more than two, the filter stays "".
	 */
	public String getCardRecoverFilter() {
		String filter = "";
		if (mCardList != null) {
			if (mCardList.size() == 1) {
				filter = "cardinfo" + "&" + "amp;" + "EQ" +";"+
			             mCardList.get(0).mICCID;
			} else if (mCardList.size() == 2) {
				// Two cards are joined with an escaped OR, for example
				// "cardinfo&amp;EQ;A1&amp;OR;cardinfo&amp;EQ;B2".
				filter = "cardinfo" + "&" + "amp;" + "EQ" +";"+
			        	 mCardList.get(0).mICCID + 
			             "&" + "amp;" + "OR"+";" +
						 "cardinfo" + "&" + "amp;" + "EQ"+";"+
			        	 mCardList.get(1).mICCID;
			}
		}
		return filter;
	}
}
