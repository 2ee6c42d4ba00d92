/*
 * Serializes an Audio record into a single-line XML document rooted at audio, and supplies
 * per-field helpers that each return one element string ending in CRLF. format calls ten of these
 * helpers in a fixed order and then strips every CRLF. Text helpers give an empty element for null
 * or empty input. Otherwise they insert the value in one of three ways: as is, wrapped in CDATA,
 * or base64-encoded with an encoding="base64" attribute. Numeric helpers always write the number.
 */
package com.gallavio.sync.source.media.audio;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrelor.android.common.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class AudioXmlFormatter {
	/**
	 * Each base64 template has a single %s slot for the already-encoded text and ends in CRLF like
	 * the inline tags below, so it can be concatenated the same way.
	 */
	private static final String TAG_DESCRIPTION_BASE64 = "<description encoding=\"base64\">%s</description>\r\n";// 数据描述
																													// encoding为base64编码
	private static final String TAG_FILE_URL_BASE64 = "<file_url encoding=\"base64\">%s</file_url>\r\n";// 原文件URL
																												// encoding为base64编码
	private static final String TAG_THUMB_URL_BASE64 = "<thumb_magic_url encoding=\"base64\">%s</thumb_magic_url>\r\n";// 缩略图URL
																															// encoding为base64编码
	private static final String TAG_THUMB_URL_M_BASE64 = "<thumb_magic_murl encoding=\"base64\">%s</thumb_magic_murl>\r\n";// 中缩略图URL
																																// encoding为base64编码
	private static final String TAG_THUMB_URL_S_BASE64 = "<thumb_magic_surl encoding=\"base64\">%s</thumb_magic_surl>\r\n";// 小缩略图URL
																																// encoding为base64编码
	private static final String TAG_THUMB_DIR_BASE64 = "<thumb_magic_dir encoding=\"base64\">%s</thumb_magic_dir>\r\n";// 缩略图路径
																														// encoding为base64编码
	private static final String TAG_BUCKET_DISNAME_BASE64 = "<bucket_disname encoding=\"base64\">%s</bucket_disname>\r\n";// 显示名称
																															// encoding为base64编码
	private static final String TAG_DISPLAY_NAME_BASE64 = "<display_name encoding=\"base64\">%s</display_name>\r\n";// 显示名称
																														// encoding为base64编码
	private static final String TAG_TITLE_BASE64 = "<title encoding=\"base64\">%s</title>\r\n";// 题目
																								// encoding为base64编码
	private static final String TAG_PATH_BASE64 = "<path encoding=\"base64\">%s</path>\r\n";// 路径
																							// encoding为base64编码
	private static final String TAG_CDATA_BEGIN = "<![CDATA["; // 数据块开头部分
	private static final String TAG_CDATA_END = "]]>"; // 数据块末尾部分

	/**
	 * Element order here is the order in the output: title, path, size, display_name, mime_type,
	 * create_date, modified_date, description, picasa_id, isprivate. The audio argument must be
	 * non-null because its getters are called directly.
	 */
	public String format(Audio audio) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		buffer.append("\r\n<audio>\r\n");
		buffer.append(composeFieldTitle(audio.getTitle()));
		buffer.append(composeFieldPath(audio.getPath()));
		buffer.append(composeFieldSize(audio.getSize()));
		buffer.append(composeFieldDisplayname(audio.getDisplayname()));
		buffer.append(composeFieldMimetype(audio.getMimetype()));
		buffer.append(composeFieldCreated(audio.getCreatedate()));
		buffer.append(composeFieldModified(audio.getModifieddate()));
		buffer.append(composeFielddescription(audio.getDescription()));
		buffer.append(composeFieldpicasaid(audio.getPicasaid()));
		buffer.append(composeFieldisprivate(audio.getIsprivate()));

		buffer.append("</audio>");
		// Removing CRLF joins all elements onto one line. Because it runs on the whole text, line
		// breaks inside values are removed too: a description "a\r\nb" is written as CDATA
		// containing "ab".
		return buffer.toString().replaceAll("\r\n", "");
	}

	/**
	 * The id is written as plain text, without CDATA.
	 */
	private Object composeFieldthumbmagicid(String thumbMagicId) {
		if (TextUtils.isEmpty(thumbMagicId)) {
			return String.format("<thumb_magic_id></thumb_magic_id>\r\n");
		} else {
			return String.format("<thumb_magic_id>%s</thumb_magic_id>\r\n",
					thumbMagicId);
		}
	}

	private Object composeFieldthumbmagicurl(String thumbMagicUrl) {
		if (TextUtils.isEmpty(thumbMagicUrl)) {
			return String.format("<thumb_magic_url></thumb_magic_url>\r\n");
		} else {
			return String.format("<thumb_magic_url>%s</thumb_magic_url>\r\n",
					TAG_CDATA_BEGIN + thumbMagicUrl + TAG_CDATA_END);
		}
	}

	/**
	 * ByteArrayOutputStream.toByteArray returns everything in the stream, so bytes the caller
	 * wrote earlier come before the JPEG data. Quality 100 is the highest JPEG setting.
	 */
	private byte[] bitmap2Bytes(Bitmap bm, ByteArrayOutputStream outputStream) {
		bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		return outputStream.toByteArray();
	}

	/**
	 * The value goes in as is, with no CDATA or escaping, so it must already be valid element
	 * text. The same applies to orientation, verification_code, file_id and bucket_id below.
	 */
	public String composeFieldsharethumb(String sharethumb) {
		if (TextUtils.isEmpty(sharethumb)) {
			return String.format("<sharethumb></sharethumb>\r\n");
		} else {
			return String.format("<sharethumb>%s</sharethumb>\r\n", sharethumb);
		}
	}

	public String composeFieldorientation(String orientation) {
		if (TextUtils.isEmpty(orientation)) {
			return String.format("<orientation></orientation>\r\n");
		} else {
			return String.format("<orientation>%s</orientation>\r\n",
					orientation);
		}
	}

	public String composeFieldverificationcode(String verificationcode) {
		if (TextUtils.isEmpty(verificationcode)) {
			return String.format("<verification_code></verification_code>\r\n");
		} else {
			return String.format(
					"<verification_code>%s</verification_code>\r\n",
					verificationcode);
		}
	}

	public String composeFieldfileid(String fileId) {
		if (TextUtils.isEmpty(fileId)) {
			return String.format("<file_id></file_id>\r\n");
		} else {
			return String.format("<file_id>%s</file_id>\r\n", fileId);
		}
	}

	/**
	 * Wrapping in CDATA lets characters such as & and < appear in the URL without escaping.
	 */
	public String composeFieldfileurl(String fileURL) {
		if (TextUtils.isEmpty(fileURL)) {
			return String.format("<file_url></file_url>\r\n");
		} else {
			return String.format("<file_url>%s</file_url>\r\n",
					TAG_CDATA_BEGIN + fileURL + TAG_CDATA_END);
		}
	}

	/**
	 * The string is turned into bytes in the platform default charset before encoding. Null or
	 * empty input still produces the element with its encoding attribute, only with empty content.
	 * The four thumbnail-related Ex methods below follow exactly this pattern with their own
	 * templates.
	 */
	public String composeFieldfileurlEx(String str) {
		if (!TextUtils.isEmpty(str)) {
			return String.format(TAG_FILE_URL_BASE64,
					new String(Base64.encode(str.getBytes())));
		} else {
			return String.format(TAG_FILE_URL_BASE64, "");
		}
	}

	public String composeFieldThumbUrlEx(String str) {
		if (!TextUtils.isEmpty(str)) {
			return String.format(TAG_THUMB_URL_BASE64, new String(Base64.encode(str
					.getBytes())));
		} else {
			return String.format(TAG_THUMB_URL_BASE64, "");
		}
	}

	public String composeFieldThumbMUrlEx(String str) {
		if (!TextUtils.isEmpty(str)) {
			return String.format(TAG_THUMB_URL_M_BASE64,
					new String(Base64.encode(str.getBytes())));
		} else {
			return String.format(TAG_THUMB_URL_M_BASE64, "");
		}
	}

	public String composeFieldThumbSUrlEx(String str) {
		if (!TextUtils.isEmpty(str)) {
			return String.format(TAG_THUMB_URL_S_BASE64,
					new String(Base64.encode(str.getBytes())));
		} else {
			return String.format(TAG_THUMB_URL_S_BASE64, "");
		}
	}

	public String composeFieldThumbDirEx(String str) {
		if (!TextUtils.isEmpty(str)) {
			return String.format(TAG_THUMB_DIR_BASE64,
					new String(Base64.encode(str.getBytes())));
		} else {
			return String.format(TAG_THUMB_DIR_BASE64, "");
		}
	}

	public String composeFieldminithumbmagic(String minithumbmagic) {
		if (TextUtils.isEmpty(minithumbmagic)) {
			return String.format("<mini_thumb_magic></mini_thumb_magic>\r\n");
		} else {
			return String.format(
					"<mini_thumb_magic>%s</mini_thumb_magic>\r\n",
					TAG_CDATA_BEGIN + minithumbmagic + TAG_CDATA_END);
		}
	}

	/**
	 * This builds the same element as composeFieldminithumbmagic but without CDATA. The isprivate
	 * and picasa_id helpers come in the same CDATA and plain pairs.
	 */
	public String composeFieldminithumbmagicEx(String minithumbmagic) {
		if (TextUtils.isEmpty(minithumbmagic)) {
			return String.format("<mini_thumb_magic></mini_thumb_magic>\r\n");
		} else {
			return String.format(
					"<mini_thumb_magic>%s</mini_thumb_magic>\r\n",
					minithumbmagic);
		}
	}

	public String composeFieldbucketid(String bucketid) {
		if (TextUtils.isEmpty(bucketid)) {
			return String.format("<bucket_id></bucket_id>\r\n");
		} else {
			return String.format("<bucket_id>%s</bucket_id>\r\n", bucketid);
		}
	}

	/**
	 * Locale.US keeps the digits ASCII whatever the device locale, e.g. 12 is always written as
	 * "12".
	 */
	public String composeFieldlongitude(int longitude) {
		return String.format(Locale.US, "<longitude>%d</longitude>\r\n", longitude);
	}

	/**
	 * A value of -1 is written as 0: -1 gives <datetaken>0</datetaken>, and 1500 gives
	 * <datetaken>1500</datetaken>.
	 */
	public String composeFieldDataTaken(long dataTaken) {
		return String.format("<datetaken>%s</datetaken>\r\n",
				Long.toString(dataTaken == -1L ? 0
						: dataTaken));
	}

	public String composeFieldbucketdisname(String bucketdisname) {
		if (TextUtils.isEmpty(bucketdisname)) {
			return String.format("<bucket_disname></bucket_disname>\r\n");
		} else {
			return String.format(
					"<bucket_disname>%s</bucket_disname>\r\n",
					TAG_CDATA_BEGIN + bucketdisname + TAG_CDATA_END);
		}
	}

	public String composeFieldlatitude(int latitude) {
		return String.format(Locale.US, "<latitude>%d</latitude>\r\n", latitude);
	}

	public String composeFieldisprivate(String isprivate) {
		if (TextUtils.isEmpty(isprivate)) {
			return String.format("<isprivate></isprivate>\r\n");
		} else {
			return String.format("<isprivate>%s</isprivate>\r\n",
					TAG_CDATA_BEGIN + isprivate + TAG_CDATA_END);
		}
	}

	public String composeFieldisprivateEx(String isprivate) {
		if (TextUtils.isEmpty(isprivate)) {
			return String.format("<isprivate></isprivate>\r\n");
		} else {
			return String.format("<isprivate>%s</isprivate>\r\n", isprivate);
		}
	}

	public String composeFieldpicasaid(String picasaid) {
		if (TextUtils.isEmpty(picasaid)) {
			return String.format("<picasa_id></picasa_id>\r\n");
		} else {
			return String.format("<picasa_id>%s</picasa_id>\r\n",
					TAG_CDATA_BEGIN + picasaid + TAG_CDATA_END);
		}
	}

	public String composeFieldpicasaidEx(String picasaid) {
		if (TextUtils.isEmpty(picasaid)) {
			return String.format("<picasa_id></picasa_id>\r\n");
		} else {
			return String.format("<picasa_id>%s</picasa_id>\r\n", picasaid);
		}
	}

	public String composeFielddescription(String description) {
		if (TextUtils.isEmpty(description)) {
			return String.format("<description></description>\r\n");
		} else {
			return String.format("<description>%s</description>\r\n",
					TAG_CDATA_BEGIN + description + TAG_CDATA_END);
		}
	}

	/**
	 * The millisecond or second value is written exactly as given, including 0 or negative
	 * numbers; there is no -1 mapping here, unlike datetaken.
	 */
	public String composeFieldModified(long modified) {
		return String.format("<modified_date>%s</modified_date>\r\n",
				Long.toString(modified));
	}

	public String composeFieldCreated(long created) {
		return String.format("<create_date>%s</create_date>\r\n",
				Long.toString(created));
	}

	private String composeFieldMimetype(String mimetype) {
		if (TextUtils.isEmpty(mimetype)) {
			return String.format("<mime_type></mime_type>\r\n");
		} else {
			return String.format("<mime_type>%s</mime_type>\r\n", mimetype);
		}
	}

	private String composeFieldDisplayname(String displayname) {
		if (TextUtils.isEmpty(displayname)) {
			return String.format("<display_name></display_name>\r\n");
		} else {
			return String.format("<display_name>%s</display_name>\r\n",
					TAG_CDATA_BEGIN + displayname + TAG_CDATA_END);
		}
	}

	public String composeFieldSize(long size) {
		return String.format("<size>%s</size>\r\n", Long.toString(size));
	}

	/**
	 * realsize is a separate element from size. format does not emit it; callers add it
	 * themselves.
	 */
	public String composeFieldRealSize(long realSize) {
		return String.format("<realsize>%s</realsize>\r\n",
				Long.toString(realSize));
	}

	private String composeFieldPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return String.format("<path></path>\r\n");
		} else {
			return String.format("<path>%s</path>\r\n",
					TAG_CDATA_BEGIN + path + TAG_CDATA_END);
		}

	}

	public String composeFieldTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			return String.format("<title></title>\r\n");
		} else {
			return String.format("<title>%s</title>\r\n", TAG_CDATA_BEGIN
					+ title + TAG_CDATA_END);
		}
	}

	/**
	 * titleEx must be non-null because getBytes is called on it directly. An empty string gives an
	 * element with empty content.
	 */
	public String composeFieldTitleEx(String titleEx) {
		return String.format(TAG_TITLE_BASE64,
				new String(Base64.encode(titleEx.getBytes())));
	}

	/**
	 * Integer.toString is independent of locale, so the dimensions are always plain ASCII digits.
	 */
	public String composeFieldThumbHeightEx(int height) {
		return String.format("<thumb_magic_height>%s</thumb_magic_height>\r\n",
				Integer.toString(height));
	}

	public String composeFieldThumbWidthEx(int width) {
		return String.format("<thumb_magic_width>%s</thumb_magic_width>\r\n",
				Integer.toString(width));
	}
}
