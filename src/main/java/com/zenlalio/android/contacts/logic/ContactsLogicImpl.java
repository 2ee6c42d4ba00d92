/*
 * Implements the contacts logic interface as a thin layer over the static LocalizeNative engine:
 * initialization, search localization, sort order and change notices are each forwarded to it. The
 * Context is used only by updateLocalizeInfo, to reach the content resolver. Because the native
 * side is static, every instance returned by getInstance drives the same engine state. For that
 * reason initialize must run before localize or getLocalizaString, and unInitialize must run after
 * the last such call.
 */
package com.zenlalio.android.contacts.logic;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.UserHandle;
import android.util.Log;

import com.zenlalio.android.contacts.filter.FilterChain;
import com.zenlalio.android.localize.LocalizeNative;
import com.zenlalio.android.localize.LocalizeResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContactsLogicImpl implements IContactsLogic{

	private Context context;
	//SMS columns
	private static final String COLUMN_ID 				= "_id";
	private static final String COLUMN_ADDRESS 			= "address";
	private static final String COLUMN_DATE 			= "date";
	private static final String COLUMN_PERSONAL			= "personal";
	private static final String COLUMN_PRIVATE			= "isprivate";
	private static final String STRING_NEW_LINE			= ";\n";
	private static final String STRING_COLON			= ": ";
	private static final String DEFAULT_TYPE			= "0";
	private static final String STR_TRUE				= "true";
	/**
	 * Call-type codes: 0 to 3 and 4 to 7 form two parallel sets of four, with 8 after them.
	 */
	public static final int CALL_TYPE_C_CALLED 		= 0;
	public static final int CALL_TYPE_C_RECEIVED 	= 1;
	public static final int CALL_TYPE_C_UNRECEIVED 	= 2;
	public static final int CALL_TYPE_C_REJECTED 	= 3;
	public static final int CALL_TYPE_G_CALLED 		= 4;
	public static final int CALL_TYPE_G_RECEIVED 	= 5;
	public static final int CALL_TYPE_G_UNRECEIVED 	= 6;
	public static final int CALL_TYPE_G_REJECTED 	= 7;
	public static final int CALL_TYPE_TEMP		 	= 8;
	private static final int MMS_HISTORY_SEND		= 5;
	private static final int SMS_HISTORY_READ 		= 3;
	private static final int SMS_HISTORY_SEND 		= 4;
	private static final int MAIL_HISTORY_SEND_OK 	= 3;
	private static final int DB_CALL_UNRECEIVED 	= 3;
	private static final int DB_CALL_REJECTED 		= 4;
	private static final int DB_CALL_TEMP		 	= 5;
	private static final int CALL_STRUCT_IMAGE_TYPE	= 3;
	private static final int CALL_STRUCT_DATETIME 	= 4;
	private static final int CALL_STRUCT_LENGTH 	= 4;
	private static final int CALL_STRUCT_TYPE 		= 3;
	private static final int SMS_STRUCT_LENGTH 		= 4;
	private static final int SMS_STRUCT_TYPE 		= 3;
	private static final int MAIL_STRUCT_LENGTH 	= 4;
	private static final int MAIL_STRUCT_TYPE 		= 3;
	private static final int MAX_HISTORY_RECORD 	= 99;
	private static final int PHONE_NUMBER_MAX_LENGTH = 32;
	private static final int CARDPHONE_LIMIT_LENGTH = 20;
	private static final int CARDEMAIL_LIMIT_LENGTH = 40;
	private static final int MAX_APPLAY_SUM 		= 10;
	private static final int DELETE_SELECTED 		= 0;
	private static final int DELETE_ALL 			= 1;
	private static final int DELETE_ALL_FOLLOWING 	= 2;
	private static final int MAIL_SIZE_KYTE 		= 1000;
	private static final int UPDATE_CONTACTS_PRIVATE_SLEEP_TIME = 100;
	private static final String MMS_SMS_FOLDERS_URI	 = "content://mms-sms/folders";
	private static final String MMS_SMS_URI 	 = "content://mms-sms/itemInfo";
	private static final String EMAIL_URI 	 = "content://com.android.email.provider.mail/records";
	private static final String CALL_LOG_URI = "content://call_log/callsstat";
	private static final int MAX_RECORD_SUM 	 = 199;
	private static final int CALL_HISTORY_MAX_LENGTH = 5;

	private static final String  INSTANCES_ALL		 	= "instances/all";
	/**
	 * 构造方法
	 * @param context
	 */
	private ContactsLogicImpl(Context context){
		this.context = context;
	}

	/**
	 * 获取实例
	 * @param context 上下文
	 * @return 实例，context为空时返回null
	 */
	public static IContactsLogic getInstance(Context context){
		// A null context yields null rather than an object whose updateLocalizeInfo would fail, so
		// callers must check the result.
		if(context == null){
			return null;
		}
		// Each call builds a new object; no instance is cached.
		return new ContactsLogicImpl(context);
	}

	@Override
	public void initialize(String language) throws ContactException{
		// The calling user's id, or 0 when the reflective lookup fails, is handed to the native
		// engine before the engine is initialized.
		int privateGuid = getUserId();
		// Building a string and parsing it back widens the int to a long; for example, user 10
		// becomes 10L.
		LocalizeNative.setSystemUserNumber(Long.parseLong(""+privateGuid));
		LocalizeNative.initialize(0);
		// Every initialize resets the sort type to 1, so a sort type chosen through setSortType
		// must be applied again after re-initializing.
		LocalizeNative.setSortType(1);
	}

	@Override
	public void unInitialize() throws ContactException{
		LocalizeNative.unInitialize();
	}

	@Override
	public boolean addWordToInputMethod(String name)
			throws ContactException {
		// Always reports false and writes nothing to any input method.
		return false;
	}

	@Override
	public LocalizeResult localize(LocalizeResult localizeSrc,
			FilterChain filterChain, String filterEx, int nFonetype) {
		// Logs a millisecond timestamp under the tag TEST on each call, then returns the native
		// result unchanged, which per the interface may be null.
		Log.d("TEST", "doLocalize at: "+System.currentTimeMillis());
		return LocalizeNative.localize(localizeSrc, filterChain, filterEx, nFonetype);
	}
	
	@Override
	public String getLocalizaString(String name, int fontType,	 String searchStr) {
		return LocalizeNative.getLocalizaString(name, fontType, searchStr);
	}
    
	@Override
	public void setSortType(int sortType) {
		LocalizeNative.setSortType(sortType);
	}

	public void updateLocalizeInfo(){
		ContentValues values = new ContentValues();
		// The ContentValues are empty, so only the insert call itself reaches the provider at this
		// path, carrying no data.
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/NotifyFlushMem"), values);
	}
	
	public String getLocalizaString(String name){
		// Calls the native getLocalizeChars, unlike the three-argument overload, which calls
		// getLocalizaString with a font type and a flag.
		return LocalizeNative.getLocalizeChars(name);
	}

	public void notifyContactsChange(String type){
		// The native call takes no arguments, so the type string does not change what is notified.
		LocalizeNative.notifyContactsChange();
	}
	
	// 通过反射调用隐藏的 UserHandle.getCallingUserId()，失败时返回0
	private int getUserId() {
		int userId = 0;
		try {
			Class<?> clazz = Class.forName("android.os.UserHandle");
			// getCallingUserId is looked up by reflection; because it is static, invoke ignores
			// the receiver it is given, here the Class object.
			Method getUserId = UserHandle.class.getDeclaredMethod("getCallingUserId");
			Object usreObject = getUserId.invoke(clazz);
			userId = (Integer) usreObject;
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (ClassNotFoundException e) {
			// Only ClassNotFoundException prints a stack trace; every other caught failure leaves
			// userId at 0 without any output.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		}

		return userId; 
	} 
	
}
