/*
 * Shows a password dialog that confirms the signed-in user before a logout, a relogin or a plain
 * password check, and picks among the three by the launching intent's action. initialize builds
 * the dialog. For a temporary account it sends the stored password at once; otherwise the OK
 * button passes the typed password to handleClickOKEvent. doLogout, doRelogin and doAuthenticate
 * each read their ids from the intent extras, show progress and call the web API. On result code 0
 * they close any dialog they were given and finish with a result; any other code is shown in the
 * error prompt.
 */
package com.zalrelor.uac.android.api.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.view.basic.dialog.DialogUtil;
import com.zalrelor.uac.android.api.view.basic.BasicActivity;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

public class AuthenticateActivity extends BasicActivity
{

	private static final String TAG = "AuthenticateActivity";

	/**
	 * Stored login record from the provider, read in initialize; its user decides the
	 * temporary-account path and its pwd is sent without asking.
	 */
	private RTKTEntity mRTKTEntity;

	private View mView = null;

	private TextView mFindpwd = null;

	private TextView mAccount = null;

	private EditText mInputPassword = null;

	/**
	 * Every request path reports here, both the empty-password case and server result codes, so
	 * initialize looks it up before any request is made.
	 */
	TextView mErrorPrompt = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LOG.d(TAG, "on create ...");

		super.onCreate(savedInstanceState, null, null, null);

		// These values are only logged here; each request method reads the extras from the intent
		// again when it runs.
		String action = getInputAction();
		String appId = KVUtils.get(getIntent(), "appId");
		String account = KVUtils.get(getIntent(), "username");
		String uid = KVUtils.get(getIntent(), "uid");

		initialize(account);

