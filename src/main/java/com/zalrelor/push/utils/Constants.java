/*
 * Holds the shared string keys, intent action names and numeric defaults for the push client. The
 * keys cover shared preferences, the assets properties and notification extras; there are also
 * broadcast and service action strings and timing values in milliseconds. Nothing here has
 * behavior of its own. Senders and receivers match on these exact strings, so editing a value
 * breaks matching with any side that still uses the old text.
 */
package com.zalrelor.push.utils;

public class Constants
{
    public final static String PUSH_LOGTAG = "AndroidPush";

    /**
     * Keys from here down to EMULATOR_DEVICE_ID use their own names in upper case as their values.
     */
    public static final String PUSH_STATUS = "PUSH_STATUS";

    public static final String XMPP_HOST = "XMPP_HOST";

    public static final String XMPP_PORT = "XMPP_PORT";

    public static final String XMPP_USERNAME = "XMPP_USERNAME";

    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

    public static final String API_KEY = "API_KEY";

    public static final String VERSION = "VERSION";

    public static final String USER_NAME = "USERNAME";
    
    public static final String SESSION_ID = "SESSION_ID";

    public static final String DEVICE_ID = "DEVICE_ID";

    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

    /**
     * Unlike its neighbours, the value is camel case and differs from the field name, so lookups
     * must use the constant rather than the name.
     */
    public static final String CLIENT_ID = "clientId";
    
    public final static String COOLPAD_IQ_NOTIFICATION = "coolpad:iq:notification";

    /**
     * The NOTIFICATION_ keys name the fields of one notification; most values repeat the field
     * name in upper case.
     */
    public static final String NOTIFICATION_CONTENTTYPE = "NOTIFICATION_CONTENTTYPE";
    
    public static final String NOTIFICATION_DATATYPE = "NOTIFICATION_DATATYPE";
    
    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

    public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    
    public static final String NOTIFICATION_MESSAGETYPE = "NOTIFICATION_MESSAGETYPE";
    
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static final String NOTIFICATION_SENDER = "NOTIFICATION_SENDER";

    /**
     * The value is the lower-case word notification, not the upper-case pattern of the keys around
     * it.
     */
    public static final String NOTIFICATION_IDENTIFIER = "notification";
    
    public static final String NOTIFICATION_PUSHID = "NOTIFICATION_PUSHID";
    
    /**
     * Action strings are matched as exact text, so every sender and receiver must use the same
     * constant.
     */
    public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";

    public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";

    public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";

    public static final String ACTION_START_SEND_HEARTBEAT = "org.androidpn.client.START_SEND_HEARTBEAT";

    /**
     * AlarmManagerUtil stores this value under the method extra of the heartbeat alarm's intent.
     */
    public static final String ACTION_REPEAT_SEND_HEARTBEAT = "org.androidpn.client.REPEAT_SEND_HEARTBEAT";
    
    public static final String ACTION_STOP_SEND_HEARTBEAT = "org.androidpn.client.STOP_SEND_HEARTBEAT";
    
    /**
     * AlarmManagerUtil stores this value under the method extra of the study alarm's intent.
     */
    public static final String ACTION_STUDY_HEARTBEAT = "org.androidpn.client.STUDY_HEARTBEAT";
    
    /**
     * The trailing .3.0 is part of the action text and must match exactly.
     */
    public static final String ACTION_PUSH_NOTIFICATION = "org.coolpadpn.client.PUSH_NOTIFICATION.3.0";
    
    public static final String ACTION_INFO_NOTIFICATION = "org.coolpadpn.client.INFO_NOTIFICATION_EX";
    
    public static final String ACTION_CONFIRM_NOTIFICATION = "org.coolpadpn.client.CONFIRM_NOTIFICATION";

    public static final String ACTION_PUSH_STATUS = "org.coolpadpn.client.PUSH_STATUS";
    
    /**
     * Actions from here to ACTION_PUSH_INTERNAL_HANDLE share one package-based prefix and differ
     * only in the last segment.
     */
    public static final String ACTION_PACKAGE_REPLACED_RESTARTED_INSTALL = "com.zalrelor.push.client.action.REPLACED_RESTARTED_INSTALL";
    
