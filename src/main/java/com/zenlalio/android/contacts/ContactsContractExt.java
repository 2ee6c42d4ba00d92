/*
 * Collects names for extra contact-database columns and two custom data kinds, so other code can
 * read and write them through the platform ContactsContract provider. The nested interfaces hold
 * plain column-name strings. The two final classes each pair a content URI, appended under
 * ContactsContract.Data.CONTENT_URI, with a directory MIME type and an item MIME type that share
 * one suffix.
 */
package com.zenlalio.android.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 针对通讯录中M端新增的字段和新的dataKind / MineType结构的封装. <br>
 * 例如：<br>
 * <li>RawContacts中添加secret字段，用来区分密码联系人.</li><br/>
 * <li>添加两个新的dataKind化的内容:单条联系人是否加密、联系人默认联系方式</li><br/>
 */
public class ContactsContractExt {

    public interface RawContactsColumnsExt {
        // 密码联系人
        public static final String SECRET = "secret";
    }

    /**
     * Column names for a per-group call ringtone and a per-group message ringtone.
     */
    public interface GroupsColumnsExt {
        public static final String RING_TONE = "ringtone"; // 群组铃音
        public static final String SMS_RING = "smsring"; // 群组短信铃音
    }

    /** 自定义的一些 Columns */
    public interface ContactsColumnsExt {
        public static final String SINGLE_IS_SECRET = "single_is_secret";
        public static final String DEFAULT_TEL = "default_tel";
    }

    /**
     * 自定义的一些 dataKind 和 MineType
     * 
     */
    public static final class Coolpad {

        /**
         * Private constructor, so this constants holder cannot be created from outside.
         */
        private Coolpad() {
        }

        /** 自定义联系人属性数据的 Uri */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "cpother");

        /** MimeType */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/cpother";

        /** Item直接新增用这个MimeType */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/cpother";
    }

    /**
     * 为日期类型的Item新增加的Dataid.
     * 
     */
    public static final class CoolpadDate {

        /**
         * Private constructor, so this constants holder cannot be created from outside.
         */
        private CoolpadDate() {
        }

        /** 日期类型数据的 Uri */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "cpdate");

        /**
         * The directory and item types differ only in their vnd.android.cursor prefix, which
         * follows the platform convention for many rows versus one row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/cpdate";

        /** Item直接新增用这个MimeType */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/cpdate";
    }

}