		LOG.i(TAG, "[action:" + action + "][appId:" + appId + "][account:" + account + "][uid:" + uid + "] on create done ...");
	}

	public void initialize(String account)
	{
		// The orientation picks which variant of the layout crMgmt returns.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		mView = crMgmt.getLayout("uac_sdk_authenticate", isLandscape);

		// Views are found by tag, so the layout must carry these exact tag strings or these fields
		// end up null.
		mAccount = (TextView) mView.findViewWithTag("uac_authenticate_account");
		mInputPassword = (EditText) mView.findViewWithTag("uac_authenticate_input_password");
		mFindpwd = (TextView) mView.findViewWithTag("uac_authenticate_findpwd");
		mErrorPrompt = (TextView) mView.findViewWithTag("uac_authenticate_error_prompt");

		
		String prompt = L10NString.getString("uac_logout_prompty_body", account);

		beautyTextView(mAccount, prompt);

		// Starts the error prompt red with empty text and no click listener; showPrompt writes
		// into it later.
		beautyColorTextView(mErrorPrompt, "#FF0000", false, "", null);

		String content = L10NString.getString("umgr_whether_forget_password_ornot");

		beautyColorTextView(mFindpwd, "#007dc4", true, content, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				doFindpwd();
			}

		});

		AlertDialog.Builder builder = buildAlertDialog(this);
		builder.setTitle(L10NString.getString("uac_logout_title")).setView(mView);
		
		// A missing record gives an empty user name, so the temporary-account test runs on an
		// empty string rather than on null.
		mRTKTEntity = getProvider().getRTKT();

        String user = mRTKTEntity != null? mRTKTEntity.getUser() : "";
        
        boolean isTmpUser = ValidUtils.isTemporaryAccount(user);
         
        if (isTmpUser) 
        {
			
			String pwd = mRTKTEntity.getPwd();

			String action = getInputAction();
			// temporary accounts use the stored password without asking
			if (TextUtils.empty(pwd)) 
			{
				// An empty stored password is reported with code 1003, the same code an empty
				// typed password gets in handleClickOKEvent.
				showPrompt(mErrorPrompt, 1003);
			}
			else if (TextUtils.equal(action, "com.zalrelor.uac.LOGOUT")) 
			{
				
				// The dialog is passed as null here because it has not been created yet; the
				// callbacks skip dismiss for null. This path adds no OK button, so the only button
				// the user gets is Cancel.
				doLogout(null, pwd);
			} 
			else if (TextUtils.equal(action, "com.zalrelor.uac.LOGIN"))
			{
				
				doRelogin(null, pwd);
			} 
			else if (TextUtils.equal(action, "com.zalrelor.uac.AUTHENTICATE")) 
			{
				
				doAuthenticate(null, pwd);
			}

		} 
		else 
		{
			
			// Only accounts that are not temporary get the password hint and an OK button.
			beautyEditText(mInputPassword, L10NString.getString("umgr_please_input_password"), null);

			builder.setPositiveButton(L10NString.getString("uac_dialog_ok"), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					handleClickOKEvent(dialog);
				}
			});

		}
		
		// Cancel is added on both paths; it closes the dialog and then finishes the activity
		// through handleCancelOnFinish.
		builder.setNegativeButton(L10NString.getString("uac_dialog_cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
				dialog.dismiss();
				handleCancelOnFinish();
			}
		});

		// Not cancelable, so the back key does not close it; it closes only through a button or a
		// successful request.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		
		DialogUtil.showPopupDialog(dialog);

	}

	/**
	 * An empty password is refused before the action is checked. Otherwise the action picks the
	 * request, and any other action, such as the empty string from getInputAction, shows code 1,
	 * which StringResource maps to umgr_rcode_fail.
	 */
	final void handleClickOKEvent(DialogInterface dialog)
	{
		String password = mInputPassword.getText().toString();
		String action = getInputAction();

		if (TextUtils.empty(password)) 
		{
			showPrompt(mErrorPrompt, 1003);
		}
		else if (TextUtils.equal(action, "com.zalrelor.uac.LOGOUT"))
		{
			
			doLogout(dialog, password);
		} 
		else if (TextUtils.equal(action, "com.zalrelor.uac.LOGIN"))
		{
			
			doRelogin(dialog, password);
		} 
		else if (TextUtils.equal(action, "com.zalrelor.uac.AUTHENTICATE")) 
		{
			
			doAuthenticate(dialog, password);
		}
		else {
			
			showPrompt(mErrorPrompt, 1);
		}

	}

	/**
	 * Checks the password against the uid, username and appId extras. Success finishes with no
	 * result bundle; failure keeps the dialog open and shows the server code.
	 */
	private void doAuthenticate(final DialogInterface dialog, String password)
	{
		
		final String uid = KVUtils.get(getIntent(), "uid");
		final String account = KVUtils.get(getIntent(), "username");		
		final String appId = KVUtils.get(getIntent(), "appId");	


		
		showProgress(true);

		getWsApi().checkPassword(uid, account, password, appId, new BasicWsApi.OnCommonListener()
		{

			@Override
			public void onDone(int rcode)
			{
				// dismiss show progress marks
				showProgress(false);
				
				LOG.i(TAG, "[uid:" + uid + "][account:" + account + "][appId:" + appId + "] check password callback(" + rcode + ")");

				if (rcode == 0) 
				{
					// dismiss dialog
					if(dialog != null)
					{
						
						dialog.dismiss();
					}

					handleResultOnFinish(null);

				} 
				else 
				{
					
					showPrompt(mErrorPrompt, rcode);
				}

			}

		});

	}

	/**
	 * Sends the logout with the tkt extra and the password; on code 0 it closes any given dialog
	 * and finishes with no result data.
	 */
	private void doLogout(final DialogInterface dialog, String password)
	{
		// logout
		final String uid = KVUtils.get(getIntent(), "uid");
		final String tkt = KVUtils.get(getIntent(), "tkt");	
		final String appId = KVUtils.get(getIntent(), "appId");	


		
		showProgress(true);

		getWsApi().logout(uid, tkt, password, appId, new BasicWsApi.OnCommonListener()
		{

			@Override
			public void onDone(int rcode)
			{
				// Progress is cleared before the code is checked, so it goes away on both success
				// and failure.
				showProgress(false);

				LOG.i(TAG, "[uid:" + uid + "][appId:" + appId + "] logout callback(" + rcode + ")");

				if (rcode == 0) 
				{
					// dismiss dialog
					if(dialog != null)
					{
						
						dialog.dismiss();
					}
					
					handleResultOnFinish(null);

				}
				else
				{
					showPrompt(mErrorPrompt, rcode);
				}

			}

		});
	}

	/**
	 * The only request that returns data: on success the new rtkt is bundled with uid and username
	 * and passed to handleResultOnFinish.
	 */
	private void doRelogin(final DialogInterface dialog, String password)
	{
		final String account = KVUtils.get(getIntent(), "username");	
		final String uid = KVUtils.get(getIntent(), "uid");
		final String appId = KVUtils.get(getIntent(), "appId");	

		showProgress(true);

		getWsApi().relogin(account, uid, password, appId, new BasicWsApi.OnReloginListener() 
		{

			@Override
			public void onDone(int rcode, String rtkt) 
			{
				showProgress(false);

				LOG.i(TAG, "[account:" + account + "][uid:" + uid + "][appId:" + appId + "] relogin callback("
						+ rcode + ")");

				if (rcode == 0) 
				{
					// dismiss dialog
					if(dialog != null)
					{
						
						dialog.dismiss();
					}
					
					// save the result
					Bundle bundle = new Bundle();
					KVUtils.put(bundle, "uid", uid);
					KVUtils.put(bundle, "rtkt", rtkt);
					KVUtils.put(bundle, "username", account);

					handleResultOnFinish(bundle);

				} 
				else 
				{
					showPrompt(mErrorPrompt, rcode);
				}

			}

		});

	}

	/**
	 * Opens the password-recovery screen over this one. A failure to start it is only logged and
	 * the dialog stays as it is; SINGLE_TOP reuses an instance already at the top instead of
	 * stacking another.
	 */
	final void doFindpwd()
	{
		
		try 
		{
			Intent intent = new Intent(this, FindpwdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
		}
		catch (Throwable e)
		{
			
			LOG.e(TAG, "start findpwd activity failed(Exception)", e);
		}
	}

	
	/**
	 * Returns an empty string when there is no intent; otherwise it returns the intent's action,
	 * which may itself be null.
	 */
	private String getInputAction()
	{
		
		Intent intent = getIntent();
		
		return (intent != null) ? intent.getAction() : "";
	}
}
