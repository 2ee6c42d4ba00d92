/*
 * Starts a new thread for every task passed to execute; threads are not reused.
 */
package com.gallavio.sync.phonesetting.controller;

public class PhoneSettingThreadPool {
    
    public static void execute(Runnable runnable){
        Thread t = new Thread(runnable);
        t.start();
    }
}
