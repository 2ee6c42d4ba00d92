/*
 * Shows the backed-up apps a user can restore, lets them select, delete or restore rows, and
 * tracks each row's download and install progress. Data comes through the ApkRecoverController and
 * ApkRecoverModel singletons in two rounds, first requested with "0" and then with "1". The
 * activity registers as the model's listener, and model callbacks become messages on
 * messageHandler, so widget changes run on the main thread. The field data holds the model's beans
 * and is shared with EfficientAdapter; the flags isBeginRecover, isRecovering, isCheckbox and
 * isDestroy decide which actions and row widgets are live. A background thread refreshes icons, a
 * Wi-Fi receiver restarts downloads after a reconnect, and the finish button, the cancel dialog
 * and the title back image set a result intent carrying a resultRecover string before closing.
 */
package com.zalrelor.android.sync.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.apk.AppInfoAppendBean;
import com.zalrelor.android.apk.AppReportUploader;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.sync.view.biz.ApkRecoverController;
import com.zalrelor.android.sync.view.biz.ApkRecoverModel;
import com.zalrelor.android.sync.view.component.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * As ApkRecoverModel.Listener, it receives load, delete and download results from the model.
 * addListener in onCreate is paired with removeListener in onDestroy, so the registration lasts
 * exactly as long as the screen.
 */
public class ApkRecoverActivity extends SyncBaseActivity implements View.OnClickListener, ApkRecoverModel.Listener {
    private static final String TAG_LOG = "ApkRecoverActivity";

    ImageView setCancelAll; // 标题右边的全选和取消全选按钮

    Button appRecoverBack; // 返回;

    Button appBeginRecover; // 恢复

    Button appDeleteApk; // 删除应用数据

    Button appCancelRecover; // 取消恢复

    Button appRecoverFinish; // 　恢复完成

    CustomListView listView; // list列表

    EfficientAdapter myAdapter; // 适配器

    /**
     * Becomes true only once the second data round is shown, or when the screen reopens during a
     * running recovery. Until then the recover button and the select-all image only show a toast.
     */
    boolean isBeginRecover = false; // 是否开始恢复(遍历恢复列表)

    /**
     * True from the moment downloading is started until the finish or failure message arrives.
     * While it is set, rows hide their recover-status text and show download status instead, the
     * icon thread skips its work, and both back paths ask for confirmation.
     */
    boolean isRecovering = false; // 是否正在恢复(开始恢复之前加载图标)

    private ImageView mBtnBack;

    TextView appCount;

    TextView appToast;

    /**
     * When true, getView hides each row's checkbox and moves the icon to a 16dp left margin. It is
     * set when recovery starts and is never set back to false in this class.
     */
    private boolean isCheckbox = false; // 是否显示checkbox

    private BroadcastReceiver wifiChangeBroadcastReceiver;

    /**
     * Message codes for messageHandler. Model callbacks and the icon thread post these codes
     * instead of touching views directly.
     */
    private static final int GET_APP_DATA_SUCCESS = 100;

    private static final int GET_COOLMART_ICON_SUCCESS = 102;

    private static final int START_DOWNLOAD_APP = 103;

    private static final int DOWNLOAD_APP_FINISH = 104;

    private static final int DOWNLOAD_APP_FAILED = 105;

    private static final int ALL_DOWNLOAD_FINISH = 106;

    private static final int DOWNLOAD_APK_FAILED = 107;

    private static final int GET_APP_DATA_FAILED = 108;

    private static final int ASK_APP_DATA_SECOND = 109;

    private static final int GET_APP_DATA_SUCCESS_SECOND = 110;

    private static final int DELETE_APP_DATA_SUCCESS = 111;

    /**
     * Set in onDestroy. The icon thread reads it before each item and does no more work once it is
     * true. START_DOWNLOAD_APP clears it again.
     */
    boolean isDestroy = false; // 是否退出界面销毁页面

    /**
     * The list shown on screen. It holds the same bean objects as the model's data list but is a
     * separate list, so rows removed here must also be removed from the model, as beginrecover
     * does.
     */
    List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();

    /**
     * Created lazily by the icon thread on first use and then reused for every later icon
     * download.
     */
    private HttpFileTransport httpFile = null;

    /**
     * Number of failed installs from the last failure callback: installNum minus installSucessNum.
     */
    private int installFailNum = 0;

    private Dialog cancelAapRecover;

    /**
     * Holds the uploader created by the latest manual-install result in onActivityResult.
     */
    AppReportUploader report = null;

