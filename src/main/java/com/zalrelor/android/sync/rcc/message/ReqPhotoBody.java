/*
 * Carries photo reply data (two URLs, a file id and a CFS version) and renders it after the
 * inherited CommandId and Status as an XML Body fragment with CRLF line ends. Every element uses
 * the same rule: null omits it, empty gives a self-closing tag, and anything else is wrapped
 * verbatim. Because every field defaults to an empty string, a freshly built body emits all six
 * elements, with the four photo fields self-closing.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqPhotoBody extends BasicBody {
	private String mSmallURL = "";
	private String mOriginalURL = "";
	private String mFileId = "";
	/**
	 * Has a setter but no getter; until it is set, toString writes <CfsVersion/>.
	 */
	private String mCfsVersion = "";
	
	public ReqPhotoBody(String type, String CommandResult) {
		super(type, CommandResult);
	}	

	/**
	 * @return the mSmallURL
	 */
	public String getmSmallURL() {
		return mSmallURL;
	}

	/**
	 * @param mSmallURL the mSmallURL to set
	 */
	public void setmSmallURL(String mSmallURL) {
		this.mSmallURL = mSmallURL;
	}

	/**
	 * @return the mOriginalURL
	 */
	public String getmOriginalURL() {
		return mOriginalURL;
	}

	/**
	 * @param mOriginalURL the mOriginalURL to set
	 */
	public void setmOriginalURL(String mOriginalURL) {
		this.mOriginalURL = mOriginalURL;
	}

	/**
	 * @return the mFileId
	 */
	public String getmFileId() {
		return mFileId;
	}

	/**
	 * @param mFileId the mFileId to set
	 */
	public void setmFileId(String mFileId) {
		this.mFileId = mFileId;
	}
	

	/**
	 * @param mCfsVersion the mCfsVersion to set
	 */
	public void setCfsVersion(String mCfsVersion) {
		this.mCfsVersion = mCfsVersion;
	}
	

	/**
	 * Element order is fixed: CommandId, Status, SmallURL, OriginalURL, FileId, CfsVersion.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<Body>\r\n");

		String commandId = getCommandId();
		if (commandId != null) {
			if ("".equals(commandId)) {
				buf.append("<CommandId/>\r\n");
			} else {
				buf.append("<CommandId>").append(commandId).append("</CommandId>\r\n");
			}
		}
		
		String status = getStatus();
		if (status != null) {
			if ("".equals(status)) {
				buf.append("<Status/>\r\n");
			} else {
				buf.append("<Status>").append(status).append("</Status>\r\n");
			}
		}
		
		// URLs are inserted verbatim without escaping, so an ampersand in a query string reaches
		// the XML unchanged.
		if (mSmallURL != null) {
			if ("".equals(mSmallURL)) {
				buf.append("<SmallURL/>\r\n");
			} else {
				buf.append("<SmallURL>").append(mSmallURL).append("</SmallURL>\r\n");
			}
		}
		
		if (mOriginalURL != null) {
			if ("".equals(mOriginalURL)) {
				buf.append("<OriginalURL/>\r\n");
			} else {
				buf.append("<OriginalURL>").append(mOriginalURL).append("</OriginalURL>\r\n");
			}
		}
		
		if (mFileId != null) {
			if ("".equals(mFileId)) {
				buf.append("<FileId/>\r\n");
			} else {
				buf.append("<FileId>").append(mFileId).append("</FileId>\r\n");
			}
		}
		
		if (mCfsVersion != null) {
			if ("".equals(mCfsVersion)) {
				buf.append("<CfsVersion/>\r\n");
			} else {
				buf.append("<CfsVersion>").append(mCfsVersion).append("</CfsVersion>\r\n");
			}
		}
		buf.append("</Body>\r\n");
		
		return buf.toString();
	}
}
