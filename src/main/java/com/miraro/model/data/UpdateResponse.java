package com.miraro.model.data;

/**
 * The newer version that an update check offers: version name, package size, description and
 * download address.
 */
public class UpdateResponse {

	private final String mVersion;
	private final long mSize;
	private final String mDescription;
	private final String mUrl;

	public UpdateResponse(String version, long size, String description, String url) {
		mVersion = version;
		mSize = size;
		mDescription = description;
		mUrl = url;
	}

	public String getVersion() {
		return mVersion;
	}

	public long getSize() {
		return mSize;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getUrl() {
		return mUrl;
	}
}
