/*
 * Loads bitmaps for server paths in two sizes, 80×80 thumbnails and 400×400 larger images, and
 * keeps each size in its own map of weak references keyed by server path. loadImage and
 * loadOriginalImage start an AsyncTask whose background step checks the map, then decodes a file
 * from the local cache directory, then, if the network is up, asks BaiduPCSClient for a thumbnail
 * and saves it as PNG. onPostExecute on the UI thread reads the map again and passes the bitmap to
 * the ImageCallback. lock, unlock and setLoadLimit share flags that decide whether a task loads at
 * once or only inside a position window.
 */
package com.zalrelor.android.netdisk.internet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.utils.Logs;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;

public class AsyncImageLoader {

	/**
	 * Server paths whose thumbnail is being fetched over the network. loadThumbnailFromPath adds a
	 * path before the blocking fetch and removes it after, and LoadThumbImage skips any path found
	 * here.
	 */
	private HashSet<String> downloadTask = new HashSet<String>(); // 下载中的小图
	/**
	 * Plays the same role for the larger images and is filled by loadOriginalFromPath.
	 */
	private HashSet<String> downloadOringinalTask = new HashSet<String>();
	/**
	 * lock and unlock call notifyAll on this object.
	 */
	private Object lock = new Object();// 加锁
	/**
	 * A task loads at once, whatever its position, only while this and firstLoad are both true.
	 * lock clears it and unlock sets it again.
	 */
	private boolean mAllowLoad = true;
	/**
	 * Starts true and is cleared by lock, and unlock does not restore it. So after the first lock,
	 * every later load is gated by the position window.
	 */
	private boolean firstLoad = true;
	/**
	 * This and mStopLoadLimit form an inclusive window of positions. Both start at 0, so before
	 * setLoadLimit is called only position 0 passes the window check.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
    
	/**
	 * Empty until getAccessToken reads it from preferences.
	 */
	String accessToken = "";

	/**
	 * The values are weak, so the garbage collector may clear a bitmap once nothing else holds it.
	 * A later lookup then finds a null referent and the image is loaded again.
	 */
	HashMap<String, WeakReference<Bitmap>> thumbImageCache = new HashMap<String, WeakReference<Bitmap>>();// 内存缓存
	HashMap<String, WeakReference<Bitmap>> oringinalImageCache = new HashMap<String, WeakReference<Bitmap>>();// 内存缓存
    /**
     * The larger images ask the thumbnail service for this size, while list thumbnails ask for
     * 80×80.
     */
    public final static int THUMBNAIL_INTERFACE_MAX_WIDTH = 400;
    public final static int THUMBNAIL_INTERFACE_MAX_HEIGHT = 400;

	public AsyncImageLoader(Context context) {
	}

	/**
	 * 加载图片回调接口
	 * 
	 */
	public interface ImageCallback {
		/**
		 * imageDrawable may be null, but only for position -1, where a failed load is still
		 * reported.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl,
				int position);
	}

	public void clearData() {
		// CacheRecycler recycles every cached bitmap before it empties the maps.
		new Thread(new CacheRecycler(this)).start();// 启动线程去清理缓存,防止阻塞
		System.gc();
	}

	public void loadImage(Context context, String serverPath,
			String displayPath, int position, ImageCallback callback) {
		// If the executor refuses the task, the request is dropped and the callback never fires.
		try {
			new LoadThumbImage(context, serverPath, position, callback)
					.execute();// 缩略图
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	public void loadOriginalImage(Context context, String serverPath,
			String displayPath, int position, ImageCallback callback) {
		try {
			new LoadOriginalImage(context, serverPath, position, callback)
					.execute();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	/**
	 * The referent is returned whether or not it has been recycled. The result is null when the
	 * path is empty, unknown, or its bitmap was collected.
	 */
	public Bitmap getBitmapCache(String serverPath) {
		if (TextUtils.isEmpty(serverPath)) {
			return null;
		}

		WeakReference<Bitmap> bitmapCache = thumbImageCache.get(serverPath);
		Bitmap bitmap = null;
		if (bitmapCache != null) {
			bitmap = bitmapCache.get();
			if (bitmap != null && !bitmap.isRecycled()) {
			}
		}

		return bitmap;

	}

	public Bitmap getOriginalBitmapCache(String serverPath) {
		if (TextUtils.isEmpty(serverPath)) {
			return null;
		}

		WeakReference<Bitmap> bitmapCache = oringinalImageCache.get(serverPath);
		Bitmap bitmap = null;
		if (bitmapCache != null) {
			bitmap = bitmapCache.get();
			if (bitmap != null && !bitmap.isRecycled()) {
			}
		}

		return bitmap;

	}

