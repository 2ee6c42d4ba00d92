/*
 * Plain mutable holder for one photo-history entry, filled by
 * RccParserOld.parserPhotoListResponse.
 */
package com.zenlalio.android.antitheft.deamon.old;

public class PhotoListHistoryResponseBeanOld {
	public String id = "";
	public String thumbUrl = "";
	public String midUrl = "";
	public String origialUrl = "";
	public String createDate = "";

	@Override
	public String toString()
	{
		// midUrl is left out of this text, and fields the parser set to null print as "null".
		return " id: " + this.id + " thumbUrl: " + this.thumbUrl + " origialUrl: " + this.origialUrl + " createDate: " + this.createDate;
	}
}
