package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.zalrelor.android.common.utils.YLClassProxyUtil;

import java.util.ArrayList;
import java.util.List;

public class CommManagerV5 implements ICommManager {

	/**
	 * subscription manager proxy class
	 */
	private static Class<?> subscriptionManagerCls = null;
	
	static {
		// init subscription manager proxy class
		subscriptionManagerCls  = YLClassProxyUtil.loadClass("android.telephony.SubscriptionManager");
	}

	@Override
	public int getCardContactNum(Context context, int phoneId) {
		// Counts every listed entry, blank ones too; getAllCardContacts never returns null here.
		return getAllCardContacts(context, phoneId).size();
	}
	
	/**
	 * Example: phone id 1 gives slot 0, 2 gives slot 1, and 0 or negative ids give slot 0.
	 */
	private static int phoneId2SlotId(int phoneId) {
		if(phoneId > 0){
			return phoneId - 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the first subscription id of the slot, or -1 when there is none; -1 then goes into
	 * the URI as the path "-1".
	 */
	private static long phoneId2SubId(int phoneId) {
		int slotId  = phoneId2SlotId(phoneId);
		int[] subId = (int[])YLClassProxyUtil.invokeStatic(subscriptionManagerCls,
				"getSubId",  new Class[]{int.class}, new Object[] { slotId });
		if(null != subId && subId.length > 0){
			return subId[0];
		} else {
			return -1;
		}
	}

	@Override
	public List<CardContactBean> getAllCardContacts(Context context, int phondId) {
		List<CardContactBean> adnRecordList = new ArrayList<CardContactBean>();
		Uri baseUri = Uri.parse("content://icc/adn/subId");
		long sub_Id = phoneId2SubId(phondId);
		Uri subUri = baseUri.buildUpon().appendPath(Long.toString(sub_Id)).build();
		Cursor cursor = context.getContentResolver().query(subUri, 
				new String[]{"index","name","number"}, null, null, null);

		// To avoid duplicate contacts, use SparseArray storage instead of List
		SparseArray<CardContactBean> adnRecords = new SparseArray<CardContactBean>();
		if (cursor != null) {
			try {
				int idxIndex = cursor.getColumnIndex("index");
				int idxName = cursor.getColumnIndex("name");
				int idxNumber = cursor.getColumnIndex("number");
				while (cursor.moveToNext()) {
					int index = cursor.getInt(idxIndex);
					String name = cursor.getString(idxName);
					String number = cursor.getString(idxNumber);
					// Rows with index 0 or below are dropped.
					if (index <= 0) {
						continue;
					}
					CardContactBean bean = new CardContactBean(index, name, number);
					// Keyed by index-1, so a repeated index keeps only its last row, and valueAt
					// walks the keys in ascending order, giving a list sorted by index.
					adnRecords.put(index - 1, bean);
				}
			} finally {
				cursor.close();
			}
			// Copy 'adnRecords' items to "adnRecordList"
			int size = adnRecords.size();
			for (int i = 0; i < size; i++) {
				CardContactBean bean = adnRecords.valueAt(i);
				if (null != bean) {
					adnRecordList.add(bean);
				}
			}
		}
		return adnRecordList;
	}

	/**
	 * Scans the rows for the first one whose index column equals index; returns null when none
	 * matches or the query gives no cursor.
	 */
	@Override
	public CardContactBean getCardContact(Context context, int phondId, int index) {
		Uri baseUri = Uri.parse("content://icc/adn/subId");
		long sub_Id = phoneId2SubId(phondId);
		Uri subUri = baseUri.buildUpon().appendPath(Long.toString(sub_Id)).build();
		Cursor cursor = context.getContentResolver().query(subUri,
				new String[]{"index","name","number"},
				null, null, null);
		CardContactBean bean = null;
		if (cursor != null) {
			try {
				int idxIndex = cursor.getColumnIndex("index");
				int idxName = cursor.getColumnIndex("name");
				int idxNumber = cursor.getColumnIndex("number");
				while (cursor.moveToNext()) {
					int idx = cursor.getInt(idxIndex);
					String name = cursor.getString(idxName);
					String number = cursor.getString(idxNumber);
					if (idx == index) {
						bean = new CardContactBean(index, name, number);
						break;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return bean;
	}

}
