/*
 * Reports and clears per-source reminder markers stored as keys in the "userRemind" preference
 * store. A marker counts as present when its source name exists as a key, whatever its value. Each
 * query reads the full map again through getAll and keeps nothing between calls.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;

import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;

import java.util.Map;

/**
 * 同步提醒
 *
 */

public class AlarmRedDot {
	
	private UserConfigurePreferences userAlertRef;
	
	public AlarmRedDot(Context context) {
		userAlertRef = new UserConfigurePreferences(context, "userRemind");
	}

	public boolean hasRedDot(String source) {
		boolean ret = false;
		Map<String, ?> all = userAlertRef.getAll();
		if(all != null) {
			ret = all.containsKey(source);
		}
		return ret;
	}
	
	public boolean hasMoreDot() {
		boolean ret = false;
		Map<String, ?> all = userAlertRef.getAll();
		if(all != null && all.size() > 0) {
			// Seven fixed source keys are checked here; hasRedDots below checks the same seven
			// plus "contacts" and "cgroup".
			ret = all.containsKey("calendar")||all.containsKey("note")
					||all.containsKey("bookmark")||all.containsKey("cardcontact")
					||all.containsKey("sms")||all.containsKey("crecord")
					||all.containsKey("photo");
		}
		return ret;
	}
	
	public void removeRedDot(String source) {
		Map<String, ?> all = userAlertRef.getAll();
		// A source with no marker is left alone, so removing it twice is harmless.
		if(userAlertRef != null && all != null && all.containsKey(source)) {
			all.remove(source);
			userAlertRef.remove(source);
		}
	}
	
	public void removeAll() {
		if(userAlertRef != null) {
			userAlertRef.clear();
		}
	}

	public boolean hasRedDots() {
		boolean ret = false;
		Map<String, ?> all = userAlertRef.getAll();
		if(all != null && all.size() > 0) {
			ret = all.containsKey("calendar")||all.containsKey("note")
					||all.containsKey("bookmark")||all.containsKey("cardcontact")
					||all.containsKey("sms")||all.containsKey("crecord")
					||all.containsKey("photo")||all.containsKey("contacts")||all.containsKey("cgroup");
		}
		return ret;
	}
}
