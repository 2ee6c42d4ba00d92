/*
 * Carries a user-management failure as a checked exception with an optional integer type code and
 * message, read back through getExceptionType. Constructors that take only a message, or a message
 * and a cause, leave the type at UNSPECIFIED_EXCEPTION.
 */
package com.selrelia.android.usermgr.exception;

/**
 * 用户管理异常
 */
public class UserMgrException extends java.lang.Exception {
    private static final long serialVersionUID = -5676404065969897971L;
    
    /**
     * NO_ERROR is -1, so a code of 0 means unspecified rather than success; every code listed here
     * is distinct, and all but UNSPECIFIED_EXCEPTION are negative.
     */
    public static final int NO_ERROR = -1;          //正常结束
    public static final int DISCONNECTED = -1001;   //连不上网络
    public static final int READ_DATA_ERROR = -1002;
    public static final int CONNECT_ERROR_TIMEOUT = -1006;	//连接超时
    public static final int CONNECT_ERROR_CLIENTPROTOCOL = -100;
    public static final int CONNECT_ERROR_IO = -102;
    public static final int CONNECT_ERROR_UNKOWNHOST = -103;
    public static final int CONNECT_ERROR_SCOKET = -104;
    public static final int CONNECT_ERROR_UNKOWN = -105;
    public static final int UNSPECIFIED_EXCEPTION = 0;    //未定义

    /**
     * 异常的类型
     */
    protected int mExceptionType = UNSPECIFIED_EXCEPTION;
    
	public UserMgrException(String msg) {
		super(msg);
	}
	
	public UserMgrException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
	
	/**
	 * No message is passed to the superclass here, so getMessage() returns null for an exception
	 * built only from a type.
	 */
	public UserMgrException(int type) {
		mExceptionType = type;
	}
	
	public UserMgrException(int type, String msg) {
		super(msg);
		mExceptionType = type;
	}

    /**
     * 获取异常的类型
     */
    public int getExceptionType() {
        return mExceptionType;
    }
}