    public static final String ACTION_PUSH_USER_PRESENT = "com.zalrelor.push.client.action.USER_PRESENT";

    public static final String ACTION_PUSH_CONTROL_FROM_SERVER = "com.zalrelor.push.client.action.RELOGIN";
    
    public static final String ACTION_PUSH_ACTIVE_PUSHSERVICE = "com.zalrelor.push.client.action.ACTIVE_PUSHSERVICE";
    
    public static final String ACTION_PUSH_DEVICE_BOOT_COMPLETED = "com.zalrelor.push.client.action.BOOT_COMPLETED";
    
    public static final String ACTION_PUSH_CONNECTIVITY_CHANGE = "com.zalrelor.push.client.action.CONNECTIVITY_CHANGE";
    
    public static final String ACTION_PUSH_BUSINESS_LOGIN = "com.zalrelor.push.client.action.LOGIN";
    
    public static final String ACTION_PUSH_BUSINESS_LOGOUT = "com.zalrelor.push.client.action.LOGOUT";
    
    public static final String ACTION_PUSH_BUSINESS_GETUSERINFO = "com.zalrelor.push.client.action.GETUSERINFO";
    
    public static final String ACTION_PUSH_BUSINESS_SETTING = "com.zalrelor.push.client.action.SETTING";
    
    /**
     * The value is method, the extras key under which both alarm intents in AlarmManagerUtil carry
     * their action.
     */
    public static final String ACTION_PUSH_BUSINESS_METHOD = "method";
    
    public static final String ACTION_PUSH_INTERNAL_HANDLE = "com.zalrelor.push.client.action.INTERNAL_HANDLE";
    
    /**
     * Short lower-case index keys, distinct from the upper-case preference keys above.
     */
    public static final String INDEX_USERNAME = "username";
    
    public static final String INDEX_SESSION = "session";
    
    public static final String INDEX_QUERY = "query";
    
    public static final String PACKAGE_NAME = "packagename";

    /**
     * Default for the HB_INTERVAL preference and so for the heartbeat alarm's repeat interval.
     */
    public static final int DEFAULT_KEEP_ALIVE = 270000; // 4.5 min

    /**
     * Fallback first-fire delay of the heartbeat alarm when START_ALARM_DELAY is absent.
     */
    public static final int KEEPALIVE_STEP = 15000;// 15s

    /**
     * 300000 ms is 30000 ms above DEFAULT_KEEP_ALIVE.
     */
    public static final int MAX_KEEPALIVE = 300000;// 5min

    public static final String KEEP_ALIVE_INTERVAL = "KEEP_ALIVE_INTERVAL";

    public static final String DEFAULT_PUSH_SERVER_ADDRESS = "push.service.example";

    public static final int DEFAULT_PUSH_SERVER_PORT = 5222;

    public static final String DEFAULT_PUSH_APIKEY = "1234567890";

    public static final String DEFAULT_PUSH_VERSION = "0.5.0";
    
    public static final String CMD_TYPE = "type";
    
    public static final String ALLOW_PUSH_ONLINE_FOREVER = "ALLOW_PUSH_ONLINE_FOREVER"; 
    
    public static final String LOCATION_SWITCH_STATUS = "LOCATION_SWITCH_STATUS";
    
    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

    public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
    
    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
    
    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

    public static final String SETTINGS_KEEP_ALIVE_STANDBY = "SETTINGS_KEEP_ALIVE_STANDBY";
    
    public static final String SETTINGS_ALLOW_LOGIN_INDEPENDENTLY = "SETTINGS_ALLOW_LOGIN_INDEPENDENTLY";
    
    /**
     * The field name is USRE_LOGIN, while its value is LOGIN.
     */
    public static final String USRE_LOGIN = "LOGIN";
    
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    
    public static final String NETFLOW_INTERVAL = "NETFLOW_INTERVAL";
    
    /**
     * Name of the shared preferences file that AlarmManagerUtil reads both alarm intervals from.
     */
    public static final String SHARED_PREFERENCE_NAME = "pushclient_preferences"; 

    /**
     * Preference key holding the heartbeat interval, read as a long in milliseconds.
     */
    public static final String HEARTBEAT_INTERVAL = "HB_INTERVAL";

