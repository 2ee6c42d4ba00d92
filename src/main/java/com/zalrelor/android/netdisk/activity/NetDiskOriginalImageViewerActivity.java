/*
 * Shows one network-disk image full screen, picked by the "SERVER_PATH" intent extra. onCreate
 * registers a callback with ProxyListener, then init wires the views and calls loadOrigImg.
 * loadOrigImg either decodes the saved local copy at once or starts a background download. That
 * download's result comes back through downloadFileDirectlyCallback, which calls showBitmap and
 * refresh on the UI thread. Each decoded bitmap is kept as a weak reference in recycleMap, so
 * onDestroy can recycle them after removing the callback. Delete runs through a confirm dialog and
 * Controller.deleteFiles, and the delete callback closes the screen when this image's path is
 * among those removed.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.BeanUtils;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.ImageZoomState;
import com.zalrelor.android.netdisk.view.ImageZoomView;
import com.zalrelor.android.netdisk.view.SimpleImageZoomListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NetDiskOriginalImageViewerActivity extends Activity
{
	/**
	 * Raw set of WeakReference<Bitmap> entries, one per successful decode in showBitmap;
	 * clearBitmapData recycles whatever is still reachable and empties it.
	 */
	@SuppressWarnings("rawtypes")
	private HashSet recycleMap;
	private ImageZoomState zoomState;;
	private SimpleImageZoomListener zoomListener;
	private ImageZoomView imageZoomView;
	private ImageView imageView;
	/**
	 * Identifies the shown image; it names the header title and is the path downloaded, shared,
	 * queued and deleted, and the path the delete callback looks for.
	 */
	String serverPath = "";
	
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private LinearLayout loadingLayout;
	
	/**
	 * Screen size in pixels, read once in init; showBitmap uses it to choose between the plain and
	 * the zoomable view.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	@SuppressWarnings("unchecked")
	public NetDiskOriginalImageViewerActivity() {
		recycleMap = new HashSet();
	}
	
	/**
	 * Registered in onCreate and removed in onDestroy; both handlers hand their view work to
	 * runOnUiThread, because views may only be touched on the UI thread.
	 */
	private NetDiskCallback callback = new NetDiskCallback() {
		
		@Override
		public boolean deleteFileCallback(final List<String> serverPaths,final NetDiskErrorCode error) {
			// Dismissed before the result is checked, so the progress dialog closes on success and
			// on failure alike.
			DialogUtils.getInstance().cancelProgressDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (error.getErrorCode() == 0) {
						// A successful delete that does not include this viewer's path leaves the
						// screen open and shows nothing.
						if (serverPaths != null && serverPaths.contains(NetDiskOriginalImageViewerActivity.this.serverPath)) {
							Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_deleted, Toast.LENGTH_SHORT).show();
							finish();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_del_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
			return super.deleteFileCallback(serverPaths, error);
		}
		
		@Override
		public boolean downloadFileDirectlyCallback(final String serverPath,
				final String localPath,final String clsName, final NetDiskErrorCode error) {
			try {
				// only handle downloads requested by this activity
				if(NetDiskOriginalImageViewerActivity.this.getClass().getName().equals(clsName)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Error code 0 means success; the file at localPath is then decoded
							// and the loading indicator hidden.
							if (serverPath != null && localPath != null && error.getErrorCode() == 0) {
								showBitmap(serverPath,localPath);
								refresh();
							} else {
								Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_download_failed, Toast.LENGTH_SHORT).show();
							}
						}
						
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.downloadFileDirectlyCallback(serverPath, localPath, clsName, error);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_net_image_viewer_layout);
		// Registered before init, because init may already start a download whose result must
		// reach this callback.
		ProxyListener.getInstance(getApplicationContext()).addCallback(callback);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback first keeps a late download or delete result from touching this
		// destroyed activity, before its bitmaps are recycled.
		ProxyListener.getInstance(getApplicationContext()).remove(callback);
		clearBitmapData();
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}
	
	public static final int TYPE_LOAD_IMG_FROM_LOCAL = 1;
	public static final int TYPE_LOAD_THUMB_IMG_FROM_NET = 2;
	public static final int TYPE_LOAD_ORIG_IMG_FROM_NET = 3;
	
	private void init(){
	
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, getStringExtra yields null in place of the empty default.
			serverPath = intent.getStringExtra("SERVER_PATH");
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		// Only a single image is shown here, so the view flow in the shared layout is hidden.
		findViewById(R.id.netdisk_net_image_viewer_layout_viewflow).setVisibility(View.GONE);
		
		imageZoomView = (ImageZoomView)findViewById(R.id.netdisk_net_image_viewer_layout_imageZoomView);
		imageView = (ImageView)findViewById(R.id.netdisk_net_image_viewer_layout_imageView);
		headerLayout = (LinearLayout)findViewById(R.id.netdisk_net_image_viewer_layout_headerView);
		footerLayout = (LinearLayout)findViewById(R.id.netdisk_net_image_viewer_layout_footerView);
		loadingLayout = (LinearLayout)findViewById(R.id.netdisk_net_image_viewer_layout_loading);
		
		imageZoomView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleHeaderAndFooter();
			}
		});
		
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleHeaderAndFooter();
			}
		});
		
		// One ImageZoomState is shared: the touch listener changes it from gestures, and the zoom
		// view draws from it.
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		imageZoomView.setImageZoomState(zoomState);
		imageZoomView.setOnTouchListener(zoomListener);
		
		// Header child 0 acts as the back button and child 1 as the title TextView.
		headerLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Guarded because the cast of child 1 or the file-name lookup may throw; the title then
		// stays as laid out.
		try {
			((TextView)headerLayout.getChildAt(1)).setText(FileUtils.getFileName(serverPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Footer children 0, 1 and 3 are hidden, so of the buttons given listeners below only
		// child 2 (share) can be tapped as laid out.
		footerLayout.getChildAt(1).setVisibility(View.GONE);
		footerLayout.getChildAt(3).setVisibility(View.GONE);
		footerLayout.getChildAt(0).setVisibility(View.GONE);
		
		// Builds one download task from the stored file record, inserts it, reloads the image, and
		// sets a preference flag.
		footerLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DownloadListFileInfoBean> infos = new ArrayList<DownloadListFileInfoBean>();
				infos.add(BeanUtils.commonFileInfoBean2DownloadListFileInfoBean(
						NetDiskDataManager.getInstance().getSpecifiedFileByServerPath(getApplicationContext(),serverPath), 
						0));
				NetDiskDataManager.getInstance().insertTasks(getApplicationContext(), infos);
				loadOrigImg(serverPath);
				SharedPreferenceUtils.setSettingItemBoolean(getApplicationContext(), "is_downlaod_on_last_action", true);
			}
		});
		
		footerLayout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing runs on a worker thread; a false result posts a "file does not exist"
				// toast, while success hides the header and footer again.
				new Thread(new Runnable() {
					public void run() {
						if (!NetOperationImpl.getInstance().shareImageToDalvanex(NetDiskOriginalImageViewerActivity.this, serverPath)) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(
											NetDiskOriginalImageViewerActivity.this, 
											NetDiskOriginalImageViewerActivity.this.getResources().getString(R.string.zalrelor_netdisk_share_failed_file_unexist), 
											Toast.LENGTH_SHORT).show();
								}
							});
							
						} else {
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
		footerLayout.getChildAt(3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteFiles();
			}
		});
		// Loading starts before the toggle, which flips the header and footer from their layout
		// visibility.
		loadOrigImg(serverPath);
		toggleHeaderAndFooter();
	
	}
	
	/**
	 * Recycles every bitmap still reachable through its weak reference; a failure on one entry is
	 * logged and the loop goes on, while a ConcurrentModificationException ends the loop silently,
	 * and the set is cleared either way.
	 */
	private void clearBitmapData() {
		if (recycleMap != null && !recycleMap.isEmpty()) {
			try {
				Iterator iterator = recycleMap.iterator();
				if(iterator != null){
					while (iterator.hasNext()) {
						try {
							Bitmap bmp = ((WeakReference<Bitmap>)iterator.next()).get();
							if (bmp != null && !bmp.isRecycled()) {
								bmp.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ConcurrentModificationException e) {
			} catch (Exception e) {
			}
			recycleMap.clear();
		}
	}
	
	/**
	 * Most recently decoded bitmap; each call to showBitmap overwrites it.
	 */
	Bitmap showingBitmap = null;
	
	/**
	 * Shows the loading layout, then decodes the local copy if the path resolves to an existing
	 * file, else downloads. If serverPath is empty and no local file exists, nothing is started
	 * and the loading layout stays visible.
	 */
	final void loadOrigImg(String serverPath) {
	    String localPath = "";
	    loadingLayout.setVisibility(View.VISIBLE);
	    if (!TextUtils.isEmpty(localPath = FileUtils.getFileSaveAbsulatePath(
	    			getApplicationContext(),serverPath))) {
	        File file = new File(localPath);
	        if (file != null && file.isFile() && file.exists()) {
	        	showBitmap(serverPath,localPath);
				refresh();
	        } else {
	            if (!TextUtils.isEmpty(serverPath)) {
	                downloadFile(serverPath);
	            }
	        }
	    } else {
	        if (!TextUtils.isEmpty(serverPath)) {
	            downloadFile(serverPath);
	        }
	    }
	}
	
	/**
	 * Tries a full decode first; when that yields no usable bitmap it falls back to
	 * ImageFileUtils' size-limited decode, and if that fails too the failure drawable is shown.
	 * Nothing happens when either path is empty.
	 */
	final void showBitmap(String serverPath,String localPath) {
	    if (!TextUtils.isEmpty(serverPath)) {
	    	if (!TextUtils.isEmpty(localPath)) {
		        try {
		            showingBitmap = BitmapFactory.decodeFile(localPath);
		        } catch (OutOfMemoryError e) {
		            e.printStackTrace();
		        }
		        if (showingBitmap != null && !showingBitmap.isRecycled()) {
		            // Both sides must be strictly smaller than the screen to use the plain
		            // ImageView; e.g. on a 1080x1920 screen an 800x600 image goes to imageView,
		            // but a 1080x600 image fails the width test and goes to the zoomable view.
		            if (showingBitmap.getWidth() < screenWidth && showingBitmap.getHeight() < screenHeight) {
		                if (imageView != null && imageZoomView != null) {
		                    imageView.setVisibility(View.VISIBLE);
		                    imageZoomView.setVisibility(View.GONE);
		                    imageView.setImageBitmap(showingBitmap);
		                }
		            } else {
		                if (imageView != null && imageZoomView != null) {
		                    imageZoomView.setVisibility(View.VISIBLE);
		                    imageView.setVisibility(View.GONE);
		                    imageZoomView.setImage(showingBitmap);
		                }
		            }
		            
		            recycleMap.add(new WeakReference<Bitmap>(showingBitmap));    
		        } else {
		            // fall back to a size-limited decode
		            try {
		                // decodeFile returns null when the full decode fails, and OutOfMemoryError
		                // is caught above, so this path covers files too large for a full decode.
		                showingBitmap = ImageFileUtils.getInstance().decodeBitmapLocallyBySize(localPath);
		            } catch (OutOfMemoryError e) {
		                e.printStackTrace();
		            }
		            if (showingBitmap != null && !showingBitmap.isRecycled()) {
		                if (showingBitmap.getWidth() < screenWidth && showingBitmap.getHeight() < screenHeight) {
		                    if (imageView != null && imageZoomView != null) {
		                        imageView.setVisibility(View.VISIBLE);
		                        imageZoomView.setVisibility(View.GONE);
		                        imageView.setImageBitmap(showingBitmap);
		                    }
		                } else {
		                    if (imageView != null && imageZoomView != null) {
		                        imageZoomView.setVisibility(View.VISIBLE);
		                        imageView.setVisibility(View.GONE);
		                        imageZoomView.setImage(showingBitmap);
		                    }
		                }
	
		                recycleMap.add(new WeakReference<Bitmap>(showingBitmap));
		            } else {
		                if (imageView != null && imageZoomView != null) {
		                    imageView.setVisibility(View.VISIBLE);
		                    imageZoomView.setVisibility(View.GONE);
		                    imageView.setImageResource(R.drawable.zalrelor_netdisk_img_load_fail);
		                }
		            }
		        }
	    	}
	    } 
	}

	/**
	 * The activity's class name is passed as the tag that downloadFileDirectlyCallback compares
	 * against. Without a network, only the error dialog is shown and the loading layout stays up.
	 */
	private void downloadFile(final String serverPath) {
		if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
			new Thread(new Runnable() {					
				public void run() {
					Controller.getInstance().downloadFileDirectly(getApplicationContext(), serverPath,NetDiskOriginalImageViewerActivity.this.getClass().getName());
				}
			}).start();
		} else {
			DialogUtils.getInstance().showNetExceptionDialog(NetDiskOriginalImageViewerActivity.this);
		}	
	}
	
	/**
	 * The positive button checks the network, shows a non-cancelable progress dialog and deletes a
	 * one-element list; deleteFileCallback later closes that dialog. The negative button does
	 * nothing.
	 */
	final void deleteFiles() {
		DialogUtils.getInstance().showDialog(
			NetDiskOriginalImageViewerActivity.this,
			getResources().getString(R.string.zalrelor_netdisk_dialog_msg_comfirm_del),
			new DialogUtils.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
						DialogUtils.getInstance().createProgressDialog(
								NetDiskOriginalImageViewerActivity.this,
								R.string.zalrelor_netdisk_progress_dialog_msg_deling,
								false);
						ArrayList<String> serverPaths = new ArrayList<String>();
						serverPaths.add(NetDiskOriginalImageViewerActivity.this.serverPath);
						Controller.getInstance().deleteFiles(getApplicationContext(),serverPaths);
					} else {
						Toast.makeText(NetDiskOriginalImageViewerActivity.this, getString(R.string.zalrelor_netdisk_toast_network_unavailable), Toast.LENGTH_SHORT).show();
					}
				}
			},
			new DialogUtils.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	}
	
	/**
	 * Hides the loading layout once an image or the failure drawable has been set.
	 */
	final void refresh() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the footer's visibility first, then plays the appear or disappear animation that
	 * matches it.
	 */
	private  void switchFooterViewWithAnimation(int visibilty) {
		footerLayout.setVisibility(visibilty);
		
		Animation animation = AnimationUtils.loadAnimation(this,
				(visibilty == View.VISIBLE) ? R.anim.zalrelor_netdisk_footer_appear
						: R.anim.zalrelor_netdisk_footer_disappear);
		footerLayout.startAnimation(animation);
	}
	
	/**
	 * Same as the footer version, with the header's own animations.
	 */
	private void switchHeaderViewWithAnimation(int visibilty) {
		headerLayout.setVisibility(visibilty);
		
		Animation animation = AnimationUtils.loadAnimation(this,
				(visibilty == View.VISIBLE) ? R.anim.zalrelor_netdisk_header_appear
						: R.anim.zalrelor_netdisk_header_disappear);
		headerLayout.startAnimation(animation);
	}
	
	/**
	 * Flips each bar between VISIBLE and GONE without animation; a bar that is INVISIBLE counts as
	 * shown and becomes GONE.
	 */
	final void toggleHeaderAndFooter() {
		if (headerLayout != null) {
			if (View.GONE == headerLayout.getVisibility()) {
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				headerLayout.setVisibility(View.GONE);
			}
		}
		if (footerLayout != null) {
			if (View.GONE == footerLayout.getVisibility()) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
		}
	}
}
