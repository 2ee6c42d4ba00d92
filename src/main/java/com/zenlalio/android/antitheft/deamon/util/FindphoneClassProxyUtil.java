/*
 * Wraps a platform telephony helper and a feature-configuration class through reflection, and
 * reads and writes typed values in SharedPreferences. The static block looks up both classes once
 * by name. Each wrapper then builds a fresh instance, looks up one declared method, makes it
 * accessible and invokes it, and returns a fixed default when any step fails. The telephony
 * wrappers pass a Context to the helper's constructor, and most take a phone index, which
 * CPTelephonyManager_getPreferredPhoneId can supply. The preference helpers write in private mode
 * and read in multi-process mode, mostly against the security_pref file.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FindphoneClassProxyUtil {
	public static final String TAG ="FindphoneClassProxyUtil";
	 // Default preference file for every helper that takes no file name.
	 private static final String SECURITY_PREF = "security_pref";
	 // Same value as Context.MODE_PRIVATE; every setter here opens the file with it.
	 private static final int PREFS_MODE_PRIVATE = 0;
		// Same value as Context.MODE_MULTI_PROCESS; every getter here uses it, so a read reloads
		// the file when another process has changed it.
		private static final int PREFS_MODE_MULTI_PROCESS = 0x0004;
	// Resolved once in the static block and left null when the class cannot be loaded. Every
	// telephony wrapper then throws a NullPointerException, which its own catch turns into the
	// default result.
	static Class CPTelephonyManager = null;
	// Resolved the same way as CPTelephonyManager; while it is null, CPFeatureConfig_getIntValue
	// returns 0.
	static Class FeatureConfig = null;
	
    static {
        // Each lookup has its own try, so a missing telephony class does not stop the
        // feature-configuration lookup.
        try {
			CPTelephonyManager = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
		} catch (Exception e) {
          Log.e(TAG, "ClassNotFoundException"+e);
		}
        try {
        	FeatureConfig = Class.forName("com.zenlalio.android.feature.FeatureConfig");
		} catch (Exception e) {
          Log.e(TAG, "ClassNotFoundException"+e);
		}
    }
	
    // Returns the helper's preferred phone index. It returns 0 when the class, constructor or
    // method is missing, when the call throws, or when the call returns null; in that last case
    // unboxing throws a NullPointerException, which is caught before PhoneId is assigned.
    public static int CPTelephonyManager_getPreferredPhoneId(Context context) {

	      int PhoneId = 0;
	      try {
				
		      // A new helper instance is built on every call from its Context constructor; nothing
		      // is cached between calls.
		      Constructor CPTelephonyManagerClass = CPTelephonyManager.getDeclaredConstructor(Context.class);
		     
		      Object gcl = CPTelephonyManagerClass.newInstance(context);
		      // getDeclaredMethod finds only methods declared on the class itself, not inherited
		      // ones; setAccessible allows a non-public method to be invoked.
		      Method activateDM = CPTelephonyManager.getDeclaredMethod("getPreferredPhoneId");
		      activateDM.setAccessible(true);
		      PhoneId = (Integer) activateDM.invoke(gcl);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
				e.printStackTrace();
			}
		  return PhoneId;
    }
	
	// Returns the helper's device identifier for the given phone index, or null on any failure
	// caught below. A null PhoneId cannot fill the int parameter, so invoke throws
	// IllegalArgumentException, which is caught and yields null.
	public static String CPTelephonyManager_getDualDeviceId(Context context,Integer PhoneId) {

	      String DualDeviceId=null;
	      try {
				
		      Constructor CPTelephonyManagerClass = CPTelephonyManager.getDeclaredConstructor(Context.class);
		     
		      Object gcl = CPTelephonyManagerClass.newInstance(context);
		      // Integer.TYPE matches a parameter declared as primitive int; invoke unboxes PhoneId
		      // to fit it.
		      Method activateDM = CPTelephonyManager.getDeclaredMethod("getDualDeviceId",Integer.TYPE);
		      activateDM.setAccessible(true);
		      DualDeviceId = (String) activateDM.invoke(gcl,PhoneId);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
				e.printStackTrace();
			}
		  return DualDeviceId;
    }
	
	// Same pattern as CPTelephonyManager_getDualDeviceId, returning the SIM serial number for the
	// given phone index, or null on failure.
	public static String CPTelephonyManager_getDualSimSerialNumber(Context context,Integer PhoneId) {

	      String DualSimSerialNumber=null;
	      try {
				
		      Constructor CPTelephonyManagerClass = CPTelephonyManager.getDeclaredConstructor(Context.class);
		     
		      Object gcl = CPTelephonyManagerClass.newInstance(context);
		      Method activateDM = CPTelephonyManager.getDeclaredMethod("getDualSimSerialNumber",Integer.TYPE);
		      activateDM.setAccessible(true);
		      DualSimSerialNumber = (String) activateDM.invoke(gcl,PhoneId);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
				e.printStackTrace();
			}
		  return DualSimSerialNumber;
    }
	
	
	// Same pattern, returning the operator name for the given phone index, or null on failure.
	public static String CPTelephonyManager_getDualNetworkOperatorName(Context context,Integer PhoneId) {

	      String DualNetworkOperatorName=null;
	      try {
				
		      Constructor CPTelephonyManagerClass = CPTelephonyManager.getDeclaredConstructor(Context.class);
		     
		      Object gcl = CPTelephonyManagerClass.newInstance(context);
		      Method activateDM = CPTelephonyManager.getDeclaredMethod("getDualNetworkOperatorName",Integer.TYPE);
		      activateDM.setAccessible(true);
		      DualNetworkOperatorName = (String) activateDM.invoke(gcl,PhoneId);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
				e.printStackTrace();
			}
		  return DualNetworkOperatorName;
    }
	
	// Same pattern, returning the helper's operator string for the given phone index, or null on
	// failure.
	public static String CPTelephonyManager_getDualNetworkOperator(Context context,Integer PhoneId) {

	      String DualNetworkOperator=null;
	      try {
				
		      Constructor CPTelephonyManagerClass = CPTelephonyManager.getDeclaredConstructor(Context.class);
		     
		      Object gcl = CPTelephonyManagerClass.newInstance(context);
		      Method activateDM = CPTelephonyManager.getDeclaredMethod("getDualNetworkOperator",Integer.TYPE);
		      activateDM.setAccessible(true);
		      DualNetworkOperator = (String) activateDM.invoke(gcl,PhoneId);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
				e.printStackTrace();
			}
		  return DualNetworkOperator;
    }
	
	// Same pattern with an int result. It returns 0 on failure, including a null result from the
	// call, so callers cannot tell a failure from a real 0.
	public static int CPTelephonyManager_getDualNetworkType(Context context,Integer PhoneId) {

	      int DualNetworkType=0;
	      try {
				
		      Constructor CPTelephonyManagerClass = CPTelephonyManager.getDeclaredConstructor(Context.class);
		     
		      Object gcl = CPTelephonyManagerClass.newInstance(context);
		      Method activateDM = CPTelephonyManager.getDeclaredMethod("getDualNetworkType",Integer.TYPE);
		      activateDM.setAccessible(true);
		      DualNetworkType = (Integer) activateDM.invoke(gcl,PhoneId);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPTelephonyManager_getDualDeviceId exception"+e);
				e.printStackTrace();
			}
		  return DualNetworkType;
  }
	
	// Reads the int setting named defName from a FeatureConfig built with its no-argument
	// constructor; context is not passed on. Returns 0 when the class is missing, the call fails
	// or the value is null.
	public static int CPFeatureConfig_getIntValue(Context context,String defName) {

	      int Value=0;
	      try {
				
		      Constructor FeatureConfigClass = FeatureConfig.getDeclaredConstructor();
		     
		      Object gcl = FeatureConfigClass.newInstance();
		      Method activateDM = FeatureConfig.getDeclaredMethod("getIntValue",String.class);
		      activateDM.setAccessible(true);
		      Value = (Integer) activateDM.invoke(gcl,defName);
			} catch (NoSuchMethodException e) {
	          Log.e(TAG, "CPFeatureConfig_getIntValue exception"+e);
			} catch (IllegalArgumentException | NullPointerException e) {
				  Log.e(TAG, "CPFeatureConfig_getIntValue exception"+e);
			} catch (IllegalAccessException e) {
				  Log.e(TAG, "CPFeatureConfig_getIntValue exception"+e);
			} catch (InvocationTargetException e) {
				  Log.e(TAG, "CPFeatureConfig_getIntValue exception"+e);
			} catch (InstantiationException e) {
				  Log.e(TAG, "CPFeatureConfig_getIntValue exception"+e);
				e.printStackTrace();
			}
		  return Value;
  }
	
	// Stores a string in security_pref and returns the result of commit(). commit writes
	// synchronously on the calling thread and returns true only when the value reached storage.
	public static boolean setSharedStringPrefValue(Context context, String key, String value) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	// Returns "" when the key is absent; a value stored under the key with a different type makes
	// getString throw ClassCastException.
	public static String getSharedStringPrefValue(Context context, String key) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_MULTI_PROCESS);
		return mSharedPref.getString(key, "");
	}
	public static boolean setSharedIntPrefValue(Context context, String key, int value) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	// Returns -1 for an absent key, which callers cannot tell apart from a stored -1.
	public static int getSharedIntPrefValue(Context context, String key) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_MULTI_PROCESS);
		return mSharedPref.getInt(key, -1);
	}
	// A null value throws NullPointerException when it is unboxed for putBoolean.
	public static boolean setSharedPrefBooleanValue(Context context, String key, Boolean value) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	// Returns false for an absent key.
	public static boolean getSharedPrefBooleanValue(Context context, String key) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_MULTI_PROCESS);
		return mSharedPref.getBoolean(key, false);
	}
	
	// Same as the three-argument boolean setter, but writes to the preference file called name
	// instead of security_pref.
	public static boolean setSharedPrefBooleanValue(Context context,String name, String key, Boolean value) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(name, PREFS_MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	// Reads a boolean from the file called name, or returns false when the key is absent.
	public static boolean getSharedPrefBooleanValue(Context context,String name, String key) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(name, PREFS_MODE_MULTI_PROCESS);
		return mSharedPref.getBoolean(key, false);
	}
	
	// A null value throws NullPointerException when it is unboxed for putLong.
	public static boolean setSharedPrefLongValue(Context context, String key, Long value) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	// Returns 0 for an absent key.
	public static long getSharedPrefLongValue(Context context, String key) {
		SharedPreferences mSharedPref;

		mSharedPref = context.getSharedPreferences(SECURITY_PREF, PREFS_MODE_MULTI_PROCESS);
		return mSharedPref.getLong(key, 0);
	}
	
}
