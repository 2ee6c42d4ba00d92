/*
 * Public counters and result codes for one source's sync: client and server add, update and delete
 * counts, data totals, and a slow-sync success flag.
 */
package com.zalrelor.android.sync.biz;

public class SyncDataNum {
	public int clientAddNum;
	public int clientUpdateNum;
	public int clientDelNum;

	public int serverAddNum;
	public int serverUpdateNum;
	public int serverDelNum;

	public boolean isSlowSyncSuccess;

	public int serverDataNum;
	public int clientDataNum;

	public String sourceName;
	public int clientResult;

	public int serverResult;
}
