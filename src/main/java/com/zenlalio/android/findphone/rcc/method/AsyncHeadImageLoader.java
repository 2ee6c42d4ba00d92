package com.zenlalio.android.findphone.rcc.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlalio.android.findphone.http.HttpTransport;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;
import com.zalrelor.android.sync.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncHeadImageLoader {
    boolean mAllowLoad = true;

    /**
     * 同时在加载的线程数量
     */
    private int loadCount = 0;

    /**
     * 预加载的起始位置
     */
    int mStartLoadLimit = 0;

    /**
     * 预加载的结束位置
     */
    int mStopLoadLimit = 0;

    /**
     * 处理异步返回情况
     */
    final Handler handler = new Handler();

    /**
     * 最近访问的Bitmap
     */
    private ConcurrentHashMap<String, BitmapInfoBean> personalHeadCache;

    /**
     * 最近访问的Runnable
     */
    private ConcurrentHashMap<String, Runnable> personalThreadMap;

    private ListView mListView;

    private GridView mGridView;

    boolean isFirst;

    /**
     * 同时加载头像的最大线程数量
     */
    private int mLoadCount = 10;

    class BitmapInfoBean {
        Bitmap bitmap;

        String url;
    }

    public AsyncHeadImageLoader() {
        personalHeadCache = new ConcurrentHashMap<String, BitmapInfoBean>();
        isFirst = true;
        personalThreadMap = new ConcurrentHashMap<String, Runnable>();
    }

    /**
     *
     * @param listView listView
     */
    public AsyncHeadImageLoader(ListView listView) {
        personalHeadCache = new ConcurrentHashMap<String, BitmapInfoBean>();
        mListView = listView;
        isFirst = true;
        personalThreadMap = new ConcurrentHashMap<String, Runnable>();
    }

    private static final String TAG = "AsyncHeadImageLoader";

    /**
     * 加载个人联系人数据头像，先查内存缓存和本地文件，再从网络下载，每个头像使用单独线程加载
     *
     * @param url 即头像uri
     * @param listener 回掉函数
     */
    public synchronized void put(final Context context, final int type,
            final int position, final String url, final String svrId,
            final OnImageLoadListener listener) {
        Log.i(TAG, "personnel put position : " + position + "localUrl : "
                + url);
        if (null == url || "0".equals(url)
                || TextUtils.isEmpty(url)) {
            return;
        }

        if (null != personalThreadMap) {
            personalThreadMap.put(position + "\u0001" + url,
                    new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            if (mAllowLoad
                                    && (isFirst
                                            || (position <= mStopLoadLimit && position >= mStartLoadLimit) || position == 0)) {
                                /**
                                 * 捕获加载过程中发生的空指针异常
                                 */
                                try {
                                    loadPersonalHeadDrawable(context, type,
                                            position, url, svrId,
                                            listener);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            reduceThreadCount();
                        }
                    });

            if (isFirst || mAllowLoad) {
                if (loadCount <= mLoadCount) {
                    addThreadCount();
                    Runnable run = personalThreadMap.get(position + "\u0001"
                            + url);
                    new Thread(run).start();
                }
            }
        }
    }

    /**
     * 加载评论的头像图片
     * @param context
     * @param position
     * @param url
     * @param listener
     */
    public synchronized void putCommentHead(final Context context, final int position, final String commentId, final String url, final String svrId,
            final OnImageLoadListener listener) {
        Log.i(TAG, "personnel put position : " + position + "localUrl : "
                + url);
        if (null == url || "0".equals(url)
                || TextUtils.isEmpty(url)) {
            return;
        }

        if (null != personalThreadMap) {
            personalThreadMap.put(position + "\u0001" + url,
                    new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            if (mAllowLoad
                                    && (isFirst
                                            || (position <= mStopLoadLimit && position >= mStartLoadLimit) || position == 0)) {
                                /**
                                 * 捕获加载过程中发生的空指针异常
                                 */
                                try {
                                    loadPersonalHeadDrawable(context,
                                            position, commentId, url, svrId,
                                            listener);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            reduceThreadCount();
                        }
                    });

            if (isFirst || mAllowLoad) {
                if (loadCount <= mLoadCount) {
                    addThreadCount();
                    Runnable run = personalThreadMap.get(position + "\u0001"
                            + url);
                    new Thread(run).start();
                }
            }
        }
    }

    /**
     * 加载联系人头像，先查内存缓存，缺失时从通讯录读取
     *
     * @param url
     * @param listener
     */
    public synchronized void put(final Context context, final int position,
            final String url, final OnImageLoadListener listener) {
        if (null == context || null == url || TextUtils.isEmpty(url)
                || null == personalThreadMap)
            return;

        Log.i(TAG, "personnel put position : " + position + "localUrl : "
                + url);

        personalThreadMap.put(position + "\u0001" + url, new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (mAllowLoad
                        && (isFirst
                                || (position <= mStopLoadLimit && position >= mStartLoadLimit) || position == 0)) {
                    /**
                     * 捕获加载过程中发生的空指针异常
                     */
                    try {
                        Bitmap bitmap = fastLoadPersonnalHeadImgFromCache(position + "\u0001" + url);

                        if (bitmap != null) {
                            final Bitmap cacheBitmap = bitmap;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAllowLoad) {
                                        listener.onImageLoad(position, url, cacheBitmap);
                                    }
                                }
                            });
                        } else {
                            final InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri
                                    .parse(url));
                            bitmap = BitmapFactory.decodeStream(is);
                            if (null != is) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            final Bitmap headBitmap = bitmap;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAllowLoad) {
                                        listener.onImageLoad(position, url, headBitmap);
                                    }
                                }
                            });

                            final BitmapInfoBean bitmapInfoBean = new BitmapInfoBean();
                            bitmapInfoBean.bitmap = bitmap;
                            bitmapInfoBean.url = url;
                            /** 放入内存缓存 */
                            putHeadCache(position + "\u0001" + url, bitmapInfoBean);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                reduceThreadCount();
            }
        });

        if ((isFirst || mAllowLoad) && loadCount <= mLoadCount) {
            addThreadCount();
            Runnable run = personalThreadMap.get(position + "\u0001"
                    + url);
            new Thread(run).start();
        }
    }

    private synchronized void addThreadCount() {
        releasefirstBitmap();
        loadCount++;
    }

    final synchronized void reduceThreadCount() {
        loadCount--;
        if (loadCount <= 0) {
            loadCount = 0;
        }
    }

    /** 设置头像加载线程数量,默认为10 */
    public synchronized void setLoadCount(int loadCount) {
        mLoadCount = loadCount;
    }

    /**
     * @param stingKey 缓存键
     */
    public synchronized Bitmap fastLoadPersonnalHeadImgFromCache(
            String stingKey) {
        Bitmap drawable = null;
        if (personalHeadCache != null) {
            BitmapInfoBean bitmapInfoBean = personalHeadCache
                    .get(stingKey);
            if (null != bitmapInfoBean && null != bitmapInfoBean.bitmap
                    && !bitmapInfoBean.bitmap.isRecycled()) {
                drawable = bitmapInfoBean.bitmap;
                personalHeadCache.remove(stingKey);
                personalHeadCache.put(stingKey, bitmapInfoBean);
                return bitmapInfoBean.bitmap;
            }
        }
        return drawable;
    }

    public void clearHeadCache() {
        if (null != personalHeadCache) {

            Set<String> ks = personalHeadCache.keySet();
            Object[] oa = null;
            if (null != ks && null != ks.toArray()) {
                oa = ks.toArray().clone();
            }

            if ((null != oa && oa.length >= 1)) {
                for (Object object : oa) {
                    String stingKey = (String) object;

                    if (null != stingKey && null != personalHeadCache.get(stingKey)) {
                        Bitmap bitmap = personalHeadCache.get(stingKey).bitmap;

                        if (null != bitmap) {
                            if (!bitmap.isRecycled() && releaseImageView(stingKey)) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
            personalHeadCache.clear();
        }
    }

    /**
     * 重新启动所有登记的加载任务，继续加载头像
     */
    private void wakePersonalThread() {
        Object[] stingKeys = null;

        if (null != personalThreadMap) {
            if (null != personalThreadMap.keySet()) {
                stingKeys = personalThreadMap.keySet().toArray();
            }
        }

        if (stingKeys != null) {
            for (Object object : stingKeys) {
                String stingKey = (String)object;

                Thread thread = new Thread(personalThreadMap.get(stingKey));
                if (null != thread) {
                    try {
                        if(thread.isAlive() == false)
                            thread.start();
                    } catch (OutOfMemoryError error) {

                    } catch (Exception e) {

                    }
                }

            }
        }
    }

    /**
     * 设置滑动时预加载的头像范围
     *
     * @param startLoadLimit
     *            预加载的起始位置
     * @param stopLoadLimit
     *            预加载的结束位置
     */
    public synchronized void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
        if (startLoadLimit > stopLoadLimit) {
            Log.i(TAG, " startLoadLimit " + startLoadLimit
                    + " stopLoadLimit " + stopLoadLimit);
            return;
        }
        mStartLoadLimit = startLoadLimit - 1;
        mStopLoadLimit = stopLoadLimit + 1;
    }

    /**
     * @param imageUrl
     */
    private boolean releaseImageView(String imageUrl) {
        Log.i(TAG, "releaseImageView IN: " + imageUrl);
        boolean real = false;

        if (!TextUtils.isEmpty(imageUrl)) {
            View view = null;
            if (null != mListView) {
                view = mListView.findViewWithTag(imageUrl);
            }

            if (null != view) {
                Log.i(TAG, "releaseImageView view != null: " + imageUrl);
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(null);
                real = true;
            }

        }
        return real;
    }

    /**
     * 释放头像数据占用的内存
     */
    public synchronized void releasefirstBitmap() {
        if (personalHeadCache.size() >= 10) {
            try {
                Set<String> ks = personalHeadCache.keySet();
                if (null != ks && null != ks.toArray()) {
                    Object[] oa = ks.toArray().clone();
                    if ((null != oa && oa.length >= 1)) {
                        String stingKey = (String) oa[0];
                        if (null != stingKey) {
                            Bitmap bitmap = null;
                            if (null != personalHeadCache.get(stingKey)) {
                                bitmap = personalHeadCache.get(stingKey).bitmap;
                            }

                            // 总是移出缓存；位图可能仍在控件上显示，不回收，交给垃圾回收
                            personalHeadCache.remove(stingKey);
                            if (null != bitmap
                                    && (!bitmap.isRecycled() && null != bitmap)) {
                                Log.i(TAG, " releaseBitmap : " + bitmap);
                            }

                        }

                    }
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch(ConcurrentModificationException e) {
                e.printStackTrace();
            }

            mAllowLoad = true;
        }
    }

    /**
     * 释放头像数据占用的内存
     *
     * @param start
     *            开始位置
     * @param end
     *            ends结束位置
     */
    public synchronized void releaseBitmap(int start, int end) {
        mAllowLoad = true;
    }

    /**
     * 销毁头像缓存
     */
    public void destroyCache() {
        try {
            if (null != personalHeadCache) {

                Bitmap bitmap;
                Set<String> ks = null;
                if (null != personalHeadCache.keySet()) {
                    ks = personalHeadCache.keySet();

                    if (null != ks && null != ks.toArray()) {
                        Object[] oa = ks.toArray().clone();
                        if ((null != oa)) {
                            String stingKey;
                            for (Object object : oa) {
                                stingKey = (String)object;
                                if (null != stingKey) {

                                    bitmap = null;
                                    if (null != personalHeadCache.get(stingKey)) {
                                        bitmap = personalHeadCache.get(stingKey).bitmap;
                                    }
                                    Log.i(TAG, "destroyCache personalHeadCache: "
                                            + bitmap);

                                    if (null != bitmap
                                            && (!bitmap.isRecycled() && null != bitmap)) {
                                        if (releaseImageView(stingKey)) {
                                            BitmapUtil.recycle(bitmap);
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
                personalHeadCache.clear();
                personalHeadCache = null;
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        if (null != personalThreadMap) {
            personalThreadMap.clear();
            personalThreadMap = null;
        }
    }

    public synchronized void restore() {
        loadCount = 0;
        mAllowLoad = true;

        try {
            if (null != personalHeadCache) {
                if (null != personalHeadCache.keySet()) {
                    Set<String> ks = personalHeadCache.keySet();
                    if (null != ks && null != ks.toArray()) {
                        Object[] oa = ks.toArray().clone();
                        if ((null != oa)) {
                            Bitmap bitmap;
                            for (Object object : oa) {
                                String stingKey = (String)object;
                                if (null != object) {

                                    bitmap = null;
                                    if (null != personalHeadCache.get(stingKey)) {
                                        bitmap = personalHeadCache.get(object).bitmap;
                                    }
                                    Log.i(TAG, " restore recycle personalHeadCache: "
                                            + bitmap);
                                    if (releaseImageView(stingKey)) {
                                        BitmapUtil.recycle(bitmap);
                                    }

                                }
                            }
                        }
                    }
                }
                personalHeadCache.clear();

            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    /**
     * 锁定头像加载
     */
    public synchronized void lock() {
        mAllowLoad = false;
    }

    /**
     * 其它 解锁头像加载,恢复头像加载
     */
    public synchronized void unlock() {
        mAllowLoad = true;
        isFirst = false;
        wakePersonalThread();
    }

    /**
     * @param url
     * @param listener
     */
    private void loadPersonalHeadDrawable(Context context, int type,
            final Integer position, final String url, String svrId,
            final OnImageLoadListener listener) throws NullPointerException {
        final String localUrl = url;
        if (TextUtils.isEmpty(localUrl)) {
            return;
        }

        /** 先查内存缓存，没有再查询本地文件或者从服务器重新下载 */
        Bitmap bitmap = null;

        bitmap = fastLoadPersonnalHeadImgFromCache(position + "\u0001"
                + localUrl);

        if (null != bitmap) {
            final Bitmap cacheBitmap = bitmap;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad) {
                        listener.onImageLoad(position, localUrl, cacheBitmap);
                    }
                }
            });
        } else {
            /** 计算本地头像存放地址 */
            String headPath = PathUtil.getFindPhoneHeadPath(context,
                    localUrl);// 联系人头像

            BitmapInfoBean bitmapInfoBean = null;

            /** 本地文件小于48字节或锁文件存在,说明之前下载失败,需要重新下载. */
            boolean needDown = false;

            long fileSize = FileUtil.getFileSize(headPath);
            if (fileSize < 48) {
                needDown = true;
                FileUtil.deleteFile(headPath);
            } else {
                if (FileUtil.isExist(headPath) && !FileUtil.isExist(headPath + "_")) {//文件存在并且没有锁文件，则直接进getShareThumb

                } else {
                    needDown = true;
                }
            }

            if (!needDown) {
                try {
                    /** 如果头像文件存在并且没有锁文件 */
                    /** 解码本地头像设置给控件 */
                    bitmap = BitmapUtil.getShareThumb(context, headPath);

                    if (null != bitmap) {
                        bitmapInfoBean = new BitmapInfoBean();
                        bitmapInfoBean.bitmap = bitmap;
                        bitmapInfoBean.url = localUrl;
                        final Bitmap drawableCache = bitmap;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAllowLoad) {
                                    listener.onImageLoad(position, localUrl,
                                            drawableCache);
                                }
                            }
                        });

                    } else {
                        /** 解码出错需要重新下载 */
                        FileUtil.deleteFile(headPath);
                        bitmap = loadImageFromUrlEx(context, localUrl, headPath);
                        bitmapInfoBean = new BitmapInfoBean();
                        bitmapInfoBean.bitmap = bitmap;
                        bitmapInfoBean.url = localUrl;
                        final Bitmap drawableCache = bitmap;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAllowLoad) {
                                    listener.onImageLoad(position, localUrl,
                                            drawableCache);
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    Log.e(TAG, "loadPersonalHeadDrawable decode local bitmap exception e"+ e);
                    e.printStackTrace();
                    FileUtil.deleteFile(headPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAllowLoad) {
                                listener.onImageLoad(position, localUrl, null);
                            }
                        }
                    });
                }
            } else {
                /** 重下本地 */
                bitmap = loadImageFromUrlEx(context, localUrl, headPath);
                bitmapInfoBean = new BitmapInfoBean();
                bitmapInfoBean.bitmap = bitmap;
                bitmapInfoBean.url = localUrl;
                final Bitmap drawableCache = bitmap;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllowLoad) {
                            listener.onImageLoad(position, localUrl,
                                    drawableCache);
                        }
                    }
                });
            }

            /** 放入内存缓存 */
            if (null != bitmapInfoBean) {
                putHeadCache(position + "\u0001" + localUrl, bitmapInfoBean);
            }

        }

    }

    /**
     * @param url
     * @param listener
     */
    private void loadPersonalHeadDrawable(Context context, final Integer position, final String commentId, final String url, String svrId,
            final OnImageLoadListener listener) throws NullPointerException {
        final String localUrl = url;
        if (TextUtils.isEmpty(localUrl)) {
            return;
        }

        Bitmap bitmap = null;

        bitmap = fastLoadPersonnalHeadImgFromCache(position + "\u0001"
                + commentId);

        if (null != bitmap) {
            final Bitmap cacheBitmap = bitmap;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad) {
                        listener.onImageLoad(position, commentId, cacheBitmap);
                    }
                }
            });
        } else {

            /** 计算本地头像存放地址 */
            String headPath = PathUtil.getFindPhoneHeadPath(context,
                    localUrl);// 联系人头像

            BitmapInfoBean bitmapInfoBean = null;

            if (FileUtil.isExist(headPath) && !FileUtil.isExist(headPath + "_")) {
                try {
                    /** 如果头像文件存在并且没有锁文件 */
                    /** 解码本地头像设置给控件 */
                    bitmap = BitmapUtil.getShareThumb(context, headPath);

                    if (null != bitmap) {
                        bitmapInfoBean = new BitmapInfoBean();
                        bitmapInfoBean.bitmap = bitmap;
                        bitmapInfoBean.url = localUrl;
                        final Bitmap drawableCache = bitmap;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAllowLoad) {
                                    listener.onImageLoad(position, commentId,
                                            drawableCache);
                                }
                            }
                        });

                    } else {
                        /** 解码出错需要重新下载 */
                        FileUtil.deleteFile(headPath);
                        bitmap = loadImageFromUrlEx(context, localUrl, headPath);
                        bitmapInfoBean = new BitmapInfoBean();
                        bitmapInfoBean.bitmap = bitmap;
                        bitmapInfoBean.url = localUrl;
                        final Bitmap drawableCache = bitmap;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAllowLoad) {
                                    listener.onImageLoad(position, commentId,
                                            drawableCache);
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    Log.e(TAG, "loadPersonalHeadDrawable decode local bitmap exception e"+ e);
                    e.printStackTrace();
                    FileUtil.deleteFile(headPath);
                }
            } else {
                // 重下本地
                bitmap = loadImageFromUrlEx(context, localUrl, headPath);
                bitmapInfoBean = new BitmapInfoBean();
                bitmapInfoBean.bitmap = bitmap;
                bitmapInfoBean.url = localUrl;
                final Bitmap drawableCache = bitmap;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllowLoad) {
                            listener.onImageLoad(position, commentId,
                                    drawableCache);
                        }
                    }
                });

            }
            /** 放入内存缓存 */
            if (null != bitmapInfoBean) {
                putHeadCache(position + "\u0001" + commentId, bitmapInfoBean);
            }

        }

    }

    /** 从服务器重新下载并保存到本地 */
    public void loadBitmapFromServer(Context context,final Integer position, final String commentId,  String url, BitmapInfoBean bitmapInfoBean, String headPath, final OnImageLoadListener listener) {
        Bitmap bitmap = null;
        bitmap = loadImageFromUrlEx(context, url, headPath);
        bitmapInfoBean.bitmap = bitmap;
        bitmapInfoBean.url = url;
        final Bitmap drawableCache = bitmap;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAllowLoad) {
                    listener.onImageLoad(position, commentId,
                            drawableCache);
                }
            }
        });
    }

    /**
     * @param key
     * @param bitmapInfoBean
     */
    final void putHeadCache(String key, BitmapInfoBean bitmapInfoBean) {
        if (null != personalHeadCache) {
            personalHeadCache.put(key, bitmapInfoBean);
        } else {
            try {
                BitmapUtil.recycle(bitmapInfoBean.bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新头像缓存
     *
     * @param url 头像URL
     */
    public void savecontactHeadImg(String url, Bitmap bitmap) {
        if (null == personalHeadCache) {
            return;
        }

        BitmapInfoBean bitmapInfoBean = new BitmapInfoBean();
        bitmapInfoBean.bitmap = bitmap;
        bitmapInfoBean.url = url;
        personalHeadCache.put(url, bitmapInfoBean);
    }

    /**
     * @param context
     * @param NotifyUrl
     * @param filePath
     * @return
     */
    private Bitmap loadImageFromUrlEx(Context context, String NotifyUrl,
            String filePath) {
        String path = null;
        Bitmap bitmap = null;
        HttpTransport http = new HttpTransport(context,
                AsyncHeadImageLoader.class);
        try {
            path = http.downLoadFileByGet(NotifyUrl, filePath);
        } catch (Exception e) {
            Log.e(TAG, "loadImageFromUrlEx downLoadFileByGet exception"+ e + " url = "+ NotifyUrl + " path = " + filePath);
        }
        if (path != null) {
            try {
                bitmap = BitmapUtil.getShareThumb(context, path);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "loadImageFromUrlEx getShareThumb e" + e);
            }

        }
        return bitmap;
    }

    /**
     * 图像加载回掉函数
     *
     */
    public interface OnImageLoadListener {
        /**
         * 个人头像加载结束时使用
         */
        void onImageLoad(Integer tag, String url, Bitmap bitmap);

        /**
         * @param commentId
         * @param localUrl
         * @param drawableCache
         */
        void onImageLoad(String commentId, String localUrl, Bitmap drawableCache);
    }
}
