/*
 * Shows recoverable audio entries in a paged grid, lets the user check entries not yet downloaded,
 * and then queues a download task for each checked one before switching to the task list. Pages
 * come from AudioRecoverController: initData registers GridViewListener and then asks for page 0,
 * and scrolling to the bottom asks for the next page using the cursor kept in index. Every view
 * change is posted as a message to mHandler, so listener callbacks and the worker thread in
 * startTask never touch views directly. The shared state is mAudios (the shown list),
 * mCheckedPhotos (the selection), index, isFinal and isLoadingMore.
 */
package com.zalrelor.android.audiorecover.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.audiorecover.controller.ArcListener;
import com.zalrelor.android.audiorecover.controller.AudioRecoverController;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.sync.view.SyncBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioGridActivity extends SyncBaseActivity implements View.OnClickListener{
	private final String TAG = "AudioGridActivity";

	/**
	 * Message codes handled by mHandler; each private show/dismiss helper below posts exactly one
	 * of them.
	 */
	private final int MSG_SHOW_LOADING_PROGRESS =0x00;
	private final  int MSG_DISMISS_LOADING_PROGRESS = 0x01;
	private final int MSG_SHOW_EXCEPTION_VIEW = 0x02;
	private final  int MSG_DISMISS_EXCEPTION_VIEW = 0x03;
	private final  int MSG_REFRESH_LIST = 0x04;
	private final  int MSG_SHOW_TOAST = 0x05;

	/**
	 * Carries the checked count in arg1, read from getRecoverNum when the message is built.
	 */
	private final  int MSG_SHOW_RECOVERY_BTN_VIEW = 0x06;
	private final  int MSG_DISMISS_RECOVERY_BTN_VIEW = 0x07;
	
	private final  int MSG_SHOW_ITEM_LOADING_PROGRESS = 0x08;
	private final  int MSG_DISMISS_ITEM_LOADING_PROGRESS = 0x09;
	private final  int MSG_SHOW_LOADING_DIALOG = 0x0a;
	private final  int MSG_DISMISS_LOADING_DIALOG = 0x0b;
	/**
	 * Opens AudioTaskListActivity and finishes this screen; posted by startTask once all tasks are
	 * queued.
	 */
	private final  int MSG_DISMISS_START_ACTIVITY = 0x0c;
	
	
	GridView mGridView;
	AudioAdapter mImageAdapter;
	Button mBtnRecovery;
	Button mBtnNoDataRefresh;
	View mLoadingProgressView;
	View mExceptionResultView;
	View mLayoutBecovery;
	View moreItemLayout;
	TextView mExceptionResultText;
	protected TextView mTitleTextView;
	ImageView mRightTitileImage;
		
	/**
	 * Copy-on-write, so the iterator in startTask's worker thread walks a snapshot while the
	 * grid's click handler keeps adding and removing entries on the UI thread.
	 */
	CopyOnWriteArrayList<Audio> mCheckedPhotos;
	/**
	 * Replaced as a whole on each successful response rather than changed in place; the adapter is
	 * handed the new reference on MSG_REFRESH_LIST.
	 */
	ArrayList<Audio> mAudios;
	private GridViewListener mGridViewListener;
	private ImageView mSyncBack;
	ProgressDialog mProgressDialog;
	/**
	 * Paging cursor: 0 while the first page is loading, then the mineType value of the last
	 * successful non-empty response. The listener uses index == 0 to choose between full-screen
	 * and footer loading.
	 */
	int index;
	boolean isFinal;
	/**
	 * Volatile so a reset made in a controller callback is seen by the scroll listener's check,
	 * whatever thread delivers that callback.
	 */
	volatile boolean isLoadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_photorev_image_grid_layout);
		initView();
		initData();
	}
	

	/**
	 * uninitData removes the listener from the controller singleton, so this activity no longer
	 * receives page callbacks after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninitView();
		uninitData();
	}

	
	protected void initView()
	{
		mSyncBack= (ImageView) findTitleLeftView();
		mSyncBack.setOnClickListener(this);
		mTitleTextView = (TextView) findTitleAbsMiddleView();
		mTitleTextView.setText(getString(R.string.zalrelor_add_sound_record_select));
		mRightTitileImage = (ImageView) findTitleRightView();
		mRightTitileImage.setVisibility(View.VISIBLE);
		mRightTitileImage.setOnClickListener(this);
		mRightTitileImage.setImageResource(R.drawable.zalrelor_ic_select_all);
		// The select-all image stays hidden until the first page finishes loading;
		// MSG_DISMISS_LOADING_PROGRESS makes it visible.
		mRightTitileImage.setVisibility(View.GONE);
		
		mGridView = (GridView) findViewById(R.id.photo_rec_gridview);
		mLoadingProgressView = findViewById(R.id.loading_layout_id);
		mExceptionResultView = findViewById(R.id.no_data_view_id);
		mExceptionResultText = (TextView) findViewById(R.id.zalrelor_error_toast_id);
		mBtnNoDataRefresh = (Button) findViewById(R.id.zalrelor_error_retry_btn_id);
		mBtnNoDataRefresh.setTextColor(getApplicationContext().getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
		mBtnNoDataRefresh.setOnClickListener(this);
		mBtnRecovery = (Button) findViewById(R.id.recovery_photo_btn_id);
		mLayoutBecovery = findViewById(R.id.recovery_photo_layout_id);
		// Centres the recovery button with 16dp side margins, converted to pixels for the current
		// screen density.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.leftMargin = DensityUtil.dip2px(getApplicationContext(), 16.0F);
		lp.rightMargin = DensityUtil.dip2px(getApplicationContext(), 16.0F);
		mBtnRecovery.setLayoutParams(lp);
		mBtnRecovery.setTextColor(getApplicationContext().getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
		mBtnRecovery.setOnClickListener(this);
		
		
		moreItemLayout = findViewById(R.id.more_image_grid_id);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last item is reached
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&&  view.getLastVisiblePosition() ==  view.getCount()-1 ){
					// No request while the last page has been reached, while one is already in
					// flight, or before the first page has produced items. The last item's
					// orignalUrl is sent along with the cursor.
					if( !isFinal && !isLoadingMore &&  mAudios != null &&   mAudios.size() > 0)
					{
						// Set before the request so a second idle-at-bottom event cannot fire a
						// duplicate request; every terminal callback in the paging branch clears
						// it.
						isLoadingMore = true;
						AudioRecoverController.getInstance(mContext).getRecAudioDetail(index+"", "300", "250", mAudios.get(mAudios.size()-1).orignalUrl);
						
					}
					
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a position beyond the current list, which can happen while a
				// merged list is still waiting for MSG_REFRESH_LIST.
				if(mAudios != null  && mAudios.size() > position )
				{
                  // Entries already downloaded are opened in a player instead of being toggled, so
                  // they can never join the selection.
                  if(mAudios.get(position).hasDownloadOrignal)
                  {
                	  // The local file name is rebuilt as displayName + "." + mineType, the same
                	  // form startTask uses for localAbsPath, so the entry opens only when those
                	  // fields are set.
                	  if(mAudios.get(position).path != null &&!( mAudios.get(position).mineType.equals("") ) && !"".equals(mAudios.get(position). displayName))
                	  {
                		  String p = AudioRecoverController.getInstance(getApplicationContext()).getFileAbsPath(mAudios.get(position).displayName+"."+mAudios.get(position).mineType );
                		  openAudioFile(p);
                	  }
                	 
                  }else
                  {
                	  // The check mark is updated directly on the tapped cell's holder, without
                	  // refreshing the whole grid; a missing holder only skips the visual update.
                	  AudioAdapter.ViewHolder holder = (AudioAdapter.ViewHolder) (view.getTag());
                	  if(mAudios.get(position).isChecked )
                	  {
                		  mAudios.get(position).isChecked = false;
                		  mCheckedPhotos.remove(mAudios.get(position));
                		  if( holder != null)
                		  {
                			  holder.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_off);
                		  }
                	  }else{
                		  mAudios.get(position).isChecked = true;
                		  mCheckedPhotos.add(mAudios.get(position));
                		  if( holder != null)
                		  {
                			  holder.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_on);
                		  }
                	  }
                	  // Recounts the selection so the button label shows the new number.
                	  showRecoverBtnView();
                  }
				}
			}
		});
	}
	
      final void openAudioFile(String path)
	{
		try{
			File file = new File(path);
			if( file != null && file.exists())
			{
				Intent intent =new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"audio/*");
				startActivity(intent);
			}else
			{
				showToast(getString(R.string.zalrelor_file_not_eixist));
			}
			
		}catch(Exception e )
		{
			Log.error(TAG, "openImageFile Exception, path: " + path, e);
		}
	}
	
	/**
	 * Drops the background drawables of the title and button views when the activity is destroyed.
	 */
	private void uninitView() {
		mSyncBack.setBackgroundDrawable(null);
		mRightTitileImage.setBackgroundDrawable(null);
		mExceptionResultView.setBackgroundDrawable(null);
		mBtnNoDataRefresh.setBackgroundDrawable(null);
		mBtnRecovery.setBackgroundDrawable(null);
		mLayoutBecovery.setBackgroundDrawable(null);
		
	}

	
	
	private void initData()
	{
		// index starts at 0 so the first response is routed into the full-screen loading branch of
		// the listener.
		index = 0;
		isFinal = false;
		mGridViewListener = new GridViewListener();
		mCheckedPhotos = new CopyOnWriteArrayList<Audio>();
		// The listener must be registered before the request, or the START and result callbacks
		// for page 0 would be missed.
		AudioRecoverController.getInstance(getApplicationContext()).addListener(mGridViewListener);
		AudioRecoverController.getInstance(getApplicationContext()).getRecAudioDetail(index+"", "300","250","");
	}
	
	/**
	 * After this runs getRecoverNum returns 0, and mAudios is null, which the scroll and click
	 * listeners both check for.
	 */
	private void uninitData() {
		if( mCheckedPhotos != null )
		{
			mCheckedPhotos.clear();
			mCheckedPhotos = null;
		}
		if( mAudios != null )
		{
			mAudios.clear();
			mAudios = null;
		}
		
		AudioRecoverController.getInstance(getApplicationContext()).removeListener(mGridViewListener);
		mGridViewListener = null;
	}

	/**
	 * Created on the main thread during construction, so every message here runs on the UI thread;
	 * this is the only place views are changed in response to data.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case MSG_SHOW_LOADING_PROGRESS:
				mLoadingProgressView.setVisibility(View.VISIBLE);
				break;
			case MSG_DISMISS_LOADING_PROGRESS:
				mLoadingProgressView.setVisibility(View.GONE);
				mRightTitileImage.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_EXCEPTION_VIEW:
				// Expects the two-element array built by showExceptionView, holding the message
				// and then the retry button label; any other shape is ignored.
				if( msg.obj != null )
				{
					Object[] result = (Object[]) msg.obj;
					if( result.length==2)
					{
						mExceptionResultText.setText((String)result[0]);
						mExceptionResultView.setVisibility(View.VISIBLE);
						mBtnNoDataRefresh.setText((String)result[1]);
						mRightTitileImage.setVisibility(View.GONE);
					}
				}
				break;
			case MSG_DISMISS_EXCEPTION_VIEW:
				mExceptionResultView.setVisibility(View.GONE);
				break;
			case MSG_REFRESH_LIST:
				
				// The adapter is created on the first refresh and afterwards only handed the
				// latest list reference before being notified.
				if( mImageAdapter == null)
				{
					mImageAdapter  = new AudioAdapter(getApplicationContext());
					mImageAdapter.setAudios( mAudios);
					mGridView.setAdapter(mImageAdapter);
				}else
				{
					mImageAdapter.setAudios(mAudios);
					mImageAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(getApplicationContext(), (String)(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			// A count of 0 still shows the button, labelled "(0)" and not clickable; e.g. 3
			// checked entries give the recovery label followed by "(3)".
			case MSG_SHOW_RECOVERY_BTN_VIEW:
				int recoverNum = msg.arg1;
				if(recoverNum >0)
				{
					mBtnRecovery.setText(getString(R.string.zalrelor_recovery)+"("+recoverNum+")");
					mBtnRecovery.setClickable(true);
					mLayoutBecovery.setClickable(true);
				}else
				{
					mBtnRecovery.setText(getString(R.string.zalrelor_recovery)+"(0)");
					mBtnRecovery.setClickable(false);
					mLayoutBecovery.setClickable(false);
				}
				mBtnRecovery.setVisibility(View.VISIBLE);
				mLayoutBecovery.setVisibility(View.VISIBLE);
				break;
			case MSG_DISMISS_RECOVERY_BTN_VIEW:
				mBtnRecovery.setVisibility(View.GONE);
				mLayoutBecovery.setVisibility(View.GONE);
				break;
			// While a further page loads, the footer spinner is shown and the recovery bar is
			// hidden and made unclickable.
			case MSG_SHOW_ITEM_LOADING_PROGRESS:
				moreItemLayout.setVisibility(View.VISIBLE);
				mBtnRecovery.setClickable(false);
				mBtnRecovery.setVisibility(View.GONE);
				mLayoutBecovery.setClickable(false);
				mLayoutBecovery.setVisibility(View.GONE);
				
				break;
			case MSG_DISMISS_ITEM_LOADING_PROGRESS:
				moreItemLayout.setVisibility(View.GONE);
				// Clickability is restored by comparing the button text with the "(0)" label, so
				// the text set by MSG_SHOW_RECOVERY_BTN_VIEW doubles as state and its format must
				// not change.
				if((getString(R.string.zalrelor_recovery)+"(0)").equals(mBtnRecovery.getText().toString()))
				{
					mBtnRecovery.setClickable(false);
					mLayoutBecovery.setClickable(false);
				}else{
					mBtnRecovery.setClickable(true);
					mLayoutBecovery.setClickable(true);
				}
				mBtnRecovery.setVisibility(View.VISIBLE);
				mLayoutBecovery.setVisibility(View.VISIBLE);
				break;
				
			case MSG_SHOW_LOADING_DIALOG:
				
				// Uses the light holo theme from Honeycomb on, falling back to the default dialog
				// if that constructor throws.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					try{
						mProgressDialog = new ProgressDialog(AudioGridActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					}catch( Throwable e )
					{
						mProgressDialog = new ProgressDialog(AudioGridActivity.this);
					}
				}else
				{
					mProgressDialog = new ProgressDialog(AudioGridActivity.this);
				}
				mProgressDialog.setMessage( getApplicationContext().getString(R.string.zalrelor_gettingdata));
				mProgressDialog.show();
				break;
			case MSG_DISMISS_LOADING_DIALOG:
				if( mProgressDialog != null &&  mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				break;
			case MSG_DISMISS_START_ACTIVITY:
				startTaskListActviity();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Each helper only posts a message, so it can be called from the controller's callback or from
	 * the worker thread.
	 */
	private void showLoadingProgressView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_SHOW_LOADING_PROGRESS;
		message.sendToTarget();
	}
	
	private void dismissLoadingProgressView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_DISMISS_LOADING_PROGRESS;
		message.sendToTarget();
	}
	
	private void showItemLoadingProgressView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_SHOW_ITEM_LOADING_PROGRESS;
		message.sendToTarget();
	}
	
	private void dismissItemLoadingProgressView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_DISMISS_ITEM_LOADING_PROGRESS;
		message.sendToTarget();
	}
	
	
	private void showExceptionView( String description , String buttonText)
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_SHOW_EXCEPTION_VIEW;
		message.obj = new Object[]{description,buttonText};
		message.sendToTarget();
	}
	
	private void dismissExceptionView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_DISMISS_EXCEPTION_VIEW;
		message.sendToTarget();
	}
	
	private void refreshGridView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_REFRESH_LIST;
		message.sendToTarget();
	}
	 
	/**
	 * The count is taken when the message is built, not when it is handled.
	 */
	final void showRecoverBtnView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_SHOW_RECOVERY_BTN_VIEW;
		message.arg1 = getRecoverNum();
		message.sendToTarget();
		
	}
	
	private void dismissRecoverBtnView()
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_DISMISS_RECOVERY_BTN_VIEW;
		message.sendToTarget();
	}
	
	
	private void showToast( String content)
	{
		Message message = mHandler.obtainMessage();
		message.what = MSG_SHOW_TOAST;
		message.obj = content;
		message.sendToTarget();
	}
	private int getRecoverNum()
	{
		return  (mCheckedPhotos == null ? 0: mCheckedPhotos.size());
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Left title image closes the screen; the right image toggles select-all, using a null tag
		// to mean "not all selected".
		if(id == R.id.zalrelor_common_title_left_img){
			finish();
		}else if(id == R.id.zalrelor_common_title_right_img){
			if(mRightTitileImage.getTag()== null)
			{
				mRightTitileImage.setImageResource(R.drawable.zalrelor_ic_cancel_all);
				mRightTitileImage.setTag(1);
				choiceAll();
				
			}else {
				mRightTitileImage.setImageResource(R.drawable.zalrelor_ic_select_all);
				mRightTitileImage.setTag(null);
				clearAll();
			}
		}else if(id == R.id.zalrelor_error_retry_btn_id){
			// The button label decides the action: the go-backup label, shown only for an empty
			// first page, closes the screen. Any other label requests page 0 again; the exception
			// view appears only while index is still 0, so the reply goes back into the first-page
			// branch.
			if(mBtnNoDataRefresh.getText().equals(getString( R.string.zalrelor_go_backup)))
			{
				finish();
			}else
			{
				AudioRecoverController.getInstance(mContext).getRecAudioDetail("0", "200", "200", "");
			}
		}else if(id == R.id.recovery_photo_layout_id || id == R.id.recovery_photo_btn_id){
			showSureDialog();
		}
	

	}
	
	
	
	/**
	 * Only the audio-detail callback acts; the other callbacks are left empty.
	 */
	class GridViewListener implements ArcListener {
		
		@Override
		public void onGetRecoveryAudioByPathListener(STATUS state, Audio Audio) {
			
			
		}
		
		@Override
		public void onGetRecoveryAudioCountListener(STATUS state, int mineType) {
			
		}
		
		@Override
		public void onDownloadAudioListener(TaskInfo taskInfo) {
			
		}

		
		@Override
		public void onGetRecAudioDetailListener(STATUS state, List<Audio> audios,
				int mineType) {
			// index is still 0 until a non-empty first page arrives, so this branch drives the
			// full-screen loading and exception views.
			if( index == 0 )
			{
				if( state == STATUS.START )
				{
					dismissExceptionView();
					showLoadingProgressView();
				}else if( state == STATUS.SUCESS)
				{
					// A mineType of -1 marks the last page; any other value becomes the next
					// cursor. For example, a reply with mineType 5 sets index to 5, and the next
					// bottom scroll requests "5".
					if( mineType == -1)
					{
						isFinal = true;
						
					}
					// The cast requires the controller to deliver an ArrayList or null.
					mAudios = (ArrayList<Audio>) audios;
					
					
					if( mAudios == null || mAudios.size() == 0)
					{
						// An empty first page hides the recovery bar and shows the no-data view
						// with the go-backup label, which onClick maps to finish.
						dismissRecoverBtnView();
						showExceptionView(getApplicationContext().getString(R.string.zalrelor_no_data), getApplicationContext().getString(R.string.zalrelor_go_backup));
					}else
					{
						index = mineType;
						
						showRecoverBtnView();
					}
					dismissLoadingProgressView();
					refreshGridView();
					
				}else if( state == STATUS.GENEROR_ERROR)
				{
					dismissLoadingProgressView();
					dismissRecoverBtnView();
					showExceptionView(getApplicationContext().getString(R.string.zalrelor_process_error), getApplicationContext().getString(R.string.zalrelor_refresh));
					
				}else if( state == STATUS.NETWORK_ERROR)
				{
					dismissLoadingProgressView();
					showToast(getApplicationContext().getString(R.string.zalrelor_internet_failed));
					dismissRecoverBtnView();
					showExceptionView(getApplicationContext().getString(R.string.zalrelor_internet_failed), getApplicationContext().getString(R.string.zalrelor_refresh));
					
				}
				
			}else
			{
				// Later pages only use the footer spinner, so the grid already shown stays visible
				// during loading and on errors.
				if( state == STATUS.START )
				{
					dismissExceptionView();
					showItemLoadingProgressView();
				}else if( state == STATUS.SUCESS)
				{
					dismissItemLoadingProgressView();
					// When -1 arrives here, the reply's entries are not merged; the list stays as
					// it was and isFinal stops further requests.
					if( mineType == -1)
					{
						showToast(getApplicationContext().getString(R.string.zalrelor_no_data));
						isFinal = true;
						
					}else{
						if( mAudios == null )
						{
							mAudios = new ArrayList<Audio>();
						}
						index = mineType;
						// Builds a new list holding the old entries followed by the new page, then
						// swaps the reference; the adapter picks it up when the refresh message is
						// handled.
						ArrayList<Audio> merged = new ArrayList<Audio>(mAudios);
						merged.addAll(audios);
						mAudios = merged;
						refreshGridView();
					}
					// Cleared on success as on both error states, so a failed page can be retried
					// by scrolling again; START leaves it set.
					isLoadingMore = false;
					
				}else if( state == STATUS.GENEROR_ERROR)
				{
					dismissItemLoadingProgressView();
					isLoadingMore = false;
					showToast(getApplicationContext().getString(R.string.zalrelor_process_error));
					
				}else if( state == STATUS.NETWORK_ERROR)
				{
					dismissItemLoadingProgressView();
					isLoadingMore = false;
					showToast(getApplicationContext().getString(R.string.zalrelor_internet_failed));
				}
			}
		}
	}

	
	
	/**
	 * Rebuilds the selection from scratch so no entry is added twice, and skips downloaded entries
	 * to match the click handler's rule.
	 */
	private void choiceAll()
	{
		if( mCheckedPhotos != null)
		{
			mCheckedPhotos.clear();
		}
		if( mAudios != null )
		{
			for( Audio Audio : mAudios )
			{
				if(!Audio.hasDownloadOrignal)
				{
					Audio.isChecked = true;
					mCheckedPhotos.add(Audio );
				}
			}
		}
		showRecoverBtnView();
		refreshGridView();
	}
	
	/**
	 * Unchecks every entry, including downloaded ones, and empties the selection before refreshing
	 * the count and the grid.
	 */
	private void clearAll()
	{
		if( mCheckedPhotos != null)
		{
			mCheckedPhotos.clear();
		}
		if( mAudios != null )
		{
			for( Audio Audio : mAudios)
			{
				Audio.isChecked = false;
			}
		}
		showRecoverBtnView();
		refreshGridView();
	}
	
	/**
	 * Starts the tasks only when the external download cache path is non-empty and does not lie
	 * under the app's internal files directory; otherwise it shows the no-SD-card toast.
	 */
	final void recovery(){
		String path = CDataDefine.getExternalZalreLorDownCacheDir(getApplicationContext());
		if( path == null || path.equals("") ||  path.contains(getApplicationContext().getFilesDir().getAbsolutePath()))
		{
			showToast(getApplicationContext().getString(R.string.zalrelor_no_sdcard));
			
		}else
		{
			startTask();
		}
		
	}
	
	/**
	 * Shows the network-failure toast itself when there is no connection, so callers only need the
	 * returned flag.
	 */
	private boolean checkNetWork()
	{
		boolean flag = true;
		if( !NetworkInfoUtil.isAvalible(getApplicationContext()))
		{
			showToast(getApplicationContext().getString(R.string.zalrelor_internet_failed));
			flag= false;
		}
		return flag;
	}
	
	/**
	 * Only warns when nothing is checked; it does not stop startTask, whose loop then queues
	 * nothing before the task list opens.
	 */
	final void checkPhotos()
	{
		if( mCheckedPhotos == null || mCheckedPhotos.size() == 0)
		{
			showToast(getApplicationContext().getString(R.string.zalrelor_choice_data_to_rev));
		}
	}
	
	/**
	 * Runs on a worker thread and talks to the UI only through mHandler: show dialog, queue tasks,
	 * dismiss dialog, then switch to the task list.
	 */
	private void startTask()
	{
		// queues a download task for every checked audio, then opens the task list
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_SHOW_LOADING_DIALOG;
					msg.sendToTarget();
					checkPhotos();
					Iterator<Audio> iterator = mCheckedPhotos.iterator();
					while( iterator.hasNext()  )
					{
						Audio audio = iterator.next();
						// Each task starts in WAIT state, keyed by orignalUrl, with its local path
						// built from displayName and mineType the same way openAudioFile does.
						TaskInfo taskInfo = new TaskInfo();
						taskInfo.taskStatus = TaskInfo.TaskStatus.WAIT;
						taskInfo.doneTime = System.currentTimeMillis();
						taskInfo.displayName = audio.displayName;
						taskInfo.orignalUrl = audio.orignalUrl;
						taskInfo.thumbnailUrl = audio.thumbnailUrl;
						taskInfo.dataType = 1;
						taskInfo.localAbsPath =AudioRecoverController.getInstance(getApplicationContext()).getFileAbsPath(audio.displayName+"."+ audio.mineType);
						taskInfo.serverAbsPath = audio.path;
						AudioRecoverController.getInstance(getApplicationContext()).getTaskListManager().startTask(taskInfo.orignalUrl, taskInfo);
					}
				}finally{
					
					// Runs in finally so the progress dialog is dismissed even if queuing throws;
					// in that case the exception escapes before the task-list message below is
					// posted.
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_DISMISS_LOADING_DIALOG;
					msg.sendToTarget();
					
				}
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DISMISS_START_ACTIVITY;
				msg.sendToTarget();
			}

		}).start();
	}
	

	
	/**
	 * Uses NEW_TASK and SINGLE_TOP flags, and finishes this screen so Back does not return to the
	 * selection.
	 */
	final void startTaskListActviity()
	{
		Intent intent = new Intent( getApplicationContext(),AudioTaskListActivity.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	
/**
 * Requires a connection. On a non-WiFi network, a confirmation dialog either continues with
 * recovery or opens network settings, while on WiFi recovery starts at once; with no network,
 * checkNetWork has already shown a toast.
 */
private void showSureDialog() {
	
	
	
	if (checkNetWork()) {
		if (!NetworkInfoUtil.isWiFiConnected(mContext)) {
			DialogProcessCallBack callback = new DialogProcessCallBack() {

				@Override
				public void onEnsure() {
					recovery();
				}

				@Override
				public void onCancel() {
					launchNetworkSettingActivity();
				}
			};

			showCommonDialog(getString(R.string.zalrelor_sweet_hints),
					getString(R.string.zalrelor_network_invalide_warning),
					getString(R.string.zalrelor_continue_recvoery),
					getString(R.string.zalrelor_network_setting), callback);

		} else {
			recovery();
		}
	} else {
		Log.error(TAG, "network is not available!");
	}
}
}
