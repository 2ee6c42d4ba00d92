/*
 * Shows a swipeable full-screen gallery of disk images, from local file paths or server paths
 * depending on the load type passed in the launching intent. The intent supplies the path lists,
 * display names, start position and load type. ImageAdapter turns each path into a page, either
 * decoding a scaled local bitmap or requesting the image through AsyncImageLoader. Footer buttons
 * start the original-image viewer, queue a download or ask for a delete; the delete result comes
 * back through the registered NetDiskCallback, which edits the shared serverPaths list and moves
 * the selection. Tapping a page toggles the header and footer bars.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.internet.AsyncImageLoader;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.BeanUtils;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.ViewFlow;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetImageViewerActivity extends Activity {
	/**
	 * Server paths of every image; in network modes the adapter holds this same list object, so
	 * removals made after a delete show up in the gallery once notifyDataSetChanged runs.
	 */
	ArrayList<String> serverPaths = new ArrayList<String>();
	private ArrayList<String> localPaths = new ArrayList<String>();
	ArrayList<String> realNames = new ArrayList<String>();
	/**
	 * Index of the page on screen; the swipe listener updates it, and the title, view-original,
	 * share and delete-result code read it.
	 */
	int imagePosition = 0;
	ViewFlow viewFlow;
	ImageAdapter imageAdapter;
	LinearLayout headerLayout;
	private LinearLayout footerLayout;
	/**
	 * Stays 0 when the intent omits the extra, which matches no TYPE_ constant: getView then loads
	 * no image and the footer buttons stay visible.
	 */
	int typeOfLoadImg = 0;
	/**
	 * 本地加载图片作为数据源
	 */
	public static final int TYPE_LOAD_IMG_FROM_LOCAL = 1;
	/**
	 * 加载低分辨率图片作为数据源
	 */
	public static final int TYPE_LOAD_THUMB_IMG_FROM_NET = 2;
	/**
	 * 加载高分辨率图片作为数据源
	 */
	public static final int TYPE_LOAD_ORIG_IMG_FROM_NET = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_net_image_viewer_layout);
		// Paired with the removal in onDestroy, so delete results stop reaching this activity once
		// it is destroyed.
		ProxyListener.getInstance(this.getApplicationContext()).addCallback(
				callback);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProxyListener.getInstance(this.getApplicationContext()).remove(
				callback);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the same slide animation used when the original-image viewer is opened.
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
				R.anim.zalrelor_cc_push_left_out_new);
	}

	private void init() {
		Intent intent = getIntent();
		if (null != intent) {

			// Each list may be null if the extra is missing; the title code below catches the
			// resulting exception, and getCount reports zero pages for a null list.
			serverPaths = intent.getStringArrayListExtra("SERVER_PATHS");
			localPaths = intent.getStringArrayListExtra("LOCAL_PATHS");
			realNames = intent.getStringArrayListExtra("REAL_NAMES");
			imagePosition = intent.getIntExtra("POSITION", 0);
			typeOfLoadImg = intent.getIntExtra("TYPE_OF_LOAD_IMG", 0);

		}

		viewFlow = (ViewFlow) findViewById(R.id.netdisk_net_image_viewer_layout_viewflow);
		headerLayout = (LinearLayout) findViewById(R.id.netdisk_net_image_viewer_layout_headerView);
		footerLayout = (LinearLayout) findViewById(R.id.netdisk_net_image_viewer_layout_footerView);
		// Header child 1 is the title text and child 0 is the back button; a missing list or an
		// out-of-range position only logs here instead of crashing.
		try {
			//设置标题为图片名称
			if (TYPE_LOAD_IMG_FROM_LOCAL == typeOfLoadImg) {
				((TextView) headerLayout.getChildAt(1)).setText(realNames
						.get(imagePosition));
			} else {
				((TextView) headerLayout.getChildAt(1)).setText(FileUtils
						.getFileName(serverPaths.get(imagePosition)));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Local mode pages through localPaths but titles come from realNames, so both lists must
		// line up index by index.
		imageAdapter = new ImageAdapter(getApplicationContext(),
				TYPE_LOAD_IMG_FROM_LOCAL == typeOfLoadImg ? localPaths
						: serverPaths);
		viewFlow.setmSideBuffer(1);
		viewFlow.setAdapter(imageAdapter);
		// Opens the gallery on the page the caller chose rather than the first.
		viewFlow.setSelection(imagePosition);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				// Keeps imagePosition equal to the page on screen so the buttons and the delete
				// callback act on the image being shown.
				imagePosition = position;
				//滑动时设置标题为图片名称
				if (TYPE_LOAD_IMG_FROM_LOCAL == typeOfLoadImg) {
					((TextView) headerLayout.getChildAt(1)).setText(realNames
							.get(position));
				} else {
					((TextView) headerLayout.getChildAt(1))
							.setText(FileUtils.getFileName(serverPaths
									.get(position)));
				}
			}
		});

		// 返回事件处理
		headerLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 本地图片隐藏查看原图、下载和删除
		if (TYPE_LOAD_IMG_FROM_LOCAL == typeOfLoadImg) {
			// Footer children are, by index, 0 view original, 1 download, 2 share, 3 delete; all
			// three hidden here act on server files.
			footerLayout.getChildAt(0).setVisibility(View.GONE);
			footerLayout.getChildAt(1).setVisibility(View.GONE);
			footerLayout.getChildAt(3).setVisibility(View.GONE);
		}else{
			footerLayout.getChildAt(0).setVisibility(View.VISIBLE);
			footerLayout.getChildAt(1).setVisibility(View.VISIBLE);
			footerLayout.getChildAt(3).setVisibility(View.VISIBLE);
		}
		//设置分享不可见
		footerLayout.getChildAt(2).setVisibility(View.GONE);
		
		// 查看原图
		footerLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetImageViewerActivity.this,
						NetDiskOriginalImageViewerActivity.class);
				// Passes only the current server path; the new screen loads the full-size image
				// itself, which is why getView skips the original-image type.
				intent.putExtra("SERVER_PATH", serverPaths.get(imagePosition));
				intent.putExtra("TYPE_OF_LOAD_IMG", TYPE_LOAD_ORIG_IMG_FROM_NET);
				startActivity(intent);
				overridePendingTransition(
						R.anim.zalrelor_cc_push_left_in_new,
						R.anim.zalrelor_cc_push_left_out_new);
			}
		});
		// 下载
		footerLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DownloadListFileInfoBean> downInfoBeans = new ArrayList<DownloadListFileInfoBean>();
				// Reads the position from the ViewFlow itself rather than imagePosition.
				int position = viewFlow.getSelectedItemPosition();
				// Looks up the stored file record for the server path and wraps it as a one-entry
				// download list before inserting it as tasks.
				downInfoBeans.add(BeanUtils.commonFileInfoBean2DownloadListFileInfoBean(NetDiskDataManager.getInstance().getSpecifiedFileByServerPath(getApplicationContext(),serverPaths.get(position)), 0));
				NetDiskDataManager.getInstance().insertTasks(getApplicationContext(), downInfoBeans);
				//添加到downlist表之后启动下载服务
				downloadFile(serverPaths.get(position));
				
				Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_add_to_downlist, Toast.LENGTH_SHORT).show();
				SharedPreferenceUtils.setSettingItemBoolean(getApplicationContext(), "is_downlaod_on_last_action", true);
			}
		});
		//分享
		footerLayout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The share call runs on a worker thread, and each outcome is posted back with
				 // runOnUiThread because toasts and view changes must happen on the UI thread.
				 new Thread(new Runnable() {
					 
					@Override
					public void run() {
						if(!NetOperationImpl.getInstance().shareImageToDalvanex(NetImageViewerActivity.this, serverPaths.get(imagePosition))){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(NetImageViewerActivity.this, getResources().getString(R.string.zalrelor_netdisk_share_failed_file_unexist), Toast.LENGTH_SHORT).show();
								}
							});
								
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toggleHeaderAndFooter();
								}
							});
							
						}
					}
				}).start();
			}
		});
		// 删除
		footerLayout.getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFiles();
			}
		});
		// Flips both bars once, so they start in the opposite of the visibility set in the layout.
		toggleHeaderAndFooter();
	}

	final void downloadFile(String serverPath) {
		// An empty or null path is skipped, so no download request is sent.
		if (!TextUtils.isEmpty(serverPath)) {
			Controller.getInstance().downloadFile(getApplicationContext(),
					serverPath);
		}
	}
	final void deleteFiles() {
		// The delete runs only after the user confirms; the second listener leaves the cancel
		// button with no action.
		DialogUtils.getInstance().showDialog(this,getResources().getString(R.string.zalrelor_netdisk_dialog_msg_comfirm_del) , new DialogUtils.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a network a toast is shown and nothing is sent; with one, a progress
				// dialog stays up until deleteFileCallback cancels it.
				if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
					DialogUtils.getInstance().createProgressDialog(
							NetImageViewerActivity.this,
							R.string.zalrelor_netdisk_progress_dialog_msg_deling,
							false);
					ArrayList<String> paths = new ArrayList<String>();
					// Sends only the selected page's server path; the result comes back through
					// callback.deleteFileCallback.
					paths.add(serverPaths.get(viewFlow
							.getSelectedItemPosition()));
					Controller.getInstance().deleteFiles(
							getApplicationContext(), paths);
				} else {
					Toast.makeText(
							NetImageViewerActivity.this,
							NetImageViewerActivity.this
									.getString(R.string.zalrelor_netdisk_toast_network_unavailable),
							Toast.LENGTH_SHORT).show();

				}
			}
		}, new DialogUtils.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	private NetDiskCallback callback = new NetDiskCallback() {
		@Override
		public boolean deleteFileCallback(final List<String> filePath,
				final NetDiskErrorCode removeResult) {
			DialogUtils.getInstance().cancelProgressDialog();
			runOnUiThread(new Runnable() {
				public void run() {
					// A zero error code means success. Example: with three images and page 2
					// deleted, the list shrinks to two and the position moves back to 1; deleting
					// the only image leaves position -1 and the activity closes.
					if (0 == removeResult.getErrorCode() && null != filePath) {
						serverPaths.remove(imagePosition);
						if (imagePosition >= serverPaths.size()) {
							imagePosition = imagePosition - 1;
						}
						if (imagePosition < 0) {
							finish();
						} else {
							viewFlow.setSelection(imagePosition);
							imageAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			// The progress dialog is dismissed whatever the result, and the superclass return
			// value is passed through unchanged.
			return super.deleteFileCallback(filePath, removeResult);
		}
	};

	/**
	 * Builds one page per path in data; getItem returns the position itself, not the path.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<String> data;
		private LayoutInflater mInflater;
		private AsyncImageLoader asyncImageLoader;
		/**
		 * Soft references let the system reclaim decoded local bitmaps under memory pressure;
		 * loadImage decodes again when an entry has been cleared.
		 */
		private HashMap<String, SoftReference<Bitmap>> imageCache;

		public ImageAdapter(Context context, ArrayList<String> data) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			asyncImageLoader = new AsyncImageLoader(context);
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
			this.data = data;
		}

		public int getCount() {
			return data != null ? data.size() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String path = "";
			if (data != null && position < data.size()) {
				path = data.get(position);
			}
			ViewHolder holder;
			// Recycled pages reuse their inflated views through the ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(
								R.layout.zalrelor_netdisk_net_image_viewer_item_layout,
								null);
				// 占位
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.netdisk_net_image_viewer_item_layout_imageview);
				// 加载动画占位
				holder.loadingLayout = (LinearLayout) convertView
						.findViewById(R.id.netdisk_net_image_viewer_item_layout_loading);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tags combine path and position; if the page is recycled for another position before
			// the load finishes, findViewWithTag returns null and the late bitmap is dropped
			// instead of landing on the wrong page.
			final String imageViewTag= path + position + "iv";
			final String loadingLayoutTag = path + position + "ll";
			// Clears the previous page's image and shows the loading indicator before the new load
			// begins.
			holder.imageView.setImageDrawable(new BitmapDrawable());
			// 跟帧内的控件绑定上唯一的TAG，异步加载完毕后找到对应的控件然后更新UI
			holder.imageView.setTag(imageViewTag);
			holder.loadingLayout.setTag(loadingLayoutTag);
			holder.loadingLayout.setVisibility(View.VISIBLE);
			if (data != null) {

				if (TYPE_LOAD_THUMB_IMG_FROM_NET == typeOfLoadImg) {
					asyncImageLoader.loadOriginalImage(getApplicationContext(), path, "",
							position, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap, String imagePath,
										int index) {
									//加载完毕后，找到对应的控件根据TAG，然后更新UI
									ImageView mImageView = (ImageView) viewFlow
											.findViewWithTag(
											imageViewTag);
									LinearLayout loadingLayout = (LinearLayout) viewFlow
											.findViewWithTag(
											loadingLayoutTag);
									if (null != mImageView) {
										// On failure the fallback image is shown but the loading
										// layout is hidden only on success.
										if(null == bitmap || bitmap.isRecycled()){
											mImageView.setImageResource(R.drawable.zalrelor_netdisk_img_load_fail);
										}else{
											mImageView.setImageBitmap(bitmap);
											loadingLayout.setVisibility(View.GONE);
										}
									}
								}
							});

				} else if (TYPE_LOAD_ORIG_IMG_FROM_NET == typeOfLoadImg) {
					// 原图类型不在此加载
				} else if (TYPE_LOAD_IMG_FROM_LOCAL == typeOfLoadImg) {
					// 通过本地路径加载大图
					loadImage(path, holder);
				}

				((View) holder.imageView.getParent())
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								toggleHeaderAndFooter();
							}
						});
			}
			return convertView;
		}

		/** 加载本地图片 */
		private void loadImage(String path, ViewHolder holder) {
			Bitmap bitmap = null;
			SoftReference<Bitmap> reference = imageCache.get(path);
			if (reference != null) {
				bitmap = reference.get();
			}
			// A miss or a cleared soft reference leads to a fresh decode, and the result is cached
			// even when it is null.
			if (bitmap == null) {
				try {
					bitmap = decodeLocalFile(path);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// OOM解码失败重试
					bitmap = decodeLocalFile(path);
				}
				imageCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
			if (null != bitmap && !bitmap.isRecycled()) {
				holder.imageView.setImageBitmap(bitmap);
				holder.loadingLayout.setVisibility(View.GONE);
			}
		}

		/** 解码本地图片 */
		private Bitmap decodeLocalFile(String path) {

			Bitmap bitmap = null;
			// The first decode with inJustDecodeBounds fills only outWidth and outHeight, so the
			// scale can be picked before any pixels are allocated.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 读取图片的宽高 没返回bitmap
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// 原图的大小
			int width = options.outWidth;
			int height = options.outHeight;
			int screenWidth = 0;
			int screenHeight = 0;

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// 计算缩放比
			int scaleX = width / screenWidth;
			int scaleY = height / screenHeight;
			int scale = Math.max(scaleX, scaleY);

			options.inSampleSize = scale;
			if (scale < 1) {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			try {
				// Out-of-memory here is caught and logged, so the method returns null instead of
				// throwing.
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return bitmap;
		}
	}

	private class ViewHolder {
		ImageView imageView;
		LinearLayout loadingLayout;
	}

	/**
	 * Sets the footer's visibility and plays the appear or disappear animation that matches it.
	 */
	private void switchFooterViewWithAnimation(int visibility) {
		footerLayout.setVisibility(visibility);
		Animation animation = AnimationUtils
				.loadAnimation(
						this,
						View.VISIBLE == visibility ? R.anim.zalrelor_netdisk_footer_appear
								: R.anim.zalrelor_netdisk_footer_disappear);
		footerLayout.startAnimation(animation);
	}

	/**
	 * Same as the footer version, using the header animations.
	 */
	private void switchHeaderViewWithAnimation(int visibility) {
		headerLayout.setVisibility(visibility);
		Animation animation = AnimationUtils
				.loadAnimation(
						this,
						View.VISIBLE == visibility ? R.anim.zalrelor_netdisk_header_appear
								: R.anim.zalrelor_netdisk_header_disappear);
		headerLayout.startAnimation(animation);
	}

	/**
	 * Flips each bar on its own state, so if one bar's visibility has been changed separately the
	 * two stay out of step.
	 */
	final void toggleHeaderAndFooter() {
		if (null != headerLayout) {
			if (View.GONE == headerLayout.getVisibility()) {
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				headerLayout.setVisibility(View.GONE);
			}
		}
		if (null != footerLayout) {
			if (View.GONE == footerLayout.getVisibility()) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
		}
	}
}
