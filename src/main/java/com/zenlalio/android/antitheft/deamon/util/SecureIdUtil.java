/*
 * Reads and changes the secure ID held in GuardBusiness's static guard fields, which act as shared
 * state rather than return values. Each method first calls GuardBusiness.readGuardInfo so those
 * fields match stored data before they are read or passed back.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;

public class SecureIdUtil {
    private static final String TAG = "SecureIdUtil";

    public static void setSecureId(Context context, String secureId) {
        GuardBusiness.readGuardInfo(context);
        // The freshly read mode and first number are passed back unchanged, so only the secure ID
        // changes. The second read makes the logged value the one actually stored.
        GuardBusiness.setSecureIdParam(context, GuardBusiness.mGuardMode, GuardBusiness.mGuardNum1, "", "", secureId);
        GuardBusiness.readGuardInfo(context);
        Log.i(TAG, "SecureIdUtil secureId = " + GuardBusiness.mSecureId);
    }

    public static String getSecureId(Context context) {
        GuardBusiness.readGuardInfo(context);
        return GuardBusiness.mSecureId;
    }

    public static void removeSecureId(Context context) {
        GuardBusiness.removeSecureId(context);
        GuardBusiness.readGuardInfo(context);
        Log.i(TAG, "removeSecureId :  mGuardMode = " + GuardBusiness.mGuardMode + ";mGuardNum1 = "
                + GuardBusiness.mGuardNum1 + ";mGuardContent = " + GuardBusiness.mGuardContent + ";mSecureId = "
                + GuardBusiness.mSecureId);
    }

    public static Boolean isHaveSecureId(Context context) {
        GuardBusiness.readGuardInfo(context);
        if (GuardBusiness.mSecureId != null && !TextUtils.isEmpty(GuardBusiness.mSecureId)) {
            return true;
        } else {
            return false;
        }
    }
}
