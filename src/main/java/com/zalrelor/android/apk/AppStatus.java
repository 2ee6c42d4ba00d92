package com.zalrelor.android.apk;

/**
 * app backup/recover status
 */
public final class AppStatus {

    /**
     * These fields are static but not final, so any code can reassign them at runtime.
     */
    public static  int  APP_RECOVER_BACK     = 100;
    
    /**
     * AppStatus is begin.
     */
    public static  int  APP_RECOVER_BEGIN   = 101;
    
    /**
     * AppStatus is cancel.
     */
    public static  int  APP_RECOVER_CANCEL   = 102;
    
    /**
     * wait for wifi network
     */
    public static  int  APP_WAIT_WIFI_DOWNLAOD = 103;
    
    /**
     * AppStatus is finish.
     */
    public static  int  APP_RECOVER_FINSH   = 104;

}
