package com.zalrelor.android.netdisk.bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded thumbnails, shared by one ImageFetcher.
 */
public class ImageCache {

	public static class ImageCacheParams {
		final String uniqueName;
		int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/** The memory cache takes this share (0.05 to 0.8) of the heap the app may use. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(Math.max(0.05f, Math.min(percent, 0.8f)) * Runtime.getRuntime().maxMemory());
		}
	}

	private final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap get(String key) {
		return memoryCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public void clear() {
		memoryCache.evictAll();
	}
}
