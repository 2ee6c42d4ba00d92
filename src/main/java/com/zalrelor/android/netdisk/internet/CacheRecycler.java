/*
 * Recycles every live bitmap in both caches of an AsyncImageLoader and then empties both maps.
 * clearData runs it on a separate thread.
 */
package com.zalrelor.android.netdisk.internet;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.Map;

class CacheRecycler implements Runnable {
	final AsyncImageLoader imageLoader;

	CacheRecycler(AsyncImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public void run() {
		if (imageLoader.thumbImageCache != null
				&& !imageLoader.thumbImageCache.isEmpty()) {
				// If another thread changes the map during the loop, the
				// ConcurrentModificationException is swallowed and the bitmaps not yet reached are
				// left unrecycled. clear still empties the map afterwards.
				try {
					for (Map.Entry<String, WeakReference<Bitmap>> entry : imageLoader.thumbImageCache
							.entrySet()) {
						Bitmap softReference = entry.getValue().get();
						if (softReference != null) {
							// After recycle, anything still holding this bitmap sees isRecycled()
							// return true, and the loader's checks treat it as a miss.
							softReference.recycle();
						}
					}
				} catch (ConcurrentModificationException e) {
				}
				imageLoader.thumbImageCache.clear();
		}
		if (imageLoader.oringinalImageCache != null
				&& !imageLoader.oringinalImageCache.isEmpty()) {
				try {
					for (Map.Entry<String, WeakReference<Bitmap>> entry : imageLoader.oringinalImageCache
							.entrySet()) {
						Bitmap softReference = entry.getValue().get();
						if (softReference != null) {
							softReference.recycle();
						}
					}
				} catch (ConcurrentModificationException e) {
				}
				imageLoader.oringinalImageCache.clear();
		}
	}
}
