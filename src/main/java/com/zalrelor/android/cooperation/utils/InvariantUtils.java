/*
 * Shared constants for the cooperation app: friend-request and add-friend status codes,
 * notification type codes grouped by number range, three-digit operation codes kept as strings,
 * business and message type names, string keys, SQL fragments, date patterns and data-type codes.
 * Three enums map named flags to int codes, which are read through getValue(). The class holds no
 * logic. Its one mutable member is the static isFetch flag, which any class can read or write.
 */
package com.zalrelor.android.cooperation.utils;

public class InvariantUtils {
    
    public static final int              VERSION                   			= 14;
    //friend requests status.
    public final static int   			 REFUSE_FREIND_REQUEST   			 = 1;
    public final static int   			 ACCEPT_FREIND_REQUEST   			 = 0;
    
    //notifications containers.
    public final static int 			 NOTI_FRIEND_AFFIRM                  = 1001;
    public final static int              NOTI_FRIEND_AFFIRM_FEED_BACK        = 1002;
    public final static int              NOTI_FRIEND_DELETE                  = 1003;
    public final static int              NOTI_FRIEND_ADD_SUCCESS             = 1008;
    public final static int 			 NOTI_FRIEND_REJECTED				 = 1009;
    public final static int              NOTI_GROUP_ADD_MEMBER_TO_JOINER     = 2001;
    public final static int              NOTI_GROUP_ADD_MEMBER_TO_MEMBERS    = 2002;
    public final static int              NOTI_GROUP_DEL_MEMBER_TO_MEMBERS    = 2003;	
    public final static int              NOTI_GROUP_DEL_MEMBER_TO_JOINER     = 2004;
    public final static int              NOTI_GROUP_DELETE                   = 2005;
    public final static int 			 NOTI_GROUP_INFO_CHANGE			 	 = 2006;
    public final static int 			 NOTI_GROUP_JOIN_IN					 = 2007;
    public final static int 			 NOTI_GROUP_JOIN_IN_RESPONSE		 = 2008;
    /**
     * These lack the NOTI_ prefix but sit in the same 2xxx group range as the codes above.
     */
    public final static int				 INVITE_TO_JOIN_GROUP				 = 2009;
    public final static int				 INVITEER_TO_JOIN_GROUP_RESPONSE	 = 2010;
    public final static int				 JOIN_RTEQUEST_REJECTED				 = 2011;
    public final static int				 INVITEER_TO_JOIN_GROUP_REJECTED_RESPONSE	 = 2012;
    
  //notifications containers of sub-group.
    public final static int              NOTI_SUB_GROUP_ADD_MEMBER_TO_JOINER     = 3001;
    public final static int              NOTI_SUB_GROUP_ADD_MEMBER_TO_MEMBERS    = 3002;
    /**
     * NOTI_SUB__GROUP_DEL_MEMBER_TO_MEMBERS (double underscore, 3003) and
     * NOTI_SUB_GROUP_DEL_MEMBER_TO_MEMBERS (3004) are two separate constants, so a reference must
     * use the exact spelling to get the intended value.
     */
    public final static int              NOTI_SUB__GROUP_DEL_MEMBER_TO_MEMBERS    = 3003;	
    public final static int              NOTI_SUB_GROUP_DEL_MEMBER_TO_MEMBERS     = 3004;
    public final static int              NOTI_SUB_GROUP_DELETE                   = 3005;
    public final static int              NOTI_SUB_UPGRADE                   	   = 3006;
    
    /**
     * These two codes fall outside the 1xxx/2xxx/3xxx families.
     */
    public final static int              NOTI_FRIEND_ANALYSIS_RELATION           = 10010;//分析友好关系
    public final static int              NOTI_UN_FRIEND_ANALYSIS_RELATION        = 10020;//未分析友好关系
    
    	//notifications containers.
    
    //add friends status.
    public final static long   			 UNDO_STATUS   						 = 0;
    public final static int   			 REFUSE_STATUS   				     = 2;
    public final static int   			 ACCEPT_STATUS   					 = 1;
    public final static int   			 MAYBE_STATUS   					 = 3;
    public final static long   			 POSSIBLE_STATUS   					 = 3;
	public final static long   			 REJECT_STATUS   					 = 2;
    //add friends status.
    
