/*
 * Builds and parses "id-date" message keys. toString gives null unless both parts are non-empty.
 */
package com.gallavio.sync.source.pim.sms;

import android.text.TextUtils;

public class SmsKey {
	private static final String VALUE_INDEX_SPLIT = "-";
	public String id = null;
	public String date = null;
	
	@Override
	public String toString()
	{
		String key = null;
		if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date))
		{
			key = id + VALUE_INDEX_SPLIT + date;
		}
		return key;
	}
	
	public boolean parserKey(String key)
	{
		boolean resutl = false;
		if(!TextUtils.isEmpty(key))
		{
			// "12-345" yields id 12 and date 345; "12-3-4" has three parts and returns false.
			String[] values = key.split(VALUE_INDEX_SPLIT);
			if(values.length == 2)
			{
				id = values[0];
				date = values[1];
				if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date))
				{
					resutl = true;
				}
			}
		}
		return resutl;
	}
}
