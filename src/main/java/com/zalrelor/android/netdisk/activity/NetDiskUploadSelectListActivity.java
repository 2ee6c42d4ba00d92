/*
 * Lets the user pick local files, either by category or by browsing folders from a virtual local
 * root, and queue them for upload to a chosen server folder. Each load goes through
 * loadLocalDataTask: a MyAsyncTask fills tempData on a worker thread, and its onPostExecute copies
 * that into data, which the adapter displays. The selection is kept in three structures that are
 * updated together: checkedItems (shared with the adapter), selectedList (paths) and
 * selectedBeanList (beans). fileTotal drives the select-all label. The upload button inserts tasks
 * through NetDiskDataManager and starts them through Controller on a worker thread, then the
 * handler closes the screen.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.BeanUtils;
import com.zalrelor.android.netdisk.utils.DialogUtils;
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
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

public class NetDiskUploadSelectListActivity extends Activity {
	BaseListView baseListView;
	LinearLayout loadingLayout;
	private TextView pathTextView;
	CustomActionBar customActionBar;
	private Button bottomBtn1;
	Button bottomBtn2;
	/**
	 * Category menu that drops down from the action bar's centre title; built once in
	 * initNavPopupWindow.
	 */
	PopupWindow navPopupWindow;

	private BaseListViewAdapter mListAdapter;
	/**
	 * Folder to load when stepping back. "/NetdiskLocalRootPath" is the virtual root that lists
	 * storage volumes, and an empty value means there is no level above it.
	 */
	private String parentPath = "";
	/**
	 * Folder currently listed. An empty value makes MyAsyncTask list by fileType instead of by
	 * folder.
	 */
	String currentPath = "";
	/**
	 * Server folder that uploads go under. It starts at this default and is replaced by the
	 * location picker's result; each file's server path becomes this value + "/" + its file name.
	 */
	String targetServerPathRoot = "/apps/酷云";

	/**
	 * List the adapter displays. It is only refilled in onPostExecute on the main thread, never by
	 * the loaders directly.
	 */
	ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
	/**
	 * Scratch list that the background loaders fill; the adapter's list stays untouched until the
	 * load finishes.
	 */
	private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();
	/**
	 * Local paths of the checked files. uploadFiles iterates these, and their count drives the
	 * button and select-all labels.
	 */
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * The same selection held as beans; this list is handed to uploadFileAsync.
	 */
	ArrayList<CommonFileInfoBean> selectedBeanList = new ArrayList<CommonFileInfoBean>();
	/**
	 * Local path to checked state, shared with the adapter through setCheckedItems. The adapter
	 * draws the check boxes from it, so a refresh without a put reverts a toggle.
	 */
	HashMap<String, Boolean> checkedItems = new HashMap<String, Boolean>();

	/**
	 * 1 to 4 are the picture, music, video and document categories, 7 is all files, and 0 is used
	 * when loading a plain folder.
	 */
	int fileType = 0;
	/**
	 * Count of selectable entries in the current listing. When selectedList reaches this size the
	 * action bar switches to cancel-all.
	 */
	int fileTotal = 0;
	View tipView;

	/**
	 * Empty callback registered with ProxyListener in onCreate and removed in onDestroy.
	 */
	private NetDiskCallback callback = new NetDiskCallback() {
	};

	/**
	 * Sent once the batch has been inserted and the uploads requested.
	 */
	private static final int MESSAGE_UPLOAD_BATCH_FILE_SUCCESS = 1003;
	/**
	 * Bound to the looper of the thread that constructs the activity, so the toast and finish()
	 * run on the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so any message closes the progress dialog that the upload
			// button opened.
			DialogUtils.getInstance().cancelProgressDialog();
			switch (msg.what) {
			case MESSAGE_UPLOAD_BATCH_FILE_SUCCESS:
				Toast.makeText(
						getApplicationContext(),
						R.string.zalrelor_netdisk_toast_msg_add_to_uplist,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Registers the callback before init. setStatusBarTransparent must come after init because it
	 * reads customActionBar, which init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_upload_select_layout);
		ProxyListener.getInstance(getApplicationContext()).addCallback(callback);
		init();
		setStatusBarTransparent();
	}
	
	/**
	 * On API 19 and later the layout extends under a translucent status bar. The action bar is
	 * grown to 72dp and its inner bar is pushed down 24dp, so its content sits below the status
	 * bar area.
	 */
	private void setStatusBarTransparent() {
		if(Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)customActionBar.getLayoutParams();
			params.height = DensityUtil.dip2px(getApplicationContext(), 72f);
			customActionBar.setLayoutParams(params);
			RelativeLayout rl = (RelativeLayout)customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
			RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams)rl.getLayoutParams();
			rl_params.topMargin = DensityUtil.dip2px(getApplicationContext(), 24f);
			rl.setLayoutParams(rl_params);
        }
	}
	
	/**
	 * Unregisters first, then releaseMemory sets the lists to null; code that can run afterwards,
	 * such as onPostExecute, checks for null.
	 */
	@Override
	protected void onDestroy() {
		ProxyListener.getInstance(getApplicationContext()).remove(callback);
		releaseMemory();
		super.onDestroy();
	}
	
    /**
     * Every close path, including the back key and the upload success message, gets the same slide
     * animation.
     */
    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}

	/**
	 * Request code 1 is the location picker launched by bottomBtn1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				// The extras must hold "SELECTED_PATH". For a path shorter than five characters,
				// the subSequence below would throw.
				targetServerPathRoot = extras.getString("SELECTED_PATH");
				// The first five characters are dropped for display; for example "/apps/x" is
				// shown as "/x".
				this.bottomBtn1.setText(targetServerPathRoot.subSequence(5, targetServerPathRoot.length()));
				// uploadFileAsync later recomputes the server path of each selected bean, as root
				// + "/" + name.
				updateServerPath(targetServerPathRoot);
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Concatenates path and file name directly with no separator; for example "/apps/x" and
	 * "a.jpg" give "/apps/xa.jpg".
	 */
	private void updateServerPath(String path) {
		for (CommonFileInfoBean bean : data) {
			bean.setServerPath(path + bean.getFileName());
		}
	}

	/**
	 * Reads the caller's FILE_TYPE (default 0) and PATH extras, wires every view and listener,
	 * then starts the first load.
	 */
	private void init() {
		Intent intent = getIntent();
		if (null != intent) {
			fileType = intent.getIntExtra("FILE_TYPE", 0);
			currentPath = intent.getStringExtra("PATH");
		}
		customActionBar = (CustomActionBar) findViewById(R.id.netdisk_upload_select_layout_customActionBar);
		pathTextView = (TextView) findViewById(R.id.netdisk_upload_select_layout_path_textview);
		baseListView = (BaseListView) findViewById(R.id.netdisk_upload_select_layout_listview);
		bottomBtn1 = (Button) findViewById(R.id.netdisk_upload_img_btn_1);
		bottomBtn2 = (Button) findViewById(R.id.netdisk_upload_img_btn_2);

		loadingLayout = (LinearLayout) findViewById(R.id.netdisk_upload_select_layout_loading);

		// The empty-result view reuses an error layout: its message is replaced and its retry
		// button hidden.
		tipView = findViewById(R.id.no_data_view_id);
		TextView tv = (TextView) findViewById(R.id.zalrelor_error_toast_id);
		tv.setText(R.string.zalrelor_netdisk_string_find_files_failed_null);
		View v = findViewById(R.id.zalrelor_error_retry_btn_id);
		v.setVisibility(View.GONE);

		// The second check overrides the first, so the path label stays visible only for the
		// all-files type and a path other than the virtual root.
		if (!"/NetdiskLocalRootPath".equalsIgnoreCase(currentPath)) {
			pathTextView.setVisibility(View.VISIBLE);
		}

		if (7 != fileType) {
			pathTextView.setVisibility(View.GONE);
		}
		
		pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));

		// Opens the server location picker with request code 1; its result arrives in
		// onActivityResult.
		bottomBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetDiskUploadSelectListActivity.this,
						NetDiskSelectUploadLocationListActivity.class);
				intent.putExtra("PATH", "/apps/酷云");
				startActivityForResult(intent, 1);
				overridePendingTransition(
						R.anim.zalrelor_cc_push_left_in_new,
						R.anim.zalrelor_cc_push_left_out_new);
			}
		});

		// The upload needs a network and a non-empty bean selection. The progress dialog shown
		// here is closed by the handler once the worker thread in uploadFileAsync posts its
		// message.
		bottomBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
					if (!selectedBeanList.isEmpty()) {
						DialogUtils.getInstance()
								.createProgressDialog(NetDiskUploadSelectListActivity.this,
										R.string.zalrelor_netdisk_toast_processing_task,
										false);
						uploadFileAsync(NetDiskUploadSelectListActivity.this,
								selectedBeanList);
						// Stores false under "is_downlaod_on_last_action" each time an upload
						// batch starts.
						SharedPreferenceUtils.setSettingItemBoolean(
								getApplicationContext(),
								"is_downlaod_on_last_action",
								false);
					} else {
						Toast.makeText(
								getApplicationContext(),
								R.string.zalrelor_netdisk_toast_msg_please_select_upload_file,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					DialogUtils.getInstance().showNetExceptionDialog(
							NetDiskUploadSelectListActivity.this);
				}
			}

		});

		customActionBar.setType(1);
		customActionBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToLast();
			}
		});

		customActionBar.setCenterLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleNavPopupWindow();
			}
		});

		// Toggles select-all and cancel-all by comparing the label text with the two strings. Both
		// branches clear the selection lists first, so cancel-all only has to reset checkedItems.
		customActionBar.setRightTextViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (data != null && !data.isEmpty()) {
					// fileTotal 0 means the listing has nothing selectable, so only a toast is
					// shown.
					if (0 != fileTotal) {
						if (null != selectedList) {
							selectedList.clear();
							selectedBeanList.clear();
						}

						if (getResources()
								.getString(
										R.string.zalrelor_netdisk_actionbar_text_2)
								.equals(customActionBar.getRightTextview()
										.toString())) {
							// Only plain files are selected. Missing files are skipped with one
							// toast for all of them, and files that already have a task of type 1
							// stay unchecked. For example, with 5 files, 1 missing and 1 queued, 3
							// are checked, the button shows 3 and the label still switches to
							// cancel-all.
							boolean isAddedFileError = false;
							int dataSize = data.size();
							for (int i = 0; i < dataSize; i++) {
								CommonFileInfoBean bean = data.get(i);
								if (null != bean
										&& 0 == bean
												.getItemType()
										&& 0 == bean
												.isDir()) {
									if (!FileUtils.isFileExist(bean
											.getLocalPath())) {
										isAddedFileError = true;
										continue;
									} else if (!NetDiskDataManager.getInstance().isTaskExist(getApplicationContext(), bean.getLocalPath(), 1)) {
										checkedItems.put(
												bean.getLocalPath(), true);
										selectedList
												.add(bean.getLocalPath());
										selectedBeanList.add(bean);
									}
								}
							}

							if (isAddedFileError) {
								Toast.makeText(
										getApplicationContext(),
										R.string.zalrelor_netdisk_toast_upload_file_error_unexist,
										Toast.LENGTH_SHORT).show();
							}
							refresh();

							customActionBar
									.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
							customActionBar
									.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
						} else if (getResources()
								.getString(
										R.string.zalrelor_netdisk_actionbar_text_3)
								.equals(customActionBar.getRightTextview()
										.toString())) {
							int dataSize = data.size();
							for (int i = 0; i < dataSize; i++) {
								CommonFileInfoBean bean = data.get(i);
								if (null != bean
										&& 0 == bean
												.getItemType()) {
									checkedItems.put(bean.getLocalPath(),
											false);
								}
							}
							refresh();

							customActionBar
									.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
							customActionBar
									.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
						}

						// The button shows the number of selected files, or the plain upload text
						// when the selection is empty.
						if (selectedList.size() == 0) {
							bottomBtn2
									.setText(getResources()
											.getString(
													R.string.zalrelor_netdisk_btn_text_upload));
						} else {
							bottomBtn2
									.setText(getResources()
											.getString(
													R.string.zalrelor_netdisk_btn_text_upload_1,
													selectedList.size()));
						}

					} else {
						Toast.makeText(
								getApplicationContext(),
								R.string.zalrelor_netdisk_toast_has_not_can_select_files,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		baseListView.setOnItemClickListener(new BaseListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickListItem(position);
			}
		});
		// The adapter shares the data list, so it shows new content after notifyDataSetChanged
		// without being handed a new list.
		mListAdapter = new BaseListViewAdapter(this, data);
		mListAdapter.setListView(baseListView);
		mListAdapter.setItemLayoutType(1);
		mListAdapter.setListType(3);
		mListAdapter.setOnItemImgButtonClickListener(new BaseListViewAdapter.OnItemImgButtonClickListener() {
			@Override
			public void onClick(View view, int position) {

			}
		});
		mListAdapter
				.setOnItemCheckedChangeListener(new BaseListViewAdapter.OnItemCheckedChangeListener() {
					@Override
					public void onCheckedChanged(int position, View view,
							boolean isChecked) {
						checkedChanged(position, isChecked);
					}
				});
		int dataSize = data.size();
		for (int i = 0; i < dataSize; i++) {
			CommonFileInfoBean bean = data.get(i);
			if (null != bean) {
				checkedItems.put(bean.getLocalPath(), false);
			}
		}
		mListAdapter.setCheckedItems(checkedItems);
		baseListView.setChoiceMode(2);
		baseListView.setAdapter(mListAdapter);

		baseListView
				.setOnItemLongClickListener(new BaseListView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});

		baseListView
				.setOnExitMultiChoiceModeListener(new BaseListView.OnExitMultiChoiceModeListener() {
					public boolean onExit() {
						return false;
					}
				});
		baseListView.setVisibility(View.VISIBLE);
		baseListView.requestFocus();
		// The list starts in multi-choice mode and cannot leave it; the long-click and exit
		// listeners above return false.
		enterMultiChoiceMode();

		baseListView.setLongClickable(false);
		baseListView.setCanExitEditMode(false);

		initNavPopupWindow();
		// The first load is launched from a plain thread. MyAsyncTask moves its view changes onto
		// the main thread with runOnUiThread and onPostExecute.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadLocalDataTask(NetDiskUploadSelectListActivity.this, currentPath, fileType);
			}
		}).start();
	}

	/**
	 * On a worker thread, each bean's server path is set to root + "/" + the name from
	 * FileUtils.getFileName; for example root "/apps/x" and "/sdcard/a.jpg" give "/apps/x/a.jpg".
	 * Each bean is converted to a task of type 1, all tasks are inserted in one batch, and the
	 * uploads are then requested. Only after that is the success message posted.
	 */
	public void uploadFileAsync(final Context context,
			final ArrayList<CommonFileInfoBean> selectList) {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<DownloadListFileInfoBean> batchList = new ArrayList<DownloadListFileInfoBean>();
				for (CommonFileInfoBean info : selectList) {
					info.setServerPath(targetServerPathRoot + "/"
							+ FileUtils.getFileName(info.getLocalPath()));

					DownloadListFileInfoBean download = BeanUtils
							.commonFileInfoBean2DownloadListFileInfoBean(
									info,
									1);
					batchList.add(download);
				}

				NetDiskDataManager.getInstance().insertTasks(
						context.getApplicationContext(), batchList);
				uploadFiles();
				handler.sendEmptyMessage(MESSAGE_UPLOAD_BATCH_FILE_SUCCESS);
			}
		}).start();
	}

	/**
	 * Can run on the upload worker thread. The network-policy warning is posted to the UI thread,
	 * but the upload requests are still made for every non-empty path in selectedList.
	 */
	final void uploadFiles() {
		try {
			if (null != selectedList) {
				if (selectedList.size() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							boolean isNetWorkAllowTransport = SystemUtils
									.isCanTransportData(getApplicationContext());
							if (!isNetWorkAllowTransport) {
								Toast.makeText(
										getApplicationContext(),
										R.string.zalrelor_netdisk_toast_net_not_allow,
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}

				for (String path : selectedList) {
					if (!TextUtils.isEmpty(path)) {
						Controller.getInstance().autoUploadFile(
								getApplicationContext(),path,
								targetServerPathRoot + "/"
										+ FileUtils.getFileName(path), null);
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the category popup once: 150dp wide (300px at density 2.0), with rows from a string
	 * array. Picking a row sets the title, fileType and path, then reloads.
	 */
	private void initNavPopupWindow() {
		LayoutInflater lInflater = getLayoutInflater();

		LinearLayout linearLayout = (LinearLayout) lInflater.inflate(
				R.layout.zalrelor_netdisk_popup_menu_layout, null);

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		navPopupWindow = new PopupWindow(linearLayout, (int) (150 * displaymetrics.density), LinearLayout.LayoutParams.WRAP_CONTENT);

		ListView lv = (ListView) linearLayout.findViewById(R.id.popup_menu_list);
		lv.setAdapter(ArrayAdapter.createFromResource(NetDiskUploadSelectListActivity.this,
		                R.array.zalrelor_netdisk_actionbar_navigation_menu_list_1, 
		                R.layout.zalrelor_netdisk_simple_spinner_dropdown_item));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				navPopupWindow.dismiss();
				String[] menuList = getResources().getStringArray(R.array.zalrelor_netdisk_actionbar_navigation_menu_list_1);
				customActionBar.setCenterText(menuList[position]);
				// Rows 0 to 3 are the categories 1 to 4 and row 4 is all files (7), as on the disk
				// home; a category is listed by type, all files from the local root.
				fileType = position < 4 ? position + 1 : 7;
				// An empty path makes MyAsyncTask list by type, while the virtual root path lists
				// the storage volumes.
				currentPath = 7 == fileType ? "/NetdiskLocalRootPath" : "";
				loadLocalDataTask(NetDiskUploadSelectListActivity.this, currentPath, fileType);
			}
		});

		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside close the popup.
		navPopupWindow.setBackgroundDrawable(
				getResources().getDrawable(R.drawable.zalrelor_netdisk_menu_right_up_bg));
		navPopupWindow.setFocusable(true);
		navPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * A tap on a directory clears the whole selection and, for folder entries, loads that folder.
	 * A tap on a file only switches the adapter to check-style refresh; checking itself arrives
	 * through checkedChanged.
	 */
	final void clickListItem(int position) {
		int size = data.size();
		// Positions at or past the end are ignored, for example a tap that lands while a reload is
		// shrinking the list.
		if (null == data || size <= 0 || position >= size) {
			return;
		}

		CommonFileInfoBean bean = data.get(position);
		if (null == bean) {
			return;
		}

		if (1 == bean.isDir()) {
			if (null != selectedList) {
				selectedList.clear();
				selectedBeanList.clear();
			}
			if (null != checkedItems) {
				checkedItems.clear();
			}
			if (null != mListAdapter) {
				mListAdapter
						.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
			}

			customActionBar
					.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
			customActionBar
					.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
			// Both loaders set fileType 0 on directories, so the category menu is disabled once a
			// folder is entered.
			if (0 == bean.getFileType()) {
				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
			} else {
				customActionBar.setCenterImageVisibility(true);
				customActionBar.setCenterLayoutCanClick(true);
			}

			if (bean.getFileType() == 0) {
				// The bean's parent becomes the back target. For example, entering "/sdcard/DCIM"
				// makes back load "/sdcard"; for volume entries the parent is the virtual root.
				currentPath = data.get(position).getLocalPath();
				parentPath = data.get(position).getParentPath();
				pathTextView.setVisibility(View.VISIBLE);
				pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));

				bottomBtn2.setText(getResources().getString(
						R.string.zalrelor_netdisk_btn_text_upload));
				loadLocalDataTask(this, currentPath, 0);
			}
		} else {
			if (null != mListAdapter) {
				mListAdapter
						.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
			}

			if (bean.getFileType() != 1 && bean.getFileType() != 2
					&& bean.getFileType() != 3 && bean.getFileType() != 5
					&& bean.getFileType() == 4) {
			}
		}
	}

	/**
	 * Handles a check box toggle on a file row. A missing file or one already queued as type 1
	 * gets a toast and a refresh; because checkedItems was not updated, the box is redrawn
	 * unchanged. Otherwise the map and both lists are updated without duplicates. For example,
	 * with fileTotal 3, checking the third file switches the label to cancel-all. A size above
	 * fileTotal leaves the label as it was.
	 */
	final void checkedChanged(int position, boolean isChecked) {
		if (position < data.size()) {
			// Runs on every toggle and redraws the whole list as well as resetting the category
			// title.
			enterMultiChoiceMode();
			CommonFileInfoBean bean = data.get(position);
			if (null != bean
					&& 0 == bean.getItemType()) {
				if (!FileUtils.isFileExist(bean.getLocalPath())) {
					Toast.makeText(
							getApplicationContext(),
							R.string.zalrelor_netdisk_toast_upload_file_error_unexist,
							Toast.LENGTH_SHORT).show();
					refresh();
				} else if (NetDiskDataManager.getInstance().isTaskExist(getApplicationContext(), bean.getLocalPath(), 1)){
					Toast.makeText(
							getApplicationContext(),
							R.string.zalrelor_netdisk_toast_msg_is_exist_task,
							Toast.LENGTH_SHORT).show();
					refresh();
				} else {
					checkedItems.put(bean.getLocalPath(), isChecked);
					if (isChecked) {
						if (!selectedList.contains(bean.getLocalPath())) {
							selectedList.add(bean.getLocalPath());
						}
						if (!selectedBeanList.contains(bean)) {
							selectedBeanList.add(bean);
						}
					} else {
						if (selectedList.contains(bean.getLocalPath())) {
							selectedList.remove(bean.getLocalPath());
						}
						if (selectedBeanList.contains(bean)) {
							selectedBeanList.remove(bean);
						}
					}

					if (selectedList.size() < fileTotal) {
						customActionBar
								.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
						customActionBar
								.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
					} else if (selectedList.size() == fileTotal) {
						customActionBar
								.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
						customActionBar
								.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
					}

					if (selectedList.size() == 0) {
						bottomBtn2
								.setText(getResources()
										.getString(
												R.string.zalrelor_netdisk_btn_text_upload));
					} else {
						bottomBtn2.setText(getResources().getString(
								R.string.zalrelor_netdisk_btn_text_upload_1,
								selectedList.size()));
					}
				}
			}
		}
	}

	/**
	 * Marks a row checked and updates the select-all label. Unlike checkedChanged, it adds nothing
	 * to selectedBeanList and does not check that the file exists or is already queued.
	 */
	private void checkedLongClickItem(int position) {
		if (position < data.size()) {
			CommonFileInfoBean bean = data.get(position);
			if (null != bean
					&& 0 == bean.getItemType()) {

				checkedItems.put(bean.getLocalPath(), true);
				if (!selectedList.contains(bean.getLocalPath())) {
					selectedList.add(bean.getLocalPath());
				}
				if (selectedList.size() < fileTotal) {
					customActionBar
							.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
					customActionBar
							.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
				} else if (selectedList.size() == fileTotal) {
					customActionBar
							.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
					customActionBar
							.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
				}
			}
		}
	}

	/**
	 * Clears the selection, then asynchronously loads parentPath as a plain folder (the virtual
	 * root lists the volumes) and computes the next back target. Volume roots point back to the
	 * virtual root, the virtual root to "", and any other folder to its file system parent. It
	 * does nothing when parentPath is empty.
	 */
	private void backToParentPath() {
		if (null != mListAdapter) {
			mListAdapter
					.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
		}

		if (null != selectedList) {
			selectedList.clear();
			selectedBeanList.clear();
		}
		if (null != checkedItems) {
			checkedItems.clear();
		}

		if (!TextUtils.isEmpty(parentPath)) {
			// The load only starts the task, so the label updates below run while the listing is
			// still loading.
			loadLocalDataTask(this, parentPath, 0);
			currentPath = parentPath;

			if (SystemUtils.SDCARD_PATH.equalsIgnoreCase(currentPath)
					|| "/udisk".equalsIgnoreCase(currentPath)
					|| "/mnt/sdcard2".equalsIgnoreCase(currentPath)) {
				parentPath = "/NetdiskLocalRootPath";

				pathTextView.setVisibility(View.VISIBLE);
				pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));

				bottomBtn2.setText(getResources().getString(
						R.string.zalrelor_netdisk_btn_text_upload));

				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
				customActionBar
						.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
				customActionBar
						.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
			} else if ("/NetdiskLocalRootPath".equalsIgnoreCase(currentPath)) {
				parentPath = "";
				pathTextView.setVisibility(View.GONE);
				pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));

				bottomBtn2.setText(getResources().getString(
						R.string.zalrelor_netdisk_btn_text_upload));

				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
				// At the virtual root the right action is hidden, since volume entries are not
				// selectable files.
				customActionBar.setRightImageVisibility(false);
			} else {
				parentPath = FileUtils.getParentPath(currentPath);
				pathTextView.setVisibility(View.VISIBLE);
				pathTextView.setText(FileUtils.getDisplayPath(getApplicationContext(), currentPath));

				bottomBtn2.setText(getResources().getString(
						R.string.zalrelor_netdisk_btn_text_upload));

				customActionBar.setCenterImageVisibility(false);
				customActionBar.setCenterLayoutCanClick(false);
				customActionBar
						.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
				customActionBar
						.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
			}

			setListChoiceMode();
		}
	}

	/**
	 * For any fileType other than 7, finish() is called first; the check below still runs in
	 * either case. The screen closes when it is at the virtual root with no parent, and otherwise
	 * steps up one level.
	 */
	final void backToLast() {
		if (7 == fileType) {
			if (FileUtils.isSDExist()) {
				Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		} else {
			this.finish();
		}

		if ("".equals(parentPath)
				&& "/NetdiskLocalRootPath".equalsIgnoreCase(currentPath)) {
			this.finish();
		} else {
			backToParentPath();
		}
	}

	/**
	 * "/NetdiskServerRoot" gets choice mode -1; every other path gets 2.
	 */
	private void setListChoiceMode() {
		if ("/NetdiskServerRoot".equalsIgnoreCase(currentPath)) {
			baseListView.setChoiceMode(-1);
		} else {
			baseListView.setChoiceMode(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks up the folder tree instead of closing the screen. Other keys get the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			backToLast();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drops the menu under the action bar's navigation area, or closes it if it is already open.
	 */
	final void toggleNavPopupWindow() {
		if (navPopupWindow != null) {
			if (navPopupWindow.isShowing()) {
				navPopupWindow.dismiss();
			} else {
				navPopupWindow.showAsDropDown(customActionBar.getNavigationLayout());
			}
		}
	}

	/**
	 * Turns on check mode in the list and adapter and redraws everything. The title is set from
	 * fileType; for 0 it is left unchanged.
	 */
	private void enterMultiChoiceMode() {
		if (null != baseListView) {
			baseListView.setItemLongClick(true);
		}

		if (null != mListAdapter) {
			mListAdapter.setLongClickMode(true);
			mListAdapter.notifyDataSetChanged();
		}
		customActionBar.switchMultipleChoiceMode(true);

		// For 1 to 4 the title is the category name; for 7 it is the all-files label run through
		// getDisplayPath.
		if (1 == fileType) {
			customActionBar
					.setCenterText(R.string.zalrelor_netdisk_category_picture);
		} else if (2 == fileType) {
			customActionBar
					.setCenterText(R.string.zalrelor_netdisk_category_music);
		} else if (3 == fileType) {
			customActionBar
					.setCenterText(R.string.zalrelor_netdisk_category_video);
		} else if (4 == fileType) {
			customActionBar
					.setCenterText(R.string.zalrelor_netdisk_category_document);
		} else if (7 == fileType) {
			customActionBar.setCenterText(FileUtils.getDisplayPath(
					getApplicationContext(),
					getResources().getString(R.string.zalrelor_netdisk_category_all)));
		}
	}

	/**
	 * Clears selectedList and the adapter's checked state and resets the label to select-all;
	 * selectedBeanList is left as it is.
	 */
	private void exitMultiChoiceMode() {
		if (null != selectedList) {
			selectedList.clear();
		}

		if (null != baseListView) {
			baseListView.setItemLongClick(false);
		}
		if (null != mListAdapter) {
			mListAdapter.setLongClickMode(false);
			mListAdapter.clearCheckedItems();
			mListAdapter.notifyDataSetChanged();
		}
		customActionBar.switchMultipleChoiceMode2(false);
		customActionBar
				.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
		customActionBar
				.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
	}

	/**
	 * Also closes the loading state that doInBackground opened, by showing the list and hiding the
	 * spinner.
	 */
	final void refresh() {
		if (null != mListAdapter) {
			mListAdapter.notifyDataSetChanged();
		}

		if (null != baseListView && View.GONE == baseListView.getVisibility()) {
			baseListView.setVisibility(View.VISIBLE);
		}

		if (null != loadingLayout) {
			loadingLayout.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Sets the lists to null after clearing them, so any later access must check for null first,
	 * as onPostExecute does.
	 */
	private void releaseMemory() {
		if (null != mListAdapter) {
			mListAdapter.clearData();
			mListAdapter = null;
		}

		if (null != data) {
			data.clear();
			data = null;
		}
		if (null != selectedList) {
			selectedList.clear();
			selectedList = null;
		}

		if (null != selectedBeanList) {
			selectedBeanList.clear();
			selectedBeanList = null;
		}

		if (null != checkedItems) {
			checkedItems.clear();
			checkedItems = null;
		}
	}

	/**
	 * Each load is one task. Its fileType field shadows the activity's, so the loader uses the
	 * value passed in rather than whatever the field holds later.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String path = "";
		int fileType = 0;
		Context context;

		public MyAsyncTask(Context context, String path, int fileType) {
			this.path = path;
			this.fileType = fileType;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground runs off the main thread, so the view changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					baseListView.setVisibility(View.GONE);
					loadingLayout.setVisibility(LinearLayout.VISIBLE);
				}
			});

			// An empty or null path selects type listing; any other path, including the virtual
			// root, is listed as a folder.
			if (TextUtils.isEmpty(path)) {
				loadDataFromLocalByType(context, fileType);
			} else {
				loadDataFromLocalByPath(context, path);
			}

			return null;
		}

		/**
		 * The list becomes visible only here, on the main thread, by copying tempData into data.
		 * AsyncTask skips onPostExecute for a cancelled task, so a superseded load does not
		 * overwrite data.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (null != data) {
				data.clear();
				data.addAll(tempData);
			}
			if (null != tempData) {
				tempData.clear();
			}
			refresh();
		}
	}

	private MyAsyncTask myAsyncTask;

	/**
	 * Cancels any previous task so that at most one load is tracked at a time. If the executor
	 * rejects the task, the error is logged and the list keeps its old content.
	 */
	final void loadLocalDataTask(Context context, String path, int fileType) {
		try {
			if (null != myAsyncTask) {
				myAsyncTask.cancel(true);
				myAsyncTask = null;
			}

			myAsyncTask = new MyAsyncTask(context, path, fileType);
			myAsyncTask.execute();

		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills tempData with FileUtils.getWantedFiles results for a category, drops names starting
	 * with "." and sorts them. An empty result shows the tip view; a null result leaves tempData
	 * empty and fileTotal unchanged.
	 */
	private void loadDataFromLocalByType(Context context, int fileType) {
		try {
			if (null != tempData) {
				tempData.clear();
			}

			// If the returned list is not an ArrayList, the cast throws; the catch below logs it
			// and leaves tempData empty.
			ArrayList<File> fileList = (ArrayList<File>) FileUtils.getWantedFiles(context,
					fileType);
			if (fileList != null && fileList.size() == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NetDiskUploadSelectListActivity.this.tipView.setVisibility(View.VISIBLE);
					}
				});
			} else if (fileList != null) {
				for (File file : fileList) {
					CommonFileInfoBean bean = new CommonFileInfoBean();
					bean.setFileName(file.getName());
					bean.setLocalPath(file.getAbsolutePath());
					bean.setParentPath(file.getParent());
					bean.setIsDir(file.isDirectory() ? 1
							: 0);
					if (file.isDirectory()) {
						bean.setFileType(0);
					} else {
						bean.setFileSize(file.length());
						bean.setFileType(FileType.getInstance()
								.getMIMETypeInt(file.getPath()));
					}

					if (!bean.getFileName().startsWith(".")) {
						tempData.add(bean);
					}
				}

				SortUtils.getInstance().sort(tempData);
				// This count includes any directories the category listing returns.
				fileTotal = tempData.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The virtual root branch lists up to four available volumes in a fixed order: external SD,
	 * second SD, primary SD, then USB disk. If none is found, a toast is shown. That branch leaves
	 * fileTotal unchanged, while the folder branch recounts it.
	 */
	private void loadDataFromLocalByPath(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			if (null != tempData) {
				tempData.clear();
			}

			if (path.equalsIgnoreCase("/NetdiskLocalRootPath")) {
				if (FileUtils.isPathAvailable("/mnt/sdcard/external_sd/")) {
					CommonFileInfoBean bean = new CommonFileInfoBean();
					bean.setFileName(getResources()
							.getString(
									R.string.zalrelor_netdisk_textview_external_sd_card));
					bean.setLocalPath("/mnt/sdcard/external_sd/");
					bean.setParentPath("/NetdiskLocalRootPath");
					bean.setIsDir(1);
					bean.setFileType(0);
					tempData.add(bean);
				}
				if (FileUtils.isPathAvailable("/mnt/sdcard2/")) {
					CommonFileInfoBean bean = new CommonFileInfoBean();
					bean.setFileName(getResources()
							.getString(
									R.string.zalrelor_netdisk_textview_sd_card_2));
					bean.setLocalPath("/mnt/sdcard2/");
					bean.setParentPath("/NetdiskLocalRootPath");
					bean.setIsDir(1);
					bean.setFileType(0);
					tempData.add(bean);
				}
				if (FileUtils.isSDExist()) {
					CommonFileInfoBean bean = new CommonFileInfoBean();
					bean.setFileName(getResources()
							.getString(
									R.string.zalrelor_netdisk_textview_sd_card));
					bean.setLocalPath(SystemUtils.SDCARD_PATH);
					bean.setParentPath("/NetdiskLocalRootPath");
					bean.setIsDir(1);
					bean.setFileType(0);
					tempData.add(bean);
				}

				if (FileUtils.canWriteUdisk()) {
					CommonFileInfoBean bean = new CommonFileInfoBean();
					bean.setFileName(getResources()
							.getString(
									R.string.zalrelor_netdisk_textview_udisk));
					bean.setLocalPath("/udisk");
					bean.setParentPath("/NetdiskLocalRootPath");
					bean.setIsDir(1);
					bean.setFileType(0);
					tempData.add(bean);
				}

				// The toast goes through runOnUiThread because this runs on the task's worker
				// thread.
				if (tempData.isEmpty()) {
					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										R.string.zalrelor_netdisk_toast_msg_no_sdcard,
										Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Folders come first and then files, each group sorted separately. For example,
				// "DCIM", "a.txt", "README" and ".nomedia" give DCIM then a.txt, with fileTotal 1.
				ArrayList<CommonFileInfoBean> datas = new ArrayList<CommonFileInfoBean>();
				ArrayList<CommonFileInfoBean> dirs = new ArrayList<CommonFileInfoBean>();
				ArrayList<CommonFileInfoBean> files = new ArrayList<CommonFileInfoBean>();

				File f;
				ArrayList<File> fileList = new ArrayList<File>();
				fileList.addAll(FileUtils.getCurrentFiles(context, path));
				for (Iterator<File> itr = fileList.iterator(); itr.hasNext();) {
					f = itr.next();
					CommonFileInfoBean bean = new CommonFileInfoBean();
					bean.setFileName(f.getName());
					bean.setLocalPath(f.getAbsolutePath());
					bean.setParentPath(f.getParent());
					bean.setIsDir(f.isDirectory() ? 1
							: 0);
					if (f.isDirectory()) {
						bean.setFileType(0);
					} else {
						bean.setFileSize(f.length());
						bean.setFileType(FileType.getInstance()
								.getMIMETypeInt(f.getPath()));
					}

					if (!bean.getFileName().startsWith(".")) {
						if (1 == bean.isDir()) {
							dirs.add(bean);
						} else {
							// only files with an extension are listed
							if (0 == bean.isDir()) {
								if (bean.getFileName().contains(".")) {
									files.add(bean);
								}
							}
						}
					}
				}

				SortUtils.getInstance().sort(dirs);
				SortUtils.getInstance().sort(files);

				datas.addAll(dirs);
				datas.addAll(files);
				tempData.addAll(datas);
				// Only files are counted, because folders cannot be checked; select-all is
				// compared against this number.
				fileTotal = files.size();
			}
		}
	}
}
