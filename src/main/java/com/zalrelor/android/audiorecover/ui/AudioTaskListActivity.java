/*
 * Shows the audio recovery download tasks held by the controller's task list manager. A row can be
 * tapped to play a finished file, and a row's action button stops an active task or retries a
 * failed one. Every visible change is posted as a message to mHandler, so the helper methods can
 * be called from controller callbacks as well as from the UI. The MSG_REFRESH_LIST message creates
 * the adapter once and afterwards only swaps its list. onCreate registers a TaskListListener and
 * onDestroy unregisters it. The shared mTaskList is replaced by refetches and edited in place by
 * updateStatus.
 */
package com.zalrelor.android.audiorecover.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.audiorecover.controller.ArcListener;
import com.zalrelor.android.audiorecover.controller.AudioRecoverController;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.sync.view.SyncBaseActivity;

import java.io.File;
import java.util.List;

public class AudioTaskListActivity extends SyncBaseActivity implements View.OnClickListener {
    
    private final String TAG = "AudioTaskListActivity";

    /**
     * Message codes for mHandler; each one matches a case in handleMessage.
     */
    private final int MSG_SHOW_LOADING_PROGRESS = 0;
    private final int MSG_DISMISS_LOADING_PROGRESS = 1;
    private final int MSG_SHOW_EXCEPTION_VIEW = 2;
    private final int MSG_DISMISS_EXCEPTION_VIEW = 3;
    private final int MSG_REFRESH_LIST = 4;
    private final int MSG_SHOW_TOAST = 5;
    
    private TaskListListener mTaskListListener;
    private ImageView mSyncBack;
    protected TextView mTitleTextView;

    ListView mTaskListView;
    AudioTaskListAdapter mTaskListAdapter;
    List<TaskInfo> mTaskList;
    View mLoadingProgressView;
    View mExceptionResultView;
    TextView mExceptionResultText;
    ImageView mRightTitileImage;