    //kinds of personal info change.
    public final static int              CHANGE_HEAD_IMAGE                   = 0;
    public final static int              CHANGE_GROUP_NAME                   = 1;
    public final static int              CHANGE_USER_NAME                    = 2;
    
    /**
     * Named literals whose values equal their names, for example NUMBER_20 is 20.
     */
    public final static int              NUMBER_0                            = 0;
    public final static int              NUMBER_1                            = 1;
    public final static int              NUMBER_2                            = 2;
    public final static int              NUMBER_3                            = 3;
    public final static int              NUMBER_4                            = 4;
    public final static int              NUMBER_5                            = 5;
    public final static int              NUMBER_6                            = 6;
    public final static int              NUMBER_8                            = 8;
    public final static int              NUMBER_10                           = 10;
    public final static int              NUMBER_20                           = 20;
    public final static int              NUMBER_100                          = 100;
    
    public final static String           SRC_FRIEND 						 = "friendinfo";
    public final static String           SRC_GROUP 							 = "group";
    public final static String           SRC_SHAREHOME 						 = "sharehome";
    
    //the size of media type upload or download.
    public final static int              MAX_MEDIA_SIZE                      = 10485760; // 10M

    /**
     * Minimum and maximum password lengths, 6 and 16 characters.
     */
    public final static int              PWDMINLENGTH                        = 6;
    public final static int              PWDMAXLENGTH                        = 16;
    
    public final static String           NEW_LINE                            = "\n";
    /**
     * RETURN_BACK is the two-character CR LF pair, while NEW_LINE is LF alone. Text split on one
     * does not split on the other.
     */
    public final static String           RETURN_BACK                         = "\r\n";
    public final static String           STR_SPACE                           = " ";
    public final static String           STR_MORE                            = "...";
    public final static String           STR_BACKSLASH                       = "/";
    
    //operate the share content of task list type.
    public static final String           TYPE_OF_OPERATION_SEND              = "010";
    public static final String           TYPE_OF_OPERATION_ARRIVED           = "020";
    public static final String           TYPE_OF_OPERATION_AT          		 = "090";
    
    //the type of shareList which was sent to the server.
    public static final String           TYPE_BUSINESS_SHARE                 = "SHARE1.0";
    public static final String           TYPE_BUSINESS_CHAT                  = "CHAT";
    public static final String           TYPE_BUSINESS_TASK                  = "TASK";
    public static final String           TYPE_BUSINESS_OPERATION             = "OPERATION";
    public static final String           TYPE_BUSINESS_FREE_SMS              = "FREE_SMS";
    public static final String           TYPE_BUSINESS_USERRELATION          = "USERRELATION";
    public static final String           TYPE_BUSINESS_ANALYSISRELATION      = "ANALYSISRELATION1.0";
    

    public static final String       	 STATISTICS_TYPE		    	   		 = "STATISTICS_TYPE";
    
    /**
     * The only non-final field in the class. It starts false each time the class is loaded and
     * keeps any value written to it for the rest of the process.
     */
    public static boolean    			 isFetch    						 = false;
    
    //page operates token.
    public static final int     		 DIRECTION_DOWN    		 			 = 0;
    public static final int    			 DIRECTION_UP    					 = 1;
    
    /**
     * Table selectors 1 and 2. Zero is not used.
     */
    public static final int     		 TABLE_OF_SENDERS					 = 1;
    public static final int     		 TABLE_OF_RECEIVERS					 = 2;
    
    public static final int        		 MAX_RECORD_NUM    					 = 200;
   
    /** the message types operating */
    public static final String           TYPE_OF_OPERATION_COMMENT_ME_COMMENT= "011";// 被评论转发
    public static final String           TYPE_OF_OPERAION_GOOD               = "070";// 被赞
    public static final String           TYPE_OF_OPERAION_CANCEL_GOOD        = "071";// 被取消赞
    public static final String           TYPE_OF_OPERAION_FAVORITE           = "040";// 被收藏
    public static final String           TYPE_OF_OPERAION_DIS_FAVORITE       = "041";// 取消收藏
    public static final String           TYPE_OF_OPERAION_ASK_ESSENCE        = "100";// 问精华
    public static final String           TYPE_OF_OPERAION_BURN_SHARE         = "130";// 阅后即焚
    public static final String           TYPE_OF_OPERAION_PARTAKE_OF_ME      = "110";// 邀请参与
    public static final String           TYPE_OF_OPERAION_DELETED_SHARE      = "030";// 被删除的message
    public static final String           TYPE_OF_PRIVATE_MSG        		 = "080";// one on one message.
    public static final String           DEL_ONE_PRIVATE_MSG	        		 = "081";// delete one on one message.
    public static final String           DEL_ALL_PRIVATE_MSG	        		 = "082";// delete all on one message.
    public static final String           BURN_ONE_PRIVTE_MSG         		 = "083";// burn this message.
   
