/*
 * Public fields with no methods, so any code may read or change them directly.
 */
package com.zalrelor.android.sync.http;

public class HttpFileResponse {
	
	public int retCode;
	
	public String fileName;
	
	public String sessionId;
	
	public long totalSize;
	
	public String fileUrl;
	
	public String md5;

	public long loadSize;
	
	public String filePath;
	
	public String retData;
	
	public String uploadHost;
	
	public int uploadPort;

}
