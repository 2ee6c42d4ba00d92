package com.zalrelor.android.sync.casi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallavio.android.App;
import com.zalrelor.android.client.aidl.ZalrelorSyncService;
import com.zalrelor.android.sync.analytic.biz.AnalyticImpl;
import com.zalrelor.android.sync.biz.SyncConfigurerImpl;
import com.zalrelor.android.sync.biz.SyncSchedulerImpl;
import com.zalrelor.android.sync.biz.Token;

/**
 * The service behind the action "com.zalrelor.android.sync.casi.SyncService": its binder hands
 * out the scheduler, the configurer and the analytics of the sync engine, each made on first use.
 * getRcc hands out the find-phone remote control, an adapter onto the find-phone daemon.
 */
public class SyncService extends Service {
	private SyncScheduler mSyncScheduler;
	private SyncConfigurer mSyncConfigurer;
	private Analytic mAnalytic;
	private Rcc mRcc;

	private final ISyncService.Stub mBinder = new ISyncService.Stub() {
		@Override
		public SyncScheduler getSyncScheduler() {
			synchronized (SyncService.this) {
				if (mSyncScheduler == null) {
					// One worker: cgroup runs before contacts, which reads cgroup's result.
					mSyncScheduler = new SyncSchedulerImpl(new Token(), getApplicationContext(),
							new com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor(1));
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
					mAnalytic = new AnalyticImpl(getApplicationContext(), App.getInstance().getCCScheduledThreadPoolExecutor());
				}
				return mAnalytic;
			}
		}

		@Override
		public Rcc getRcc() {
			synchronized (SyncService.this) {
				if (mRcc == null) {
					mRcc = new com.zalrelor.android.sync.rcc.RccImpl(getApplicationContext());
				}
				return mRcc;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** A push the auto-sync receiver forwards here is handled by ZalrelorSyncService. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			startService(new Intent(intent).setClass(this, ZalrelorSyncService.class));
		}
		return START_NOT_STICKY;
	}
}
