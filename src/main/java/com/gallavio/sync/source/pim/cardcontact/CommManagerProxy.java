/*
 * Static facade that picks one ICommManager when the class loads and forwards the three
 * card-contact calls to it. Below API 21 it uses CommManagerV4 if isNativePlatformPhone holds and
 * CommManagerV5 otherwise; from API 21 it always uses CommManagerV5. The choice needs the
 * ServiceManager class, which is loaded by name before commManager is set.
 */
package com.gallavio.sync.source.pim.cardcontact;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.internal.telephony.IIccPhoneBook;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.YLClassProxyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Proxy delegating to the ICommManager implementation chosen for the platform
 */
public class CommManagerProxy {

	/**
	 * Pointed to the implementation
	 */
	public static ICommManager commManager = null;
	
    private static final String TAG = "CommManagerProxy";
	
	
	/**
	 * Loaded by name through reflection and used to look up the "simphonebook" service.
	 */
	private static Class<?> ServiceManagerCls = null;

	static {
		// init ServiceManager class
		ServiceManagerCls = YLClassProxyUtil.loadClass("android.os.ServiceManager");
		// init commManager
		if(Build.VERSION.SDK_INT<21){
			if (isNativePlatformPhone()) {
				commManager = new CommManagerV4();
			} else {
				commManager = new CommManagerV5();
			}

		} else {
			commManager = new CommManagerV5();
		}				
	}

	/**
	 * Get numbers of card contacts, phoneId 2 for SIM2 card
	 */
	public static int getCardContactNum(Context context, int phoneId) {
		return commManager.getCardContactNum(context, phoneId);
	}

	/**
	 * Get all of sim card contact, phoneId 2 for SIM2 card
	 */
	public static List<CardContactBean> getAllCardContacts(Context context, int phondId) {
		return commManager.getAllCardContacts(context, phondId);
	}

	/**
	 * Get sim card contact data by phoneId and index, phoneId 2 for SIM2 card
	 */
	public static CardContactBean getCardContact(Context context, int phoneId, int index) {
		return commManager.getCardContact(context, phoneId, index);
	}

	/**
	 * Calls getService("simphonebook") through reflection and wraps the returned binder as an
	 * IIccPhoneBook. Each listed reflection failure is printed and gives null.
	 */
	public static IIccPhoneBook getIIccPhoneBook(){
		IIccPhoneBook mSimPhoneBook = null;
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

	/**
	 * True only when the phonebook service is found, the device passes the DeviceInfoUtil check
	 * and the phonebook exposes getDualAdnRecordsInEf(int, int), the call CommManagerV4 relies on.
	 * In every other case it returns false.
	 */
	static boolean isNativePlatformPhone() {
    	boolean isNative = false;
		IIccPhoneBook mSimPhoneBook = getIIccPhoneBook();
    	if(mSimPhoneBook==null) {
    		Log.i(TAG, "isNativePlatformPhone(): mSimPhoneBook is null");
    	} else {
    	    if(!DeviceInfoUtil.isYulongPhone()){
    	    	Log.i(TAG, "isNativePlatformPhone(): manufacturer is "+Build.MANUFACTURER);
    	    }else{
    			Method method=null;
				try {
					// getMethod searches public methods, including inherited ones; either
					// exception leaves method null, which makes the result false.
					method = mSimPhoneBook.getClass().getMethod("getDualAdnRecordsInEf",new Class[]{int.class, int.class});
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
    	    	if(method==null){
    	    		Log.i(TAG, "isNativePlatformPhone(): method gotten is null");
    	    	} else {
    	    		isNative = true;
    	    	}
    	    }
    	}
    	return isNative;
	}

}
