/*
 * Maps a numeric data-type code to a new provider for that type, and each call returns a fresh
 * instance. Only the note provider receives the context. Any code outside 0 to 3 throws
 * IllegalArgumentException.
 */
package com.zalrelor.android.sync.cooperation;

import android.content.Context;

public class CoopProviderFactory {
	public static final int CONTACT  = 0;				//联系人
	public static final int CALENDAR = 1;		//日历
	public static final int BOOKMARK = 2;		//收藏夹
	public static final int NOTE 	 = 3;				//便签
	
	public static ICoopProvider<?> create(Context context, int type) {
		ICoopProvider<?> cw = null;
		switch (type) {
		case CONTACT:
			cw = new CoopContactProvider();
			break;
		case CALENDAR:
			cw = new CoopCalendarProvider();
			break;
		case BOOKMARK:
			cw = new CoopBookmarkProvider();
			break;
		case NOTE:
			cw = new CoopNoteProvider(context);
			break;
			default:
				throw new IllegalArgumentException();
		}
		return cw;
	}	
}
