/*
 * Listener for per-data-type progress, an overall result and a file size, each tagged with an
 * operation type.
 */
package com.gallavio.sync.phonesetting.controller;

public interface IPhoneSetting {

    public void OnProgress(int operationType,String dataType, int progress,int result);
    
    public void onResult(int optationType,int result);
    
    public void onFileSize(int optationType,String fileSize);
}
