package com.zalrelor.android.sync.casi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallavio.android.App;
import com.zalrelor.android.sync.analytic.biz.AnalyticImpl;
import com.zalrelor.android.sync.biz.SyncConfigurerImpl;
import com.zalrelor.android.sync.biz.SyncSchedulerImpl;
import com.zalrelor.android.sync.biz.Token;

/**
 * The service behind the action "com.zalrelor.android.sync.casi.SyncService": its binder hands
 * out the scheduler, the configurer and the analytics of the sync engine, each made on first use.
 * No find-phone remote control lives in this service, so getRcc gives null.
 */
public class SyncService extends Service {
	private SyncScheduler mSyncScheduler;
	private SyncConfigurer mSyncConfigurer;
	private Analytic mAnalytic;

	private final ISyncService.Stub mBinder = new ISyncService.Stub() {
		@Override
		public SyncScheduler getSyncScheduler() {
			synchronized (SyncService.this) {
				if (mSyncScheduler == null) {
					mSyncScheduler = new SyncSchedulerImpl(new Token(), getApplicationContext(),
							App.i().getCCScheduledThreadPoolExecutor());
				}
				return mSyncScheduler;
			}
		}

		@Override
		public SyncConfigurer getSyncConfigurer() {
			synchronized (SyncService.this) {
				if (mSyncConfigurer == null) {
					mSyncConfigurer = new SyncConfigurerImpl(getApplicationContext());
				}
				return mSyncConfigurer;
			}
		}

		@Override
		public Analytic getAnalytic() {
			synchronized (SyncService.this) {
				if (mAnalytic == null) {
					mAnalytic = new AnalyticImpl(getApplicationContext(), App.i().getCCScheduledThreadPoolExecutor());
				}
				return mAnalytic;
			}
		}

		@Override
		public Rcc getRcc() {
			return null;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
