package com.zalrelor.android.sync.biz;

import com.gallavio.util.Log;

import java.util.HashMap;

/**
 * Keeps a record of the businesses currently using the sync service, so that
 * it can be decided whether the sync service may be stopped.
 */
public class ServiceKiller {
    /**
     * Private so that instances come only from getInstance.
     */
    private ServiceKiller() {
    }

    private final String TAG = "ServiceKiller";
    private HashMap<String, Long> bizMap = null;
    
    private static ServiceKiller mInstance;

    /**
     *
     * @return the ServiceKiller instance
     */
    public static synchronized ServiceKiller getInstance() {
        if (mInstance == null) {
            mInstance = new ServiceKiller();
        }
        return mInstance;
    }

    /**
     * Only drops the static reference. The next getInstance builds an empty instance, whose
     * checkToKillService returns true even if businesses were recorded before.
     */
    public void dispose() {
        mInstance = null;
    }

    /**
     *
     * add a record of business into the bizMap. this record stays until
     * removeBusiness is called for it. key: bizName, the name of the business.
     * value: the System.currentTimeMillis() of the call.
     **/
    public void addBusiness(String bizName) {
        if (bizName == null || "".equals(bizName)) {
            throw new IllegalArgumentException("bizName is empty!");
        }

        if (bizMap == null) {
            bizMap = new HashMap<String, Long>();
        }
        // Adds are not counted: adding a name again only refreshes its time, and one
        // removeBusiness clears it however many adds came before.
        bizMap.put(bizName, System.currentTimeMillis());
    }

    /**
     *
     * remove a record of business from the bizMap.
     *
     * @return true if a record was removed
     **/
    public boolean removeBusiness(String bizName) {
        if (bizName == null || "".equals(bizName)) {
            throw new IllegalArgumentException("bizName is empty!");
        }

        boolean ret = false;
        if (bizMap != null && bizMap.size() != 0) {
            Object obj = bizMap.remove(bizName);
            if (obj != null) {
                ret = true;
            }
        } else {
            // Reached when nothing was added or every entry is already removed; the method returns
            // false.
            Log.error(TAG,
                    "removeBusiness, but bizMap is empty! because the times  is not equals to called add and remove!");
        }
        return ret;
    }

    /**
     *
     * @return true if no business is recorded, so the sync service may be stopped
     */
    public boolean checkToKillService() {
        boolean ret = false;
        if (bizMap == null || bizMap.size() == 0) {
            ret = true;
        }
        return ret;
    }
}
