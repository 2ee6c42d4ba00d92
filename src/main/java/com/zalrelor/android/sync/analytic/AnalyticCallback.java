/*
 * Receives an operation's start, progress percentages and result, by id.
 */
package com.zalrelor.android.sync.analytic;

public interface AnalyticCallback {
	public void onStart(int id);
	public void onProgress(int id,String env,int staticsPercent, int netPercent);
	public void onEnd(int id,int result);
}
