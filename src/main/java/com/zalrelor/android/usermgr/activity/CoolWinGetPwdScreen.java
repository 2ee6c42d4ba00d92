/*
 * Lets the user request a password reset by entering a phone number or an e-mail address. onCreate
 * wires the views and listeners. The button handler validates the entry, stores a retrieval type,
 * shows a spinner and passes the activity itself to a new CUserController, which reads the entry
 * back through getUserName and getRegisterType. actionFinish then dismisses the spinner and either
 * navigates away and finishes, or shows an error and keeps the screen open. Every message goes
 * through one shared custom toast whose text view is reset before each show.
 */
package com.zalrelor.android.usermgr.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.SuggestAdapter;

import java.util.ArrayList;

/**
 * Password retrieval screen. It hands itself to CUserController.request(..., CDataDefine.REQ_GETPASSWORD) as an
 * IAccountScreen, and actionFinish handles the result code. Only getUserName and getRegisterType
 * return data; the other getters return null.
 */
public class CoolWinGetPwdScreen extends AccountAuthenticatorActivity implements IAccountScreen {
	
	/**
	 * Scroll offsets, in pixels, used when the account field is tapped; onCreate picks one of them
	 * by screen density.
	 */
	protected static final int LPI_MOVEHEIGHT = 105;
	protected static final int MPI_MOVEHEIGHT = 203;
	protected static final int XPI_MOVEHEIGHT = 303;
	private TextView toastView;
	private int textminSize;
	private int textmaxSize;
	private Toast toast;
	LinearLayout mLinearLayout; 
	private String mRetriveType;
    private TextView actionDisplay;
    private AutoCompleteTextView getPwdUserId;
    private Button getPwdBtn;
    private ScrollView scrollView;
    private ProgressDialog progressDialog;
    private Button webButton;
    /**
     * Starts at the medium value, but every branch of the density check in onCreate overwrites it.
     */
    private int moveheight = MPI_MOVEHEIGHT;

