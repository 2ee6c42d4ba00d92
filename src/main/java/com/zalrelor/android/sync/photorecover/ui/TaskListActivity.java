/*
 * Shows the photo recovery download tasks held by PhotoRecoverController's task list manager and
 * lets the user stop, restart, open or clear them. onCreate builds the views, registers a listener
 * with the controller and reads the task list, and onDestroy clears the local list and unregisters
 * the listener. Each UI change goes through a helper that posts a Message to mHandler, and the
 * handler applies the change on the looper of the thread that created the activity, so controller
 * callbacks never change views directly. Tapping a task's control stops an active task or, after
 * network, Wi-Fi preference and storage checks, restarts a failed or canceled one. Tapping a
 * finished row opens its file in an image viewer.
 */
package com.zalrelor.android.sync.photorecover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class TaskListActivity extends BaseSyncActivity implements View.OnClickListener{

    private final String TAG = "TaskListActivity";

    /**
     * These what codes are dispatched by mHandler, and each helper method further down posts
     * exactly one of them.
     */
    private final int MSG_SHOW_LOADING_PROGRESS = 0;
    private final int MSG_DISMISS_LOADING_PROGRESS = 1;
    private final int MSG_SHOW_EXCEPTION_VIEW = 2;
    private final int MSG_DISMISS_EXCEPTION_VIEW = 3;
    private final int MSG_REFRESH_LIST = 4;
    private final int MSG_SHOW_TOAST = 5;

    private TextView mRightTextView;
    private ImageView mRightTitileImage;

    private ListView mTaskListView;
    private View mLoadingProgressView;
    private View mExceptionResultView;
    private TextView mExceptionResultText;

    /**
     * The list is replaced with a fresh getTasks result after stop, clear and non-progress
     * updates, but patched in place by updateStatus for progress and network-error updates. Each
     * refresh hands the current reference to the adapter.
     */
    private List<TaskInfo> mTaskList;
    private TaskListAdapter mTaskListAdapter;

    /**
     * This instance is kept so that unitData removes the same listener that initData added.
     */
    private TaskListListener mTaskListListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBaseContentView(R.layout.sync_photorev_task_list);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Unregistering here stops the controller from calling back into a destroyed activity.
        unitData();
    }

    @Override
    protected void initView() {
        super.initView();
        
        syncBack.setOnClickListener(this);
        syncTitle.setText(getString(R.string.task_list));

        mTaskListView = (ListView) findViewById(R.id.task_list_id);
        mLoadingProgressView = findViewById(R.id.loading_layout_id);
        mExceptionResultView = findViewById(R.id.no_data_view_id);
        mExceptionResultText = (TextView) findViewById(R.id.no_data_text_id);
        Button btnNoDataRefresh = (Button) findViewById(R.id.no_data_btn_id);
        btnNoDataRefresh.setOnClickListener(this);

        // The right title image stays hidden. The right text acts as a clear-all button and is
        // shown only when the list has tasks (see MSG_REFRESH_LIST).
        mRightTitileImage = (ImageView) findTitleRightView();
        mRightTitileImage.setVisibility(View.GONE);
        mRightTitileImage.setOnClickListener(this);
        mRightTitileImage.setBackgroundResource(R.drawable.right_res_bg_trans);

        mRightTextView = (TextView) findTitleRightTextView();
        mRightTextView.setVisibility(View.GONE);
        mRightTextView.setText(getString(R.string.task_clear_all));
        mRightTextView.setOnClickListener(this);
        
        mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Only a row whose task reached SUCESS and has a local path opens a viewer, and
                // the size check keeps position inside the current list.
                if(mTaskList != null && mTaskList.size() > position 
                        && mTaskList.get(position).localAbsPath != null 
                        && mTaskList.get(position).taskStatus == TaskInfo.TaskStatus.SUCESS){
                    openImageFile(mTaskList.get(position).localAbsPath);
                }
            }
        });
        
    }

    
    private void initData() {
        
        mTaskListListener = new TaskListListener();
        // The listener is registered before the list is read, so updates after the read lead to
        // refreshes.
        PhotoRecoverController.getInstance(mContext).addListener(mTaskListListener);
        
        mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();

        // getTasks returns its result directly, so the loading view can be dismissed at once.
        dismissLoadingProgressView();
        
        if(mTaskList == null || mTaskList.size() == 0){
            // Passing 1 hides the retry button in the empty-state view.
            showExceptionView(mContext.getString(R.string.task_is_empty), 1);
        }else{
            refreshListView();
        }

    }
    
    private void unitData(){
        if(mTaskList != null){
            mTaskList.clear();
            mTaskList = null;
        }
        
        PhotoRecoverController.getInstance(mContext).removeListener(mTaskListListener);
    }


    private void openImageFile(String localAbsPath) {
        try {
            File file = new File(localAbsPath);
            if (file != null && file.exists()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The file becomes a file URI, and the system picks a viewer for a generic image
                // type.
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "image/*");

                startActivity(intent);

            } else {
                showToast(getString(R.string.file_not_eixist));
            }
        } catch (Exception e) {
            Log.error(TAG, "openImageFile Exception, path: "+localAbsPath, e);
        }
    }

    
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Every view change in this class happens inside handleMessage.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what){
            case MSG_SHOW_LOADING_PROGRESS:
                mLoadingProgressView.setVisibility(View.VISIBLE);
                break;
                
            case MSG_DISMISS_LOADING_PROGRESS:
                mLoadingProgressView.setVisibility(View.GONE);
                break;
                
            case MSG_SHOW_EXCEPTION_VIEW:
                // An arg1 of 1 hides the retry button, and any other value shows it.
                if(msg.arg1 == 1){
                    mExceptionResultView.findViewById(R.id.no_data_btn_id).setVisibility(View.GONE);
                }else{
                    mExceptionResultView.findViewById(R.id.no_data_btn_id).setVisibility(View.VISIBLE);
                }
                mExceptionResultView.setVisibility(View.VISIBLE);
                mExceptionResultText.setText((String)msg.obj);
                break;
                
            case MSG_DISMISS_EXCEPTION_VIEW:
                mExceptionResultView.setVisibility(View.GONE);
                break;
                
            case MSG_REFRESH_LIST:
                // With a null or empty list, the empty-state view is requested by posting another
                // message rather than shown immediately, and clear-all is hidden.
                if(mTaskList != null && mTaskList.size() != 0){
                    mExceptionResultView.setVisibility(View.GONE);
                    mRightTextView.setVisibility(View.VISIBLE);
                }else{
                    showExceptionView(mContext.getString(R.string.task_is_empty), 1);
                    mRightTextView.setVisibility(View.GONE);
                }
                
                // The first refresh creates the adapter and its TaskClickListener. Later refreshes
                // pass in the current list reference before notifying, which is needed because
                // mTaskList may now point to a different list object.
                if (mTaskListAdapter == null) {
                    mTaskListAdapter = new TaskListAdapter(mContext);
                    mTaskListAdapter.setList(mTaskList);
                    mTaskListAdapter.setOnTaskClickListener(new TaskClickListener());
                    mTaskListView.setAdapter(mTaskListAdapter);
                } else {
                    mTaskListAdapter.setList(mTaskList);
                    mTaskListAdapter.notifyDataSetChanged();
                }
                break;
                
            case MSG_SHOW_TOAST:
                Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
    
    
    private void dismissLoadingProgressView(){
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_LOADING_PROGRESS;
        msg.sendToTarget();
    }
    
    /**
     * isDismissBtn travels in arg1, and the message text travels in obj.
     */
    private void showExceptionView(String msgInfo, int isDismissBtn){
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_EXCEPTION_VIEW;
        msg.obj = msgInfo;
        msg.arg1 = isDismissBtn;
        msg.sendToTarget();
    }
    
    private void dismissExceptionView(){
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DISMISS_EXCEPTION_VIEW;
        msg.sendToTarget();
    }
    
    private void refreshListView(){
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_LIST;
        msg.sendToTarget();
    }
    
    private void showToast(String content){
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = content;
        msg.sendToTarget();
    }

    @Override
    public void onClick(View v) {
        
        // Back finishes the activity, and the right title text asks for confirmation before
        // clearing every task.
        switch(v.getId()){
        case R.id.common_title_left_img:
            finishActivity();
            break;
            
        case R.id.common_title_right_text:
            showSureDialog();
            break;
        }
        
    }
    
    /**
     * Re-reads the list after removeAll, so the following refresh shows the empty-state view and
     * hides clear-all.
     */
    private void clearAll(){
        PhotoRecoverController.getInstance(mContext).getTaskListManager().removeAll();
        mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
        
        refreshListView();
    }
    
    private void showSureDialog() {

        AlertDialog.Builder alertDialog = null;
        // The themed two-argument Builder constructor is absent on older platforms, so
        // NoSuchMethodError falls back to the default theme.
        try {
            alertDialog = new AlertDialog.Builder(TaskListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        } catch (NoSuchMethodError e) {
            alertDialog = new AlertDialog.Builder(TaskListActivity.this);
        }
        
        alertDialog.setTitle(R.string.sweet_hints);
        alertDialog.setMessage(R.string.sure_to_del_transport_list);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearAll();
            }
        });
        
        alertDialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        
        AlertDialog dialog = alertDialog.create();
        // Only the buttons close the dialog. Cancel only dismisses it, and confirm clears the
        // list.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
    }


    class TaskClickListener implements TaskListAdapter.OnTaskClickListener{

        @Override
        public void onClick(View view) {
            
            // The clicked view's tag must be an Integer row position, and the size check skips
            // positions past the current list.
            int position = (Integer)view.getTag();
            if(mTaskList.size() > position){
                
                TaskInfo taskInfo = mTaskList.get(position);
                taskOpt(taskInfo);
                
            }
        }
        
    }
    
    /**
     * Receives controller callbacks. Only download updates are acted on, and the three photo query
     * callbacks are left empty.
     */
    class TaskListListener implements PrcListener {


        @Override
        public void onGetRecoveryPhotoByPathListener(PrcListener.STATUS status,
                Photo photo) {
            
        }

        @Override
        public void onGetRecPhotoDetailListener(PrcListener.STATUS status,List<Photo> photos, int nextIndex) {
            
        }

        @Override
        public void onGetRecoveryPhotoCountListener(PrcListener.STATUS status, int count) {
            
        }
        
        
        @Override
        public void onDownloadImageListener(TaskInfo taskInfo) {
            
            // RUNNING, WAIT, START and NETWORK_ERROR updates patch the matching local entry in
            // place, and NETWORK_ERROR also shows a toast. Any other state re-reads the whole list
            // from the manager, and every case ends with a refresh.
            if(taskInfo.taskStatus == TaskInfo.TaskStatus.RUNNING 
                    || taskInfo.taskStatus == TaskInfo.TaskStatus.WAIT){
                
                updateStatus(taskInfo);
                
            }else if(taskInfo.taskStatus == TaskInfo.TaskStatus.NETWORK_ERROR){
                
                showToast(mContext.getString(R.string.network_check));
                updateStatus(taskInfo);
                
            }else if(taskInfo.taskStatus == TaskInfo.TaskStatus.START){
                
                updateStatus(taskInfo);
                
            }else{
                mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
            }
            
            refreshListView();
        }
    

    }
    
    
    /**
     * Active tasks (WAIT, RUNNING, START) are stopped immediately and the list is re-read. Failed
     * or canceled tasks (ERROR, NETWORK_ERROR, CANCELED) go through showOptSureDialog to restart.
     * Any other state, such as SUCESS, is ignored here.
     */
    private void taskOpt(TaskInfo taskInfo){
        
        if(taskInfo.taskStatus == TaskInfo.TaskStatus.WAIT 
                || taskInfo.taskStatus == TaskInfo.TaskStatus.RUNNING
                || taskInfo.taskStatus == TaskInfo.TaskStatus.START){
            
            PhotoRecoverController.getInstance(mContext).getTaskListManager().stopTask(taskInfo.orignalUrl);
            mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
            
            refreshListView();
            
        }else if(taskInfo.taskStatus == TaskInfo.TaskStatus.ERROR
                || taskInfo.taskStatus == TaskInfo.TaskStatus.NETWORK_ERROR
                || taskInfo.taskStatus == TaskInfo.TaskStatus.CANCELED){
            showOptSureDialog(taskInfo);
        }
        
    }
    
    /**
     * Finds the first local task with the same orignalUrl and copies every field of taskInfo onto
     * it while keeping that list object. An update with no match changes nothing. For example, an
     * update with progress 40 for URL A sets only A's entry to 40.
     */
    private void updateStatus(TaskInfo taskInfo){
        
        if (mTaskList != null && mTaskList.size() > 0) {
            
            Iterator<TaskInfo> itemiter = mTaskList.iterator();
            while (itemiter.hasNext()) {

                TaskInfo t = itemiter.next();
                if (t.orignalUrl.equals(taskInfo.orignalUrl)) {
                    t.taskStatus = taskInfo.taskStatus;
                    t.doneTime = taskInfo.doneTime;
                    t.displayName = taskInfo.displayName;
                    t.orignalUrl = taskInfo.orignalUrl;
                    t.thumbnailUrl = taskInfo.thumbnailUrl;
                    t.localAbsPath = taskInfo.localAbsPath;
                    t.serverAbsPath = taskInfo.serverAbsPath;
                    t.dataType = taskInfo.dataType;
                    t.progress = taskInfo.progress;
                    t.totalSize = taskInfo.totalSize;
                    t.loadSize = taskInfo.loadSize;

                    break;
                }
            }
        }
        
    }
    
    /**
     * Returns false and shows the network toast when no network is available, and returns true
     * otherwise.
     */
    private boolean checkNetWork() {

        boolean ret = true;
        NetworkInfo nt = new NetworkInfoImpl(mContext);
        if (!nt.isAvalible()) {
            showToast(mContext.getString(R.string.network_check));
            ret = false;
        }else{
            ret = true;
        }

        return ret;
    }
    
    /**
     * Without a network, the method stops after the toast. When the photo_net preference is
     * "wifi", which is also its default, and Wi-Fi is not connected, the user must either continue
     * on the current network or open Wi-Fi settings. Otherwise the task restarts at once.
     */
    private void showOptSureDialog(final TaskInfo task) {
        
        boolean checkNetWork = checkNetWork();
        if(!checkNetWork){
            return;
        }
        
        String wifi = new UserConfigurePreferences(mContext, "userconfig").getString("photo_net", "wifi");
        NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(mContext);
        
        if ("wifi".equals(wifi) && !networkInfoImpl.isWiFiConnected()) {

            AlertDialog.Builder alertDialog = null;
            try {
                alertDialog = new AlertDialog.Builder(TaskListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            } catch (NoSuchMethodError e) {
                alertDialog = new AlertDialog.Builder(TaskListActivity.this);
            }
            
            alertDialog.setTitle(R.string.sweet_hints);
            alertDialog.setMessage(R.string.network_invalide_warning);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(getString(R.string.continue_recvoery), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                    // The network is checked again because it may have dropped while the dialog
                    // was open.
                    boolean checkNetWork = checkNetWork();
                    if(!checkNetWork){
                        return;
                    }
                    
                    String cacheDir = CDataDefine.getExternalZalreLorDownCacheDir(mContext);
                    // A restart needs a cache directory that is non-empty and not under the app's
                    // private files directory. Otherwise the no-SD-card toast is shown and the
                    // task is left as it was.
                    if (cacheDir == null || cacheDir.equals("") || cacheDir.contains(mContext.getFilesDir().getAbsolutePath())) {
                        showToast(mContext.getString(R.string.no_sdcard));
                    } else {
                        // Marking the task WAIT and patching the local entry before startTask lets
                        // the row show the waiting state on the refresh that follows.
                        task.taskStatus = TaskInfo.TaskStatus.WAIT;
                        updateStatus(task);
                        PhotoRecoverController.getInstance(mContext).getTaskListManager().startTask(task.orignalUrl, task);
                        refreshListView();
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.network_setting), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchNetworkSettingActivity();
                }
            });
            
            AlertDialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            
        } else {
            
            boolean checkNet = checkNetWork();
            if(!checkNet){
                return;
            }
            
            String cacheDir = CDataDefine.getExternalZalreLorDownCacheDir(mContext);
            if (cacheDir == null || cacheDir.equals("") || cacheDir.contains(mContext.getFilesDir().getAbsolutePath())) {
                showToast(mContext.getString(R.string.no_sdcard));
            }else{
                task.taskStatus = TaskInfo.TaskStatus.WAIT;
                updateStatus(task);
                PhotoRecoverController.getInstance(mContext).getTaskListManager().startTask(task.orignalUrl, task);
                refreshListView();
            } 
        }

    }
    
    protected void launchNetworkSettingActivity() {
        Intent intent = new Intent();
        // Opens the system Wi-Fi settings screen through its action string.
        intent.setAction("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }


}
