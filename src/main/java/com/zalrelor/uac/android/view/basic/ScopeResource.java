/*
 * Turns an authorization scope name into display text: "getuserinfo" gets its own string resource,
 * and any other scope, including null or empty, is returned exactly as given.
 */
package com.zalrelor.uac.android.view.basic;

import android.content.Context;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.TextUtils;

public class ScopeResource {
	private static final String GET_USERINFO = "getuserinfo";
	
	public static int getResId(String scope){
		int promptResId = R.string.umgr_scope_unknown;
		
		if(TextUtils.isEmpty(scope))
			return promptResId;
		
		if(GET_USERINFO.equals(scope)){
			promptResId = R.string.umgr_scope_getuserinfo;
		}
		
		return promptResId;
	}
	
	
	
	public static String getString(Context context, String scope){
		// A match against the unknown id is what sends unrecognized scopes back raw instead of
		// showing a placeholder.
		if(R.string.umgr_scope_unknown==getResId(scope))
			return scope;
		return context.getString(getResId(scope));
	}

}
