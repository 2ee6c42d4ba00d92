package com.zenlalio.android.antitheft.util;

/**
 * Fixed Chinese labels for the eight anti-theft features. CONSTANT_ONE is a separate integer
 * constant.
 */
public class AntiTheftFeatureNames {

	public final static String FEATURE_LABEL_1 = "防盗销毁资料";

	public final static String FEATURE_LABEL_2 = "防盗呼转";

	public final static String FEATURE_LABEL_3 = "防盗停止呼转";

	public final static String FEATURE_LABEL_4 = "防盗转发短信";
	
	public final static String FEATURE_LABEL_5 = "防盗停止转发短信";

	public final static String FEATURE_LABEL_6 = "防盗锁卡";
	
	public final static String FEATURE_LABEL_7 = "防盗锁机";

	public final static String FEATURE_LABEL_8 = "防盗取消";
	
	public final static int CONSTANT_ONE = 1;
}
