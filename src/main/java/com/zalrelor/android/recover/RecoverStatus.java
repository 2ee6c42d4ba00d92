/*
 * Holds the integer codes shared by the recovery classes. The source types are appended by
 * RecoverDataManager to its preference keys and used in its switch. The message codes are placed
 * by RecoverUIController in Message.what for its handler. The switches that use them need
 * compile-time constants whose values differ among each switch's cases. Most groups follow a
 * numbering scheme in which a block of hundreds picks the data kind and the last digits pick the
 * event.
 */
package com.zalrelor.android.recover;

public class RecoverStatus {

	/**
	 * Shares the 3000 block with the GET_SERVER_*_COUNT codes below.
	 */
	public final static int PASSWORD_VALIDATE_FAILED = 3001;

	/**
	 * Codes 2001 to 2006; RecoverUIController sends SET_CONTACT_LISTEN on success when its recover
	 * type is 0.
	 */
	public final static int SET_CONTACT_LISTEN = 2001;
	public final static int SHOWN_SERVER_NUMBER = 2002;
	public final static int SELECT_CONTACTS = 2003;
	public final static int SELECT_PHONE_NUMBER = 2004;
	public final static int SELECT_DATE_TIME = 2005;
	public final static int SELECT_FOLDER = 2006;

	/**
	 * Codes 1001 to 1010, one per named error or busy condition.
	 */
	public final static int GET_SERVER_NUMBER_ERROR = 1001;
	public final static int DATA_SYNCING_NOW = 1002;
	public final static int SERVER_NO_DATA_NOW = 1003;
	public final static int CREDENTIA_FAILED = 1004;
	public final static int SYNC_CREDENTIAING = 1005;
	public final static int NETWORK_ERROR_STATUS = 1006;
	public final static int BEGINTIME_IS_WRONG = 1007;
	public final static int TEL_NUMBER_ILLEGAL = 1008;
	public final static int NO_CONTACT = 1009;
	public final static int TELENUMBER_IS_EMPTY = 1010;

	/**
	 * SMS, call log and short message counts pair a start code with an _END code one above it,
	 * e.g. 3002 and 3003 for SMS; card contacts has only an end code, at 6007.
	 */
	public final static int GET_SERVER_CALLLOG_COUNT = 3004;
	public final static int GET_SERVER_CALLLOG_COUNT_END = 3005;
	public final static int GET_SERVER_SMS_COUNT = 3002;
	public final static int GET_SERVER_SMS_COUNT_END = 3003;
	public final static int GET_SERVER_CARDCONTACTS_COUNT_END = 6007;

	/**
	 * Source types for a whole-set restore end in 00, as 4400 here and 6400 for card contacts.
	 */
	public final static int RECOVER_CONTACTS_BY_COMMON = 4400;

	public final static int RECOVER_CARDCONTACTS_BY_COMMON = 6400;

	/**
	 * Contact codes use 101 to 109 and card contacts the matching 601 to 610. The last digits give
	 * the step, such as 04 recovering, 05 end, 08 cancelled and 09 failed, which
	 * RecoverUIController picks by recover type.
	 */
	public final static int CONTACT_BEGIN_RECOVER_STATUS = 102;
	public final static int CARDCONTACTS_BEGIN_RECOVER_STATUS = 602;
	public final static int CONTACT_GET_NUMBER_NOMAL_STATUS = 101;
	public final static int CARDCONTACTS_GET_NUMBER_NOMAL_STATUS = 601;
	public final static int CONTACT_CANCEL_RECOVER_STATUS = 103;
	public final static int CONTACT_SURE_CANCEL_RECOVER_STATUS = 106;
	public final static int CONTACT_RECOVERING_STATUS = 104;
	public final static int CARDCONTACTS_RECOVERING_STATUS = 604;
	public final static int CARDCONTACTS_CANCEL_RECOVER_STATUS = 603;
	public final static int CARDCONTACTS_SURE_CANCEL_RECOVER_STATUS = 606;

	public final static int CONTACT_END_RECOVER_STATUS = 105;
	public final static int CARDCONTACTS_END_RECOVER_STATUS = 605;
	public final static int CONTACT_GIVEUP_CANCEL_RECOVER_STATUS = 107;
	public final static int CARDCONTACTS_GIVEUP_CANCEL_RECOVER_STATUS = 607;
	public final static int CONTACT_HAVE_CANCELD_RECOVER_STATUS = 108;
	public final static int CARDCONTACTS_HAVE_CANCELD_RECOVER_STATUS = 608;
	public final static int CONTACT_RECOVER_FAILED_STATUS = 109;
	public final static int CARDCONTACTS_RECOVER_FAILED_STATUS = 609;
	public final static int CARDCONTACTS_RECOVER_NUMBER_ILLEGAL = 610;

