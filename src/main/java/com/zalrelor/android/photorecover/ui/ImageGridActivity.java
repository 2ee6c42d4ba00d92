/*
 * Shows recoverable photos in a paged grid, fetched through PhotoRecoverController, and lets the
 * user check the ones not yet recovered and queue download tasks for them before switching to
 * TaskListActivity. The controller's replies arrive in GridViewListener, which updates the shared
 * paging state (index, lastIndex, isFinal) and the lists mPhotos and mCheckedPhotos. Scrolling to
 * the bottom asks for the next page. Every view change is posted as a message to mHandler, never
 * made in the callback or on the worker thread in startTask. onCreate calls initView before
 * initData, so the view fields the handler uses are set before the first page is requested.
 */
package com.zalrelor.android.photorecover.ui;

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
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.RecoveryPhoto;
import com.zalrelor.android.photorecover.controller.PhotoRecoverController;
import com.zalrelor.android.photorecover.controller.PrcListener;
import com.zalrelor.android.sync.view.SyncBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageGridActivity extends SyncBaseActivity implements View.OnClickListener{
  
  private final String TAG = "ImageGridActivity";
  
  /**
   * Message codes that mHandler switches on; each private show or dismiss helper below posts
   * exactly one of them.
   */
  private final int MSG_SHOW_LOADING_PROGRESS = 0;

  private final int MSG_DISMISS_LOADING_PROGRESS = 1;
  
  private final int MSG_SHOW_EXCEPTION_VIEW = 2;
  
  private final int MSG_DISMISS_EXCEPTION_VIEW = 3;
  
  private final int MSG_REFRESH_LIST = 4;
  
  private final int MSG_SHOW_TOAST = 5;
  
  private final int MSG_SHOW_RECOVERY_BTN_VIEW = 6;
  
  private final int MSG_DISMISS_RECOVERY_BTN_VIEW = 7;
  
  private final int MSG_SHOW_ITEM_LOADING_PROGRESS = 8;

  private final int MSG_DISMISS_ITEM_LOADING_PROGRESS = 9;
  
  private final int MSG_SHOW_LOADING_DIALOG = 10;

  private final int MSG_DISMISS_LOADING_DIALOG = 11;
  
  private final int MSG_DISMISS_START_ACTIVITY = 12;
  
  private ImageView mSyncBack;
  
  GridView mGridView;
  
  /**
   * Footer progress shown while a later page loads; the whole-screen mLoadingProgressView is used
   * only for the first page.
   */
  View moreItemLayout;
  
  View mLoadingProgressView;
  
  View mExceptionResultView;
  
  TextView mExceptionResultText;
  
  Button mBtnNoDataRefresh;
  
  Button mBtnRecovery;
  
  /**
   * Container around mBtnRecovery; its visibility and clickability are always changed together
   * with the button's, and a click on either opens the confirm flow.
   */
  View mLayoutBecovery;
  
  private GridViewListener mGridViewListener;
  
  ImageAdapter mImageAdapter;
  
  /**
   * Photo list given to the adapter through setPhotos; the first page replaces it and later pages
   * are appended to it.
   */
  ArrayList<RecoveryPhoto> mPhotos;
  
  /**
   * index is the page cursor the last successful reply returned: 0 means still on the first page,
   * and -1 means the server has no further page. lastIndex is the cursor last requested by
   * scrolling; it is reset to -1 on errors so the same cursor can be asked for again.
   */
  int index,lastIndex;
  
  /**
   * Set once a reply reports cursor -1; while true, scrolling to the bottom requests nothing.
   */
  boolean isFinal;
  
  /**
   * Photos the user has checked. startTask iterates it on a worker thread; a CopyOnWriteArrayList
   * iterator works on a snapshot, so taps made meanwhile cause no ConcurrentModificationException.
   */
  CopyOnWriteArrayList<RecoveryPhoto> mCheckedPhotos;
  
  protected TextView mTitleTextView;
  
  /**
   * Select-all toggle; a null tag means "select all" is offered, and tag 1 means all are selected
   * and "cancel all" is offered.
   */
  ImageView mRightTitileImage;
  
  ProgressDialog mProgressDialog;
    
  /**
   * Created with the no-argument constructor, so it runs on the thread that builds the activity,
   * the main thread; it is the only place view state is changed for the posted messages.
   */
  Handler mHandler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_SHOW_LOADING_PROGRESS:
          mLoadingProgressView.setVisibility(View.VISIBLE);
          break;
        case MSG_DISMISS_LOADING_PROGRESS:
          mLoadingProgressView.setVisibility(View.GONE);
          mRightTitileImage.setVisibility(View.VISIBLE);
          break;
        case MSG_SHOW_EXCEPTION_VIEW:
          // msg.obj must be the two-element array {description, button text} built by
          // showExceptionView; any other shape is ignored.
          if(msg.obj != null){
            Object []objs = (Object[])msg.obj;
            if(objs != null && objs.length == 2){
              String exceptionDescribe = (String)objs[0];
              mExceptionResultText.setText(exceptionDescribe);
              mExceptionResultView.setVisibility(View.VISIBLE);
              mBtnNoDataRefresh.setText((String)objs[1]);
              // The select-all toggle is hidden while the error view shows, and is shown again by
              // MSG_DISMISS_LOADING_PROGRESS.
              mRightTitileImage.setVisibility(View.GONE);
            }
          }
          break;
        case MSG_DISMISS_EXCEPTION_VIEW:
          mExceptionResultView.setVisibility(View.GONE);
          
          break;
        case MSG_REFRESH_LIST:
          // The first refresh creates the adapter and attaches it to the grid; later refreshes
          // only hand over the current list and notify, which keeps scroll position.
          if(mImageAdapter == null){
            mImageAdapter = new ImageAdapter(getApplicationContext());
            mImageAdapter.setPhotos(mPhotos);
            mGridView.setAdapter(mImageAdapter);
          }else{
            mImageAdapter.setPhotos(mPhotos);
            mImageAdapter.notifyDataSetChanged();
          }
          break;
        case MSG_SHOW_TOAST:
          Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
          break;
        case MSG_SHOW_RECOVERY_BTN_VIEW:
          // arg1 is the checked count taken by showRecoverBtnView; for example 3 gives the label
          // "...(3)" and makes it clickable, while 0 gives "...(0)" and leaves the bar visible but
          // not clickable.
          if(msg.arg1 > 0){
            mBtnRecovery.setText(getString(R.string.zalrelor_recovery) + "(" + msg.arg1 + ")");
            mBtnRecovery.setClickable(true);
            mLayoutBecovery.setClickable(true);
          }else{
            mBtnRecovery.setText(getString(R.string.zalrelor_recovery) + "(0)");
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
        case MSG_SHOW_ITEM_LOADING_PROGRESS:
          // While a later page loads, the recovery bar is hidden and not clickable.
          moreItemLayout.setVisibility(View.VISIBLE);
          mBtnRecovery.setClickable(false);
          mBtnRecovery.setVisibility(View.GONE);
          mLayoutBecovery.setClickable(false);
          mLayoutBecovery.setVisibility(View.GONE);
          break;
        case MSG_DISMISS_ITEM_LOADING_PROGRESS:
          moreItemLayout.setVisibility(View.GONE);
          // Clickability is restored by comparing the label with the "(0)" form written in
          // MSG_SHOW_RECOVERY_BTN_VIEW; a label such as "...(2)" makes it clickable again. The bar
          // is made visible either way.
          String str = getString(R.string.zalrelor_recovery) + "(0)";
          if(str.equals(mBtnRecovery.getText().toString())){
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
          // From Honeycomb on, the Holo light themed constructor is tried, and if it throws, the
          // plain constructor is used. Each show builds a new dialog and replaces the
          // mProgressDialog reference.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
            try{
              mProgressDialog = new ProgressDialog(ImageGridActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }catch(Throwable t){
              mProgressDialog = new ProgressDialog(ImageGridActivity.this);
            }
          }else{
            mProgressDialog = new ProgressDialog(ImageGridActivity.this);
          }
          mProgressDialog.setMessage(getApplicationContext().getString(R.string.zalrelor_gettingdata));
          mProgressDialog.show();
          break;
        case MSG_DISMISS_LOADING_DIALOG:
          // Checks first, so a dismiss with no dialog yet, or with one already closed, does
          // nothing.
          if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
          }
          break;
        case MSG_DISMISS_START_ACTIVITY:
          // Posted by startTask's worker thread after every checked photo has been handed to the
          // task manager.
          startTaskListActviity();
          break;
        default:
          break;
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBaseContentView(R.layout.zalrelor_photorev_image_grid_layout);
    initView();
    initData();
    
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // uninitData unregisters the listener, so the controller stops calling into this finished
    // activity.
    uninitView();
    uninitData();
  }
  
  /**
   * initView
   */
  protected void initView() {
    // The title's left image acts as back; onClick matches it by the id
    // zalrelor_common_title_left_img.
    mSyncBack = (ImageView) findTitleLeftView();
    mSyncBack.setOnClickListener(this);
    
    mTitleTextView = (TextView)findTitleAbsMiddleView();
    mTitleTextView.setText(getString(R.string.zalrelor_add_pic_select));
    
    mRightTitileImage = (ImageView) findTitleRightView();
    mRightTitileImage.setVisibility(View.VISIBLE);
    mRightTitileImage.setOnClickListener(this);
    mRightTitileImage.setImageResource(R.drawable.zalrelor_ic_select_all);
    // The toggle ends up hidden; MSG_DISMISS_LOADING_PROGRESS shows it after the first page has
    // loaded.
    mRightTitileImage.setVisibility(View.GONE);
    
    mGridView = (GridView) findViewById(R.id.photo_rec_gridview);
    mLoadingProgressView = findViewById(R.id.loading_layout_id);
    mExceptionResultView = findViewById(R.id.no_data_view_id);
    mExceptionResultText = (TextView) findViewById(R.id.zalrelor_error_toast_id);
    mBtnNoDataRefresh = (Button) findViewById(R.id.zalrelor_error_retry_btn_id);
    mBtnNoDataRefresh.setTextColor(getApplicationContext().getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
    mBtnNoDataRefresh.setOnClickListener(this);
    mBtnRecovery = (Button)findViewById(R.id.recovery_photo_btn_id);
    mLayoutBecovery = findViewById(R.id.recovery_photo_layout_id);
    // Centres the recovery button with 16dp side margins, turned into pixels for this screen by
    // DensityUtil.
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
        //滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && view.getLastVisiblePosition() == view.getCount() -1
            && isFinal == false && mPhotos != null && mPhotos.size() > 0){
          Log.info(TAG, "onScrollStateChanged: " + index);
          // With cursor 30 already requested, another stop at the bottom sends nothing until a
          // reply changes index or an error resets lastIndex to -1.
          if(lastIndex != index){
            lastIndex = index;
            // The request carries the current cursor and the id of the last loaded photo.
            PhotoRecoverController.getInstance(getApplicationContext()).
            getRecPhotoDetail("" + index, "300", "250", mPhotos.get(mPhotos.size() -1).id);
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
        // Ignores positions beyond the list, for example a footer or a list not yet loaded.
        if(mPhotos != null && mPhotos.size() > position){
          if(mPhotos.get(position).recovered){
            // Opening needs a thumbnail, a non-empty extension and a non-empty name, because the
            // local path is built as "name.extension".
            if(mPhotos.get(position).thumbnail == null || mPhotos.get(position).extension.equals("")
                || "".equals(mPhotos.get(position).name)){
              return;
            }
            String path = PhotoRecoverController.
            getInstance(getApplicationContext()).getFileAbsPath(mPhotos.get(position).name + "." + mPhotos.get(position).extension);
            openImageFile(path);
          }else{
            // Changes the tapped cell's check icon directly through its ViewHolder tag instead of
            // refreshing the whole grid.
            ImageAdapter.ViewHolder viewH = (ImageAdapter.ViewHolder)view.getTag();
            if(mPhotos.get(position).checked){
              mPhotos.get(position).checked = false;
              mCheckedPhotos.remove(mPhotos.get(position));
              if(viewH != null){
                viewH.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_off);
              }
            }else{
              mPhotos.get(position).checked = true;
              mCheckedPhotos.add(mPhotos.get(position));
              if(viewH != null){
                viewH.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_on);
              }
            }
            // Posts the new checked count so the button label follows every tap.
            showRecoverBtnView();
          }
        }
      }
    });
  }
  
  final void openImageFile(String filePath){
    try{
      File file = new File(filePath);
      if(file != null && file.exists()){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent); 
      }else{
        showToast(getString(R.string.zalrelor_file_not_eixist));
      }
    }catch(Exception e){
      Log.error(TAG, "openImageFile Exception, path: " + filePath, e);
    }
  }
  
  /**
   * Drops the background drawables of the title and button views when the activity is destroyed.
   */
  private void uninitView(){
    mSyncBack.setBackgroundDrawable(null);
    mRightTitileImage.setBackgroundDrawable(null);
    mExceptionResultView.setBackgroundDrawable(null);
    mBtnNoDataRefresh.setBackgroundDrawable(null);
    mBtnRecovery.setBackgroundDrawable(null);
    mLayoutBecovery.setBackgroundDrawable(null);
  }
  
  /**
   * Init data
   */
  private void initData() {
    // index 0 puts the callback in first-page mode; lastIndex -1 means no cursor counts as
    // requested yet.
    index = 0;
    lastIndex = -1;
    isFinal = false;
    mGridViewListener = new GridViewListener();
    mCheckedPhotos = new CopyOnWriteArrayList<RecoveryPhoto>();
    PhotoRecoverController.getInstance(getApplicationContext()).addListener(mGridViewListener);
    // The first page is requested with cursor 0 and an empty last-photo id.
    PhotoRecoverController.getInstance(getApplicationContext()).
    getRecPhotoDetail("" + index, "300", "250", "");
  }
  
  /**
   * Clears both lists, then unregisters the listener that was added in initData.
   */
  private void uninitData(){
    if(mCheckedPhotos != null){
      mCheckedPhotos.clear();
      mCheckedPhotos = null;
    }
    if(mPhotos != null){
      mPhotos.clear();
      mPhotos = null;
    }
    PhotoRecoverController.getInstance(getApplicationContext()).removeListener(mGridViewListener);
    mGridViewListener = null;
  }
  
  /**
   * Receives the controller's replies. Only the photo-detail callback is acted on; it branches on
   * whether the first page has loaded (activity index 0) and then on the request status.
   */
  class GridViewListener implements PrcListener{

    @Override
    public void onGetRecoveryPhotoCountListener(STATUS status, int count) {
    }

    @Override
    public void onGetRecPhotoDetailListener(STATUS status, List<RecoveryPhoto> photos, int index) {
      // ImageGridActivity.this.index is the activity's cursor, while the parameter index is the
      // next cursor the controller returned.
      if(ImageGridActivity.this.index == 0){
        if(status == STATUS.START){
          dismissExceptionView();
          showLoadingProgressView();
        }else if(status == STATUS.SUCESS){
          if(index == -1){
            isFinal = true;
          }
          // The reply list replaces any current list, which is why a retry of the first page does
          // not duplicate photos.
          mPhotos = (ArrayList<RecoveryPhoto>)photos;
          if(mPhotos == null || mPhotos.size() == 0){
            dismissRecoverBtnView();
            showExceptionView(getApplicationContext().getString(R.string.zalrelor_no_data), 
                getApplicationContext().getString(R.string.zalrelor_go_backup));
          }else{
            // The cursor is stored only for a non-empty page, so after an empty first page index
            // stays 0 and later replies are still handled as first-page replies.
            ImageGridActivity.this.index = index;
            showRecoverBtnView();
          }
          dismissLoadingProgressView();
          refreshGridView();
        }else if(status == STATUS.GENEROR_ERROR){
          lastIndex = -1;
          dismissLoadingProgressView();
          dismissRecoverBtnView();
          showExceptionView(getApplicationContext().getString(R.string.zalrelor_process_error),
              getApplicationContext().getString(R.string.zalrelor_refresh));
        }else if(status == STATUS.NETWORK_ERROR){
          lastIndex = -1;
          dismissLoadingProgressView();
          showToast(getApplicationContext().getString(R.string.zalrelor_internet_failed));
          dismissRecoverBtnView();
          showExceptionView(getApplicationContext().getString(R.string.zalrelor_internet_failed), 
              getApplicationContext().getString(R.string.zalrelor_refresh));
        }
      }else{
        if(status == STATUS.START){
          dismissExceptionView();
          showItemLoadingProgressView();
        }else if(status == STATUS.SUCESS){
          dismissItemLoadingProgressView();
          // An activity cursor of -1 means the previous page was already the last, so the reply
          // only brings a "no data" toast and sets isFinal.
          if(ImageGridActivity.this.index != -1){
            if(mPhotos == null){
              mPhotos = new ArrayList<RecoveryPhoto>();
            }
            // For example, a previous cursor of 30 and a returned 60 make the next scroll request
            // 60, while a returned -1 sets isFinal and stops paging.
            ImageGridActivity.this.index = index;
            if(index == -1){
              isFinal = true;
            }
            mPhotos.addAll(photos);
            refreshGridView();
          }else{
            showToast(getApplicationContext().getString(R.string.zalrelor_no_data));
            isFinal = true;
          }
        }else if(status == STATUS.GENEROR_ERROR){
          lastIndex = -1;
          dismissItemLoadingProgressView();
          showToast(getApplicationContext().getString(R.string.zalrelor_process_error));
        }else if(status == STATUS.NETWORK_ERROR){
          lastIndex = -1;
          dismissItemLoadingProgressView();
          showToast(getApplicationContext().getString(R.string.zalrelor_internet_failed));
        }
      }
    }

    @Override
    public void onGetRecoveryPhotoByPathListener(STATUS status, RecoveryPhoto photos) {
    }

    @Override
    public void onDownloadImageListener(DownloadTask photos) {
    }
    
  }
  
  
  /**
   * Each helper takes a Message from mHandler and posts it; sending is allowed from any thread,
   * and only the handler touches the views.
   */
  private void showLoadingProgressView(){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_LOADING_PROGRESS;
    msg.sendToTarget();
  }
  private void dismissLoadingProgressView(){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_DISMISS_LOADING_PROGRESS;
    msg.sendToTarget();
  }
  
  private void showItemLoadingProgressView(){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_ITEM_LOADING_PROGRESS;
    msg.sendToTarget();
  }
  private void dismissItemLoadingProgressView(){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_DISMISS_ITEM_LOADING_PROGRESS;
    msg.sendToTarget();
  }
  
  private void showExceptionView(String description, String buttonText){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_EXCEPTION_VIEW;
    msg.obj = new Object[]{description, buttonText};
    msg.sendToTarget();
  }
  private void dismissExceptionView(){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_DISMISS_EXCEPTION_VIEW;
    msg.sendToTarget();
  }
  
  private void refreshGridView(){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_REFRESH_LIST;
    msg.sendToTarget();
  }
  
  final void showRecoverBtnView(){
    Message msg = mHandler.obtainMessage();
    msg.what =MSG_SHOW_RECOVERY_BTN_VIEW;
    // The checked count is read when the message is posted, not when the handler runs.
    msg.arg1 = getRecoverNum();
    msg.sendToTarget();
  }
  private void dismissRecoverBtnView(){
    Message msg = mHandler.obtainMessage();
    msg.what =MSG_DISMISS_RECOVERY_BTN_VIEW;
    msg.sendToTarget();
  }
  
  private void showToast(String text){
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_TOAST;
    msg.obj = text;
    msg.sendToTarget();
  }

  private int getRecoverNum(){
    // Returns 0 once uninitData has cleared the field to null.
    return mCheckedPhotos == null ? 0 : mCheckedPhotos.size();
  }
  
  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.zalrelor_common_title_left_img){
      ImageGridActivity.this.finish();
    }else if (v.getId() == R.id.zalrelor_common_title_right_img){
      // Alternates between select-all and clear-all using the tag as state, and swaps the icon to
      // show the next action.
      if(mRightTitileImage.getTag() == null){
        mRightTitileImage.setImageResource(R.drawable.zalrelor_ic_cancel_all);
        mRightTitileImage.setTag(1);
        choiceAll();
      }else{
        mRightTitileImage.setImageResource(R.drawable.zalrelor_ic_select_all);
        mRightTitileImage.setTag(null);
        clearAll();
      }
    }else if(v.getId() == R.id.zalrelor_error_retry_btn_id){
      // The label decides the action: "go backup", shown for an empty first page, closes the
      // screen; any other label requests the first page again with cursor "0".
      if(mBtnNoDataRefresh.getText().equals(getString(R.string.zalrelor_go_backup))){
        ImageGridActivity.this.finish();
      }else{
        PhotoRecoverController.getInstance(getApplicationContext()).
        getRecPhotoDetail("0", "200", "200", "");
      }
    }else if(v.getId() == R.id.recovery_photo_layout_id || v.getId() == R.id.recovery_photo_btn_id){
      showSureDialog();
    }
    
  }
  
  /**
   * Rebuilds the checked list from scratch and checks only photos not yet recovered, then
   * refreshes the count and the grid.
   */
  private void choiceAll(){
    if(mCheckedPhotos != null){
      mCheckedPhotos.clear();
    }
    if(mPhotos != null){
      for(RecoveryPhoto phpto : mPhotos){
        if(phpto.recovered == false){
          phpto.checked = true;
          mCheckedPhotos.add(phpto);
        }
      }
    }
    showRecoverBtnView();
    refreshGridView();
  }
  
  /**
   * Unchecks every loaded photo, recovered or not, and empties the checked list.
   */
  private void clearAll(){
    if(mCheckedPhotos != null){
      mCheckedPhotos.clear();
    }
    if(mPhotos != null){
      for(RecoveryPhoto phpto : mPhotos){
        phpto.checked = false;
      }
    }
    showRecoverBtnView();
    refreshGridView();
  }
  
  /**
   * Starts tasks only if the external cache directory path is non-null, non-empty and not inside
   * the app's internal files directory; otherwise it shows the "no sdcard" toast.
   */
  final void recovery(){
    String path = CDataDefine.getExternalZalreLorDownCacheDir(getApplicationContext());
    if(path == null || path.equals("") 
        || path.contains(getApplicationContext().getFilesDir().getAbsolutePath())){
      showToast(getApplicationContext().getString(R.string.zalrelor_no_sdcard));
    }else{
      startTask();
    }
  }
  
  /**
   * Returns false and shows a toast when NetworkInfoUtil reports no usable network.
   */
  private boolean checkNetWork(){
    boolean ret = true;
    if(!NetworkInfoUtil.isAvalible(getApplicationContext())){
      showToast(getApplicationContext().getString(R.string.zalrelor_internet_failed));
      ret = false;
    }
    return ret;
  }
  
  /**
   * Only shows a toast when nothing is checked and returns nothing; with an empty list,
   * startTask's loop simply runs zero times.
   */
  final void checkPhotos(){
    if(mCheckedPhotos == null || mCheckedPhotos.size() == 0){
      showToast(getApplicationContext().getString(R.string.zalrelor_choice_data_to_rev));
    }
  }
  
  /**
   * Works on a background thread. It shows the loading dialog, then for each checked photo builds
   * a WAIT-state DownloadTask stamped with the current time, with type 1 and the local target path
   * from the controller, and hands it to the task list manager keyed by photo id.
   */
  private void startTask(){
    new Thread(new Runnable() {
      @Override
      public void run() {
        try{
          Message msg = mHandler.obtainMessage();
          msg.what = MSG_SHOW_LOADING_DIALOG;
          msg.sendToTarget();
          checkPhotos();
          for(RecoveryPhoto photo : mCheckedPhotos){
            DownloadTask task = new DownloadTask();
            task.state = DownloadTask.TaskState.WAIT;
            task.time = System.currentTimeMillis();
            task.name = photo.name;
            task.id = photo.id;
            task.size = Long.valueOf(photo.size);
            task.type = 1;
            task.url = photo.url;
            task.photoPath = photo.path;
            task.filePath = PhotoRecoverController.getInstance(getApplicationContext()).
                getFileAbsPath(photo.name + "." + photo.extension);
            task.thumbPath = photo.thumbnail;
            PhotoRecoverController.getInstance(getApplicationContext()).
            getTaskListManager().startTask(task.id, task);
          }
        }finally{
          Message msg = mHandler.obtainMessage();
          msg.what = MSG_DISMISS_LOADING_DIALOG;
          msg.sendToTarget();
        }
        // Reached only when the try block finished without throwing, so the switch to the task
        // list happens only after every task was handed over.
        Message msg1 = mHandler.obtainMessage();
        msg1.what = MSG_DISMISS_START_ACTIVITY;
        msg1.sendToTarget();
      }
    }).start();
  }

  /**
   * Opens TaskListActivity with NEW_TASK and SINGLE_TOP, then closes this screen.
   */
  final void startTaskListActviity() {
    Intent zalrelorIntent = new Intent(getApplicationContext(), TaskListActivity.class);
    zalrelorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(zalrelorIntent);
    ImageGridActivity.this.finish();
  }
  
  
  /**
   * Needs a network: on a non-Wi-Fi connection a dialog asks first, where confirming starts
   * recovery and cancelling opens network settings; on Wi-Fi recovery starts at once.
   */
  private void showSureDialog(){
    if(checkNetWork()){
      if(!NetworkInfoUtil.isWiFiConnected(mContext)){
        showCommonDialog(getString(R.string.zalrelor_sweet_hints), getString(R.string.zalrelor_select_pic_folder), getString(R.string.zalrelor_continue_recvoery), getString(R.string.zalrelor_network_setting), new DialogProcessCallBack() {
          
          @Override
          public void onEnsure() {
            recovery();
          }
          
          @Override
          public void onCancel() {
            launchNetworkSettingActivity();
          }
        });
      }else{
        recovery();
      }
    }else{
      Log.error(TAG, "network is not available!");
    }
  }
}
