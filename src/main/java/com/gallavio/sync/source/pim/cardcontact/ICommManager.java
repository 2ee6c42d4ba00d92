/*
 * Card-contact access contract implemented by CommManagerV4 and CommManagerV5, which take phone
 * ids and 1-based indexes.
 */
package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;

import java.util.List;

public interface ICommManager {

	public int getCardContactNum(Context context, int phoneId);
	
	public List<CardContactBean> getAllCardContacts(Context context, int phondId);
	
	public CardContactBean getCardContact(Context context, int phondId, int indx);

}
