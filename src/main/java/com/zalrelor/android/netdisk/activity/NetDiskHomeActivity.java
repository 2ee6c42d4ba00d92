/*
 * Home screen of a network-disk browser: it lists one server folder or one file-type category,
 * lets the user move between folders, select several items to download, share or delete, search,
 * and start uploads. Navigation goes through loadLocalDataTask, which runs MyAsyncTask to read
 * cached entries from NetDiskDataManager off the main thread. Its onPostExecute copies them into
 * the shared data list that mListAdapter renders and can then ask Controller or a worker thread
 * for fresh server data, which comes back through callback and handler. Selection lives in
 * selectedList, selectedBeanList and checkedItems, which checkedChanged and enterMultiChoiceMode
 * keep in step. onCreate must build the views before initData starts loading, because the loaders
 * and checkBindResult write to those views.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bitmaputil.ImageCache;
import com.zalrelor.android.netdisk.bitmaputil.ImageFetcher;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.internet.FileDownloadListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SortUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.BaseListView;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;
import com.zalrelor.android.netdisk.view.CustomActionBar;
import com.zalrelor.android.netdisk.view.CustomSearchBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class NetDiskHomeActivity extends FragmentActivity implements OnClickListener,OnFocusChangeListener,OnTouchListener{
	CustomActionBar customActionBar;
	CustomSearchBox customSearchBox;
	BaseListView baseListView;
	private LinearLayout emptyFileTipLayout;
	LinearLayout loadingLayout;
	BaseListViewAdapter mListAdapter;
	PopupWindow navPopupWindow;
	private MyAsyncTask myAsyncTask;
	LinearLayout bottomBar;
	protected int mScreenWidth;
	RelativeLayout uploadButtonContainer;
	/**
	 * Empty means there is no folder to go back to: backToParentPath does nothing while it is
	 * empty, and backToLast treats an empty value together with the root currentPath as the top
	 * level.
	 */
	String parentPath = "";
	/**
	 * Starts at the app root "/apps/酷云". removeOrAddCreateDirItem, the sorting rule in
	 * loadDataFromLocalByPath and setActionBarCenterTextNoSelect all compare against this root,
	 * and onPostExecute compares each task's path with it.
	 */
	String currentPath = "/apps/酷云";
	/**
	 * Handed to the adapter when it is created in initView. Every loader refills it with clear and
	 * addAll followed by notifyDataSetChanged, and releaseMemory sets it to null in onDestroy.
	 */
	ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
	/**
	 * Beans of the selected rows, kept in step with selectedList; hasDirChecked scans it to refuse
	 * folders for download and share.
	 */
	ArrayList<CommonFileInfoBean> selectedBeanList = new ArrayList<CommonFileInfoBean>();
	/**
	 * Server paths of the selected rows. Its size decides whether Back clears the selection and
	 * whether a row tap toggles a check or opens the item.
	 */
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Server path to checked flag. The adapter gets this map through setCheckedItems, so changes
	 * made in checkedChanged show on the next notifyDataSetChanged.
	 */
	HashMap<String, Boolean> checkedItems = new HashMap<String, Boolean>();
	/**
	 * Labels of the action-bar "more" menu, copied from a resource array so items can be changed.
	 * Index 1 holds the list/grid toggle label, and index 4 is where removeOrAddCreateDirItem
	 * inserts or removes the make-folder entry.
	 */
	private ArrayList<String> rightPopupMenuList = new ArrayList<String>();

	/**
	 * 7 means browsing by folder path. 1 to 4 are the categories that loadDataFromNetByType maps
	 * to the image, audio, video and document streams. MyAsyncTask keeps its own copy, so a result
	 * for a category the user has already left is not shown.
	 */
	int fileType = 7;
	/**
	 * One-shot flag: refresh scrolls to the first row when it is set and then clears it.
	 */
	boolean isToTop = false;
	boolean isToastCannotShareAndDownDir = false;
	boolean isToastOnlyShareSingleFile = false;
	/**
	 * Set while a search result is showing. Back at the root then clears the search text and
	 * reloads the root instead of finishing the activity.
	 */
	boolean isSearchBtnPress = false;

	ImageFetcher mImageFetcher;
	/**
	 * Set in clickListItem while a file is downloaded before opening; releaseMemory cancels it
	 * through DialogUtils.
	 */
	AlertDialog progressDialog;

	/**
	 * What values 1, 2 and 3 do in handler is described there; code 2 is private because only this
	 * class posts it.
	 */
	static final int MESSAGE_ADD_FILES_TO_DOWN_TASK_SUCCESS = 1;
	static final int MESSAGE_LOAD_DATA = 3;
    private static final int MESSAGE_NEW_TASK = 2;
	
	/**
	 * Loaded from the "show_type" preference in initView: 1 selects the list layout and 2 the grid
	 * layout in switchLayout. Any other value leaves the list view unconfigured.
	 */
	private int listType = 0;
	ArrayAdapter<String> arrayAdapter;
	public static final String LOG_TAG = "NetDiskHomeActivity";
	ImageView downloadButton;
	ImageView shareButton;
	ImageView deleteButton;
	private LinearLayout shareLayout;
	private ArrayAdapter<String> autoCompleteAdapter;
	private ArrayList<String> searchHistoryList = new ArrayList<String>();
	Button webcutBtn;
	private Button uploadButton;
 
	/**
	 * Listener for single-file downloads started from clickListItem; resetStopFlag is called on it
	 * before each new download.
	 */
	FileDownloadListener downloadFileListener = new NetDiskHomeActivity$1(this);

	/**
	 * Registered with ProxyListener in initData and removed in onDestroy, so server answers stop
	 * reaching the activity once it is destroyed.
	 */
	NetDiskCallback callback = new NetDiskHomeActivity$2(this);

	/**
	 * Runs on the main thread. Message 1 comes from the downloadFiles worker and starts the task
	 * animation; 2 and 3 reload the root folder.
	 */
	public Handler handler = new HomeHandler(this);

    /**
     * Set to the current time each time clickListItem opens a plain folder.
     */
    Date folderOpenTime = null;
    
	/**
	 * Reads cached entries on a background thread, then on the main thread swaps them into data
	 * and, if asked, starts a server fetch for the same path or type. loadLocalDataTask cancels
	 * the previous instance before starting a new one, and a cancelled AsyncTask does not run
	 * onPostExecute, so normally only the latest navigation is published.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String path = "";
		/**
		 * Captured when the task is created, so onPostExecute can tell whether the activity has
		 * switched to another category since then.
		 */
		int fileType = 7;
		/**
		 * When true, the cached list is shown first and a server request follows. When false, only
		 * the cache is shown and refresh ends the loading state.
		 */
		boolean isFirstLoadDataFromNet = true;
		/**
		 * Filled by doInBackground and read only in onPostExecute, so the shared data list is
		 * never touched off the main thread.
		 */
		private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();

		public MyAsyncTask(String path,int fileType, boolean isFirstLoadDataFromNet) {
			this.path = path;
			this.fileType = fileType;
			this.isFirstLoadDataFromNet = isFirstLoadDataFromNet;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Paths under "/NetdiskServerRoot/" are category views and are read by type; any other
			// path is read as a folder. A null path leaves tempData empty.
			if (path != null) {
				if(path.startsWith("/NetdiskServerRoot/")){
					tempData = loadDataFromLocalByType(fileType);
				}else{
					tempData = loadDataFromLocalByPath(path);
				}
			}	
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A result is applied only when the activity's fileType still equals the type this
			// task was started with. Otherwise the list is left alone, but the network step below
			// still runs.
			if (fileType == NetDiskHomeActivity.this.fileType) {
				if (data != null) {
					// Notifying after the clear and again after the add makes the adapter drop the
					// old rows before the new ones arrive.
					data.clear();
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
					data.addAll(tempData);// 在这里面添加数据，否则有可能出现加载数据为空的情况
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
				}
				if (tempData != null) {
					tempData.clear();
				}
				// When getSpecifiedPathNotIsFirstLoaded returns true for currentPath, a non-empty
				// cache is shown at once through refresh. In folder mode (7) this happens only if
				// this task's path is still currentPath. When it returns false, the cached rows
				// are removed again so the list stays empty until the server answers.
				if (NetDiskDataManager.getInstance().getSpecifiedPathNotIsFirstLoaded(
						getApplicationContext(), currentPath)) {
					if (NetDiskHomeActivity.this.fileType == 7) {
						if (path.equals(currentPath) && data != null && !data.isEmpty()) {
							refresh();
						}
					} else {
						
						if (data != null && !data.isEmpty() ) {
							refresh();
						}
					}
				} else {
					if (data != null && data.size() > 0) {
						data.clear();
						if (mListAdapter != null) {
							mListAdapter.notifyDataSetChanged();
						}
						
					}
				}

			}
			Log.info(LOG_TAG, "MyAsyncTask onPostExecute isFirstLoadDataFromNet："+ isFirstLoadDataFromNet + "the path is " + path);
			// The server step runs even when the type check above skipped applying the cached
			// result.
			if (isFirstLoadDataFromNet) { // 从本地库加载数据之后，再下载远程服务器的数据
				if (path != null) {
					// Category path, for example "/NetdiskServerRoot/x" with type 3:
					// loadDataFromNetByType asks Controller for the video stream.
					if(path.startsWith("/NetdiskServerRoot/")){
						loadDataFromNetByType(fileType);
					}else {
						// The exact path "/NetdiskServerRoot" gets no server request: it is
						// reloaded from the local store right here on the main thread and then
						// shown.
						if(path.equals("/NetdiskServerRoot")){
							if (data != null) {
								data.clear();
								if (mListAdapter != null) {
									mListAdapter.notifyDataSetChanged();
								}
								data.addAll(loadDataFromLocalByPath(path));
							}
							
							refresh();
						}else{							
				            // Any other folder is fetched on a FetchListRunnable worker thread.
				            loadDataFromNet(path);
						}

					}
				}
			} else {
				// Cache-only load: refresh hides the loading layout and shows either the rows or
				// the empty-folder tip.
				refresh();
			}

		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must come first: setStatusBarTransparent resizes customActionBar, and initData
		// loads data into the views that initView created.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_home_layout);
		initView();
		// FLAG_TRANSLUCENT_STATUS exists from API level 19, so older devices keep the normal
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) {
		   setStatusBarTransparent();
		}
		
		initData();
	}

	/**
	 * The content is drawn under a translucent status bar, so the action bar is made 72dp tall and
	 * its inner layout gets a 24dp top margin. This keeps the bar's controls below the status bar
	 * area.
	 */
	private void setStatusBarTransparent() { // 设置状态栏透明等
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customActionBar.getLayoutParams();
		layoutParams.height = DensityUtil.dip2px(getApplicationContext(), 72);
		
		customActionBar.setLayoutParams(layoutParams);
		
		RelativeLayout contentLayout = (RelativeLayout)customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
		RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
		contentLayoutParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);
		
		contentLayout.setLayoutParams(contentLayoutParams);
		
		
	}

	/**
	 * 先检验设备是否绑定 检验是否发生了用户更换
	 */
	private void initData() {
		// Registered before the first request starts (the worker below registers it again), so
		// a fast answer is not lost.
		ProxyListener.getInstance(getApplicationContext()).addCallback(callback);
		new Thread(new NetDiskHomeActivity$4(this)).start();
		new Thread(new Runnable() {  //开启一个子线程初始化filetype中的数据
			
			@Override
			public void run() {
				FileType.initFileTypeDataHandler(getApplicationContext());
			}
		}).start();

		// Called on the main thread after both workers have started; it decides whether cached
		// data can be shown at once or binding must happen first.
		checkBindResult(this);
	}

	/**
	 * Builds the thumbnail loader that the adapter uses, with a memory cache of a quarter of the
	 * available share. When initView calls this, listType is still 0 because the preference is
	 * read later, so neither loading-image branch runs here and switchLayout sets the image
	 * instead.
	 */
	private void initImageFetcher() {
		int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.zalrelor_image_list_thumbnail_size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getApplicationContext(), thumbnailSize);
		
		if (1 == this.listType) {
				mImageFetcher
				.setLoadingImage(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_image);
		} else if (2 == this.listType) {
			mImageFetcher
					.setLoadingImage(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_image);
		}
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	/**
	 * Builds every view, wires every listener and picks the list or grid layout. The upload button
	 * is created in code and placed in the shared bottom bar.
	 */
	private void initView() {
		String[] rightPopupMenuArray = getResources().getStringArray(R.array.zalrelor_netdisk_actionbar_more_menu_list);
		// The resource labels are copied into the mutable list because menu entries are later
		// replaced and inserted by index.
		if(rightPopupMenuList != null){
			rightPopupMenuList.clear();
			for(int i = 0; i < rightPopupMenuArray.length;i++){
				rightPopupMenuList.add(rightPopupMenuArray[i]);
			}
		}
		
		customActionBar =  (CustomActionBar) findViewById(R.id.netdisk_home_layout_customActionBar);
		customActionBar.setCenterText(R.string.zalrelor_name);
		customActionBar.setCenterImage(R.drawable.zalrelor_numberpicker_down_normal_holo);
		customActionBar.setRightImage(R.drawable.zalrelor_netdisk_yl_personal_space_image);

		webcutBtn = (Button) findViewById(R.id.btn_webcut);
		baseListView = (BaseListView) findViewById(R.id.netdisk_home_layout_listview);
		emptyFileTipLayout = (LinearLayout) findViewById(R.id.zalrelor_netdisk_home_layout_layout_empty_file_tip);
		loadingLayout = (LinearLayout) findViewById(R.id.netdisk_home_layout_layout_loading);
		customSearchBox = (CustomSearchBox) findViewById(R.id.zalrelor_netdisk_search_layout_customSearchBox);
		
		bottomBar = (LinearLayout) findViewById(R.id.zalrelor_bottom_bar);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout_bottom_bar);
		shareLayout.setVisibility(View.GONE);
		downloadButton = (ImageView) findViewById(R.id.new_contact_image);
		shareButton = (ImageView) findViewById(R.id.contacts_search_image);
		deleteButton = (ImageView) findViewById(R.id.contacts_locator_image);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// Search history is loaded before the autocomplete adapter exists, so this call fills only
		// searchHistoryList, and the adapter is then built on that list.
		customActionBar.setType(1);
		getSearchHistory();
		autoCompleteAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.zalrelor_netdisk_auto_complete_list_item,
				searchHistoryList);

		customSearchBox.getEditText().setAdapter(autoCompleteAdapter);
		customSearchBox.getEditText().setDropDownAnchor(
				customSearchBox.getId());
		// Drop-down width is a fixed 350 pixels, anchored to the search box view.
		customSearchBox.getEditText().setDropDownWidth(
				350);

		// The image fetcher is attached before switchLayout so that switchLayout can resize the
		// thumbnails it produces.
		mListAdapter = new BaseListViewAdapter(this, data);
		initImageFetcher();
		if (mImageFetcher != null) {
			mListAdapter.setmImageFetcher(mImageFetcher);
		}
		
		listType = SharedPreferenceUtils.getSettingItemInt(
				getApplicationContext(),
				"show_type");
		
		switchLayout(listType); // 根据标记切换不同的布局样式

		// The toggle label names the layout the user would switch to: while the adapter uses
		// layout 1 (list) it shows the grid label, otherwise the list label.
		rightPopupMenuList.set(1,getResources().getString(
				1 == mListAdapter.getItemLayoutType() ? R.string.zalrelor_netdisk_actionbar_right_popup_menu_gridview
						: R.string.zalrelor_netdisk_actionbar_right_popup_menu_listview));
		
		initNavPopupWindow();
		// removeOrAddCreateDirItem reads index 4, so the menu array must have at least five
		// entries.
		removeOrAddCreateDirItem();
		
		// Screen width in pixels is stored in mScreenWidth for later use.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		
		uploadButton = new Button(this);
        setBottomBarButton(uploadButton);
		uploadButton.setText(getString(R.string.zalrelor_netdisk_btn_text_upload));
        uploadButton.setOnClickListener(new NetDiskHomeActivity$5(this));
		
		customActionBar
				.setLeftLayoutClickListener(new NetDiskHomeActivity$6(this));
		customActionBar
				.setCenterLayoutClickListener(new NetDiskHomeActivity$7(this));
		
		customActionBar
				.setRightImageClickListener(new NetDiskHomeActivity$8(this));
		
		customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
		customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
		customActionBar.setRightTextViewClickListener(new NetDiskHomeActivity$9(this));
		
		// The screen starts out of multi-choice mode; checkedChanged switches it on when the first
		// item is checked.
		customActionBar.switchMultipleChoiceMode(false);
		
		webcutBtn.setOnClickListener(new NetDiskHomeActivity$10(this));

		baseListView
				.setOnItemClickListener(new NetDiskHomeActivity$11(this));
		
		baseListView.setOnScrollListener(new NetDiskHomeActivity$12(this));

		customSearchBox.getRightButton().setOnClickListener(
				new NetDiskHomeActivity$14(this));
		customSearchBox.getRightImage().setOnClickListener(
				new NetDiskHomeActivity$13(this));
		
		customSearchBox.getEditText().setOnKeyListener(
				new NetDiskHomeActivity$15(this));
		
		customSearchBox.getEditText().setOnFocusChangeListener(new NetDiskHomeActivity$16(this));
		
		customSearchBox.getEditText().setOnTouchListener(new NetDiskHomeActivity$17(this));
	}
	
	/**
	 * Returns the inner container of the shared bottom bar and makes the bar visible; the result
	 * is null if the container id is not found inside the bar.
	 */
	public RelativeLayout findBottomBarContainer(){
		uploadButtonContainer = (RelativeLayout) findViewById(R.id.zalrelor_netdisk_common_bottom_bar_layout_id);
		uploadButtonContainer.setVisibility(View.VISIBLE);
		RelativeLayout contentLayout = null;
		if(uploadButtonContainer != null){
			uploadButtonContainer.setVisibility(View.VISIBLE);
			contentLayout = (RelativeLayout)uploadButtonContainer.findViewById(R.id.zalrelor_common_bottom_bar_container);
		}
		
		return contentLayout;
	}
	
    /**
     * Styles the button with the common selector and text colours, then centres it in the bottom
     * bar container at full width with 16dp margins on each side. A null button is ignored.
     */
    public void setBottomBarButton(Button button){
    	if(button != null){
    		button.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
            button.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color) );
        	ViewGroup viewGroup = findBottomBarContainer();
        	
    		RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams.leftMargin = DensityUtil.dip2px(getApplicationContext(), 16);
    		layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 16);
    		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    		viewGroup.addView(button,layoutParams);
    	}

    }
	
	/**
	 * Three cases. If an access token is stored and the stored uid matches the signed-in account's
	 * serverId, ignoring case, the cached root is shown without a second fetch and Controller
	 * refreshes it from the server. If there is no binding and no network, only the network-error
	 * dialog is shown. Otherwise a prompt is posted to the UI thread and binding runs on a worker
	 * thread. Note that the local serverId holds the stored "accessToken" value; for example an
	 * empty token always falls through to the binding branches.
	 */
	private void checkBindResult(final Context context) {
		SharedPreferences sp = context.getSharedPreferences("netdisk", Context.MODE_PRIVATE);
		String serverId =  sp.getString("accessToken", "");
		String bindUid = sp.getString("uid", "");
		String currentUid = UserInfoStorage.getInstance().getString(getApplicationContext(), "serverId","");
		if(!TextUtils.isEmpty(serverId)&&bindUid.equalsIgnoreCase(currentUid)){//当前用户与绑定的用户一致,本地存在绑定记录，直接可浏览数据
			fileType = 7;
			loadLocalDataTask("/apps/酷云", fileType, false);
			refreshDataFromNet(); // 从服务器更新数据
		} else if(!SystemUtils.isNetworkAvailable(context) && context instanceof Activity){  //无网络，没有绑定记录，需要绑定才有数据,但不需要与服务器交互	
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogUtils.getInstance().showNetExceptionDialog(NetDiskHomeActivity.this);
					}
				});

		}else{//没有绑定记录，需要与服务器交互
			if(context instanceof Activity){
				((Activity)context).runOnUiThread(new NetDiskHomeActivity$19(NetDiskHomeActivity.this));
			}	
			new Thread(new BindBaiduRunnable(NetDiskHomeActivity.this, context)).start();
				
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		handler.removeCallbacks(null);
		// Without this removal, ProxyListener would keep calling callback on a destroyed activity.
		ProxyListener.getInstance(getApplicationContext())
				.remove(callback);
		
		// Runs last, because afterwards data and the selection collections are null and nothing
		// that reads them may run.
		releaseMemory();
	}

	@Override
	public void finish() {
		// Plays the same slide animation used when opening screens from here.
		super.finish();
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
				R.anim.zalrelor_cc_push_left_out_new);
	}
	
	/**
	 * Activity Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Turns thumbnail loading back on after onPause paused it.
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}

		// The first check asks NetOperationImpl whether a task is running. The second check, using
		// NetDiskDataManager.hasRunningTasks, runs only when the animation is not running after
		// the first, so it can start the animation but cannot override a start made here.
		if (NetOperationImpl.getInstance().isRunningTaskExist(
				getApplicationContext())) {
			if (customActionBar != null) {
				customActionBar.startTaskAnim();
			}
		} else {
			if (customActionBar != null) {
				customActionBar.stopTaskAnim();
			}
		}
		
        // The webcutBtn is visible only while the device is offline, as it is in every network
        // call below.
        if(SystemUtils.isNetworkAvailable(getApplicationContext())){
        	webcutBtn.setVisibility(View.GONE);
        }else{
	        webcutBtn.setVisibility(View.VISIBLE);
        }
        
        if(!customActionBar.isAnimRunning()){
            if(NetDiskDataManager.getInstance().hasRunningTasks(getApplicationContext()) ){
            	customActionBar.startTaskAnim();
            }else{
            	customActionBar.stopTaskAnim();
            }
        }

	}

	/**
	 * Activity Pause
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Lets pending thumbnail work stop early while the screen is hidden.
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returns a picked image. Its content URI is turned into a file path
		// through the MediaStore DATA column before the upload screen opens.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			String imagePath;
			if (cursor == null) {
				Log.error(LOG_TAG, "cursor is null");
				return;
			} else {
				try {
					int index = cursor.getColumnIndex(proj[0]);
					// An empty cursor or a missing column ends the method; the finally block still
					// closes the cursor.
					if (!cursor.moveToFirst() || index < 0) {
						Log.error(LOG_TAG, "cursor has no image path");
						return;
					}
					imagePath = cursor.getString(index);
				} finally {
					cursor.close();
				}
			}

			// The resolved file path is handed to NetDiskUploadImgActivity as
			// "SELECTED_IMAGE_PATH".
			Intent intent = new Intent(this,
					NetDiskUploadImgActivity.class);
			intent.putExtra("SELECTED_IMAGE_PATH", imagePath);
			startActivity(intent);
			overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
					R.anim.zalrelor_cc_push_left_out_new);
		}
	}
	
	/**
	 * 这是首次加载以及用户通过操作来切换layout的关键方法
	 */
	private void switchLayout(int listType) {
		// listType is stored even when it is neither 1 nor 2, in which case nothing else changes.
		this.listType = listType;
		if (1 == listType) {
			if (mImageFetcher != null) {
				int thumbnailSize = getResources().getDimensionPixelSize(
						R.dimen.zalrelor_image_list_thumbnail_size);
				mImageFetcher.setImageSize(thumbnailSize);
				mImageFetcher
				.setLoadingImage(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_image);
			}
			mListAdapter.setListView(baseListView);
			mListAdapter.setItemLayoutType(listType);
			mListAdapter.setListType(1); // 当前布局类型
			mListAdapter.setOnItemCheckedChangeListener(new ItemCheckedListener(this));
			
			// Every current row is marked unchecked, but enterMultiChoiceMode below empties
			// checkedItems again and turns on the adapter's long-click mode.
			int len = data.size();
			// 全部修改为false
			for (int i = 0; i < len; i++) {
				checkedItems.put(data.get(i).getServerPath(), false);
			}
			mListAdapter.setCheckedItems(checkedItems);
			// Multiple choice lets the list show check boxes; the adapter is attached here, so the
			// list view has no adapter until layout 1 is chosen.
			baseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 显示多选框
			baseListView.setAdapter(mListAdapter);
			baseListView.setVisibility(View.VISIBLE);
			baseListView.requestFocus();

			enterMultiChoiceMode();
		} else if (2 == listType) {
			// Grid layout: larger thumbnails and grid type 1 on the adapter, while the list view
			// is hidden.
			if (mImageFetcher != null) {
				int thumbnailSize = getResources().getDimensionPixelSize(
						R.dimen.zalrelor_image_grid_thumbnail_size);
				mImageFetcher.setImageSize(thumbnailSize);
				mImageFetcher
				.setLoadingImage(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_image);
			}
			mListAdapter.setItemLayoutType(listType);

			mListAdapter
					.setGridType(1); // 当前布局类型
			mListAdapter.setOnItemCheckedChangeListener(new CheckedChangeForwarder(this));
			int len = data.size();
			for (int i = 0; i < len; i++) {
				checkedItems.put(data.get(i).getServerPath(), false);
			}
			mListAdapter.setCheckedItems(checkedItems);
			baseListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns folders first and then files. Entries whose isDir is neither 0 nor 1 are dropped,
	 * and a null or empty path gives an empty list. Sorting depends on currentPath, not on the
	 * path argument: at the root both groups keep the store's order. For example [a.txt(0), B(1),
	 * c(2)] becomes [B, a.txt]. It runs both on MyAsyncTask's worker thread and on the main thread
	 * in onPostExecute.
	 */
	private ArrayList<CommonFileInfoBean> loadDataFromLocalByPath(String path) {
		ArrayList<CommonFileInfoBean> list = new ArrayList<CommonFileInfoBean>();
		if (!TextUtils.isEmpty(path)) {
			ArrayList<CommonFileInfoBean> curList = new ArrayList<CommonFileInfoBean>();
			ArrayList<CommonFileInfoBean> dirList = new ArrayList<CommonFileInfoBean>();
			ArrayList<CommonFileInfoBean> fileList = new ArrayList<CommonFileInfoBean>();
			
			curList.addAll(NetDiskDataManager.getInstance().getSpecifiedFiles(getApplicationContext(), path));
			for(CommonFileInfoBean commonFileInfoBean: curList){
				if(1 == commonFileInfoBean.isDir()){
					dirList.add(commonFileInfoBean);
				}else if(0 == commonFileInfoBean.isDir()){
					fileList.add(commonFileInfoBean);
				}
			}
			if(!"/apps/酷云".equalsIgnoreCase(currentPath)){
			     SortUtils.getInstance().sort(dirList);
			     SortUtils.getInstance().sort(fileList);
			}

		    list.addAll(dirList);
		    list.addAll(fileList);
		}
		
		return list;
	}

	/**
	 * Unlike the folder reader, a category list is always sorted, and folders and files are not
	 * split.
	 */
	private ArrayList<CommonFileInfoBean> loadDataFromLocalByType(int type) {
		ArrayList<CommonFileInfoBean> list = new ArrayList<CommonFileInfoBean>();
		list.addAll(NetDiskDataManager.getInstance().getTypeFiles(
				getApplicationContext(), type));
		SortUtils.getInstance().sort(list);
		return list;
	}

	/**
	 * The fetch runs on its own thread; its results come back through callback and handler, not
	 * through a return value.
	 */
	private void loadDataFromNet(final String path) {
		new Thread(new FetchListRunnable(NetDiskHomeActivity.this, path)).start();
	}

	/**
	 * The loading layout is shown whether or not a request is sent, so offline it stays until
	 * something else calls refresh.
	 */
	private void refreshDataFromNet() {
		if(SystemUtils.isNetworkAvailable(getApplicationContext())){
			webcutBtn.setVisibility(View.GONE);
			if(currentPath != null){
				Controller.getInstance().refresh(getApplicationContext());
			}
		}else{
			webcutBtn.setVisibility(View.VISIBLE);
		}
		// In grid mode nothing is hidden here.
		if (1 == listType) {
			baseListView.setVisibility(View.GONE);
		} else if (2 == listType) {
		}
		if(emptyFileTipLayout != null && emptyFileTipLayout.isShown()){
			emptyFileTipLayout.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Types other than 1 to 4, including folder mode 7, send no request.
	 */
	private void loadDataFromNetByType(final int type) {
        if(SystemUtils.isNetworkAvailable(getApplicationContext()) ){
	        webcutBtn.setVisibility(View.GONE);
			if (type == 1) {
				Controller.getInstance().imageStream(getApplicationContext());
			} else if (type == 2) {
				Controller.getInstance().audioStream(getApplicationContext());
			} else if (type == 3) {
				Controller.getInstance().videoStream(getApplicationContext());
			} else if (type == 4) {
				Controller.getInstance().docStream(getApplicationContext());
			}
        }else{
        	webcutBtn.setVisibility(View.VISIBLE);
        }
        
	}

	/**
	 * Inserts download tasks for the current selection on a worker thread; when it finishes,
	 * message 1 reaches handler.
	 */
	private void downloadFiles() {
		new Thread(new InsertDownloadTasksRunnable(NetDiskHomeActivity.this)).start();
	}

	private void downloadFile(final String serverPath) {
        // Offline no download is started and only the webcutBtn is shown.
        if(SystemUtils.isNetworkAvailable(getApplicationContext())){
        	webcutBtn.setVisibility(View.GONE);
		new Thread(new DownloadDirectRunnable(NetDiskHomeActivity.this, serverPath)).start();
        }else{
        	webcutBtn.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * The navigation drop-down is 100dp wide, for example 300 pixels at density 3.0, and its
	 * entries come from a resource array. Being focusable and touchable outside lets a touch
	 * elsewhere close it, and the dismiss listener then restores the action bar.
	 */
	private void initNavPopupWindow() {
		LayoutInflater mLayoutInflater = getLayoutInflater();
		LinearLayout popupMenuLayout = (LinearLayout) mLayoutInflater
				.inflate(R.layout.zalrelor_netdisk_popup_menu_layout, null);

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		final int popupWidth = (int) (100 * dm.density);
		navPopupWindow = new PopupWindow(popupMenuLayout, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ListView popupMenuList = (ListView) popupMenuLayout
				.findViewById(R.id.popup_menu_list);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
				R.array.zalrelor_netdisk_actionbar_navigation_menu_list,
				R.layout.zalrelor_netdisk_simple_spinner_dropdown_item);
		popupMenuList.setAdapter(adapter);
		popupMenuList
				.setOnItemClickListener(new NavItemClickListener(this));

		navPopupWindow.setAnimationStyle(R.style.zalrelor_popwin_list_anim_style);
		navPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.zalrelor_menu_right_up_bg));
		navPopupWindow.setFocusable(true);
		navPopupWindow.setOutsideTouchable(true);
		navPopupWindow
				.setOnDismissListener(new PopupDismissListener(this));
	}
	
	final void toggleNavPopupWindow() {
		if (navPopupWindow != null) {
			if (navPopupWindow.isShowing()) {
				customActionBar.centerImageRotate(false);
				navPopupWindow.dismiss();
			} else {
				customActionBar.centerImageRotate(true);
				// The centre arrow is rotated to match the open state, and the window opens under
				// the navigation layout, shifted 20 pixels left.
				navPopupWindow.showAsDropDown(
						customActionBar.getNavigationLayout(),
						-20, 0);
			}
		}
	}
	
	/**
	 * Under the app root, either the root itself or any path below it such as "/apps/酷云/a", the
	 * make-folder entry at index 4 is removed. Elsewhere it is inserted at index 4 if it is not
	 * there. Repeated calls therefore never add it twice.
	 */
	final void removeOrAddCreateDirItem(){
		String createDir = getResources().getString(R.string.zalrelor_netdisk_textview_make_dir);
		if("/apps/酷云".equalsIgnoreCase(currentPath) || currentPath.startsWith("/apps/酷云" + "/")){
			if(rightPopupMenuList.get(4).equals(createDir)){
				rightPopupMenuList.remove(4); 
			}
		}else{
			if(!rightPopupMenuList.get(4).equals(createDir)){
				rightPopupMenuList.add(4,
						getResources().getString(R.string.zalrelor_netdisk_textview_make_dir));
			}
		}
	}
	
	/**
	 * Clears and drops every collection and the running load so that nothing is held after the
	 * activity is destroyed.
	 */
	private void releaseMemory(){
		if(data != null){
			data.clear();
			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
			data = null;
		}
		
		if(mListAdapter != null){
			mListAdapter.clearData();
		}
		
		if(selectedList != null){
			selectedList.clear();
			selectedList = null;
		}
		
		if(selectedBeanList != null){
			selectedBeanList.clear();
			selectedBeanList = null;
		}
		
		if(checkedItems != null){
			checkedItems.clear();
			checkedItems = null;
		}
		
		if(rightPopupMenuList != null){
			rightPopupMenuList.clear();
			rightPopupMenuList = null;
		}
		
		// cancel(true) also keeps a pending onPostExecute from running against the nulled
		// collections.
		if(myAsyncTask != null){
			myAsyncTask.cancel(true);
			myAsyncTask = null;
		}
		
		if(progressDialog != null){
			DialogUtils.getInstance().cancelProgressDialog();
		}
	}
	  
	// / 显示提示对话框
	final void showUploadDialog() {
		// The dialog hands each row the listener after the one in its own position, so the first
		// one is never called.
		DialogUtils.getInstance().showUploadSelectDialog(NetDiskHomeActivity.this,
				new UploadImageClickListener(this), new UploadImageClickListener(this),
				new UploadType2Listener(this), new UploadType3Listener(this),
				new UploadType4Listener(this), new NetDiskHomeActivity$33(this), true);
	}

	/**
	 * Opens the image-folder upload screen with the chosen type and the target server path.
	 */
	final void startUploadImgActivityByType(int type, String path) {
		Intent intent = new Intent(NetDiskHomeActivity.this,
				NetDiskUploadImgFolderActivity.class);
		intent.putExtra("FILE_TYPE", type);
		intent.putExtra("PATH", path);
		startActivity(intent);
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
				R.anim.zalrelor_cc_push_left_out_new);
	}

	/**
	 * Same extras as startUploadImgActivityByType, but it opens the generic upload list screen.
	 */
	final void startUploadActivityByType(int type, String path) {
		Intent intent = new Intent(NetDiskHomeActivity.this,
				NetDiskUploadSelectListActivity.class);
		intent.putExtra("FILE_TYPE", type);
		intent.putExtra("PATH", path);
		startActivity(intent);
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
				R.anim.zalrelor_cc_push_left_out_new);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the menu key skips the default handling.
		if(KeyEvent.KEYCODE_MENU == event.getKeyCode()){
			return false;
		}else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			// With a selection, Back only clears it and restores the title; otherwise it moves up
			// a folder or finishes. It returns true either way, so the default Back never runs.
			if(selectedList.size() != 0){ //表示当前已有选择项
				enterMultiChoiceMode();
				setActionBarCenterTextNoSelect();
			}else{				
				backToLast();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empties all three selection collections and turns on long-click mode in the list and
	 * adapter, so a later check goes through checkedChanged.
	 */
	final void enterMultiChoiceMode() {
		if (selectedList != null) {
			selectedList.clear();
		}

		if (selectedBeanList != null) {
			selectedBeanList.clear();
		}

		if (checkedItems != null) {
			checkedItems.clear();
		}
		
		if (baseListView != null) {
			baseListView.setItemLongClick(true);
		}

		if (mListAdapter != null) {
			mListAdapter.setLongClickMode(true);
			mListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Refuses names starting with the app root. Otherwise it shows a name dialog whose create
	 * listener captures currentPath at this moment, so the folder is made where the user was when
	 * the dialog opened.
	 */
	public void makeDir(String dirName) {
		if (!TextUtils.isEmpty(dirName)) {
			if(dirName.startsWith("/apps/酷云")){
				Toast.makeText(getApplicationContext(),R.string.zalrelor_netdisk_toast_msg_no_permit_create_folder,Toast.LENGTH_SHORT).show();
			}else{
				// The soft keyboard is opened after a 100 ms delay, once the dialog's edit box
				// exists.
				DialogUtils
				.getInstance()
				.showDialogWithEditText(
						NetDiskHomeActivity.this,
						// yes button
						new NetDiskHomeActivity$34(this, currentPath),
						// / cancel button
						new NetDiskHomeActivity$35(this), R.string.zalrelor_netdisk_textview_make_dir,
						R.string.zalrelor_netdisk_dialog_btn_text_create,
						R.string.zalrelor_netdisk_dialog_btn_text_cancel, true);

				//delay to show soft keyboard
				DialogUtils.getInstance().showSoftKeyboard(getApplicationContext(), 100);
			}

		}
	}

	private void backToParentPath() {
		if (!TextUtils.isEmpty(parentPath)) {
			showLoading();
			fileType = 7;

			// The load starts before currentPath changes. This is safe because onPostExecute runs
			// later on this same main thread, where its path check sees the new currentPath. It
			// loads both the cache and server data.
			loadLocalDataTask(parentPath, fileType, true);
			currentPath = parentPath;
			// Example: from "/apps/酷云/a/b" with parent "/apps/酷云/a" the screen moves to "a", the
			// new parent comes from FileUtils.getParentPath, and the title becomes "a". Reaching
			// the root empties parentPath and re-enables the navigation drop-down.
			if("/apps/酷云".equalsIgnoreCase(currentPath)){
				parentPath = "";
				customActionBar.setCenterText(R.string.zalrelor_netdisk_my_netdisk);
				customActionBar.setCenterImageVisibility(true);
				customActionBar.setCenterLayoutCanClick(true);
			}else{
				parentPath = FileUtils.getParentPath(currentPath);
				customActionBar.setCenterText(FileUtils.getFileName(currentPath));
				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
			}
			removeOrAddCreateDirItem();	
		}
		// The adapter is notified even when there is no parent and nothing was loaded.
		mListAdapter.notifyDataSetChanged();
	}

	final void backToLast() {
		// At the top level Back finishes the activity, unless a search result is showing: then
		// parentPath is set to the root so backToParentPath reloads it.
		if ("".equals(parentPath) && "/apps/酷云".equalsIgnoreCase(currentPath)) {
			if (isSearchBtnPress) {
				customSearchBox.getEditText().setText("");
				parentPath = "/apps/酷云";
				backToParentPath();
				isSearchBtnPress = false;
			} else {
				finish();
			}
		} else {
			customSearchBox.getEditText().setText("");
			backToParentPath();
		}
	}

	/**
	 * With a selection, a tap toggles that row. Without one, a folder opens and its fileType picks
	 * the mode: 0 or -6 give folder mode 7, while -1 to -4 give categories 1 to 4. Only fileType 0
	 * hides and locks the centre drop-down. Image files open the viewer, types 2 to 6 open a local
	 * copy or download one first, and any other type does nothing.
	 */
	final void clickListItem(int position) {
		if (selectedList.size() != 0) {
			if (selectedList.contains(data.get(position).getServerPath())) {
				checkedChanged(position, false);
			} else {
				checkedChanged(position, true);
			}

			if (selectedList.size() == 0) {
				setActionBarCenterTextNoSelect();
			}

			refresh();
		} else {
			setActionBarCenterTextNoSelect();
			// Guards against a position left over from a list that has since shrunk.
			int listSize = data.size();
			if(listSize > 0 && position < listSize){
				CommonFileInfoBean bean = data.get(position);
				
				if(bean != null){
					if (1 == bean.isDir()) {//1.是文件夹
						customActionBar.setCenterImageVisibility(false);
						customActionBar.setCenterText(bean.getFileName());
						
						if(0 == bean.getFileType()){
							customActionBar.setCenterImageVisibility(false);
							customActionBar.setCenterLayoutCanClick(false);
						}else{
							customActionBar.setCenterImageVisibility(true);
							customActionBar.setCenterLayoutCanClick(true);
						}
						showLoading();
			
						if (0 == bean.getFileType() || -6 == bean.getFileType()) { // 文件类型不同，获取的文件列表不同
							currentPath = data.get(position).getServerPath();
							parentPath = data.get(position).getParentPath();
							folderOpenTime = new Date(System.currentTimeMillis());
							fileType = 7;

							loadLocalDataTask(currentPath, fileType, true);
						
						} else if (-1 == bean.getFileType()) { // 图片
							
							currentPath = data.get(position).getServerPath();
							parentPath = data.get(position).getParentPath();
							fileType = 1;

							loadLocalDataTask(currentPath, fileType, true);
							
						} else if (-2 == bean.getFileType()) { // 音频
							currentPath = data.get(position).getServerPath();
							parentPath = data.get(position).getParentPath();
							fileType = 2;
							
							loadLocalDataTask(currentPath, fileType, true);
							
						} else if (-3 == bean.getFileType()) { // 视频
							currentPath = data.get(position).getServerPath();
							parentPath = data.get(position).getParentPath();
							fileType = 3;
							
							loadLocalDataTask(currentPath, fileType, true);
							
						} else if (-4 == bean.getFileType()) { // 文档
							currentPath = data.get(position).getServerPath();
							parentPath = data.get(position).getParentPath();
							fileType = 4;
							
							loadLocalDataTask(currentPath, fileType, true);
						}
						
						removeOrAddCreateDirItem();
					} else if (0 == bean.isDir()) {//2.是文件
						if (1 == bean.getFileType()) { //浏览图片
							// Collects every image in the current list so the viewer can page
							// through them. Example: [img1, doc, img2] with a tap on img2 gives
							// paths [img1, img2] and POSITION 1.
							ArrayList<String> pathList = new ArrayList<String>();

							for (CommonFileInfoBean entry : data) {
								if (entry.getFileType() == 1) {// 当前路径下所有文件是图片格式，都需要浏览
									pathList.add(entry.getServerPath());

								}
							}
							Intent intent = new Intent(this,
									NetImageViewerActivity.class);
							intent.putExtra("SERVER_PATHS",
									pathList);
							intent.putExtra("POSITION",
									pathList.indexOf(bean.getServerPath()));
							intent.putExtra("TYPE_OF_LOAD_IMG",
									2);
							startActivity(intent);
							overridePendingTransition(
									R.anim.zalrelor_cc_push_left_in_new,
									R.anim.zalrelor_cc_push_left_out_new);
						} else if(bean.getFileType() == 2 || 
								bean.getFileType() == 3 || 
								bean.getFileType() == 4 || 
								bean.getFileType() == 5 ||
								bean.getFileType() == 6){
							//需要判断下是否在本地是否已存在，如果不存在，下载到文件夹，然后在进行相应的打开操作
							if(data != null && position < data.size()){
								final String serverPath = data.get(position).getServerPath();
								// A file already on the device opens at once; otherwise a progress
								// dialog is shown and the file is downloaded.
								File file = FileType.getInstance().fileIsExist(getApplicationContext(), serverPath);
								if(file != null){
									FileType.getInstance().openFile(this, file);
								}else{
									progressDialog = DialogUtils.getInstance()
											.createProgressDialog(
													NetDiskHomeActivity.this,
													R.string.zalrelor_netdisk_dialog_msg_downloading,
													false);
									progressDialog
											.setOnCancelListener(new NetDiskHomeActivity$36(this));

										// Resets the stop flag left set by a cancelled earlier
										// download, so the new download is not stopped at once.
										downloadFileListener
												.resetStopFlag();
										downloadFile(serverPath);
								}
							}
							
						} 
						
					}
				}

			}

		}
	}

	/**
	 * When the last path segment equals the R.string.zalrelor_name text, the my-netdisk title is
	 * shown instead of the folder name.
	 */
	final void setActionBarCenterTextNoSelect(){
		// Leaves multi-choice mode in the action bar before the folder name is shown.
		customActionBar.switchMultipleChoiceMode(false);
		
		String fileName = FileUtils.getFileName(currentPath);
		if(!TextUtils.isEmpty(fileName) && fileName.equals(getApplication().getString(R.string.zalrelor_name))){
				String centerText = getApplication().getString(R.string.zalrelor_netdisk_my_netdisk);
				customActionBar.setCenterText(centerText);
		}else{
				customActionBar.setCenterText(fileName);
		}
	}
	
	// 显示加载数据ui
	final void showLoading() {
		// In grid mode the list view is already hidden, so only the empty tip and the loading
		// layout change.
		if (1 == listType) {
			baseListView.setVisibility(View.GONE);
		}
		emptyFileTipLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches the action bar to multi-choice mode, but changes selection only when the position
	 * is in range, the adapter is in long-click mode and the row has itemType 0. The contains
	 * checks keep the path and bean lists free of duplicates.
	 */
	final void checkedChanged(int position, boolean isChecked) {
		customActionBar.switchMultipleChoiceMode(true); //在checked监听中更新UI
		if (position < data.size() && mListAdapter.isLongClickMode()) {
			CommonFileInfoBean bean = data.get(position);
			if (bean != null) {
				if (bean.getItemType() == 0) {
					checkedItems.put(bean.getServerPath(), isChecked);
					if (isChecked) {
						if (!selectedList.contains(bean.getServerPath())) {
							selectedList.add(bean.getServerPath()); // 修改相应的键值对
						}

						if (!selectedBeanList.contains(bean)) {
							selectedBeanList.add(bean);
						}
					} else {
						if (selectedList.contains(bean.getServerPath())) {
							selectedList.remove(bean.getServerPath());
						}

						if (selectedBeanList.contains(bean)) {
							selectedBeanList.remove(bean);
						}
					}

					// The right label uses _2 while fewer than all rows are checked and _3 when
					// every row is. For example, with 3 rows, checking the third gives size 3, so
					// _3 is shown.
					if (selectedList.size() < data.size()) {
						customActionBar
								.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
					} else if (selectedList.size() == data.size()) {
						customActionBar
								.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
					}
					customActionBar
							.setCenterText(getResources()
									.getString(
											R.string.zalrelor_netdisk_actionbar_text_1,
											selectedList.size()));
				    // The title shows the count of checked items, and the drop-down arrow is
				    // hidden while selecting.
				    customActionBar.setCenterImageVisibility(false);
				
				}
			}
		}
	}

	/**
	 * Like checkedChanged with isChecked true, but it does not require long-click mode, does not
	 * switch the action bar mode and does not hide the centre image.
	 */
	private void checkedLongClickItem(int position) {
		if (position < data.size()) {
			CommonFileInfoBean bean = data.get(position);
			if (bean != null) {
				if (bean.getItemType() == 0) {
					checkedItems.put(bean.getServerPath(), true);
					if (!selectedList.contains(bean.getServerPath())) {
						selectedList.add(bean.getServerPath()); // 修改相应的键值对
					}

					if (!selectedBeanList.contains(bean)) {
						selectedBeanList.add(bean);
					}

					if (selectedList.size() < data.size()) {
						customActionBar
								.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
					} else if (selectedList.size() == data.size()) {
						customActionBar
								.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
					}
					customActionBar
							.setCenterText(getResources()
									.getString(
											R.string.zalrelor_netdisk_actionbar_text_1,
											selectedList.size()));
				}
			}
		}
	}

	/**
	 * Scans every selected bean and returns true if any is a folder; an empty selection gives
	 * false.
	 */
	private boolean hasDirChecked(){
		boolean hasDir = false;
		Iterator<CommonFileInfoBean> beanIterator = selectedBeanList.iterator();
        while(beanIterator.hasNext()){
        	CommonFileInfoBean bean = beanIterator.next();
        	if(1 == bean.isDir()){
        		hasDir = true;
        	}
        }
        
        return hasDir;
	}
	
	/**
	 * Single place that ends a load: it notifies the adapter, applies a pending scroll to the top,
	 * chooses between rows and the empty tip, shows the list in list mode and hides the loading
	 * layout.
	 */
	final void refresh() {
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

		if (isToTop) {
			if (baseListView != null) {
				baseListView.setSelection(0);
			}
			isToTop = false;
		}

		if (data != null && emptyFileTipLayout != null) {
			if (data.isEmpty()) {
				emptyFileTipLayout.setVisibility(View.VISIBLE);
			} else {
				emptyFileTipLayout.setVisibility(View.GONE);
			}
		}

		if (1 == listType) {
			if (baseListView != null) {
				baseListView.setVisibility(View.VISIBLE);
			}
		}

		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	final void loadLocalDataTask(String path, int type,boolean isFirstLoadDataFromNet) {
		try {
			// Cancels the previous load so that its result cannot overwrite the newer one.
			if(myAsyncTask != null){
				myAsyncTask.cancel(true);
				myAsyncTask = null;
			}
			myAsyncTask = new MyAsyncTask(path, type,isFirstLoadDataFromNet);
			myAsyncTask.execute();
		} catch (RejectedExecutionException e) {
			// If the executor refuses the task or the class cannot load, the error is only logged:
			// nothing loads, and the loading layout stays visible.
			Log.error(LOG_TAG, "loadLocalDataTask RejectedExecutionException is " + e.getMessage());
		}catch(NoClassDefFoundError err){
			Log.error(LOG_TAG, "loadLocalDataTask NoClassDefFoundError is " + err.getMessage());
		}
	}

	/**
	 * Text is trimmed, and text that is empty or only spaces shows a toast instead of searching.
	 * Offline only the webcutBtn is shown. The cursor and keyboard are hidden in every case, and
	 * results come back through Controller's callback.
	 */
	final void search(String keyCode) {
		if(SystemUtils.isNetworkAvailable(getApplicationContext())){
			webcutBtn.setVisibility(View.GONE);
	        if(!TextUtils.isEmpty(keyCode)){
	        	String keyStr = keyCode.trim();
	        	if(!TextUtils.isEmpty(keyStr)){
	        		
	        		if(baseListView != null){
	        			baseListView.setVisibility(View.GONE);
	        		}
	        		
	        		if(loadingLayout != null){
	        			loadingLayout.setVisibility(View.VISIBLE);
	        		}
	        		Controller.getInstance().search(getApplicationContext(), keyStr);
	        	}else{
	        		Toast.makeText(NetDiskHomeActivity.this, getString(R.string.zalrelor_netdisk_search_failed_empty_input), Toast.LENGTH_SHORT).show();
	        	}
	        }else{
	        	Toast.makeText(NetDiskHomeActivity.this, getString(R.string.zalrelor_netdisk_search_failed_empty_input), Toast.LENGTH_SHORT).show();
	        }
		}else{
			webcutBtn.setVisibility(View.VISIBLE);
			
		}
		customSearchBox.getEditText().setCursorVisible(false);
		DialogUtils.getInstance().hideSoftKeyboard(NetDiskHomeActivity.this);
		
		
	}
	
	
	/**
	 * Reloads stored search texts into searchHistoryList, then, once the autocomplete adapter
	 * exists, clears it and adds each stored text again.
	 */
	final void getSearchHistory(){
		if(searchHistoryList != null){
			searchHistoryList.clear();
			searchHistoryList.addAll(NetDiskDataManager.getInstance().getSearchHistoryTexts(getApplicationContext()));
		}
		
		if(autoCompleteAdapter != null){
			autoCompleteAdapter.clear();
			for(String str: searchHistoryList){
				autoCompleteAdapter.add(str);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
        final int id = v.getId();
        // Download needs a network connection, a non-empty selection and no folders in it. The
        // progress dialog is created before the worker starts, and a failure to create it is only
        // logged. refresh runs in every case.
        if(id == R.id.new_contact_image){ // 下载
        	
        	if(SystemUtils.isNetworkAvailable(getApplicationContext())){
        		if(selectedList != null && selectedList.size() > 0){
                	if(hasDirChecked()){
                		Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_cannot_download_dir, Toast.LENGTH_SHORT).show();
                	}else{
                		try {
    						DialogUtils.getInstance().createProgressDialog(NetDiskHomeActivity.this, R.string.zalrelor_netdisk_toast_processing_task, false);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
                		downloadFiles();
                	}
        		}else{
            		Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_no_select_file, Toast.LENGTH_SHORT).show();
            	}
        	}else{
                DialogUtils.getInstance().showNetExceptionDialog(this);	
        	}
        	refresh();
        	
        	
        }else if(id == R.id.contacts_search_image){
        	// Share needs exactly one selected item that is not a folder; the work then runs on a
        	// worker thread.
        	if(selectedList != null && selectedList.size() > 0){
        		if(selectedList.size() > 1){
        			Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_only_share_one, Toast.LENGTH_SHORT).show();
        		}else if(selectedList.size() == 1){
        			if(hasDirChecked()){
                		Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_cannot_share_dir, Toast.LENGTH_SHORT).show();
                	}else{
                		//通过currentPath和服务器Item的路径可以确定这个文件是否存在
            			new Thread(new NetDiskHomeActivity$37(NetDiskHomeActivity.this)).start();
                	
                	}
        		}

        	}else{
        		Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_no_select_file, Toast.LENGTH_SHORT).show();
        	}
        	
        }else if(id == R.id.contacts_locator_image){
        	if(selectedList != null){
        		if(selectedList != null && !selectedList.isEmpty()){
                	// Delete only asks for confirmation here; the positive button's listener does
                	// the deletion.
                	showCommonDialog(android.R.string.dialog_alert_title, R.string.zalrelor_netdisk_dialog_msg_comfirm_del, android.R.string.yes, android.R.string.no);
        		}else{
            		Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_no_select_file, Toast.LENGTH_SHORT).show();
            	}
        		
        		
        	}
        	
        }

	}
	
	AlertDialog mCommonDialog;
    /**
     * Builds a two-button alert with theme value 3, kept in mCommonDialog. Touching outside does
     * not close it, so the user must pick a button.
     */
    public void showCommonDialog(int titleResId,int msgResId,int positiveTextResId,int negativeResId){
    	mCommonDialog = new AlertDialog.Builder(
				NetDiskHomeActivity.this, 3)
				                .setTitle(titleResId)
				                .setMessage(msgResId)
								.setPositiveButton(positiveTextResId,
										new NetDiskHomeActivity$39(this))
								.setNegativeButton(negativeResId,
										new NetDiskHomeActivity$38(this)).create();
    	mCommonDialog.setCanceledOnTouchOutside(false);
    	mCommonDialog.show();
    }
	
	/**
	 * Fades the view from half to full opacity over 300 ms.
	 */
	public void showMenuImageWithAnimate(View view) {
		if (view != null) {
			AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
			animation.setDuration(300);
			view.startAnimation(animation);
		}
	}

	public void showMenuLayoutWithAnimate(View view) {
		if (view != null) {
			AnimationSet animationSet = new AnimationSet(false);

			// Slides the view up from 200 pixels below its place while fading it in, both over 300
			// ms.
			TranslateAnimation toRight = new TranslateAnimation(0f, 0f, 200f, 0f);

			AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
			animationSet.addAnimation(toRight);
			animationSet.addAnimation(alphaAnim);

			animationSet.setDuration(300);

			view.startAnimation(animationSet);
		}
	}

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched view go on handling the event.
		return false;
	}

	// 导航菜单项：首次绑定前在“设置”项旁显示提示图标
	private class MyArrayAdapter<T> extends ArrayAdapter<T> {
		private int mFieldId = 0;
		private String setStr = "";
		private LayoutInflater mInflater;

		/**
		 * mFieldId is the id of the TextView inside the inflated row layout; setStr is the "set"
		 * label compared with each item.
		 */
		public MyArrayAdapter(Context context, int resource, int mFieldId, List<T> objects) {
			super(context, resource, mFieldId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mFieldId = mFieldId;
			setStr = NetDiskHomeActivity.this.getResources().getString(R.string.zalrelor_netdisk_title_text_set);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when Android passes back an earlier view, and inflated only when
			// there is none.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zalrelor_netdisk_simple_spinner_dropdown_item_1, parent, false);
			}
			TextView titleView = (TextView) convertView.findViewById(mFieldId);
			ImageView tipImage = (ImageView) convertView.findViewById(R.id.imgView);
			Object item = getItem(position);
			if (item instanceof CharSequence) {
				titleView.setText((CharSequence) item);
				// The tip icon is shown on the "set" entry only while the "is_first_bind" setting
				// is true, and it is hidden on every other entry.
				if (setStr.equals((CharSequence) item)) {
					if (SharedPreferenceUtils.getSettingItemBoolean(NetDiskHomeActivity.this, "is_first_bind")) {
						tipImage.setVisibility(View.VISIBLE);
					}
				} else {
					tipImage.setVisibility(View.GONE);
				}
			} else {
				// Items that are not text are shown using their toString value.
				titleView.setText(item.toString());
			}
			return convertView;
		}
	}

}
