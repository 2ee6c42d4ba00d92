package com.zalrelor.uac.android.api;

import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.CountDownLatch;

/**
 * Completes a ResultFuture once and tells the listener, on the handler's thread if one is given.
 */
public class ResultFutureHandler<T> implements ResultFuture<T> {
	private static final String TAG = "ResultFutureHandler";
	private final String prefix;
	private final Handler handler;
	private final OnResultListener listener;
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile T result;

	public ResultFutureHandler(String prefix, Handler handler, OnResultListener listener) {
		this.prefix = prefix;
		this.handler = handler;
		this.listener = listener;
	}

	private boolean finish(Runnable tell) {
		synchronized (this) {
			if (done.getCount() == 0) {
				return false;
			}
			done.countDown();
		}
		if (listener != null) {
			if (handler != null) {
				handler.post(tell);
			} else {
				tell.run();
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void onResult(final Bundle output) {
		LOG.d(TAG, prefix + " result " + output);
		synchronized (this) {
			if (done.getCount() == 0) {
				return;
			}
			result = (T) output;
			finish(new Runnable() {
				public void run() {
					listener.onResult(output);
				}
			});
		}
	}

	public void onError(final ErrInfo error) {
		LOG.i(TAG, prefix + " error " + error);
		finish(new Runnable() {
			public void run() {
				listener.onError(error);
			}
		});
	}

	public void onCancel() {
		finish(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}

	@Override
	public T getResult() {
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	@Override
	public boolean isDone() {
		return done.getCount() == 0;
	}
}