	/**
	 * The background step returns nothing. Its bitmap reaches onPostExecute only through
	 * thumbImageCache.
	 */
	private class LoadThumbImage extends AsyncTask<Void, Void, Void> {
		Context context;
		String serverPath;
		int position;
		ImageCallback callback;
		// Holds the loaded bitmap strongly until onPostExecute, so a collection in between cannot
		// clear the cache's weak reference to it.
		Bitmap loadedBitmap;

		LoadThumbImage(Context context, String serverPath, int position,
				ImageCallback callback) {
			this.context = context;
			this.serverPath = serverPath;
			this.position = position;
			this.callback = callback;
		}

		/**
		 * True only for a live bitmap that has not been recycled. An entry whose referent was
		 * collected counts as a miss.
		 */
		private boolean getBitmapCache(String serverPath) {
			boolean bitmapCache = false;

			if (TextUtils.isEmpty(serverPath)) {
				return bitmapCache;
			}

			WeakReference<Bitmap> bitmapWeakCache = thumbImageCache
					.get(serverPath);

			if (bitmapWeakCache != null) {
				Bitmap bitmap = bitmapWeakCache.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmapCache = true;
				}
			}

			return bitmapCache;
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean isCache = getBitmapCache(serverPath);
			boolean isDownloadTask = false;

