package com.dalvanex.cfs;

/**
 * Progress of a file-service transfer, in bytes (or percent where the size is not known).
 */
public interface ProgressListener {
	void transferred(long num, long total);
}
