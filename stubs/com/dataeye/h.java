// Plain stand-in for the DataEye analytics SDK's event call under the name the account screens call: logs the event and its values.
package com.dataeye;

import android.util.Log;

import java.util.Map;

public final class h {

    private h() {
    }

    public static void a(String event, Map<String, String> values) {
        Log.d("DCEvent", event + " " + values);
    }
}
