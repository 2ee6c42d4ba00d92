/*
 * Shows the device's image folders as a grid of tiles and opens a folder's image screen when a
 * tile is tapped. On creation the views are wired up and a background task asks ImageFileUtils for
 * a map of folders. It turns each entry into a directory-type CommonFileInfoBean in tempData, then
 * on the UI thread copies tempData into data and refreshes the grid. The inner adapter reads data
 * directly, and folder thumbnails arrive through ImageFilesAsyncLoader callbacks that find their
 * grid view by a tag of path plus position. When the image screen returns with an upload flag,
 * this screen finishes too.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.ImageFolderBean;
import com.zalrelor.android.netdisk.internet.ImageFilesAsyncLoader;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.view.CustomActionBar;
import com.zalrelor.android.netdisk.view.GridViewItem;
import com.zalrelor.android.netdisk.view.GridViewItemImgFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * 
 * 图片目录界面
 *
 */
public class NetDiskUploadImgFolderActivity extends Activity {

	private CustomActionBar customActionBar;
	GridView baseGridView;
	LinearLayout loadingLayout;
	private ImgFolderAdapter mListAdapter;

	private MyAsyncTask myAsyncTask;
	private String parentPath = "";
	/**
	 * Starts at the virtual root and is replaced by the tapped folder's local path, which holds
	 * the folder's bucket id (see loadDataFromLocalByPath).
	 */
	private String currentPath = "/NetdiskLocalImgRoot";

	private View tipView;

	/**
	 * Assigned on the background thread by loadDataFromLocalByPath and only read there.
	 */
	private HashMap<String, ImageFolderBean> imageFolderMap = null;

	/**
	 * data is what the adapter shows and is changed only in onPostExecute on the UI thread.
	 * tempData is filled off the UI thread, so the grid never sees a half-built list.
	 */
	ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
	private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();

	private float density;

