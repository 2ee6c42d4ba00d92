/*
 * Formats a feedback submission as a multipart form-data body. formatFeedbackMsg gathers user,
 * device and app details and appends one part per field in a fixed order, and
 * composeFeedbackUnitMsg builds each part. Every part shares a delimiter made from "--" and the
 * current time in milliseconds.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;

import com.zalrelor.android.configurer.Configurer;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;

public class CustomerFormater {
	private static final String FIX = "--";
	private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"";
	private static final String CONTENT_TYPE = "Content-Type: text/plain;charset = UTF-8\r\n";
	private static final String CONTENT_TRANSFER = "Content-Transfer-Encoding: 8bit\r\n\r\n";
	private static final String ESC = "\"";

	public String formatFeedbackMsg(String feedMsg, String fileId, String fileUrl,
			String feedbackType, String passiveId, Context context) {

		// The time is read once so that every part carries the same delimiter value.
		long date = System.currentTimeMillis();
		// 获取必要信息
		Configurer configurer = new Configurer(context);
		DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(context);
		ApkInfoImpl apkInfoImpl = new ApkInfoImpl(context);
		StringBuilder sb = new StringBuilder();
		sb.append(composeFeedbackUnitMsg(date, "Email",
				configurer.getUserEmailAdrress()));
		sb.append(composeFeedbackUnitMsg(date, "Commit", feedMsg));
		sb.append(composeFeedbackUnitMsg(date, "Name",
				configurer.getUserName()));
		// The telephone number is always sent as an empty part.
		sb.append(composeFeedbackUnitMsg(date, "TelephoneNumber", ""));
		sb.append(composeFeedbackUnitMsg(date, "UserId",
				configurer.getServerId()));
		sb.append(composeFeedbackUnitMsg(date, "DeviceId",
				deviceInfoImpl.getDeviceId()));
		sb.append(composeFeedbackUnitMsg(date, "FileId", fileId));
		sb.append(composeFeedbackUnitMsg(date, "FileUrl", fileUrl));
		sb.append(composeFeedbackUnitMsg(date, "Version",
				apkInfoImpl.getAppVersion()));
		sb.append(composeFeedbackUnitMsg(date, "FirmwareModel",
				deviceInfoImpl.getDeviceModel()));
		sb.append(composeFeedbackUnitMsg(date, "FeedbackType", feedbackType));
		sb.append(composeFeedbackUnitMsg(date, "RecordId", passiveId));
		return sb.toString();
	}

	private String composeFeedbackUnitMsg(long date, String nameValue,
			String contentValue) {
		StringBuilder sb = new StringBuilder();
		// For date 12345 and name Commit, a part reads "--12345", then the Content-Disposition
		// line with name="Commit", then the plain-text UTF-8 content type and the 8bit transfer
		// header, then a blank line, then the content and CRLF. A null content is appended as the
		// text "null".
		sb.append(FIX + date).append("\r\n").append(CONTENT_DISPOSITION)
				.append(nameValue).append(ESC).append("\r\n")
				.append(CONTENT_TYPE).append(CONTENT_TRANSFER)
				.append(contentValue).append("\r\n");
		return sb.toString();
	}

}
