/*
 * Shows the device's image folders in a grid and lets the user tick the ones to select, then
 * returns the ticked folder names to the caller. init wires the action bar, grid and adapter, then
 * starts MyAsyncTask. On a background thread the task turns the folder map from ImageFileUtils
 * into entries in tempData, pre-ticking those whose name is in currentPaths. currentPaths comes
 * from the saved "backup-path-photo" value once "backup-set-photo" is "yes", or from preset names
 * otherwise. onPostExecute copies tempData into data, which the adapter and click handler read.
 * finish packs currentPaths and the isSave flag into the result.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.ImageFolderBean;
import com.zalrelor.android.netdisk.internet.ImageFilesAsyncLoader;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.view.CustomActionBar;
import com.zalrelor.android.netdisk.view.GridViewItem;
import com.zalrelor.android.netdisk.view.GridViewItemImgFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class FolderSelectActivity extends SyncBaseActivity {

	/**
	 * Folder map from ImageFileUtils, filled on the load thread and turned one entry per folder
	 * into tempData.
	 */
	private HashMap<String, ImageFolderBean> imageFolderMap = null;
	private ImgFolderAdapter mListAdapter;
	/**
	 * Entries the grid shows, replaced as a whole from tempData on the UI thread; fileType 1 marks
	 * a ticked folder, 0 an unticked one.
	 */
	ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
	/**
	 * Built on the load thread so that data is only swapped once loading is done.
	 */
	private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();
	LinearLayout loadingLayout;
	private MyAsyncTask myAsyncTask;
	private View tipView;
	/**
	 * Names of ticked folders in the order they were added; getPath joins them for the result and
	 * a click adds or removes one.
	 */
	private List<String> currentPaths = new ArrayList<String>();
	/**
	 * Becomes true when the "backup-set-photo" setting reads "yes"; while false, a valid click
	 * writes that setting.
	 */
	private boolean isUserSet = false;
	private CustomActionBar customActionBar;

	/**
	 * Set by any valid folder toggle and returned as the "save" extra.
	 */
	private boolean isSave = false;
	/**
	 * Preset folder names matched during loading; when non-empty, onPostExecute shows them in a
	 * toast.
	 */
	private String defaultFolder = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_upload_img_folder_layout);
		init();
		// The returned map is not kept here; loadDataFromLocalByPath calls this again on the load
		// thread and keeps its map.
		ImageFileUtils.getInstance().getImageFoldersAndUpdate(
				getApplicationContext(), true);
		setStatusBarTransparent();

	}

	/**
	 * On API 19 and up the content is laid out under a translucent status bar, so the action bar
	 * is made 72dp tall and its inner layout pushed down 24dp. Needs customActionBar, which init
	 * sets before this runs.
	 */
	private void setStatusBarTransparent() {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) customActionBar
					.getLayoutParams();
			lp.height = DensityUtil.dip2px(getApplicationContext(), 72);
			customActionBar.setLayoutParams(lp);
			RelativeLayout relativelayout = (RelativeLayout)customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) relativelayout.getLayoutParams();
			rp.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);
			relativelayout.setLayoutParams(rp);
		}
	}

	@Override
	protected void onDestroy() {
		// The load is cancelled, then the adapter and the lists a running load is not still
		// filling are cleared before the image cursor is closed.
		if (myAsyncTask != null) {
			myAsyncTask.cancel(true);
		}
		releaseMemory();
		ImageFileUtils.getInstance().closeCursor(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public void finish() {
		// "path" holds each ticked name followed by "#w#d#", for example "Camera#w#d#Photo#w#d#".
		// The result is RESULT_OK on every exit, including leaving after the warning.
		Intent i = new Intent();
		i.putExtra("path", getPath());
		if (isSave) {
			i.putExtra("save", true);
		} else {
			i.putExtra("save", false);
		}
		setResult(RESULT_OK, i);
		super.finish();
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
				R.anim.zalrelor_cc_push_left_out_new);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backToLast so the warning can be shown. Other keys go to the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			backToLast();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	GridView baseGridView;

	private void init() {
		customActionBar = (CustomActionBar) this
				.findViewById(R.id.netdisk_upload_img_folder_layout_customActionBar);
		baseGridView = (GridView) this
				.findViewById(R.id.netdisk_upload_img_folder_layout_gridView);
		loadingLayout = (LinearLayout) this
				.findViewById(R.id.netdisk_upload_img_folder_layout_loading);
		tipView = this.findViewById(R.id.no_data_view_id);
		TextView toastTextView = (TextView) this
				.findViewById(R.id.zalrelor_error_toast_id);
		toastTextView.setText(R.string.zalrelor_netdisk_tip_no_img);
		View errorBtn = this
				.findViewById(R.id.zalrelor_error_retry_btn_id);
		errorBtn.setVisibility(View.GONE);
		View bottom = this
				.findViewById(R.id.netdisk_upload_img_folder_layout_bottom_layout);
		bottom.setVisibility(View.GONE);

		// The left layout of the bar acts as Back, and the centre shows only the title and cannot
		// be clicked.
		customActionBar.setType(1);
		customActionBar
				.setLeftLayoutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backToLast();
					}
				});
		customActionBar.setCenterText(R.string.zalrelor_netdisk_dir_select);
		customActionBar.setCenterImageVisibility(false);
		customActionBar.setCenterLayoutCanClick(false);

		baseGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The view's state before toggling decides the new state; it is handed to
						// clickListItem first and then applied to the view.
						GridViewItemImgFolder item = (GridViewItemImgFolder) view;
						clickListItem(position, !item.isChecked());
						item.setChecked(!item.isChecked());
					}
				});

		mListAdapter = new ImgFolderAdapter(getApplicationContext());
		baseGridView.setAdapter(mListAdapter);
		baseGridView.setLongClickable(false);
		baseGridView.requestFocus();

		// The path is only checked to be non-empty before loading; each entry also gets it as its
		// parent path.
		loadLocalDataTask("/NetdiskLocalImgRoot");
	}

	private void releaseMemory() {
		// While the task runs, the load thread may still be writing imageFolderMap and tempData,
		// so those are left alone; data and the loader cache are cleared either way.
		boolean loading = myAsyncTask != null
				&& myAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
		this.customActionBar = null;
		if (mListAdapter != null) {
			this.mListAdapter.clearData();
		}

		if (!loading && this.imageFolderMap != null) {
			this.imageFolderMap.clear();
		}
		if (this.data != null) {
			this.data.clear();
		}
		if (!loading && this.tempData != null) {
			this.tempData.clear();
		}
	}

	/**
	 * In the dialog, "continue" (onEnsure) does nothing and keeps the screen open, while "exit"
	 * (onCancel) finishes.
	 */
	final void backToLast() {
		if (isShowWarnningDialog()) {
			showCommonDialog(getString(R.string.zalrelor_sweet_hints),
					getString(R.string.zalrelor_select_pic_folder),
					getString(R.string.zalrelor_continue),
					getString(R.string.zalrelor_exit),
					new DialogProcessCallBack() {
						@Override
						public void onEnsure() {
						}

						@Override
						public void onCancel() {
							finish();
						}
					});
		} else {
			finish();
		}
	}

	/**
	 * Whether to warn before leaving.
	 * 
	 * @return true if folders are listed but none of them is selected
	 */
	private boolean isShowWarnningDialog() {
		boolean ret = false;
		if (null != data && data.size() > 0) {
			ret = true;
			// For example, three listed folders all at 0 give true, any one at 1 gives false, and
			// an empty list gives false.
			for (CommonFileInfoBean bean : data) {
				if ((bean.getFileType() == 1)) {
					ret = false;
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Every name gets a trailing separator, and an empty list yields "". The separator is the one
	 * loadDataFromLocalByPath splits "backup-path-photo" on.
	 */
	private String getPath() {
		StringBuilder builder = new StringBuilder();
		if (null != currentPaths) {
			for (String path : currentPaths) {
				builder.append(path).append("#w#d#");
			}
		}
		return builder.toString();
	}

	final void clickListItem(int position, boolean isChecked) {
		int size = data.size();
		// Only an in-range directory entry with a non-empty name changes state.
		if (size > 0 && position < size) {
			CommonFileInfoBean info = data.get(position);
			if (info != null && 1 == info.isDir()
					&& info.getFileName() != null
					&& !"".equals(info.getFileName())) {
				if (isChecked) {
					info.setFileType(1);
					currentPaths.add(info.getFileName());
				} else {
					info.setFileType(0);
					currentPaths.remove(info.getFileName());
				}
				isSave = true;
				// Writing "yes" here means a later load takes its selection from
				// "backup-path-photo" rather than the preset names.
				if (!isUserSet) {
					SyncAgent.getInstance(getApplicationContext())
							.setUserConfigurerValue(
									"backup-set-photo", "yes");
				}
			}
		}
	}

	/**
	 * Called from onPostExecute on the UI thread; hides the spinner and shows the empty tip when
	 * no folder was found.
	 */
	private void refresh() {
		if (null != this.mListAdapter) {
			this.mListAdapter.notifyDataSetChanged();
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (null != data) {
			if (data.isEmpty()) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 手机图片请求
	 * 
	 * @param path
	 */
	private void loadLocalDataTask(String path) {
		try {
			// A running task is cancelled before a new one starts. Errors from execute are only
			// printed.
			if (myAsyncTask != null) {
				myAsyncTask.cancel(true);
				myAsyncTask = null;
			}
			myAsyncTask = new MyAsyncTask(path);
			myAsyncTask.execute();
		} catch (RejectedExecutionException ex) {
			ex.printStackTrace();
		} catch (NoClassDefFoundError error) {
			error.printStackTrace();
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		String path = "";

		public MyAsyncTask(String path) {
			this.path = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so the spinner is shown by posting to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			});

			if (!TextUtils.isEmpty(path)) {
				loadDataFromLocalByPath(path);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On the UI thread the finished tempData is copied into data and then emptied, so the
			// adapter only sees complete results.
			if (null != data) {
				data.clear();
				data.addAll(tempData);
			}
			if (tempData != null)
				tempData.clear();
			if (!"".equals(defaultFolder)) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.zalrelor_pic_defalut_folder)
								+ defaultFolder, Toast.LENGTH_LONG).show();
			}
			refresh();
		}

	}

	/**
	 * 加载手机图片
	 */
	private void loadDataFromLocalByPath(final String path) {
		// Runs on the load thread and fills tempData and defaultFolder for onPostExecute.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (tempData != null) {
			tempData.clear();
		}

		defaultFolder = "";

		String photoStr = SyncAgent.getInstance(getApplicationContext())
				.getUserConfigurerValue("backup-set-photo", "");
		if (photoStr != null && photoStr.equals("yes")) {
			isUserSet = true;
		}
		if (isUserSet) {
			String backupPaths = SyncAgent
					.getInstance(getApplicationContext())
					.getUserConfigurerValue("backup-path-photo",
							"");

			// 读取已保存的已选择文件夹名
			if (backupPaths != null && !"".equals(backupPaths)) {
				// "Camera#w#d#Photo#w#d#" splits into "Camera" and "Photo"; split drops trailing
				// empty pieces, and any inner empty piece is skipped below.
				String[] paths = backupPaths.split("#w#d#");
				if (paths != null) {
					for (String p : paths) {
						if (p != null && !p.equals("")) {
							currentPaths.add(p);
						}
					}
				}
			}

		} else {
			// 默认选中网盘空间预设的手机图片文件夹
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_myphoto"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_camera"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_mycamera"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_camera_2"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_photo_2"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_photo_3"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_photo_4"));
			currentPaths.add(ResUtil.getStringByName(getApplicationContext(),
					"R.string.zalrelor_photo"));
		}

		imageFolderMap = ImageFileUtils.getInstance()
				.getImageFoldersAndUpdate(getApplicationContext(), true);

		// Each folder becomes an unticked directory entry whose local path holds the bucket id and
		// which keeps its folder bean for the count and thumbnail.
		for (Map.Entry<String, ImageFolderBean> item : imageFolderMap.entrySet()) {
			CommonFileInfoBean info = new CommonFileInfoBean();
			info.setFileName(item.getValue().getFolderName());
			info.setLocalPath(item.getValue().getBucketId());
			info.setImageFolderBean(item.getValue());
			info.setParentPath("/NetdiskLocalImgRoot");
			info.setIsDir(1);
			info.setFileType(0);

			// 当前用户设置过 选中的文件夹
			if (currentPaths != null && currentPaths.size() > 0) {
				// Trace: with currentPaths [Camera, Photo] and no user setting, folder "Camera" is
				// ticked and defaultFolder becomes "Camera"; a later "Photo" makes it "Camera,
				// Photo".
				for (int i = 0; i < currentPaths.size(); i++) {
					if (!"".equals(currentPaths.get(i))
							&& currentPaths.get(i).equals(info.getFileName())) {
						info.setFileType(1);
						if (!isUserSet) {
							// Names are appended separated by ", " (preset names such as "Camera 2"
							// hold spaces). This is filled only for preset defaults, not for a user's
							// saved choice, and is shown in the toast after loading.
							if (!"".equals(defaultFolder)) {
								defaultFolder += ", ";
							}
							defaultFolder += info.getFileName();
						}
						// Stops at the first match, so a name listed twice adds to defaultFolder
						// only once.
						break;
					}
				}
			}
			tempData.add(info);
		}

	}

	/**
	 * Reads the activity's data list directly; items and ids are just positions. Thumbnails load
	 * asynchronously and are matched back to a cell by the tag path+position.
	 */
	class ImgFolderAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		private ImageFilesAsyncLoader imageFilesAsyncLoader;

		public ImgFolderAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageFilesAsyncLoader = new ImageFilesAsyncLoader(context);
		}

		@Override
		public int getCount() {
			return (null != data ? data.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommonFileInfoBean infoBean = null;
			if (data != null && position < data.size()) {
				infoBean = data.get(position);
			}

			View view = null;
			// A recycled view is reused only when it is a GridViewItem; it is then cast to
			// GridViewItemImgFolder.
			if (null != convertView && convertView instanceof GridViewItem) {
				view = convertView;
			} else {
				view = mInflater
						.inflate(
								R.layout.zalrelor_netdisk_gridview_item_layout_img_folder,
								parent, false);
			}

			GridViewItemImgFolder item = (GridViewItemImgFolder) view;

			if (!TextUtils.isEmpty(infoBean.getServerPath())) {
				// Set first to server or local path plus position; loadImageFromLocal sets it
				// again to local path plus position when the local path is non-empty.
				item.getImageView().setTag(infoBean.getServerPath() + position);
			} else {
				item.getImageView().setTag(infoBean.getLocalPath() + position);
			}

			if (infoBean != null) {
				if (infoBean.getFileType() == 1) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}

				item.getTextViewLeft().setText(infoBean.getFileName());

				// The right text shows the folder's image count from its folder bean.
				item.getTextViewRight().setText(
						String.valueOf(infoBean.getImageFolderBean()
								.getCount()));
				loadImageFromLocal(infoBean, item.getImageView(), position);

			}
			return view;
		}

		private void loadImageFromLocal(CommonFileInfoBean management,
				ImageView imageView, int position) {
			final String path = management.getLocalPath();
			if (!TextUtils.isEmpty(path)) {
				try {
					// If this cell is reused for another position, its tag changes, so the lookup
					// in the callback below finds nothing and the bitmap is not applied.
					imageView.setTag(path + position); 
					if (1 == management.isDir()) {
						imageFilesAsyncLoader.loadFolderThumbImage(mContext,
								path, management.getImageFolderBean(),
								position, new ImageFilesAsyncLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap bitmap,
											String path, int position) {
										// The position is checked against data because data may
										// have been cleared or reloaded before the image arrives.
										if (null != data
												&& position < data.size()) {
											ImageView image = (ImageView) baseGridView
													.findViewWithTag(path
															+ position);
											if (image != null && bitmap != null
													&& !bitmap.isRecycled()) {
												image.setImageBitmap(bitmap);
											}
										}
									}
								});
					}
				} catch (OutOfMemoryError error) {

				}
			}
		}

		/**
		 * Called from releaseMemory; requests garbage collection, then has the loader clear its
		 * data.
		 */
		public void clearData() {
			System.gc();
			if (imageFilesAsyncLoader != null)
				imageFilesAsyncLoader.clearData();
		}

	}

}
