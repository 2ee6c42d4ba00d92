package com.zalrelor.android.netdisk.bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.zalrelor.android.netdisk.provider.NetDiskSettings;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails into list rows: source 0 asks the storage server for a thumbnail of a server
 * path, source 1 decodes a local file. A row recycled for another path meanwhile keeps its new image.
 */
public class ImageFetcher {

	public static final int SOURCE_SERVER = 0;
	public static final int SOURCE_LOCAL = 1;

	private final Context context;
	private int imageSize;
	private int imageSource = SOURCE_SERVER;
	private int loadingImage;
	private ImageCache imageCache;
	private volatile boolean pauseWork;
	private volatile boolean exitTasksEarly;
	private final Object pauseLock = new Object();
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageFetcher(Context context, int imageSize) {
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		imageCache = new ImageCache(params);
	}

	/** Shown in a row until its own image arrives. */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageSource(int imageSource) {
		this.imageSource = imageSource;
	}

	/** While paused (a fling), queued loads wait. */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		setPauseWork(false);
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.clear();
		}
	}

	public void loadImage(final String path, final ImageView imageView) {
		if (path == null || imageView == null) {
			return;
		}
		final int source = imageSource;
		final String key = source + ":" + path;
		Bitmap cached = imageCache == null ? null : imageCache.get(key);
		if (cached != null) {
			requests.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		requests.put(imageView, key);
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		executor.execute(new Runnable() {
			public void run() {
				synchronized (pauseLock) {
					while (pauseWork && !exitTasksEarly) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (exitTasksEarly || !key.equals(requests.get(imageView))) {
					return;
				}
				final Bitmap bitmap = source == SOURCE_LOCAL ? ImageFileUtils.getInstance().zoomImage(path, imageSize, imageSize)
						: fetchThumbnail(path);
				if (bitmap == null) {
					return;
				}
				if (imageCache != null) {
					imageCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						if (key.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap fetchThumbnail(String serverPath) {
		BaiduPCSClient client = new BaiduPCSClient(context,
				SharedPreferenceUtils.getSettingItemString(context, NetDiskSettings.LOGIN_BAIDU_TOKEN));
		BaiduPCSActionInfo.PCSThumbnailResponse response = client.thumbnail(serverPath, 100, imageSize, imageSize);
		return response.status.errorCode == 0 ? response.bitmap : null;
	}
}
