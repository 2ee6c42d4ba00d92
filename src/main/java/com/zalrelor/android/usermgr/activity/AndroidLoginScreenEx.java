/*
 * An account-authenticator activity that never shows its own UI. onCreate reads intent extras,
 * initializes the controller if needed and loads stored user data. It then routes on the launch
 * module and type: it starts user initialization when no session id is stored, opens the
 * quick-login done screen, or goes to the sync home screen, and finally finishes itself.
 * responseResult turns an initialization result into navigation to the home screen. The
 * LoginScreen getters for username and password return the stored server id and session id.
 * onCreate joins the cooperation process status and onDestroy quits it.
 */
package com.zalrelor.android.usermgr.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidUserInit;
import com.zalrelor.android.usermgr.model.IUserCallback;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.controller.AndroidController;
import com.zalrelor.android.dao.configration.Configuration;
import com.gallavio.client.controller.AccountScreenController;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.client.ui.LoginScreen;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.util.HashMap;

public class AndroidLoginScreenEx extends AccountAuthenticatorActivity 
	                            implements LoginScreen, IUserCallback{
    
	/**
	 * Taken from the controller in onCreate; its credential-check-pending flag and the stored
	 * session id decide the early finish.
	 */
	private Configuration configuration = null;
    private EditText userField;
    private EditText passField;
    private EditText serverUrl;
    private Customization customization;
    private static final String TAG_LOG = "AndroidSignupScreen";
    /**
     * Holds the "LauncherModule" extra. Both onCreate and responseResult test it for "1", and
     * responseResult skips navigation in that case.
     */
    private String launcherModuleType;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        Intent intentTel = getIntent();
        String telNumber = intentTel.getStringExtra("telNumber");
        String type = intentTel.getStringExtra("type");
        launcherModuleType = intentTel.getStringExtra("LauncherModule");
        
        String authorType = intentTel.getStringExtra("Authentype");
        
        // Paired with the quit call in onDestroy, which uses a different tag string.
        CooperationProcessStatus.getInstance(this).join("AndroidLoginScreen->onCreate");
        
        //功能初始化
        if (!AndroidController.isInitialized()) {
            // The controller must be initialized before getInstance can supply configuration and
            // customization below.
            AppInitializer initializer = App.getInstance().getAppInitializer(getApplicationContext());
            initializer.initController();
        }
        AndroidController gc = AndroidController.getInstance();
        configuration = gc.getConfiguration();
        AndroidCoolwindData androidCoolwinData = AndroidCoolwindData.getInstance(getApplicationContext()); 
		androidCoolwinData.load();
    	//用户信息成功，直接结束
		if ((configuration.getCredentialsCheckPending() == false) && (!TextUtils.isEmpty(androidCoolwinData.getSessionId()))) {  
			// finish() does not return from onCreate, so the routing below still runs after this
			// call.
			finish();
		}
		
        customization = gc.getCustomization();
        
        //判断手机默认启动模块，1=注册sdk
        if (!TextUtils.isEmpty(launcherModuleType) && launcherModuleType.equals("1")) {
           //判断本地是否已经存在用户信息，防止重复请求
           AndroidCoolwindData coolwindata = AndroidCoolwindData.getInstance(getApplicationContext());
           coolwindata.load();
           if (TextUtils.isEmpty(coolwindata.getSessionId())) {  
        	   //判断本地是否存在用户信息，不存在则进行初始化用户信息操作
               AndroidUserInit androidInit = AndroidUserInit.getInstance(getApplicationContext());
               androidInit.setTelNumber(telNumber);
               androidInit.setLauncherType(launcherModuleType);
               // Passes this activity as both the context and the callback object.
               androidInit.main(this, this);
           }
        } else if (!TextUtils.isEmpty(type) && type.equals("quickLogin")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), EmailAndPhoneRegisterDoneActivity.class);
            String userAccount = "";
            // The map may be null, and then userAccount stays empty, which takes the else branch.
            HashMap<String, String> map = UserMgr.getUserMgr(getApplicationContext()).getUserInfo();
            if (map != null) {
                userAccount = map.get("userid");
            }
        	if (!TextUtils.isEmpty(userAccount)) {
                intent.putExtra("launchType", "quickLogin");
                intent.putExtra("account", userAccount);
				startActivity(intent);
        	} else {
                // This branch is reached only when launcherModuleType is not "1". Because (1, 0)
                // meets the success test in responseResult, the home screen opens even without a
                // stored account.
                responseResult(1, 0);
        	}
        } else {//默认启动Main模块
			//判断登录状态
        	try{
        		
        	AndroidCoolwindData coolwindata = AndroidCoolwindData.getInstance(getApplicationContext());
            coolwindata.load();
        	if (!TextUtils.isEmpty(coolwindata.getSessionId())) {
	            try {
					// An "Authenticator" request with an existing session skips navigation
					// entirely, and the activity just finishes.
					if(authorType == null || !authorType.equals("Authenticator")){
						 //跳转到首页。
			            Intent intent = new Intent();
			            intent.setClass(this, HomeSyncActivity.class);
			            // NEW_TASK is set because the activity finishes right after starting the
			            // home screen. SINGLE_TOP reuses an existing home instance on top of the
			            // stack.
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			            intent.putExtra("index", 1);//登录首页
			    		startActivity(intent);
					}
	            } catch (Exception e) {
	                Log.error(TAG_LOG, "Cannot show login screen", e);
	            }

            }
        	else{    	 //判断本地是否存在用户信息，不存在则进行初始化用户信息操作
        		   AndroidUserInit androidInit = AndroidUserInit.getInstance(getApplicationContext());
                    androidInit.setTelNumber(telNumber);
                    androidInit.main(this, this);
        	}
            
        	}catch (Exception e) {
        		
        		// Any failure while loading data or starting initialization is only logged.
        		// finish() below still runs.
        		Log.error(TAG_LOG, "Cannot initialize user data", e);
        	}
        }
        
        //视为关闭登录界面流程，以便不产生任何ui信息
        finish();
    }

    // -------------------------------------------------------------
    // LoginScreen methods
    // -------------------------------------------------------------
    public void initialize(AccountScreenController accountScreenController) {

    }

    public void disableSave() {

    }

    public void enableSave() {

    }

    public void enableCancel() {

    }

    public void disableCancel() {

    }
    public String getSyncUrl() {
        // Returns the configured sync address with an http scheme prepended.
        String ip=CDataDefine.getInstance().getSyncAddress(getApplicationContext());
        return "http://"+ip;
    }

    public void setSyncUrl(String originalUrl) {

        // Needs customization, which is assigned in onCreate, so this only works after onCreate.
        // Nothing is written when the sync URI is not editable.
        if (customization.syncUriEditable()) {
            serverUrl.setText(originalUrl);
        }
    }
    
	@Override
	public String getBindContent() {
		return null;
	}

	@Override
	public String getSessionId() {
		return null;
	}

	@Override
	public String getValidContent() {
		return null;
	}

	@Override
	public void actionFinish(int action, int code, String message, Bundle data) {
		
	}

    /**
     * Returns the stored server id, not a value typed by the user.
     */
    public String getUsername() {
        AndroidCoolwindData cooldata=AndroidCoolwindData.getInstance(this.getApplicationContext());
        return cooldata.getServerId();
    }

    public void setUsername(String originalUser) {

        userField.setText(originalUser);
    }

    public String getPassword() {

        // The stored session id serves as the password.
        AndroidCoolwindData cooldata=AndroidCoolwindData.getInstance(this.getApplicationContext());
        return cooldata.getSessionId();

    }

    public void setPassword(String originalPassword) {

        passField.setText(originalPassword);
    }

    public void addShowPasswordField(boolean actionEnabled) {

    }

    public Object getUiScreen() {

        // The activity itself is the UI object for the LoginScreen contract.
        return this;
    }

	@Override
	public void checkFailed() {
		
	} 
	
	//用户信息初始化结果进入下个操作
	public void responseResult(int msgWhat, int RetCode){
		// Result codes 1 and 28 count as success only with RetCode 0. For example, (28, 0) with an
		// empty launcher type opens the home screen, while (1, 5) or a launcher type of "1" does
		// nothing.
		if ((msgWhat == 1 || msgWhat == 28) && RetCode == 0) {
			if(TextUtils.isEmpty(launcherModuleType) || !launcherModuleType.equals("1")){
	            Intent intent = new Intent();
	            intent.setClass(this, HomeSyncActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
			}
		}		
	}

	@Override
	public void checkSucceeded() {
		
	}

	@Override
	public String getUserId_2() {
		// Returns the same server id as getUsername.
		AndroidCoolwindData cooldata=AndroidCoolwindData.getInstance(this.getApplicationContext());
        return cooldata.getServerId();
	}
	
	
	
	@Override
    protected void onDestroy() {
       
        super.onDestroy();
        // Matches the join made at the start of onCreate.
        CooperationProcessStatus.getInstance(this).quit("AndroidLoginScreen->onDestroy");
    }
	
	public void finishResult() {
	}
}
