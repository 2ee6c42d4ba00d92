package com.zenlalio.android.antitheft.deamon.util;

public class ConstUtil {

    public final static String PACKAGE_NAME = "com.zenlalio.android.antitheft.deamon";
    public final static String ANTITHEFT_APP_ID = "20601";
    public static final String CLIENT_ID_PUSH = "client_id";
    public static String ACTION_NOTIFY_NEW_PUSH = "com.android.coolpush.sdk.action."+ANTITHEFT_APP_ID;
    public static final String ACTION_SIM_CHANGED_ANTI = "com.yunlong.android.antitheft.SimChanged";
    public static final String PB_PRAM_ON_ICC_ACTION = "android.intent.action.SIM_STATE_CHANGED";
    public static final String ACTION_KILL_PROCESS = "com.zenlalio.android.kill.process.action";
    public static final String ACTION_SHUTDOWN = "com.zenlalio.power.shutdown";
    public static final String ACTION_CLIENTID_CHANGE = "com.zenlalio.android.antitheft.deamon.action.clientid.change";
    public static final String CLIENT_ID_UPLOAD_STATUS = "client_id_upload_status";
    public static final String ACTION_UAC_LOGIN = "com.zalrelor.uac.LOGIN";
    public static final String ACTION_UAC_LOGOUT = "com.zalrelor.uac.LOGOUT";

    public static final String ACTION_EXIT_TAKE_PHOTO = "com.zalrelor.android.lbs.action.EXIT_TAKE_PHOTO";
    public static final String ACTION_RCC_CYCLE_REQ_LOCATION = "com.zalrelor.android.rcc.CYCLE_REQ_LOCATION";
    public static final String ACTION_RCC_CYCLE_LOCATION = "com.zalrelor.android.rcc.CYCLE_LOCATION";
    public static final String ACTION_RECOVERY = "android.intent.action.MASTER_CLEAR";
    
    public static final String COMMAND_TYPE = "command_type";
    public static final String SESSION_ID = "session_id";
    public static final String COMMAND_SHOW = "comand_show";
    public static final String COMMAND_ALARM = "comand_alarm";
    public static final String MESSAGE_CONTENT = "message_content";
    public static final String NEW_BIND_ACCOUNT = "new_bind_account";
    public static final String OLD_BIND_ACCOUNT = "old_bind_account";
    public static final String OLD_DEVICE_OPER = "old_device_oper";
    public static final String IS_SETTING_START = "is_setting_start";
    public static final String PUSH_TAG = "push_tag";
    public static final String PUSH_SECUREID = "push_secureId";
    public static final String IS_SET_PUSHTAG = "is_set_pushtag";
    public static final String PHONE_IMEI = "phone_imei";
    public static final String PHONE_NAME = "phone_name";
    public static final String PHONE_SECUREID = "phone_secureid";
    public static final String SIM_CARD1_INFO = "sim_card1_info";
    public static final String SIM_CARD2_INFO = "sim_card2_info";
    public static final String DEFAULT_UNKOWN_VALUE = "unkown";
    public static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    public static final String USER_ID = "user_id";
    public static final String LAST_PROCESS_NET_CHANGED_TIME = "last_process_net_changed_time";
    public static final String PUSH_TAG_FLG = "push_tag_flg";
    public static final String TAKE_PHOTO_CURRENT_STATUS = "take_photo_current_status";
    public static final String OPEN_PHONE_SEND_SMS_ACTION = "com.zenlalio.android.action.GUARD_SEND_MESSAGE";
    public static final String ZALRELOR_GUARD = "zalrelor_gurad";

    public static final String COOLUAC_APP_ID = "cooluac_app_id";
    public static final String COOLUAC_OPEN_ID = "cooluac_open_id";
    public static final String COOLUAC_ISSELF_LOGIN = "cooluac_isself_login";
    public static final String COOLUAC_ACCESS_TOKEN = "cooluac_access_token";
    public static final String COOLUAC_REFRESH_TOKEN = "cooluac_refresh_token";
    public static final String COOLUAC_EXPIRE_TIME_MILLIS = "cooluac_expire_time_millis";
    public static final String COOLUAC_LOGIN_ALREADY = "cooluac_lgoin_already";
    public static final String COOLUAC_SESSION_ID = "cooluac_session_id";
    public static final String COOL_ACCOUNT = "cool_account";


