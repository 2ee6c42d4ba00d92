package com.selrelia.android.usermgr.protocol;

/**
 * A protocol message that writes itself as an encoded request and parses an encoded response.
 */
public interface MessageEx {
	/** type: 0 request, 1 response. */
	String getMessage(int type);

	<T extends Message> T parse(String message);

	/** encode: 0 Base64 + deflate, 1 Base64 + gzip. */
	<T extends Message> T parse(String message, int encode);
}