    /**
     * Created in a field initializer on the main thread, so the no-argument Handler binds to the
     * main looper and every view change runs on the UI thread.
     */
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
                    // arg1 == 1 hides the retry button
                    if (msg.arg1 == 1) {
                        mExceptionResultView.findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.GONE);
                    } else {
                        mExceptionResultView.findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.VISIBLE);
                    }
                    mExceptionResultView.setVisibility(View.VISIBLE);
                    mExceptionResultText.setText((String) msg.obj);
                    break;
                case MSG_DISMISS_EXCEPTION_VIEW:
                    mExceptionResultView.setVisibility(View.GONE);
                    break;
                case MSG_REFRESH_LIST:
                    // A null or empty list shows the empty-task text with flag 1, which hides the
                    // retry button, and also hides the right title image that leads to the
                    // clear-all confirmation.
                    if (mTaskList != null && mTaskList.size() != 0) {
                        dismissExceptionView();
                        mRightTitileImage.setVisibility(View.VISIBLE);
                    } else {
                        showExceptionView(AudioTaskListActivity.this.mContext.getString(R.string.zalrelor_task_is_empty), 1);
                        mRightTitileImage.setVisibility(View.GONE);
                    }
                    // The first refresh builds the adapter and wires row button clicks. Later
                    // refreshes pass whatever list mTaskList now refers to, because the listener
                    // and the retry paths reassign it.
                    if (mTaskListAdapter == null) {
                        mTaskListAdapter = new AudioTaskListAdapter(AudioTaskListActivity.this.mContext);
                        mTaskListAdapter.setList(mTaskList);
                        mTaskListAdapter.setOnTaskClickListener(new TaskClickListener());
                        mTaskListView.setAdapter(mTaskListAdapter);
                    } else {
                        mTaskListAdapter.setList(mTaskList);
                        mTaskListAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    Toast.makeText(AudioTaskListActivity.this.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before any queued message is handled, since the handler cases
        // dereference the views it looks up.
        setBaseContentView(R.layout.zalrelor_photorev_task_list);
        initView();
        initData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unitData();
    }

    protected void initView() {
        mSyncBack = (ImageView) findTitleLeftView();
        mSyncBack.setOnClickListener(this);
        mTitleTextView = (TextView) findTitleAbsMiddleView();
        mTitleTextView.setText(getString(R.string.zalrelor_task_list));

        mTaskListView = (ListView) findViewById(R.id.task_list_id);
        mLoadingProgressView = findViewById(R.id.loading_layout_id);
        mExceptionResultView = findViewById(R.id.no_data_view_id);
        mExceptionResultText = (TextView) findViewById(R.id.zalrelor_error_toast_id);
        ((Button) findViewById(R.id.zalrelor_error_retry_btn_id)).setOnClickListener(this);
        mRightTitileImage = (ImageView) findTitleRightView();
        mRightTitileImage.setVisibility(View.GONE);
        mRightTitileImage.setOnClickListener(this);
        
        mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a file only when the row still exists, has a local path and has status
                // SUCESS; taps on other rows do nothing.
                if (mTaskList != null && mTaskList.size() > position) {
                    if (mTaskList.get(position).localAbsPath != null) {
                        if (mTaskList.get(position).taskStatus == TaskInfo.TaskStatus.SUCESS) {
                            openAudioFile(mTaskList.get(position).localAbsPath);
                        }
                    }
                }
            }
        });
    }
    
    private void initData() {
        mTaskListListener = new TaskListListener();
        AudioRecoverController.getInstance(this.mContext).addListener(mTaskListListener);
        // The list is read synchronously from the manager, so the loading view can be dismissed
        // right away.
        mTaskList = AudioRecoverController.getInstance(this.mContext).getTaskListManager().getTasks();
        dismissLoadingProgressView();
        // 如果列表为空则显示空提示View
        if (mTaskList == null || mTaskList.size() == 0) {
            showExceptionView(this.mContext.getString(R.string.zalrelor_task_is_empty), 1);
        } else {
            refreshListView();
        }
    }
    
    /**
     * Clears and drops the list, then unregisters the listener so that controller callbacks stop
     * updating this screen.
     */
    private void unitData() {
        if (mTaskList != null) {
            mTaskList.clear();
            mTaskList = null;
        }
        AudioRecoverController.getInstance(this.mContext).removeListener(mTaskListListener);
    }
    
    final void openAudioFile(String path) {
        try {
            File file = new File(path);
            if (file != null && file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            } else {
                showToast(getString(R.string.zalrelor_file_not_eixist));
            }
        } catch (Exception e) {
            Log.error(TAG, "openImageFile Exception, path: " + path, e);
        }
    }
    
    private void dismissLoadingProgressView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_LOADING_PROGRESS;
        msg.sendToTarget();
    }
    
    /**
     * flag 1 hides the retry button; any other value shows it.
     */
    final void showExceptionView(String msg, int flag) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_SHOW_EXCEPTION_VIEW;
        message.obj = msg;
        message.arg1 = flag;
        message.sendToTarget();
    }
    
    private void dismissExceptionView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_EXCEPTION_VIEW;
        msg.sendToTarget();
    }
    
    final void refreshListView() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_LIST;
        msg.sendToTarget();
    }
    
    private void showToast(String msg) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_SHOW_TOAST;
        message.obj = msg;
        message.sendToTarget();
    }
    
    @Override
    public void onClick(View v) {
        // The left title image closes the screen, and the right one opens the clear-all
        // confirmation.
        int id = v.getId();
        if (id == R.id.zalrelor_common_title_left_img) {
            finish();
            return;
        }
        
        if (id == R.id.zalrelor_common_title_right_img) {
            showSureDialog();
        }
    }
    
    /**
     * 一键清除
     */
    private void clearAll() {
        // Empties the manager, then refetches so the refresh reaches the empty state and shows the
        // empty-task message.
        AudioRecoverController.getInstance(this.mContext).getTaskListManager().removeAll();
        mTaskList = AudioRecoverController.getInstance(this.mContext).getTaskListManager().getTasks();
        refreshListView();
    }
    
    private void showSureDialog() {}

    class TaskListListener implements ArcListener {
        @Override
        public void onDownloadAudioListener(TaskInfo info) {
            
            // RUNNING, WAIT and START callbacks copy the new fields into the matching entry in
            // place. NETWORK_ERROR does the same and also shows a toast. Every other status
            // refetches the whole list from the manager. A refresh is posted in every case.
            if (info.taskStatus == TaskInfo.TaskStatus.RUNNING || info.taskStatus == TaskInfo.TaskStatus.WAIT) {
                updateStatus(info);
            } else if (info.taskStatus == TaskInfo.TaskStatus.NETWORK_ERROR) {
                showToast(AudioTaskListActivity.this.mContext.getString(R.string.zalrelor_internet_failed));
                updateStatus(info);
            } else if (info.taskStatus == TaskInfo.TaskStatus.START) {
                updateStatus(info);
            } else {
                mTaskList = AudioRecoverController.getInstance(AudioTaskListActivity.this.mContext).getTaskListManager().getTasks();
            }
            refreshListView();
        }

        /**
         * Only download progress matters on this screen, so the other callbacks are left empty.
         */
        @Override
        public void onGetRecoveryAudioCountListener(ArcListener.STATUS status, int count) {}

        @Override
        public void onGetRecoveryAudioByPathListener(ArcListener.STATUS status, Audio info) {}

        @Override
        public void onGetRecAudioDetailListener(ArcListener.STATUS status, List<Audio> list, int count) {}
    }
    class TaskClickListener implements AudioTaskListAdapter.OnTaskClickListener {
        @Override
        public void onClick(View view) {
            // Expects the view's tag to hold the row position as an Integer. The size check skips
            // clicks on rows that are gone after a refetch.
            int pos = (Integer) view.getTag();
            if (mTaskList.size() > pos) {
                TaskInfo task = mTaskList.get(pos);
                taskOpt(task);
            }
        }
    }

    private void taskOpt(TaskInfo task) {
        // WAIT, RUNNING and START tasks are stopped and the list is refetched. ERROR,
        // NETWORK_ERROR and CANCELED go through the retry checks, and any other status is ignored.
        if (task.taskStatus == TaskInfo.TaskStatus.WAIT || task.taskStatus == TaskInfo.TaskStatus.RUNNING || task.taskStatus == TaskInfo.TaskStatus.START) {// 停止和取消下载
            AudioRecoverController.getInstance(this.mContext).getTaskListManager().stopTask(task.orignalUrl);
            mTaskList = AudioRecoverController.getInstance(this.mContext).getTaskListManager().getTasks();
            refreshListView();
        } else if (task.taskStatus == TaskInfo.TaskStatus.ERROR || task.taskStatus == TaskInfo.TaskStatus.NETWORK_ERROR || task.taskStatus == TaskInfo.TaskStatus.CANCELED) {// 重试下载
            showOptSureDialog(task);
        }
    }
    
    /**
     * Matches entries by orignalUrl and copies every field into the first match only. If there is
     * no match, or the list is null or empty, nothing changes. The row shows the new values on the
     * next refresh.
     */
    final void updateStatus(TaskInfo task) {
        if(mTaskList != null && mTaskList.size() > 0) {
            for (TaskInfo localInfo : mTaskList) {
                if (localInfo.orignalUrl.equals(task.orignalUrl)) {
                    localInfo.taskStatus = task.taskStatus;
                    localInfo.doneTime = task.doneTime;
                    localInfo.displayName = task.displayName;
                    localInfo.orignalUrl = task.orignalUrl;
                    localInfo.thumbnailUrl = task.thumbnailUrl;
                    localInfo.localAbsPath = task.localAbsPath;
                    localInfo.serverAbsPath = task.serverAbsPath;
                    localInfo.dataType = task.dataType;
                    localInfo.progress = task.progress;
                    localInfo.totalSize = task.totalSize;
                    localInfo.loadSize = task.loadSize;
                    break;
                }
            }
        }
    }
    
    /**
     * can NetWork. return true
     */
    private boolean checkNetWork() {
        // When no network is available, shows a toast and returns false so the caller stops.
        if (!NetworkInfoUtil.isAvalible(this.mContext)) {
            showToast(this.mContext.getString(R.string.zalrelor_internet_failed));
            return false;
        }
        return true;
    }
    
    private void showOptSureDialog(final TaskInfo task) {
        // A cache directory that is null, empty or inside the internal files directory counts as
        // having no external storage. In that case a toast is shown and the retry stops.
        boolean flag = true;
        if (checkNetWork()) {
            String path = CDataDefine.getExternalZalreLorDownCacheDir(this.mContext);
            if (path == null || path.equals("") || path.contains(this.mContext.getFilesDir().getAbsolutePath())) {
                flag = false;
            }
            
            if (!flag) {
                showToast(this.mContext.getString(R.string.zalrelor_no_sdcard));
                return;
            } else {
                // Off WiFi, a dialog asks first: confirming starts the task, and cancelling opens
                // network settings. On WiFi the task starts directly. Either way the task is
                // marked WAIT and copied into its list entry, so the row shows waiting before the
                // first progress callback arrives.
                if(!NetworkInfoUtil.isWiFiConnected(this.mContext)) {
                    showCommonDialog(getString(R.string.zalrelor_sweet_hints),
                            getString(R.string.zalrelor_network_invalide_warning),
                            getString(R.string.zalrelor_continue_recvoery),
                            getString(R.string.zalrelor_network_setting), new DialogProcessCallBack() {
                        
                        @Override
                        public void onEnsure() {
                            AudioRecoverController.getInstance(AudioTaskListActivity.this.mContext).getTaskListManager().startTask(task.orignalUrl, task);
                            task.taskStatus=TaskInfo.TaskStatus.WAIT;
                            updateStatus(task);
                            refreshListView();
                        }
                        
                        @Override
                        public void onCancel() {
                            launchNetworkSettingActivity();
                        }
                    });
               } else {
                   AudioRecoverController.getInstance(AudioTaskListActivity.this.mContext).getTaskListManager().startTask(task.orignalUrl, task);
                   task.taskStatus=TaskInfo.TaskStatus.WAIT;
                   updateStatus(task);
                   refreshListView();
               }
            }
        }
    }
}
