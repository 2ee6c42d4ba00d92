/*
 * Adapts the IContactsLogic contract to the static UsersLocalizeNative library. Apart from
 * updateLocalizeInfo, which posts an empty insert to the contacts content provider through the
 * held Context, every method forwards its arguments to a native call and returns its result
 * unchanged. initialize loads the data file and then sets sort type 1, so a later setSortType call
 * replaces that default.
 */
package com.zenlalio.android.contacts.logic;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenlalio.android.contacts.filter.FilterChain;
import com.zenlalio.android.contacts.localize.LocalizeResult;
import com.zenlalio.android.contacts.localize.UsersLocalizeNative;

public class UsersLogicImpl implements IContactsLogic {

    final public static int CALL_TYPE_C_CALLED      = 0;
    final public static int CALL_TYPE_C_RECEIVED    = 1;
    final public static int CALL_TYPE_C_UNRECEIVED  = 2;
    final public static int CALL_TYPE_C_REJECTED    = 3;
    final public static int CALL_TYPE_G_CALLED      = 4;
    final public static int CALL_TYPE_G_RECEIVED    = 5;
    final public static int CALL_TYPE_G_UNRECEIVED  = 6;
    final public static int CALL_TYPE_G_REJECTED    = 7;
    final public static int CALL_TYPE_TEMP          = 8;

    private Context context;

    private UsersLogicImpl(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh instance on each call rather than a shared one, and returns null when
     * context is null, so callers must check the result before using it.
     */
    public static IContactsLogic getInstance(Context context) {
        IContactsLogic instance = null;
        if (context != null) {
            instance = new UsersLogicImpl(context);
        }
        return instance;
    }

    public void initialize(String dataFilePath) throws ContactException {
        UsersLocalizeNative.initialize(0, dataFilePath);
        UsersLocalizeNative.setSortType(1);
    }

    public void unInitialize() throws ContactException {
        UsersLocalizeNative.unInitialize();
    }

    public boolean addWordToInputMethod(String word) throws ContactException {
        // Always reports false, and the word is not passed anywhere.
        return false;
    }

    @Override
    public LocalizeResult localize(LocalizeResult inputDatas,
            FilterChain filterChain, String name, int searchType) {
        // Logs a timestamp under the tag TEST before each native search, giving a rough start time
        // for every call.
        Log.d("TEST", "doLocalize at: "+System.currentTimeMillis());
        return UsersLocalizeNative.localize(inputDatas, filterChain, name, searchType);
    }

    @Override
    public String getLocalizaString(String pyString, int num, String oldPhotoString) {
        return UsersLocalizeNative.getLocalizaString(pyString, num, oldPhotoString);
    }

    public void setSortType(int type) {
        UsersLocalizeNative.setSortType(type);
    }

    @Override
    public void updateLocalizeInfo() {
        // The insert carries an empty ContentValues, so the URI alone distinguishes the request.
        ContentValues contentValues = new ContentValues();
        context.getContentResolver().insert(Uri.parse("content://com.android.contacts/NotifyFlushMem"), contentValues);
    }

    @Override
    public String getLocalizaString(String oldPhotoString) {
        return UsersLocalizeNative.getLocalizeChars(oldPhotoString);
    }
    
    @Override
    public void notifyContactsChange(String contactIds) {
        UsersLocalizeNative.notifyContactsChange(contactIds);
    }
}