	Handler mHandler = new Handler() {
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_upload_img_folder_layout);
		init();
		// The returned map is discarded here; the background task calls the same method again and
		// uses the map it gets back.
		ImageFileUtils.getInstance().getImageFoldersAndUpdate(getApplicationContext(), true);
		setStatusBarTransparent();
	}

	private void setStatusBarTransparent() {
		// On API 19 and later the status bar turns translucent and content draws beneath it. The
		// action bar is therefore grown to 72dp and its inner bar pushed down by a 24dp top
		// margin. This needs customActionBar to be set, which is why onCreate calls init first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// The casts rely on the action bar's parent being a LinearLayout and its inner bar
			// sitting in a RelativeLayout, as the layout files define them.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customActionBar.getLayoutParams();
			params.height = DensityUtil.dip2px(getApplicationContext(), 72);
			customActionBar.setLayoutParams(params);

			RelativeLayout linearLayout = (RelativeLayout) customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
			RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			rlParam.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);
			linearLayout.setLayoutParams(rlParam);
		}
	}

	@Override
	protected void onDestroy() {
		// The image cursor is closed only while NetDiskUploadImgActivity.isUploadActivityExist is
		// false.
		releaseMemory();
		if (!NetDiskUploadImgActivity.isUploadActivityExist) {
			ImageFileUtils.getInstance().closeCursor(this);
		}
		super.onDestroy();

	}

	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish so every exit path, including the back key, the action bar and
		// the upload result, uses the same slide animation.
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and finishes the screen; other keys get the default handling.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			backToLast();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one clickListItem uses. Only an OK result carrying UPLOAD=true
		// closes this screen as well, so a plain return from the image screen leaves the folder
		// list open.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("UPLOAD", false)) {
					finish();
				}
			}
		}
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		customActionBar = (CustomActionBar) findViewById(R.id.netdisk_upload_img_folder_layout_customActionBar);
		baseGridView = (GridView) findViewById(R.id.netdisk_upload_img_folder_layout_gridView);
		loadingLayout = (LinearLayout) findViewById(R.id.netdisk_upload_img_folder_layout_loading);
		
		tipView = findViewById(R.id.no_data_view_id);
		TextView tipText = ((TextView) findViewById(R.id.zalrelor_error_toast_id));
		tipText.setText(R.string.zalrelor_netdisk_tip_no_img);
		findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.GONE);
		findViewById(R.id.netdisk_upload_img_folder_layout_bottom_layout).setVisibility(View.GONE);
		customActionBar.setType(1);
		customActionBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToLast();
			}
		});
		customActionBar.setCenterText(R.string.zalrelor_netdisk_category_picture);
		customActionBar.setCenterImageVisibility(false);
		customActionBar.setCenterLayoutCanClick(false);
		baseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickListItem(position);
			}
		});
		mListAdapter = new ImgFolderAdapter(this);
		baseGridView.setAdapter(mListAdapter);
		baseGridView.setLongClickable(false);
		baseGridView.requestFocus();

		// The path only has to be non-empty; loadDataFromLocalByPath does not use its value beyond
		// that check.
		loadLocalDataTask("/NetdiskLocalImgRoot");
	}

	/**
	 * Runs from onDestroy and drops the action bar reference before the adapter's loader is
	 * cleared.
	 */
	private void releaseMemory() {
		customActionBar = null;
		if (mListAdapter != null) {
			mListAdapter.clearData();
		}
	}

	final void backToLast() {
		finish();
	}

	/**
	 * Taps outside data are ignored: with 3 folders, position 3 fails the size check. Null beans
	 * are skipped, and only beans with isDir() equal to 1 open NetDiskUploadImgActivity, which
	 * receives the folder path as CURRENT_PATH.
	 */
	final void clickListItem(int position) {
		int size = data.size();
		if (size > 0 && position < size) {
			CommonFileInfoBean fileInfoBean = data.get(position);
			if (fileInfoBean==null) {
				return;
			}
			if (1 == fileInfoBean.isDir()) {
				currentPath = data.get(position).getLocalPath();
				Intent intent = new Intent(NetDiskUploadImgFolderActivity.this, NetDiskUploadImgActivity.class);
				intent.putExtra("CURRENT_PATH", currentPath);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
			}
		}
	}

	/**
	 * Called on the UI thread after each load. It hides the loading spinner and shows the no-image
	 * tip only when data ended up empty.
	 */
	private void refresh() {
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (data != null) {
			if (data.isEmpty()) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载本地文件
	 */
	private void loadLocalDataTask(String path) {
		try {
			// A running task is cancelled before a new one starts. If execution is rejected or the
			// class is missing, the error is only logged and the grid stays empty.
			if (myAsyncTask != null) {
				myAsyncTask.cancel(true);
				myAsyncTask = null;
			}
			myAsyncTask = new MyAsyncTask(path);
			myAsyncTask.execute();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the path only for the emptiness check in doInBackground.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String path = "";

		public MyAsyncTask(String path) {
			this.path = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so the spinner is shown by posting to the UI
			// thread.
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
			// The new list becomes visible to the adapter only here, after which the buffer is
			// emptied for the next load.
			if (data != null) {
				data.clear();
				data.addAll(tempData);
			}
			if (tempData != null) {
				tempData.clear();
			}
			refresh();
		}
	}

	private void loadDataFromLocalByPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (tempData != null) {
				tempData.clear();
			}

			// Each map entry becomes one folder bean with file type 0 and the virtual root as
			// parent. Because the map is a HashMap, the grid order follows its unspecified
			// iteration order.
			imageFolderMap = ImageFileUtils.getInstance().getImageFoldersAndUpdate(getApplicationContext(), true);
			for (Map.Entry<String, ImageFolderBean> entry : imageFolderMap.entrySet()) {
				CommonFileInfoBean bean = new CommonFileInfoBean();
				bean.setFileName(entry.getValue().getFolderName());
				bean.setLocalPath(entry.getValue().getBucketId());
				bean.setImageFolderBean(entry.getValue());
				bean.setParentPath("/NetdiskLocalImgRoot");
				bean.setIsDir(1);
				bean.setFileType(0);
				tempData.add(bean);
			}
		}
	}

	class ImgFolderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ImageFilesAsyncLoader imageFilesAsyncLoader;

		private Context mContext;

		public ImgFolderAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageFilesAsyncLoader = new ImageFilesAsyncLoader(context);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; callers read data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommonFileInfoBean bean = null;
			if (data != null && position < data.size()) {
				bean = data.get(position);
			}

			View v = convertView;
			// Any recycled GridViewItem is reused, otherwise a new view is inflated. The cast
			// below relies on the inflated layout's root being a GridViewItemImgFolder.
			if (convertView != null && convertView instanceof GridViewItem) {
				// reuse the recycled view
			} else {
				v = mInflater.inflate(R.layout.zalrelor_netdisk_gridview_item_layout_img_folder, parent, false);
			}

			GridViewItemImgFolder currentItem = (GridViewItemImgFolder) v;
			if (!TextUtils.isEmpty(bean.getServerPath())) {
				// The tag joins the path and the position. For example, local path "12" at
				// position 4 gives "124". Thumbnail callbacks look views up by this same string
				// form.
				currentItem.getImageView().setTag(bean.getServerPath() + position);
			} else {
				currentItem.getImageView().setTag(bean.getLocalPath() + position);
			}
			if (bean != null) {
				currentItem.getTextView1().setVisibility(View.GONE);
				currentItem.getTextViewLeft().setText(bean.getFileName());
				// The folder's image count is shown as text through string concatenation.
				currentItem.getTextViewRight().setText(bean.getImageFolderBean().getCount() + "");
				loadImageFromLocal(bean, currentItem.getImageView(), position);
			}

			return v;
		}

		private void loadImageFromLocal(CommonFileInfoBean bean, ImageView imageFolder, int index) {
			String localPath = bean.getLocalPath();
			if (!TextUtils.isEmpty(localPath)) {
				try {
					// The tag is reset just before loading. A recycled view now showing another
					// position no longer matches an older request's path plus index, so that late
					// bitmap is not drawn on it.
					imageFolder.setTag(localPath + index);
					if (1 == bean.isDir()) {
						imageFilesAsyncLoader.loadFolderThumbImage(mContext, localPath, bean.getImageFolderBean(), index, new ImageFilesAsyncLoader.ImageCallback() {

							@Override
							public void imageLoaded(android.graphics.Bitmap imageDrawable, String imageUrl, int position) {
								if (data != null && position < data.size()
										&& data.get(position).getFileType() == 0) {
									// The bitmap is applied only if the position still holds a
									// file-type-0 item, a view with that tag is still in the grid,
									// and the bitmap is not recycled.
									ImageView imageViewByTag = (ImageView) baseGridView.findViewWithTag(imageUrl + position);
									if (imageViewByTag != null) {
										if (imageDrawable != null && !imageDrawable.isRecycled()) {
											imageViewByTag.setImageBitmap(imageDrawable);
										}
									}
								}
							};
						});
					}
				} catch (OutOfMemoryError error) {

				}
			}
		}

		/**
		 * Called through releaseMemory in onDestroy. It requests garbage collection and then
		 * clears the loader's data.
		 */
		public void clearData() {
			System.gc();
			if (imageFilesAsyncLoader != null) {
				imageFilesAsyncLoader.clearData();
			}
		}

	}
}
