/*
 * Guide screen for turning on protection, shown inside the base frame. When the launching intent
 * carries a non-empty uid, it stores that uid, the session id and the account in preferences under
 * cooluac_open_id, cooluac_session_id and cool_account. setRelativeNum then opens
 * FindphoneRelativeAddNumActivity and closes this screen.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;

public class FindPhoneOpenSecurity extends BaseActivity {

    private static final String TAG = "FindPhoneOpenSecurity";
    private String userId = null;
    private String sessionId = null;
    /**
     * Shadows BaseActivity's mContext; both fields end up holding the application context.
     */
    private Context mContext;

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.security_find_phone_guide);
        setActionBarTitle(R.string.security_title_open_guard);

        Log.i(TAG, "=====================FindPhoneOpenSecurity onCreate================");
        mContext = getApplicationContext();
        Intent i = getIntent();
        String uid = i.getStringExtra("uid");// userId
        String sid = i.getStringExtra("sid");// sessionId
        String account = i.getStringExtra("account");// logined account
        Log.i(TAG, "onCreate,userid = " + uid + ";sessionid = " + (sid != null ? "***" : null) + ";account = " + account);
        // Without a uid nothing is stored and any earlier values stay. With a uid, sid and account
        // are written as given, even when they are null.
        if (uid != null && !TextUtils.isEmpty(uid)) {
            FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, "cooluac_open_id", uid);
            FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, "cooluac_session_id", sid);
            FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, "cool_account", account);
        }
        Log.i(TAG, "oncreate userId = " + userId + ";sessionId = " + sessionId);
    }

    public void setRelativeNum() {
        Intent intent = new Intent(FindPhoneOpenSecurity.this, FindphoneRelativeAddNumActivity.class);
        startActivity(intent);
        // finish removes this guide from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }
}
