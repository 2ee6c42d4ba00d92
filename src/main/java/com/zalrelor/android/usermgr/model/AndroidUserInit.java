/*
 * Decides whether a user must log in and issues account requests. main refreshes device info and
 * loads AndroidCoolwindData. It then opens AndroidLoginScreen in a new task, passing the stored
 * phone number and launcher type, or reports success at once through the callback. logout,
 * modifyUserdata and modifyPassword each build a fresh CUserController and a CCommonScreen
 * carrying the request data and send it with a request code. disPos drops this singleton and the
 * device-info one.
 */
package com.zalrelor.android.usermgr.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.usermgr.activity.AndroidLoginScreen;
import com.zalrelor.android.usermgr.controller.CUserController;

public class AndroidUserInit {
   private static AndroidUserInit instance = null;
	public IUserCallback iCallback = null;
	private AndroidCoolwindData mcooldata = null;
	private Context context = null;
	private String mtelNumber ="";
	private String mlauncherModule ="";
	private AndroidUserInit(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * The first caller's context is kept as given until disPos, without conversion to the
	 * application context.
	 */
	public static AndroidUserInit getInstance(Context context){
		if (instance == null){
			instance = new AndroidUserInit(context);
		}
		return instance;
	}
	
	public String getTelNumber() {
		return mtelNumber;
	}

	public void setTelNumber(String telNumber) {
		this.mtelNumber = telNumber;
	}
	
	
	public String getLauncherType() {
		return mlauncherModule;
	}

	public void setLauncherType(String moduleType) {
		this.mlauncherModule = moduleType;
	}

	public static void disPos(){
		instance = null;
		
		AndroidDeviceInfo.dispose();
		AndroidLoginInfo.disPos();
	}
	
	public void main(Activity activity, IUserCallback callback){
		// Must run first because mcooldata is only assigned inside initInstance, and the session
		// check below reads it.
		initInstance();
		iCallback = callback;

		if (TextUtils.isEmpty(mcooldata.getSessionId())){
			Intent intent = new Intent(context, AndroidLoginScreen.class);
			intent.putExtra("telNumber", getTelNumber());
			intent.putExtra("LauncherModule", getLauncherType());
			// Needed because the stored context need not be an Activity; the activity argument is
			// not used.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else{
			if(iCallback != null){
				iCallback.responseResult(1, 0);
			}
		}
	}
	
	
	public void logout() {
		CUserController controller = new CUserController(context);
		controller.allocHandler();
		// Logout uses the literal request code 2, while the other requests use CDataDefine
		// constants.
		controller.request(new CCommonScreen(context), 2);
	}
	
	public void modifyUserdata(CUserData userdata) {
		CUserController controller = new CUserController(context);
		controller.allocHandler();
		CCommonScreen commonscreen = new CCommonScreen(context);
		commonscreen.setUserdata(userdata);
		controller.request(commonscreen, CDataDefine.REQ_MODIFYUSERDATA);
	}

	public void modifyPassword(String newpass, String oldpass) {
		CUserController controller = new CUserController(context);
		controller.allocHandler();
		CCommonScreen commonscreen = new CCommonScreen(context);
		commonscreen.setNewPassWord(newpass);
		commonscreen.setOldWord(oldpass);
		controller.request(commonscreen, CDataDefine.REQ_MODIFYPASSWORD);
	}
	
	private void initInstance(){
		AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(context);
		deviceinfo.initDeviceinfo();
		mcooldata = AndroidCoolwindData.getInstance(context);
		mcooldata.load();
	}
	
}
