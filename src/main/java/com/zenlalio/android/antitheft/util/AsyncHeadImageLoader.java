/*
 * Loads contact head images off the UI thread and keeps the decoded bitmaps in a map. Each key is
 * an id joined to a path by "\001", and each result goes to OnImageLoadListener through a Handler
 * bound to the thread that built the loader, which must therefore have a Looper. Each queue method
 * stores a Runnable in pendingTasks under that key. It starts a thread for it at once when loading
 * is permitted and loadingCount is at most maxConcurrentLoads; otherwise the task waits. Every
 * task ends in releaseSlot, which lowers the count and posts startWaitingTasks to start waiting
 * tasks. A task checks the cache, then a local file, then downloads through HttpTransport, and
 * each start first calls trimCache.
 */
package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlalio.android.antitheft.deamon.http.HttpTransport;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载头像
 * 
 */
public class AsyncHeadImageLoader {
    private static final String LOGTAG = "AsyncHeadImageLoader";
    /** 缓存Hash */
    private ConcurrentHashMap<String, CacheEntry> bitmapCache;
    /** 任务队列 */
    private ConcurrentHashMap<String, Runnable> pendingTasks;
    /** 执行标记 */
    boolean loadAllowed = true;
    /** 加载子线程数 */
    private int loadingCount = 0;
    /** 加载子线程上限 */
    private int maxConcurrentLoads = 10;

    /**
     * Searched by tag in releaseImageView. With the no-argument constructor it stays null, so no
     * view is found and no cached bitmap is recycled while clearing.
     */
    private ListView listView;
    /**
     * Each load path in this class passes an Integer first argument, so results arrive through the
     * Integer overload.
     */
    public interface OnImageLoadListener {
        void onImageLoad(Integer no, String url, Bitmap drawable);
        void onImageLoad(String key, String url, Bitmap drawable);
    }

    /**
     * Created without a Looper argument, so it posts to the Looper of the constructing thread.
     */
    final Handler handler = new Handler();
    // The gridview that we will display the headPics.
    private GridView gridView;

    /**
     * Cleared only by disableLoading. While it is true, pauseLoading alone does not stop new
     * starts.
     */
    boolean loadEnabled = true;

    /**
     * setLoadLimits stores these, each widened by one.
     */
    int startLoadLimit = 0;
    int stopLoadLimit = 0;

    /**
     * No list view is set, so releaseImageView never finds a view to clear.
     */
    public AsyncHeadImageLoader() {
        this.bitmapCache = new ConcurrentHashMap<String, CacheEntry>();
        this.pendingTasks = new ConcurrentHashMap<String, Runnable>();
        this.loadEnabled = true;
    }

    public AsyncHeadImageLoader(ListView list) {
        this.listView = list;
        this.bitmapCache = new ConcurrentHashMap<String, CacheEntry>();
        this.pendingTasks = new ConcurrentHashMap<String, Runnable>();
        this.loadEnabled = true;
    }