    /**
     * Values are not unique: set2Top shares 1 with applyAwesomeShare, and cancleTop is 0. An int
     * cannot be mapped back to one constant. Ordinal and value also differ; set2Top has ordinal 4
     * but value 1. Persist getValue(), not ordinal().
     */
    public enum OperateFlag {
        applyAwesomeShare(1),
        cancleAwesomeShare(2),
        recommendAwesome(3),
        ignoreAwesomeRecommend(4),
        set2Top(1),
        cancleTop(0);
        
        /**
         * Set once in the constructor; getValue() returns it unchanged.
         */
        private int value;

        private OperateFlag(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }        
    }
    
    /**
     * Here values equal ordinals 0 to 5. The combined flags add up: topAwesome 3 = top 1 + awesome
     * 2, and topNoApplyAwesome 5 = top 1 + noApplyAwesome 4.
     */
    public enum TcFlag {
        normal(0),
        top(1), 
        awesome(2),
        topAwesome(3),
        noApplyAwesome(4),
        topNoApplyAwesome(5);
           
           private int value;

           private TcFlag(int value) {
               this.value = value;
           }
           public int getValue() {
               return value;
           }
       }
    
    /**
     * Task values run 10 to 13, not the ordinals 0 to 3. unStart.getValue() is 10, so code that
     * stores or compares task states must use getValue().
     */
    public enum TaskStatus {
        unStart(10),
        underWay(11),
        complete(12),
        stop(13);
    
       private int value;

           private TaskStatus(int value) {
               this.value = value;
           }
           public int getValue() {
               return value;
           }
       }
    
    /** the message types stored. */
    public final static int              TYPE_INT_CONTACT                    = 0;// the message type of contact.
    public final static int              TYPE_INT_CALENDAR                   = 1;// the message type of calendar.
    public final static int              TYPE_INT_NOTE                       = 2;// the message type of note.
    public final static int              TYPE_INT_BOOKMARK                   = 3;// the message type of bookmark.
    public final static int              TYPE_INT_IMAGE                      = 4;// the message type of image.
    public final static int              TYPE_INT_AUDIO                      = 5;// the message type of audio.
    public final static int              TYPE_INT_VIDEO                      = 6;// the message type of video.
        
    /** the message types sent */
    public static final String           TYPE_FILE                           = "FILE";         // 发送文件
    public static final String           TYPE_CAPTURE                        = "CAPTURE";      // 发送截屏
    public static final String           TYPE_NOTE                           = "NOTE";         // 发送备忘录
    public static final String           TYPE_CONTACTS                       = "CONTACT";      // 发送联系人
    public static final String           TYPE_CALENDAR                       = "CALENDAR";     // 发送日历
    public static final String           TYPE_IMAGE                          = "IMAGE";        // 发送图片
    public static final String           TYPE_AUDIO                          = "AUDIO";        // 发送音频
    public static final String           TYPE_BOOKMARK                       = "BOOKMARK";     // 发送书签
    public static final String           TYPE_VOICE                          = "VOICE";        // 发送语音
    public static final String           TYPE_VIDEO                          = "VIDEO";        // 发送视频
    
    /** where to share cooperation */
    public static final int 	         TYPE_SHARE_MODE_CHAT				 = 0;
    public static final int 	         TYPE_SHARE_MODE_GROUP				 = 1;
    public static final int 	         TYPE_SHARE_MODE_PUBLIC				 = 2;
    public static final int 	         TYPE_SHARE_MODE_ONLY				 = 3;
    public static final int 	         TYPE_SHARE_MODE_SENT				 = 4;
    public static final int 	         TYPE_SHARE_MODE_FAVORIVATE			 = 5;
    public static final int 	         TYPE_SHARE_MODE_FRIEND				 = 6;
    public static final int 	         TYPE_SHARE_MODE_AT				 	 = 7;
    
    
  
