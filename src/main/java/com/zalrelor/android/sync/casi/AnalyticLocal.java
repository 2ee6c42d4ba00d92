package com.zalrelor.android.sync.casi;

import android.content.Context;
import android.content.Intent;

import com.zalrelor.android.common.analytic.bean.BaseUserInfo;
import com.zalrelor.android.common.analytic.biz.DotStatistics;
import com.zalrelor.android.sync.analytic.biz.CustomerLogic;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The analytics that the screens and the app's own service use in their process, without binding
 * the sync service: feedback to the server and the usage statistics.
 */
public class AnalyticLocal {
	private static final AnalyticLocal INSTANCE = new AnalyticLocal();
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

	static AnalyticLocal getInstance() {
		return INSTANCE;
	}

	public Feedback getCustomer(Context context, BaseUserInfo userInfo) {
		return new Feedback(context.getApplicationContext());
	}

	public DotStatistics getDotStatistics(Context context) {
		return new DotStatistics(context.getApplicationContext(), mExecutor);
	}

	/**
	 * Sends feedback on the analytics thread; type "00" is the user's own feedback, any other
	 * type answers the server's push with that push's id.
	 */
	public class Feedback {
		private final Context mContext;

		Feedback(Context context) {
			mContext = context;
		}

		public void feedback(final String content, final List<String> attachments) {
			send("0", "00", content, attachments);
		}

		public void feedbackPassive(Intent intent) {
			byte[] payload = intent.getByteArrayExtra("payload");
			send(intent.getStringExtra("pushId"), "01", payload == null ? "" : new String(payload), null);
		}

		private void send(final String passiveId, final String type, final String content, final List<String> attachments) {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					new CustomerLogic().newfeedback(mContext, passiveId, type, "", content, attachments, "");
				}
			});
		}
	}
}
