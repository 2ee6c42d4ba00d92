/*
 * Process-wide entry point for photo recovery: it configures the shared image loader, owns the
 * listener proxy and the task list manager, and runs remote queries on a scheduled executor. Each
 * asynchronous request captures the current proxy and context. It then reports through the proxy a
 * START status followed by NETWORK_ERROR, SUCESS with the result, or GENEROR_ERROR if anything
 * throws. Detail queries also mark photos whose files already sit in the external download cache
 * directory as recovered. dispose() tears all of this down and clears the singleton, so the next
 * getInstance builds a fresh controller.
 */
package com.zalrelor.android.photorecover.controller;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.download.provider.RecoveryPhoto;
import com.zalrelor.android.photorecover.protocal.RemoteApi;
import com.zalrelor.android.photorecover.protocal.ResGetRecPhotoDetail;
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

public class PhotoRecoverController {
	String TAG = PhotoRecoverController.class.getSimpleName();

	Context mContext;
	/**
	 * Created lazily on first use: on the executor's thread for the asynchronous requests, or on
	 * the caller's thread for getRecoveryPhotoByPathSync.
	 */
	RemoteApi mRemoteApi;
	PrcListenerProxy mPrcListenerProxy;
	private TaskListManager mTaskListManager;
	private ScheduledExecutorService executor;
	private static PhotoRecoverController mInstance;

	private PhotoRecoverController(Context context) {
		mContext = context;
		initImageLoader(context);

		executor = new CCScheduledThreadPoolExecutor(1);
		mPrcListenerProxy = new PrcListenerProxy();
		mTaskListManager = new TaskListManager(mContext, mPrcListenerProxy);
	}

