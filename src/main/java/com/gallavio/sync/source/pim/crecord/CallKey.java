/*
 * Joins a call row's id and date with a hyphen into a text key, and splits such a key back into
 * both parts.
 */
package com.gallavio.sync.source.pim.crecord;

import android.text.TextUtils;

public class CallKey {
    private static final String VALUE_INDEX_SPLIT = "-";
    public String id = null;
    public String date = null;

    @Override
    public String toString() {
        String result = null;
        // Returns null unless both parts are non-empty; id "12" and date "500" give "12-500".
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date)) {
            result = id + VALUE_INDEX_SPLIT + date;
        }
        return result;
    }

    public boolean parserKey(String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            String[] dest = key.split(VALUE_INDEX_SPLIT);
            if (dest.length == 2) {
                this.id = dest[0];
                this.date = dest[1];
                // Fails unless the split gives two non-empty parts; "-500" sets id to "" and
                // returns false, while "12-" splits into one part and leaves the fields untouched.
                if ((!TextUtils.isEmpty(this.id)) && (!TextUtils.isEmpty(this.date))) {
                    result = true;
                }
            }
        }
        return result;
    }
}
