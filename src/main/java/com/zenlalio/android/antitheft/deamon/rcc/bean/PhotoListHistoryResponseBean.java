/*
 * Holds one photo entry: id, thumbnail URL, full-size URL and creation date, all defaulting to
 * empty strings, which toString joins into one labelled line.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class PhotoListHistoryResponseBean {

	public String photoid = "";
	public String thumbUrl = "";

	public String originalUrl = "";
	public String create_date = "";

	public String toString() {

		return " photoid: " + photoid + " thumbUrl: " + thumbUrl
				+ " originalUrl: " + originalUrl + " create_date: "
				+ create_date;

	}

}
