/*
 * Dispatches find-phone requests to one of two request managers on a caller-supplied executor, and
 * reads trace locations through the newer manager. The constructor builds one TraceLocationManager
 * first and hands it to both managers, so they share it.
 */
package com.zenlalio.android.antitheft.deamon.push;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.old.ReqMessageManagerOld;
import com.zenlalio.android.antitheft.deamon.rcc.RccListener;
import com.zenlalio.android.antitheft.deamon.rcc.ReqMessageManager;
import com.zenlalio.android.antitheft.deamon.rcc.TraceLocationManager;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationInfoBeans;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class RccImplFindPhone {
    ReqMessageManager reqMessageManager;
    ReqMessageManagerOld reqMessageManagerOld;

    private Context mContext;

    /**
     * May be null, in which case sendFindPhoneReq queues nothing.
     */
    private ScheduledExecutorService mRccExecutor;

    TraceLocationManager traceLocationManager;

    public RccImplFindPhone(Context context, ScheduledExecutorService rccExecutor) {
        this.mContext = context;
        this.mRccExecutor = rccExecutor;
        traceLocationManager = new TraceLocationManager(mContext);

        reqMessageManager = new ReqMessageManager(mContext, traceLocationManager);
        reqMessageManagerOld = new ReqMessageManagerOld(mContext, traceLocationManager);
    }

    /**
     * The request runs on mRccExecutor, one at a time, since both managers share one HttpTransport.
     * The method returns true even when nothing was queued.
     */
    public boolean sendFindPhoneReq(final int hashCode, final int messageType, final Map data,
            final RccListener listener, final boolean oldAntitheft) {
        if (mRccExecutor != null) {
            mRccExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // oldAntitheft chooses the legacy manager. The same hashCode, type, data and
                    // listener go to either manager, and the call runs on an executor thread, not
                    // the caller's.
                    if (!oldAntitheft) {
                        Log.i("RccImplFindPhone", "sendFindPhoneReq messageType = " + messageType);
                        reqMessageManager.sendReqToServer(hashCode, messageType, data, listener);
                    } else {
                        Log.i("RccImplFindPhone", "sendFindPhoneReq messageType = " + messageType);
                        reqMessageManagerOld.sendReqToServer(hashCode, messageType, data, listener);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Runs synchronously on the caller's thread and always asks the newer manager, whatever
     * oldAntitheft is passed for requests.
     */
    public List<TraceLocationInfoBeans> getTraceLocations(String commandId) {
        return reqMessageManager.getTraceLocations(commandId);
    }
}