    public static final int FIND_PHONE_GET_TYPE_GUARD = 2015;
    public static final int FIND_PHONE_REQ_TYPE_BIND_SECURE_ID = 123;
    public static final int FIND_PHONE_REQ_TYPE_GET_SECURE_ID = 122;
    public static final int FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION_TRACE = 121;
    public static final int FIND_PHONE_REQ_TYPE_UNBIND_SECURE_ID = 126;
    public static final int FIND_PHONE_RESULT_TYPE_NEW_PHOTOS = 17;
    public static final int FIND_PHONE_RESULT_TYPE_NEW_RECORD = 18;
    public static final int FIND_PHONE_REQ_TYPE_OPERATION_RECORD = 6;
    public static final int FIND_PHONE_REQ_TYPE_PHOTO_HISTORY = 5;
    public static final int FIND_PHONE_REQ_TYPE_CLEAR_DATA = 4;
    public static final int FIND_PHONE_REQ_TYPE_ENTER_GUARD = 3;
    public static final int FIND_PHONE_REQ_TYPE_RINGING = 2;
    public static final int FIND_PHONE_REQ_TYPE_SEND_MSG = 1;
    public static final int FIND_PHONE_REQ_TYPE_DEVICE_LIST = 200;
    public static final int FIND_PHONE_REQ_TYPE_OPERATE_RECORDS_COUNT = 9;
    public static final int FIND_PHONE_REQ_TYPE_LOCATION = 14;
    public static final int FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION = 12;
	public static final int FIND_PHONE_REQ_TYPE_SET_TRACE_FREQUENCE = 15;
	public static final int FIND_PHONE_REQ_TYPE_GET_TRACE_FREQUENCE = 16;
	public static final int FIND_PHONE_SET_TYPE_GUARD =2014;
	public static final int FIND_PHONE_REQ_TYPE_GET_TRACE_STATUS = 13;
	public static final int FIND_PHONE_REQ_TYPE_PHOTOS_BY_PAGE = 10;
	public static final int FIND_PHONE_REQ_TYPE_SET_TRACE_STATUS = 11;
	public static final int FIND_PHONE_REQ_TYPE_PHOTO_LIST_COUNT = 8;
	public static final int FIND_PHONE_REQ_TYPE_UNREAD_MSG = 7;
	public static final int FIND_PHONE_REQ_TYPE_TAKE_PHOTO = 0;
	public static final int FIND_PHONE_GUARD_STATUS = 25;
	public static final String FIND_PHONE_IS_DEVICE_TRACE_ENABLE = "isTraceEnable";
	public static final String FIND_PHONE_TRACE_FREQUENCE = "traceFrequence";
	public static final String FIND_PHONE_SHARED_PREFERENCE_NAME = "findphone_settings";


    public static final int GUARD_MODE_FLG = 0x00000014;
    public static final int BUTTON_NORMAL_STATE = 0x00000015;
    public static final int BUTTON_HIGHLIGHT_STATE = 0x00000016;
    public static final int BUTTON_WARNING_STATE = 0x00000017;
    public static final int BUTTON_INVALID_STATE = 0x00000018;

    //wait taking photo
    public static final long WAITING_FOR_PHOTO = 15000;


    public static String ACTION_EXECUIT_MESSAGE = "com.zenlalio.android.antitheft.deamon.action.exemessage";
    public static String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static String ACTION_HEART_BEAT = "com.zenlalio.android.antitheft.deamon.action.heart.beat";
    public static String ACTION_HEART_BEAT_NO_MESSAGE = "com.zenlalio.android.antitheft.deamon.action.no.message";
    public static String ACTION_HAVE_NEW_MESSAGE = "com.zenlalio.android.antitheft.deamon.action.have.new.message";
    public static String ACTION_GUARD_MODE = "com.zenlalio.android.action.GUARD_SEND_MESSAGE";
	public static final String SMS_NEW_ACTION = "com.zenlalio.mms.NEW_MESSAGE_EXTERNAL";
	public static final String SMS_SEND_SMS_TO_OTHER_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_RELATIVE_ACTION = "com.zenlalio.android.mms.action.SEND_SMS_IMMEDIATELY";
    

    private final static String antitheftUrl = "http://security.vendor.example/";


    public final static String reqSecureId = antitheftUrl + "secure/start";
    public final static String unbindSecureId = antitheftUrl + "secure/stop";
    public final static String bindSecureId = antitheftUrl + "secure/bind";
    public final static String reqGetLoction = antitheftUrl + "control/requestlocation";
    public final static String reqTakePhoto = antitheftUrl + "control/capture";
    public final static String reqMessage = antitheftUrl + "control/sendmsg";
    public final static String reqRing = antitheftUrl + "control/sendring";
    public final static String reqClearInfo = antitheftUrl + "control/erasedevice";
    public final static String obtainUnExecureMessage = antitheftUrl + "pull/noexeccmds";
    public final static String resMessage = antitheftUrl + "report/displaymsgresult";
    public final static String resRing = antitheftUrl + "report/ringresult";
    public final static String resClearInfo = antitheftUrl + "report/eraseresult";
    public final static String resLocation = antitheftUrl + "report/location";
    public final static String resTakePhoto = antitheftUrl + "report/photo";

