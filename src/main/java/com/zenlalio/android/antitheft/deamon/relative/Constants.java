/*
 * Holds shared constants for the anti-theft SMS daemon: a log tag, a persistent system-property
 * key, remote command words and their reply texts in simplified Chinese, English and traditional
 * Chinese, preference keys for user-defined and time-based blocking, a record limit, region labels
 * and named numbers. Every member is a public static final value with no behavior, so changing one
 * changes only what the code that reads it matches, stores or writes; string constants are exact
 * texts, so even a punctuation change makes them different values.
 */
package com.zenlalio.android.antitheft.deamon.relative;

public class Constants {
	/**
	 * Every Log.d call in GuardBean passes this tag, so filtering the log by it shows the whole
	 * guard-info read trace.
	 */
	public static final String LOG_TAG = "SmsFilterDex";

	public static final String EQUAL_SYMBOL = "=";
	// 防盗无回复标志位
	public static final String KEY_GUARD_FORWARD_MESSAGE = "persist.sys.guardforwardmsg";

	// 防盗指令
	public static final String guard_lock_card = "防盗锁卡";// 锁SIM卡
	/**
	 * Each simplified-Chinese command and reply text in this block has an English counterpart with
	 * the suffix _EN and a traditional-Chinese one with the suffix _TW, twelve in each language.
	 */
	public static final String guard_lock_mobile = "防盗锁机";// 锁机
	public static final String guard_delete_all = "防盗销毁资料";// 清除数据
	public static final String guard_sms_cancel = "防盗取消";// 取消防盗
	public static final String guard_switch_sms = "防盗转发短信";// 防盗转发短信
	public static final String guard_stop_switch_sms = "防盗停止转发短信";// 防盗停止转发短信
	/**
	 * The '*' here, and in the forwarding acknowledgements of the other two languages, is a
	 * literal character of the constant; the two stop acknowledgements contain none.
	 */
	public static final String guard_forward_msg_ack = "您已设定转发短信到*，取消请发送指令“防盗停止转发短信”。";// 设定防盗转发短信返回指令
	public static final String guard_stop_forward_msg_ack = "您已停止转发短信。";// 设定防盗停止转发短信返回指令
	public static final String guard_forward_call_ack = "您已设定呼转到*，取消请发送指令“防盗停止呼转”";// 设定防盗呼转返回指令
	public static final String guard_stop_forward_call_ack = "您已停止呼转。";// 设定防盗停止呼转返回指令
	public static final String guard_call_another = "防盗呼转";// 防盗呼转
	public static final String guard_stop_call_another = "防盗停止呼转";// 防盗停止呼转
	/**
	 * The English block lists the same twelve names in a different order from the Chinese block,
	 * so pair variants by name and not by position.
	 */
	public static final String guard_sms_cancel_EN="cancel anti-theft";
	public static final String guard_lock_card_EN="lock card";
	public static final String guard_lock_mobile_EN="lock mobile";
	public static final String guard_delete_all_EN="destroy data";
	public static final String guard_call_another_EN="forward calls to";
	public static final String guard_stop_call_another_EN="stop forwarding calls";
	public static final String guard_switch_sms_EN="forward short messages to";
	public static final String guard_stop_switch_sms_EN="stop forwarding short messages";
	public static final String guard_forward_msg_ack_EN="Setting forward short messages to * successfully，cancle please send command“stop forwarding short messages”。";
	public static final String guard_stop_forward_msg_ack_EN="stop forwarding short messages successfully。";
	public static final String guard_forward_call_ack_EN="Setting forward calls to * successfully，cancle please send command“stop forwarding calls”";
	public static final String guard_stop_forward_call_ack_EN="stop forwarding calls successfully。";
	
	/**
	 * The message-forwarding commands here use different wording from the simplified ones (轉寄簡訊
	 * against 转发短信), so these strings cannot be produced from the simplified set by character
	 * conversion alone.
	 */
	public static final String guard_sms_cancel_TW="防盜取消";
	public static final String guard_lock_card_TW="防盜鎖卡";
	public static final String guard_lock_mobile_TW="防盜鎖機";
	public static final String guard_delete_all_TW="防盜銷毀資料";
	public static final String guard_call_another_TW="防盜呼轉";
	public static final String guard_stop_call_another_TW="防盜停止呼轉";
	public static final String guard_switch_sms_TW="防盜轉寄簡訊";
	public static final String guard_stop_switch_sms_TW="防盜停止轉寄簡訊";
	public static final String guard_forward_msg_ack_TW="您已設定轉寄簡訊到*，取消請發送指令“防盜停止轉寄簡訊”。";
	public static final String guard_stop_forward_msg_ack_TW="您已停止轉寄簡訊。";
	public static final String guard_forward_call_ack_TW="您已設定呼轉到*，取消請發送指令“防盜停止呼轉”";
	public static final String guard_stop_forward_call_ack_TW="您已停止呼轉。";
	