	/**
	 * Only the first call's context is kept; later arguments are ignored until dispose() clears
	 * the instance.
	 */
	public static synchronized PhotoRecoverController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PhotoRecoverController(context);
		}
		return mInstance;
	}

	/**
	 * Listeners are cleared before the executor is shut down, so a queued task that still runs
	 * delivers to an empty proxy. After this call, callers must go through getInstance again
	 * rather than keep using this object.
	 */
	public void dispose() {
		if (mTaskListManager != null) {
		    mTaskListManager.dispose();
		    mTaskListManager = null;
		}
		if(mPrcListenerProxy != null) {
		    mPrcListenerProxy.dispose();
		    mPrcListenerProxy = null;
		}
		uninitImageLoader();
		executor.shutdown();
		executor = null;
		mContext = null;
		mInstance = null;
	}
	public void addListener(PrcListener listener) {
		mPrcListenerProxy.addListener(listener);
	}

	public void removeListener(PrcListener listener) {
		mPrcListenerProxy.removeListener(listener);
	}

	public TaskListManager getTaskListManager() {
		return mTaskListManager;
	}
	
	public void getRecPhotoDetail(final String startIndex, final String width, final String height, final String lastedPath) {
		// These locals snapshot the fields so an already scheduled task keeps working after
		// dispose() nulls them.
		final PrcListenerProxy mPrcListenerProxy = this.mPrcListenerProxy;
		final Context mContext = this.mContext;
		executor.schedule(new Runnable() {
			public void run() {
				if (mRemoteApi == null) {
					mRemoteApi = new RemoteApi(mContext);
				}
				try {
					mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.START, null, 0);
					if (!NetworkInfoUtil.isAvalible(mContext)) {
						Log.error(TAG, "getRecPhotoDetail network is not avalible");
						mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.NETWORK_ERROR, null, 0);
						return;
					}

					ResGetRecPhotoDetail recPhotoDetails = mRemoteApi.getRecPhotoDetails(startIndex,width, height,lastedPath);

					List<RecoveryPhoto> photos = recPhotoDetails.mPhotos;

					// A photo counts as recovered when a non-empty file in the cache directory has
					// exactly its fileName. Zero-length files met during the scan are deleted, but
					// the inner loop stops at the first match, so empty files listed after it
					// survive that pass. Example: files [a.jpg (0 bytes), b.jpg (10 bytes)] and
					// photo b.jpg: a.jpg is deleted, b.jpg matches, recovered becomes true.
					if (photos != null) {
						File[] files = listFiles();
						if (files != null && files.length > 0) {
							for (RecoveryPhoto photo : photos) {
								for (File file : files) {
									if (file.length() == 0) {
										file.delete();
									} else if (photo.fileName.equals(file.getName())) {
										photo.recovered = true;
										break;
									}
								}
							}
						}
					}

					// A missing or empty nextIndex ends paging, and this last page is delivered with
					// -1; a non-numeric one throws and is reported by the catch below.
					if(null != recPhotoDetails.nextIndex && !(recPhotoDetails.nextIndex).equals("")){
						mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.SUCESS, photos, Integer.valueOf(recPhotoDetails.nextIndex));
					}else{
						Log.error(TAG, "getRecPhotoDetail reb.nextIndex is empty!");
						mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.SUCESS, photos, -1);
					}
				} catch (Exception e) {
					Log.error(TAG, "getRecPhotoDetail Exception: ", e);
					mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.GENEROR_ERROR, null, 0);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Follows the same START, then NETWORK_ERROR, SUCESS or GENEROR_ERROR sequence as the detail
	 * query, with the single photo as payload.
	 */
	public void getRecoveryPhotoByPath(final String path) {
		final PrcListenerProxy mPrcListenerProxy = this.mPrcListenerProxy;
		final Context mContext = this.mContext;
		executor.schedule(new Runnable() {
			public void run() {
				if (mRemoteApi == null) {
					mRemoteApi = new RemoteApi(mContext);
				}
				try {
					mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.START, null);
					if (!NetworkInfoUtil.isAvalible(mContext)) {
						Log.error(TAG, "getRecoveryPhotoByPath network is not avalible");
						mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.NETWORK_ERROR, null);
						return;
					}

					RecoveryPhoto rp = mRemoteApi.getRecoveryPhotoByPath(path);
					mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.SUCESS, rp);
				} catch (Exception e) {
					Log.error(TAG, "getRecoveryPhotoByPath Exception: ", e);
					mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.GENEROR_ERROR, null);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Runs the remote call on the caller's thread and returns null when the network is down or the
	 * call throws. Only the network case also notifies listeners with NETWORK_ERROR; exceptions
	 * are just logged.
	 */
	public RecoveryPhoto getRecoveryPhotoByPathSync(String path) {
		if (mRemoteApi == null) {
			mRemoteApi = new RemoteApi(mContext);
		}
		RecoveryPhoto rp = null;
		try {
			if (!NetworkInfoUtil.isAvalible(mContext)) {
				Log.error(TAG, "getRecoveryPhotoByPathSync network is not avalible");
				mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.NETWORK_ERROR, null);
				return rp;
			}

			rp = mRemoteApi.getRecoveryPhotoByPath(path);

		} catch (Exception e) {
			Log.error(TAG, "getRecoveryPhotoByPathSync Exception: ", e);
		}
		return rp;
	}

	/**
	 * A count of 0 accompanies START and both error statuses, so listeners must check the status
	 * before trusting the count.
	 */
	public void getRecoveryPhotoCount() {
		final PrcListenerProxy mPrcListenerProxy = this.mPrcListenerProxy;
		final Context mContext = this.mContext;
		executor.schedule(new Runnable() {
			public void run() {
				if (mRemoteApi == null) {
					mRemoteApi = new RemoteApi(mContext);
				}
				try {
					mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.START, 0);
					if (!NetworkInfoUtil.isAvalible(mContext)) {
						Log.error(TAG, "getRecoveryPhotoCount network is not avalible");
						mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.NETWORK_ERROR, 0);
						return;
					}

					int recoveryPhotoCount = mRemoteApi.getRecoveryPhotoCount();
					mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.SUCESS, recoveryPhotoCount);
				} catch (Exception e) {
					Log.error(TAG, "getRecPhotoDetail Exception: ", e);
					mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.GENEROR_ERROR, 0);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Builds cache dir + separator + path and makes sure an empty file exists there. If creation
	 * fails, the error is only logged and the path is still returned. Such empty files get deleted
	 * by a later detail scan.
	 */
	public String getFileAbsPath(String path) {
		String fileAbsPath = CDataDefine.getExternalZalreLorDownCacheDir(mContext)+ System.getProperty("file.separator") + path;
		
		File fil = new File(fileAbsPath);
		if (!fil.exists()) {
			try {
				fil.createNewFile();
			} catch (IOException e) {
				Log.error(TAG, "createNewFile error!");
			}
		}
		return fileAbsPath;
	}

	/**
	 * Returns null when the cache directory doesn't exist. File.listFiles can also return null,
	 * which the caller checks.
	 */
	final File[] listFiles() {
		String cachePath = CDataDefine.getExternalZalreLorDownCacheDir(mContext);
		File f = new File(cachePath);
		if (f.exists()) {
			return f.listFiles();
		}
		return null;
	}

	/**
	 * Configures the global ImageLoader with decode threads at priority 3 (NORM_PRIORITY 5 minus
	 * 2) and one cached size per image in memory. Disk cache file names are MD5 hashes, and LIFO
	 * order means the most recently queued image loads first.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The memory cache is cleared before destroy. The ImageLoader must be initialised again, as
	 * the constructor does, before it can be reused.
	 */
	private void uninitImageLoader() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().destroy();
	}
}
