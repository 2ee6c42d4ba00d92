/*
 * Constants for the contacts package: account types and Account objects, URI scheme names, a MIME
 * type, log tags and numeric values named after themselves. Every member is static. The one
 * mutable field, counter, is shared by all code in the process.
 */
package com.zenlalio.android.contacts;

import android.accounts.Account;

public final class ContactsConstants {
    public static final int VALUE_3025 = 3025;
    public static final int VALUE_10000 = 10000;
    public static final int VALUE_100 = 100;
    public static final int VALUE_250 = 250;
    public static final int VALUE_14 = 14;
    public static final int VALUE_6 = 6;
    public static final int VALUE_32 = 32;
    public static final int VALUE_20 = 20;
    public static final int VALUE_40 = 40;
    public static final int VALUE_4095 = 4095;
    /**
     * CARD_ACCOUNT repeats the strings of CARD_ACCOUNT_TYPE and CARD_CONTACTS_ACCOUNT_TYPE rather
     * than referencing them, so changing one copy makes the two disagree.
     */
    public static final Account CARD_ACCOUNT = new Account("c-contacts", "com.miraro.card.contacts");

    public static final String CARD_ACCOUNT_TYPE = "c-contacts";
    public static final String CARD_CONTACTS_ACCOUNT_TYPE = "com.miraro.card.contacts";
    public static final String CONTACTS_ACCOUNT_TYPE = "com.miraro.contacts";
    /**
     * Non-final and unsynchronized, so any class can reassign it, and an increment is not atomic
     * across threads.
     */
    public static int counter = 0;
    public static final String GOOGLE_ACCOUNT_TYPE = "g-contacts";
    /**
     * GOOGLE_ACCOUNT has the same type string as CARD_ACCOUNT, so the two accounts differ only by
     * name.
     */
    public static final Account GOOGLE_ACCOUNT = new Account("g-contacts", "com.miraro.card.contacts");
    public static final String IMTO_SCHEME = "imto";
    public static final int VALUE_16 = 16;
    /**
     * LOCAL_ACCOUNT uses the LOCAL_ACCOUNT_TYPE string as its name and the CONTACTS_ACCOUNT_TYPE
     * string as its type.
     */
    public static final Account LOCAL_ACCOUNT = new Account("local-contacts", "com.miraro.contacts");
    public static final String LOCAL_ACCOUNT_TYPE = "local-contacts";
    public static final String LOG_TAG = "CP_Contacts";
    /**
     * Same text as LOG_TAG, so a log filter on that tag catches messages written with either
     * constant.
     */
    public static final String LOG_TAG_ALT = "CP_Contacts";
    public static final String MAILTO_SCHEME = "mailto";
    public static final int VALUE_9 = 9;
    public static final int VALUE_10 = 10;
    public static final int VALUE_11 = 11;
    public static final String PACKAGE_NAME = "com.zenlalio.android.contacts";
    public static final int VALUE_12 = 12;
    public static final int VALUE_13 = 13;
    public static final int VALUE_14_SECOND = 14;
    public static final int VALUE_15 = 15;
    public static final String SECRET_SCHEME = "secret";
    public static final String SMSTO_SCHEME = "smsto";
    /**
     * The vnd.android.cursor.item/ prefix is the Android form for a single-row MIME type.
     */
    public static final String SMS_ADDRESS_MIME_TYPE = "vnd.android.cursor.item/sms-address";
    public static final String TEL_SCHEME = "tel";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final int VALUE_100_SECOND = 100;
    public static final int VALUE_3023 = 3023;
    public static final int VALUE_3024 = 3024;
}
