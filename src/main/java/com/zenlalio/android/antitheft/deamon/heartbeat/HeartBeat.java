/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts the heartbeat action to
 * FindPhoneDaemonReceiver; both calls build an equal PendingIntent, so cancelTimingAlarm removes
 * what setTimingAlarm registered.
 */
package com.zenlalio.android.antitheft.deamon.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.android.antitheft.deamon.push.FindPhoneDaemonReceiver;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;

public class HeartBeat {
	private AlarmManager am = null;
	private Context mContext = null;
	
	public HeartBeat(Context context) {
		mContext = context;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	/**
	 * 设置定时闹钟,
	 * @param interval 周期 单位为min
	 */
	public void setTimingAlarm(int interval){
		// The first alarm fires two minutes from now; the period converts minutes to milliseconds,
		// so an interval of 5 gives 300000 ms.
		long curTime = System.currentTimeMillis() + 120 * 1000;

		/* 设置定时器，每 interval 分钟执行一次 */
		am.setRepeating(AlarmManager.RTC_WAKEUP, curTime, interval * 60 * 1000,
				getPendingIntent());
	}

	/**
	 *  取消定时闹钟
	 */
	public void cancelTimingAlarm()
	{
		am.cancel(getPendingIntent());
	}
	
	/**
	 * 获取 意图的 PendingIntent
	 * @return
	 */
	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(mContext, FindPhoneDaemonReceiver.class);
		intent.setAction(ConstUtil.ACTION_HEART_BEAT);
		return PendingIntent.getBroadcast(mContext, 0, intent,
				0);
	}

}
