// Stand-in for the storage SDK's transfer progress listener (the vendor SDK is not served).
package com.baidu.pcs;

public abstract class BaiduPCSStatusListener {

	/** Milliseconds between two progress reports. */
	public long progressInterval() {
		return 1000;
	}

	public abstract void onProgress(long bytes, long total);

	/** Asked between blocks; false stops the transfer. */
	public boolean toContinue() {
		return true;
	}
}
