/*
 * Resolves Android resource ids from names such as "R.string.app_name" through the Context's
 * Resources.getIdentifier, returning 0 when the name, context or lookup fails; getStringByName
 * turns the id from getStringIdByName into text.
 */
package com.zalrelor.android.common.utils;

import android.content.Context;

import com.zalrelor.android.common.log.Log;

public final class ResUtil {

    private static final String TAG = "ResUtil";

    private static final String RES_TYPE_STRING = "string";

    public static int getResIdByFullName(Context context, String name) {

        int resId = 0;

        if (StringUtil.isNullOrEmpty(name) || !name.startsWith("R."))
            return resId;

        // For "R.drawable.icon" the type is part 1 ("drawable") and the entry name is the last
        // part ("icon"); fewer than three parts cannot hold both.
        String[] temp = name.split("\\.");
        if (temp.length < 3)
            return resId;

        String resName = temp[temp.length-1];
        String resType = temp[1];

        if (null == context) return resId;

        try {
            resId = context.getResources().getIdentifier(resName, resType, context.getPackageName());
        } catch (Exception e) {
            Log.error(TAG, "can't find resource :" + name, e);
        }
        return resId;
    }

    public static int getStringIdByName(Context context, String name) {
        int resId = 0;
        if (StringUtil.isNullOrEmpty(name))
            return resId;

        if(name.startsWith("R."+RES_TYPE_STRING)){
            // Strips the 9-character "R.string." prefix, so "R.string.app_name" becomes
            // "app_name"; a bare "app_name" is used as is.
            name = name.substring(9);
        }

        if (null == context) return resId;

        try {
            resId = context.getResources().getIdentifier(name, RES_TYPE_STRING, context.getPackageName());
        } catch (Exception e) {
            Log.error(TAG,"can't find resource :" + name, e);
        }
        return resId;
    }

    public static String getStringByName(Context context, String name) {
        int temp = getStringIdByName(context,name);

        // getIdentifier yields 0 for an unknown name, so a readable message is returned in place
        // of the missing text.
        if(temp<=0){
            return "ResUtil getStringByName resId not exist! resourceName is: "+name;
        }

        return context.getString(temp);
    }
}
