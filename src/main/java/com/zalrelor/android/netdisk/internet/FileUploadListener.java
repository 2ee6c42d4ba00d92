/*
 * Adapts the Baidu PCS status callbacks for one upload: each progress report from the library is
 * tagged with the path set by beginUpload, saved to NetDiskDataManager, sent to ProxyListener and
 * passed to the subclass, while stopUploading makes toContinue answer false.
 */
package com.zalrelor.android.netdisk.internet;

import android.content.Context;

import com.baidu.pcs.BaiduPCSStatusListener;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;

public abstract class FileUploadListener extends BaiduPCSStatusListener {

    /**
     * Marked volatile so that a stop set on one thread is seen by the transfer thread that polls
     * toContinue.
     */
    private volatile boolean isStop = false;
    private String path;
    Context context = null;

    public FileUploadListener(Context context) {
        super();
        this.context = context;
    }

    public FileUploadListener() {
        super();
    }
    
    /**
     * Must run before progress arrives, since onProgress tags every report with this path.
     */
    public void beginUpload(String path){
        this.path = path;
    }
    
    public void resetStopFlag(){
        this.isStop = false;
    }

    @Override
    public void onProgress(long current, long total) {
        onProgress(path, current, total);
        NetDiskDataManager.getInstance().updateUploadTaskProgressRate(context, path, current, total);
        ProxyListener.getInstance(context).uploadRateCallback(path, current, total);
        // For example, 500 of 500 bytes calls finishUpload(path, true) and 499 of 500 does not; a
        // total of 0 triggers it on the first report.
        if (current >= total) {
            finishUpload(path, true);
        }

    }

    /**
     * 停止任务
     */
    public void stopUploading() {
        isStop = true;
    }

    @Override
    public boolean toContinue() {
        return !isStop;
    }

    /**
     * 进度更新
     * 
     * @param current 当前值，如果是下载，则为收到的字节数（byte），如果是上传，则为发送的字节数
     * @param total 总量，如果是下载，则为整个流的总数，如果是上传，则为文件总数
     */
    public abstract void onProgress(String path, long current, long total);

    /**
     * 上传文件结束
     * 
     * @param path
     * @param isDownloadSuccessfully
     */
    public abstract void finishUpload(String path,boolean isDownloadSuccessfully);

    /**
     * 上传文件结果
     * @param path
     * @param result
     */
    public abstract void uploadResult(String path,int result);

}