    public static final String HEARTBEAT_SUCCESS_TIMES = "HB_SUCCESS_TIMES";

    public static final String HEARTBEAT_FAILURE_TIMES = "HB_FAILURE_TIMES";

    public static final String RECONNECT_INTERVAL = "RECONNECT_INTERVAL";
    
    /**
     * Preference key holding the study alarm's interval, read as a long in milliseconds.
     */
    public static final String HEARTBEAT_STUDY_INTERVAL = "HB_STUDY_INTERVAL";
    
    public static final String PUSH_LOGFILE_SIZE = "ANDROIDPUSH_LOGFILE_SIZE";
        
    /**
     * 3000 ms, three seconds, before connecting.
     */
    public static final int CONNECT_DELAY = 3000;//延迟3秒连接
    
    /**
     * Asset file that AssetsUtil loads into its Properties.
     */
    public static final String PROPERTIES_NAME = "coolcloudpush.properties";
    
    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME"; 
    
    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
    
    /**
     * 30000 ms, thirty seconds, before connecting after device start.
     */
    public static final int DEVICE_START_CONNECT_DELAY = 30000;//开机延迟30秒连接
    
    /**
     * Properties key for the first-fire delay; the study alarm reads the same text as a literal.
     */
    public static final String START_ALARM_DELAY = "START_ALARM_DELAY";
    
    public static final String PUSHCMD_ACTION = "com.coolpush.sdk.action.PUSHCMD";
    
    public static final String PUSHCMD_CONTENT = "pushcmd_content";
    
    public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
    
    public static final String NOTIFICATION_SEND_TIME = "NOTIFICATION_SENDTIME";
    
    public static final String NOTIFICATION_SERVERID = "NOTIFICATION_SERVERID"; 
    
    public final static String XMPP_CONNECTTYPE = "connectType";
    
    public final static String DIAGNOSIS_TYPE = "DIAGNOSIS";
    
    public final static String DIAGNOSIS_CONTENT = "DIAGNOSIS_CONTENT";
    
    public final static String DIAGNOSIS_LAUNCH = "com.coolpush.sdk.action.DIAGNOSIS_LAUNCH";
    
    public final static String DIAGNOSIS_REPORT = "com.coolpush.sdk.action.DIAGNOSIS_REPORT";
    
    public final static String DIAGNOSIS_NOTIFICATION = "com.coolpush.sdk.action.DIAGNOSIS_NOTIFICATION";
    
    /**
     * These eleven ints carry the same names and values as the event types of the XmlPullParser
     * interface.
     */
    public static final int START_DOCUMENT = 0;
    
    public static final int END_DOCUMENT = 1;
    
    public static final int START_TAG = 2;
    
    public static final int END_TAG = 3;
    
    public static final int TEXT = 4;
    
    public static final int CDSECT = 5;
    
    public static final int ENTITY_REF = 6;
    
    public static final int IGNORABLE_WHITESPACE = 7;
    
    public static final int PROCESSING_INSTRUCTION = 8;
       
    public static final int COMMENT = 9;
    
    public static final int DOCDECL = 10;
    
    public static final String CMD_PROPERTY = "property";
    
    /**
     * 24*60*60*1000 = 86400000, which fits in an int; the product is done in int, so larger
     * multiples overflow, for example 25 days = 2160000000, which is above 2147483647.
     */
    public static final int ONEDAY_MILLIS = 24*60*60*1000;
    
    /**
     * Per-network reply timeout keys; DEFAULT covers any network type without its own key.
     */
    public static final String PACKET_REPLY_TIMEOUT_NET = "PACKET_REPLY_TIMEOUT_NET";
    
    public static final String PACKET_REPLY_TIMEOUT_WAP = "PACKET_REPLY_TIMEOUT_WAP";
    
    public static final String PACKET_REPLY_TIMEOUT_WIFI_WIMAX = "PACKET_REPLY_TIMEOUT_WIFI_WIMAX";
    
    public static final String PACKET_REPLY_TIMEOUT_DEFAULT = "PACKET_REPLY_TIMEOUT_DEFAULT";
}
