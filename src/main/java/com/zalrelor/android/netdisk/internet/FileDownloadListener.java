/*
 * Turns BaiduPCSStatusListener progress reports into events for one remote path. beginDownload
 * must set the path first; each report then goes to the subclass, to NetDiskDataManager and to
 * ProxyListener. A report whose written bytes reach the total triggers finishDownload(path, true).
 * stopDownloading makes toContinue return false until resetStopFlag is called.
 */
package com.zalrelor.android.netdisk.internet;

import android.content.Context;

import com.baidu.pcs.BaiduPCSStatusListener;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;

public abstract class FileDownloadListener extends BaiduPCSStatusListener {
    /**
     * Volatile, so a stop set on one thread is seen by the thread that calls toContinue.
     */
    private volatile boolean isStop = false;
    private String path;
    Context context = null;
     
    /**
     * Leaves context null, and that null is then passed to NetDiskDataManager and ProxyListener on
     * every progress report.
     */
    protected FileDownloadListener() {
    }
    
    public FileDownloadListener(Context context) {
        this.context = context;
    }
   
    public void stopDownloading() {
        isStop = true;
     
    }
     
    /**
     * If this is not called first, progress is reported under a null path.
     */
    public void beginDownload(String newRemotePath) {
        this.path = newRemotePath;
    }
    
    @Override
    public long progressInterval() {
        return 200;
    }

    @Override
    public void onProgress(long bytesWritten, long totalBytes) {
        onProgress(path, bytesWritten, totalBytes);
        NetDiskDataManager.getInstance().updateDownloadTaskProgressRate(context ,path, bytesWritten, totalBytes);
        ProxyListener.getInstance(context).downloadRateCallback(path, bytesWritten, totalBytes);
        // For example, 1000 of 1000 bytes triggers finishDownload. A report of 0 of 0 bytes
        // triggers it too.
        if (bytesWritten >= totalBytes) {
            this.finishDownload(path, true);
         }
    }
       
    @Override
    public boolean toContinue() {
        return !isStop;
    }

    public void resetStopFlag() {
        isStop = false;
    }
       
    public abstract void downloadResult(String remotefile, int i); 
    public abstract void finishDownload(String path, boolean success);
    public abstract void onProgress(String path, long bytesWritten, long totalBytes);
}
