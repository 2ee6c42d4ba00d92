/*
 * Shows a numeric keypad screen that collects a password and checks it in one of two modes, chosen
 * by the "passStyle" intent extra. In mode "0" the password is checked on the device, either
 * through SystemInterfaceReflection or against the "password" entry in the "config" preferences.
 * In mode "1" an MD5 hash of the password is posted with stored app id, open id and access token
 * on a worker thread. jsonParser then turns the reply into a message for mHandler, which updates
 * the screen on the main thread. Both modes share errorTimes: a match ends the screen with result
 * 100, the fifth miss with 101, and the back key with 102.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zenlalio.android.antitheft.deamon.http.ServerHosts;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityPassword extends BaseActivity{

    private static final String TAG = "SecurityPassword";

    /**
     * Static, so every instance of this screen shares it; onCreate sets it to the application
     * context, and the listeners, isPassRight and passCheck use it for services and preferences.
     */
    static Context mContext;

    /**
     * Holds the outcome of the last local check in mode "0"; server checks in mode "1" report
     * through mHandler instead.
     */
    boolean mIsPassRight = false;

    /** 错误次数 **/
    int errorTimes = 0;
    
    private int emptyTimes = 0;

    private boolean mIsExisted = false;

    /**
     * "0" means local check and "1" means server check; any other value leaves the title, hint and
     * forget link unset and makes the confirm button ignore non-empty input.
     */
    String passStyle = null;

    /**
     * Message codes sent from jsonParser to mHandler; they carry the server verdict back from the
     * worker thread.
     */
    private static final int HANDLER_MSG_CLEARN_PASS_RIGHT = 14;
    private static final int HANDLER_MSG_CLEARN_PASS_WRONG = 15;
    /**
     * Last "rtncode" read from the server reply, or null when the reply was empty, not JSON or had
     * no such field.
     */
    private String isPassRight = null;

    TextView errorInfo = null;

    EditText inputPass =null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setBaseContentView(R.layout.security_find_phone_passwordsprotection_check_validate);

        /** 根据跳转提供的type，区分不同的进入模式 **/
        Intent intent = getIntent();
        // The extra must be present, because the equals calls here and in initSecurityPassword
        // dereference it directly.
        passStyle = intent.getStringExtra("passStyle");

        if (passStyle.equals("0")) {
            setActionBarTitle(R.string.security_find_phone_password_title);
        } else if (passStyle.equals("1")) {
            setActionBarTitle(R.string.security_findp_hone_security_pass_input_title);
        }

        setActionBarRightIVVisible();
        // Must run after passStyle is read, since the hint, the confirm action and the forget link
        // all branch on it.
        initSecurityPassword();
    }

    /**
     * Finds the keypad views, wires every digit key to append to inputPass, and sets the hint,
     * confirm action and forget link to suit the current mode.
     */
    private void initSecurityPassword() {

        inputPass = (EditText) findViewById(R.id.iput_password);
        errorInfo = (TextView) findViewById(R.id.remind_input_password);

        /** 数字按键初始化 **/
        ImageButton backspace = (ImageButton) findViewById(R.id.input_backspace);
        ImageButton securityone = (ImageButton) findViewById(R.id.security_one);
        ImageButton securitytwo = (ImageButton) findViewById(R.id.security_two);
        ImageButton securitythree = (ImageButton) findViewById(R.id.security_three);
        ImageButton securityfour = (ImageButton) findViewById(R.id.security_four);
        ImageButton securityfive = (ImageButton) findViewById(R.id.security_five);
        ImageButton securitysix = (ImageButton) findViewById(R.id.security_six);
        ImageButton securityseven = (ImageButton) findViewById(R.id.security_seven);
        ImageButton securityeight = (ImageButton) findViewById(R.id.security_eight);
        ImageButton securitynine = (ImageButton) findViewById(R.id.security_nine);
        ImageButton securityzero = (ImageButton) findViewById(R.id.security_zero);

        Button passwordcancelbt = (Button) findViewById(R.id.security_password_cancel_button);
        Button passwordenterbt = (Button) findViewById(R.id.security_password_login_button);

        /** 根据模式设置输入框的提示文字 **/
        if (passStyle.equals("0")) {
            inputPass.setHint(R.string.security_text_input_cool_guard_hint);

        } else if (passStyle.equals("1")) {
            inputPass.setHint(R.string.security_clean_info_pass_tip);
        }

        // Tapping the field toggles the soft keyboard, so the user can type as well as use the
        // on-screen keys.
        inputPass.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // 删除一个字符
        backspace.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                // Guards the empty field, where substring(0, -1) would throw; "123" becomes "12".
                if (i.length() > 0) {
                    String s = i.substring(0, i.length() - 1);
                    inputPass.setText(s);
                    // Puts the cursor after the last character again so the field's cursor stays
                    // at the end of the text.
                    inputPass.setSelection(inputPass.getText().length());
                }

            }
        });

        // 加1
        securityone.setOnClickListener(new OnClickListener() {

            // Each digit key rebuilds the text with its digit added at the end, for example "12"
            // plus "3" gives "123"; the nine keys below repeat this with their own digit.
            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "1";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加2
        securitytwo.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "2";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加3
        securitythree.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "3";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加4
        securityfour.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "4";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加5
        securityfive.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "5";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加6
        securitysix.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "6";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加7
        securityseven.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "7";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加8
        securityeight.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "8";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加9
        securitynine.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "9";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        // 加0
        securityzero.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String i = inputPass.getText().toString();
                i = i + "0";
                inputPass.setText(i);
                inputPass.setSelection(inputPass.getText().length());
            }
        });

        /** 清空输入框 **/
        passwordcancelbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the typed text; errorTimes and any shown error stay as they are.
                inputPass.setText("");
            }

        });

        /** 校验密码是否正确 **/
        passwordenterbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String password = inputPass.getText().toString();
                // Empty input shows the hint text as an error and is not counted as a wrong
                // attempt, so it never reaches isPassRight or the server.
                if(password.equals("")){
                    errorInfo.setText(R.string.security_text_input_cool_guard_hint);
                    errorInfo.setVisibility(View.VISIBLE);
                } else {
                    if (passStyle.equals("0")) {
    
                        /** 校验本地密码 */
                        mIsPassRight = isPassRight(password);
                        // On a match the typed password is returned to the caller under the
                        // "password" key with result code 100.
                        if (mIsPassRight) {
                            Intent data = new Intent();
                            data.putExtra("password", password);
                            setResult(100, data);
                            errorTimes = 0;
                            finish();
                        } else {
                            // Misses one and two show a fixed message, misses three and four show
                            // how many tries are left, and the fifth ends the screen.
                            errorTimes++;
                            if (errorTimes < 3) {
                                errorInfo.setText(R.string.security_find_phone_passwords_times);
                                errorInfo.setVisibility(View.VISIBLE);
                                inputPass.setText("");
                            } else if (errorTimes < 5) {
                                // With errorTimes at 3 the message reports 5 - 3 = 2 tries left,
                                // and at 4 it reports 1.
                                errorInfo.setText(getAbstractString(5 - errorTimes));
                                errorInfo.setVisibility(View.VISIBLE);
                                inputPass.setText("");
                            } else {
                                // Reset before finishing so a later check on this instance would
                                // start counting from zero.
                                errorTimes = 0;
    
                                /** 密码错误次数过多，结束当前界面**/
                                Intent data = new Intent();
                                setResult(101, data);
                                finish();
                            }
                        }
                    } else if (passStyle.equals("1")) {
    
                        /** 清除隐私数据 **/
                        String pass = inputPass.getText().toString();
                        // The app id, open id and token are read from shared preferences through
                        // FindphoneClassProxyUtil; they are sent as read.
                        String appId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                                "cooluac_app_id");
                        String openId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                                "cooluac_open_id");
                        String token = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                                "cooluac_access_token");
    
                        // Returns at once; the verdict arrives later as a message to mHandler,
                        // which does the counting for this mode.
                        passCheck(pass, appId, token, openId);
                    }
                }

            }


        });

        /** 忘记密码 **/
        TextView forgetPass = (TextView) findViewById(R.id.forget_passwords_bt);
        // Only mode "0" offers password recovery, which starts whatever activity answers the given
        // action string.
        if (passStyle.equals("0")) {
            forgetPass.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.zenlalio.android.createpassword.SecurityPasswordLookFor.action");
                    startActivity(intent);
                }
            });
        } else if (passStyle.equals("1")){//清除隐私数据时没有忘记密码
            // INVISIBLE keeps the link's space in the layout, so the keypad does not shift between
            // modes.
            forgetPass.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fills the count of remaining tries into the error format string from resources.
     */
    final String getAbstractString(int size) {
        return String.format(getResources().getString(R.string.security_find_phone_input_pass_error_info),
                size);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /** 判断密码是否正确 **/
    final boolean isPassRight(String pass) {
        boolean val = false;
        // When the system interface is flagged as supported, the platform validates the password;
        // otherwise it is compared with the locally stored copy.
        if (SystemInterfaceReflection.isSysteminterfaceSupport) {
            val = SystemInterfaceReflection.validateKeyguardSecurityOrSuperPass(pass);
        } else {
            SharedPreferences userInfo = mContext.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            // With no stored password the default is empty, which cannot equal the non-empty text
            // the confirm handler passes, so the check fails.
            String password = userInfo.getString("password", "");
            if (password != null && password != "" && password.equals(pass)) {
                val = true;
            }
        }
        return val;
    }

    /** 如果在输入界面点击手机返回键，直接结束当前界面 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen with result 102; every other key is reported as unhandled by
        // returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            setResult(102, data);
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 密码校验的webservice请求
     */
    public void passCheck(final String pwd, final String appid, final String token,
            final String openid) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Charset", "UTF-8");

        final JSONObject body = new JSONObject();

        // A JSONException is only printed, and the body is still sent with whatever fields were
        // added before it.
        try {
            body.put("appid", appid);
            body.put("openid", openid);
            body.put("access_token", token);
            // Only the MD5 hash from EncryptUtils is sent, never the typed text itself.
            body.put("pwd", EncryptUtils.getMD5String(pwd));
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // doPost and then jsonParser run on this worker thread, which is why the screen is only
        // changed through mHandler.
        new Thread(new Runnable() {
            public void run() {
                // No listener is given, so jsonParser is the only consumer of the reply.
                doPost("https://accounts.example/uac/api/user/check_pwd",
                        headers, body.toString(), null);

            }
        }).start();

    }

    /**
     * 解析密码校验的json字符串获取rtncode
     */
    private void jsonParser(String s) {

        JSONObject jsonObj = null;

        if (TextUtils.isEmpty(s) || s == null) {
            isPassRight = null;
        } else {
            try {
                jsonObj = new JSONObject(s);
            } catch (JSONException e) {

                Log.e(TAG, "parserPassWord get id error " + e + "the content is " + s);
            }
            // jsonObj stays null when parsing threw, so this branch also covers invalid JSON.
            if (jsonObj == null) {
                isPassRight = null;
            } else {
                try {
                    isPassRight = jsonObj.getString("rtncode");

                } catch (JSONException e) {

                    Log.e(TAG, "parserPassWord get id error " + e + "the content is " + s);
                    isPassRight = null;
                }
            }

        }

        if (isPassRight != null && "0".equals(isPassRight)) {
            // obtainMessage binds the message to mHandler, and sendToTarget queues it on that
            // handler's thread.
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_MSG_CLEARN_PASS_RIGHT;
            msg.sendToTarget();
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_MSG_CLEARN_PASS_WRONG;
            msg.sendToTarget();
        }
    }

    /**
     * Copies each map entry into a BasicHeader; the array has exactly one slot per entry, filled
     * in the map's iteration order.
     */
    private Header[] map2Header(Map<String, String> headerMap) {
        Header[] headers = new Header[headerMap.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            headers[i] = new BasicHeader(entry.getKey(), entry.getValue());
            i++;
        }
        return headers;
    }

    /**
     * The POST method that encapsulated the HTTP POST Request.
     */
    public void doPost(String url, Map<String, String> headers,
            String body, HTTPTransporter.OnRequestListener listener) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        String result = null;
        int rcode = 3000;
        long startMillis = 0;
        long recvMillis = 0;
        try {
            // The request goes to the address ServerHosts.map returns for url.
            HttpPost httpPost = new HttpPost(ServerHosts.map(url));
            httpPost.setHeaders(map2Header(headers));
            if (null != body) {
                httpPost.setEntity(new StringEntity(body));
            }
            startMillis = System.currentTimeMillis();
            response = httpClient.execute(httpPost);
            // resMillis covers the time from sending the request until the response arrived.
            long resMillis = System.currentTimeMillis() - startMillis;
            recvMillis = System.currentTimeMillis();
            // failures after this point are timed from the response onward
            startMillis = recvMillis;
            StatusLine sl = response.getStatusLine();
            rcode = sl.getStatusCode();

            Log.e(TAG, "rcode:" + rcode);

            // Only 200 to 299 count as success; for example a 302 or a 500 becomes 3002, and
            // recvMillis is zeroed for the log.
            if (rcode >= 300 || rcode < 200) {

                rcode = 3002;
                recvMillis = 0;

            } else {
                HttpEntity entity = response.getEntity();
                if (null != entity) {
                    result = EntityUtils.toString(entity);

                    rcode = 0;
                    // recvMillis is turned from a timestamp into the time spent reading the body.
                    recvMillis = System.currentTimeMillis() - recvMillis;
                } else {
                    rcode = 3003;
                }
            }

            Log.i(TAG, "[url:" + url + "] do post ok, resMillis:"
                    + resMillis + ", recvMillis:" + recvMillis + "\n" + "response:"
                    + sl);

        } catch (ClientProtocolException e) {
            long finishMillis = System.currentTimeMillis() - startMillis;

            rcode = 3004;
            Log.e(TAG, "[url:" + url + "][millis:" + finishMillis
                    + "] do post failed(ClientProtocolException)", e);
        } catch (IOException e) {
            long finishMillis = System.currentTimeMillis() - startMillis;
            rcode = 3005;
            Log.e(TAG, "[url:" + url + "][millis:" + finishMillis + "] do post failed(IOException)", e);
        } catch (Exception e) {
            long finishMillis = System.currentTimeMillis() - startMillis;
            Log.e(TAG, "[url:" + url + "][millis:" + finishMillis + "] do post failed(Exception)",
                    e);
        } finally {
            // Runs on every path, releasing the client's connections whether the request succeeded
            // or threw.
            httpClient.getConnectionManager().shutdown();
            if (listener != null) {
                listener.onRequest(rcode, result.getBytes());

            }
            if (rcode == 0) {
                // Parsing only happens on success, so result is non-null when it reaches
                // jsonParser.
                jsonParser(result);
            }
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     * "Right" ends the screen with result 100 and no password extra, unlike the local check;
     * "wrong" counts misses the same way the local check does.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message preMsg) {
            super.handleMessage(preMsg);

            switch (preMsg.what) {
            
            case HANDLER_MSG_CLEARN_PASS_RIGHT:
                Intent data = new Intent();
                setResult(100, data);

                errorTimes = 0;
                finish();

                break;

            case HANDLER_MSG_CLEARN_PASS_WRONG:

                errorTimes++;
                if (errorTimes < 3) {
                    errorInfo.setText(R.string.security_find_phone_passwords_times);
                    errorInfo.setVisibility(View.VISIBLE);
                    inputPass.setText("");
                } else if (errorTimes < 5) {
                    errorInfo.setText(getAbstractString(5 - errorTimes));
                    errorInfo.setVisibility(View.VISIBLE);
                    inputPass.setText("");
                } else {
                    // Reset before finishing, matching the local path, before result 101 is
                    // returned.
                    errorTimes = 0;

                    /** 密码错误次数过多，结束当前界面**/
                    Intent data1 = new Intent();
                    setResult(101, data1);
                    finish();
                }
                break;
          
            default:
                break;
            }
        }

    };    

}
