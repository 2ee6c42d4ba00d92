/*
 * Integer status codes for the FTP transfer code: zero means success and failure causes are
 * numbered 100 to 107.
 */
package com.zalrelor.android.neteye.ftp;

public class Constants {
    public final static int FTP_OK = 0;
    public final static int FTP_ERR_UNKNOWN = 100;
    public final static int FTP_ERR_ABORT = 101;
    public final static int FTP_ERR_ENV = 102;
    public final static int FTP_ERR_EXCEPTION = 103;
    public final static int FTP_ERR_IOEXCEPTION = 104;
    public final static int FTP_ERR_EOF = 105;
    public final static int FTP_ERR_FILENOTFOUNDEXCEPTION = 106;
    public final static int FTP_ERR_RESPONSE = 107;
}
