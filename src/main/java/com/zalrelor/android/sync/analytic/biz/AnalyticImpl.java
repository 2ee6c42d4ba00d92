/*
 * Server side of the Analytic binder interface: each call hands out a new StatisticsImpl or
 * CustomerImp that shares the context and scheduled executor given at construction.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;
import android.os.RemoteException;

import com.zalrelor.android.sync.casi.Analytic;
import com.zalrelor.android.sync.casi.Customer;
import com.zalrelor.android.sync.casi.Statistics;

import java.util.concurrent.ScheduledExecutorService;

public class AnalyticImpl extends Analytic.Stub {
	
	private Context ccsContext;
	private ScheduledExecutorService analyticExecutor;

	public AnalyticImpl(Context context, ScheduledExecutorService bizExecutor) {
		ccsContext = context;
		analyticExecutor = bizExecutor;
	}

	/**
	 * appId and appKey are ignored, and each call returns a fresh instance.
	 */
	@Override
	public Statistics getStatistics(String appId, String appKey)
			throws RemoteException {
		return new StatisticsImpl(ccsContext, analyticExecutor);
	}

	@Override
	public Customer getCustomerService() throws RemoteException {
		return new CustomerImp(ccsContext, analyticExecutor);
	}
}
