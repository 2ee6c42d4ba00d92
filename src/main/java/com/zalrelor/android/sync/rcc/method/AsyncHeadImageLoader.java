/*
 * Loads avatar bitmaps on background threads, hands them to a listener on the handler's thread,
 * and keeps decoded bitmaps in memory under a key built from list position and URL. Each put
 * stores a runnable under that key and starts it at once only while the running-thread count is
 * within mLoadCount; otherwise it waits until unlock starts every stored runnable. A runnable
 * loads only while loading is allowed and its position is in the setLoadLimit window, is 0, or
 * unlock has not yet run. It tries the memory cache, then a file on disk, then an HTTP download.
 * destroyCache leaves both maps null.
 */
package com.zalrelor.android.sync.rcc.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.zalrelor.android.sync.util.FileUtil;
import com.zalrelor.android.sync.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncHeadImageLoader {

	private static final String TAG = "AsyncHeadImageLoader";
	/**
	 * Cleared by lock and set by unlock, restore and releasefirstBitmap; it gates both the start
	 * of a load and the delivery of each posted listener callback.
	 */
	private boolean mAllowLoad = true;
	/**
	 * Number of loader threads counted as running; raised before each thread starts and lowered
	 * when its runnable ends.
	 */
	private int loadCount = 0;
	/**
	 * Lower end of the position window; setLoadLimit stores it one below the value given.
	 */
	private int mStartLoadLimit = 0;
	
	private int mStopLoadLimit = 0;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds this loader; listener callbacks run on that thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Only read by releaseImageView to find views tagged with a cache key; null when the
	 * no-argument constructor is used.
	 */
	private ListView mListView;
	private GridView mGridView;
	/**
	 * Keys are position and URL (or comment id) joined by the \001 character, e.g. position 3 and
	 * URL "a" give "3\001a"; entries may hold a null bitmap.
	 */
	private ConcurrentHashMap<String, BitmapInfoBean> personalHeadCache = new ConcurrentHashMap<String, BitmapInfoBean>();
	/**
	 * Holds each pending load runnable under the same key form as the cache; entries are never
	 * removed, so unlock reruns all of them.
	 */
	private ConcurrentHashMap<String, Runnable> personalThreadMap = new ConcurrentHashMap<String, Runnable>();

	/**
	 * Without a list view, releaseImageView always returns false, so clearHeadCache, restore and
	 * destroyCache never recycle bitmaps.
	 */
	public AsyncHeadImageLoader() {
	    this.isFirst = true;
	}
	
	
	/**
	 * True until the first unlock; while true, the position window is ignored and put starts
	 * threads even when loading is locked.
	 */
	private boolean isFirst;

	public AsyncHeadImageLoader(ListView listView) {
		this.mListView = listView;
		this.isFirst = true;
	}

	/**
	 * Upper bound checked before starting a thread; a thread starts while loadCount is at most
	 * this value, so the default 10 lets up to 11 threads run.
	 */
	private int mLoadCount = 10;
	/**
	 * 为了加载头像图片,专门提供的接口
	 */
	public synchronized void put(final Context context, final int type, final int position,
			final String url, final String svrId, final OnImageLoadListener l) {
		Log.i(TAG, "personnel put position : " + position + "localUrl : "
				+ url);
		// A URL of "0" is treated the same as a missing one and nothing is queued.
		if (url != null && !"0".equals(url)
				&& !TextUtils.isEmpty(url)) {

			if (personalThreadMap != null) {
				// A repeated put for the same position and URL replaces the stored runnable; a
				// thread already started for the old one keeps running.
				personalThreadMap.put(position + "\001" + url,
						new Runnable() {
							@Override
							public void run() {
								android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
								// should only run when lock is false
								if (mAllowLoad && (isFirst || (position <= mStopLoadLimit && position >= mStartLoadLimit)
										|| position == 0)) {
									try {

										loadPersonalHeadDrawable(context, type,
												position, url, svrId, l);
									} catch (NullPointerException ne) {
										ne.printStackTrace();
									}
								}
								reduceThreadCount();
							}
						});

				// When this check fails the runnable is only stored, and it runs later only if
				// unlock is called.
				if ((isFirst || mAllowLoad) && loadCount <= mLoadCount) {
					addThreadCount();
					Runnable runnable = personalThreadMap.get(position + "\001"
							+ url);
					new Thread(runnable).start();
				}
			}
		}
	}
	
	public synchronized void putCommentHead(final Context context,
			final int position, final String commentId, final String url,
			final String svrId, final OnImageLoadListener l) {
		Log.i(TAG, "personnel put position : " + position + "localUrl : "
				+ url);
		if (url != null && !"0".equals(url)
				&& !TextUtils.isEmpty(url)) {
				
				
			if (personalThreadMap != null) {
				personalThreadMap.put(position + "\001" + url,
						new Runnable() {
							@Override
							public void run() {
								android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
								// should only run when lock is false
								if (mAllowLoad && (isFirst || (position <= mStopLoadLimit && position >= mStartLoadLimit)
										|| position == 0)) {
									try {

										// This overload is keyed by commentId, so its cache entry
										// and listener id differ from the URL-keyed put.
										loadPersonalHeadDrawable(context,
												position, commentId, url,
												svrId, l);
									} catch (NullPointerException ne) {

										ne.printStackTrace();
									}
								}
								reduceThreadCount();
							}
						});

				if ((isFirst || mAllowLoad) && loadCount <= mLoadCount) {
					addThreadCount();
					Runnable runnable = personalThreadMap.get(position + "\001"
							+ url);
					new Thread(runnable).start();
				}
			}
		}
	}

	public synchronized void put(final Context context, final int position,
			final String url, final OnImageLoadListener l) {
		// Unlike the other put methods, "0" is accepted as a URL here, and a null context also
		// stops the request.
		if (context == null || url == null || personalThreadMap == null
				|| TextUtils.isEmpty(url)) {
			return;
		}

		Log.i(TAG, "personnel put position : " + position + "localUrl : "
				+ url);

		// Reads the photo from the contacts provider rather than over HTTP. Nothing is queued
		// once destroyCache has cleared the map.
		personalThreadMap.put(position + "\001" + url, new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// should only run when lock is false
				if (mAllowLoad && (isFirst || (position <= mStopLoadLimit && position >= mStartLoadLimit)
						|| position == 0)) {
					try {
						Bitmap bitmap = fastLoadPersonnalHeadImgFromCache(position
								+ "\001" + url);
						if (bitmap != null) {
							// The listener is called through the handler, and it is also called
							// when the photo is null.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mAllowLoad) {
										l.onImageLoad(position, url, bitmap);
									}
								}
							});
						} else {
							// The URL is parsed as a contact URI; when the contact has no photo
							// the stream may be null.
							InputStream input = ContactsContract.Contacts
									.openContactPhotoInputStream(
											context.getContentResolver(),
											Uri.parse(url));
							Bitmap HeadImg = BitmapFactory
									.decodeStream(input);

							if (input != null) {
								try {
									input.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mAllowLoad) {
										l.onImageLoad(position, url, HeadImg);
									}
								}
							});
							// The entry is cached even when decoding gave null;
							// fastLoadPersonnalHeadImgFromCache skips null bitmaps, so the next
							// request reads the provider again.
							BitmapInfoBean bitmapInfoBean = new BitmapInfoBean();
							bitmapInfoBean.bitmap = HeadImg;
							bitmapInfoBean.url = url;
							putHeadCache(position + "\001" + url,
									bitmapInfoBean);
						}
					} catch (NullPointerException ne) {
						ne.printStackTrace();
					}
				}
				reduceThreadCount();
			}
		});

		// Gate for starting at once; with the default limit of 10 and loadCount already 11, the
		// runnable is only stored.
		if ((isFirst || mAllowLoad) && loadCount <= mLoadCount) {
			addThreadCount();
			Runnable runnable = personalThreadMap.get(position + "\001"
					+ url);
			new Thread(runnable).start();
		}
	}

	/**
	 * releasefirstBitmap runs first and may evict one entry once the cache holds 10 or more
	 * entries; the count then grows by one.
	 */
	private synchronized void addThreadCount() {

		releasefirstBitmap();
		loadCount++;
	}

	/**
	 * Clamped at 0 so the count never goes negative.
	 */
	private synchronized void reduceThreadCount() {
		loadCount--;
		if (loadCount <= 0) {
			loadCount = 0;
		}
	}
	
	public synchronized void setLoadCount(int loadCount) {
		this.mLoadCount = loadCount;
	}
	
	/**
	 * Returns the cached bitmap only if it exists and has not been recycled; on a hit the entry is
	 * removed and put back under the same key.
	 */
	public synchronized Bitmap fastLoadPersonnalHeadImgFromCache(
			String localUrl) {
		if (personalHeadCache != null) {
			BitmapInfoBean bean = personalHeadCache.get(localUrl);
			if (bean != null && bean.bitmap != null && !bean.bitmap.isRecycled()) {
				Bitmap bitmap = bean.bitmap;
				personalHeadCache.remove(localUrl);
				personalHeadCache.put(localUrl, bean);
				
				return bean.bitmap;
			}
		}
		return null;
	}

	/**
	 * Only the bitmap under the first key in iteration order can be recycled, and only if a list
	 * view child carries that key as its tag; all entries are then dropped.
	 */
	public void clearHeadCache() {
		if (personalHeadCache != null) {

			Set<String> tempKeys = personalHeadCache.keySet();
			Object[] keys = null;
			if (tempKeys != null && tempKeys.toArray() != null)
				keys = tempKeys.toArray().clone();
			if (keys != null && keys.length >= 1) {
				String strKey = (String) keys[0];

				if (strKey != null
						&& personalHeadCache.get(strKey) != null) {
					Bitmap bt = personalHeadCache.get(strKey).bitmap;
					if (bt != null && !bt.isRecycled() && releaseImageView(strKey)) {
						bt.recycle();
					}
				}
			}
			personalHeadCache.clear();
		}
	}

	/**
	 * Each call starts a new thread for every stored runnable; these threads do not go through
	 * addThreadCount, while each still ends with reduceThreadCount, which the clamp at zero
	 * absorbs.
	 */
	private void wakePersonalThread() {
		Object[] objects = null;
		if (personalThreadMap != null && personalThreadMap.keySet() != null) {
			objects = personalThreadMap.keySet().toArray();
		}

		if (objects != null) {
			for (Object tempKey : objects) {
				String mapKey = (String) tempKey;

				Thread thread = new Thread(personalThreadMap.get(mapKey));
				if (thread != null) {
					try {
						if (!thread.isAlive()) {
							thread.start();
						}
					} catch (Exception ele) {

					} catch (OutOfMemoryError ome) {

					}
				}
			}

		}
	}

	/**
	 * The window is widened by one on each side, e.g. (5, 12) lets positions 4 through 13 load; a
	 * reversed pair is only logged.
	 */
	public synchronized void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			Log.i(TAG, " startLoadLimit " + startLoadLimit
					+ " stopLoadLimit " + stopLoadLimit);
			return;
		}
		this.mStartLoadLimit = startLoadLimit - 1;
		this.mStopLoadLimit = stopLoadLimit + 1;

	}
	
	/**
	 * Looks up a view tagged with the cache key, clears its image and returns true only when one
	 * was found; callers recycle the bitmap only on true, so an image still in a view is not drawn
	 * after recycling.
	 */
	private boolean releaseImageView(String bitmapUrl) {
		boolean ret = false;
		Log.i(TAG, "releaseImageView IN: "
				+ bitmapUrl);
		if (!TextUtils.isEmpty(bitmapUrl)) {
			View view = null;
			if (mListView != null) {
				view = mListView.findViewWithTag(bitmapUrl);
			}
		
			if (view != null) {
				Log.i(TAG, "releaseImageView view != null: "
						+ bitmapUrl);
				((ImageView) view).setImageBitmap(null);
				ret = true;
			}
			
		}
		return ret;
	}
	
	/**
	 * Does nothing below 10 cached entries. Otherwise it evicts the first key. It always
	 * ends with loading allowed.
	 */
	public synchronized void releasefirstBitmap() {
		if (personalHeadCache.size() < 10) {
			return;
		}
		try {
			Set<String> tempKeys = personalHeadCache.keySet();
			Object[] keys = null;
			if (tempKeys == null || tempKeys.toArray() == null) {
				mAllowLoad = true;
				return;
			}
			// keys[0] is the first key in the ConcurrentHashMap's iteration order, which follows
			// hashing rather than insertion.
			keys = tempKeys.toArray().clone();

			if (keys != null && keys.length >= 1) {
				String strKey = (String) keys[0];
				if (strKey != null) {
					Bitmap delBitmap = null;
					if (personalHeadCache.get(strKey) != null) {
						delBitmap = personalHeadCache.get(strKey).bitmap;
					}
					
					// The entry always leaves the cache. The bitmap is not recycled, since a
					// view may still draw it; it is left to the garbage collector.
					personalHeadCache.remove(strKey);
					if (delBitmap != null && !delBitmap.isRecycled()) {
						Log.i(TAG, " releaseBitmap : " + delBitmap);
					}
				}
			}
		} catch (NoSuchElementException ne) {
			ne.printStackTrace();
		} catch (ConcurrentModificationException cme) {
			cme.printStackTrace();
		}
		mAllowLoad = true;
	}

	/**
	 * Both limits are ignored; the call only re-enables loading.
	 */
	public synchronized void releaseBitmap(int startLimit, int stopLimit) {
		mAllowLoad = true;
	}

	/**
	 * After this both maps are null: put methods queue nothing, cache lookups return null and
	 * putHeadCache recycles any bitmap a running thread still delivers.
	 */
	public void destroyCache() {

		try {
			if (personalHeadCache != null) {
				Object[] keys = null;
				if (personalHeadCache.keySet() != null
						&& personalHeadCache.keySet().toArray() != null)
					keys = personalHeadCache.keySet().toArray().clone();

				if (keys != null) {
					for (Object tempKey : keys) {
						String strKey = (String) tempKey;
						
						if (strKey == null) {
							continue;
						}
						
						Bitmap bitmap = null;
						if (personalHeadCache.get(strKey) != null)
							bitmap = personalHeadCache.get(strKey).bitmap;

						Log.i(TAG, "destroyCache personalHeadCache: "
								+ bitmap);

						if (bitmap != null && !bitmap.isRecycled()) {
							if (releaseImageView(strKey)) {
								BitmapUtil.recycle(bitmap);
							}
							
						}
					}
				}
				personalHeadCache.clear();
				personalHeadCache = null;
			}

		} catch (NoSuchElementException ne) {
			ne.printStackTrace();
		}

		if (personalThreadMap != null) {

			personalThreadMap.clear();
			personalThreadMap = null;
		}
	}

	/**
	 * Unlike destroyCache, this keeps both maps usable and the stored runnables; it resets the
	 * thread count, allows loading and empties the cache.
	 */
	public synchronized void restore() {
		loadCount = 0;
		mAllowLoad = true;
		try {
			if (personalHeadCache != null) {
				Object[] keys = null;
				if (personalHeadCache.keySet() != null
						&& personalHeadCache.keySet().toArray() != null)
					keys = personalHeadCache.keySet().toArray().clone();
				if (keys != null) {
					for (Object tempKey : keys) {
						String strKey = (String) tempKey;

						if (strKey == null) {
							continue;
						}
						Bitmap bitmap = null;
						if (personalHeadCache.get(strKey) != null)
							bitmap = personalHeadCache.get(tempKey).bitmap;

						Log.i(TAG, " restore recycle personalHeadCache: "
								+ bitmap);
						// Recycling depends only on a tagged view being found; a null or already
						// recycled bitmap is passed on to BitmapUtil.recycle as is.
						if (releaseImageView(strKey)) {
							BitmapUtil.recycle(bitmap);
						}

					}
				}
				personalHeadCache.clear();
			}
		} catch (NoSuchElementException ne) {
			ne.printStackTrace();
		}
	}


	/**
	 * Running threads still finish their work, but neither new loads nor listener callbacks happen
	 * until unlock or restore sets the flag again.
	 */
	public synchronized void lock() {
		mAllowLoad = false;
	}

	/**
	 * The first call turns off isFirst, so from then on only positions inside the window or
	 * position 0 load.
	 */
	public synchronized void unlock() {
		mAllowLoad = true;
		this.isFirst = false;
		wakePersonalThread();
	}

	/**
	 * The type and svrId arguments are not read; the listener gets the result, possibly null,
	 * through the handler, and the result is cached under position and URL.
	 */
	private void loadPersonalHeadDrawable(final Context context, final int type,
			final Integer position, final String url,
			final String svrId, final OnImageLoadListener l)
			throws NullPointerException {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// 先检查缓存里是否已经存在
		Bitmap bitmap = fastLoadPersonnalHeadImgFromCache(position + "\001"
				+ url);
		if (bitmap != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						l.onImageLoad(position, url, bitmap);
					}
				}
			});
			return;
		}

		BitmapInfoBean bitmapInfoBean = null;
		// 下面部分处理头像图片的解码工作及添加到内存缓存

		String localPath = PathUtil.getFindPhoneHeadPath(context, url);
		// A local file under 48 bytes is deleted and fetched again instead of being decoded.
		if (FileUtil.getFileSize(localPath) < 48) {
			FileUtil.deleteFile(localPath);

			final Bitmap bmap = loadImageFromUrlEx(context, url, localPath);
			bitmapInfoBean = new BitmapInfoBean();
			bitmapInfoBean.bitmap = bmap;
			bitmapInfoBean.url = url;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						l.onImageLoad(position, url, bmap);
					}
				}
			});
		} else if (FileUtil.isExist(localPath)
				&& !FileUtil.isExist(localPath + "_")) {
			// 先从本地目录中加载
			try {
				final Bitmap bp = BitmapUtil.getShareThumb(context,
						localPath);
				if (bp != null) {
					bitmapInfoBean = new BitmapInfoBean();
					bitmapInfoBean.bitmap = bp;
					bitmapInfoBean.url = url;

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mAllowLoad) {
								l.onImageLoad(position, url, bp);
							}
						}
					});

				}else{
					// A file that exists but decodes to null is removed and replaced by a fresh
					// download.
					FileUtil.deleteFile(localPath);
					final Bitmap bmap = loadImageFromUrlEx(context, url, localPath);
					bitmapInfoBean = new BitmapInfoBean();
					bitmapInfoBean.bitmap = bmap;
					bitmapInfoBean.url = url;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mAllowLoad) {
								l.onImageLoad(position, url, bmap);
							}
						}
					});
				}
			} catch (Exception e) {

				// On an exception nothing is cached, the failing file is deleted and the
				// listener is told with a null bitmap.
				com.gallavio.util.Log
						.error(TAG,
								"loadPersonalHeadDrawable decode local bitmap exception e"
										+ e);
				e.printStackTrace();
				FileUtil.deleteFile(localPath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mAllowLoad) {
							l.onImageLoad(position, url, (Bitmap) null);
						}
					}
				});

			}
		} else {
			final Bitmap bmap = loadImageFromUrlEx(context, url, localPath);
			bitmapInfoBean = new BitmapInfoBean();
			bitmapInfoBean.bitmap = bmap;
			bitmapInfoBean.url = url;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						l.onImageLoad(position, url, bmap);
					}
				}
			});

		}

		// The bean is null only after the exception branch; otherwise it is cached even with a
		// null bitmap, so a failed download is retried on the next request.
		if (bitmapInfoBean != null) {
			putHeadCache(position + "\001" + url, bitmapInfoBean);
		}

	};

	/**
	 * The cache key and the listener id use commentId, while the disk path comes from url.
	 * There is no 48-byte size check here.
	 */
	private void loadPersonalHeadDrawable(final Context context,
			final Integer position, final String commentId,
			final String url, final String svrId,
			final OnImageLoadListener l) throws NullPointerException {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// 先检查缓存里是否已经存在
		Bitmap bitmap = fastLoadPersonnalHeadImgFromCache(position + "\001"
				+ commentId);
		if (bitmap != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						l.onImageLoad(position, commentId, bitmap);
					}
				}
			});
			return;
		}

		BitmapInfoBean bitmapInfoBean = null;
		// 下面部分处理头像图片的解码工作及添加到内存缓存

		String localPath = PathUtil.getFindPhoneHeadPath(context, url);

		// If decoding throws here, the listener is not called and nothing is cached.
		if (FileUtil.isExist(localPath)
				&& !FileUtil.isExist(localPath + "_")) {
			// 先从本地目录中加载
			try {
				final Bitmap bp = BitmapUtil.getShareThumb(context,
						localPath);
				if (bp != null) {
					bitmapInfoBean = new BitmapInfoBean();
					bitmapInfoBean.bitmap = bp;
					bitmapInfoBean.url = url;

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mAllowLoad) {
								l.onImageLoad(position, commentId, bp);
							}
						}
					});

				}else{
					FileUtil.deleteFile(localPath);
					final Bitmap bmap = loadImageFromUrlEx(context, url, localPath);
					bitmapInfoBean = new BitmapInfoBean();
					bitmapInfoBean.bitmap = bmap;
					bitmapInfoBean.url = url;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mAllowLoad) {
								l.onImageLoad(position, commentId, bmap);
							}
						}
					});
				}
			} catch (Exception e) {
				com.gallavio.util.Log
						.error(TAG,
								"loadPersonalHeadDrawable decode local bitmap exception e"
										+ e);
				e.printStackTrace();
				// The failing file is deleted so the next request downloads it.
				FileUtil.deleteFile(localPath);
			}
		} else {
			final Bitmap bmap = loadImageFromUrlEx(context, url, localPath);
			bitmapInfoBean = new BitmapInfoBean();
			bitmapInfoBean.bitmap = bmap;
			bitmapInfoBean.url = url;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						l.onImageLoad(position, commentId, bmap);
					}
				}
			});

		}

		if (bitmapInfoBean != null) {
			putHeadCache(position + "\001" + commentId, bitmapInfoBean);
		}

	};

	/**
	 * Downloads synchronously on the calling thread and fills the caller's bean, which must not be
	 * null; unlike the loaders, it does not add the result to the cache.
	 */
	public void loadBitmapFromServer(final Context context,
			final Integer position, final String commentId,
			final String url, final BitmapInfoBean bitmapInfoBean,
			final String localPath, final OnImageLoadListener l) {

		final Bitmap bmap = loadImageFromUrlEx(context, url, localPath);
		bitmapInfoBean.bitmap = bmap;
		bitmapInfoBean.url = url;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mAllowLoad) {
					l.onImageLoad(position, commentId, bmap);
				}
			}
		});
	}

	/**
	 * 保存头像图片至缓存，缓存已销毁时直接回收图片
	 * 
	 * @param url
	 * @param bitmapInfoBean
	 */
	private void putHeadCache(String url, BitmapInfoBean bitmapInfoBean) {
		if (personalHeadCache != null) {
			personalHeadCache.put(url, bitmapInfoBean);
			return;
		}
		
		try {
			BitmapUtil.recycle(bitmapInfoBean.bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the download throws, returns no path, or the saved file cannot be decoded;
	 * a decode failure leaves the downloaded file in place.
	 */
	private Bitmap loadImageFromUrlEx(final Context context, String url,
			String path) {
		// A new transport is created for each download.
		HttpTransport ht = new HttpTransport(context,AsyncHeadImageLoader.class);
		String localPath = null;
		try {
			localPath = ht.downLoadFileByGet(url, path);
		} catch (Exception e) {
			com.gallavio.util.Log.error(TAG,
					"loadImageFromUrlEx downLoadFileByGet exception" + e
							+ " url = " + url + " path = " + path);
		}

		if (localPath != null) {
			try {
				return BitmapUtil.getShareThumb(context, localPath);
			} catch (Exception e) {
				e.printStackTrace();
				com.gallavio.util.Log.error(TAG,
						"loadImageFromUrlEx getShareThumb e" + e);
			}
		}
		return null;
	}

	/**
	 * Cache entry; url holds the image URL even when the cache key uses a comment id.
	 */
	class BitmapInfoBean {
		Bitmap bitmap;
		String url;
	}

	public interface OnImageLoadListener {
		/**
		 * The Integer overload receives the list position; every callback in this class passes a
		 * position.
		 */
		public void onImageLoad(Integer t, String url, Bitmap bitmap);
		public void onImageLoad(String t, String url, Bitmap bitmap);
	}

	/**
	 * The URL is used as the key unchanged, while the loaders look up position plus \001 plus URL,
	 * so a load only finds this entry if the caller passes a key in that form. Nothing is stored
	 * once destroyCache has run.
	 */
	public void savecontactHeadImg(String url, Bitmap bitmapContactHead) {
		if (personalHeadCache != null) {
			BitmapInfoBean bitmapInfoBean = new BitmapInfoBean();
			bitmapInfoBean.bitmap = bitmapContactHead;
			bitmapInfoBean.url = url;
			personalHeadCache.put(url, bitmapInfoBean);
			return;
		}

	}

}
