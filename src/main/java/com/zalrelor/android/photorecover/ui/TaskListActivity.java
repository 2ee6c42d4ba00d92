/*
 * Lists the download tasks held by the PhotoRecoverController task list manager. Users can open a
 * finished image, stop a running task, or restart a failed or canceled one. initData registers a
 * TaskListListener with the controller, and onDestroy removes it again. Every UI change is posted
 * as a message to mHandler, so controller callbacks and user actions only update views when the
 * handler runs. mTaskList is either replaced with a fresh getTasks() result or patched in place by
 * updateStatus. MSG_REFRESH_LIST then rebinds it to the adapter and switches between the list and
 * the empty view.
 */
package com.zalrelor.android.photorecover.ui;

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
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.RecoveryPhoto;
import com.zalrelor.android.photorecover.controller.PhotoRecoverController;
import com.zalrelor.android.photorecover.controller.PrcListener;
import com.zalrelor.android.sync.view.SyncBaseActivity;

import java.io.File;
import java.util.List;

public class TaskListActivity extends SyncBaseActivity implements View.OnClickListener{

	private final String TAG = "TaskListActivity";
	protected TextView mTitleTextView;
	private ImageView mSyncBack;
	/**
	 * Created and registered in initData and removed in unitData, so the controller holds it only
	 * while the activity lives.
	 */
	private TaskListListener mTaskListListener;
	
	/**
	 * The snapshot currently shown; it is replaced by getTasks(), patched by updateStatus, and
	 * cleared and set to null on destroy.
	 */
	List<DownloadTask> mTaskList;   
	TaskListAdapter mTaskListAdapter;
	ListView mTaskListView;
	View mLoadingProgressView;
	View mExceptionResultView;
	TextView mExceptionResultText;
	ImageView mRightTitileImage;
	
