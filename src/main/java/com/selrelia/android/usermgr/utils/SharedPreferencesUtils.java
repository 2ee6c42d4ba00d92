package com.selrelia.android.usermgr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrelia.android.usermgr.provider.UserMgrBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps the account state of the user-centre SDK in the "usermgr" shared preferences: login
 * info, profile, bindings, and a few single values. Each object is stored field by field under
 * "prefix.fieldName".
 */
public class SharedPreferencesUtils {
	public static final String PREFS_NAME = "usermgr";
	private static final String LOGIN = "login";
	private static final String USER = "user";
	private static final String BIND = "bind";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void write(Context context, String prefix, Object bean) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Field f : bean.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) {
				continue;
			}
			try {
				editor.putString(prefix + "." + f.getName(), (String) f.get(bean));
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
		editor.putBoolean(prefix, true);
		editor.commit();
	}

	private static <T> T read(Context context, String prefix, T bean) {
		SharedPreferences sp = prefs(context);
		if (!sp.getBoolean(prefix, false)) {
			return null;
		}
		for (Field f : bean.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) {
				continue;
			}
			try {
				f.set(bean, sp.getString(prefix + "." + f.getName(), null));
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
		return bean;
	}

	/** The stored login, or null when nobody is logged in. */
	public static LoginInfo getLoginInfo(Context context) {
		return read(context, LOGIN, new LoginInfo());
	}

	public static void setLoginInfo(Context context, LoginInfo info) {
		write(context, LOGIN, info);
	}

	public static UserMgrBean.UserData getUserData(Context context) {
		return read(context, USER, new UserMgrBean.UserData());
	}

	public static void setUserData(Context context, UserMgrBean.UserData data) {
		write(context, USER, data);
	}

	public static UserMgrBean.BindInfo getBindInfo(Context context) {
		return read(context, BIND, new UserMgrBean.BindInfo());
	}

	public static void setBindInfo(Context context, UserMgrBean.BindInfo info) {
		write(context, BIND, info);
	}

	/** How the account was registered, as the user centre reported it. */
	public static String getUserRegisterType(Context context) {
		UserMgrBean.BindInfo b = getBindInfo(context);
		if (b != null && b.mRegisterType != null) {
			return b.mRegisterType;
		}
		LoginInfo info = getLoginInfo(context);
		return info == null ? null : info.mRegisterType;
	}

	public static String getIsNewUser(Context context) {
		return getString(context, "isNewUser");
	}

	public static void setIsNewUser(Context context, String value) {
		setString(context, "isNewUser", value);
	}

	/** The device IMEI kept for the protocol header. */
	public static String getExtend1(Context context) {
		return getString(context, "extend1");
	}

	public static void setExtend1(Context context, String value) {
		setString(context, "extend1", value);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** Forgets the login, the profile and the bindings; device values stay. */
	public static void clearLogin(Context context) {
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = sp.edit();
		for (String key : sp.getAll().keySet()) {
			if (key.equals(LOGIN) || key.equals(USER) || key.equals(BIND) || key.startsWith(LOGIN + ".")
					|| key.startsWith(USER + ".") || key.startsWith(BIND + ".")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
