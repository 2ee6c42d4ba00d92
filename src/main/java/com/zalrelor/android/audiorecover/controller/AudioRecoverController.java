/*
 * Process-wide entry point for audio recovery that owns the listener proxy, the download task list
 * manager, the image loader setup and a scheduled executor. Each asynchronous query is scheduled
 * with zero delay on the executor and reports through the proxy as START, then as NETWORK_ERROR,
 * SUCESS or GENEROR_ERROR, so listeners are called on the executor's thread rather than the
 * caller's. The remote API object is created lazily on first use and shared by all queries.
 * dispose tears everything down and clears the singleton, so the next getInstance builds a fresh
 * controller.
 */
package com.zalrelor.android.audiorecover.controller;

import android.content.Context;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.audiorecover.controller.ArcListener.STATUS;
import com.zalrelor.android.audiorecover.protocal.RemoteApi;
import com.zalrelor.android.audiorecover.protocal.ResGetRecAudioDetail;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioRecoverController {
    String TAG = "AudioRecoverController";

    private static AudioRecoverController mInstance = null;

    ArcListenerProxy mPrcListenerProxy;
    RemoteApi mRemoteApi;
    private TaskListManager mTaskListManager;
    private ScheduledExecutorService executor;
    Context mContext;

    /**
     * Initialises the global ImageLoader before anything else. The TaskListManager receives the
     * same proxy that the controller's own callbacks go through.
     */
    private AudioRecoverController(Context context) {
        mContext = context;
        initImageLoader(mContext);
        executor = new CCScheduledThreadPoolExecutor(1);
        mPrcListenerProxy = new ArcListenerProxy();
        mTaskListManager = new TaskListManager(mContext, mPrcListenerProxy);
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument until dispose clears it.
     */
    public synchronized static AudioRecoverController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AudioRecoverController(context);
        }
        return mInstance;
    }

    /**
     * Tears down the task manager before the proxy it was given, then destroys the image loader
     * and shuts the executor down.
     */
    public void dispose() {

        if (mTaskListManager != null) {
            mTaskListManager.dispose();
            mTaskListManager = null;
        }

        if (mPrcListenerProxy != null) {
            mPrcListenerProxy.dispose();
            mPrcListenerProxy = null;
        }
        uninitImageLoader();
        executor.shutdown();
        executor = null;
        mContext = null;
        mInstance = null;
    }

    public void addListener(ArcListener listener) {
        mPrcListenerProxy.addListener(listener);
    }

    public void removeListener(ArcListener listener) {
        mPrcListenerProxy.removeListener(listener);
    }

    public TaskListManager getTaskListManager() {
        return mTaskListManager;
    }

    /**
     * Fetches one page of recoverable audio details and marks entries whose original file already
     * exists in the local cache directory. The parameters are passed to the remote call unchanged
     * as strings.
     */
    public void getRecAudioDetail(final String startIndex, final String width, final String height,
            final String lastedPath) {
        executor.schedule(new Runnable() {
            public void run() {
                if (mRemoteApi == null) {
                    mRemoteApi = new RemoteApi(mContext);
                }
                try {
                    mPrcListenerProxy.onGetRecAudioDetailListener(STATUS.START, null, 0);
                    if (!NetworkInfoUtil.isAvalible(mContext)) {
                        Log.error(TAG, "getRecPhotoDetail network is not avalible");
                        mPrcListenerProxy
                                .onGetRecAudioDetailListener(STATUS.NETWORK_ERROR, null, 0);
                        return;
                    }

                    ResGetRecAudioDetail recAudioDetails = mRemoteApi.getRecAudioDetails(startIndex, width,
                            height, lastedPath);
                    List<Audio> audios = recAudioDetails.mAudios;
                    if (audios != null) {
                        // Matching is by substring of the absolute path, so an audio with
                        // displayName a.mp3 is marked by a cached file at .../cache/a.mp3.
                        // Zero-length files are deleted during the scan and never count as a
                        // match, so an empty placeholder from getFileAbsPath does not mark an
                        // audio as downloaded.
                        File[] exsitedFiles = listFiles();
                        if (exsitedFiles != null && exsitedFiles.length > 0) {
                            for (Audio audio : audios) {
                                for (File file : exsitedFiles) {
                                    if (file.length() == 0) {
                                        file.delete();
                                    } else if (file.getAbsolutePath().contains(audio.displayName)) {
                                        audio.hasDownloadOrignal = true;
                                        // Stops at the first matching file for this audio, so
                                        // files later in the array are not examined for it,
                                        // including for deletion.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A missing or empty nextIndex ends paging, and this last page is delivered
                    // with -1. A non-numeric value throws here and ends as GENEROR_ERROR.
                    if (recAudioDetails.nextIndex != null && !recAudioDetails.nextIndex.equals("")) {
                        mPrcListenerProxy.onGetRecAudioDetailListener(STATUS.SUCESS,
                                audios, Integer.valueOf(recAudioDetails.nextIndex));
                    } else {
                        Log.error(TAG, "getRecPhotoDetail reb.nextIndex is empty!");
                        mPrcListenerProxy.onGetRecAudioDetailListener(STATUS.SUCESS,
                                audios, -1);
                    }
                } catch (Exception e) {
                    // Any exception, including a failed remote call or a null displayName met
                    // during matching, reports GENEROR_ERROR with no list.
                    Log.error(TAG, "getRecPhotoDetail Exception: ", e);
                    mPrcListenerProxy.onGetRecAudioDetailListener(STATUS.GENEROR_ERROR, null, 0);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Looks up a single recoverable audio by its path on the executor; the SUCESS callback carries
     * whatever the remote API returned.
     */
    public void getRecoveryAudioByPath(final String path) {
        executor.schedule(new Runnable() {
            public void run() {
                if (mRemoteApi == null) {
                    mRemoteApi = new RemoteApi(mContext);
                }
                try {
                    mPrcListenerProxy.onGetRecoveryAudioByPathListener(STATUS.START, null);
                    if (!NetworkInfoUtil.isAvalible(mContext)) {
                        Log.error(TAG, "getRecoveryPhotoByPath network is not avalible");
                        mPrcListenerProxy.onGetRecoveryAudioByPathListener(STATUS.NETWORK_ERROR,
                                null);
                        return;
                    }

                    Audio audio = mRemoteApi.getRecoveryAudioByPath(path);

                    mPrcListenerProxy.onGetRecoveryAudioByPathListener(STATUS.SUCESS, audio);
                } catch (Exception e) {
                    Log.error(TAG, "getRecoveryPhotoByPath Exception: ", e);
                    mPrcListenerProxy.onGetRecoveryAudioByPathListener(STATUS.GENEROR_ERROR, null);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Blocking variant that runs on the caller's thread. It returns null when the network is
     * unavailable or the call throws. Only the network case is also reported to listeners, as
     * NETWORK_ERROR without a preceding START.
     */
    public Audio getRecoveryAudioByPathSync(final String path) {
        Audio audio = null;
        if (mRemoteApi == null) {
            mRemoteApi = new RemoteApi(mContext);
        }
        try {
            if (!NetworkInfoUtil.isAvalible(mContext)) {
                Log.error(TAG, "getRecoveryPhotoByPathSync network is not avalible");
                mPrcListenerProxy.onGetRecoveryAudioByPathListener(STATUS.NETWORK_ERROR, null);
            } else {
                audio = mRemoteApi.getRecoveryAudioByPath(path);
            }

        } catch (Exception e) {
            Log.error(TAG, "getRecoveryPhotoByPathSync Exception: ", e);
        }
        return audio;
    }

    /**
     * Asks the remote API for the number of recoverable audio items. Every non-success callback
     * carries a count of 0, so listeners must check the status to tell an error from an empty
     * result.
     */
    public void getRecoveryAudioCount() {
        executor.schedule(new Runnable() {
            public void run() {
                if (mRemoteApi == null) {
                    mRemoteApi = new RemoteApi(mContext);
                }
                try {
                    mPrcListenerProxy.onGetRecoveryAudioCountListener(STATUS.START, 0);
                    if (!NetworkInfoUtil.isAvalible(mContext)) {
                        Log.error(TAG, "getRecoveryPhotoCount network is not avalible");
                        mPrcListenerProxy.onGetRecoveryAudioCountListener(STATUS.NETWORK_ERROR, 0);
                        return;
                    }

                    int count = mRemoteApi.getRecoveryAudioCount();
                    mPrcListenerProxy.onGetRecoveryAudioCountListener(STATUS.SUCESS, count);
                } catch (Exception e) {
                    Log.error(TAG, "getRecPhotoDetail Exception: ", e);
                    mPrcListenerProxy.onGetRecoveryAudioCountListener(STATUS.GENEROR_ERROR, 0);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the cache-directory path for fileName and creates an empty file there if none exists.
     * A creation failure is only logged, and the path is returned either way.
     */
    public String getFileAbsPath(String fileName) {
        String localAbsPath = CDataDefine.getExternalZalreLorAudioCacheDir(mContext)
                + System.getProperty("file.separator") + fileName;
        File file = new File(localAbsPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.error(TAG, "createNewFile error!");
            }
        }
        return localAbsPath;
    }

    /**
     * Lists the cache directory's entries, or returns null when the directory does not exist.
     * File.listFiles can also return null on an I/O error, and callers treat that case the same
     * way.
     */
    final File[] listFiles() {
        String pathString = CDataDefine.getExternalZalreLorAudioCacheDir(mContext);
        File file = new File(pathString);
        if (file.exists()) {
            return file.listFiles();
        }
        return null;
    }
    
    /**
     * Configures the shared ImageLoader with these settings: loader threads at priority
     * NORM_PRIORITY - 2, which is 3; one cached size per image in memory; MD5-hashed disc cache
     * names; and newest requests served first.
     */
    private void initImageLoader(Context context) {
        @SuppressWarnings("deprecation")
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Destroys the global ImageLoader singleton set up in the constructor, which affects every
     * user of that instance.
     */
    private void uninitImageLoader() {
        ImageLoader.getInstance().destroy();
    }


}
