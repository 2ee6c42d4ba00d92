package com.zenlalio.android.antitheft.util;

/**
 * Holds shared constants only; the string values are Chinese phrases kept as literal text.
 */
public class ConsoleUtil {
	
    public static final int DATA_TYPE_PHOTO = 1;
    
    public final static String guard_lock_mobile = "防盗锁机";
    public final static String guard_lock_card = "防盗锁卡";
    public final static String guard_call_another = "防盗呼转";
    public final static String guard_sms_cancel = "防盗取消";
    public final static String guard_delete_all = "防盗销毁资料";
    public final static String guard_switch_sms = "防盗转发短信";
    public final static String guard_stop_switch_sms = "防盗停止转发短信";
    public final static String guard_stop_call_another = "防盗停止呼转";
    
}
