/*
 * Constants naming the keys of an SMS record, plus one value constant for the read key; the class
 * has no state or methods.
 */
package com.gallavio.android.source.pim.sms;

/**
 * Declared final and holds only static constants. Because the class cannot be subclassed, its
 * protected keys are in practice reachable only from this package, while the public ones are open
 * to any caller.
 */
public final class SmsParmTable {

	    protected static final String KEY_ID = "_id"; // smsId
	    public static final String KEY_THREAD_ID = "thread_id";
	    protected static final String KEY_FOLDERID = "FolderId";
	    protected static final String KEY_ADDRESS = "address";
	    public static final String KEY_DATE = "date";

	    public static final String KEY_READ = "read";
	    /**
	     * Held as the String "1", not an int, so it matches text values.
	     */
	    public static final String VALUE_READ = "1";

	    public static final String KEY_PROTOCOL = "protocol";
	    public static final String KEY_SUBJECT = "subject";
	    public static final String KEY_BODY = "body";

	    public static final String KEY_STATUS = "status";
	    public static final String KEY_TYPE = "type";

	    /**
	     * These lower-case keys parallel the SmsItemInfo fields that SmsMessage.setXml fills, but
	     * they differ from the XML tag names used there.
	     */
	    protected static final String KEY_CARD_TYPE = "card_type";                      // simcard index
	    protected static final String KEY_NETWORK_TYPE = "network_type";                // network type
	    protected static final String KEY_SNIPPET = "snippet";                          // snippet
	    protected static final String KEY_SNIPPET_CS = "snippet_cs";                    // snippet cs
	    protected static final String KEY_PRIVATE_MODE = "private_mode";                // private 
	    protected static final String KEY_ITEMINFOID = "itemInfoid";                    // itemInfoid rawId
	    protected static final String KEY_IMPORTFLAG = "importflag";                    //  flag
	    protected static final String KEY_LOCKFLAG = "lockflag";                        //  lock flag
	    protected static final String KEY_MESSAGE_TYPE = "message_type";                //  message type
	    protected static final String KEY_MSIZE = "m_size";                             //  message size
	    protected static final String KEY_OPER_ID = "oper_id";                          //  oper id
	
}
