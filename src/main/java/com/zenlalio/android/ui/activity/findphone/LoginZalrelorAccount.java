/*
 * Signs the user in to a Zalrelor account and routes them to the next setup screen. onCreate
 * builds the Zalrelor2 client and wires the button to bindZalrelorAccount. On a successful login,
 * the result callback writes four account values to shared preferences and only then posts
 * MSG_HANDLER_UAC_LOGIN_SUCCESS. The handler reads the open id and session id back from those
 * preferences and starts FindPhoneService with them. The callback then reads the guard info and
 * finishes the activity, going to the device list if a guard number exists and to the add-number
 * screen if not.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.push.FindPhoneService;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;
import com.zenlalio.android.antitheft.util.SystemPropertyUtil;

/**
 * Logs in to the Zalrelor account and saves the returned ids to shared preferences. It then
 * starts push setup and moves on to the device list or to the add-number screen.
 */
public class LoginZalrelorAccount extends BaseActivity {

    private static final String TAG = "LoginZalrelorAccount";

    private Button loginCoolcloudbt = null;

    /**
     * Set to the application context in onCreate; the handler and the login callbacks use it for
     * toasts, preferences and the service start.
     */
    Context mContext;

    private String sessionId = null;

    private static final int MSG_HANDLER_UAC_REMOUNT_FAILE = 1001;

    private static final int MSG_HANDLER_UAC_LOGIN_SUCCESS = 1002;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows a long toast that the remote request failed.
            if (msg.what == MSG_HANDLER_UAC_REMOUNT_FAILE) {
                Toast.makeText(mContext, R.string.security_find_phone_uac_remout_req_failed,
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == MSG_HANDLER_UAC_LOGIN_SUCCESS) {
                Intent intent = new Intent();
                intent.setClass(mContext, FindPhoneService.class);
                // Reads the ids from preferences rather than from the login bundle, so they must
                // already be stored when this message is handled.
                String openId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                        "cooluac_open_id");
                String sessionId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                        "cooluac_session_id");
                intent.putExtra("cooluac_open_id", openId);
                intent.putExtra("cooluac_session_id", sessionId);
                // The action string tells FindPhoneService to fetch a secure id and initialise
                // push.
                intent.setAction("com.zenlalio.android.antitheft.deamon.action.obtainSecureIdAndInitPush");
                mContext.startService(intent);
            }
        };
    };

    private boolean guardstatus;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setBaseContentView(R.layout.security_find_phone_login_zalrelor);
        setActionBarTitle(R.string.security_title_open_guard);
        Log.i(TAG, "=====================LoginZalrelorAccount onCreate================");

        // The application context outlives this activity, so the client and handler can keep using
        // it after finish.
        mContext = getApplicationContext();
        mZalreLor2 = Zalrelor2.get(mContext, "YOUR_UAC_APP_ID",
                "YOUR_UAC_APP_KEY");

        loginCoolcloudbt = (Button) findViewById(R.id.security_button_login_zalrelor);

        // getExtras() must return non-null; this screen expects to be started with a "guardstatus"
        // extra.
        guardstatus = getIntent().getExtras().getBoolean("guardstatus");

        loginCoolcloudbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindZalrelorAccount();
            }
        });

    }

    final void bindZalrelorAccount() {

        // The login callbacks report one of three outcomes: result, cancel or error.
        mZalreLor2.login(mContext, null, null, new OnResultListener() {
            @Override
            public void onResult(Bundle data) {

                String appId = data.getString("appId");

                String openId = data.getString("uid");

                String account = data.getString("username");

                data.getString("accessToken");

                String coolSid = data.getString("tkt");

                // store uac
                FindphoneClassProxyUtil.setSharedStringPrefValue(mContext,
                        "cooluac_app_id", appId);
                FindphoneClassProxyUtil.setSharedStringPrefValue(mContext,
                        "cooluac_open_id", openId);
                FindphoneClassProxyUtil.setSharedStringPrefValue(mContext,
                        "cool_account", account);
                FindphoneClassProxyUtil.setSharedStringPrefValue(mContext,
                        "cooluac_session_id", coolSid);

                // Posted to the handler, so the service starts after this callback returns, while
                // the navigation below happens right away.
                Message msg = new Message();
                msg.what = MSG_HANDLER_UAC_LOGIN_SUCCESS;
                mHandler.sendMessage(msg);

                // Fills the static GuardBusiness.mGuardNum1 that the branch below checks.
                GuardBusiness.readGuardInfo(mContext);

                if (GuardBusiness.mGuardNum1 != null
                        && !TextUtils.isEmpty(GuardBusiness.mGuardNum1)) {

                    // A saved guard number means setup is done, so the device list opens with the
                    // new uid and session ticket.
                    Intent intent = new Intent(LoginZalrelorAccount.this, BindDeviceListActivity.class);
                    Bundle b = new Bundle();
                    b.putString("uid", openId);
                    b.putString("sid", coolSid);
                    // Marks that the device list was not opened from settings.
                    b.putBoolean("is_setting_start", false);
                    intent.putExtras(b);
                    startActivity(intent);

                    // Finishing removes the login screen from the back stack on both branches.
                    LoginZalrelorAccount.this.finish();
                } else {
                    // No guard number yet: enable anti-theft mode and the reboot password
                    SystemPropertyUtil.setSystemProperty("persist.sys.fangdaomode", "1");
                    // The add-number screen opens next so a guard number can be set.
                    SystemInterfaceReflection.setRebootPassEnable(true);
                    Intent intent = new Intent(LoginZalrelorAccount.this,
                            FindphoneRelativeAddNumActivity.class);
                    startActivity(intent);

                    LoginZalrelorAccount.this.finish();

                }
            }

            @Override
            public void onCancel() {
                // Cancel and error only log; the activity stays open so the user can press the
                // button again.
                Log.i(TAG, "Zalrelor login cancel");

            }

            @Override
            public void onError(ErrInfo error) {
                Log.i(TAG, "Zalrelor login error");
            }
        });
    }
}