			// Loading starts only when the map misses and no other task is already fetching the
			// same path.
			if (!isCache) { // Cache image
				if (!isDownloadTask) {
					// Is downloading?
					if (!TextUtils.isEmpty(serverPath)
							&& !downloadTask.contains(serverPath)) {
						// For example, after lock() and setLoadLimit(10, 20), a task for position
						// 15 loads, while one for position 25 is cancelled and loads nothing.
						if (mAllowLoad && firstLoad) { // Load image in the current screen
							loadThumbnailImage(context, serverPath, position,
									callback);
						} else {
							// Load image when you are not sliding
							if ((position <= mStopLoadLimit)
									&& (position >= mStartLoadLimit)) {
								loadThumbnailImage(context, serverPath,
										position, callback);
							} else {
								// With cancel(false), AsyncTask calls onCancelled instead of
								// onPostExecute, so this position's callback never fires.
								this.cancel(false);
							}
						}
						// Copying the referent into loadedBitmap keeps a strong reference while
						// the task lives, so the weak entry survives until onPostExecute reads it.
						WeakReference<Bitmap> bitmapWeakCache = thumbImageCache
								.get(serverPath);
						if (bitmapWeakCache != null) {
							Bitmap cachedBitmap = bitmapWeakCache.get();
							loadedBitmap = cachedBitmap;
							if (cachedBitmap != null) {
								cachedBitmap.isRecycled();
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. A live bitmap goes to the callback, and so does a null result
			// when position is -1. Any other failure is silent.
			super.onPostExecute(result);
			Bitmap drawable = null;
			WeakReference<Bitmap> softWeakCache = thumbImageCache
					.get(serverPath);
			if (softWeakCache != null) {
				drawable = softWeakCache.get();
			}
			if (drawable != null && !drawable.isRecycled()) {

				callback.imageLoaded(drawable, serverPath, position);
			} else {
				if (position == -1) {
					callback.imageLoaded(drawable, serverPath, position);
				}
			}
			this.cancel(true);
		}
	}

	/**
	 * Mirrors LoadThumbImage but uses oringinalImageCache, downloadOringinalTask and
	 * loadOriginalImage.
	 */
	private class LoadOriginalImage extends AsyncTask<Void, Void, Void> {
		Context context;
		String serverPath;
		int position;
		ImageCallback callback;
		// Same as in LoadThumbImage.
		Bitmap loadedBitmap;

		LoadOriginalImage(Context context, String serverPath, int position,
				ImageCallback callback) {
			this.context = context;
			this.serverPath = serverPath;
			this.position = position;
			this.callback = callback;
		}

		private boolean getBitmapCache(String serverPath) {
			boolean bitmapCache = false;

			if (TextUtils.isEmpty(serverPath)) {
				return bitmapCache;
			}

			WeakReference<Bitmap> bitmapWeakCache = oringinalImageCache
					.get(serverPath);

			if (bitmapWeakCache != null) {
				Bitmap bitmap = bitmapWeakCache.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmapCache = true;
				}
			}

			return bitmapCache;
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean isCache = getBitmapCache(serverPath);
			boolean isDownloadTask = false;

			if (!isCache) { // Cache image
				if (!isDownloadTask) {
					// Is downloading?
					if (!TextUtils.isEmpty(serverPath)
							&& !downloadOringinalTask.contains(serverPath)) {
						// Uses the same flags and window as the thumbnail task, so lock and
						// setLoadLimit govern both kinds of load.
						if (mAllowLoad && firstLoad) { // Load image in the current screen
							loadOriginalImage(context, serverPath, position,
									callback);
						} else {
							// Load image when you are not sliding
							if ((position <= mStopLoadLimit)
									&& (position >= mStartLoadLimit)) {
								loadOriginalImage(context, serverPath, position,
										callback);
							} else {
								// A cancelled task skips onPostExecute, so no callback fires.
								this.cancel(false);
							}
						}
						WeakReference<Bitmap> bitmapWeakCache = oringinalImageCache
								.get(serverPath);
						if (bitmapWeakCache != null) {
							Bitmap cachedBitmap = bitmapWeakCache.get();
							loadedBitmap = cachedBitmap;
							if (cachedBitmap != null) {
								cachedBitmap.isRecycled();
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reports results with the same rules as the thumbnail task, including the null
			// callback for position -1.
			super.onPostExecute(result);
			Bitmap drawable = null;
			WeakReference<Bitmap> softWeakCache = oringinalImageCache
					.get(serverPath);
			if (softWeakCache != null) {
				drawable = softWeakCache.get();
			}

			if (drawable != null && !drawable.isRecycled()) {

				callback.imageLoaded(drawable, serverPath, position);
			} else {
				if (position == -1) {
					callback.imageLoaded(drawable, serverPath, position);
				}
			}
			this.cancel(true);
		}
	}

	/**
	 * A bitmap decoded from the disk cache goes into the map right away, so it is used even when
	 * the network is down. A missing file, a decode failure or an OutOfMemoryError leaves cachebmp
	 * null, which sends the request to the network.
	 */
	private void loadThumbnailImage(Context context, String serverPath,
			int position, ImageCallback callback) {
		Bitmap cachebmp = null;
		String cachePath = FileUtils
				.getThumbnailPath(context, serverPath);
		if (FileUtils.isFileExist(cachePath)) {
			try {
				cachebmp = BitmapFactory.decodeFile(cachePath);
				if (cachebmp != null && !TextUtils.isEmpty(serverPath)) {
					thumbImageCache.put(serverPath, new WeakReference<Bitmap>(
							cachebmp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
			} finally {
				try {
					if (cachebmp != null && !cachebmp.isRecycled()) {
						cachebmp.isRecycled();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// When the bitmap came from disk, this put stores the same bitmap again under the same
		// key.
		if (SystemUtils.isNetworkAvailable(context)) {
			if (cachebmp == null) {
				cachebmp = loadThumbnailFromPath(context, serverPath,
						 position != -1);
			}

			if (cachebmp != null) {
				thumbImageCache.put(serverPath, new WeakReference<Bitmap>(
						cachebmp));
			}
		}
	}

	/**
	 * Same order as loadThumbnailImage, but it reads the getThumbnailPath2 file and decodes it
	 * with ImageFileUtils.decodeBitmapLocallyBySize.
	 */
	private void loadOriginalImage(Context context, String serverPath,
			int position, ImageCallback callback) {
		Bitmap cachebmp = null;
		String cachePath = FileUtils.getThumbnailPath2(context,
				serverPath);
		if (FileUtils.isFileExist(cachePath)) {
			try {
				cachebmp = ImageFileUtils.getInstance().decodeBitmapLocallyBySize(cachePath);
				if (cachebmp != null && !TextUtils.isEmpty(serverPath)) {
					oringinalImageCache.put(serverPath, new WeakReference<Bitmap>(
							cachebmp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
			} finally {
				try {
					if (cachebmp != null && !cachebmp.isRecycled()) {
						cachebmp.isRecycled();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (SystemUtils.isNetworkAvailable(context)) {
			if (cachebmp == null) {
				cachebmp = loadOriginalFromPath(context, serverPath,
						 position != -1);
			}

			if (cachebmp != null) {
				oringinalImageCache.put(serverPath, new WeakReference<Bitmap>(
						cachebmp));
			}
		}
	}

	/**
	 * The path stays in downloadTask for the whole blocking call, so any task that starts in the
	 * meantime skips it.
	 */
	private Bitmap loadThumbnailFromPath(Context context, String serverPath,
			boolean isPreview) {
		Bitmap bitmap = null;
		downloadTask.add(serverPath);

		bitmap = thumbnailBitmap(context, serverPath);

		downloadTask.remove(serverPath);
		return bitmap;
	}

	/**
	 * A null stored value leaves the field null. TextUtils.isEmpty treats null as empty, so the
	 * next call reads the preferences again.
	 */
	public String getAccessToken(Context context) {
		if (TextUtils.isEmpty(accessToken)) {
			SharedPreferences prefs = context.getSharedPreferences("netdisk",Context.MODE_PRIVATE);
			accessToken = prefs.getString("accessToken", null);
		}
		return accessToken;
	}

	/**
	 * With a token, the client is built with the context and the token; otherwise the no-argument
	 * constructor is used.
	 */
	private BaiduPCSClient getBaiduClient(Context context) {
		BaiduPCSClient bpcsClient = null;
		if (!TextUtils.isEmpty(getAccessToken(context))) {
			bpcsClient = new BaiduPCSClient(context, getAccessToken(context));
		} else {
			bpcsClient = new BaiduPCSClient();
		}
		return bpcsClient;
	}

	/**
	 * Returns null when there is no token, no response or a non-zero errorCode. On success the PNG
	 * is written to the same getThumbnailPath file that loadThumbnailImage reads, so the next load
	 * of this path can come from disk.
	 */
	public Bitmap thumbnailBitmap(Context context, String fileName) {
		Bitmap bitmap = null;
		BaiduPCSActionInfo.PCSThumbnailResponse response = null;
		if (getAccessToken(context) != null) {
			BaiduPCSClient baiduClient = getBaiduClient(context);
			baiduClient.setAccessToken(getAccessToken(context));
			response = baiduClient.thumbnail(fileName,
					100, 80, 80);
			if (response != null) {
				if(response.status.errorCode == 0) {
					bitmap = response.bitmap;
					String cachePath = FileUtils
							.getThumbnailPath(context, fileName);
					if(!TextUtils.isEmpty(cachePath)) {
						FileUtils.savePNGBackground(bitmap, cachePath);
					}
				} else {
					Logs.d((Thread.currentThread().getStackTrace()[2]
					        .getLineNumber()), "" +response.status.errorCode+response.status.message);
					bitmap = null;
				}
			}
		}

		return bitmap;
	}

	private Bitmap loadOriginalFromPath(Context context, String serverPath,
			boolean isPreview) {
		Bitmap bitmap = null;
		downloadOringinalTask.add(serverPath);
		bitmap = getOriginalBitmap(context, serverPath);

		downloadOringinalTask.remove(serverPath);
		return bitmap;
	}

	/**
	 * Works like thumbnailBitmap but asks for 400×400 and saves to getThumbnailPath2. It writes
	 * without first checking that the path is empty.
	 */
	public Bitmap getOriginalBitmap(Context context, String serverPath) {
		Bitmap bitmap = null;
		BaiduPCSActionInfo.PCSThumbnailResponse response = null;
		if (getAccessToken(context) != null) {
			BaiduPCSClient baiduClient = getBaiduClient(context);
			baiduClient.setAccessToken(getAccessToken(context));
			response = baiduClient.thumbnail(serverPath,
					100, THUMBNAIL_INTERFACE_MAX_WIDTH, THUMBNAIL_INTERFACE_MAX_HEIGHT);
			if (response != null) {
				if(response.status.errorCode == 0) {
					bitmap = response.bitmap;
					String cachePath = FileUtils
							.getThumbnailPath2(context, serverPath);
					FileUtils.savePNGBackground(bitmap, cachePath);
				} else {
					Logs.d((Thread.currentThread().getStackTrace()[2]
					        .getLineNumber()), "" +response.status.errorCode+response.status.message);
					bitmap = null;
				}
			}
		} 

		return bitmap;
	}

	/**
	 * Ends immediate loading for good, because firstLoad is not set back. From then on only
	 * positions inside the setLoadLimit window are fetched.
	 */
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;

		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * An inverted range such as (20, 10) is ignored and leaves the old window in place. Equal ends
	 * allow a single position.
	 */
	public void setLoadLimit(int startPosition, int stopPosition) {
		if (startPosition > stopPosition) {
			return;
		}

		mStartLoadLimit = startPosition;
		mStopLoadLimit = stopPosition;
	}

	/**
	 * This sets mAllowLoad back, but firstLoad stays false, so the window from setLoadLimit still
	 * decides which positions load.
	 */
	public void unlock() {

		mAllowLoad = true;

		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