	public final static int GET_SERVER_SHORTMESSAGE_COUNT = 3006;
	public final static int GET_SERVER_SHORTMESSAGE_COUNT_END = 3007;

	/**
	 * SMS source types; INBOX, SEND and DRAFTBOX (4100 to 4102) are stored by saveConfigVaule
	 * under the RECOVER_SMS_BY_FOLDER key.
	 */
	public final static int RECOVER_SMS_BY_COMMON = 4001;
	public final static int RECOVER_SMS_BY_CONTACTS = 4002;
	public final static int RECOVER_SMS_BY_TEL = 4003;
	public final static int RECOVER_SMS_BY_TIME = 4004;
	public final static int RECOVER_SMS_BY_FOLDER = 4005;
	public final static int RECOVER_SMS_BY_INBOX = 4100;
	public final static int RECOVER_SMS_BY_SEND = 4101;
	public final static int RECOVER_SMS_BY_DRAFTBOX = 4102;

	public final static int RECOVER_SHORTMESSAGE_BY_COMMON = 4300;

	/**
	 * SMS steps 301 to 310 follow the same last-digit scheme as contacts, and short messages below
	 * use 501 to 510.
	 */
	public final static int SMS_GET_NUMBER_NOMAL_STATUS = 301;
	public final static int SMS_BEGIN_RECOVER_STATUS = 302;
	public final static int SMS_CANCEL_RECOVER_STATUS = 303;
	public final static int SMS_SURE_CANCEL_RECOVER_STATUS = 306;
	public final static int SMS_RECOVERING_STATUS = 304;
	public final static int SMS_END_RECOVER_STATUS = 305;
	public final static int SMS_GIVEUP_CANCEL_RECOVER_STATUS = 307;
	public final static int SMS_HAVE_CANCELD_RECOVER_STATUS = 308;
	public final static int SMS_RECOVER_FAILED_STATUS = 309;
	public final static int SMS_RECOVER_NUMBER_ILLEGAL = 310;

	public final static int SHORTMESSAGE_GET_NUMBER_NOMAL_STATUS = 501;
	public final static int SHORTMESSAGE_BEGIN_RECOVER_STATUS = 502;
	public final static int SHORTMESSAGE_CANCEL_RECOVER_STATUS = 503;
	public final static int SHORTMESSAGE_SURE_CANCEL_RECOVER_STATUS = 506;
	public final static int SHORTMESSAGE_RECOVERING_STATUS = 504;
	public final static int SHORTMESSAGE_END_RECOVER_STATUS = 505;
	public final static int SHORTMESSAGE_GIVEUP_CANCEL_RECOVER_STATUS = 507;
	public final static int SHORTMESSAGE_HAVE_CANCELD_RECOVER_STATUS = 508;
	public final static int SHORTMESSAGE_RECOVER_FAILED_STATUS = 509;
	public final static int SHORTMESSAGE_RECOVER_NUMBER_ILLEGAL = 510;

	/**
	 * Call log source types. Values 4200 to 4204 are stored under the RECOVER_CALLLOG_BY_FOLDER
	 * key, and BY_TEL, BY_TIME and BY_FOLDER have their own prompts in getShowRecoverMsg.
	 */
	public final static int RECOVER_CALLLOG_BY_TEMPORY = 4204;
	public final static int RECOVER_CALLLOG_BY_COMMON = 4006;
	public final static int RECOVER_CALLLOG_BY_MISS = 4203;
	public final static int RECOVER_CALLLOG_BY_TEL = 4007;
	public final static int RECOVER_CALLLOG_BY_TIME = 4008;
	public final static int RECOVER_CALLLOG_BY_FOLDER = 4009;
	public final static int RECOVER_CALLLOG_BY_DIAL = 4202;
	public final static int RECOVER_CALLLOG_BY_RECEIVE = 4201;
	public final static int RECOVER_CALLLOG_BY_ALL = 4200;
	/**
	 * Call log steps 401 to 410, using the same last-digit scheme.
	 */
	public final static int CALLLOG_GET_NUMBER_NOMAL_STATUS = 401;
	public final static int CALLLOG_BEGIN_RECOVER_STATUS = 402;
	public final static int CALLLOG_CANCEL_RECOVER_STATUS = 403;
	public final static int CALLLOG_SURE_CANCEL_RECOVER_STATUS = 406;
	public final static int CALLLOG_RECOVERING_STATUS = 404;
	public final static int CALLLOG_END_RECOVER_STATUS = 405;
	public final static int CALLLOG_GIVEUP_CANCEL_RECOVER_STATUS = 407;
	public final static int CALLLOG_HAVE_CANCELD_RECOVER_STATUS = 408;
	public final static int CALLLOG_RECOVER_FAILED_STATUS = 409;
	public final static int CALLLOG_RECOVER_NUMBER_ILLEGAL = 410;