    /**
     * Any bitmaps held here are recycled, and the list is cleared and released, in onDestroy.
     */
    ArrayList<Bitmap> btimaps = new ArrayList<Bitmap>();
    /**
     * Comes from the fromtype extra; the value userinfo stops actionFinish from opening the login
     * screen after an e-mail reset.
     */
    private String fromType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.umgr_getpwdscreen);
        actionDisplay = (TextView)findViewById(R.id.coolwin_getpwd_screen_action_display);
      
        getPwdUserId = (AutoCompleteTextView) findViewById(R.id.coolwin_getpwd_userid);

		//自动填充账号
		Intent intent = getIntent();
		// A flag extra prefills the account field and puts the cursor at its end, so the user can
		// edit or submit at once.
		String flag = intent.getStringExtra("flag");
		fromType = intent.getStringExtra("fromtype");
		if(flag!=null){
			getPwdUserId.setText(flag);
			getPwdUserId.requestFocus();
			Selection.setSelection(getPwdUserId.getText(),getPwdUserId.getText().length());
		}

        getPwdUserId.setAdapter(new SuggestAdapter(this, R.layout.umgr_auto_list_item));

        getPwdBtn = (Button) findViewById(R.id.coolwin_getpwd_button);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
        // The dialog is cancelable, so Back can close the spinner while the request is pending;
        // actionFinish dismisses it only if it is still showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.getting_password));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Exact densities use fixed values. Any other density scales the 320 dpi values with
        // integer division; for example, 480 dpi gives moveheight 303*480/320 = 454 and text sizes
        // 45 and 48.
        if(dm.densityDpi == 160){
			moveheight = LPI_MOVEHEIGHT;
			textminSize = 12;
			textmaxSize = 15;
		}else if(dm.densityDpi == 240){
			moveheight = MPI_MOVEHEIGHT;
			textminSize = 18;
			textmaxSize = 21;
		}else if(dm.densityDpi == 320){
			moveheight = XPI_MOVEHEIGHT;	
			textminSize = 30;
			textmaxSize = 32;
		}else{
			moveheight = XPI_MOVEHEIGHT*dm.densityDpi/320;
			textminSize = 30*dm.densityDpi/320;
			textmaxSize = 32*dm.densityDpi/320;
		}
		
		// One toast and one framed, white-text view are built here and reused by every message, so
		// each caller sets the toastView text, then the view and duration, then shows the toast.
		toast = new Toast(this);
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setBackgroundResource(android.R.drawable.toast_frame);
        toastView = new TextView(this);
        toastView.setTextColor(Color.WHITE);
        mLinearLayout.addView(toastView);
        
        getPwdUserId.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(scrollView != null){
					// smoothScrollTo takes an absolute position, so repeated taps land at the same
					// offset instead of scrolling further.
					scrollView.smoothScrollTo(0,moveheight);
				}
				
			}
        });

		getPwdUserId.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the action to the default handling after the keyboard is
				// hidden.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getPwdUserId.getWindowToken(), 0);
				}
				return false;
			}
        });

        
        getPwdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	System.currentTimeMillis();

	            	// An empty field shows a prompt and sends nothing.
	            	if(getPwdUserId == null || getPwdUserId.length() == 0) {
	            		toastView.setText(getString(R.string.input_username));
						toast.setView(mLinearLayout);
	                    toast.setDuration(Toast.LENGTH_LONG);
	                    toast.show();
	                	return;
	            	}
	            	
		        	String sessionId = AndroidLoginInfo.getInstance(CoolWinGetPwdScreen.this).getSessionId();
					String phone = AndroidLoginInfo.getInstance(CoolWinGetPwdScreen.this).getUserName();
					boolean isOK = false;
					// An entry that is not an e-mail address must pass the phone check. A valid
					// phone number always reaches the request with type 3, and anything else gets
					// the invalid-username toast.
					if (!MatchUtils.isEmail(getPwdUserId.getText().toString())){	
						if(MatchUtils.isPhone(getPwdUserId.getText().toString())){
							isOK = true;
							if(!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(phone)){
							}else{
								isOK = true;
							}
							
							if(isOK){
				        		// Type 3 marks a phone retrieval; actionFinish reads it back
				        		// through getRegisterType to send the user to
				        		// CoolWinSetNewPwdScreen.
				        		mRetriveType = String.valueOf(3);
				        		progressDialog.show();
				        		CUserController loginCtroller = new CUserController(getApplicationContext());
					    		// Each request uses a fresh controller, with allocHandler called
					    		// before request.
					    		loginCtroller.allocHandler();	  
					    		loginCtroller.request(CoolWinGetPwdScreen.this, CDataDefine.REQ_GETPASSWORD);
							}
						}else{
							toastView.setText(getString(R.string.invalid_username));
							toast.setView(mLinearLayout);
			                toast.setDuration(Toast.LENGTH_LONG);
			                toast.show();
						}

					}else{
						// For an e-mail entry, when a stored session id and a stored user name
						// both exist, the entry must equal that name exactly; otherwise the user
						// is told to enter the current account and no request goes out. With no
						// stored session, any address is accepted.
						isOK=true;
						if(!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(phone)){
							if(!phone.equals(getPwdUserId.getText().toString())){
					        	isOK = false;
								toastView.setText(getString(R.string.input_your_current_account));
								toast.setView(mLinearLayout);
				                toast.setDuration(Toast.LENGTH_LONG);
				                toast.show();
							}else{
								isOK = true;
							}
						}else{
							isOK = true;
						}
						
						if(isOK) {
			        		// Type 2 marks an e-mail retrieval.
			        		mRetriveType = String.valueOf(2);
			        		progressDialog.show();
			        		CUserController loginCtroller = new CUserController(getApplicationContext());
				    		loginCtroller.allocHandler();	  
				    		loginCtroller.request(CoolWinGetPwdScreen.this, CDataDefine.REQ_GETPASSWORD);
						}
					}
            }

        });
        

		
    }
    


    /**
     * The progress dialog is dismissed on every outcome. Code 0 is success and 1102 means the account
     * does not exist. Any other code shows retMsg as given.
     */
    public void actionFinish(int req,int iCode,String retMsg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    	
        // On success with type 3, the entered number goes as telNumber to the new-password screen.
        // For any other type, the login screen opens with the same extra unless fromType is
        // userinfo. In both cases the toast is shown and the screen finishes.
        if (iCode == 0) {
        	if (String.valueOf(3).equals(getRegisterType())){ 
    			toastView.setText(getString(R.string.getpassword_phone_done));
				Intent i = new Intent(CoolWinGetPwdScreen.this,CoolWinSetNewPwdScreen.class);
				i.putExtra("telNumber",getPwdUserId.getText().toString());
				startActivity(i);
        	}else{
    			toastView.setText(getString(R.string.getpassword_done));
    			
    			if(TextUtils.isEmpty(fromType) || !fromType.equals("userinfo")){
					Intent i = new Intent(CoolWinGetPwdScreen.this,AndroidLoginScreenEx.class);
					i.putExtra("telNumber",getPwdUserId.getText().toString());
					startActivity(i);
    			}
        	}
            
            toast.setView(mLinearLayout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();

    	    finish();
    	} else if (iCode == 1102) {// 账号不存在
			toastView.setText(getString(R.string.nofindaccount));
			toast.setView(mLinearLayout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
		} else {
			toastView.setText(retMsg);
			toast.setView(mLinearLayout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
    	}
    }

	public String getPassWord() {
		return null;
	}

	public String getUserName() {
		// The entry is lower-cased with the default locale before the controller reads it.
		return getPwdUserId.getText().toString().toLowerCase();
	}
	public String getNewPassWord() {
		return null;
	}

	public CUserData getUserdata() {
		return null;
	}

	public String getActivityCode() {
		return null;
	}

	public String getActivityType() {
		return null;
	}
	
	protected void onDestroy() {   
    	super.onDestroy();
    	
    	// When the dialog is still showing, it is dismissed and the reference is dropped.
    	if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}

    	 
    	// 释放bitmap
    	for(Bitmap bitMap : btimaps){
    		// Null and already recycled entries are skipped.
    		if (bitMap != null && !bitMap.isRecycled()) {
    			bitMap.recycle();
    		}
    	}

    	if(btimaps!=null){
    		btimaps.clear();
    		btimaps = null;
    	}
    	
    	
        }
    
	public String getActivityEx() {
		return null;
	}

	public String getSession() {
		return null;
	}
	public String getVidateCode() {
		return null;
	}

	public String getRegisterType(){	
		// This is null until the button handler starts a request, then the string 3 for phone or 2
		// for e-mail.
		return mRetriveType;
	}

	public String getBindContent() {
		return null;
	}


	public String getLocalPath() {
		return null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
