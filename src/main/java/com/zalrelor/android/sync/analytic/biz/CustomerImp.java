/*
 * Server side of the Customer binder interface. Each method schedules its work on the shared
 * executor with zero delay and returns true at once, so the result does not show whether sending
 * succeeded. Each task lowers its thread priority and registers a named business with
 * HomeSyncController for its duration. It then delegates to CustomerLogic and removes the business
 * in a finally block. With a null context a task does nothing and registers nothing.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;
import android.os.Process;
import android.os.RemoteException;

import com.zalrelor.android.sync.casi.Customer;
import com.zalrelor.android.sync.util.PathUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CustomerImp extends Customer.Stub {
	private Context context;
	private ScheduledExecutorService mAnalyticExecutor;

	public CustomerImp(Context context, ScheduledExecutorService analyticExecutor) {
		this.context = context;
		mAnalyticExecutor = analyticExecutor;
	}

	/**
	 * 信息反馈
	 */
	@Override
	public boolean feedback(final String content, final List attachments)
			throws RemoteException {

		mAnalyticExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				// Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps uploads from
				// competing with foreground work.
				Process.setThreadPriority(10);
				if (context != null) {
					try {
						HomeSyncController.getInstance(context).addBusiness("feedback");
						CustomerLogic cl = new CustomerLogic();
						if (cl != null) {
							// User-initiated feedback is sent with passive id "0", type "00", an
							// empty subject and an empty file name.
							cl.newfeedback(context, "0", "00", "", content, attachments, "");
						}
					} finally {
						// Removing the business in finally keeps the marker from staying
						// registered if CustomerLogic throws.
						HomeSyncController.getInstance(context).removeBusiness("feedback");
					}
				}
			}
		}, 0, TimeUnit.SECONDS);

		return true;
	}

	@Override
	public boolean feedbackPassive(final String passiveId, final String subject, final String content, final List attachments, final String type, final String filename)
			throws RemoteException {

		mAnalyticExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(10);
				if (context != null) {
					try {
						HomeSyncController.getInstance(context).addBusiness("feedbackPassive");
						CustomerLogic cl = new CustomerLogic();
						if (cl != null) {
							// Unlike feedback, this passes the caller's own passive id, type,
							// subject and file name through to CustomerLogic.
							cl.newfeedback(context, passiveId, type, subject, content, attachments, filename);
						}
					} finally {
						HomeSyncController.getInstance(context).removeBusiness("feedbackPassive");
					}
				}
			}
		}, 0, TimeUnit.SECONDS);

		return true;
	}

	/**
	 * 应用异常错误反馈机制
	 */
	@Override
	public boolean feedbackCrash() throws RemoteException {

		mAnalyticExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(10);
				if (context != null) {
					try {
						HomeSyncController.getInstance(context).addBusiness("feedbackCrash");
						CustomerLogic cl = new CustomerLogic();
						if (cl != null) {
							String filePath = PathUtil.getFilePath(context, "crash");
							File folder = new File(filePath);
							// File.list returns null when the crash folder is missing or not a
							// directory, so in that case, as with an empty folder, nothing is
							// sent.
							String[] filelist = folder.list();
							if (filelist != null && filelist.length > 0) {
								for (String fn : filelist) {
									// Only names starting with "crash-" are posted, with one
									// postNewMessage call per file, so other files in the folder
									// are ignored.
									if (fn.startsWith("crash-")) {
										cl.postNewMessage(context, fn);
									}
								}
							}
						}
					} finally {
						HomeSyncController.getInstance(context).removeBusiness("feedbackCrash");
					}
				}
			}
		}, 0, TimeUnit.SECONDS);

		return true;
	}
}
