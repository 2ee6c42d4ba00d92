/*
 * Names columns of the system SMS provider and related keys as string constants for the sms
 * package. SmsSyncSource reads the _id, date, address and body columns of Telephony.Sms through
 * KEY_ID, KEY_DATE, KEY_ADDRESS and KEY_BODY. The protected constants are visible only inside this
 * package and to subclasses. The class is final and holds no state.
 */
package com.gallavio.sync.source.pim.sms;

final public class SmsParmTable {
    public static final String VALUE_READ = "1";
    protected static final String KEY_ADDRESS = "address";
    public static final String KEY_BODY = "body";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DATE = "date";
    public static final String KEY_TYPE = "type";
    public static final String KEY_READ = "read";
    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_PROTOCOL = "protocol";
    protected static final String KEY_ITEMINFOID = "itemInfoid";
    protected static final String KEY_ID = "_id";
    protected static final String KEY_CARD_TYPE = "card_type";
    protected static final String KEY_NETWORK_TYPE = "network_type";
    protected static final String KEY_SNIPPET = "snippet";
    protected static final String KEY_SNIPPET_CS = "snippet_cs";
    protected static final String KEY_PRIVATE_MODE = "private_mode";
    protected static final String KEY_IMPORTFLAG = "importflag";
    protected static final String KEY_LOCKFLAG = "lockflag";
    protected static final String KEY_MESSAGE_TYPE = "message_type";
    protected static final String KEY_MSIZE = "m_size";
    protected static final String KEY_OPER_ID = "oper_id";
    protected static final String KEY_FOLDERID = "FolderId";
}
