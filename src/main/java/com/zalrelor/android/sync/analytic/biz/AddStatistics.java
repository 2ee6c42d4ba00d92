/*
 * Records page-view and unique-visitor events for an operation. It builds a DotInfoBean from the
 * current time, a result code and the elapsed milliseconds, then passes it to the Statistics
 * object from the Analytic held by HomeSyncController. Remote failures are logged rather than
 * thrown, and a missing Analytic means the event is dropped.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;
import android.os.RemoteException;

import com.zalrelor.android.sync.casi.Analytic;
import com.zalrelor.android.sync.casi.DotInfoBean;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

public class AddStatistics {
	private Context mContext;

	/** the label for logging */
	private static final String TAG_LOG = "AddStatistics";

	public AddStatistics(Context context) {
		this.mContext = context;
	}

	public void addPV(int ret, long begin, String operationType, String src) {
		Analytic a = HomeSyncController.getInstance(mContext).getAnalytic();
		if (a != null) {
			// The duration assumes begin is a System.currentTimeMillis value: a begin 1500 ms in
			// the past gives about 1500. The time is read twice, so the timestamp and the duration
			// come from separate reads.
			DotInfoBean dib = new DotInfoBean(System.currentTimeMillis(), ret,
					System.currentTimeMillis() - begin, "pv", operationType, src);
			try {
				a.getStatistics("zalrelor", "123").statistics(dib);
			} catch (RemoteException e) {
				Log.error(TAG_LOG, "addPV RemoteException, ", e);
			}
		} else {
			Log.error(TAG_LOG, "addPV analytic == null");
		}
	}

	/**
	 * Identical to addPV except that the event is marked "uv".
	 */
	public void addUV(int ret, long begin, String operationType, String src) {
		Analytic a = HomeSyncController.getInstance(mContext).getAnalytic();
		if (a != null) {
			DotInfoBean dib = new DotInfoBean(System.currentTimeMillis(), ret,
					System.currentTimeMillis() - begin, "uv", operationType, src);
			try {
				a.getStatistics("zalrelor", "123").statistics(dib);
			} catch (RemoteException e) {
				Log.error(TAG_LOG, "addUV RemoteException, ", e);
			}
		} else {
			Log.error(TAG_LOG, "addUV analytic == null");
		}
	}
}
