/*
 * Gathers the keys, ids, intent actions and display values shared across the contacts screens, so
 * that intent senders and receivers, loaders and the alphabet side bar all agree on one value.
 * Because this is an interface, every field is implicitly public, static and final, whether or not
 * those words are written. Classes may use the fields directly by implementing it. The side-bar
 * letter array and view-id array each hold 27 entries, A to Z then the sharp entry, and must stay
 * matched by index.
 */
package com.zenlalio.android.contacts.ui;

import android.graphics.Color;

import com.android.coolwind.R;

public interface UIConstants {

	String KEY_CONTACT_ID = "contactId";
	String KEY_CONTACT_INFO = "account";
	String KEY_CONTACT_TEL = "phone";
	int JOIN_LIMIT_COUNT = 4;
	String IS_PROFILE_KEY = "is_profile";

	// 组id
	String GROUP_IDS = "groupids";
	String GROUP_NAMES = "groupnames";

	/**
	 * Declared int while the other special group ids are long; comparing it with a long id widens
	 * it, so -6 still matches.
	 */
	final int NORMAL_CONTACTS_GROUP_ID = -6;
	// 侧边滚动条的字母
	String[] ALPHA_ON_PANEL = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#", };
	// 侧边滚动条的id
	int KEY_ID_LIST[] = { R.id.loc_A, R.id.loc_B, R.id.loc_C, R.id.loc_D,
			R.id.loc_E, R.id.loc_F, R.id.loc_G, R.id.loc_H, R.id.loc_I,
			R.id.loc_J, R.id.loc_K, R.id.loc_L, R.id.loc_M, R.id.loc_N,
			R.id.loc_O, R.id.loc_P, R.id.loc_Q, R.id.loc_R, R.id.loc_S,
			R.id.loc_T, R.id.loc_U, R.id.loc_V, R.id.loc_W, R.id.loc_X,
			R.id.loc_Y, R.id.loc_Z, R.id.loc_Sharp };

	// tab and fragment
	public static final String FRAGMENT_KEY = "fragment_key";

	public static final String GROUP_EDIT_ID = "group_edit_id";

	public static final String ACTIVITY_TITLE_KEY = "activity_title_key";

	public static final String ACTIVITY_TITLE_RES_KEY = "activity_title_res_key";

	public static final String DISPLAY_HOME_AS_UP_ENABLED_KEY = "display_home_as_up_enabled_key";

	// 特殊组和非组
	public static final long NO_GROUP_ID = -3L;
	/**
	 * Special group ids are distinct negative numbers: -2 to -6 here, and -10 and -11 for the
	 * smart groups. A new special id must not reuse any of them.
	 */
	public static final long FAVOURITE_GROUP_ID = -4L;
	public static final long VIP_GROUP_ID = -5L;
	public static final long SPECIAL_GROUP_ID = -2;

	// The action for the partition listing
	static final String ACTION_DETAIL_ADD_GROUP = "com.zenlalio.android.contacts.action.DETAIL_ADD_GROUP";
	/**
	 * Intent matching compares action strings exactly, so a sender and its matching intent filter
	 * must use the identical string, and renaming one side breaks the link.
	 */
	static final String ACTION_DELETE_GROUPS = "com.zenlalio.android.contacts.action.DELETE_GROUPS";
	static final String ACTION_DELETE_CONTACTS = "com.zenlalio.android.contacts.action.DELETEMULTICONTACTS";
	static final String ACTION_SELECT_GROUPS = "com.zenlalio.android.contacts.action.SELECT_GROUPS";
	static final String ACTION_ADD_CONTACTS = "com.zenlalio.android.contacts.action.ADD_CONTACTS_TO_GROUP";
	static final String ACTION_REMOVE_CONTACTS = "com.zenlalio.android.contacts.action.REMOVE_CONTACTS";
	static final String ACTION_SELECT_CONTACTS = "com.zenlalio.android.contacts.action.SELECTMULTICONTACTS";
	static final String ACTION_ADD_TO_GROUP = "com.zenlalio.android.contacts.action.ADD_TO_GROUP";

	static final String GROUPS_NAME = "groups_name";
	static final String SELECT_GROUP_ITEMS_NAME = "select_group_items";
	// 第一项是新建,第二项是编辑,第三项是删除
	public static final int NEW_GROUP = 0;
	public static final int EDIT_GROUP = 1;
	public static final int DELETE_GROUP = 2;

