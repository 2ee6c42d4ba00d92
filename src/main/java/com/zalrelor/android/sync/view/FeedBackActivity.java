/*
 * Collects a free-text feedback message of at most 200 characters and submits it with optional log
 * files. A live counter and the text watcher enforce the limit as the user types. Pressing send
 * checks for non-blank text and a network, shows a progress dialog, then hands off to a worker
 * thread. The worker gathers account fields from UserInfoStorage and the chosen log paths, and
 * calls feedback on the Analytic customer. It then posts a result code to messageHandler, which
 * dismisses the dialog and shows a toast on the UI thread. The log checkbox starts checked only
 * when an SD card is mounted.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.zalrelor.android.common.analytic.bean.BaseUserInfo;
import com.zalrelor.android.sync.casi.Analytic;
import com.zalrelor.android.sync.casi.Customer;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends SyncBaseActivity implements View.OnClickListener {
    /**
     * This is the number the dial button passes to the dialer as a tel: URI.
     */
    private static final String HOT_TLENUMBER = "5550100123";
    protected TextView syncTitle;
    protected ImageView syncBack;
    protected TextView sendText;
    TextView inputView;
    EditText mContentEditText;
    private Button telButton;
    CheckBox upLoadLogFile;
    Context mContext;
    private ArrayList<String> filePaths;
    private long mTime;
    CCScheduledThreadPoolExecutor bizExecutor;
    private Customer mCustomer;

    /**
     * These are the result codes that messageHandler switches on. The send worker in onClick posts
     * FEED_BACK_SUCCESS after the feedback call returns.
     */
    private static final int FEED_BACK_SUCCESS = 0;

    private static final int FEED_BACK_FAILED = 1;

    private static final int UPLOAD_FILE_FAILED = 2;

    /**
     * The watcher keeps the "n/200" counter current and trims input that goes past 200 characters.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private static final String TAG_NUM = "/200";

        private static final int MAX_NUM = 200;

        private CharSequence temp;// 监听前的文本

        private int editStart; // 光标开始位置

        private int editEnd; // 光标结束位置

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mContentEditText.getSelectionStart();
            editEnd = mContentEditText.getSelectionEnd();
            // temp is the text seen before the edit. Past 200 characters, the span from one before
            // the selection start to the selection end is deleted. Example: typing a 201st
            // character at the end gives start = end = 201, so delete(200, 201) removes just that
            // character. delete() runs this watcher again, which reads the selection anew (200),
            // so the cursor is put back at 200, the end of the kept text.
            if (temp.length() > MAX_NUM) {// 如果大于最大值，则进行处理
                Toast.makeText(FeedBackActivity.this, getString(R.string.zalrelor_input_max), Toast.LENGTH_SHORT).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mContentEditText.setText(s);
                mContentEditText.setSelection(tempSelection);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
            // Every edit resets the text colour to black before the change is applied.
            mContentEditText.setTextColor(Color.BLACK);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current length over 200; for example, 37 characters displays
            // "37/200".
            if (s.length() != 0) {
                String textSize = String.valueOf(s.length()) + TAG_NUM;
                inputView.setText(textSize);
            } else {
                inputView.setText("0" + TAG_NUM);
            }
        }
    };

    /**
     * 反馈结果handler
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler is created with the activity, so it runs on the UI thread. The worker
            // thread therefore reaches the UI only through it. Every case dismisses the progress
            // dialog, but only success also closes the screen.
            switch (msg.what) {
            case FEED_BACK_SUCCESS:

                hideProgressDialog();
                Toast.makeText(FeedBackActivity.this, getString(R.string.zalrelor_feedback_success), Toast.LENGTH_SHORT).show();
                FeedBackActivity.this.finish();
                break;
            case FEED_BACK_FAILED:
                hideProgressDialog();
                Toast.makeText(FeedBackActivity.this, getString(R.string.zalrelor_feedback_failed), Toast.LENGTH_SHORT).show();
                break;
            case UPLOAD_FILE_FAILED:
                hideProgressDialog();
                Toast.makeText(FeedBackActivity.this, getString(R.string.zalrelor_upload_file_failed), Toast.LENGTH_SHORT).show();
                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set. So this call comes ahead
        // of super.onCreate and setBaseContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.zalrelor_feedback_layout);
        // The application context is used by the send worker to resolve the log directory.
        mContext = getApplicationContext();
        mContentEditText = (EditText) findViewById(R.id.beedbackcontent);
        inputView = (TextView) findViewById(R.id.inputnumber);
        telButton = (Button) findViewById(R.id.dialtel);
        upLoadLogFile = (CheckBox) findViewById(R.id.log);
        // The base class's title bar supplies the back image on the left, the send text on the
        // right and the title in the middle.
        syncBack = (ImageView) findTitleLeftView();
        sendText = (TextView) findTitleRightTextView();
        syncTitle = (TextView) findTitleAbsMiddleView();
        syncBack.setOnClickListener(this);
        sendText.setOnClickListener(this);
        syncTitle.setText(getString(R.string.zalrelor_feedback));
        sendText.setText(getString(R.string.zalrelor_send));
        sendText.setVisibility(View.VISIBLE);
        mContentEditText.addTextChangedListener(mTextWatcher);
        telButton.setOnClickListener(this);
        try {
            // Returning true for every drag event means the listener handles drops itself and
            // inserts nothing. Any failure while setting it is only logged.
            mContentEditText.setOnDragListener(new View.OnDragListener() {

                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }

            });
        } catch (Throwable t) {
            Log.error(t.getMessage());
        }
        upLoadLogFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs on every change, unchecking included. With no card mounted, any toggle
                // shows the toast and leaves the box unchecked. setChecked(false) on a box that is
                // already unchecked does not fire the listener again.
                if (!PathUtil.isSDCardMounted()) {
                    Toast.makeText(FeedBackActivity.this, getString(R.string.zalrelor_this_no_sdcard),
                            Toast.LENGTH_SHORT).show();
                    upLoadLogFile.setChecked(false);
                }
            }
        });
        if (PathUtil.isSDCardMounted())
            upLoadLogFile.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        if (id == R.id.dialtel) {// 电话号码
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HOT_TLENUMBER));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
        } else if (id == R.id.zalrelor_common_title_right_text) {// 发送
            // Text made only of whitespace counts as empty. The network check runs next, and only
            // when both pass are the progress dialog and the worker started.
            if (mContentEditText.getText().toString().trim().equals("")) {
                Toast.makeText(this, getString(R.string.zalrelor_feedback_is_null), Toast.LENGTH_SHORT).show();
            } else if (!NetworkInfoUtil.isAvalible(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(R.string.zalrelor_internet_failed), Toast.LENGTH_LONG).show();
            } else {
                showProgressDialog(getString(R.string.zalrelor_pass_sending), null);
                // The feedback call runs on a new plain thread, not on bizExecutor, so the UI
                // thread is not blocked while it sends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> fileStrings = new ArrayList<String>();
                        // The log directory comes from PathUtil with an empty file name, and the
                        // five log names are appended to it. They are sent only when the box is
                        // checked at the moment of sending; otherwise the file list is empty.
                        String logPath = PathUtil.getFilePath(mContext,"");
                        String funamPath = logPath + "gallavio.txt";
                        String daemonPath = logPath + "daemon.txt";
                        String atPath = logPath + "antitheft.txt";
                        String atDaemonPath = logPath + "antitheft_deamon.txt";
                        String coolPushPath = logPath + "CoolPush.txt";
                        if (upLoadLogFile.isChecked()) {
                            fileStrings.add(funamPath);
                            fileStrings.add(daemonPath);
                            fileStrings.add(atPath);
                            fileStrings.add(coolPushPath);
                            fileStrings.add(atDaemonPath);
                        }
                        // Each account field falls back to "" when UserInfoStorage has no value
                        // for its key.
                        BaseUserInfo userInfo = new BaseUserInfo();
                        userInfo.LoginAccount = UserInfoStorage.getInstance().getString(getApplicationContext(), "userName", "");
                        userInfo.userBindTel = UserInfoStorage.getInstance().getString(getApplicationContext(), "bindTel", "");
                        userInfo.userBindEmail = UserInfoStorage.getInstance().getString(getApplicationContext(), "bindEmail", "");
                        userInfo.userId = UserInfoStorage.getInstance().getString(getApplicationContext(), "serverId", "");
                        userInfo.userNickName = UserInfoStorage.getInstance().getString(getApplicationContext(), "nickname", "");
                        // The message text is read again at call time. feedback runs on this
                        // worker thread, and the success message is posted only after it returns.
                        Analytic.getInstance().getCustomer(getApplicationContext(),userInfo)
                                .feedback(mContentEditText.getText().toString(), fileStrings);
                        Message msg = Message.obtain();
                        msg.what = FEED_BACK_SUCCESS;
                        messageHandler.sendMessage(msg);
                    }
                }).start();
            }
        } else if (id == R.id.uploadFile) {// 上传文件
            // Shows a one-button dialog with the log-upload introduction and a confirm label.
            showCommonDialogOneButton(getString(R.string.zalrelor_uploadlog_introudce), getString(R.string.zalrelor_uploadlog_content), getString(R.string.zalrelor_ensure), null);
        } else if (id == R.id.zalrelor_common_title_left_img) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before teardown, so its window does not outlive the
        // activity if the screen closes mid-send.
        hideProgressDialog();
        super.onDestroy();
    }

}
