/*
 * Keeps decoded bitmaps in one process-wide map keyed by file path, with no size limit or
 * eviction; getInstance ignores its context.
 */
package com.zenlalio.android.findphone.photo;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCacheManager
{
  private static ImageCacheManager sImageCache = null;
  final HashMap<String, Bitmap> mMemCache = new HashMap<String, Bitmap>();

  private ImageCacheManager(Context context)
  {
  }

  public static synchronized ImageCacheManager getInstance(Context context)
  {
    if (sImageCache == null)
      sImageCache = new ImageCacheManager(context);
    return sImageCache;
  }

  public void put(String key, Bitmap bitmap)
  {
    this.mMemCache.put(key, bitmap);
  }

  public Bitmap get(String key)
  {
    return this.mMemCache.get(key);
  }

  public void clear()
  {
    this.mMemCache.clear();
  }

  /**
   * Returns the live map, so changes made through it affect every user of the cache.
   */
  public HashMap<String, Bitmap> getMap()
  {
    return this.mMemCache;
  }
}