    /**
     * 追加加载联系人头像任务
     * 
     * @param context
     *            上下文
     * @param no
     *            联系人编号:索引
     * @param url
     *            头像url
     * @param listener
     *            监听器
     */
    public synchronized void queueLoad(Context context, final int no, final int key,
            final String path, final String url, final OnImageLoadListener listener) {
    	Log.i(LOGTAG,"personnel put position : "+key + "localUrl : " + path);
        // A null, empty or "0" path is ignored, and no task or callback follows.
        if (path != null && !"0".equals(path) && !TextUtils.isEmpty(path)) {
            if (pendingTasks != null) {
                // The task is stored before the start checks. If they stop it, it waits in
                // pendingTasks until a slot frees or startPendingTasks runs. A later call with the
                // same key replaces it.
                this.pendingTasks.put(key + "\001" + path, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadHeadTask(context, no, key, path, url, listener);
                        }catch (Exception e) {
                            Log.e(LOGTAG, "queueLoad----Runnable----error: " + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            releaseSlot();
                        }
                    }
                });
                // Either flag is enough. A task waits only when both flags are false or the slot
                // check fails.
                if (loadEnabled || loadAllowed) {
                    if (loadingCount <= maxConcurrentLoads) {
                        // prepareLoad may trim the cache before this thread is counted.
                        prepareLoad();
                        // Takes back the Runnable just stored. A later queue call with the same
                        // key may have replaced it, and then that one runs.
                        Runnable r = pendingTasks.remove(key + "\001" + path);
                        Thread thread = new Thread(r);
                        thread.start();
                    }
                }
            }
        }
    }

    /**
     * Stores the task under no + "\001" + key. loadHeadTaskWithId reads the file at path, or
     * downloads from path, and caches the result under that same key.
     */
    public synchronized void queueUrlLoad(Context context, final int no, final String path,
            final String key, final String url, final OnImageLoadListener listener) {
    	Log.i(LOGTAG,"personnel put position : "+no + "localUrl : " + key);
        if (key != null && !"0".equals(key) && !TextUtils.isEmpty(key)) {
            if (pendingTasks != null) {
                this.pendingTasks.put(no + "\001" + key, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadHeadTaskWithId(context, no, key, path, url, listener);
                        } catch (Exception e) {
                            Log.e(LOGTAG, "queueUrlLoad----Runnable----error: " + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            releaseSlot();
                        }
                    }
                });
                if (loadEnabled || loadAllowed) {
                    if (loadingCount <= maxConcurrentLoads) {
                        prepareLoad();
                        Runnable r = pendingTasks.remove(no + "\001" + key);
                        Thread thread = new Thread(r);
                        thread.start();
                    }
                }
            }
        }
    }

    /**
     * Decodes the file named by key directly and never downloads. A missing file or one that fails
     * to decode produces no callback.
     */
    public synchronized void queueLocalLoad(final Context context, final int no, final String key,
            final OnImageLoadListener listener) {
        if (context != null && key != null && !TextUtils.isEmpty(key) && pendingTasks != null) {
        	Log.i(LOGTAG,"personnel put position : "+no + "localUrl : " + key);
            pendingTasks.put(no + "\001" + key, new Runnable() {
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(key)) {
                            // 读取本地文件头像
                            Bitmap decoded = null;
                            try {
                                if (FileUtil.isExist(key)) {
                                    decoded = BitmapUtils2.decodeFileSafely(context, key);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(LOGTAG, "loadFromLocal decode bitmap exception" + e);
                            }
                            final Bitmap bitmap = decoded;
                            if (bitmap != null) {
                                CacheEntry entry = new CacheEntry();
                                entry.bitmap = bitmap;
                                entry.url = key;
                                // Cached under the same key that the task was queued with.
                                putCacheEntry(no + "\001" + key, entry);
                                handler.post(new Runnable() {
                                    public void run() {
                                        listener.onImageLoad(no, key, bitmap);
                                    }
                                });
                            } else {
                                // Runs both when the file is missing and when the decode returned
                                // null.
                                FileUtil.deleteFile(key);
                            }
                        }
                    } finally {
                        releaseSlot();
                    }
                }
            });
            if (loadEnabled || loadAllowed) {
                if (loadingCount <= maxConcurrentLoads) {
                    prepareLoad();
                    Runnable r = pendingTasks.remove(no + "\001" + key);
                    Thread thread = new Thread(r);
                    thread.start();
                }
            }
        }
    }

    /**
     * 预加载准备
     */
    private synchronized void prepareLoad() {
        // 加载子线程数增加
        trimCache();
        // Counted after trimming.
        loadingCount++;
    }

    /**
     * 预加载完成
     */
    final synchronized void releaseSlot() {
        // Called from the finally block of every task, on that task's worker thread.
        loadingCount--;
        // Never goes below 0, even after recycleCache reset the count while threads were still
        // running.
        if (loadingCount <= 0) {
            loadingCount = 0;
        }
        // Posted: starting a task may trim the cache, which clears image views on the UI thread.
        handler.post(new Runnable() {
            public void run() {
                startWaitingTasks();
            }
        });
    }

    /**
     * Runs on the handler thread. The map iteration tolerates removals made elsewhere at the same
     * time. Example: with a limit of 10 and a count of 9, it starts one task (count 10), passes
     * the check again, starts a second (count 11), then stops.
     */
    private synchronized void startWaitingTasks() {
        // Read once into a local, because destroyCache can set the field to null while this runs.
        ConcurrentHashMap<String, Runnable> tasks = pendingTasks;
        if (tasks == null) {
            return;
        }
        for (String next : tasks.keySet()) {
            if (!(loadEnabled || loadAllowed) || loadingCount > maxConcurrentLoads) {
                break;
            }
            Runnable r = tasks.remove(next);
            // The Runnable is null when another caller already removed and started it.
            if (r != null) {
                prepareLoad();
                new Thread(r).start();
            }
        }
    }

    /**
     * Applies from the next start check. Threads already running are not touched.
     */
    public synchronized void setMaxConcurrentLoads(int m) {
        this.maxConcurrentLoads = m;
    }

    /**
     * A bitmap is recycled only when releaseImageView finds a view tagged with its cache key. All
     * entries are then removed, including those not recycled.
     */
    public void clearCache() {
        if (bitmapCache != null) {
            Object[] entryArray = null;
            if (bitmapCache.keySet() != null && bitmapCache.keySet().toArray() != null) {
                // Iterates over a copy of the keys, so the map may change while the loop runs.
                entryArray = bitmapCache.keySet().toArray().clone();
            }
            if (entryArray != null && entryArray.length >= 1) {
                for (Object entryKey : entryArray) {
                    String key = (String) entryKey;
                    Bitmap bitmap = null;
                    if (key != null) {
                        if (bitmapCache.get(key) != null) {
                            bitmap = bitmapCache.get(key).bitmap;
                        }
                        if (bitmap != null && !bitmap.isRecycled() && releaseImageView(key)) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * 释放暂停任务
     * 
     */
    private void startPendingTasks() {
        // Starts a new thread for every task stored in pendingTasks. Each entry is removed from the
        // map as its thread starts, so a task runs once.
        Object[] entryArray = null;
        // Ignores both flags and the concurrency limit. For example, 20 waiting tasks with a count
        // of 0 all start, and the count becomes 20.
        if (pendingTasks != null && pendingTasks.keySet() != null)
            entryArray = pendingTasks.keySet().toArray();
        if (entryArray != null) {
            final int taskCount = entryArray.length;
            for (int i = 0; i < taskCount; i++) {
                Object key = entryArray[i];
                Runnable task = pendingTasks.remove((String) key);
                if (task == null) {
                    continue;
                }
                prepareLoad();
                Thread thread = new Thread(task);
                if (thread != null) {
                    try {
                        // Errors from start, including OutOfMemoryError, are caught and ignored,
                        // and the loop goes on to the next task.
                        if (!thread.isAlive()) {
                            thread.start();
                        }
                    } catch (Exception e) {

                    } catch (OutOfMemoryError ee) {

                    }
                }
            }
        }
    }

    /**
     * @函数名: setLoadLimits
     * @功能描述: 视图可见范围
     * @param startLoadLimit
     */
    public synchronized void setLoadLimits(int startLoadLimit, int stopLoadLimit) {
        // A range with start above stop is only logged, and the old limits stay.
        if (startLoadLimit > stopLoadLimit) {
            Log.i(LOGTAG," startLoadLimit " + startLoadLimit + " stopLoadLimit " + stopLoadLimit);
        } else {
            this.startLoadLimit = startLoadLimit;
            this.stopLoadLimit = stopLoadLimit;
            // 左右各多加载一张
            this.startLoadLimit -= 1;
            this.stopLoadLimit += 1;
        }
    }

    /**
     * Views must be tagged with the full cache key string, and the view found must be an ImageView
     * for the cast to succeed. It returns true only when a view was found and cleared, and callers
     * recycle the bitmap only in that case.
     */
    private boolean releaseImageView(String url) {
        Log.i(LOGTAG,"releaseImageView IN: " + url);
        View view = null;
        boolean operateRet = false;
        if (TextUtils.isEmpty(url)) {
            return operateRet;
        }
        if (listView != null) {
            view = listView.findViewWithTag(url);
        }
        if (view != null) {
        	Log.i(LOGTAG,"releaseImageView view != null: " + url);
            ((ImageView) view).setImageBitmap(null);
            operateRet = true;
        }
        return operateRet;
    }

    /**
     * 缓存清理
     * 不考虑可见范围
     */
    public synchronized void trimCache() {
        // Runs only at 10 or more entries, and looks only at the first key of the snapshot. That
        // entry is removed, and its bitmap is recycled only if a tagged view held it. Visibility
        // is not considered.
        if (bitmapCache.size() >= 10) {
            Object[] entryArray = null;
            try {
                if (bitmapCache.keySet() != null && bitmapCache.keySet().toArray() != null) {

                    entryArray = bitmapCache.keySet().toArray().clone();
                    if (entryArray != null && entryArray.length >= 1) {

                        // ConcurrentHashMap iterates in hash-table order, so the entry removed is
                        // not picked by age or by use.
                        String key = (String) entryArray[0];
                        Bitmap bitmap = null;
                        if (key != null) {
                            if (bitmapCache.get(key) != null) {
                                bitmap = bitmapCache.get(key).bitmap;
                            }
                            // The entry leaves the cache even when its bitmap is not recycled.
                            bitmapCache.remove(key);
                            if (bitmap != null && !bitmap.isRecycled()) {
                            	Log.i(LOGTAG," releaseBitmap : " + bitmap);
                                if (releaseImageView(key) == true) {
                                    BitmapUtils2.recycleBitmap(bitmap);
                                }
                            }
                        }
                    }
                }

            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (ConcurrentModificationException ee) {
                ee.printStackTrace();
            }
            // Every trim ends with loading allowed.
            loadAllowed = true;
        }
    }

    /**
     * Sets loadAllowed, as startLoading does. It starts no waiting task itself; those start on the
     * next queue call or releaseSlot.
     */
    public synchronized void resumeLoad(final int newStart, final int newStop) {
        loadAllowed = true;
    }

    /** 批量删除缓存 */
    public void destroyCache() {
        try {
            if (bitmapCache != null) {
                if (bitmapCache.keySet() != null && bitmapCache.keySet().toArray() != null) {

                    Object[] entryArray = bitmapCache.keySet().toArray().clone();
                    if (entryArray != null) {
                        for (int i = 0, count = entryArray.length; i < count; ++i) {
                            String key = (String) entryArray[i];
                            if (key != null) {
                                Bitmap bitmap = null;
                                if (bitmapCache.get(key) != null) {
                                    bitmap = bitmapCache.get(key).bitmap;
                                }

                                Log.i(LOGTAG,"destroyCache personalHeadCache: " + bitmap);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    if (releaseImageView(key) == true) {
                                        BitmapUtils2.recycleBitmap(bitmap);
                                    }
                                }
                            }
                        }

                    }
                }
                bitmapCache.clear();
                bitmapCache = null;
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
    }

    /** 批量删除缓存 */
    public synchronized void recycleCache() {
        // Reset while threads may still be running. Their later releaseSlot calls are held at 0 by
        // the clamp there.
        loadingCount = 0;
        loadAllowed = true;
        try {
            if (bitmapCache != null && bitmapCache.keySet() != null
                    && bitmapCache.keySet().toArray() != null) {
                Object[] entryArray = bitmapCache.keySet().toArray().clone();
                if (entryArray != null) {
                    // Entries are cleared as in clearCache, but pendingTasks is left as it is.
                    for (Object key : entryArray) {
                        if (key != null) {
                            Bitmap bitmap = null;
                            if (bitmapCache.get(key) != null) {
                                bitmap = bitmapCache.get((String) key).bitmap;
                            }
                            Log.i(LOGTAG," restore recycle personalHeadCache: " + bitmap);
                            if (releaseImageView((String) key) == true) {
                                BitmapUtils2.recycleBitmap(bitmap);
                            }
                        }
                    }
                }
                bitmapCache.clear();
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks starts only once disableLoading has cleared loadEnabled. A later trimCache that runs
     * on ten or more entries sets the flag back to true.
     */
    public synchronized void pauseLoading() {
        loadAllowed = false;
    }

    /** Lets the queue methods start loads again after pauseLoading. */
    public synchronized void startLoading() {
        loadAllowed = true;
    }

    /**
     * loadAllowed stays true, so the queue methods keep starting threads. Every waiting task is
     * then started.
     */
    public synchronized void disableLoading() {
        loadAllowed = true;
        loadEnabled = false;
        startPendingTasks();
    }

    /**
     * Here url is the path passed to queueLoad. A file under 48 bytes is deleted and downloaded
     * again. An existing file with no "_" companion is decoded, or deleted and downloaded again if
     * the decode gives null. Otherwise the image is downloaded.
     */
    private void loadHeadTask(Context context, int no, Integer key, String url, String name,
            OnImageLoadListener listener) throws NullPointerException {

        if (!TextUtils.isEmpty(url)) {
            // 先查找缓存
            final Bitmap bitmap = getBitmap(key + "\001" + url);
            if (bitmap != null) {
                // 找到缓存进行显示
                handler.post(new Runnable() {
                    public void run() {
                        listener.onImageLoad(key, url, bitmap);
                    }
                });
            } else {
                // 缓存没有找到
                String filePathName = FileUtil.getFindPhoneHeadPath(context, url);
                CacheEntry entry = null;
                // 链接指向的文件大小低于48字节, 删除文件后重新下载
                if (FileUtil.getFileSize(filePathName) < 48) {
                    FileUtil.deleteFile(filePathName);
                    final Bitmap downloaded = downloadBitmap(context, url, filePathName);
                    entry = new CacheEntry();
                    entry.bitmap = downloaded;
                    entry.url = url;
                    // The listener is called even when the download returned null. The entry is
                    // still cached, and getBitmap treats a null bitmap as a miss.
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onImageLoad(key, url, downloaded);
                        }
                    });
                } else if(FileUtil.isExist(filePathName)
                        && !FileUtil.isExist(filePathName + "_")) {
                    entry = null;
                    // 链接指向的文件存在
                    try {
                        final Bitmap decoded = BitmapUtils2.decodeFileSafely(context, filePathName);
                        if (decoded != null) {
                            entry = new CacheEntry();
                            entry.bitmap = decoded;
                            entry.url = url;
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onImageLoad(key, url, decoded);
                                }
                            });
                        } else {
                            FileUtil.deleteFile(filePathName);
                            final Bitmap downloaded = downloadBitmap(context, url, filePathName);
                            entry = new CacheEntry();
                            entry.bitmap = downloaded;
                            entry.url = url;
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onImageLoad(key, url, downloaded);
                                }
                            });
                        }
                    } catch (Exception ee) {
                        Log.e(LOGTAG,
                                "loadPersonalHeadDrawable decode local bitmap exception e" + ee);
                        ee.printStackTrace();
                    }
                } else {
                    // 链接指向的文件不存在
                    final Bitmap downloaded = downloadBitmap(context, url, filePathName);
                    entry = new CacheEntry();
                    entry.bitmap = downloaded;
                    entry.url = url;
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onImageLoad(key, url, downloaded);
                        }
                    });
                }
                if (entry != null) {
                    putCacheEntry(key + "\001" + url, entry);
                }
            }
        }
    }

    /**
     * Works like loadHeadTask but without the 48-byte size check. Here a decode exception also
     * deletes the local file.
     */
    private void loadHeadTaskWithId(Context context, Integer no, String key, String path,
            String url, OnImageLoadListener listener) throws NullPointerException {
        if (!TextUtils.isEmpty(path)) {
            // 先查找缓存
            final Bitmap bitmap = getBitmap(no + "\001" + key);
            if (bitmap != null) {
                // 找到缓存进行显示
                handler.post(new Runnable() {
                    public void run() {
                        listener.onImageLoad(no, key, bitmap);
                    }
                });
            } else {
                // 缓存没有找到
                String filePathName = FileUtil.getFindPhoneHeadPath(context, path);
                CacheEntry entry = null;
                // 链接指向的文件存在
                if (FileUtil.isExist(filePathName) && !FileUtil.isExist(filePathName + "_")) {
                    entry = null;
                    try {
                        final Bitmap decoded = BitmapUtils2.decodeFileSafely(context, filePathName);
                        if (decoded != null) {
                            entry = new CacheEntry();
                            entry.bitmap = decoded;
                            entry.url = path;
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onImageLoad(no, key, decoded);
                                }
                            });
                        } else {
                            FileUtil.deleteFile(filePathName);
                            final Bitmap downloaded = downloadBitmap(context, path, filePathName);
                            entry = new CacheEntry();
                            entry.bitmap = downloaded;
                            entry.url = path;
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onImageLoad(no, key, downloaded);
                                }
                            });
                        }
                    } catch (Exception ee) {
                        Log.e(LOGTAG,
                                "loadPersonalHeadDrawable decode local bitmap exception e" + ee);
                        ee.printStackTrace();
                        // The file is removed, and this load then gives neither a callback nor a
                        // cache entry.
                        FileUtil.deleteFile(filePathName);
                    }
                } else {
                    // 链接指向的文件不存在
                    final Bitmap downloaded = downloadBitmap(context, path, filePathName);
                    entry = new CacheEntry();
                    entry.bitmap = downloaded;
                    entry.url = path;
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onImageLoad(no, key, downloaded);
                        }
                    });
                }
                if (entry != null) {
                    putCacheEntry(no + "\001" + key, entry);
                }
            }
        }
    }

    /**
     * Downloads on the caller's thread and fills the entry the caller passes in, which must not be
     * null. It does not add the entry to the cache.
     */
    public void loadBitmap(Context context, Integer no, String key, String path, CacheEntry entry,
            String filePathName, OnImageLoadListener listener) {
        Bitmap bitmap = downloadBitmap(context, path, filePathName);
        entry.bitmap = bitmap;
        entry.url = path;
        handler.post(new Runnable() {
            public void run() {
                listener.onImageLoad(no, key, bitmap);
            }
        });
    }

    /**
     * 将图片放入缓存
     * 
     * @param url
     * @param entry
     */
    private void putCacheEntry(String url, CacheEntry entry) {
        // Read once into a local because destroyCache can set the field to null. After
        // destroyCache, the bitmap is recycled instead of cached.
        ConcurrentHashMap<String, CacheEntry> cache = bitmapCache;
        if (cache != null) {
            cache.put(url, entry);
        } else {
            try {
                BitmapUtils2.recycleBitmap(entry.bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 将添加内容增加到缓存中
     * 
     * @param path
     * @param bitmap
     */
    public void putBitmap(String path, Bitmap bitmap) {
        // The path is used as the key as given. Load tasks find the bitmap only if the path has
        // the id + "\001" + path form.
        if (bitmapCache != null) {
            CacheEntry entry = new CacheEntry();
            entry.bitmap = bitmap;
            entry.url = path;
            bitmapCache.put(path, entry);
        }
    }

    /**
     * 根据url获取缓存对象
     * 
     * @param url
     * @return
     */
    public synchronized Bitmap getBitmap(String url) {
        if (bitmapCache != null) {
            CacheEntry entry = bitmapCache.get(url);
            // A missing, null or recycled bitmap counts as a miss, and such an entry stays in the
            // map.
            if (entry != null && entry.bitmap != null && !entry.bitmap.isRecycled()) {
                Bitmap bitmap = entry.bitmap;
                // Removing and putting the entry again keeps the same entry under the same key.
                bitmapCache.remove(url);
                bitmapCache.put(url, entry);
                return entry.bitmap;
            }
        }
        return null;
    }

    /**
     * 网络图片加载
     * 
     * @return
     */
    private Bitmap downloadBitmap(Context context, String url, String filePath) {
        HttpTransport ht = new HttpTransport(context, AsyncHeadImageLoader.class);
        Bitmap bitmap = null;
        String result = null;
        try {
            // The returned string is the path of the saved file and is what gets decoded. An
            // exception is turned into null, which gives a null bitmap.
            result = ht.downLoadFileByGet(url, filePath);
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "loadImageFromUrlEx downLoadFileByGet exception" + e + " url = " + url
                    +" path = "+filePath);
            result = null;
        }
        if (result != null) {
            try {
                bitmap = BitmapUtils2.decodeFileSafely(context, result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOGTAG, "loadImageFromUrlEx getShareThumb e" + e);
            }
        }
        return bitmap;
    }

    /**
     * A non-static inner class, so each instance refers to its loader.
     */
    class CacheEntry {
        Bitmap bitmap;
        String url;
    }
}
