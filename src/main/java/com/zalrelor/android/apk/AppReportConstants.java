package com.zalrelor.android.apk;

/**
 * Report status codes. FTP errors are 100-107, server replies 202/203/206/207, stage results
 * 300-501, HTTP download errors 1213-1223 and 0 for no error.
 */
public class AppReportConstants {
    /**
     * not deal with any error Code
     */
    public static final int FTP_ERR_UNKNOWN = 100;  
    
    /**
     * ftp upload cancel
     */
    public static final int FTP_ERR_ABORT = 101; 
    
    public static final int FTP_ERR_ENV = 102;     
    
    /**
     * ftp Exception
     */
    public static final int FTP_ERR_EXCEPTION = 103; 
    
    /*
     * ftp err IOException
     */
    public static final int FTP_ERR_IOEXCEPTION = 104;     
    
    public static final int FTP_ERR_EOF = 105; 
    
    /*
     * ftp FileNotFoundException 
     */
    public static final int FTP_ERR_FILENOTFOUNDEXCEPTION = 106; 

    public static final int FTP_ERR_RESPONSE = 107; 
    
    /*
     * ftp response 202 succ
     */
    public static final int APP_BACKUP_202_OK = 202; 
    
    /*
     * ftp response 203
     */
    public static final int APP_BACKUP_202_ERR = 203;    
    
    /**
     * the error Code when pase 202 response failed
     */
    public static final int APP_ERR_PASE_202 = 2031;    
    
    /**
     * ftp 206 response success
     */
    public static final int APP_RECOVER_206_OK = 206;   
    
    /*
     * ftp 206 response failed
     */
    public static final int APP_RECOVER_206_ERR = 207; 
    
    /**
     * the error Code when pase 206 response failed
     */
    public static final int APP_ERR_PASE_206 = 2071;  
    
    /**
     * ftp backup succ
     */
    public static final int APP_BACKUP_FTP_OK = 300; 
    
    /*
     * ftp backup failed
     */
    public static final int APP_BACKUP_FTP_ERR = 301;     
    
    /*
     * http download app succ
     */
    public static final int APP_RECOVER_HTTP_OK = 400;    
    
    /*
     * http download app failed
     */
    public static final int APP_RECOVER_HTTP_ERR = 401;      
    
    /*
     * app install succ
     */
    public static final int APP_RECOVER_INSTALL_OK = 500;   
    
    /*
     * app install failed
     */
    public static final int APP_RECOVER_INSTALL_ERR = 501; 

    /*
     * no error
     */
    public static final int APP_OK = 0; 
   
    /**
     * when http ioException
     */
    public static final int HTTP_DONWLAOD_IOEXCEPTION = 1213;
    
    /**
     * when http fileNotFoundException
     */
    public static final int HTTP_DONWLAOD_FILE_NOT_FOUND = 1215;
    
    /**
     * when http decompress Exception
     */
    public static final int HTTP_DONWLAOD_DECOMPRESS_EXCEPTION = 1216;
    
    /**
     * when http decompress file is nullPointer
     */
    public static final int HTTP_DONWLAOD_FILE_NULLPOINTER_EXCEPTION = 1217;
    
    /**
     * when http downloaded file rename failed
     */
    public static final int HTTP_DONWLAOD_FILE_RENAME_ERROR = 1218;
    
    /**
     * when http downloaded file does not exist
     */
    public static final int HTTP_DONWLAOD_FILE_NOT_EXIST = 1219;
    
    /**
     * when http defaule Exception
     */
    public static final int HTTP_DEFAULT_ERROR = 1221;
    
    /**
     * when http cancel
     */
    public static final int HTTP_CANCEL = 1222;
    
    /**
     * when down apk not exs in Server
     */
    public static final int HTTP_NOT_EXIST = 1223;
    
}
