/*
 * Callback with empty defaults, so a subclass overrides only the result, progress or file-size
 * events it needs.
 */
package com.zalrelor.android.phonesetting.controller;

public abstract class PhoneSettingCallback {

    public void onResult(int operType, int result) {
    };
    
    public void OnProgress(int operType, String dataType, int total, int complete) {
    };
    
    public void onFileSize(int operType, String fileSize) {
    };
}