	/**
	 * Message codes understood by mHandler's switch; msg.what selects the view change.
	 */
	private final int MSG_SHOW_LOADING_PROGRESS = 0;
	private final int MSG_DISMISS_LOADING_PROGRESS = 1;
	private final int MSG_SHOW_EXCEPTION_VIEW = 2;
	private final int MSG_DISMISS_EXCEPTION_VIEW = 3;
	private final int MSG_REFRESH_LIST = 4;
	private final int MSG_SHOW_TOAST = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_photorev_task_list);
		// initView must come first because the handler messages that initData posts touch the
		// views it looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unitData();
	}
	
	protected void initView(){
		mSyncBack = (ImageView)findTitleLeftView();
		mSyncBack.setOnClickListener(this);
		mTitleTextView = (TextView)findTitleAbsMiddleView();
		mTitleTextView.setText(getString(R.string.zalrelor_task_list));
		mTaskListView = (ListView)findViewById(R.id.task_list_id);
		mLoadingProgressView = findViewById(R.id.loading_layout_id);
		mExceptionResultView = findViewById(R.id.no_data_view_id);
		mExceptionResultText = (TextView)findViewById(R.id.zalrelor_error_toast_id);
		Button retryView = (Button)findViewById(R.id.zalrelor_error_retry_btn_id);
		retryView.setOnClickListener(this);
		mRightTitileImage = (ImageView)findTitleRightView();
		// Kept hidden until a refresh finds at least one task.
		mRightTitileImage.setVisibility(View.GONE);
		mRightTitileImage.setOnClickListener(this);
		
		mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				// Only a task in SUCESS state with a file path opens; the size check guards
				// against a stale position.
				if(mTaskList != null && mTaskList.size() > position && mTaskList.get(position).filePath != null
						&& mTaskList.get(position).state == DownloadTask.TaskState.SUCESS){
					openImageFile(mTaskList.get(position).filePath);
				}
			}
		});
	}
	private void initData(){
		mTaskListListener = new TaskListListener();
		PhotoRecoverController.getInstance(mContext).addListener(mTaskListListener);
		mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
		dismissLoadingProgressView();
		// An empty or null list shows the empty message with retry 1, which hides the retry
		// button; no adapter is created yet, so the first refresh creates it.
		if(mTaskList == null || mTaskList.size() == 0){
			showExceptionView(mContext.getString(R.string.zalrelor_task_is_empty), 1);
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

	final void openImageFile(String path){
		try{
			final File file = new File(path);  		
			// A path whose file no longer exists produces a toast instead of a viewer launch.
			if (file != null && file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
	  			intent.addCategory(Intent.CATEGORY_DEFAULT); 
	  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			Uri photoUri = Uri.fromFile(file);
	  			intent.setDataAndType(photoUri, "image/*");
	  			startActivity(intent);
	    	}else{
	    		showToast(getString(R.string.zalrelor_file_not_eixist));
	    	}
		}catch(Exception e){
			Log.error(TAG, "openImageFile Exception, path: " + path, e);
		}
	}
	
	/**
	 * These helpers only post messages; the views change later, when mHandler handles them.
	 */
	private void dismissLoadingProgressView(){
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DISMISS_LOADING_PROGRESS;
		msg.sendToTarget();
	}
	
	/**
	 * retry 1 hides the retry button and any other value shows it; the string becomes the message
	 * text.
	 */
	final void showExceptionView(String toasString, int retry){
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_EXCEPTION_VIEW;
		msg.obj = toasString;
		msg.arg1 = retry;
		msg.sendToTarget();
	}
	
	private void dismissExceptionView(){
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DISMISS_EXCEPTION_VIEW;
		msg.sendToTarget();
	}

	final void refreshListView(){
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_REFRESH_LIST;
		msg.sendToTarget();
	}
	private void showToast(String toastString){
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_TOAST;
		msg.obj = toastString;
		msg.sendToTarget();
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		// The left title image closes the activity, and the right one goes to showSureDialog.
		case R.id.zalrelor_common_title_left_img:{
			TaskListActivity.this.finish();
			break;
		}
		case R.id.zalrelor_common_title_right_img:{
			showSureDialog();
			break;
		}
		}
	}

	private void showSureDialog(){
		
	}
	
	/**
	 * Empties the manager's task list, refetches it and redraws so the empty view appears.
	 */
	private void clearAll(){
		PhotoRecoverController.getInstance(mContext).getTaskListManager().removeAll();
		mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
		refreshListView();
	}
	
	/**
	 * Created in a field initializer while the activity is built, so it handles messages on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_SHOW_LOADING_PROGRESS:{
				mLoadingProgressView.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_DISMISS_LOADING_PROGRESS:{
				mLoadingProgressView.setVisibility(View.GONE);
				break;
			}
			case MSG_SHOW_EXCEPTION_VIEW:{
				if(msg.arg1 == 1){
					mExceptionResultView.findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.GONE);
				}else{
					mExceptionResultView.findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.VISIBLE);
				}
				mExceptionResultView.setVisibility(View.VISIBLE);
				mExceptionResultText.setText((String)msg.obj);
				break;
			}
			case MSG_DISMISS_EXCEPTION_VIEW:{
				mExceptionResultView.setVisibility(View.GONE);
				break;
			}
			case MSG_REFRESH_LIST:{
				// An empty list posts another message to show the empty view and hides the right
				// title image; otherwise the empty view is hidden.
				if(mTaskList == null || mTaskList.size() == 0){
					showExceptionView(mContext.getString(R.string.zalrelor_task_is_empty), 1);
					mRightTitileImage.setVisibility(View.GONE);
				}else{
					mExceptionResultView.setVisibility(View.GONE);
					mRightTitileImage.setVisibility(View.VISIBLE);
				}
				// The adapter is built once, with the TaskClickListener attached; later refreshes
				// only swap the list and notify.
				if(mTaskListAdapter == null){
					mTaskListAdapter = new TaskListAdapter(mContext);
					mTaskListAdapter.setList(mTaskList);
					mTaskListAdapter.setOnTaskClickListener(new TaskClickListener());
					mTaskListView.setAdapter(mTaskListAdapter);
				}else{
					mTaskListAdapter.setList(mTaskList);
					mTaskListAdapter.notifyDataSetChanged();
				}
				break;
			}
			case MSG_SHOW_TOAST:{
				String toastString = (String)msg.obj;
				Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};
	
	/**
	 * 对任务操作相关逻辑，暂停或重试
	 */
	private void taskOpt(DownloadTask task){
		// Waiting, starting or running tasks are stopped and the list is refetched. Error,
		// network-error or canceled tasks go to showOptSureDialog to be restarted. Any other
		// state, such as SUCESS, does nothing.
		if(task.state == DownloadTask.TaskState.WAIT 
			|| task.state == DownloadTask.TaskState.RUNNING 
			|| task.state == DownloadTask.TaskState.START){
			PhotoRecoverController.getInstance(mContext).getTaskListManager().stopTask(task.id);
			mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
			refreshListView();
		}else if(task.state == DownloadTask.TaskState.ERROR
				|| task.state == DownloadTask.TaskState.NETWORK_ERROR
				|| task.state == DownloadTask.TaskState.CANCELED){
			showOptSureDialog(task);
		}		
	}
	
	class TaskClickListener implements TaskListAdapter.OnTaskClickListener{

		public void onClick(View view) {
			// The adapter is expected to tag the clicked view with the row position; the size
			// check skips rows that are gone.
			Integer position = (Integer)view.getTag();
			if(mTaskList.size() > position){
				DownloadTask task = mTaskList.get(position);
				taskOpt(task);
			}
		}
		
	}
	
	/**
	 * Of the controller callbacks, only onDownloadImageListener acts; the three photo queries are
	 * ignored.
	 */
	class TaskListListener implements PrcListener{

		@Override
		public void onGetRecPhotoDetailListener(STATUS statusCode,
				List<RecoveryPhoto> list, int count) {

		}

		@Override
		public void onGetRecoveryPhotoByPathListener(STATUS statusCode,
				RecoveryPhoto photo) {

		}

		@Override
		public void onGetRecoveryPhotoCountListener(STATUS statusCode,
				int count) {

		}

		@Override
		public void onDownloadImageListener(DownloadTask task) {
			// Running, waiting and starting tasks patch the matching entry, and a network error
			// also shows a toast. Any other state refetches the whole list, and every branch ends
			// in a refresh.
			if(task.state == DownloadTask.TaskState.RUNNING || task.state == DownloadTask.TaskState.WAIT){
				updateStatus(task);
			}else if(task.state == DownloadTask.TaskState.NETWORK_ERROR){
				showToast(mContext.getString(R.string.zalrelor_internet_failed));
				updateStatus(task);
			}else if(task.state == DownloadTask.TaskState.START){
				updateStatus(task);
			}else{
				mTaskList = PhotoRecoverController.getInstance(mContext).getTaskListManager().getTasks();
			}
			refreshListView();
		}
		
	}
	
	/**
	 * Copies the incoming task's fields onto the first entry with the same id; with no match or an
	 * empty list nothing changes.
	 */
	final void updateStatus(DownloadTask task){
		if(mTaskList != null && mTaskList.size() > 0){
			for (DownloadTask t : mTaskList) {
				if (t.id.equals(task.id)) {
					t.state = task.state;
					t.progress = task.progress;
					t.length = task.length;
					t.id = task.id;
					t.url = task.url;
					t.filePath = task.filePath;
					t.fileName = task.fileName;
					t.createTime = task.createTime;
					t.retryCount = task.retryCount;
					t.paused = task.paused;
					t.finished = task.finished;
					break;
				}
			}
		}
	}
	
	private boolean checkNetWork(){
		if(!NetworkInfoUtil.isAvalible(mContext)){
			showToast(mContext.getString(R.string.zalrelor_internet_failed));
			return false;
		}
		return true;
	}
	
	/**
	 * 开始恢复图片
	 */
	private void showOptSureDialog(final DownloadTask task){
		// Restarting needs a network connection and an external cache directory that is non-empty
		// and not under the app's internal files directory; otherwise a toast is shown and nothing
		// starts.
		if(!checkNetWork()) return;
		String dir = CDataDefine.getExternalZalreLorDownCacheDir(mContext);
    	if(dir == null || dir.equals("") || dir.contains(mContext.getFilesDir().getAbsolutePath())){
    		showToast(mContext.getString(R.string.zalrelor_no_sdcard));
    		return;
    	}
		// Off WiFi the user must confirm: ensure starts the task and cancel opens network
		// settings. On WiFi it starts directly. In both cases the local copy is marked WAIT and
		// redrawn at once.
		if(!NetworkInfoUtil.isWiFiConnected(mContext)){
			showCommonDialog(getString(R.string.zalrelor_sweet_hints), getString(R.string.zalrelor_network_invalide_warning),
					getString(R.string.zalrelor_continue_recvoery), getString(R.string.zalrelor_network_setting), new DialogProcessCallBack() {
						@Override
						public void onEnsure() {
							PhotoRecoverController.getInstance(mContext).getTaskListManager().startTask(task.id, task);
							task.state = DownloadTask.TaskState.WAIT;
							updateStatus(task);
							refreshListView();
						}

						@Override
						public void onCancel() {
							launchNetworkSettingActivity();
						}
					});
		}else{
			PhotoRecoverController.getInstance(mContext).getTaskListManager().startTask(task.id, task);
			task.state = DownloadTask.TaskState.WAIT;
			updateStatus(task);
			refreshListView();
		}
	}
	
}
