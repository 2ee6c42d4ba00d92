/*
 * Started on a new thread after a successful bind; it runs the background refresh using the
 * context that the binding runnable was given.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.model.NetOperationImpl;

class RefreshAfterBindRunnable implements Runnable {

	final BindResultListener listener;

	RefreshAfterBindRunnable(BindResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		NetOperationImpl.getInstance().refreshInBackground(
				listener.bindRunnable.context);
	}

}
