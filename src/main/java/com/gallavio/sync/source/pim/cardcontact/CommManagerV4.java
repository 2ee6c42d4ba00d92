/*
 * Reads SIM contacts through the IIccPhoneBook service by calling getDualAdnRecordsInEf(28474,
 * phoneId) reflectively, then reading each record's alpha tag and number the same way. Each public
 * method fetches the whole record list again. A contact's index is its 1-based position in that
 * list, so getCardContact maps index n to list entry n-1. Records with both name and number empty
 * are left out of counts and listings but keep their positions, so indexes can have gaps.
 */
package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.IIccPhoneBook;
import com.zalrelor.android.common.utils.YLClassProxyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CommManagerV4 implements ICommManager {

	private static final String TAG = "CommManagerV4";
	
	private static Class<?> ServiceManagerCls = null;
	
	static {
		// init ServiceManager class
		ServiceManagerCls = YLClassProxyUtil.loadClass("android.os.ServiceManager");
	}

	/**
	 * Same lookup as in CommManagerProxy: any listed reflection failure gives null.
	 */
	public IIccPhoneBook getIIccPhoneBook(){
    	IIccPhoneBook mSimPhoneBook;
		try {
			Method getMethod = ServiceManagerCls.getMethod("getService", String.class);
			IBinder mbinder = (IBinder) getMethod.invoke(ServiceManagerCls.newInstance(),"simphonebook");
			mSimPhoneBook = IIccPhoneBook.Stub.asInterface(mbinder);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			mSimPhoneBook = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			mSimPhoneBook = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mSimPhoneBook = null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			mSimPhoneBook = null;
		} catch (InstantiationException e) {
			e.printStackTrace();
			mSimPhoneBook = null;
		}
        return mSimPhoneBook;
    }
	// 统计名字或号码不为空的SIM联系人
	@Override
	public int getCardContactNum(Context context, int phoneId) {
		// Returns 0 when the reflective call throws, which covers a null phonebook, or when the
		// list is null.
		int contactNum = 0;
		List<?> adnRecordList = null;
		try {
			adnRecordList = (List<?>) YLClassProxyUtil.invoke(getIIccPhoneBook(), "getDualAdnRecordsInEf",
					new Class[] { int.class, int.class },
					new Object[] { 28474, phoneId });
		} catch (Exception e) {
			e.printStackTrace();
			return contactNum;
		}
		if (adnRecordList != null) {

			for (int i = 0; i < adnRecordList.size(); i++) {
				Object adnRecord = adnRecordList.get(i);
				if (adnRecord != null) {
					String name = (String) YLClassProxyUtil.invoke(adnRecord, "getAlphaTag", null);
					String number = (String) YLClassProxyUtil.invoke(adnRecord, "getNumber", null);
					if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(number)) {
						contactNum++;
					}
				}
			}
			Log.i(TAG, "getCardContactNum(): contactNum is " + contactNum);
		} else {
			Log.i(TAG, "getCardContactNum(): adnRecordList is null");
		}

		return contactNum;
	}

	/**
	 * Returns null when the call fails or the list is null, but an empty list when no record has a
	 * name or number; CardVersionCacheTracker checks for null.
	 */
	@Override
	public List<CardContactBean> getAllCardContacts(Context context, int phoneId) {
		List<CardContactBean> cardContactList = new ArrayList<CardContactBean>();
		List<?> adnRecordList = null;
		try {
			adnRecordList = (List<?>) YLClassProxyUtil.invoke(getIIccPhoneBook(), "getDualAdnRecordsInEf",
					new Class[] { int.class, int.class },
					new Object[] { 28474, phoneId });
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (adnRecordList != null) {
			Log.i(TAG, "getAllCardContacts(): the adnRecordList size is " +adnRecordList.size());
			for (int i = 0; i < adnRecordList.size(); i++) {
				Object adnRecord = adnRecordList.get(i);
				if (adnRecord != null) {
					String name = (String) YLClassProxyUtil.invoke(adnRecord, "getAlphaTag", null);
					String number = (String) YLClassProxyUtil.invoke(adnRecord, "getNumber", null);
					if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(number)) {
						// Example: records [A, blank, B] give beans with indexes 1 and 3.
						CardContactBean bean = new CardContactBean( i + 1, name, number);
						cardContactList.add(bean);
					}
				}
			}
		} else {
			Log.i(TAG, "getAllCardContacts(): adnRecordList is null");
			return null;
		}
		return cardContactList;
	}

	@Override
	public CardContactBean getCardContact(Context context, int phondId, int indx) {
		CardContactBean bean = null;
		List<?> adnRecordList = null;
		try {
			adnRecordList = (List<?>) YLClassProxyUtil.invoke(getIIccPhoneBook(), "getDualAdnRecordsInEf",
					new Class[] { int.class, int.class },
					new Object[] { 28474, phondId });
		} catch (Exception e) {
			e.printStackTrace();
			return bean;
		}
		if (adnRecordList == null) {
			Log.i(TAG, "getCardContact(): adnRecordList is null");
			return null;
		}
		// Only indexes 1 to size give a bean, and any non-null record qualifies, blank or not; 0,
		// negative or larger indexes return null. For a size of 3, index 3 reads get(2).
		if(indx <= adnRecordList.size()){
			Object adnRecord;
			if(indx > 0 ){
				adnRecord = adnRecordList.get(indx-1);
			}else{
				adnRecord = null;
			}
			if (adnRecord != null) {
				String name = (String) YLClassProxyUtil.invoke(adnRecord, "getAlphaTag", null);
				String number = (String) YLClassProxyUtil.invoke(adnRecord, "getNumber", null);
				bean = new CardContactBean( indx , name, number);
			}
		}
		return bean;
	}
	

}
