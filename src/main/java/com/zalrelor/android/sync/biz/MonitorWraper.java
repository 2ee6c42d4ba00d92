package com.zalrelor.android.sync.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The daemon wrapper of the home screen: client.sync's MonitorWraper plus the sync reminder
 * alarm, which reaches the registered screen as a broadcast carrying the alarm's type and value.
 */
public class MonitorWraper extends com.zalrelor.android.client.sync.MonitorWraper {
	public static final String ACTION_SYNC_ALARM = "com.zalrelor.android.sync.SYNC_ALARM";
	private BroadcastReceiver mAlarmReceiver;

	public interface AlarmMonitorInterface {
		void onAlarm(String alarmType, String alarmValue);
	}

	public void registerAlarmMonitor(Context context, final AlarmMonitorInterface monitor) {
		unregisterAlarmMonitor(context);
		mAlarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				monitor.onAlarm(intent.getStringExtra("alarmType"), intent.getStringExtra("alarmValue"));
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.getApplicationContext().registerReceiver(mAlarmReceiver, new IntentFilter(ACTION_SYNC_ALARM),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(mAlarmReceiver, new IntentFilter(ACTION_SYNC_ALARM));
		}
	}

	/** After a login: starts the auto-sync daemon's watching for the new account. */
	public void RegisterLogin(Context context) {
		startMoitor(context);
	}

	public void unregisterAlarmMonitor(Context context) {
		if (mAlarmReceiver != null) {
			context.getApplicationContext().unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
	}
}
