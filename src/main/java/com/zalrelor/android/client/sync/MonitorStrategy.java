/*
 * Decides, when a monitoring event arrives for a data source, whether to sync directly, hand the
 * sync to the scheduler, skip it, or first show a warning dialog. monitor is the entry point: it
 * maps the cgroup adapter onto contacts and lets trigger 5 bypass all checks. Otherwise it runs
 * isToSync for the login, auto-sync, network and change gates. For contacts it then asks
 * getReminderStrategy, which polls local add and delete counts (and, for trigger 2, server counts)
 * and returns one of the private strategy codes. The only persistent state is the hasReminder user
 * setting, which stops the dialog from appearing a second time.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;
import android.content.Intent;

import com.android.account.user.info.UserInfoStorage;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.sync.business.Lock;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.zalrelor.android.common.utils.DateUtil;

import java.util.Date;

public class MonitorStrategy {

    private static final String TAG = "MonitorStrategy";

    /**
     * Strict threshold: only add or delete counts above 10 cause waiting or a warning, and exactly
     * 10 counts as small.
     */
    private static final int REMINDER_NUM_10 = 10;

    /**
     * Strategy codes returned by the reminder methods and switched on in monitor. NO_REMINDER (3)
     * is also the literal default that getReminderStrategy and getLocalReminderSttategy start
     * from.
     */
    private static final int RECOVERY = 1;

    private static final int BACKUP = 2;

    private static final int NO_REMINDER = 3;

    private static final int NO_SYNC = 4;

    private static final int SYNC_AS_LOCAL_CHANGE = 5;

    private static final int SYNC_AS_REMOTE_CHANGE = 6;

    /**
     * User-configuration key. monitor writes "1" once a warning dialog is shown and skips all
     * later dialogs while it holds "1". This class never writes any other value.
     */
    public static final String KEY_HAS_REMINDER = "hasReminder";

    /**
     * Synchronized, so a second event waits while the first is still polling counts, which can
     * sleep for minutes in getLocalReminderSttategy.
     */
    public synchronized void monitor(Context context, String adapterName, long eventTime, int trigger) {
        // Contact-group events are treated as contact events, so both go through the contacts
        // checks below.
        String syncSourceName = adapterName.equals("cgroup") ? "contacts" : adapterName;
        // Trigger 5 skips initialization and every gate and syncs immediately through SyncAgent.
        if (5 == trigger) {
            Log.info(TAG, "directly sync,  as force sync!" + syncSourceName + " triggerType is : " + trigger);
            SyncAgent.getInstance(context).synchronize(syncSourceName, trigger, 0, eventTime);
        } else {
            // Initialization happens before any gate is checked, even when the event ends up
            // skipped.
            SyncAgent.getInstance(context).init();
            if (isToSync(context, getAppSyncSource(context, syncSourceName), trigger)) {
                int reminderStrategy;
                if (syncSourceName.equals("contacts")) {
                    reminderStrategy = getReminderStrategy(context, getAppSyncSource(context, syncSourceName), trigger,
                            SyncInitializer.getSyncScheduler());
                    // NO_REMINDER syncs at once and NO_SYNC drops the event. Every other code
                    // leads toward a dialog unless one was already shown.
                    if (NO_REMINDER == reminderStrategy) {
                        Log.info(TAG,
                                "directly sync, not show reminder dialog! sync sourceName is: " + syncSourceName
                                        + " triggerType is : " + trigger);
                        SyncAgent.getInstance(context).synchronize(syncSourceName, trigger, 0, eventTime);
                    } else if (NO_SYNC == reminderStrategy) {
                        Log.info(TAG, "no sync! sync sourceName is: " + syncSourceName + " triggerType is : " + trigger);
                    } else {
                        Log.info(TAG, "show reminder dialog! sync sourceName is: " + syncSourceName + " triggerType is : "
                                + trigger);

                        String hasRemindered = SyncAgent.getInstance(context).getUserConfigurerValue(KEY_HAS_REMINDER,
                                "");
                        // Once the flag is "1", no later contacts event that needs a reminder
                        // reaches the dialog or the sync-launch activity.
                        if ("1".equals(hasRemindered)) {
                            Log.info(TAG, "has remindered last time!, so return and not sync!");
                        } else {
                            // Each of the four dialog codes picks its message and button text,
                            // records the flag, then calls Lock.lock under the MonitorStrategy
                            // key.
                            if (reminderStrategy == SYNC_AS_LOCAL_CHANGE) {
                                startDialogActivity(
                                        context,
                                        syncSourceName,
                                        ResUtil.getStringByName(context, "zalrelor_exception_toast"),
                                        ResUtil.getStringByName(context, "zalrelor_local_del_sync_msg"),
                                        ResUtil.getStringByName(context, "zalrelor_go_sync"),
                                        ResUtil.getStringByName(context, "zalrelor_i_kown"));
                                SyncAgent.getInstance(context).setUserConfigurerValue(KEY_HAS_REMINDER, "1");
                                Lock.lock("MonitorStrategy");
                            } else if (reminderStrategy == SYNC_AS_REMOTE_CHANGE) {
                                startDialogActivity(
                                        context,
                                        syncSourceName,
                                        ResUtil.getStringByName(context, "zalrelor_exception_toast"),
                                        ResUtil.getStringByName(context, "zalrelor_server_del_sync_msg"),
                                        ResUtil.getStringByName(context, "zalrelor_go_sync"),
                                        ResUtil.getStringByName(context, "zalrelor_i_kown"));
                                SyncAgent.getInstance(context).setUserConfigurerValue(KEY_HAS_REMINDER, "1");
                                Lock.lock("MonitorStrategy");
                            } else if (reminderStrategy == RECOVERY) {
                                startDialogActivity(
                                        context,
                                        syncSourceName,
                                        ResUtil.getStringByName(context, "zalrelor_exception_toast"),
                                        ResUtil.getStringByName(context, "zalrelor_local_del_recovery_msg"),
                                        ResUtil.getStringByName(context, "zalrelor_go_recovery"),
                                        ResUtil.getStringByName(context, "zalrelor_i_kown"));
                                SyncAgent.getInstance(context).setUserConfigurerValue(KEY_HAS_REMINDER, "1");
                                Lock.lock("MonitorStrategy");
                            } else if (reminderStrategy == BACKUP) {
                                startDialogActivity(
                                        context,
                                        syncSourceName,
                                        ResUtil.getStringByName(context, "zalrelor_exception_toast"),
                                        ResUtil.getStringByName(context, "zalrelor_server_del_backup_msg"),
                                        ResUtil.getStringByName(context, "zalrelor_go_backup"),
                                        ResUtil.getStringByName(context, "zalrelor_i_kown"));
                                SyncAgent.getInstance(context).setUserConfigurerValue(KEY_HAS_REMINDER, "1");
                                Lock.lock("MonitorStrategy");
                            } else {
                                // An unknown code only logs, and the flag is not set here.
                                Log.error(TAG, "error reminderStratergy : "
                                        + reminderStrategy + " sync sourceName is: " + syncSourceName
                                        + " triggerType is : " + trigger);
                            }

                            // The value read back from Lock under the same key decides the
                            // follow-up. Anything but "cancel", including null, opens the sync
                            // launch activity.
                            String res = Lock.get("MonitorStrategy");
                            if (!"cancel".equals(res)) {
                                Intent i = new Intent();
                                i.setAction("android.intent.action.zalrelor.sync.launch");
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(i);
                            }
                        }
                    }
                } else if (syncSourceName.equals("contacts") || syncSourceName.equals("calendar")
                        || syncSourceName.equals("bookmark") || syncSourceName.equals("note")) {
                    // Calendar, bookmark and note sources go to the scheduler with 0 as the third
                    // argument, like the SyncAgent calls above, while the remaining sources pass
                    // 1.
                    SyncInitializer.getSyncScheduler().synchronize(syncSourceName, trigger, 0, eventTime);
                } else {
                    // crecord passes the constant 5 in place of the event time, and every other
                    // source forwards eventTime.
                    if (syncSourceName.equals("crecord")) {
                        SyncInitializer.getSyncScheduler().synchronize(syncSourceName,
                                trigger, 1,
                                5L);
                    } else {
                        SyncInitializer.getSyncScheduler().synchronize(syncSourceName, trigger,
                                1, eventTime);
                    }
                }
            }
        }
    }

    /**
     * Starts the dialog activity by action string, passing the source name and the four display
     * texts as extras under KEY_ keys. Android requires FLAG_ACTIVITY_NEW_TASK when startActivity
     * is called from a non-Activity context. SINGLE_TOP reuses a dialog already at the top of the
     * task instead of stacking another.
     */
    private void startDialogActivity(Context context, String name, String title, String content, String ok,
            String cancel) {
        Intent i = new Intent();
        i.putExtra("KEY_NAME", name);
        i.putExtra("KEY_TITLE", title);
        i.putExtra("KEY_CONTENT", content);
        i.putExtra("KEY_OKMSG", ok);
        i.putExtra("KEY_CANCELMSG", cancel);
        i.setAction("com.zalrelor.android.sync.view.dialog_activity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    /**
     * Looks the source up by name in the shared source manager. monitor and isToSync use it both
     * for the event's source and for cgroup.
     */
    private AppSyncSource getAppSyncSource(Context context, String sourceName) {
        AndroidAppSyncSourceManager syncManager = AndroidAppSyncSourceManager.getInstance(context);
        return syncManager.getSource(sourceName);
    }

    /**
     * Gates are checked in order: auto sync enabled, source not already synchronizing, user logged
     * in, and the first failure returns false. Photo, sms, crecord and audio also respect the
     * Wi-Fi-only setting. For triggers 3 and 7 the source must additionally pass the slow-sync age
     * check and show local changes. Other triggers sync once the gates pass.
     */
    private boolean isToSync(Context context, AppSyncSource ass, int triggerType) {
        boolean toSync = false;

        if (!ass.getConfig().getAutoSyncEnabled()) {
            Log.info(TAG, "isToSync, AutoSyncEnabled is not enable! appSource is: "
                    + ass.getSyncSource().getName());
        } else if (SyncAgent.getInstance(context).isSynchronizing(ass.getSyncSource().getName())) {
            Log.info(TAG, "isToSync, isSynchronizing " + ass.getSyncSource().getName());
        } else if (!UserInfoStorage.getInstance().isLogin(context)) {
            Log.info(TAG, "isToSync, user not login! ");
        } else {
            boolean checked = true;
            // For these four sources, a Wi-Fi-only setting without a Wi-Fi connection leaves
            // checked false, which makes the method return false for any trigger.
            if ("photo".equals(ass.getSyncSource().getName())
                    || "sms".equals(ass.getSyncSource().getName())
                    || "crecord".equals(ass.getSyncSource().getName())
                    || "audio".equals(ass.getSyncSource().getName())) {
                checked = false;
                if (!ass.getConfig().getAutoSyncEnabled()) {
                    Log.info(TAG, "isToSync, AutoSyncEnabled false appSource is: "
                            + ass.getSyncSource().getName());
                } else if (ass.getConfig().getAutoSyncInWifiEnabled()
                        && !NetworkInfoUtil.isWiFiConnected(context)) {
                    Log.info(TAG, "isToSync, AutoSyncInWifiEnabled  true but isWiFiConnected false appSource is: "
                            + ass.getSyncSource().getName());
                } else {
                    checked = true;
                }
            }

            if (checked && (triggerType == 3 || triggerType == 7)) {

                // Sync is refused when the last slow sync did not succeed and the last sync is
                // under three days old, or whenever the status is 0. Example: a nonzero,
                // non-SUCCESS status with a sync one day ago blocks, while the same status four
                // days later proceeds to the change check.
                long slowSyncStatus = ass.getConfig().getSlowSyncStatus();
                long lastSyncTimestamp = ass.getConfig().getLastSyncTimestamp();
                Log.info(TAG, "isToSync,appSource is:" + ass.getSyncSource().getName()
                        + " SlowSyncStatus is: " + slowSyncStatus + " Current Time is: "
                        + DateUtil.formatDate(new Date(System.currentTimeMillis())) + " Last sync Time is: "
                        + DateUtil.formatDate(new Date(lastSyncTimestamp)));
                // 259200000 ms is three days
                if ((slowSyncStatus != SyncListener.SUCCESS && System
                        .currentTimeMillis() - lastSyncTimestamp < 259200000L)
                        || slowSyncStatus == 0L) {
                    Log.info(TAG, "so not to sync!");
                } else {
                    DataChangeWraper dataChangeWraper = new DataChangeWraper();
                    if (dataChangeWraper.isChanged(ass, false)) {
                        toSync = true;
                    } else {
                        // Contacts also count as changed when the cgroup source changed, so group
                        // edits alone still lead to a contacts sync.
                        if ("contacts".equals(ass.getSyncSource().getName())) {
                            AppSyncSource cgs = getAppSyncSource(context, "cgroup");
                            boolean changed = dataChangeWraper.isChanged(cgs, false);
                            if (changed) {
                                Log.info(TAG, "isToSync, isChanged true appSource is: cgroup");
                                toSync = true;
                            } else {
                                Log.info(TAG, "isToSync, isChanged false appSource is: "
                                        + ass.getSyncSource().getName());
                            }
                        } else {
                            Log.info(TAG, "isToSync, isChanged false appSource is: "
                                    + ass.getSyncSource().getName());
                        }
                    }
                }
            } else if (checked) {
                // Triggers other than 3 and 7 sync as soon as the gates pass, without checking for
                // changes.
                toSync = true;
            }
        }

        return toSync;
    }

    /**
     * Only contact sources are examined. Any other source, or a trigger other than 2, 3 or 7,
     * returns NO_REMINDER. Trigger 2 consults the server counts only when the local check found
     * nothing to warn about, so a local warning takes priority.
     */
    private int getReminderStrategy(Context context, AppSyncSource ass, int triggerType, SyncScheduler scheduler) {
        int ret = 3;
        if (ass.getSyncSource() instanceof ContactSyncSource) {
            if (triggerType == 3) {
                ret = getLocalReminderSttategy(context, ass, triggerType);
            } else if (triggerType == 2) {
                ret = getLocalReminderSttategy(context, ass, triggerType);
                if (ret == NO_REMINDER) {
                    ret = getServerReminderSttategy(context, ass);
                }
            } else if (triggerType == 7) {
                ret = getLocalReminderSttategy(context, ass, triggerType);
            }
        } else {
            Log.info(TAG, "syncSource is not contact, so we can not do reminder check");
        }

        return ret;
    }

    /**
     * Polls the local change counts every 3 seconds until they settle, then classifies them. A
     * non-SUCCESS slow-sync status or no local change ends it at once. More than 10 added items
     * that differ from the previous pass trigger another wait. Once adds are stable, 10 or fewer
     * deletions give NO_SYNC for an empty contact list, else NO_REMINDER. Larger deletion counts
     * must repeat on two consecutive passes: deletions of 30, then 45, then 45 end on the third
     * pass with RECOVERY if no contacts remain, else SYNC_AS_LOCAL_CHANGE.
     */
    private int getLocalReminderSttategy(Context context, AppSyncSource ass, int triggerType) {
        DataChangeWraper dataChangeWraper = new DataChangeWraper();
        // Counts passes made while the slow-sync status is SUCCESS, and bounds the loop below.
        int delLoopnum = 0;
        // Starts at 0, so the first pass with a large count never matches and always waits at
        // least once.
        int lastAddNum = 0;
        int lastDelNum = 0;
        int ret = 3;

        while (true) {
            long slowSyncStatus = ass.getConfig().getSlowSyncStatus();
            if (slowSyncStatus == SyncListener.SUCCESS) {
                delLoopnum++;
                if (dataChangeWraper.isChanged(ass, false)) {
                    int addNum = dataChangeWraper.getNewCount(ass);
                    // wait while many items are still being added; if interrupted, go on to the delete check
                    boolean addWaited = false;
                    if (addNum > REMINDER_NUM_10 && lastAddNum != addNum) {
                        lastAddNum = addNum;
                        try {
                            Thread.sleep(3000L);
                            Log.info(TAG, "data added , wait 3000ms");
                            addWaited = true;
                        } catch (InterruptedException e) {
                            Log.error(TAG, "lastAddNum " + e.getMessage());
                        }
                    }
                    if (!addWaited) {
                        int delNum = dataChangeWraper.getDelCount(ass);
                        if (delNum <= REMINDER_NUM_10) {
                            // The cast holds because getReminderStrategy only calls this method
                            // for ContactSyncSource instances.
                            if (((ContactSyncSource) ass.getSyncSource()).getAllItemsCount() == 0) {
                                ret = NO_SYNC;
                                Log.info(TAG, "del count smaller 10 and local contact is zero so no sync");
                            } else {
                                ret = NO_REMINDER;
                                Log.info(TAG,
                                        "del count smaller 10 and local contact is larger than zero so no reminder");
                            }

                            break;
                        } else {
                            if (lastDelNum == delNum) {
                                if (((ContactSyncSource) ass.getSyncSource()).getAllItemsCount() == 0) {
                                    ret = RECOVERY;
                                    Log.info(TAG, "contactCount is zero");
                                } else {
                                    ret = SYNC_AS_LOCAL_CHANGE;
                                    Log.info(TAG, "contactCount is not zero");
                                }

                                break;
                            } else {
                                // A changed deletion count means items are still being removed, so
                                // the count is remembered and checked again after 3 seconds.
                                lastDelNum = delNum;
                                try {
                                    Thread.sleep(3000L);
                                    Log.info(TAG, "data deleted , wait 3000ms");
                                } catch (InterruptedException e) {
                                    Log.error(TAG, "lastDelNum " + e.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    // No local change: trigger 2 may still sync from server changes, and for other
                    // triggers a cgroup change also allows a sync without a dialog.
                    ret = NO_SYNC;
                    if (2 == triggerType) {
                        ret = NO_REMINDER;
                        Log.info(TAG, "local contact not changed but push arrived so no reminder,maybe sync!");
                    } else {
                        if (dataChangeWraper.isChanged(getAppSyncSource(context, "cgroup"), false)) {
                            ret = NO_REMINDER;
                            Log.info(TAG, "contact not changed but cgroup changed so no reminder but sync");
                        } else {
                            Log.info(TAG, "all of the contact and cgroup  is not changed");
                        }
                    }

                    break;
                }
                // Caps the polling. Each continuing pass normally sleeps 3000 ms, so the cap comes
                // after about four minutes; counts still changing then count as a local change.
                if (delLoopnum > 80) {
                    Log.error(TAG, "3 minutes del data still changed, we think it is sync!");
                    ret = SYNC_AS_LOCAL_CHANGE;
                    break;
                }
            } else {
                // A slow-sync status other than SUCCESS ends the poll at once with NO_REMINDER, so
                // for triggers 3 and 7 monitor syncs directly without a dialog.
                ret = NO_REMINDER;
                Log.info(TAG, "getLocalReminderSttategy, SlowSyncStatus is: " + slowSyncStatus
                        + " so no reminder!");
                break;
            }
        }

        return ret;
    }

    /**
     * Classifies server-side counts built by SyncDataNumBuilder. More than 10 server deletions
     * give BACKUP when the server holds no data, else SYNC_AS_REMOTE_CHANGE. 10 or fewer give
     * NO_SYNC for an empty server, else NO_REMINDER. Example: serverDelNum 11 with serverDataNum 0
     * yields BACKUP. A serverResult of -1 falls back to NO_REMINDER, so monitor syncs without a
     * dialog.
     */
    private int getServerReminderSttategy(Context context, AppSyncSource ass) {
        int ret = NO_REMINDER;
        SyncDataNum num = new SyncDataNumBuilder("getServerReminderSttategy").create(ass, null);
        if (num.serverResult != -1) {
            if (num.serverDelNum > REMINDER_NUM_10) {
                if (num.serverDataNum == 0) {
                    ret = BACKUP;
                    Log.info(TAG, "del count larger than 10 and server contact is zero so backup");
                } else {
                    ret = SYNC_AS_REMOTE_CHANGE;
                    Log.info(TAG, "del count larger than 10 and server contact is not zero so sync");
                }
            } else {
                if (num.serverDataNum == 0) {
                    ret = NO_SYNC;
                    Log.info(TAG, "del count smaller 10 and remote contact is zero than zero so no sync");
                } else {
                    Log.info(TAG, "del count smaller 10 and remote contact is larger than zero so no reminder");
                }
            }

        } else {
            Log.error(TAG, "SyncDataNumBuilder failed");
        }

        return ret;
    }
}
