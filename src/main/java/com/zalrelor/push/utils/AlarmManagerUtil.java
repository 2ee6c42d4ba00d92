/*
 * Schedules and cancels two repeating wake-up alarms that each start NotificationService: a
 * heartbeat alarm and a study alarm. For each alarm, the set and cancel methods build an equal
 * PendingIntent through one private builder, so a cancel matches what was scheduled. The
 * first-fire delay comes from the assets properties through AssetsUtil. The repeat interval comes
 * from the app's shared preferences. Each value falls back to a constant when it is absent. The
 * class keeps no state of its own; the AlarmManager holds whatever is scheduled.
 */
package com.zalrelor.push.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalrelor.push.client.NotificationService;
import com.zalrelor.push.logger.Logger;

public class AlarmManagerUtil
{
    /**
     * Schedules the heartbeat alarm, whose intent carries the repeat-heartbeat value under the
     * method extra. Calling it again with an equal PendingIntent replaces the earlier alarm rather
     * than adding a second one.
     */
    public static void setHeartBeatAlarm(Context context)
    {
        Logger.info("AlarmManagerUtil setHeartBeatAlarm()-->Start HeartBeat Alarm");
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getPendingIntent(context);
        // First fire is now plus the START_ALARM_DELAY property, or 15000 ms when no properties
        // were loaded or the value does not parse as an int; the int is widened, so the sum is
        // computed in long.
        long triggerAtTime = System.currentTimeMillis()
                + AssetsUtil.getInt(Constants.START_ALARM_DELAY,
                        Constants.KEEPALIVE_STEP);
        long interval = getKeepliveInterval(context);
        // RTC_WAKEUP measures triggerAtTime against wall-clock time and wakes the device when the
        // alarm fires.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval,
                operation);
    }

    /**
     * The cancel only takes effect if the rebuilt PendingIntent matches the scheduled one, which
     * is why both paths share getPendingIntent.
     */
    public static void cancelHeartBeatAlarm(Context context)
    {
        Logger.info("AlarmManagerUtil cancelHeartBeatAlarm()-->Cancel HeartBeat Alarm");
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getPendingIntent(context);
        am.cancel(operation);
    }

    private static PendingIntent getPendingIntent(Context context)
    {
        Intent intent = new Intent(context, NotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString("method", Constants.ACTION_REPEAT_SEND_HEARTBEAT);
        intent.putExtras(bundle);
        // Request code 1 keeps this apart from the study alarm, whose intent differs only in
        // request code and extra value. With no update flag an existing matching PendingIntent is
        // returned as is, old extras included.
        return PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
    }
    
    /**
     * Reads HB_INTERVAL from the app's shared preferences; a null context or an absent key yields
     * 270000 ms, while a value stored under that key with a non-long type makes getLong throw.
     */
    private static long getKeepliveInterval(Context context)
    {
        long interval = Constants.DEFAULT_KEEP_ALIVE;// default value
        if (context != null)
        {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                    Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (sp != null)
            {
                interval = sp.getLong(Constants.HEARTBEAT_INTERVAL,
                        Constants.DEFAULT_KEEP_ALIVE);
            }
        }
        return interval;
    }
    
    public static void setStudyAlarm(Context context){
        Logger.info("AlarmManagerUtil setStudyAlarm()-->Start Study Alarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getStudyPendingIntent(context);
        // Reads the same property key as the heartbeat alarm, written here as literal text; its
        // fallback is ONEDAY_MILLIS/96 = 86400000/96 = 900000 ms, fifteen minutes.
        long triggerAtTime = System.currentTimeMillis() + AssetsUtil.getInt("START_ALARM_DELAY",Constants.ONEDAY_MILLIS/96);
        long interval = getStudyInterval(context);
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval,operation);
    }
    
    public static void cancelStudyAlarm(Context context){
        Logger.info("AlarmManagerUtil cancelStudyAlarm()-->Cancel Study Alarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getStudyPendingIntent(context);
        am.cancel(operation);
    }
    
    private static PendingIntent getStudyPendingIntent(Context context){
        Intent intent = new Intent(context,NotificationService.class);
        Bundle bundle = new Bundle();
        // Uses the key method, the same key the heartbeat intent uses, so the two intents differ
        // in the value stored under that one key.
        bundle.putString(Constants.ACTION_PUSH_BUSINESS_METHOD, Constants.ACTION_STUDY_HEARTBEAT);
        intent.putExtras(bundle);
        return PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_IMMUTABLE);
    }
    
    /**
     * Follows the same pattern as getKeepliveInterval but reads HB_STUDY_INTERVAL, falling back to
     * one day, 86400000 ms.
     */
    private static long getStudyInterval(Context context){
        long interval = Constants.ONEDAY_MILLIS;
        if(context != null){
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            if(sp != null){
                interval = sp.getLong(Constants.HEARTBEAT_STUDY_INTERVAL, Constants.ONEDAY_MILLIS);
            }
        }
        return interval;
    }
}
