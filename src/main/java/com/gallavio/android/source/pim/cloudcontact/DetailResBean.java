/*
 * Reads a UTF-8 response file line by line and splits it into records on marker lines. Text
 * gathered between markers is joined with \r\n and passed to one shared Contact through setVCard
 * at each splitter line. Callers run parse, then read the result with getContactDetail.
 */
package com.gallavio.android.source.pim.cloudcontact;

import com.gallavio.android.source.pim.contact.Contact;
import com.gallavio.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

public class DetailResBean {
	private static final String TAG = "DetailResBean";

	private static String UTF_8_ENCODE = "utf-8";
	private String DATA_TYPE = "DATA_TYPE: text/x-vcard";
	private String COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL = "COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL";
	private String COOL_CLOUD_DATA_SPLITER_SYMBOL = "COOL_CLOUD_DATA_SPLITER_SYMBOL";
	private String COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL = "COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL";
	/**
	 * One Contact serves the whole file: every splitter line passes its buffered record to this
	 * same object.
	 */
	private Contact contact = new Contact();

	public void parse(String fileName) throws JSONException {
		StringBuffer sb = new StringBuffer();
		try {
			InputStream in = new FileInputStream(new File(fileName));
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(in, UTF_8_ENCODE));
			String readLine = null;

			while ((readLine = bufferReader.readLine()) != null) {
				// A marker must match the whole line, ignoring case and with no trimming. The
				// start marker and the data-type header both discard any buffered text, so lines
				// before them never reach the contact.
				if (readLine.equalsIgnoreCase(COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL)
						|| readLine.equalsIgnoreCase(DATA_TYPE)) {
					sb.setLength(0);
					continue;
				} else if (readLine
						.equalsIgnoreCase(COOL_CLOUD_DATA_SPLITER_SYMBOL)) {
					// getBytes() with no charset uses the platform default encoding, not the UTF-8
					// used for reading.
					contact.setVCard(sb.toString().getBytes());
					sb.setLength(0);
					continue;
				} else if (readLine
						.equalsIgnoreCase(COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL)) {
					// Text buffered after the last splitter is discarded here, so it is never
					// passed to the contact.
					sb.setLength(0);
					continue;
				}

				sb.append(readLine).append("\r\n");
			}

			bufferReader.close();
		} catch (Exception e) {
			// Every failure, including a missing file or a decoding error, is rethrown as a
			// JSONException with the original exception as its cause, so callers handle only one
			// exception type.
			Log.error(TAG, "parse get cloud data error", e);
			JSONException je = new JSONException("parse get cloud data error");
			je.initCause(e);
			throw je;
		}
	}

	public Contact getContactDetail() {
		return contact;
	}
}