	final String NAME_OPT_FLAG = "opt_flag";
	final String NAME_GROUP_POSITION = "group_position";

	/**
	 * Loader ids 1 to 4 must stay distinct, because a LoaderManager hands back the existing loader
	 * when an id is reused instead of starting a new query.
	 */
	public static final int LOADER_ID_LOCALIZE = 1;
	public static final int LOADER_ID_GROUPQUERY = 2;
	public static final int LOADER_ID_MAINACCOUNT = 3;
	public static final int LOADER_ID_SMART_GROUP_DETAIL = 4;

	public static final int INTENT_SAVE_VCARD_FILE = 0x10;

	public static final int KEY_RESULT = 1;

	// 智能分组detail界面
	public static final int GROUP_NUNBER_ATTACHED = 50;

	// 下拉列表框中第一个是电话联系人
	public static final int COOPERATION_TYPE_ID_TEL = 6;
	// 第二个是网址联系人
	public static final int COOPERATION_TYPE_ID_URL = 7;
	// 第三个是邮箱联系人
	public static final int COOPERATION_TYPE_ID_MAIL = 8;
	// 第四个是地址联系人
	public static final int COOPERATION_TYPE_ID_ADDRESS = 9;

	// special group count for different Conditions
	public static final int SPECIAL_GROUP_COUNT = 7;

	
	/**
	 * CONTACTID is "ContactId" while KEY_CONTACT_ID is "contactId"; they differ only in case, so
	 * they are not interchangeable as extra or map keys.
	 */
	public static final String NAMECHANGED = "NameChanged";
	public static final String PHONECHANGED = "PhoneChanged";
	public static final String EMAILCHANGED = "EmailChanged";
	public static final String SECRETCHANGED = "SecretChanged";
	public static final String CONTACTID = "ContactId";

	// 联系人及设置变化相关的广播

	String FORCE_REFRESH_BROADCAST_INTENT = "com.zenlalio.android.contacts.FORCE_REFRESH";
	/**
	 * Broadcast action strings; a receiver only hears a broadcast whose action matches one of
	 * these exactly.
	 */
	String SETTINGS_CHANGED_BROADCAST_INTENT = "com.zenlalio.android.contacts.SETTINGS_CHANGED";
	String ADD_CONTACTS_BROADCAST_INTENT = "com.zenlalio.android.contacts.action.newcontact";
	String DELETE_CONTACTS_BROADCAST_INTENT = "com.zenlalio.android.contacts.action.deletecontact";
	String UPDATE_CONTACTS_BROADCAST_INTENT = "com.zenlalio.android.contacts.action.updatecontact";
	String ACTION_CONTACTS_TIME_CHANGED = "com.zenlalio.android.contacts.intent.action.LAST_TIME_CONTACTED_UPDATE";
	int MSG_REFRESH_GROUPS = 1;

	// 智能分组中城市组和公司组的id
	int SMART_GROUP_CITY_ID = -10;
	int SMART_GROUP_COMPANY_ID = -11;

	String PHOTOCHANGED = "PhotoChanged";

	// 最大搜索结果个数
	int MAX_RESULT_COUNT = 500;
	String FILE_TYPE = "FILE_TYPE";
	String FILE_PATH = "FILE_PATH";

	// 蓝牙传输VCARD 提示对话框传入的extrakey
	String SELECT_TYPE = "SELECT_TYPE";
	/**
	 * 0 names start and finish together in one step, while 1 to 3 split a transfer into start,
	 * continue and finish steps.
	 */
	int BT_VCF_TRANSFER_START_AND_FINISH = 0;
	int BT_VCF_TRANSFER_START = 1;
	int BT_VCF_TRANSFER_CONTINUE = 2;
	int BT_VCF_TRANSFER_FINISH = 3;

	// 泡泡的一些字段
	int BALLON_WIDTH = 40;
	int BALLON_TEXT_SIZE = 50;
	int FONT_RECT_BOTTOM = 43;
	int BALLON_Y_OFFSET = 0;
	/**
	 * Color.rgb returns a fully opaque ARGB int, with alpha 255, for red 236, green 111 and blue
	 * 0.
	 */
	public static final int PRIVATE_COLOR = Color.rgb(236, 111, 0);
	/**
	 * Holds a color name as text, not an int color like PRIVATE_COLOR, so it must be parsed before
	 * it can be used as a color value.
	 */
	public static final String HIGH_LIGHT_COLOR = "BLUE";
	public static final int TEXTVIEW_REFRESH = 1;
}
