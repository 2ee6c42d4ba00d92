/*
 * Shows a paged grid of recoverable photos, lets the user tick them, and queues one download task
 * per ticked photo before opening TaskListActivity. Photo pages are requested from
 * PhotoRecoverController, and the answers come back through GridViewListener, which updates
 * mPhotos, index and isFinal. Every visible change is posted as a message to mHandler, and since
 * mHandler is built with the activity, its messages run on the main thread. The first page is
 * requested in initData; later pages are requested when scrolling stops on the last cell, and
 * mIsLoadingMore keeps only one such request in flight. Recovery runs showSureDialog, then
 * recovery, then startTask, which queues the tasks on a worker thread.
 */
package com.zalrelor.android.sync.photorecover.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo;
import com.zalrelor.android.sync.photorecover.controller.PhotoRecoverController;
import com.zalrelor.android.sync.photorecover.controller.PrcListener;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.BaseSyncActivity;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageGridActivity extends BaseSyncActivity implements View.OnClickListener {
    private final String TAG = "ImageGridActivity";
    private TextView mExceptionResultText;
    private Button mBtnNoDataRefresh;
    private View moreItemLayout;
    private Button mBtnRecovery;
    private View mExceptionResultView;
    private ImageView mRightTitileImage;
    private GridView mGridView;
    private View mLoadingProgressView;
    private TextView mRightTextView;
    /**
     * Every photo shown in the grid. A first-page answer replaces the whole list and later pages
     * are appended to it; it is null before the first answer and after onDestroy.
     */
    private ArrayList<Photo> mPhotos;
    private GridViewListener mGridViewListener;
    private ImageAdapter mImageAdapter;
    /**
     * Photos ticked for recovery, and its size is the count shown on the recovery button. A
     * copy-on-write list lets startTask's worker thread iterate a snapshot while the UI thread
     * ticks and unticks.
     */
    private CopyOnWriteArrayList<Photo> mCheckedPhotos;
    /**
     * Message codes handled by mHandler; each show and dismiss helper below posts exactly one of
     * them.
     */
    private final static int MSG_SHOW_LOADING_PROGRESS = 0;
    private final static int MSG_DISMISS_LOADING_PROGRESS = 1;
    private final static int MSG_SHOW_EXCEPTION_VIEW = 2;
    private final static int MSG_DISMISS_EXCEPTION_VIEW = 3;
    private final static int MSG_REFRESH_LIST = 4;
    private final static int MSG_SHOW_TOAST = 5;
    private final static int MSG_SHOW_RECOVERY_BTN_VIEW = 6;
    private final static int MSG_DISMISS_RECOVERY_BTN_VIEW = 7;
    private final static int MSG_SHOW_ITEM_LOADING_PROGRESS = 8;
    private final static int MSG_DISMISS_ITEM_LOADING_PROGRESS = 9;
    private final static int MSG_SHOW_LOADING_DIALOG = 10;
    private final static int MSG_DISMISS_LOADING_DIALOG = 11;
    private final static int MSG_DISMISS_START_ACTIVITY = 12;
    /**
     * Set once an answer reports nextIndex -1; after that, scrolling to the end requests nothing
     * more.
     */
    private boolean isFinal;
    /**
     * True from the moment a next-page request is sent until the listener gets a SUCESS or error
     * status for it. It is written by the scroll listener and cleared in the controller callback,
     * hence volatile.
     */
    private volatile boolean mIsLoadingMore;
    /**
     * Paging cursor sent as the first request argument. It also routes callbacks: while it is 0 an
     * answer is treated as the first page, otherwise as a further page. For example, a first page
     * answered with nextIndex 30 sets it to 30, and later answers are appended.
     */
    private int index;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_LOADING_PROGRESS:
                mLoadingProgressView.setVisibility(View.VISIBLE);
                break;
            case MSG_DISMISS_LOADING_PROGRESS:
                mLoadingProgressView.setVisibility(View.GONE);
                break;
            case MSG_SHOW_EXCEPTION_VIEW:
                // Expects the Object[] {message text, button text} built by showExceptionView; any
                // other shape leaves the view unchanged.
                if (msg.obj != null) {
                    Object[] objs = (Object[]) msg.obj;
                    if (objs.length == 2) {
                        mExceptionResultText.setText((String) objs[0]);
                        mExceptionResultView.setVisibility(View.VISIBLE);
                        mBtnNoDataRefresh.setText((String) objs[1]);
                    }
                }
                break;
            case MSG_DISMISS_EXCEPTION_VIEW:
                mExceptionResultView.setVisibility(View.GONE);
                break;
            case MSG_REFRESH_LIST:
                // The check-all text in the title is offered only when there is at least one photo
                // to select.
                if (mPhotos == null || mPhotos.size() == 0) {
                    mRightTextView.setVisibility(View.GONE);
                } else {
                    mRightTextView.setVisibility(View.VISIBLE);
                }
                // The adapter is created and bound on the first refresh. Later refreshes hand it
                // the current list reference again, because mPhotos may have been replaced by a
                // new list, and then notify it.
                if (mImageAdapter == null) {
                    mImageAdapter = new ImageAdapter(mContext);
                    mImageAdapter.setPhotos(mPhotos);
                    mGridView.setAdapter(mImageAdapter);
                } else {
                    mImageAdapter.setPhotos(mPhotos);
                    mImageAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_SHOW_TOAST:
                Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MSG_SHOW_RECOVERY_BTN_VIEW:
                // arg1 is the checked count taken when the message was built. For example, 3 gives
                // the recovery label plus "(3)" with the clickable selector, while 0 gives "(0)"
                // with the unclickable drawable.
                if (msg.arg1 > 0) {
                    mBtnRecovery.setText(getString(R.string.recovery) + "(" + msg.arg1 + ")");
                    mBtnRecovery
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_photorev_selector));
                    mBtnRecovery.setClickable(true);
                } else {
                    mBtnRecovery.setText(getString(R.string.recovery) + "(0)");
                    mBtnRecovery.setBackgroundDrawable(getResources().getDrawable(R.drawable.recover_btn_unclickable));
                    mBtnRecovery.setClickable(false);
                }
                mBtnRecovery.setVisibility(View.VISIBLE);
                break;
            case MSG_DISMISS_RECOVERY_BTN_VIEW:
                mBtnRecovery.setVisibility(View.GONE);
                break;
            // While a further page loads, the recovery button is hidden and made unclickable.
            case MSG_SHOW_ITEM_LOADING_PROGRESS:
                moreItemLayout.setVisibility(View.VISIBLE);
                mBtnRecovery.setClickable(false);
                mBtnRecovery.setVisibility(View.GONE);
                break;
            case MSG_DISMISS_ITEM_LOADING_PROGRESS:
                moreItemLayout.setVisibility(View.GONE);
                // Clickability is restored by comparing the button text with the "(0)" label
                // written by MSG_SHOW_RECOVERY_BTN_VIEW, so that label is the only record used
                // here of whether anything is checked.
                if ((getString(R.string.recovery) + "(0)").equals(mBtnRecovery.getText().toString())) {
                    mBtnRecovery.setClickable(false);
                } else {
                    mBtnRecovery.setClickable(true);
                }
                mBtnRecovery.setVisibility(View.VISIBLE);
                break;
            case MSG_SHOW_LOADING_DIALOG:
                // Uses the themed ProgressDialog constructor from Honeycomb on; any Throwable it
                // raises falls back to the plain constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        mProgressDialog = new ProgressDialog(ImageGridActivity.this,
                                AlertDialog.THEME_HOLO_LIGHT);
                    } catch (Throwable e) {
                        mProgressDialog = new ProgressDialog(ImageGridActivity.this);
                    }
                } else {
                    mProgressDialog = new ProgressDialog(ImageGridActivity.this);
                }
                mProgressDialog.setMessage(getString(R.string.gettingdata));
                mProgressDialog.show();
                break;
            case MSG_DISMISS_LOADING_DIALOG:
                // The dialog may never have been created or may already be closed, so it is
                // dismissed only while showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
            // Posted by startTask after every task has been queued.
            case MSG_DISMISS_START_ACTIVITY:
                startTaskListActviity();
                break;
            default:
                break;
            }
        }

    };
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before the first request is sent, because its answers are drawn by
        // handler messages that touch those views.
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.sync_photorev_image_grid_layout);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninitView();
        uninitData();
    }

    /**
     * Wires the title bar fields inherited from BaseSyncActivity, then the grid, the status views
     * and the paging scroll listener.
     */
    protected void initView() {
        super.initView();
        syncBack.setOnClickListener(this);
        syncTitle.setText(getString(R.string.add_pic_select));
        findTitleView().setBackgroundDrawable(
                mContext.getResources().getDrawable(R.drawable.sync_photorev_black_title_bg));
        mRightTitileImage = (ImageView) findTitleRightView();
        mRightTitileImage.setVisibility(View.GONE);
        mRightTitileImage.setOnClickListener(this);
        mRightTextView = (TextView) findTitleRightTextView();
        mRightTextView.setVisibility(View.GONE);
        mRightTextView.setOnClickListener(this);
        mRightTextView.setText(getString(R.string.batch_delete_bottom_checkall));
        mGridView = (GridView) findViewById(R.id.photo_rec_gridview);
        mLoadingProgressView = findViewById(R.id.loading_layout_id);
        mExceptionResultView = findViewById(R.id.no_data_view_id);
        mExceptionResultText = (TextView) findViewById(R.id.no_data_text_id);
        mBtnNoDataRefresh = (Button) findViewById(R.id.no_data_btn_id);
        mBtnNoDataRefresh.setOnClickListener(this);
        mBtnRecovery = (Button) findViewById(R.id.recovery_photo_btn_id);
        mBtnRecovery.setOnClickListener(this);
        moreItemLayout = findViewById(R.id.more_image_grid_id);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the last item
                if(scrollState == SCROLL_STATE_IDLE){
                    // Only fires when the last adapter position is on screen.
                    if(view.getLastVisiblePosition() == (view.getCount() -1)){
                            // Requires a non-empty list because the request carries the last
                            // photo's orignalUrl.
                            if(!isFinal && !mIsLoadingMore && mPhotos != null && mPhotos.size() > 0){
                            // Set before the request so that a second idle event cannot send a
                            // duplicate.
                            mIsLoadingMore = true;
                            // Asks for the page starting at index, after the last loaded photo;
                            // "300" and "250" are passed through unchanged.
                            PhotoRecoverController.getInstance(mContext).getRecPhotoDetail("" + index, "300",
                                    "250", mPhotos.get(mPhotos.size() - 1).orignalUrl);
                            }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the list and photos whose original is already
                // downloaded, so those photos can never enter mCheckedPhotos.
                if (mPhotos != null && mPhotos.size() > position && !mPhotos.get(position).hasDownloadOrignal) {
                    // Only the tapped cell's checkbox is redrawn through its ViewHolder tag, which
                    // avoids refreshing the whole grid.
                    ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) view.getTag();
                    if (mPhotos.get(position).isChecked) {
                        mPhotos.get(position).isChecked = false;
                        mCheckedPhotos.remove(mPhotos.get(position));
                        if(holder!=null){
                            holder.checkView.setBackgroundResource(R.drawable.common_checkbox_unselected);
                        }
                    } else {
                        mPhotos.get(position).isChecked = true;
                        mCheckedPhotos.add(mPhotos.get(position));
                        if(holder!=null){
                            holder.checkView.setBackgroundResource(R.drawable.common_checkbox_selected);
                        }
                    }
                    // Recounts the checked photos and updates the button label.
                    showRecoverBtnView();
                }
            }
        });
    }

    private void uninitView() {
        syncBack.setBackgroundDrawable(null);
        mRightTitileImage.setBackgroundDrawable(null);
        mRightTextView.setBackgroundDrawable(null);
        mExceptionResultView.setBackgroundDrawable(null);
        mBtnNoDataRefresh.setBackgroundDrawable(null);
        mBtnRecovery.setBackgroundDrawable(null);
    }

    /**
     * Resets paging state, then registers the listener before the first request so that its
     * callbacks reach this activity.
     */
    private void initData() {
        index = 0;
        isFinal = false;
        mGridViewListener = new GridViewListener();
        mCheckedPhotos = new CopyOnWriteArrayList<Photo>();
        PhotoRecoverController.getInstance(mContext).addListener(mGridViewListener);
        // The first page starts at "0" with an empty last-photo url.
        PhotoRecoverController.getInstance(mContext).getRecPhotoDetail("" + index, "300", "250", "");
    }

    /**
     * Drops the lists and unregisters the listener so that late callbacks stop reaching this
     * destroyed activity.
     */
    private void uninitData() {
        if (mCheckedPhotos != null) {
            mCheckedPhotos.clear();
            mCheckedPhotos = null;
        }
        if (mPhotos != null) {
            mPhotos.clear();
            mPhotos = null;
        }

        PhotoRecoverController.getInstance(mContext).removeListener(mGridViewListener);
        mGridViewListener = null;
    }

    /**
     * Each helper below only posts a message, so it may be called from any thread; the actual view
     * change happens later on mHandler's thread.
     */
    private void showLoadingProgressView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_LOADING_PROGRESS;
        msg.sendToTarget();
    }

    private void dismissLoadingProgressView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_LOADING_PROGRESS;
        msg.sendToTarget();
    }

    private void showItemLoadingProgressView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_ITEM_LOADING_PROGRESS;
        msg.sendToTarget();
    }

    private void dismissItemLoadingProgressView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_ITEM_LOADING_PROGRESS;
        msg.sendToTarget();
    }

    private void showExceptionView(String msgInfo, String btnMsg) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_EXCEPTION_VIEW;
        msg.obj = new Object[] {msgInfo, btnMsg };
        msg.sendToTarget();
    }

    private void dismissExceptionView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_EXCEPTION_VIEW;
        msg.sendToTarget();
    }

    private void refreshGridView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_LIST;
        msg.sendToTarget();
    }

    private void showRecoverBtnView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_RECOVERY_BTN_VIEW;
        msg.arg1 = getRecoverNum();
        msg.sendToTarget();
    }

    private void dismissRecoverBtnView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_RECOVERY_BTN_VIEW;
        msg.sendToTarget();
    }

    private void showToast(String message) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = message;
        msg.sendToTarget();
    }

    /**
     * Returns 0 while the list is null, as it is after onDestroy.
     */
    private int getRecoverNum() {
        return mCheckedPhotos == null ? 0 : mCheckedPhotos.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.common_title_left_img:
            finishActivity();
            break;
        case R.id.common_title_right_text:
            // The title text itself holds the toggle state: check-all switches the label to
            // clear-all and selects everything, and clear-all does the reverse.
            if (mRightTextView.getText().equals(getString(R.string.batch_delete_bottom_checkall))) {
                mRightTextView.setText(getString(R.string.batch_delete_bottom_clearall));
                choiceAll();
            } else {
                mRightTextView.setText(getString(R.string.batch_delete_bottom_checkall));
                clearAll();
            }
            break;
        case R.id.recovery_photo_btn_id:
            showSureDialog();
            break;
        case R.id.no_data_btn_id:
            // The button text decides the action. The go-backup label, set for an empty first
            // page, closes the screen; any other label retries page "0". index is still 0 after an
            // empty or failed first page, so the retry's answers take the first-page branch.
            if (mBtnNoDataRefresh.getText().equals(getString(R.string.go_backup))) {
                finish();
            } else {
                PhotoRecoverController.getInstance(mContext).getRecPhotoDetail("0", "200", "200", "");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Rebuilds the checked list from scratch. Only photos not yet downloaded are ticked;
     * downloaded photos keep whatever isChecked value they had.
     */
    private void choiceAll() {
        if (mCheckedPhotos != null) {
            mCheckedPhotos.clear();
        }

        if (mPhotos != null) {
            for (Photo p : mPhotos) {
                if(!p.hasDownloadOrignal){
                    p.isChecked = true;
                    mCheckedPhotos.add(p);
                }
            }
        }
        showRecoverBtnView();
        refreshGridView();
    }

    /**
     * Empties the checked list and unticks every photo, then posts the button count and a full
     * grid refresh.
     */
    private void clearAll() {
        if (mCheckedPhotos != null) {
            mCheckedPhotos.clear();
        }

        if (mPhotos != null) {
            for (Photo p : mPhotos) {
                p.isChecked = false;
            }
        }
        showRecoverBtnView();
        refreshGridView();
    }

    /**
     * Receives controller results. It branches on index to tell the first page, drawn with the
     * full-screen progress and error views, from later pages, drawn with the footer progress and
     * toasts.
     */
    class GridViewListener implements PrcListener {
        @Override
        public void onGetRecPhotoDetailListener(STATUS status, List<Photo> photos, int nextIndex) {
            if (index == 0) {
                if (status == STATUS.START) {
                    dismissExceptionView();
                    showLoadingProgressView();
                } else if (status == STATUS.SUCESS) {
                    // A nextIndex of -1 marks the last page.
                    if(nextIndex == -1){
                        isFinal = true;
                    }
                    // The delivered list becomes mPhotos itself and is appended to later, so the
                    // cast requires the controller to supply an ArrayList.
                    mPhotos = (ArrayList<Photo>) photos;
                    // An empty first page hides the recovery button and shows the no-data view
                    // with the go-backup button.
                    if (mPhotos == null || mPhotos.size() == 0) {
                        dismissRecoverBtnView();
                        showExceptionView(mContext.getString(R.string.no_data), mContext.getString(R.string.go_backup));
                    } else {
                        // index advances only when photos arrived, so an empty first page leaves
                        // it at 0.
                        index = nextIndex;
                        showRecoverBtnView();
                    }
                    dismissLoadingProgressView();
                    refreshGridView();
                } else if (status == STATUS.GENEROR_ERROR) {
                    dismissLoadingProgressView();
                    dismissRecoverBtnView();
                    // Error views offer a try-refresh button, whose click requests page "0" again.
                    showExceptionView(mContext.getString(R.string.process_error), mContext.getString(R.string.try_refresh));
                } else if (status == STATUS.NETWORK_ERROR) {
                    dismissLoadingProgressView();
                    showToast(mContext.getString(R.string.network_check));
                    dismissRecoverBtnView();
                    showExceptionView(mContext.getString(R.string.network_check), mContext.getString(R.string.try_refresh));
                }
            } else {
                // Further-page branch, reached once index is non-zero.
                if (status == STATUS.START) {
                    dismissExceptionView();
                    showItemLoadingProgressView();
                } else if (status == STATUS.SUCESS) {
                    // Cleared on every terminal status so that the next idle scroll can request
                    // again.
                    mIsLoadingMore = false;
                    dismissItemLoadingProgressView();
                    // When nextIndex is -1 and this response has no photos, only the toast is
                    // shown. Otherwise the photos are appended, and -1 marks the last page.
                    if (nextIndex == -1 && (photos == null || photos.size() == 0)) {
                        showToast(mContext.getString(R.string.no_data));
                        isFinal = true;
                    } else {
                        if (mPhotos == null) {
                            mPhotos = new ArrayList<Photo>();
                        }
                        // Stops further loads but still appends this last batch.
                        if (nextIndex == -1) {
                            isFinal = true;
                        } else {
                            index = nextIndex;
                        }
                        mPhotos.addAll(photos);
                        refreshGridView();
                    }
                }else if(status == STATUS.GENEROR_ERROR){
                    mIsLoadingMore = false;
                    dismissItemLoadingProgressView();
                    showToast(mContext.getString(R.string.process_error));
                }else if(status == STATUS.NETWORK_ERROR){
                    mIsLoadingMore = false;
                    dismissItemLoadingProgressView();
                    showToast(mContext.getString(R.string.network_check));
                }
            }
        }

        @Override
        public void onDownloadImageListener(TaskInfo taskInfo) {

        }

        @Override
        public void onGetRecoveryPhotoCountListener(STATUS status, int count) {
        }

        @Override
        public void onGetRecoveryPhotoByPathListener(STATUS status, Photo photo) {

        }
    }

    //恢复
    private void recovery() {
        // Recovery needs the external download cache directory from CDataDefine to be non-empty
        // and outside the app's internal files directory; otherwise only the no_sdcard toast is
        // shown.
        String path = CDataDefine.getExternalZalreLorDownCacheDir(mContext);
        if (path != null && !path.equals("") && !path.contains(mContext.getFilesDir().getAbsolutePath())) {
            startTask();
        } else {
            showToast(mContext.getString(R.string.no_sdcard));
        }
    }

    //网络
    private boolean checkNetWork() {
        // Shows the network toast itself, so callers only act on the returned value.
        NetworkInfo nt = new NetworkInfoImpl(mContext);
        if (!nt.isAvalible()) {
            showToast(mContext.getString(R.string.network_check));
            return false;
        }
        return true;
    }

    //检查是否选中了图片
    private void checkPhotos() {
        // Only shows a toast and returns nothing, so startTask carries on; with an empty list its
        // loop queues no task.
        if (mCheckedPhotos == null || mCheckedPhotos.size() == 0) {
            showToast(mContext.getString(R.string.choice_data_to_rev));
        }
    }

    //启动任务
    private void startTask() {
            // Tasks are queued off the main thread, and the dialogs and the activity switch are
            // driven through mHandler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_SHOW_LOADING_DIALOG;
                        msg.sendToTarget();
                        checkPhotos();
                        // Each checked photo becomes a TaskInfo in WAIT status, keyed by its
                        // orignalUrl. Its local path is built from displayName and mineType; for
                        // example, "beach" and "jpg" ask getFileAbsPath for "beach.jpg". dataType
                        // 1 is passed through unchanged.
                        for (Photo p : mCheckedPhotos) {
                            TaskInfo task = new TaskInfo();
                            task.taskStatus = TaskInfo.TaskStatus.WAIT;
                            task.doneTime = System.currentTimeMillis();
                            task.displayName = p.displayName;
                            task.orignalUrl = p.orignalUrl;
                            task.thumbnailUrl = p.thumbnailUrl;
                            task.dataType = 1;
                            task.localAbsPath = PhotoRecoverController.getInstance(mContext).getFileAbsPath(p.displayName + "."
                                    + p.mineType);
                            task.serverAbsPath = p.path;
                            PhotoRecoverController.getInstance(mContext).getTaskListManager()
                                    .startTask(task.orignalUrl, task);
                        }
                    } finally {
                        // Runs even if queuing throws, so the loading dialog is always closed.
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_DISMISS_LOADING_DIALOG;
                        msg.sendToTarget();
                    }
                    // Reached only after the loop completes normally, since an exception would
                    // propagate past it.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_DISMISS_START_ACTIVITY;
                    msg.sendToTarget();
                }
            }).start();
    }

    //进入任务列表
    private void startTaskListActviity() {
        // Opens the task list and closes this screen, so going back from the task list does not
        // return here.
        Intent it = new Intent(mContext, TaskListActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(it);
        finish();
    }


    //提醒
    private void showSureDialog() {
        // Does nothing beyond a log line when no network is available.
        if (checkNetWork()) {
            // The "photo_net" preference defaults to "wifi". With that setting and no Wi-Fi
            // connection, the user must confirm before recovery starts; otherwise recovery starts
            // at once.
            String photoType = new UserConfigurePreferences(mContext, "userconfig").getString("photo_net", "wifi");
            NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(mContext);
            if ("wifi".equals(photoType) && !networkInfoImpl.isWiFiConnected()) {
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        // Falls back to the plain builder if the themed constructor is missing at
                        // runtime.
                        alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    } catch (NoSuchMethodError e) {
                        alertDialog = new AlertDialog.Builder(this);
                    }
                } else {
                    alertDialog = new AlertDialog.Builder(this);
                }
                alertDialog.setTitle(R.string.sweet_hints);
                alertDialog.setMessage(R.string.network_invalide_warning);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setPositiveButton(getString(R.string.continue_recvoery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recovery();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.network_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchNetworkSettingActivity();
                    }
                });
                AlertDialog dialog = alertDialog.create();
                // The dialog can only be closed through one of its two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                recovery();
            }

        } else {
            // The user has already seen the toast from checkNetWork.
            Log.error(TAG, "network is not available!");
        }
    }

    /**
     * Opens the system Wi-Fi settings screen through its action string.
     */
    protected void launchNetworkSettingActivity() {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }
}
