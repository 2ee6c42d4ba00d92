/*
 * Lets the user browse local storage folders and pick one as the default download location, stored
 * under the "download_path" setting. init derives the folder to open and its parent from the saved
 * path, wires the views and starts a MyAsyncTask. The task fills tempData off the UI thread;
 * onPostExecute copies it into data, and refresh then re-checks and scrolls to the saved folder.
 * currentPath and parentPath track navigation: tapping a directory moves down, Back moves up
 * through parentPath, and "/NetdiskLocalRootPath" is a virtual top level that lists the mounted
 * volumes. Checking is single-select, because selectedList, selectedBeanList and checkedItems are
 * cleared before each change.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SortUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.BaseListView;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;
import com.zalrelor.android.netdisk.view.CustomActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * 用于选择文件默认下载路径
 */
public class NetDiskSelectDownloadLocationActivity extends Activity {
	
	/**
	 * Log tag used when setDefaultSelectedItem catches an exception.
	 */
	private static final String TAG = "NetDiskSelectDownloadLocationActivity";
	/** 自定义actionbar **/
	private CustomActionBar customActionBar;
	/** 显示本地客户端的路径栏 **/
	private TextView pathTextView;
	/** 内容显示listview **/
	BaseListView baseListView;
	/** listview适配器 **/
	private BaseListViewAdapter mListAdapter;
	/** 父路径 **/
	private String parentPath = "";
	/**
	 * The folder whose contents are listed; "/NetdiskLocalRootPath" is not a real directory but
	 * the volume list built in loadDataFromLocalByPath.
	 */
	String currentPath = "";
	/** 底部选择 按钮 **/
	private Button bottomBtn1, bottomBtn2;
	/** 数据源,向适配器传递的数据,用于显示 **/
	private ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
	/** 临时数据源,用于刷新子线程任务中临时存储数据,用于显示 **/
	private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();

	/** 选中的list,对list进行操作 **/
	private ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Holds the bean of the checked row next to selectedList; both are cleared together, so a new
	 * check replaces the old one.
	 */
	private ArrayList<CommonFileInfoBean> selectedBeanList = new ArrayList<CommonFileInfoBean>();
	/** 将选中的文件放入此map中 **/
	private HashMap<String, Boolean> checkedItems = new HashMap<String, Boolean>();