    /**
     * Counts the checked rows and compares that count with the model's install count. It is true
     * only on an exact match, e.g. 3 checked rows and getInstallNum() of 3. With data null the
     * count is 0, so it is true only if the model also reports 0. The Wi-Fi receiver uses it to
     * avoid restarting downloads that are already done.
     */
    final boolean isDwnloadEnd() {
        int num = 0; // 要恢复的总数
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getApkIsChecked()) {
                    num += 1;
                }
            }
        }
        if (ApkRecoverModel.getInstance().getInstallNum() == num) {

            return true;
        }
        return false;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread. Each branch handles one message code and may touch views
     * directly.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // First data round. data is rebuilt from the model's list and null beans are dropped,
            // so the screen and the model share bean objects but not the list itself.
            if (msg.what == GET_APP_DATA_SUCCESS) {
                if (data != null) {
                    data.clear();
                }
                for (int i = 0; i < ApkRecoverModel.getInstance().data.size(); i++) {
                    AppInfoAppendBean append = new AppInfoAppendBean();
                    AppInfoAppendBean appendSource = ApkRecoverModel.getInstance().data.get(i);
                    if (appendSource != null) {
                        data.add(appendSource);
                    }
                }
                hideProgressDialog();

                // 有数据 无数据
                if (data != null) {
                    // With rows, this shows the list, the recover and delete buttons, and a title
                    // count of received rows over the model's total.
                    if (data.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        appToast.setVisibility(View.GONE);
                        setCancelAll.setVisibility(View.VISIBLE);
                        listView.setAdapter(myAdapter);
                        // Example: 10 beans received and a total of "25" gives the label followed
                        // by "(10/25)".
                        appCount.setText(getString(R.string.zalrelor_can_recover_app)
                                + "(" + String.valueOf(data.size()) + "/"
                                + ApkRecoverModel.getInstance().total + ")");
                        Log.info(
                                TAG_LOG,
                                String.valueOf(ApkRecoverModel.getInstance().total));
                        appRecoverBack.setVisibility(View.GONE);
                        appBeginRecover.setVisibility(View.VISIBLE);
                        appDeleteApk.setVisibility(View.VISIBLE);
                        // 上拉加载更多
                        if (listView != null) {
                            // Load-more is enabled only when fewer rows are shown than total and
                            // total is at least 10. So 10 shown of "25" enables it, while 8 of "8"
                            // does not. total is a String, and Integer.parseInt throws
                            // NumberFormatException if it is not numeric.
                            if ((listView.getCount() < Integer
                                    .parseInt(ApkRecoverModel.getInstance().total))
                                    && Integer.parseInt(ApkRecoverModel
                                            .getInstance().total) >= 10) {
                                listView.setCanLoadMore(true);
                            }
                        }
                        // The adapter is handed the same list object, so later in-place edits of
                        // data appear after notifyDataSetChanged. getAppDataSecond then queues the
                        // second round at once, and its result comes back as
                        // GET_APP_DATA_SUCCESS_SECOND.
                        myAdapter.updateData(data);
                        myAdapter.notifyDataSetChanged();

                        // 第二次请求
                        getAppDataSecond();
                    } else {
                        // With no rows, the empty-backup text is shown and the back button is the
                        // only one left visible.
                        appToast.setVisibility(View.VISIBLE);
                        appToast.setText(getString(R.string.zalrelor_no_had_backup_apk));
                        listView.setVisibility(View.GONE);
                        setCancelAll.setVisibility(View.INVISIBLE);
                        // Button 显示
                        appRecoverBack.setVisibility(View.GONE);
                        appBeginRecover.setVisibility(View.GONE);
                        appDeleteApk.setVisibility(View.GONE);
                        appRecoverBack.setVisibility(View.VISIBLE);

                    }
                }
            } else if (msg.what == GET_APP_DATA_FAILED) {
                // First request failed: dismiss the loading dialog and show the retry text with
                // only the back button visible.
                hideProgressDialog();
                appToast.setVisibility(View.VISIBLE);
                appToast.setText(getString(R.string.zalrelor_load_apk_failed_to_retry));
                listView.setVisibility(View.GONE);
                setCancelAll.setVisibility(View.INVISIBLE);
                appRecoverBack.setVisibility(View.GONE);
                appBeginRecover.setVisibility(View.GONE);
                appDeleteApk.setVisibility(View.GONE);
                // Button 显示
                appRecoverBack.setVisibility(View.VISIBLE);
            } else if (msg.what == GET_COOLMART_ICON_SUCCESS) {
                // 刷新界面显示
                myAdapter.updateData(data);
                // Besides icon updates, this code is the general "redraw the list" message used by
                // selection, deletion and install-result paths.
                myAdapter.notifyDataSetChanged();
            } else if (msg.what == START_DOWNLOAD_APP) {
                // 开始下载apk
                isDestroy = false;
                // Posted with a 3-second delay by beginrecover, initData and the Wi-Fi receiver.
                // The controller does the actual download work using the model's list, which
                // beginrecover has already trimmed to the rows being restored.
                ApkRecoverController.getInstance().handleDownloadApk(
                        mContext);
            } else if (msg.what == DOWNLOAD_APP_FINISH) {
                // app下载和拷贝结束
                appCancelRecover.setVisibility(View.GONE);
                // Downloads and installs finished: swap the cancel button for the finish button
                // and clear isRecovering. After 3 seconds ALL_DOWNLOAD_FINISH sets the success
                // result and closes the screen.
                appRecoverFinish.setVisibility(View.VISIBLE);
                isRecovering = false;
                // 销毁apk数据
                Message second = new Message();
                second.what = ALL_DOWNLOAD_FINISH;
                messageHandler.sendMessageDelayed(second, 3000L);
            } else if (msg.what == DOWNLOAD_APP_FAILED) {
                // app 下载失败
                appCancelRecover.setVisibility(View.GONE);
                // On failure the screen stays open with the finish button and a failure result
                // already set. An exit that sets no result of its own therefore still reports this
                // failure.
                appRecoverFinish.setVisibility(View.VISIBLE);
                isRecovering = false;
                // The result text is the current formatted date, a space, then the localized
                // message. The success, failure and cancel results all use this shape.
                String recoverResult = DateUtil.getCurrentFormat() +  " "
                        + ApkRecoverActivity.this.mContext
                                .getString(R.string.zalrelor_phone_setting_recover_failed);
                Intent failedIntent = new Intent();
                failedIntent.putExtra("resultRecover", recoverResult);
                setResult(Activity.RESULT_OK, failedIntent);
            } else if (msg.what == ALL_DOWNLOAD_FINISH) {
                // 销毁apk数据
                String recoverResult = DateUtil.getCurrentFormat()+  " "
                        + ApkRecoverActivity.this.mContext
                                .getString(R.string.zalrelor_phone_setting_recover_success);
                Intent failedIntent = new Intent();
                failedIntent.putExtra("resultRecover", recoverResult);
                setResult(Activity.RESULT_OK, failedIntent);
                // data is cleared and set to null just before finish, so nothing reads it after
                // this point in the normal flow.
                if (data != null) {
                    data.clear();
                    data = null;
                }
                finish();
            } else if (msg.what == DOWNLOAD_APK_FAILED) {
                // 更新下载失败界面书
                myAdapter.updateData(data);
                myAdapter.notifyDataSetChanged();
            } else if (msg.what == ASK_APP_DATA_SECOND) {
                // 第二次请求
                ApkRecoverController.getInstance().handleApkMes(
                        mContext, "1");
            } else if (msg.what == GET_APP_DATA_SUCCESS_SECOND) {
                // Second round. data is rebuilt from the model again and load-more is closed. Only
                // now does isBeginRecover become true, which unlocks recover and select-all, and
                // the icon thread starts.
                if (data != null) {
                    data.clear();
                }
                for (int i = 0; i < ApkRecoverModel.getInstance().data.size(); i++) {
                    AppInfoAppendBean append = new AppInfoAppendBean();
                    AppInfoAppendBean appendSource = ApkRecoverModel.getInstance().data.get(i);
                    if (appendSource != null) {
                        data.add(appendSource);
                    }
                }
                // Ends the list's loading footer before load-more is turned off, so the second
                // round is the last one requested.
                listView.onLoadMoreComplete();
                listView.setCanLoadMore(false);
                appCount.setText(getString(R.string.zalrelor_can_recover_app)
                        + "("+ String.valueOf(data.size())+ "/"
                        + ApkRecoverModel.getInstance().total + ")");
                myAdapter.updateData(data);
                myAdapter.notifyDataSetChanged();

                // 获取图标
                isBeginRecover = true;
                // The runnable copies data in its field initializer, so the snapshot is taken here
                // on the handler's thread, before the new thread starts running.
                getCoolmartIconRunable runableicon = new getCoolmartIconRunable();
                Thread threadicon = new Thread(runableicon); // 实例化线程
                threadicon.start();
            } else if (msg.what == DELETE_APP_DATA_SUCCESS) {
                // Re-enables the delete button that deleteApk froze while the model processed the
                // deletion.
                appDeleteApk.setClickable(true); // 删除数据结束后恢复可点
            }
        }
    };

    /**
     * mContext is set to the application context first because the adapter, the toasts and the
     * controller calls all use it. The listener is registered before initData sends the first
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getApplicationContext();
        setBaseContentView(R.layout.zalrelor_sync_appinfo_recover_screen);
        ApkRecoverModel.getInstance().addListener(this); // 注册listener
        initData();
        registerWifiChangedBroadcastReceiver();
    }

    /**
     * Used for a fresh load. It builds the views and shows a progress dialog whose cancel closes
     * the screen; GET_APP_DATA_SUCCESS or GET_APP_DATA_FAILED hides that dialog.
     */
    public void initView() {
        initUi();
        showProgressDialog(ApkRecoverActivity.this.getString(R.string.zalrelor_loading_recover_app), new DialogProcessCallBack() {
            @Override
            public void onCancel() {
                ApkRecoverActivity.this.finish();
            }
        });
        setCancelAll.setVisibility(View.INVISIBLE);
        appToast.setVisibility(View.GONE);
        appRecoverBack.setVisibility(View.GONE);
    }

    /**
     * Same view setup as initView but without the progress dialog. It is used when reopening
     * during a recovery that is already under way.
     */
    public void initViewEx() {
        initUi();
        setCancelAll.setVisibility(View.INVISIBLE);
        appToast.setVisibility(View.GONE);
        appRecoverBack.setVisibility(View.GONE);
    }

    /**
     * The title's left, right and middle views come from the base class. initButton must run here
     * because initData and the handler toggle the bottom buttons it creates.
     */
    public void initUi() {
        mBtnBack = (ImageView) super.findTitleLeftView();
        setCancelAll = (ImageView) findTitleRightView();
        setCancelAll.setImageResource(R.drawable.zalrelor_ic_cancel_all);

        appCount = (TextView) super.findTitleAbsMiddleView();
        appCount.setText(getString(R.string.zalrelor_can_recover_app));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 输入项目
        appToast = (TextView) findViewById(R.id.zalrelor_appbackuptoast);
        listView = (CustomListView) findViewById(android.R.id.list);
        initButton();
    }

    /**
     * Picks one of two start-ups from the model's isSeviceRunning flag: a fresh request with "0",
     * or rebuilding the screen from the model's current beans in the recovering state.
     */
    public void initData() {

        if (!ApkRecoverModel.getInstance().isSeviceRunning) {
            initView();

            // 调用异步线程加载数据
            ApkRecoverController.getInstance().handleApkMes(mContext, "0");
            // The adapter is created after the request is sent. This still works because results
            // only reach the views through messageHandler, and those messages run after onCreate
            // returns.
            myAdapter = new EfficientAdapter(mContext.getApplicationContext());

            mBtnBack.setOnClickListener(this);
            setCancelAll.setOnClickListener(this);
            isBeginRecover = false;
            isDestroy = false;
            isRecovering = false;
        } else {
            // A recovery is already running. The model's beans are copied without the null check
            // the handler uses, and the list is shown locked in recovering mode with only the
            // cancel button visible.
            initViewEx();

            // 同步model中的data
            for (int i = 0; i < ApkRecoverModel.getInstance().data.size(); i++) {
                AppInfoAppendBean append = new AppInfoAppendBean();

                AppInfoAppendBean appendSource = ApkRecoverModel.getInstance().data.get(i);

                data.add(appendSource);
            }
            myAdapter = new EfficientAdapter(mContext.getApplicationContext());
            mBtnBack.setOnClickListener(this);
            setCancelAll.setOnClickListener(this);
            isBeginRecover = true;
            isDestroy = false;
            isRecovering = true;
            isCheckbox = true;

            listView.setVisibility(View.VISIBLE);
            appToast.setVisibility(View.GONE);
            // 设置适配器
            listView.setAdapter(myAdapter);
            appRecoverBack.setVisibility(View.GONE);
            appBeginRecover.setVisibility(View.GONE);
            appDeleteApk.setVisibility(View.GONE);
            appCancelRecover.setVisibility(View.VISIBLE);
            setCancelAll.setVisibility(View.INVISIBLE);
            if (data != null) {
                appCount.setText(getString(R.string.zalrelor_recovering_app));
                myAdapter.updateData(data);
                myAdapter.notifyDataSetChanged();

                // 设置等待下载
                for (int i = 0; i < data.size(); i++) {
                    // Every row is first marked as waiting. Rows whose appStatus is "0" are then
                    // shown as 100% downloaded with no waiting text, and each such row posts a
                    // redraw.
                    data.get(i).setWaitDownloadStauts(
                            getString(R.string.zalrelor_waitting_app_download));
                    if (data.get(i).getAppStatus().equals("0")) {
                        data.get(i).setHasDownLoadSize(100);
                        data.get(i).setWaitDownloadStauts("");
                        Message mes = messageHandler.obtainMessage();
                        mes.what = GET_COOLMART_ICON_SUCCESS;
                        mes.sendToTarget();
                    }
                }

                if (!NetworkInfoUtil.isAvalible(mContext)) { // 下载APK
                    Message mes = messageHandler.obtainMessage();
                    mes.what = START_DOWNLOAD_APP; // 开始下载apk
                    messageHandler.sendMessageDelayed(mes, 3000L);
                }
            }
        }
    }

    /**
     * Turns stored icon bytes into a drawable. Null or empty input gives null, which clears the
     * row's icon background. BitmapFactory returns null for bytes it cannot decode, and that null
     * bitmap is wrapped as it is.
     */
    private Drawable Bytes2Drawable(byte[] bm) {
        Drawable drawable = null;
        if (bm != null && bm.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Handles only the two title images; the bottom buttons get their own listeners in initButton.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zalrelor_common_title_left_img) {
            // During recovery the left image asks for confirmation instead of closing the screen.
            if (isRecovering) {
                // 正在恢复 显示对话框
                showCancelApkRecover();
            } else {
                // Both branches store the same result, the current formatted date alone; only the
                // log line differs. Any open cancel dialog is dismissed before finishing.
                if (isInstallSucessAll()) {
                    Log.info(TAG_LOG, "isInstallSucessAll sucess");
                    String recoverResult = DateUtil.getCurrentFormat();
                    Intent failedIntent = new Intent();
                    failedIntent.putExtra("resultRecover", recoverResult);
                    setResult(Activity.RESULT_OK, failedIntent);
                } else {
                    Log.info(TAG_LOG, "isInstallSucessAll faile");
                    String recoverResult = DateUtil.getCurrentFormat();
                    Intent failedIntent = new Intent();
                    failedIntent.putExtra("resultRecover", recoverResult);
                    setResult(Activity.RESULT_OK, failedIntent);
                }
                if (cancelAapRecover != null && cancelAapRecover.isShowing()) {
                    cancelAapRecover.dismiss();
                }
                finish();
            }
        } else if (id == R.id.zalrelor_common_title_right_img) {
            // The right image toggles between checking every row and clearing every row. This
            // works only after the second data round and never during recovery.
            if (!isBeginRecover) {
                // 遍历还未结束
                Toast.makeText(mContext, this.getString(R.string.zalrelor_recovering_apk), 1).show();
            } else {
                if (!isRecovering) {
                    // The view's tag picks the action. A null tag means this tap clears every row
                    // and sets the tag to 1; a non-null tag means it checks every row and clears
                    // the tag. With 7 rows, clearing shows "(0/7)" and checking shows "(7/7)". The
                    // checkbox listener in getView sets the same tag, which keeps the two in step.
                    Object tag = v.getTag();
                    // 全不选
                    if (tag == null) {
                        v.setTag(1);
                        if (data != null) {
                            for (int i = 0; i < data.size(); i++) {
                                data.get(i).setApkIsChecked(false);
                            }
                            appCount.setText(
                                    getString(R.string.zalrelor_can_recover_app)
                                    + "(0/" + String.valueOf(data.size()) + ")");
                            // Only the bean flags change here. The redraw makes getView call
                            // setChecked on the visible rows, and every box whose state changes
                            // fires its listener, which recounts the rows and updates the title
                            // icon and tag.
                            Message mes = messageHandler.obtainMessage();
                            mes.what = GET_COOLMART_ICON_SUCCESS;
                            mes.sendToTarget();
                        }
                    } else {
                        // 全选
                        v.setTag(null);
                        if (data != null) {
                            for (int i = 0; i < data.size(); i++) {
                                data.get(i).setApkIsChecked(true);
                            }
                            appCount.setText(
                                    getString(R.string.zalrelor_can_recover_app)
                                    + "(" + String.valueOf(data.size()) + "/"
                                    + String.valueOf(data.size()) + ")");
                            Message mes = messageHandler.obtainMessage();
                            mes.what = GET_COOLMART_ICON_SUCCESS;
                            mes.sendToTarget();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides what to restore from the checked rows. num counts the checked rows; j counts checked
     * rows whose download field is "false", which getView labels as already stored locally.
     * Example: 5 rows, 3 checked, 1 of them "false" gives num 3 and j 1. The 2 other checked rows
     * are kept and marked waiting, and the remaining 3 rows are removed.
     */
    final void beginrecover() {

        if (data != null) {
            int num = 0; // 要恢复的总数
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getApkIsChecked()) {
                    num += 1;
                }
            }

            int j = 0; // 已经恢复的总数
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getDownload().equals("false")
                        && data.get(i).getApkIsChecked()) {
                    j = j + 1;
                }
            }
            // With nothing checked, num and j are both 0. After this toast the else branch below
            // does nothing, because num > 0 fails.
            if (num == 0) {
                Toast.makeText(mContext,
                        getString(R.string.zalrelor_please_select_one_recover_apk),
                        1).show();
            }
            // Every checked row is already stored locally, so there is nothing to download.
            if (j > 0 && num == j) { // 全部已经恢复
                Toast.makeText(mContext,
                        getString(R.string.zalrelor_all_recover_apk_has_recovered),
                        1).show();
            } else {
                if (num > 0 && num != j) { // 至少选择了一个且没有全部恢复

                    // 未选中或已恢复的项从列表中移除
                    List<AppInfoAppendBean> deletedata = new ArrayList<AppInfoAppendBean>();
                    // Rows are removed while walking forward. After data.remove(i) the next row
                    // slides into index i, so i is stepped back to visit it. The same beans are
                    // then removed from the model's list, so the controller works only on what
                    // remains.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getApkIsChecked()
                                && !data.get(i).getDownload().equals("false")) {
                            data.get(i).setWaitDownloadStauts(
                                    getString(R.string.zalrelor_waitting_app_download));
                        } else {
                            deletedata.add(data.get(i));
                            data.remove(i);
                            i = i - 1;
                        }
                    }
                    ApkRecoverModel.getInstance().data.removeAll(deletedata);

                    // 刷新界面
                    myAdapter.updateData(data);
                    myAdapter.notifyDataSetChanged();

                    appCount.setText(getString(R.string.zalrelor_recovering_app));

                    // Without a network the list stays filtered but no download is queued and
                    // isRecovering stays false. The Wi-Fi receiver acts only while isRecovering is
                    // true, so it will not start the download either.
                    if (NetworkInfoUtil.isAvalible(mContext)) {
                        appBeginRecover.setVisibility(View.GONE);
                        appDeleteApk.setVisibility(View.GONE);
                        appCancelRecover.setVisibility(View.VISIBLE);
                        setCancelAll.setVisibility(View.INVISIBLE);
                        listView.setLoadTipsGone();
                        isRecovering = true;
                        isCheckbox = true;
                        // The download starts 3 seconds later through START_DOWNLOAD_APP, which
                        // hands off to the controller.
                        Message mes = messageHandler.obtainMessage();
                        mes.what = START_DOWNLOAD_APP; // 开始下载apk
                        messageHandler.sendMessageDelayed(mes, 3000L);
                    }

                }
            }
        }
    }

    /***
     * 删除选中的应用数据
     */
    private void deleteApk() {
        // Needs a network because the deletion is sent to the controller with "2". Rows are
        // removed locally at once, and the delete button stays unclickable until the model reports
        // code 6, which becomes DELETE_APP_DATA_SUCCESS.
        if (!NetworkInfoUtil.isAvalible(mContext)) {
            Toast.makeText(mContext,
                    getString(R.string.zalrelor_networkstatuserror), 1)
                    .show();
        } else if (data != null) {
            int deletenum = 0; // 删除的总数
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getApkIsChecked()) {
                    deletenum += 1;
                }
            }

            if (deletenum == 0) { // 至少选中一个
                Toast.makeText(
                        mContext,
                        getString(R.string.zalrelor_please_select_one_delete_apk),
                        1).show();
            } else {
                List<AppInfoAppendBean> deletedata = new ArrayList<AppInfoAppendBean>();
                // Same remove-and-step-back walk as in beginrecover, here taking every checked
                // row.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getApkIsChecked()) {
                        deletedata.add(data.get(i));
                        data.remove(i); // 在list中删除
                        i = i - 1;
                    }
                }
                if (deletedata != null && deletedata.size() > 0) {
                    // The model reads the rows to delete from its deleteData field, so that field
                    // is filled before the controller call.
                    ApkRecoverModel.getInstance().deleteData = deletedata;
                    ApkRecoverController.getInstance()
                            .handledelApkDataRunable(mContext, "2");
                }

                appDeleteApk.setClickable(false); // 删除数据结束之冻结

                // 刷新界面
                appCount.setText(getString(R.string.zalrelor_can_recover_app)
                        + "(0/" + String.valueOf(data.size()) + ")");
                // The title shows zero over the remaining count, since every checked row is gone.
                // For example, 8 rows with 3 checked leaves "(0/5)".
                Message mes = messageHandler.obtainMessage();
                mes.what = GET_COOLMART_ICON_SUCCESS;
                mes.sendToTarget();
            }
        }
    }

    /**
     * True only when every row has install text that is non-null, non-empty and not the localized
     * failure text. An empty list passes because the loop never runs, and null data fails.
     * Example: texts [finish, failed] return false at the second row.
     */
    final boolean isInstallSucessAll() {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                Log.info(TAG_LOG, "the data is install status:" + data.get(i).getApkInstallSuccess());
                String fail = ApkRecoverActivity.this
                        .getString(R.string.zalrelor_app_install_failed);

                if (data.get(i).getApkInstallSuccess() != null &&
                        !data.get(i).getApkInstallSuccess().equals(fail)
                        && !data.get(i).getApkInstallSuccess().isEmpty()) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Binds each AppInfoAppendBean to a recover row. It keeps its own reference to the list given
     * to updateData, normally the activity's data, and reads the activity's flags and buttons to
     * decide which row widgets show.
     */
    public class EfficientAdapter extends BaseAdapter {

        /**
         * Starts as an empty list so getCount works before updateData is called. Afterwards it
         * points at the caller's list, because updateData assigns the reference rather than
         * copying it.
         */
        List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();

        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Does not notify the list by itself; every caller follows it with notifyDataSetChanged.
         */
        public void updateData(List<AppInfoAppendBean> data) {
            this.data = data;
        }

        public int getCount() {
            return data != null ? data.size() : 0;
        }

        /**
         * Returns the position itself, not the bean. Code that needs the bean must index data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Every row uses the same layout, so any recycled row can be reused for any position.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Rows are recycled, so each widget is set again from the bean on every call. Each block
         * re-checks bounds and nulls so that a position that has become stale after the list
         * shrank binds nothing.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unneccessary
            // calls
            // to findViewById() on each row.
            final ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to reinflate it. We only inflate a new View when the convertView
            // supplied
            // by ListView is null.

            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.zalrelor_sync_appinfo_recover_item,
                                null);

                holder = new ViewHolder();
                holder.appname = (TextView) convertView
                        .findViewById(R.id.zalrelor_recoverapk_appname);
                holder.appversion = (TextView) convertView
                        .findViewById(R.id.zalrelor_recoverapk_appversion);
                holder.appSize = (TextView) convertView
                        .findViewById(R.id.zalrelor_recoverapk_appsize);
                holder.recoverStatus = (TextView) convertView
                        .findViewById(R.id.zalrelor_recoverapk_recoverstatus);
                holder.appView = convertView
                        .findViewById(R.id.zalrelor_recoverapk_appicon);
                holder.appCheckBox = (CheckBox) convertView
                        .findViewById(R.id.zalrelor_recoverapk_app_select);
                holder.downloadStatus = (TextView) convertView
                        .findViewById(R.id.zalrelor_recoverapk_downloadstatus);
                holder.waitStatus = (TextView) convertView
                        .findViewById(R.id.zalrelor_recoverapk_waitstatus);
                holder.downloadProgress = (ProgressBar) convertView
                        .findViewById(R.id.zalrelor_recoverapk_down_integrality);
                holder.progressLayout = (LinearLayout) convertView
                        .findViewById(R.id.zalrelor_recoverapk_downloadProgressLayout);
                holder.recoverView = convertView;
                holder.manualInstall = (Button) convertView
                        .findViewById(R.id.zalrelor_recoverapk_manual_install);
                holder.totalpart = (LinearLayout) convertView
                        .findViewById(R.id.zalrelor_recoverapk_totalpart);
                holder.statusView = convertView.findViewById(R.id.zalrelor_recoveritem_statusicon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // In checkbox-free mode, set during recovery, the checkbox is hidden and the icon is
            // moved to a 16dp left margin to take its place.
            if (data != null && position < data.size() && data.get(position) != null) {
                if (ApkRecoverActivity.this.isCheckbox) {
                    holder.appCheckBox.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) holder.appView.getLayoutParams();
                    lp.leftMargin = DensityUtil.dip2px(ApkRecoverActivity.this
                            .getApplicationContext(), 16);
                    holder.appView.setLayoutParams(lp);
                } else {
                    holder.appCheckBox.setVisibility(View.VISIBLE);
                }
            }

            // Bind the data efficiently with the holder.
            if (holder.appname != null && data != null && position < data.size()
                    && data.get(position) != null) {
                holder.appname.setText(data.get(position).getAppName());
            }

            if (holder.appversion != null && data != null && position < data.size()
                    && data.get(position) != null) {
                if (TextUtils.isEmpty(data.get(position).getAppVersion())) {
                    holder.appversion.setText("(" + getString(R.string.zalrelor_label_unknown) + ")");
                } else {
                    holder.appversion.setText("(" + data.get(position).getAppVersion() + ")");
                }
            }

            if (holder.appSize != null && data != null && position < data.size()
                    && data.get(position) != null) {
                String sizeStr;
                // getApkSizeData is treated as bytes from 100000 upward and as kilobytes below
                // that. So 5000 becomes 5,120,000 bytes before formatting, while 300000 is
                // formatted as it is.
                if (data.get(position).getApkSizeData() >= 100000L) {
                    sizeStr = Formatter.formatFileSize(ApkRecoverActivity.this.mContext,
                            data.get(position).getApkSizeData());
                } else {
                    sizeStr = Formatter.formatFileSize(ApkRecoverActivity.this.mContext,
                            data.get(position).getApkSizeData() * 1024L);
                }
                // A result ending in GB has only its unit text replaced by MB; the number is not
                // recalculated.
                if (sizeStr.endsWith("GB")) {
                    sizeStr = sizeStr.replace("GB", "MB");
                }
                holder.appSize.setText(sizeStr);
            }

            // Outside recovery, rows whose download field is "false" are labelled as already
            // stored locally. During recovery this label is hidden entirely.
            if (holder.recoverStatus != null) {
                if (!isRecovering) {
                    if (data != null && position < data.size() && data.get(position) != null) {
                        if (data.get(position).getDownload().equals("false")) {
                            holder.recoverStatus.setText(ApkRecoverActivity.this
                                    .getString(R.string.zalrelor_local_app_stored_new));
                        } else {
                            holder.recoverStatus.setText("");
                        }
                    }
                } else {
                    holder.recoverStatus.setVisibility(View.GONE);
                }
            }

            if (holder.appView != null && data != null
                    && position < data.size() && data.get(position) != null) {
                // The icon is decoded from bytes on every bind. The icon thread replaces these
                // bytes and then posts a redraw.
                holder.appView.setBackgroundDrawable(Bytes2Drawable(data.get(position).
                        getApkDrawable()));
            }

            if (holder.waitStatus != null && data != null && position < data.size()
                    && data.get(position) != null) {
                // Waiting text shows with a 50dp right margin. The waiting icon appears only when
                // the text equals the localized "waiting for download" string, because row states
                // are stored as display strings.
                if (TextUtils.isEmpty(data.get(position).getWaitDownloadStatus())) {
                    holder.waitStatus.setVisibility(View.GONE);
                } else {
                    holder.waitStatus.setText(data.get(position).getWaitDownloadStatus());
                    holder.waitStatus.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) holder.waitStatus.getLayoutParams();
                    params.rightMargin = DensityUtil.dip2px(ApkRecoverActivity.this.
                            getApplicationContext(), 50);
                    holder.waitStatus.setLayoutParams(params);
                    if (data.get(position).getWaitDownloadStatus().
                            equals(ApkRecoverActivity.this.getString
                            (R.string.zalrelor_waitting_app_download))) {
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setBackgroundDrawable(ApkRecoverActivity.this.
                                mContext.getResources().getDrawable(R.drawable.zalrelor_apk_waiting));
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }
                }
            }

            // Setting the listener before the setChecked call below matters on recycled rows.
            // setChecked fires whatever listener is attached, so with this order the new listener
            // writes the row's own value back to its own bean. In the other order, the old
            // listener would copy this row's state into the previous position's bean.
            if (holder.appCheckBox != null) {
                // 必须先设置监听器
                holder.appCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // 防止能下滑 ；position发生改变

                        if (data.size() > position) {
                            // position was fixed when the row was bound. The size test skips the
                            // write if the list has shrunk since then.
                            if (isChecked == true) {
                                data.get(position).setApkIsChecked(true);
                            } else if (isChecked == false) {
                                data.get(position).setApkIsChecked(false);
                            }
                        }

                        int selectnumber = 0; // 选中的总数
                        for (int i = 0; i < data.size(); i++) {
                            if (i < data.size() && data.get(i).getApkIsChecked()) {
                                selectnumber += 1;
                            }
                        }
                        // The title text depends on the phase. During recovery it shows only the
                        // recovering label. Before the second round it shows checked rows over the
                        // model's total. After that it shows checked rows over the rows present.
                        if (isRecovering) {
                            appCount.setText(getString(R.string.zalrelor_recovering_app));
                        } else if (!isBeginRecover) { // 遍历没有结束
                            appCount.setText(getString(R.string.zalrelor_can_recover_app)
                                    + "(" + selectnumber + "/"
                                    + ApkRecoverModel.getInstance().total + ")");
                        } else {
                            appCount.setText(getString(R.string.zalrelor_can_recover_app)
                                    + "(" + selectnumber + "/"
                                    + String.valueOf(data.size()) + ")");
                        }
                        // The title icon, and the tag that picks the next tap's action, change
                        // only at the two ends: "select all" when nothing is checked, "cancel all"
                        // when everything is. With an empty list, both tests are true and "cancel
                        // all" is left.
                        if (selectnumber == 0) {
                            setCancelAll
                            .setImageResource(R.drawable.zalrelor_ic_select_all);
                            setCancelAll.setTag(1);
                        }
                        if (selectnumber == data.size()) {
                            setCancelAll
                            .setImageResource(R.drawable.zalrelor_ic_cancel_all);
                            setCancelAll.setTag(null);
                        }
                    }
                });
            }

            // The progress area is hidden once the status is install finished, installing or
            // download failed. It is also hidden when there is no status, no waiting text and 0%
            // downloaded. Otherwise it is shown.
            if (holder.progressLayout != null && data != null
                    && position < data.size() && data.get(position) != null) {
                if (!TextUtils.isEmpty(data.get(position)
                        .getApkDownloadStatus())) {
                    if (data.get(position).getApkDownloadStatus()
                            .equals(ApkRecoverActivity.this
                                    .getString(R.string.zalrelor_app_install_finish))
                            || data.get(position).getApkDownloadStatus().equals(
                                    ApkRecoverActivity.this
                                            .getString(R.string.zalrelor_installing_app))
                            || data.get(position)
                                    .getApkDownloadStatus()
                                    .equals(ApkRecoverActivity.this
                                            .getString(R.string.zalrelor_app_download_failed))) {
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.waitStatus.setVisibility(View.GONE);
                    }
                } else if (TextUtils.isEmpty(data.get(position)
                        .getApkDownloadStatus())
                        && TextUtils.isEmpty(data.get(position)
                                .getWaitDownloadStatus())
                        && 0 == data.get(position).getHasDownloadSize()) {
                    holder.progressLayout.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                }
            }

            if (holder.appCheckBox != null && data != null && position < data.size()
                    && data.get(position) != null) {
                // Applies the bean's checked flag. Because the listener is already attached, a
                // change here also refreshes the title count and icon.
                boolean isCheck = Boolean.valueOf(data.get(position).getApkIsChecked());
                holder.appCheckBox.setChecked(isCheck);
            }

            // While the cancel button is showing, meaning downloads are running, the whole row is
            // disabled. Otherwise a tap anywhere on the row flips its checkbox, except once the
            // finish button is showing.
            if (appCancelRecover.isShown()) {
                if (holder.recoverView != null) {
                    holder.recoverView.setEnabled(false);
                }
            } else {
                if (holder.recoverView != null) {
                    holder.recoverView.setEnabled(true);
                    holder.recoverView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (data != null && position < data.size() && data.get(position) != null) {
                                if (!appRecoverFinish.isShown()) {
                                    boolean isCheck = Boolean.valueOf(data.get(position).getApkIsChecked());
                                    holder.appCheckBox.setChecked(!isCheck);
                                }
                            }
                        }
                    });
                }
            }

            if (holder.manualInstall != null && data != null && position < data.size()
                    && data.get(position) != null) {
                // The manual-install button appears only for rows that are 100% downloaded and
                // whose install text is the failure string. It is hidden for incomplete downloads
                // and for rows whose install text is the finish string.
                if (data.get(position).getHasDownloadSize() == 100) {
                    if (data.get(position).getApkInstallSuccess() != null &&
                            data.get(position).getApkInstallSuccess().
                            equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_install_failed))) {
                        holder.manualInstall.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.manualInstall.setVisibility(View.GONE);
                }

                if (data.get(position).getApkInstallSuccess() != null
                        && (data.get(position).getApkInstallSuccess()).equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_install_finish))) {
                    holder.manualInstall.setVisibility(View.GONE);
                }
                holder.manualInstall.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holder.manualInstall.setVisibility(View.GONE);
                        if (data != null && position < data.size() && data.get(position) != null) {
                        String pathNew = data.get(position).getFtpDownloadPath();

                        // The downloaded file is passed to the system installer through
                        // ACTION_VIEW with the APK MIME type. AppName records which row to update
                        // when onActivityResult returns with request code 100.
                        Uri uri = Uri.fromFile(new File(pathNew));

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("name", data.get(position).getAppName());
                        AppName = data.get(position).getAppName();
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
                                R.anim.zalrelor_cc_push_left_out_new);
                        holder.downloadStatus.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // The status icon shows success or failure only for those two exact download-status
            // strings; any other text leaves the icon as it is.
            if (holder.statusView != null && data != null && position < data.size()
                    && data.get(position) != null
                    && !TextUtils.isEmpty(data.get(position).getApkDownloadStatus())) {
                if (data.get(position).getApkDownloadStatus().
                        equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_install_success))) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setBackgroundDrawable(ApkRecoverActivity.this.mContext.getResources().getDrawable(R.drawable.zalrelor_apk_success));
                } else if (data.get(position).getApkDownloadStatus().
                        equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_install_failed))) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setBackgroundDrawable(ApkRecoverActivity.this.mContext.getResources().getDrawable(R.drawable.zalrelor_apk_fail));
                }
            }

            if (holder.downloadProgress != null && data != null && position < data.size()
                    && data.get(position) != null) {
                // hasDownloadSize is a percentage. A value of 1–99 shows the bar at that value. At
                // 100 the bar is hidden, and after a failed install the status text is hidden too
                // so the manual-install button stands alone. At 0 the bar is hidden.
                int size = (int) data.get(position).getHasDownloadSize();
                if (size > 0) {
                    if (size == 100) {
                        holder.downloadProgress.setVisibility(View.GONE);
                        if (data.get(position).getApkInstallSuccess() != null &&
                                data.get(position).getApkInstallSuccess()
                                .equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_install_failed))) {
                            holder.downloadStatus.setVisibility(View.GONE);
                        }
                    } else {
                        holder.downloadProgress.setProgress(size);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);
                }
            }

            // Download status text appears only during recovery. Success and download-failed get
            // matching icons, installing hides the text, and any other status shows the text
            // without an icon.
            if (holder.downloadStatus != null) {
                if (isRecovering) {
                    if (data != null && position < data.size() && data.get(position) != null) {
                        if (TextUtils.isEmpty(data.get(position).getApkDownloadStatus())) {
                            holder.downloadStatus.setVisibility(View.GONE);
                        } else if (data.get(position).getApkDownloadStatus().
                                equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_install_success))) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setBackgroundDrawable(ApkRecoverActivity.this.mContext.getResources().
                                    getDrawable(R.drawable.zalrelor_apk_success));
                            holder.downloadStatus.setVisibility(View.VISIBLE);
                        } else if (data.get(position).getApkDownloadStatus().
                                equals(ApkRecoverActivity.this.getString(R.string.zalrelor_app_download_failed))) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setBackgroundDrawable(ApkRecoverActivity.this.mContext.
                                    getResources().getDrawable(R.drawable.zalrelor_apk_fail));
                            holder.downloadStatus.setVisibility(View.VISIBLE);
                        } else if (data.get(position).getApkDownloadStatus().
                                equals(ApkRecoverActivity.this.getString(R.string.zalrelor_installing_app))) {
                            holder.downloadStatus.setVisibility(View.GONE);
                        } else {
                            holder.statusView.setVisibility(View.GONE);
                            holder.downloadStatus.setVisibility(View.VISIBLE);
                        }
                        // The status text gets a 40dp right margin and then shows the bean's
                        // current download status string.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.
                                downloadStatus.getLayoutParams();
                        params.rightMargin = DensityUtil.dip2px(ApkRecoverActivity.this.
                                getApplicationContext(), 40);
                        holder.downloadStatus.setLayoutParams(params);
                        holder.downloadStatus.setText(data.get(position).getApkDownloadStatus());
                    }
                } else {
                    holder.downloadStatus.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         * recoverView is the row's root view itself.
         */
        public class ViewHolder {
            public CheckBox appCheckBox;

            public TextView appname;

            public TextView appversion;

            public TextView appSize;

            public View appView;

            public TextView recoverStatus;

            public TextView downloadStatus;

            public TextView waitStatus;

            public ProgressBar downloadProgress;

            public LinearLayout progressLayout;

            public LinearLayout totalpart;

            public View recoverView;

            public Button manualInstall;

            public View statusView;
        }
    }

    /**
     * 后台修改icon线程类
     */
    class getCoolmartIconRunable implements Runnable {

        /**
         * A snapshot copy of the list. Rows later removed from the shown list do not change which
         * beans this thread visits, but the beans themselves are shared, so icon updates still
         * reach the shown rows.
         */
        private final List<AppInfoAppendBean> iconData = data != null
                ? new ArrayList<AppInfoAppendBean>(data) : null;

        /**
         * Runs on a plain background thread and posts to messageHandler for every view update.
         */
        public void run() {
            if (iconData != null) {
                int appCount = iconData.size();

                // Creates the no-media marker in the apk/ cache folder once before any downloads;
                // onDestroy later deletes that folder.
                if (appCount > 0) {
                    String dirPath = CDataDefine.getExternalImageCacheDir(mContext) +
                            "apk/";
                    Log.info(TAG_LOG, dirPath);
                    FileUtil.createNomediaFile(dirPath);
                }
                for (int index = 0; index < appCount; index++) {
                    // The flags are read on every pass. Once the screen is destroyed or recovery
                    // starts, the remaining items are skipped, so the loop soon ends without doing
                    // more work.
                    if (isDestroy || isRecovering) { // 切出界面 或者开始恢复(遍历图标)
                        continue;
                    } else {
                        // The thread reads a copy taken when it was created, so rows removed
                        // later from the shown list do not shift the index.
                        if (iconData.size() > index) {
                        AppInfoAppendBean info = iconData.get(index);
                        if (info != null) {
                            // Only rows that already have icon bytes are fetched again from their
                            // drawable URL. Each file is named after the current time in
                            // milliseconds inside the apk/ cache folder.
                            if (info.getApkDrawable() != null) {
                                if (httpFile == null) {
                                httpFile = new HttpFileTransport();
                                }
                                String dirPath = CDataDefine.getExternalImageCacheDir(mContext) +
                                        "apk/";
                                String filePath = dirPath + System.currentTimeMillis() + ".png";
                                HttpFileResponse httpFileResponse = httpFile.downloadFile(
                                        ApkRecoverActivity.this.mContext.getApplicationContext(),
                                        filePath, info.getDrawableUrl());
                                // Proceeds only when the response exists and its retCode is 200.
                                // Decoding happens through BitmapUtil from the saved file.
                                if (httpFileResponse != null && 200 == httpFileResponse.retCode) {
                                    Bitmap bt = BitmapUtil.getBitMapfromPath(
                                                ApkRecoverActivity.this.mContext, filePath, 90,
                                                90);
                                    if (bt != null) {
                                            byte[] icon = BitmapUtil.bitmap2Bytes(bt);
                                            if (icon != null) {
                                                // The new bytes go to the snapshot's bean, which is
                                                // the same object the shown list holds. They also go
                                                // to every model bean with the same packageClass, so
                                                // a later rebuild from the model keeps the icon.
                                                info.setApkDrawable(icon);
                                                copyDrawiConToModel(info.getPackageClass(), icon);
                                            }

                                            // The bitmap is recycled once its bytes are extracted,
                                            // since only the byte array is kept.
                                            if (!bt.isRecycled()) {
                                                bt.recycle();
                                            }
                                    }

                                    // A redraw is posted for every successful download, even when
                                    // decoding produced no bitmap.
                                    Message mes = messageHandler.obtainMessage();
                                    mes.what = GET_COOLMART_ICON_SUCCESS;
                                    mes.sendToTarget();
                                }
                            }
                        }
                    }
                }
                }
            }
        }

        /**
         * Walks the model's list by index and sets the icon on each match. The comparison calls
         * equals on the model bean's packageClass.
         */
        private void copyDrawiConToModel(String packageClass, byte[] icon) {
            int appCount = ApkRecoverModel.getInstance().data.size();
            for (int index = 0; index < appCount; index++) {
                if (ApkRecoverModel.getInstance().data.get(index).
                        getPackageClass().equals(packageClass)) {
                    ApkRecoverModel.getInstance().data.get(index).setApkDrawable(icon);
                }
            }
        }
    }

    /**
     * Listens for Wi-Fi network state changes and acts only on CONNECTED. During recovery with
     * installs still outstanding, it shows the cancel button and queues START_DOWNLOAD_APP after 3
     * seconds. It is registered in onCreate and unregistered in onDestroy.
     */
    private void registerWifiChangedBroadcastReceiver() {

        wifiChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is read as a NetworkInfo parcelable; a broadcast without it is
                // ignored.
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelable != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelable;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        if (isRecovering) {
                            if (!isDwnloadEnd()) { // 非全部本地安装成功，则启动下载（网络连接后）

                                    appCancelRecover.setVisibility(View.VISIBLE);
                                    Message msg = new Message();
                                    msg.what = START_DOWNLOAD_APP; // 下载
                                    messageHandler.sendMessageDelayed(msg, 3000L);

                            }
                        }

                    } else if (state == NetworkInfo.State.CONNECTING) {

                    } else if (state == NetworkInfo.State.DISCONNECTED) {

                    } else if (state == NetworkInfo.State.DISCONNECTING) {
                       
                    } else if (state == NetworkInfo.State.SUSPENDED) {
                       

                    } else if (state == NetworkInfo.State.UNKNOWN) {
                       
                    }
                }
            }
        };
        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiChangeBroadcastReceiver, wifiFilter);
    }

    private void unregisterWifiChangeBroadcastreceiver() {
        unregisterReceiver(wifiChangeBroadcastReceiver);
    }

    @Override
    public void onStart() {
        Log.info(TAG_LOG, "ApkRecoverActivity onStart() called");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.info(TAG_LOG, "ApkRecoverActivity onResume() called");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info(TAG_LOG, "ApkRecoverActivity onPause() called");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.info(TAG_LOG, "ApkRecoverActivity onStop() called");
        super.onStop();
    }

    /**
     * isDestroy is set first so the icon thread stops working. The apk/ icon cache folder is
     * deleted only when the model's isSeviceRunning flag is false. Then the receiver and the model
     * listener are both released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        if (data != null) {
            data.clear();
            myAdapter.notifyDataSetChanged();
        }
        if (!ApkRecoverModel.getInstance().isSeviceRunning) {
            deleteRecoverApkFile();
        }
        unregisterWifiChangeBroadcastreceiver();

        ApkRecoverModel.getInstance().removeListener(this); // 注销listener
    }

    /**
     * Deletes depth-first, children before the folder, because File.delete fails on a non-empty
     * directory. The first failure stops the walk and returns false, leaving the rest in place. A
     * plain file goes straight to delete, and a null list() is treated as having no children.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Removes the apk/ folder the icon thread fills; if the folder does not exist, nothing
     * happens.
     */
    @SuppressLint("SdCardPath")
    private void deleteRecoverApkFile() {
        String dirPath = CDataDefine.getExternalImageCacheDir(mContext) +
                "apk/";
        File fileDir = new File(dirPath);
        if (fileDir.exists()) {
            deleteDir(fileDir);
        }
    }

    /**
     * Confirming sets a cancelled result, tells the controller to stop downloading and closes the
     * screen. Declining leaves the recovery running.
     */
    public void showCancelApkRecover() {
        showCommonDialog(getString(R.string.zalrelor_cancelrecovertip),
                getString(R.string.zalrelor_is_cancel_app_recover),
                getString(R.string.zalrelor_ensure),
                getString(R.string.zalrelor_cancel),
                new DialogProcessCallBack() {

                    @Override
                    public void onEnsure() {
                        String recoverResult = DateUtil.getCurrentFormat() + " "
                                + ApkRecoverActivity.this.mContext
                                        .getString(R.string.zalrelor_phone_setting_recover_cancel);
                        Intent failedIntent = new Intent();
                        failedIntent.putExtra("resultRecover", recoverResult);
                        setResult(Activity.RESULT_OK, failedIntent);
                        ApkRecoverController.getInstance().cancleDownloadApk(mContext);
                        Log.info(TAG_LOG, "cancleDownloadApk called");
                        ApkRecoverActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
    }

    /**
     * The back key is always consumed. During recovery it asks first; on exit it sets the success
     * result only when every row installed, and otherwise keeps whatever result was set earlier.
     * Outside recovery it closes at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecovering) {
                showCommonDialog(this.getString(R.string.zalrelor_sweet_hints),
                        getString(R.string.zalrelor_exit_recovering_warning),
                        getString(R.string.zalrelor_exit),
                        getString(R.string.zalrelor_continue_recvoery),
                        new DialogProcessCallBack() {

                            @Override
                            public void onEnsure() {
                                // 退出恢复界面
                                if (isInstallSucessAll()) {
                                    Log.info(TAG_LOG, "isInstallSucessAll sucess");
                                    String recoverResult = DateUtil.getCurrentFormat() + " "
                                            + ApkRecoverActivity.this.mContext
                                            .getString(R.string.zalrelor_phone_setting_recover_success);
                                    Intent failedIntent = new Intent();
                                    failedIntent.putExtra("resultRecover", recoverResult);
                                    setResult(Activity.RESULT_OK, failedIntent);
                                } else {
                                    Log.info(TAG_LOG, "isInstallSucessAll faile");
                                }
                                ApkRecoverActivity.this.finish();
                            }

                            @Override
                            public void onCancel() {
                                // do nothing
                            }
                        });
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callbacks from the model only record counts or results and post a message, so widget changes
     * happen on messageHandler's thread. An empty result intent is set first, and the handler
     * later replaces it with the dated text.
     */
    @Override
    public void updateDownloadApkFailedCallback(ApkRecoverModel model,
            int installSucessNum, int installNum) {

        setResult(RESULT_OK, new Intent());
        // Example: installNum 5 and installSucessNum 3 gives 2 failures.
        installFailNum = installNum - installSucessNum; // 失败的数目
        Message msg = messageHandler.obtainMessage();
        msg.what = DOWNLOAD_APP_FAILED; // 下载失败
        msg.sendToTarget();

    }

    @Override
    public void updateDownloadApkSuccessCallback(ApkRecoverModel model,
            int installSucessNum, int installNum) {

        setResult(RESULT_OK, new Intent());
        Message msg = messageHandler.obtainMessage();
        msg.what = DOWNLOAD_APP_FINISH; // 下载完成
        msg.sendToTarget();
    }

    /**
     * Maps the model's result codes to messages: 0 first round OK, 1 first round failed, 4 icon
     * update, 5 second round OK, 6 deletion done. Code 3 and any other value do nothing.
     */
    @Override
    public void getModelApkDataCallback(ApkRecoverModel model, int resultCode) {
        if (resultCode == 0) { // 数据获取成功
            Message msg = messageHandler.obtainMessage();
            msg.what = GET_APP_DATA_SUCCESS;
            msg.sendToTarget();
        } else if (resultCode == 1) { // 第一次请求出错

            Message msg = messageHandler.obtainMessage();
            msg.what = GET_APP_DATA_FAILED;
            msg.sendToTarget();

        } else if (resultCode == 3) {

        } else if (resultCode == 4) { // 更新图标
            Message msg = messageHandler.obtainMessage();
            msg.what = GET_COOLMART_ICON_SUCCESS;
            msg.sendToTarget();
        } else if (resultCode == 5) { // 第二次请求成功

            Message msg = messageHandler.obtainMessage();
            msg.what = GET_APP_DATA_SUCCESS_SECOND;
            msg.sendToTarget();

        } else if (resultCode == 6) { // 删除

            Message msg = messageHandler.obtainMessage();
            msg.what = DELETE_APP_DATA_SUCCESS;
            msg.sendToTarget();
        }
    }

    /**
     * Posts the request instead of calling the controller directly, so the second round starts
     * only after the current handler message has finished updating the list.
     */
    public void getAppDataSecond() { // 第二次请求
        Log.info("getAppDataSecond call");
        Message msg = messageHandler.obtainMessage();
        msg.what = ASK_APP_DATA_SECOND;
        msg.sendToTarget();
    }

    /**
     * The buttons are created in code and placed through the base class's setBottomBarButton.
     * Delete and recover are passed together in one call, while back, cancel and finish are each
     * passed alone. All start hidden, and the handler and initData reveal the right set for each
     * phase.
     */
    public void initButton() {
        appBeginRecover = new Button(this);
        appBeginRecover.setText(this.getString(R.string.zalrelor_start_recover_app));
        appBeginRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonRecover();
            }
        });
        appDeleteApk = new Button(this);
        appDeleteApk.setText(this.getString(R.string.zalrelor_delete_recover_app));
        setBottomBarButton(appDeleteApk, appBeginRecover);
        appDeleteApk.setVisibility(View.GONE);
        appBeginRecover.setVisibility(View.GONE);
        appDeleteApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonDeleteApk();
            }
        });
        appRecoverBack = new Button(this);
        appRecoverBack.setText(this.getString(R.string.zalrelor_app_backup_back));
        setBottomBarButton(appRecoverBack);
        appRecoverBack.setVisibility(View.GONE);
        appRecoverBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonRecoverBack();
            }
        });
        appCancelRecover = new Button(this);
        appCancelRecover.setText(this.getString(R.string.zalrelor_cancel_app_recover));
        setBottomBarButton(appCancelRecover);
        appCancelRecover.setVisibility(View.GONE);
        appCancelRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonRecoverCancel();
            }
        });
        appRecoverFinish = new Button(this);
        appRecoverFinish.setText(this.getString(R.string.zalrelor_app_recover_has_done));
        setBottomBarButton(appRecoverFinish);
        appRecoverFinish.setVisibility(View.GONE);
        appRecoverFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonFinish();
            }
        });
    }

    /**
     * Blocked until the second data round has finished, as shown by isBeginRecover.
     */
    public void handleButtonRecover() {
        if (!isBeginRecover) {
            Toast.makeText(ApkRecoverActivity.this.mContext,
                    ApkRecoverActivity.this.getString(R.string.zalrelor_recovering_apk),
                    1).show();
            return;
        }
        // Off Wi-Fi, a dialog appears. Its positive button continues anyway through beginrecover,
        // which still needs some network before queuing downloads, and its negative button opens
        // network settings.
        if (!NetworkInfoUtil.isWiFiConnected(mContext)) {
            showCommonDialog(ApkRecoverActivity.this
                    .getString(R.string.zalrelor_sweet_hints),
                    ApkRecoverActivity.this
                            .getString(R.string.zalrelor_network_invalide_warning),
                    ApkRecoverActivity.this
                            .getString(R.string.zalrelor_continue_recvoery),
                    ApkRecoverActivity.this
                            .getString(R.string.zalrelor_network_setting),
                    new DialogProcessCallBack() {

                        @Override
                        public void onEnsure() {
                            beginrecover();

                        }

                        @Override
                        public void onCancel() {
                            launchNetworkSettingActivity();
                        }
                    });
        } else {
            beginrecover();
        }

    }

    public void handleButtonDeleteApk() {
        deleteApk();

    }

    public void handleButtonRecoverBack() {
        this.finish();
    }

    public void handleButtonRecoverCancel() {
        showCancelApkRecover();
    }

    /**
     * Sets a success or failure result from isInstallSucessAll, each prefixed with the current
     * date, then dismisses any open cancel dialog and closes the screen.
     */
    public void handleButtonFinish() {
        if (isInstallSucessAll()) {
            Log.info(TAG_LOG, "isInstallSucessAll sucess");
            String recoverResult = DateUtil.getCurrentFormat() + " "
                    + mContext.getString(R.string.zalrelor_phone_setting_recover_success);
            Intent failedIntent = new Intent();
            failedIntent.putExtra("resultRecover", recoverResult);
            setResult(Activity.RESULT_OK, failedIntent);
        } else {
            Log.info(TAG_LOG, "isInstallSucessAll faile");
            String recoverResult = DateUtil.getCurrentFormat() + " "
                    + mContext.getString(R.string.zalrelor_phone_setting_recover_failed);
            Intent failedIntent = new Intent();
            failedIntent.putExtra("resultRecover", recoverResult);
            setResult(Activity.RESULT_OK, failedIntent);
        }
        if (cancelAapRecover != null && cancelAapRecover.isShowing()) {
            cancelAapRecover.dismiss();
        }
        finish();
    }

    /**
     * Name of the app last handed to the installer. onActivityResult matches rows by this name and
     * always resets it to empty.
     */
    String AppName = "";

    /**
     * Handles the installer started by the manual-install button. resultCode 0 marks every row
     * named AppName as installed, and 1 marks them as failed. Both set the install text to the
     * finish string, which hides the manual-install button, post a redraw, and upload a report
     * that differs only in syncMode. Rows sharing the same app name are all updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            Log.info(TAG_LOG, "this apk manual install sucess~");
            if (AppName != "") {
                for (int i = 0; i < this.data.size(); i++) {
                    if (this.data.get(i).getAppName().equals(AppName)) {
                        this.data.get(i).setApkInstallSuccess(
                                getString(R.string.zalrelor_app_install_finish));
                        this.data.get(i).setApkDownloadStatus(
                                getString(R.string.zalrelor_app_install_success));
                    }
                }
                Message mes = messageHandler.obtainMessage();
                // GET_COOLMART_ICON_SUCCESS only redraws the list.
                mes.what = GET_COOLMART_ICON_SUCCESS;
                mes.sendToTarget();

                report = new AppReportUploader(ApkRecoverActivity.this.mContext);
                report.message.startTime = System.currentTimeMillis();
                report.message.endTime = System.currentTimeMillis();
                report.message.statusCode = 0;
                report.message.syncMode = 500;
                report.message.message = "manual install sucess";
                report.upload(report.message);
            }
        } else if (resultCode == 1) {
            Log.info(TAG_LOG, "this apk manual install faile~");
            if (AppName != "") {
                for (int i = 0; i < this.data.size(); i++) {
                    if (this.data.get(i).getAppName().equals(AppName)) {
                        this.data.get(i).setApkInstallSuccess(
                                getString(R.string.zalrelor_app_install_finish)); // 安装结束
                        this.data.get(i).setApkDownloadStatus(
                                getString(R.string.zalrelor_app_install_failed)); // 已安装失败
                    }
                }
                Message mes = messageHandler.obtainMessage();
                mes.what = GET_COOLMART_ICON_SUCCESS;
                mes.sendToTarget();

                report = new AppReportUploader(ApkRecoverActivity.this.mContext);
                report.message.startTime = System.currentTimeMillis();
                report.message.endTime = System.currentTimeMillis();
                report.message.statusCode = 0;
                report.message.syncMode = 501;
                report.message.message = "manual install sucess";
                report.upload(report.message);
            }
        }
        AppName = "";
    }
}