    public final static String reqGetPhotoCount = antitheftUrl + "serverinfo/getphotocount";
    public final static String reqGetPhotoByPage = antitheftUrl + "serverinfo/getphotosbypage";
    public final static String reqGetHistoryOperCount = antitheftUrl + "serverinfo/getexecutedcmdcount";
    public final static String reqGetHistoryOperList = antitheftUrl + "serverinfo/getexecutedcmd";
    public final static String reqGetTraceLocation = antitheftUrl + "serverinfo/getlocationsbyid";
    public final static String reqSetStolenStatus = antitheftUrl + "serverinfo/setstolenstatus";
    public final static String reqGetStolenStatus = antitheftUrl + "pull/stolenstatus";
    public final static String reqOnlineDevice = antitheftUrl + "serverinfo/getbinddevices";
    
    public final static String reqlinedevice = "http://sync.vendor.example/rdc/getonlinedevice";



    public final static String EXECUTE_CMDID = "cmdId";
    public final static String EXECUTE_UID = "uid";
    public final static String EXECUTE_TOKEN = "token";
    public final static String EXECUTE_CMDTYPE = "cmdType";
    public final static String EXECUTE_DATAID = "dataId";
    public final static String EXECUTE_CONTENT = "content";

    public final static String BIND_UID = "uid";
    public final static String BIND_SID = "sid";
    public final static String BIND_APPID = "appid";
    public final static String BIND_PAGE_COUNT = "page_count";
    public final static String BIND_PAGE_NUM = "page_num";
    public final static String BIND_DEVID = "devid";
    public final static String BIND_COUNT = "count";
    public final static String BIND_SECUREID = "secureid";
    public final static String BIND_DATE = "date";
    public final static String BIND_SESSION = "sid";
    public final static String BIND_STOLEN_STATUS = "is_stolen";
    public final static String BIND_DEVICE_NAME = "devname";
    

    //report result
    //CMDID
    public final static String REPORT_CMDID = "cmdid";

    //CONTENT
    public final static String REPORT_CONTENT = "content";

    //Status
    public final static String REPORT_STATUS = "status";

    //Longitude
    public final static String REPORT_LONGITUDE = "longitude";
    //Latitude
    public final static String REPORT_LATITUDE = "latitude";
    //Address
    public final static String REPORT_ADDRESS = "address";
    //Mapapi
    public final static String REPORT_MAPTYPE = "mapapi";

    //FILEID
    public final static String REPORT_FILEID = "photoinfo";
    //THUMBID
    public final static String REPORT_THUMBID = "thumbid";
    //SECUREID
    public final static String REPORT_SECUREID = "secureid";

    public final static String EXECUTE_CMDTYPE_TRYACCESSGUARDMODE = "TryAccessGuardMode";
    public final static String EXECUTE_CMDTYPE_VERTIFYGUARD = "VerifyGuard";
    public final static String EXECUTE_CMDTYPE_GETLOCATION = "1";
    public final static String EXECUTE_CMDTYPE_TEXTTODISPLAY = "4";
    public final static String EXECUTE_CMDTYPE_ERASEDEVICE = "3";
    public final static String EXECUTE_CMDTYPE_HAVEUNREADMSG = "UnReadMsg";
    public final static String EXECUTE_CMDTYPE_RINGREMOTELY = "6";
    public final static String EXECUTE_CMDTYPE_GETPHOTO = "7";
    public final static String EXECUTE_CMDTYPE_SETPREPHONE = "SetPrephone";
    public final static String EXECUTE_CMDTYPE_GUARDSETTING = "GuardSetting";

    public final static String CONSOLE_SENDER_APPID = "sender_appid";
    public final static String CONSOLE_SENDER_DEVID = "sender_secureid";

    public final static int HANDLER_MSG_CLEARN_PASS_RIGHT = 124;
    public final static int HANDLER_MSG_CLEARN_PASS_WRONG = 125;


    //for result
    public final static int REPORT_RING_RESULT = 127;
    public final static int REPORT_MESSAGE_RESULT = 128;
    public final static int REPORT_CLEAR_INFO_RESULT = 129;
    public final static int REPORT_LOCATION_RESULT = 130;
    public final static int REPORT_TAKE_PHOTO_RESULT = 131;
    public final static int OBTAIN_UNEXECURE_MESSAGE = 132;

    public final static int DATA_TYPE_LOCATION = 19; 

    public final static String STR_BACKSLASH = "/";
    public final static int OK = 0;
    public final static int HTTP_RECV_FAILURE = 3003;
    public final static int HTTP_FAILURE = 3000;
    public final static int HTTP_RES_FAILURE = 3002;
    public final static int HTTP_IOEXCEPTION = 3005;
    public final static int HTTP_CLIENT_PROTOCOL_FAILURE = 3004;


    public final static int GUARD_VER_NEW = 2;
    public final static int GUARD_VER_OLD = 1;

}