	/** 文件类型 **/
	private int fileType = 0;
	/** 异步线程 **/
	private MyAsyncTask myAsyncTask;
	/** 等待Layout**/
	LinearLayout loadingLayout;
	/** 无数据显示View **/
	View tipView;
	
	
	/**
	 * init must run before setStatusBarTransparent, because the latter reads customActionBar's
	 * layout params and customActionBar is only assigned inside init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_upload_select_layout);
		init();
		
		setStatusBarTransparent();
	}
	
	/**
	 * On KitKat and later, content is laid out under a translucent status bar, so the action bar
	 * is made 72dp tall and its inner layout is pushed down 24dp to keep the title clear of the
	 * status bar area.
	 */
	private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置CustomActionbar 高度 72dp
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) customActionBar.getLayoutParams();  
            linearParams.height =  DensityUtil.dip2px(getApplicationContext(), 72);  
            customActionBar.setLayoutParams(linearParams);
            
            //设置随aciontbar 进行topMargin调整
            RelativeLayout layout = (RelativeLayout) customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            relativeParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);
            layout.setLayoutParams(relativeParams);
        }

    }

	/**
	 * releaseMemory runs before super.onDestroy; onPostExecute and refresh null-check data,
	 * baseListView and the selection holders before using them.
	 */
	@Override
	protected void onDestroy() {
		
		releaseMemory();
		
		super.onDestroy();
	}

	
	/**
	 * Every exit, whether Back at the top or the save button, comes through here, so the left-push
	 * animation always replaces the default transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
				R.anim.zalrelor_cc_push_left_out_new);
	}

	/**
	 * The intent's FILE_TYPE and PATH are read, but fileType is then set to 7 and currentPath is
	 * replaced by the value derived from the saved download path below.
	 */
	private void init() {
		// 接受intent传递的参数
		Intent intent = getIntent();
		if (intent != null) {
			fileType = intent.getIntExtra("FILE_TYPE",
					0);
			currentPath = intent.getStringExtra("PATH");
		}
		fileType = 7;
		// 首次进入时
		String downloadPath = SharedPreferenceUtils.getSettingItemString(getApplicationContext(), "download_path");
		downloadPath = FileUtils.getNormalPath(downloadPath);
		
		// If the saved path is itself a volume root, the virtual root is opened so that volume
		// appears as a row, and an empty parentPath marks the top. Otherwise the saved folder's
		// parent is opened so the saved folder is a visible row; e.g. saved "<volume>/Download/x"
		// opens "<volume>/Download" with parent "<volume>".
		if (SystemUtils.SDCARD_PATH.equalsIgnoreCase(downloadPath) || "/udisk".equalsIgnoreCase(downloadPath) || "/mnt/sdcard2".equalsIgnoreCase(downloadPath) || "/mnt/sdcard/external_sd".equalsIgnoreCase(downloadPath)) {
			parentPath = "";
			currentPath = "/NetdiskLocalRootPath";
		} else {
			currentPath = FileUtils.getParentPath(downloadPath);
			// When the opened folder is a volume root, Back must lead to the volume list rather
			// than to the volume's real parent directory.
			if (SystemUtils.SDCARD_PATH.equalsIgnoreCase(currentPath) || "/udisk".equalsIgnoreCase(currentPath) 
					|| "/mnt/sdcard2".equalsIgnoreCase(currentPath) || "/mnt/sdcard/external_sd".equalsIgnoreCase(currentPath)) {
				parentPath = "/NetdiskLocalRootPath";
			} else {
				parentPath = FileUtils.getParentPath(currentPath);
			}
		}
		customActionBar = (CustomActionBar) findViewById(R.id.netdisk_upload_select_layout_customActionBar);
		pathTextView = (TextView) findViewById(R.id.netdisk_upload_select_layout_path_textview);
		baseListView = (BaseListView) findViewById(R.id.netdisk_upload_select_layout_listview);
		bottomBtn1 = (Button) findViewById(R.id.netdisk_upload_img_btn_1);
		bottomBtn2 = (Button) findViewById(R.id.netdisk_upload_img_btn_2);
		loadingLayout = (LinearLayout) findViewById(R.id.netdisk_upload_select_layout_loading);
		tipView = findViewById(R.id.no_data_view_id);
		((TextView)findViewById(R.id.zalrelor_error_toast_id)).setText(R.string.zalrelor_netdisk_tip_no_subfolder);
		findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.GONE);
		findViewById(R.id.netdisk_upload_textview).setVisibility(View.GONE);
		// The path bar is made visible only below the virtual root; at the root it keeps its
		// layout visibility.
		if(!"/NetdiskLocalRootPath".equalsIgnoreCase(currentPath)){
			pathTextView.setVisibility(View.VISIBLE);
		}
		
		pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));
		bottomBtn1
				.setText(R.string.zalrelor_netdisk_btn_files_save_path);
		// 隐藏“完成”按钮
		bottomBtn2.setVisibility(View.GONE);
		
		bottomBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FileUtils.getDisplayPath(getApplicationContext(), currentPath) != null) {
					// Saves the checked row when there is one, otherwise the folder being browsed.
					// The toast and finish() happen even when getDisplayPath returns null and
					// nothing is saved.
					String savePath = (selectedList != null && !selectedList.isEmpty()) ? selectedList.get(0) : currentPath;
					SharedPreferenceUtils.setSettingItemString(getApplicationContext(), "download_path", savePath);
				}
				finish();
				// The toast is built with the application context, so it still shows after this
				// activity has finished.
				Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_set_success, Toast.LENGTH_SHORT).show();
			}
		});
		
		// The action bar's left area shares backToLast with the hardware Back key, so both move up
		// one level before leaving.
		customActionBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToLast();
			}
		});
		customActionBar.setType(1);
		float density = getResources().getDisplayMetrics().density;
		customActionBar.setCenterText(R.string.zalrelor_netdisk_title_text_select_default_download_location);
		// A row tap only navigates into directories; checking a row is handled separately by the
		// adapter's checked-change listener below.
		baseListView.setOnItemClickListener(new BaseListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickListItem(position);

			}
		});

		// data is handed to the adapter once; onPostExecute refills this same list in place rather
		// than replacing it.
		mListAdapter = new BaseListViewAdapter(this, data);
		mListAdapter.setListView(baseListView);
		mListAdapter.setItemLayoutType(1);
		mListAdapter.setListType(5);
		mListAdapter
				.setOnItemImgButtonClickListener(new BaseListViewAdapter.OnItemImgButtonClickListener() {
					@Override
					public void onClick(View view, int position) {
					}
				});

		mListAdapter
				.setOnItemCheckedChangeListener(new BaseListViewAdapter.OnItemCheckedChangeListener() {

					@Override
					public void onCheckedChanged(int position,
							View buttonView, boolean isChecked) {
						// 改变选中状态
						checkedChanged(position, isChecked);

					}
				});
		// The adapter gets the checkedItems map, keyed by local path; this activity clears and
		// fills it, then calls notifyDataSetChanged.
		mListAdapter.setCheckedItems(checkedItems);
		// Together with enterMultiChoiceMode, disabling long click and edit-mode exit below, the
		// list stays in checkbox mode for the whole screen.
		baseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		baseListView.setAdapter(mListAdapter);
		baseListView.setVisibility(View.VISIBLE);

		// 进入多选模式
		enterMultiChoiceMode();
		// 禁用长按
		baseListView.setLongClickable(false);
		// 取消退出编辑模式
		baseListView.setCanExitEditMode(false);
		// currentPath is set by the branches above, so the task normally loads by path; fileType
		// only matters when the path is empty.
		loadLocalDataTask(this, currentPath, fileType);
	}
	
	/**
	 * Pre-checks the saved download folder when the listing is its parent, so reopening shows the
	 * current choice ticked. The key is the normalized saved path, the same form as getLocalPath
	 * used in checkedChanged; checkedItems is cleared first so only that row is checked.
	 */
	private void setDefaultSelectedItem() {
		String downloadPath = SharedPreferenceUtils.getSettingItemString(getApplicationContext(), "download_path");
		downloadPath = FileUtils.getNormalPath(downloadPath);
		if (!TextUtils.isEmpty(currentPath)) {
    		try {
    			if (currentPath.equalsIgnoreCase(FileUtils.getParentPath(downloadPath))) {
    				if (checkedItems != null) {
            			checkedItems.clear();
            			checkedItems.put(downloadPath, true);
            		}
            		if (selectedList != null && !selectedList.contains(downloadPath)) {
        				selectedList.add(downloadPath);
        			}
    			}
    		} catch (Exception e) {
    			Log.error(TAG, "setDefaultSelectedItem error is ",e);
    		}
		}
	}
	

	/**
	 * 点击列表项
	 * @param position
	 */
	final void clickListItem(int position) {
		// Out-of-range positions, null beans and non-directory rows are ignored. Entering a
		// directory clears all three selection holders so a check made in the old folder does not
		// carry into the new listing.
		int size = data.size();
		if(size <= 0 || position >= size){
			return;
		}
		CommonFileInfoBean fileInfoBean = data.get(position);
		if(fileInfoBean == null || 1 != fileInfoBean.isDir()){
			return;
			}else{
				if (selectedList != null) {
					selectedList.clear();
				}
				if (selectedBeanList != null) {
					selectedBeanList.clear();
				}
				if (checkedItems != null) {
					checkedItems.clear();
				}
			}
				
		// 本地客户端情况下进入子目录
		if (fileInfoBean.getFileType() == 0) {
			
			// Every directory row gets fileType 0 in both loaders, so any directory qualifies.
			// Tapping the SD card row at the root sets parentPath to "/NetdiskLocalRootPath", so
			// Back returns to the volume list.
			currentPath = data.get(position).getLocalPath();
			parentPath = data.get(position).getParentPath();
			loadLocalDataTask(this, currentPath, 0);
			pathTextView.setVisibility(View.VISIBLE);
			pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));
		}
	
	}

	/**
	 * 改变选中状态
	 * 
	 * @param position
	 * @param isChecked
	 */
	final void checkedChanged(int position, boolean isChecked) {

		// Single-select: any change on a data row (itemType 0) first clears every holder, then
		// re-adds only when checked. Checking A then B leaves only B; unchecking B leaves nothing,
		// and the save button then falls back to currentPath.
		if (position < data.size()) {
			CommonFileInfoBean resultItemBean = data.get(position);
			// 判断当前数据项是否是数据项
			boolean notGroup = resultItemBean != null && resultItemBean.getItemType() == 0;
			if (notGroup) {
				
				if (selectedList != null) {
					selectedList.clear();
				}
				if (selectedBeanList != null) {
					selectedBeanList.clear();
				}
				if (checkedItems != null) {
					checkedItems.clear();
				}
				
				if (isChecked) {
					// 选中
					checkedItems.put(resultItemBean.getLocalPath(),
							isChecked);
					if (!selectedList.contains(resultItemBean.getLocalPath())) {
						selectedList.add(resultItemBean.getLocalPath());
					}
					if (!selectedBeanList.contains(resultItemBean)) {
						selectedBeanList.add(resultItemBean);
					}
				} 

				//改变item选中状态
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * 返回上级目录
	 */
	private void backToParentPath() {

		// Clears the check marks, then loads parentPath and recomputes the new parent. From
		// "<volume>/Download", for example, "<volume>" is loaded and parentPath becomes the
		// virtual root.
		if (selectedList != null) {
			selectedList.clear();
		}
		// 清空,使其不再显示选中状态
		if (checkedItems != null) {
			checkedItems.clear();
		}

		// An empty parentPath makes this a no-op; backToLast already finishes when the virtual
		// root has an empty parent.
		if (!TextUtils.isEmpty(parentPath)) {
			// The task copies the path in its constructor, so starting it before currentPath is
			// updated still loads parentPath.
			loadLocalDataTask(this, parentPath, 0);
			currentPath = parentPath;
			if(SystemUtils.SDCARD_PATH.equalsIgnoreCase(currentPath)
					|| "/udisk".equalsIgnoreCase(currentPath) || "/mnt/sdcard2".equalsIgnoreCase(currentPath) || "/mnt/sdcard/external_sd".equalsIgnoreCase(currentPath)){
				parentPath = "/NetdiskLocalRootPath";
				pathTextView.setVisibility(View.VISIBLE);
				pathTextView.setText(FileUtils.getDisplayPath(
						getApplicationContext(), currentPath));
				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
			} else if ("/NetdiskLocalRootPath".equalsIgnoreCase(currentPath)) {
				parentPath = "";
				pathTextView.setVisibility(View.GONE);
				pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));
				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
			} else {
				parentPath = FileUtils.getParentPath(currentPath);
				pathTextView.setVisibility(View.VISIBLE);
				pathTextView.setText(FileUtils.getDisplayPath(
						getApplicationContext(), currentPath));
				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
			}
			
			// 设置选择模式
			setListChoiceMode();
		}

	}

	/**
	 * 触发物理返回键的操作，是否返回到上一级目录
	 */
	final void backToLast() {
		if (fileType == 7 && FileUtils.isSDExist()) {
			Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		// Finishes at the top (virtual root with empty parent) or at "" or "/"; any other folder
		// moves up one level.
		if ("".equals(parentPath) && "/NetdiskLocalRootPath".equalsIgnoreCase(currentPath)) {
			finish();
		} else if ("".equalsIgnoreCase(currentPath)
				|| "/".equalsIgnoreCase(currentPath)) {
			finish();
		} else {
			backToParentPath();
		}
	}

	/**
	 * Only "/NetdiskServerRoot" gets a different mode; every other path keeps multiple-choice so
	 * the checkboxes stay available.
	 */
	private void setListChoiceMode() {
		if ("/NetdiskServerRoot".equalsIgnoreCase(currentPath)) {
			baseListView.setChoiceMode(-1);
		} else {
			baseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only Back is handled here; other keys get the default handling.
	    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			// Back is consumed; returning true keeps the default handling from finishing the
			// activity before the user has walked up the folders.
			backToLast();
		return true;
	    }
	    return super.onKeyDown(keyCode, event);
	    
	}

	/**
	 * 进入多选模式
	 */
	private void enterMultiChoiceMode() {
		// Runs once from init before the first load; clearing the adapter's checked items here
		// leaves setDefaultSelectedItem to tick the saved folder afterwards.
		if (selectedList != null) {
			selectedList.clear();
		}
		if (baseListView != null) {
			baseListView.setItemLongClick(true);
		}
		if (mListAdapter != null) {
			mListAdapter.setLongClickMode(true);
			mListAdapter.clearCheckedItems();
			mListAdapter.notifyDataSetChanged();
		}
		customActionBar.switchMultipleChoiceMode(true);
		customActionBar.setCenterText(R.string.zalrelor_netdisk_title_text_select_default_download_location);
		customActionBar.setRightImageVisibility(false);

	}
	
	//滚轮Y
	int index = -1;
	
	/**
	 * 刷新适配器，使其根据选中状态显示，并定位到当前下载路径所在项。
	 */
	private void refresh() {
		// 设置默认选中项
		setDefaultSelectedItem();
		// 使列表适配器刷新
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

		// Finds the first row whose path exactly equals the saved path (case-sensitive here,
		// unlike the equalsIgnoreCase checks elsewhere); the index field carries it into the
		// delayed runnable.
		if (baseListView != null) {
			String downloadPath = FileUtils.getNormalPath(SharedPreferenceUtils.getSettingItemString(getApplicationContext(), "download_path"));
			for (CommonFileInfoBean info : data) {
				if (downloadPath.equals(info.getLocalPath())) {
					index = data.indexOf(info);
					break;
				}
			}
			if (-1 != index) {
				
				// The scroll is posted 50 ms later so the list can lay out the rows just notified;
				// resetting index to -1 keeps a later refresh with no match from reusing an old
				// row.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if ( baseListView != null ) {
							// Puts the saved folder's row 2 pixels below the top of the list.
							baseListView.setSelectionFromTop(index, 2);
							index = -1;
						}
					}
				}, 50);
			}
		}
		
		if (baseListView != null) {
			baseListView.setVisibility(View.VISIBLE);
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		
		//无数据
		if (data != null) {
			// tipView carries the "no subfolder" text set in init, so an empty folder shows that
			// message instead of a blank list.
			if (data.isEmpty()) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.GONE);
			}
		}
 
	}

	/**
	 * 释放内存：
	 * 	释放对象空间，提高内存利用，帮助垃圾回收
	 * 	方法的作用是在activity销毁时调用
	 */
	private void releaseMemory() {
		// Empties and drops the views, adapter and lists; the later null checks in refresh and
		// onPostExecute depend on these being null.
		customActionBar = null;
		baseListView = null;

		if (mListAdapter != null) {
			mListAdapter.clearData();
			mListAdapter = null;
		}
		if (data != null) {
			data.clear();
			data = null;
		}
		if (selectedList != null) {
			selectedList.clear();
			selectedList = null;
		}
		if (selectedBeanList != null) {
			selectedBeanList.clear();
			selectedBeanList = null;
		}
		if (checkedItems != null) {
			checkedItems.clear();
			checkedItems = null;
		}

	}
	
	
	/**
	 * 开启异步任务，加载本地数据
	 * @param context
	 * @param path
	 * @param fileType
	 */
	private void loadLocalDataTask(Context context, String path, int fileType) {
		// Cancelling the previous task matters: a cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so an older listing is not copied into data after quick navigation.
		try {
			if (myAsyncTask != null) {
				myAsyncTask.cancel(true);
				myAsyncTask = null;
			}
			// 启动异步任务
			myAsyncTask = new MyAsyncTask(context, path, fileType);
			myAsyncTask.execute();

		} catch (RejectedExecutionException e) {
			// A rejected execute is only printed; the list then keeps its previous contents.
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据类型 获取本地数据
	 * @param context
	 * @param fileType 文件类型
	 */
	private void loadDataFromLocalByType(Context context, int fileType) {
		// Used only when the task's path is empty; builds beans from FileUtils.getWantedFiles for
		// the given type and drops dot-names after the bean is built. Unlike the path loader, the
		// result is not sorted.
		if (tempData != null) {
			tempData.clear();
		}
		ArrayList<File> fileLists = new ArrayList<File>();
		fileLists.addAll(FileUtils.getWantedFiles(context, fileType));
		for (File file : fileLists) {
			// 初始化本地文件数据item
			CommonFileInfoBean item = new CommonFileInfoBean();
			item.setFileName(file.getName());
			item.setLocalPath(file.getAbsolutePath());
			item.setParentPath(file.getParent());
			item.setIsDir((file.isDirectory() ? 1 : 0));
			if(file.isDirectory()){
				item.setFileType(0);
			}else{
				item.setFileType(FileType.getInstance().getMIMETypeInt(file.getPath()));
			}
			//过滤隐藏文件
			if (!item.getFileName().startsWith(".")) {
				tempData.add(item);
			}
		}
	}

	/**
	 * 根据路径获取本地数据
	 * @param path
	 */
	private void loadDataFromLocalByPath(String path) {
		// Runs on the background thread. An empty path leaves tempData untouched. At the virtual
		// root, one row is added per available volume, each with parentPath set to the virtual
		// root so clickListItem sets the Back target.
		if (!TextUtils.isEmpty(path)) {
			if (tempData != null) {
				tempData.clear();
			}
			
			if (path.equalsIgnoreCase("/NetdiskLocalRootPath")) {
				//外接SD卡
				if (FileUtils.isPathAvailable("/mnt/sdcard/external_sd/")) {
					CommonFileInfoBean rootItem = new CommonFileInfoBean();
					rootItem.setFileName(getResources().getString(R.string.zalrelor_netdisk_textview_external_sd_card));
					rootItem.setLocalPath("/mnt/sdcard/external_sd/");
					rootItem.setParentPath("/NetdiskLocalRootPath");
					rootItem.setIsDir(1);
					rootItem.setFileType(0);
					tempData.add(rootItem);
				}
				
				//扩展卡2
				if (FileUtils.isPathAvailable("/mnt/sdcard2/")) {
					CommonFileInfoBean rootItem = new CommonFileInfoBean();
					rootItem.setFileName(getResources().getString(R.string.zalrelor_netdisk_textview_sd_card_2));
					rootItem.setLocalPath("/mnt/sdcard2/");
					rootItem.setParentPath("/NetdiskLocalRootPath");
					rootItem.setIsDir(1);
					rootItem.setFileType(0);
					tempData.add(rootItem);
				}
				// SD卡
				if (FileUtils.isSDExist()) {
					CommonFileInfoBean rootItem = new CommonFileInfoBean();
					rootItem.setFileName(getResources().getString(R.string.zalrelor_netdisk_textview_sd_card));
					rootItem.setLocalPath(SystemUtils.SDCARD_PATH);
					rootItem.setParentPath("/NetdiskLocalRootPath");
					rootItem.setIsDir(1);
					rootItem.setFileType(0);
					tempData.add(rootItem);
				}

				// u盘
				if (FileUtils.canWriteUdisk()) {
					CommonFileInfoBean rootItem = new CommonFileInfoBean();
					rootItem.setFileName(getResources().getString(R.string.zalrelor_netdisk_textview_udisk));
					rootItem.setLocalPath("/udisk");
					rootItem.setParentPath("/NetdiskLocalRootPath");
					rootItem.setIsDir(1);
					rootItem.setFileType(0);
					tempData.add(rootItem);
				}
				// 没有sdcard时提示（在UI线程中显示）
				if (tempData.isEmpty()) {
					// A toast must be shown on the UI thread, so it is posted from this background
					// thread when no volume is available.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_no_sdcard, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} else {
				// 根据路径加载本地文件列表数据，结果数据
				ArrayList<File> fileLists = new ArrayList<File>();
				// Lists the entries of a real folder; dot-named entries are skipped, directories
				// get fileType 0 and files a MIME-based type.
				fileLists.addAll(FileUtils.getCurrentFolders(path));

				// 将ArrayList<File>类型的数据转换为ArrayList<CommonFileInfoBean>
				for (File file : fileLists) {
					// 过滤隐藏文件
					if (!file.getName().startsWith(".")) {
						CommonFileInfoBean item = new CommonFileInfoBean();
						item.setFileName(file.getName());
						item.setLocalPath(file.getAbsolutePath());
						item.setParentPath(file.getParent());
						item.setIsDir((file.isDirectory() ? 1 : 0));
						
						if(file.isDirectory()){
							//设置文件夹图标
							item.setFileType(0);
						}else{
							//设置文件图标
							item.setFileType(FileType.getInstance().getMIMETypeInt(file.getPath()));
						}
						tempData.add(item);
					}
				}
			}
			// Both branches are sorted, so the volume rows appear in SortUtils order rather than
			// in the order they were added.
			SortUtils.getInstance().sort(tempData);
		}
	}

	/**
	 * 异步任务类，加载本地文件列表数据
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * path and fileType are copied at construction, so later changes to currentPath do not
		 * affect a running load.
		 */
		String path = "";
		int fileType = 0;
		
		Context context;

		public MyAsyncTask(Context context, String path, int fileType) {
			this.path = path;
			this.fileType = fileType;
			this.context = context;
			
		}

		/**
		 * 后台任务
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// Views may only be touched on the UI thread, so the loading state is posted; it is
			// queued before the result, so refresh still hides the loader afterwards.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (tipView != null) {
						tipView.setVisibility(View.GONE);
					}

					if (baseListView != null) {
						baseListView.setVisibility(View.GONE);
					}

					loadingLayout.setVisibility(View.VISIBLE);
				}
			});

			// An empty path falls back to loading by file type; otherwise the folder or the volume
			// list is loaded by path.
			if (TextUtils.isEmpty(path)) {
				loadDataFromLocalByType(context, fileType);
			} else {
				// 根据路径获取本地文件列表
				loadDataFromLocalByPath(path);
			}
			return null;
		}
		/**
		 * 执行后，在UI线程中操作
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread: data changes only here, just before refresh notifies the
			// adapter; tempData is then cleared for the next load.
			super.onPostExecute(result);
			
			// 将临时数据转入数据源
			if (data != null) {
				data.clear();
				data.addAll(tempData);
			}
			if (tempData != null) {
				tempData.clear();
			}
			// 刷新GUI
			refresh();
		}

	}
}