    /**
     * Notification kinds run 1 to 8. AT_ALL (8) is declared before TASK (7), so the source order
     * is not numeric order.
     */
    public static final int              TYPE_NOTIFICATION_FOR_FRIEND        = 1;
    public static final int              TYPE_NOTIFICATION_FOR_GROUP         = 2;
    public static final int              TYPE_NOTIFICATION_RELATED_ME        = 3;
    public static final int              TYPE_NOTIFICATION_CHAT              = 4;
    public static final int              TYPE_NOTIFICATION_CHAT_DELETE       = 5;
    public static final int              TYPE_NOTIFICATION_AT				 = 6;
    
    public static final int              TYPE_NOTIFICATION_AT_ALL			 = 8;
    public static final int              TYPE_NOTIFICATION_TASK				 = 7;
	
    /**
     * Entry-source codes are declared out of order but cover 0 to 9 with no value repeated: 0
     * notification, 1 share, 2 status bar, 3 external contact, 4 related, 5 verify awesome, 6 top,
     * 7 awesome list, 8 task list, 9 all-at.
     */
    public static final int              FROM_NOTIFICATION                   = 0;
    public static final int              FROM_SHARE                          = 1;
    public static final int              FROM_NOTIFICATION_STATUSBAR         = 2;
    public static final int              FROM_EXTERNAL_CONTACT               = 3;// contact with friend which was not important.
    public static final int              FROM_AWESOME_SHARE_LIST 			 = 7;// share list which was awesome.
    public static final int              FROM_TASK_LIST						= 8;
    public static final int				 FROM_VERIFY_AWESOME_SHARE			 = 5;//审核精华
    public static final int 			 FROM_TOP_SHARE						 = 6;//置顶
    public static final int              FROM_RELATED             = 4;// something related to me.
    public static final int              FROM_ALL_AT             = 9;// all group at me
    
    /**
     * String keys. The writer and the reader of a value must use the same constant, because the
     * lookup matches the exact text, case included.
     */
    public static final String           FROM                                = "FROM";
    public static final String           GROUP_ID                            = "groupId";
    public static final String           DRAFTID                             = "draftId";
    public static final String           DATAITEM_TYPE                       = "dataType";
    public static final String           DATAITEM_ID                         = "dataItem";
    
    //access source
    public static final String           ACCESS_SOURCE                       = "access_source";
    
    public final static String           KEY_SHOWING                         = "mShowing";
    
    /** the accept position */
    public final static String           COOPERATION_ID                      = "id";
    public final static String           COOPERATIONIDS                      = "COOPERATIONIDS";
    /** the position of target sender */
    public final static String           SENDER                              = "sender";
    /** the def config of isAlwaysCloseRingTip */
    public final static String           RING_TIP_SETTINGS                   = "ringTipConfig";
    public final static String           RELATION_INFO_TYPE                  = "relationInfoType";
    
    /** cooperation send action */
    public final static String           COOPERATION_SEND_ACTION             = "com.coolwin.cooperation.send";
    public final static String           COOPERATION_SEND_INNER_ACTION       = "com.coolwin.cooperation.inner.send";
    
    public final static String           SEND_INNER_ACTION                   = "android.intent.action.inner.SEND";
    
    public final static String           DATATYPE                            = "DATATYPE";
    
    public final static String           YULONG_CONTACTS_ACTION              = "com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS_ID";
    
    /** the content database operate style*/
    public static final int              DATABASE_OPERATE_INSERT             = 1;
    public static final int              DATABASE_OPERATE_UPDATE             = 2;
    public static final int              DATABASE_OPERATE_DELETE             = 3;
    
    /**
     * A seven-character string code with a leading zero. Compare it as text; parsing it to a
     * number would drop the zero.
     */
    public final static String           SUCCESS_CODE                        = "0010000";
    
    
    public final static String           RING_TIME_FLAG                      = "ringTimeflag";
    
    public final static String           TYPE_MODIFY_HEAD_ICON               = "USERMANAGE";
    
    /**
     * Comparison signs with no surrounding spaces.
     */
    public final static String           SIGN_HIGHER                         = ">";
    public final static String           SIGN_BELOWER                        = "<";
    
