package com.zalrelor.android.netdisk.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.android.netdisk.bean.ImageFolderBean;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local images and album-folder covers off the UI thread and hands each bitmap back on
 * the UI thread, keyed by the caller's url and list position. Decoded bitmaps are kept softly.
 */
public class ImageFilesAsyncLoader {

	private static final int THUMB_SIZE = 100;

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl, int position);
	}

	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageFilesAsyncLoader(Context context) {
	}

	/** The cover of an album folder, built from its newest thumbnails. */
	public void loadFolderThumbImage(final Context context, final String path, final ImageFolderBean folder,
			final int position, final ImageCallback callback) {
		load(path, position, callback, new Decoder() {
			public Bitmap decode() {
				return ImageFileUtils.getInstance().getFolderBackgroundBitmap(context, folder.getThumbList());
			}
		});
	}

	/** A thumbnail of one local image; uploaded images carry the uploaded mark. */
	public void loadSubImage(final Context context, final String path, String imageUrl, int position,
			final boolean isUploaded, ImageCallback callback) {
		load(imageUrl, position, callback, new Decoder() {
			public Bitmap decode() {
				return isUploaded ? ImageFileUtils.getInstance().zoomUploadedImage(context, path, THUMB_SIZE, THUMB_SIZE)
						: ImageFileUtils.getInstance().zoomImage(path, THUMB_SIZE, THUMB_SIZE);
			}
		});
	}

	public void loadLocalImage(Context context, String path, String imageUrl, int position, boolean isUploaded,
			ImageCallback callback) {
		loadSubImage(context, path, imageUrl, position, isUploaded, callback);
	}

	public void clearData() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private interface Decoder {
		Bitmap decode();
	}

	private void load(final String key, final int position, final ImageCallback callback, final Decoder decoder) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(key);
			if (ref != null && ref.get() != null && !ref.get().isRecycled()) {
				callback.imageLoaded(ref.get(), key, position);
				return;
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decoder.decode();
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(key, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, key, position);
					}
				});
			}
		});
	}
}
