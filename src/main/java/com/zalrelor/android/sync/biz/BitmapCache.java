/*
 * Caches bitmaps decoded from resources, keyed by resource id and held through soft references so
 * the garbage collector can reclaim them under memory pressure. The map is created lazily by
 * getBitmap. releaseAll recycles every bitmap still reachable and then drops the map, so the next
 * getBitmap starts a new one.
 */
package com.zalrelor.android.sync.biz;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallavio.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {

	private String TAG = "BitmapCache";

	/**
	 * Null until the first getBitmap call and again after releaseAll.
	 */
	private Map<Integer, SoftReference<Bitmap>> imageCache = null;

	public void releaseAll() {
		if (null != imageCache) {
			Iterator<Map.Entry<Integer, SoftReference<Bitmap>>> it = imageCache.entrySet().iterator();
			if (it != null) {
				while (it.hasNext()) {
					Map.Entry<Integer, SoftReference<Bitmap>> entry = it.next();
					Bitmap bm = entry.getValue().get();
					// References already cleared by the collector return null here and are
					// skipped, as are bitmaps recycled elsewhere.
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}
				}
				System.gc();
			}
			imageCache.clear();
			// With the map set to null, a later getBitmap rebuilds the cache from scratch.
			imageCache = null;
		}
	}

	public SoftReference<Bitmap> getBitmap(Resources res, int resId) {
		if (imageCache == null)
			imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		SoftReference<Bitmap> ref;
		// An entry whose bitmap was already reclaimed is decoded again. Callers must check get()
		// for null.
		if (imageCache.containsKey(resId) && imageCache.get(resId).get() != null) {
			Log.info(TAG, "bitmap has exist! resId is: " + resId);
			ref = imageCache.get(resId);
		} else {
			try {
				// decodeResource can return null for data it cannot decode. The stored reference
				// then holds null, so the next call for that id tries to decode again.
				Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
				ref = new SoftReference<Bitmap>(bitmap);
				imageCache.put(resId, ref);
			} catch (Throwable ex) {
				// Any Throwable, including OutOfMemoryError, makes the caller receive a null
				// reference, not just a cleared one.
				ref = null;
				Log.error(TAG, "getBitmap: ", ex);
			}
		}

		return ref;
	}
}