    /**
     * Spacing is built into these fragments so that concatenation keeps tokens apart:
     * SQL_BEGIN_TIME_TAG + SQL_EQUAL_OR_LESS yields " begin <=", and SQL_AND and SQL_OR carry a
     * space on both sides.
     */
    public final static String           SQL_RIGHT_BRACKET                   = ")";
    public final static String           SQL_LEFT_BRACKET                    = "(";
    public final static String           SQL_EQUAL_OR_LESS                   = " <=";
    public final static String           SQL_EQUAL_OR_GREATER                = " >=";
    public final static String           SQL_AND                             = " and ";
    public final static String           SQL_OR                              = " or ";
    public final static String           SQL_BEGIN_TIME_TAG                  = " begin";
    public final static String           SQL_END_TIME_TAG                    = " end";
    
    /**
     * File extensions include the leading dot.
     */
    public final static String           STR_VCF                             = ".vcf";
    public final static String           STR_T                               = "T";
    public final static String           STR_ICS                             = ".ics";
    public final static String           STR_HTML                            = ".html";
    public final static String           STR_TXT                             = ".txt";
    
    /**
     * Delivery statuses 4 to 6 do not overlap the 0 to 3 add-friend statuses above.
     */
    public final static int              ARRIVED_STATUS                      = 5;
    public final static int              NOARRIVED_STATUS                    = 4;
    public final static int              NOREPLY_STATUS                      = 6;
    
    /**
     * TAG_EQUAL_MARK_DOT, a value and TAG_SINGLE_QUOTES join as a quoted equality. For column name
     * and value abc this gives name='abc'.
     */
    public final static String           TAG_EQUAL_MARK_DOT                  = "='";
    public final static String           TAG_SINGLE_QUOTES                   = "'";
    /**
     * Patterns in SimpleDateFormat syntax. MM is month and mm is minute; HH is the 24-hour clock.
     * In TIME_UTC_FORMAT, 'T' and 'Z' are quoted literal text, so the formatter's own time zone
     * decides the digits.
     */
    public  final static String          TIME_LOC_FORMAT                     = "yyyy-MM-dd HH:mm";
    public  final static String          TIME_UTC_FORMAT                     = "yyyyMMdd'T'HHmmss'Z'";
    public  final static String          TIME_1_FORMAT                       = "yyyy-MM-dd";
    public  final static String          TIME_2_FORMAT                       = "yyyyMMdd";
    public  final static String          SIGNAL_SEMICOLON                    = ";";
    
    public  final static String          TAG_LOG                             = "CoolWinCooperation";
    
    /**
     * Text forms of REJECT_STATUS, ACCEPT_STATUS and POSSIBLE_STATUS ("2", "1", "3"). They must
     * change together with those numeric constants.
     */
    public  final static String          TAG_REJECT_STATUS                     = "2";
    public  final static String          TAG_ACCEPT_STATUS                   = "1";
    public  final static String          TAG_POSSIBLE_STATUS  				 = "3";
    
    /**
     * Data-type codes are not contiguous and not in declaration order. TOP is -2, and
     * PERSONAL_INFO (15) has no DATA_TYPE_ prefix but shares this number space.
     */
    public  final static int             DATA_TYPE_TEXT                        = 0;
    public  final static int             DATA_TYPE_PHOTO                        = 1;
    public  final static int             DATA_TYPE_AUDIO                        = 9;
    public  final static int             DATA_TYPE_TOP                        = -2;
    public  final static int             DATA_TYPE_BOOKMARK                        = 2;
    public  final static int             DATA_TYPE_CALENDAR                        = 3;
    public  final static int             DATA_TYPE_VOICE                        = 4;
    public  final static int             DATA_TYPE_CONTACT                        = 5;
    public  final static int             DATA_TYPE_NOTE                        = 6;
    public  final static int             DATA_TYPE_STATUS                        = 7;
    public  final static int             DATA_TYPE_LOCATION                        = 8;
    public  final static int             DATA_TYPE_VIDEO                        = 10;
    public  final static int             DATA_TYPE_CAMERA                        = 11;
    public  final static int             DATA_TYPE_RECOMMEND                        = 14;
    public  final static int             DATA_TYPE_BG                        = 16;
    public  final static int             PERSONAL_INFO                        = 15;    
    /**
     * final fixes only the array reference. The three elements can still be assigned, and any such
     * write is seen by every user of the array.
     */
    public  final static long[]            VIB_RECORD                          = new long[] {300, 100, 100};
}