	/**
	 * Picture codes continue the 6xx block after 610 and are sent for recover type 7 on end,
	 * cancel and failure.
	 */
	public final static int PIC_BEGIN_RECOVER_STATUS = 611;
	public final static int PIC_RECOVER_FAILED_STATUS = 612;
	public final static int PIC_HAVE_CANCELD_RECOVER_STATUS = 613;
	public final static int PIC_END_RECOVER_STATUS = 614;

	public final static int DATA_RECOVERING_NOW = 6600;

	public final static int RECOVER_PHOTO_BY_COOLTV = 6500;

	/**
	 * Calendar steps 201 to 209 use the same scheme, without a number-illegal code.
	 */
	public final static int CALENDAR_GET_NUMBER_NOMAL_STATUS = 201;
	public final static int CALENDAR_BEGIN_RECOVER_STATUS = 202;
	public final static int CALENDAR_CANCEL_RECOVER_STATUS = 203;
	public final static int CALENDAR_SURE_CANCEL_RECOVER_STATUS = 206;
	public final static int CALENDAR_RECOVERING_STATUS = 204;
	public final static int CALENDAR_END_RECOVER_STATUS = 205;
	public final static int CALENDAR_GIVEUP_CANCEL_RECOVER_STATUS = 207;
	public final static int CALENDAR_HAVE_CANCELD_RECOVER_STATUS = 208;
	public final static int CALENDAR_RECOVER_FAILED_STATUS = 209;


	/**
	 * Phone settings type 4900 suppresses the item count in getShowRecoverMsg.
	 */
	public final static int RECOVER_PHONESETTING_BY_COMMON = 4900;
	public final static int RECOVER_PHONEAPK_BY_COMMON = 5000;

	/**
	 * Bookmark, calendar, note, photo and contacts blocks each pair a BY_COMMON type ending in 00
	 * with event codes 01 begin, 02 cancel, 03 success, 04 failed and 05 changing. Contacts adds
	 * 06 for group success and defines its BY_COMMON, 4400, further up.
	 */
	public final static int RECOVER_BOOKMARK_FAILED = 4704;
	public final static int RECOVER_BOOKMARK_SUCCESS = 4703;
	public final static int RECOVER_BOOKMARK_CANCEL = 4702;
	public final static int RECOVER_BOOKMARK_BEGING = 4701;
	public final static int RECOVER_BOOKMARK_CHANGING = 4705;
	public final static int RECOVER_BOOKMARK_BY_COMMON = 4700;

	public final static int RECOVER_CALENDAR_FAILED = 4504;
	public final static int RECOVER_CALENDAR_SUCCESS = 4503;
	public final static int RECOVER_CALENDAR_CANCEL = 4502;
	public final static int RECOVER_CALENDAR_BEGING = 4501;
	public final static int RECOVER_CALENDAR_CHANGING = 4505;
	public final static int RECOVER_CALENDAR_BY_COMMON = 4500;

	public final static int RECOVER_NOTE_FAILED = 4604;
	public final static int RECOVER_NOTE_SUCCESS = 4603;
	public final static int RECOVER_NOTE_CANCEL = 4602;
	public final static int RECOVER_NOTE_BEGING = 4601;
	public final static int RECOVER_NOTE_CHANGING = 4605;
	public final static int RECOVER_NOTE_BY_COMMON = 4600;

	public final static int RECOVER_PHOTO_FAILED = 4804;
	public final static int RECOVER_PHOTO_SUCCESS = 4803;
	public final static int RECOVER_PHOTO_CANCEL = 4802;
	public final static int RECOVER_PHOTO_BEGING = 4801;
	public final static int RECOVER_PHOTO_CHANGING = 4805;
	public final static int RECOVER_PHOTO_BY_COMMON = 4800;

	public final static int RECOVER_CONTACTS_FAILED = 4404;
	public final static int RECOVER_CONTACTS_SUCCESS = 4403;
	public final static int RECOVER_CONTACTS_CANCEL = 4402;
	public final static int RECOVER_CONTACTS_BEGING = 4401;
	public final static int RECOVER_CONTACTS_CHANGING = 4405;
	public final static int RECOVER_CONTACTS_GROUP_SUCCESS = 4406;

}