	// 自定义指令记录位置
	public static final String USER_DEF_RECORD_1 = "user_def_record_1";
	/**
	 * Four record-slot keys numbered 1 to 4; each value is its constant name in lower case.
	 */
	public static final String USER_DEF_RECORD_2 = "user_def_record_2";
	public static final String USER_DEF_RECORD_3 = "user_def_record_3";
	public static final String USER_DEF_RECORD_4 = "user_def_record_4";
	// 自定义指令SHARED key
	public static final String CONF_SEF_DEF_BLACK = "self_def_black";
	public static final String CONF_SEF_DEF_CONTACT = "self_def_contact";
	public static final String CONF_SEF_DEF_KEYWORDS_SMS = "self_def_keywords_sms";
	public static final String CONF_SEF_DEF_NO_NUM_CALL = "self_def_no_num_call";
	public static final String CONF_SEF_DEF_STRANGE_NUM = "self_def_strange_num";
	public static final String CONF_SEF_DEF_VIP = "self_def_vip";
	// 时段自定义拦截SHARED key
	public static final String CONF_TIME_SEF_DEF_BLACK = "time_self_def_black";
	/**
	 * The six time_self_def_ keys pair one-to-one with the six self_def_ keys above: each value is
	 * the matching plain key with the prefix time_, so a new blocking category needs an entry in
	 * both groups to keep the pairs aligned.
	 */
	public static final String CONF_TIME_SEF_DEF_CONTACT = "time_self_def_contact";
	public static final String CONF_TIME_SEF_DEF_KEYWORDS_SMS = "time_self_def_keywords_sms";
	public static final String CONF_TIME_SEF_DEF_NO_NUM_CALL = "time_self_def_no_num_call";
	public static final String CONF_TIME_SEF_DEF_STRANGE_NUM = "time_self_def_strange_num";
	public static final String CONF_TIME_SEF_DEF_VIP = "time_self_def_vip";

	// 自定义拦截所能记录的最大条数
	public static final int MAX_RECODE_COUNT = 800;

	/**
	 * Region labels are plain texts; chongqing, chongqing_area and chongqing_more are three
	 * distinct strings, so a match against one does not match the others, and chongqing_more joins
	 * four names with '/'.
	 */
	public static final String hongkong = "香港";
	public static final String taiwan = "台湾";
	public static final String macao = "澳门";
	public static final String homelocation_unknow = "归属地未知";
	public static final String tianjin_area = "天津地区";
	public static final String beijing_area = "北京地区";
	public static final String shanghai_area = "上海地区";
	public static final String chongqing_area = "重庆地区";
	public static final String chongqing = "重庆";
	public static final String chongqing_more = "重庆/万州/涪陵/黔江";

	/**
	 * Named integers from 1 to 52 in unbroken sequence, each equal to the number in its name.
	 */
	public static final int NUM_1 = 1;
	public static final int NUM_2 = 2;
	public static final int NUM_3 = 3;
	public static final int NUM_4 = 4;
	public static final int NUM_5 = 5;
	public static final int NUM_6 = 6;
	public static final int NUM_7 = 7;
	public static final int NUM_8 = 8;
	public static final int NUM_9 = 9;
	public static final int NUM_10 = 10;
	public static final int NUM_11 = 11;
	public static final int NUM_12 = 12;
	public static final int NUM_13 = 13;
	public static final int NUM_14 = 14;
	public static final int NUM_15 = 15;
	public static final int NUM_16 = 16;
	public static final int NUM_17 = 17;
	public static final int NUM_18 = 18;
	public static final int NUM_19 = 19;
	public static final int NUM_20 = 20;
	public static final int NUM_21 = 21;
	public static final int NUM_22 = 22;
	public static final int NUM_23 = 23;
	public static final int NUM_24 = 24;
	public static final int NUM_25 = 25;
	public static final int NUM_26 = 26;
	public static final int NUM_27 = 27;
	public static final int NUM_28 = 28;
	public static final int NUM_29 = 29;
	public static final int NUM_30 = 30;
	public static final int NUM_31 = 31;
	public static final int NUM_32 = 32;
	public static final int NUM_33 = 33;
	public static final int NUM_34 = 34;
	public static final int NUM_35 = 35;
	public static final int NUM_36 = 36;
	public static final int NUM_37 = 37;
	public static final int NUM_38 = 38;
	public static final int NUM_39 = 39;
	public static final int NUM_40 = 40;
	public static final int NUM_41 = 41;
	public static final int NUM_42 = 42;
	public static final int NUM_43 = 43;
	public static final int NUM_44 = 44;
	public static final int NUM_45 = 45;
	public static final int NUM_46 = 46;
	public static final int NUM_47 = 47;
	public static final int NUM_48 = 48;
	public static final int NUM_49 = 49;
	public static final int NUM_50 = 50;
	public static final int NUM_51 = 51;
	public static final int NUM_52 = 52;
	/**
	 * From here on the values form no sequence; read each initializer for the actual value.
	 */
	public static final int NUM_78 = 78;
	public static final int NUM_100 = 100;
	public static final int NUM_250 = 250;
	public static final int NUM_238=238;
	public static final int NUM_170=167;
	public static final int NUM_160 = 160;
	public static final int NUM_316 = 316;
	public static final int NUM_340 = 334;
	/**
	 * NUM_20F and F_NUM_20 are both float 20 and are the only numeric members that are not int.
	 */
	public static final float NUM_20F = 20;
	public static final float F_NUM_20 = 20;
	
	
	public static final int NUM_3000 = 3000;
	public static final int NUM_460 = 460;
	public static final int NUM_500 = 500;
	public static final int NUM_382 = 382;
	public static final int NUM_535 = 535;
	public static final int NUM_510 = 501;
	public static final int NUM_1000 = 1000;
	public static final int NUM_10000 = 10000;
	public static final int NUM_680 = 668;

}
