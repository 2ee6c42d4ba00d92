/*
 * Maps an authorization scope name to its localized description; only getuserinfo has its own
 * text, and empty or any other scopes share the unknown-scope string.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;

import com.zalrelor.uac.android.common.util.TextUtils;

public class ScopeResource
{
	private static final String GET_USERINFO = "getuserinfo";
	
	public static String getResId(String scope)
	{
		
		String key = null;
		if (TextUtils.isEmpty(scope))
		{
			
			key = "umgr_scope_unknown";
		}
		else if (GET_USERINFO.equals(scope))
		{
			
			key = "umgr_scope_getuserinfo";
		}
		else
		{
			
			key = "umgr_scope_unknown";
		}
		
		return L10NString.getString(key);
	}
	
	public static String getString(Context context, String scope)
	{
		
		return getResId(scope);
	}
	
}
