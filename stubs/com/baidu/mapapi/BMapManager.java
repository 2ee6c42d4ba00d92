// Stand-in for the Baidu map SDK (a map renderer): the engine that map views need started.
package com.baidu.mapapi;

import android.content.Context;
import android.text.TextUtils;

public class BMapManager {

    private boolean initialized;
    private boolean started;

    public BMapManager(Context context) {
    }

    /** Accepts any non-empty key; the listener hears the network state once. */
    public boolean init(String key, MKGeneralListener listener) {
        initialized = !TextUtils.isEmpty(key);
        if (listener != null) {
            listener.onGetNetworkState(0);
        }
        return initialized;
    }

    public boolean start() {
        started = initialized;
        return started;
    }

    public boolean stop() {
        started = false;
        return true;
    }
}
