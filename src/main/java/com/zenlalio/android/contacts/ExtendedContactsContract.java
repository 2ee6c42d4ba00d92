/*
 * Names extra contact data kinds and setting keys. Each of the two data contracts appends a path
 * segment to ContactsContract.Data.CONTENT_URI and pairs it with dir and item MIME strings that
 * end in the same segment. The interfaces only group key strings.
 */
package com.zenlalio.android.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

public class ExtendedContactsContract {
    public static final class DateContactsDataContract {
        /**
         * withAppendedPath adds "cpdate" as a new path segment, giving the Data URI followed by
         * "/cpdate".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "cpdate");

        public static final String MIME_DIR = "vnd.android.cursor.dir/cpdate";

        public static final String MIME_ITEM = "vnd.android.cursor.item/cpdate";

        /**
         * The private constructor keeps the class a pure namespace for its constants.
         */
        private DateContactsDataContract() {
        }
    }

    public static abstract interface ContactSettingKeys {
        public static final String DEFAULT_TEL = "default_tel";
        public static final String SINGLE_IS_SECRET = "single_is_secret";
    }

    public static final class OtherContactsDataContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "cpother");

        public static final String MIME_DIR = "vnd.android.cursor.dir/cpother";

        public static final String MIME_ITEM = "vnd.android.cursor.item/cpother";

        private OtherContactsDataContract() {
        }
    }

    public static abstract interface RingtoneSettingKeys {
        public static final String RINGTONE = "ringtone";
        public static final String SMS_RING = "smsring";
    }

    public static abstract interface SecretSettingKeys {
        public static final String SECRET = "secret";
    }
}
