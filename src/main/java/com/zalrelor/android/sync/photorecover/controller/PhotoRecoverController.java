/*
 * Process-wide entry point for photo recovery that runs each remote request as a zero-delay task
 * on its scheduled executor. Results go out through a PrcListenerProxy shared with the
 * TaskListManager, so one listener set sees both request results and download events. Each
 * asynchronous request checks connectivity, calls RemoteApi, and reports START followed by SUCESS,
 * NETWORK_ERROR or GENEROR_ERROR. Construction configures the global ImageLoader. dispose tears
 * down the manager, the ImageLoader and the executor in that order, and the proxy is released last
 * on the executor.
 */
package com.zalrelor.android.sync.photorecover.controller;

import android.content.Context;

import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;
import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.zalrelor.android.sync.photorecover.protocal.RemoteApi;
import com.zalrelor.android.sync.photorecover.protocal.ResGetRecPhotoDetail;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.util.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhotoRecoverController
{
    private String TAG = "PhotoRecoverController";
    private static PhotoRecoverController mInstance;
    
    /**
     * Used to create the RemoteApi, to check the network and to build the cache directory path;
     * dispose clears it on the executor after queued requests have run.
     */
    private Context mContext;
    /**
     * Created lazily by whichever request needs it first, then reused.
     */
    private RemoteApi mRemoteApi;
    /**
     * Every asynchronous request is scheduled here with zero delay; dispose shuts it down and sets
     * it to null.
     */
    private ScheduledExecutorService executor;
    private PrcListenerProxy mPrcListenerProxy;
    private TaskListManager mTaskListManager;
    
    /**
     * ImageLoader is configured first, and the TaskListManager receives the same proxy so its
     * events reach the listeners registered on this controller.
     */
    private PhotoRecoverController(Context context)
    {
    	this.mContext = context;
    	initImageLoader(context);
    	this.executor =new CCScheduledThreadPoolExecutor(1);
    	this.mPrcListenerProxy = new PrcListenerProxy();
    	this.mTaskListManager = new TaskListManager(context,mPrcListenerProxy);
    }
    
    /**
     * Only the first caller's Context is kept; later calls return the existing instance and ignore
     * their Context until dispose clears the singleton.
     */
    public static synchronized PhotoRecoverController getInstance(Context context)
    {
        if (null == mInstance)
        {
            mInstance = new PhotoRecoverController(context);
        }
        return mInstance;
    }
    
    /**
     * Tears down the ImageLoader singleton for the whole process. After this call the instance
     * must not be used, because its executor is null and its proxy is released once queued
     * requests finish; the next getInstance builds a fresh one.
     */
    public void dispose()
    {
    	// The manager is disposed while the proxy it was given is still live.
    	if (null != this.mTaskListManager)
    	{
    		this.mTaskListManager.dispose();
    		this.mTaskListManager = null;
    	}
    	
    	if (null != this.mPrcListenerProxy)
		{
    		// Queued requests still report through the proxy, so it is released on the executor after them.
    		this.executor.execute(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				mPrcListenerProxy.dispose();
    				mPrcListenerProxy = null;
    				mContext = null;
    			}
    		});
		}
    	
    	uninitImageLoader();
    	// shutdown still runs tasks that were already submitted, which lets the queued proxy
    	// release above take place.
    	this.executor.shutdown();
    	this.executor = null;
    	mInstance = null;
    }
    
    /**
     * Callbacks for the asynchronous requests arrive on an executor thread, not on the thread that
     * registered the listener.
     */
    public void addListener(PrcListener listener)
    {
    	this.mPrcListenerProxy.addListener(listener);
    }
    
    public void removeListener(PrcListener listener)
    {
    	this.mPrcListenerProxy.removeListener(listener);
    }
    
    public TaskListManager getTaskListManager()
    {
    	return this.mTaskListManager;
    }
    
    /**
     * Fetches one page of recoverable photos; the parameters go to RemoteApi unchanged. Listeners
     * get START, then SUCESS with the page and the next index, or NETWORK_ERROR or GENEROR_ERROR
     * with null and 0.
     */
    public void getRecPhotoDetail(final String startIndex,final String width,final String height,final String lastedPath)
    {
    	this.executor.schedule(new Runnable() 
		{
			@Override
			public void run()
			{
				if(mRemoteApi == null)
		        {
		        	mRemoteApi = new RemoteApi(mContext);
		        }
                
                try 
                {
					// START goes out before the network check, so listeners see it even when the
					// request then fails.
					mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.START, null, 0);
                	
                	NetworkInfo networkInfo = new NetworkInfoImpl(mContext);
                    if(!networkInfo.isAvalible())
                    {
                    	Log.error(TAG,"getRecPhotoDetail network is not avalible");
                    	mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.NETWORK_ERROR, null, 0);
                    }
                    else
                    {
                    	// A null response throws here and is reported as GENEROR_ERROR by the
                    	// catch below.
                    	ResGetRecPhotoDetail reb = mRemoteApi.getRecPhotoDetails(startIndex, width,height, lastedPath);
                    	List<Photo> list = reb.mPhotos;
                    	if(null != list)
                    	{
                    		// Marks each photo that already has a non-empty file in the download
                    		// cache named displayName + "." + mineType, as getFileAbsPath is
                    		// given it when the photo is recovered.
                    		File[] files = listFiles();
                            // A missing or unreadable cache directory gives null, which skips
                            // marking and leaves every flag false.
                            if (null != files && files.length > 0)
                            {
                            	for (Photo p : list)
                            	{
                            		for (File f : files)
                            		{
                            			// getFileAbsPath leaves an empty file behind. Any such
                            			// file that is still empty is deleted here and never
                            			// counts as downloaded.
                            			if (f.length() == 0)
                                    	{
                            				f.delete();
                                    	}
                            			else if ((p.displayName + "." + p.mineType).equals(f.getName()))
                            			{
                            				p.hasDownloadOrignal = true;
                            				break;
                            			}
                            		}
                            	}
                            }
                    	}
                    	
                    	// An empty nextIndex ends paging. This last page is delivered with -1, the
                    	// index that marks no further pages.
                    	if (reb.nextIndex == null || reb.nextIndex.equals(""))
                    	{
                    		//结束了
                    		Log.error(TAG,"getRecPhotoDetail reb.nextIndex is empty!");
                    		mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.SUCESS, list, -1);
                    	}
                    	else
                    	{
                    		// A numeric string such as 40 is delivered as 40. A non-numeric string
                    		// throws NumberFormatException, and the page is then reported as
                    		// GENEROR_ERROR.
                    		mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.SUCESS, list, Integer.valueOf(reb.nextIndex));
                    	}
                    }
				} 
                catch (Exception e) 
                {
                	Log.error(TAG,"getRecPhotoDetail Exception: ",e);
                	mPrcListenerProxy.onGetRecPhotoDetailListener(PrcListener.STATUS.GENEROR_ERROR, null, 0);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Asynchronous lookup of one photo by server path. It reports START, then SUCESS with whatever
     * Photo RemoteApi returns, or NETWORK_ERROR or GENEROR_ERROR with null.
     */
    public void getRecoveryPhotoByPath(final String path)
    {
    	this.executor.schedule(new Runnable() 
		{
			@Override
			public void run()
			{
				if(mRemoteApi == null)
		        {
		        	mRemoteApi = new RemoteApi(mContext);
		        }
                
                try 
                {
					mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.START,null);
                	
                	NetworkInfo networkInfo = new NetworkInfoImpl(mContext);
                    if(!networkInfo.isAvalible())
                    {
                    	Log.error(TAG,"getRecoveryPhotoByPath network is not avalible");
                    	mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.NETWORK_ERROR,null);
                    }
                    else
                    {
                    	Photo p = mRemoteApi.getRecoveryPhotoByPath(path);
                    	mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.SUCESS, p);
                    }
				} 
                catch (Exception e) 
                {
                	Log.error(TAG,"getRecoveryPhotoByPath Exception: ",e);
                	mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.GENEROR_ERROR,null);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Blocking variant that runs on the caller's thread. It returns null when offline or on any
     * exception. Only the offline case notifies listeners, with NETWORK_ERROR and no preceding
     * START.
     */
    public Photo getRecoveryPhotoByPathSync(final String path)
    {
    	Photo p = null;
    	if(mRemoteApi == null)
        {
        	mRemoteApi = new RemoteApi(mContext);
        }
                
        try 
        {
			NetworkInfo networkInfo = new NetworkInfoImpl(mContext);
            if(!networkInfo.isAvalible())
            {
            	Log.error(TAG,"getRecoveryPhotoByPathSync network is not avalible");
            	mPrcListenerProxy.onGetRecoveryPhotoByPathListener(PrcListener.STATUS.NETWORK_ERROR,null);
            }
            else
            {
            	p = mRemoteApi.getRecoveryPhotoByPath(path);
            }
		} 
        catch (Exception e) 
        {
        	Log.error(TAG,"getRecoveryPhotoByPathSync Exception: ",e);
		}
        
    	return p;
    }
    
    /**
     * Asynchronous count of recoverable photos. Failures also deliver a count of 0, so check the
     * status before reading 0 as no photos.
     */
    public void getRecoveryPhotoCount()
    {
    	this.executor.schedule(new Runnable() 
		{
			@Override
			public void run()
			{
				if(mRemoteApi == null)
		        {
		        	mRemoteApi = new RemoteApi(mContext);
		        }
                
                try 
                {
					mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.START,0);
                	
                	NetworkInfo networkInfo = new NetworkInfoImpl(mContext);
                    if(!networkInfo.isAvalible())
                    {
                    	Log.error(TAG,"getRecoveryPhotoCount network is not avalible");
                    	mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.NETWORK_ERROR,0);
                    }
                    else
                    {
                    	int count = mRemoteApi.getRecoveryPhotoCount();
                    	mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.SUCESS, count);
                    }
				} 
                catch (Exception e) 
                {
                	Log.error(TAG,"getRecPhotoDetail Exception: ",e);
                	mPrcListenerProxy.onGetRecoveryPhotoCountListener(PrcListener.STATUS.GENEROR_ERROR,0);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Joins the download cache directory, the platform separator and fileName; for example,
     * /sd/cache and a.jpg give /sd/cache/a.jpg. An absent file is created empty. The path is
     * returned even when that creation fails, which is only logged.
     */
    public String getFileAbsPath(String fileName)
    {
    	String fileAbsPath = CDataDefine.getExternalZalreLorDownCacheDir(mContext) + System.getProperty("file.separator") + fileName;
    	
    	File file = new File(fileAbsPath);
        if (!file.exists())
        {   // 文件不存在时创建空文件
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
            	Log.error(TAG,"createNewFile error!");
            }
        }
        
        return fileAbsPath;
    }
    
    //列出下载缓存目录中的文件
    private File[] listFiles()
    {
    	// Returns null when the directory does not exist, and File.listFiles also returns null
    	// when the directory cannot be listed, so callers must check for null.
    	File[] files = null;
    	String path = CDataDefine.getExternalZalreLorDownCacheDir(mContext);
    	File file = new File(path);
		if (file.exists()) 
		{
			files = file.listFiles();
		}
		
		return files;
    }
    
    /**
     * Configures the process-wide ImageLoader: loader threads at NORM_PRIORITY - 2, which is 3;
     * one cached size per image in memory; disc cache files named by the MD5 of the image URI; and
     * the most recently requested image loaded first.
     */
    private void initImageLoader(Context context) 
	{   
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        
        ImageLoader.getInstance().init(config);
	}
    
    /**
     * After destroy the ImageLoader must be initialised again before use, which the next
     * controller constructor does.
     */
    private void uninitImageLoader()
    {
    	ImageLoader.getInstance().destroy();
    }
}
