/*
 * Behaviourless public-field holder describing a file, its transfer sizes, an upload host and
 * port, and a return result.
 */
package com.zenlalio.android.antitheft.deamon.http;

public class HttpFileResponse {
	public String filePath;
	public String fileName;
	public String fileUrl;
	public String sessionId;
	public String md5;
	public long loadSize;
	public long totalSize;

	public String uploadHost;
	public int uploadPort;
	
	public int retCode;
	public String retData;
}
