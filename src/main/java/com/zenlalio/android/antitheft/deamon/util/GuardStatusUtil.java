/*
 * Reads and updates the guard status held in GuardBusiness's static fields; a write happens only
 * when the requested state differs from the stored one.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;

public class GuardStatusUtil {
	
	private static final String TAG = "GuardStatusUtil";
	
	public static void setGuardStatus(Context context ,String state){
		
		// readGuardInfo runs first so the comparison sees fresh fields, and a null stored status
		// always leads to a write. The write keeps the mode, first number and secure id, passes
		// two empty strings, then reloads and logs the result.
		GuardBusiness.readGuardInfo(context);
		// Only write when the stored status differs from the requested one
		if(GuardBusiness.mGuardStatus == null || !GuardBusiness.mGuardStatus.equals(state)){
			GuardBusiness.setGuardStatusParam(context, GuardBusiness.mGuardMode, GuardBusiness.mGuardNum1, "" ,"",
					GuardBusiness.mSecureId, state);
			GuardBusiness.readGuardInfo(context);
			Log.i(TAG, "writeSecureId : mGuardMode = " 
					+ GuardBusiness.mGuardMode + ";mGuardNum1 = " + GuardBusiness.mGuardNum1 
					+ ";mGuardContent = " + GuardBusiness.mGuardContent + ";mSecureId = " + GuardBusiness.mSecureId + ";mGuardStatus = " + GuardBusiness.mGuardStatus );
		}
	}
	 
	public static String getGuardStatus(Context context){
		GuardBusiness.readGuardInfo(context);
		return GuardBusiness.mGuardStatus;
	}

	
}
