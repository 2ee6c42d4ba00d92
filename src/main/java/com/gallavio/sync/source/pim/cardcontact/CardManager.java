/*
 * Wraps the device's SIM cards and their contacts. The card list is read from
 * TelephoneManagerAdapter when the object is built and kept in mCardList. Every phone-id check,
 * ICCID lookup, key listing and restore filter goes through that snapshot. Contact counts and
 * reads are delegated to CommManagerProxy, counts and lists only after the phone id is found among
 * the listed cards. The class also builds the JSON form and key format of a card contact, which
 * CardContactSyncSource parses.
 */
package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.common.utils.QuotedPrintable;
import com.zalrelor.android.common.utils.TelephoneManagerAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CardManager {
	
	private static final String TAG = "CardManager";
	/**
	 * getInstance keeps the context from its first call and ignores later ones. The constructor is
	 * public, so other instances can still be created with their own snapshots.
	 */
	private static CardManager mIntance = null;
	private Context mContext = null;
	private List<CardBean> mCardList = null;

	public CardManager(Context context) {
		mContext = context;
		mCardList = getCardList();
	}
	
	public static CardManager getInstance(Context context) {
		if (mIntance == null) {
			mIntance = new CardManager(context);
		}
		return mIntance;
	}

	// 根据卡类型获取该卡的备份联系人个数
	public int getCardContactNum(int phoneId) {
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getCardContactNum(): phoneId is not valid");
			return 0;
		}
		// Returns 0 for a phone id that no listed card has, so no query is made for it.
		return CommManagerProxy.getCardContactNum(mContext, phoneId);
	}

	// 根据卡类型获取该卡的所有联系人
	public List<CardContactBean> getAllCardContacts(int phoneId) {
		if (!isPhoneIdValid(phoneId)) {
			Log.i(TAG, "getAllCardContacts(): phoneId is not valid");
			return null;
		}
		// Returns null for an unknown phone id; getAllKeys skips such a card.
		return CommManagerProxy.getAllCardContacts(mContext, phoneId);
	}

	public CardContactBean getCardContact(int phoneId, int id) {
		// Unlike the two methods above, this does not check the phone id, so a 0 from
		// getPhoneIdFrommICCID is passed straight on.
		return CommManagerProxy.getCardContact(mContext, phoneId, id);
	}

	public static String cardContactBean2QP(CardContactBean contact, String cardinfo) {
		JSONObject jsObj = new JSONObject();
		String name = null;
		String number = null;

		// A null contact gives "" rather than a JSON object.
		if (contact == null) {
			return "";
		}
		
		try {
		  // If encoding fails, name or number stays null and is replaced by "" below.
		  name = QuotedPrintable.encode(contact.name, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
		  number = QuotedPrintable.encode(contact.telNum, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		if (TextUtils.isEmpty(number)) {
			number = "";
		}
		
		try {
			// Gives, for example, {"luid":12,"name":"...","number":"...","cardinfo":"A"}; luid is
			// the contact's own id, and cardinfo is written unencoded.
			jsObj.put("luid", contact.id);
			jsObj.put("name", name);
			jsObj.put("number", number);
			jsObj.put("cardinfo", cardinfo);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}   
		return jsObj.toString();
	}
		
	
	public List<CardBean> getCardList() {
		TelephoneManagerAdapter tmUtils = new TelephoneManagerAdapter();
		return tmUtils.getAllCards(mContext);
	}

	private boolean isPhoneIdValid(int phoneId) {
		if (mCardList == null) {
			Log.e(TAG, "isPhoneIdValid(): mCardList is null");
			return false;
		}
	
		// Null entries are skipped, and a match is on mPhoneId alone.
		for (CardBean bean : mCardList) {
			if (bean != null) {
				if(phoneId == bean.mPhoneId) {
					return true;
				}
			}
		}
		
		Log.e(TAG, "isPhoneIdValid(): phoneId is not found in cardList");
		return false;
	}
	
	public int getPhoneIdFrommICCID(String iccid) {
		if (mCardList == null) {
			Log.e(TAG, "isPhoneIdValid(): mCardList is null");
			return 0;
		}
	
		for (CardBean bean : mCardList) {
			if (bean != null) {
				// iccid must be non-null. The match ignores case, and the first matching card
				// wins; no match, or a null list, gives 0.
				if(iccid.equalsIgnoreCase(bean.mICCID)) {
					return bean.mPhoneId;
				}
			}
		}
		
		Log.e(TAG, "getPhoneIdFrommICCID(): phoneId is not found in cardList");
		return 0;
	}
	
	public long add(CardContactBean bean) throws IOException {
		return 0;
	}
	
	/**  
	 * 计算后返回的key 格式为：iccid-luid-name  
	 */
	public Enumeration getAllKeys() throws IOException {
		// A null card list gives an empty enumeration, and cards whose contact list is null add no
		// keys. For card ICCID "A", contact 12 with an empty name gives "A-12-".
		Vector<String> vector=new Vector<String>();
		
		if (mCardList == null) {
			return vector.elements();
		}
		
		for (int i=0; i<mCardList.size(); i++) {
			int phoneId = mCardList.get(i).mPhoneId;
			String iccid = mCardList.get(i).mICCID;
			List<CardContactBean> list = getAllCardContacts(phoneId);
			if (list != null) {
				for (int j=0; j<list.size(); j++) {
					if (list.get(j) != null) {
						if(TextUtils.isEmpty(list.get(j).name)){
							vector.addElement(iccid+"-"+list.get(j).id+"-");// name为空也要写 “-”
						}else{
							vector.addElement(iccid+"-"+list.get(j).id+"-"+ new String(Base64.encode(list.get(j).name.getBytes())));
						}
					}
				}
			}
		}
		return vector.elements();
	}

	protected String getAuthority() {
		return null;
	}

	public CardContactBean load(long key) throws IOException {
		return null;
	}
	public void update(long key, CardContactBean contact)throws IOException {
		return;	
	}
	public void deleteAll() throws IOException {
		return;
	}
	public void delete(long key) throws IOException {
		return;
	}
	public boolean exists(long key) {
		return false;
	}
	
	/**
	 * One card gives "cardinfo&amp;EQ;<iccid>". Two cards with ICCIDs A and B give
	 * "cardinfo&amp;EQ;A&amp;OR;cardinfo&amp;EQ;B". "nocard" is used when no card has an ICCID. A
	 * null list, or a count other than 1 or 2, gives "".
	 */
	public String getCardRecoverFilter() {
		// builds the cardinfo filter used when restoring contacts to the inserted SIM cards
		String filter = "";

		if(null != mCardList) {
			if (mCardList.size() == 1) {//一张卡的情况
				if(!TextUtils.isEmpty(mCardList.get(0).mICCID)) {
					filter = "cardinfo"+"&amp;EQ;"+mCardList.get(0).mICCID;
				}else {
					filter = "cardinfo"+"&amp;EQ;"+"nocard";
				}
			} else if(mCardList.size() == 2 ) {//两张卡的情况
				// With two cards, a card lacking an ICCID is simply left out; "nocard" is used
				// only when both lack one.
				if(!TextUtils.isEmpty(mCardList.get(0).mICCID) && 
						!TextUtils.isEmpty(mCardList.get(1).mICCID)) {
					filter = "cardinfo"+"&amp;EQ;"+mCardList.get(0).mICCID + "&amp;OR;"
							+ "cardinfo"+"&amp;EQ;"+mCardList.get(1).mICCID;
					
				}else if(TextUtils.isEmpty(mCardList.get(0).mICCID) && 
						!TextUtils.isEmpty(mCardList.get(1).mICCID)) {
					filter = "cardinfo"+"&amp;EQ;"+mCardList.get(1).mICCID;
				}else if(!TextUtils.isEmpty(mCardList.get(0).mICCID) && 
						TextUtils.isEmpty(mCardList.get(1).mICCID)) {
					filter = "cardinfo"+"&amp;EQ;"+mCardList.get(0).mICCID;
				}else {
					filter = "cardinfo"+"&amp;EQ;"+"nocard";
				}
			}
		}
		return filter;
	}

	
}
