/*
 * Builds and reads the XML messages of the user-management protocol. getHeaderStr writes a Header
 * as a <Header> block, enCode and enCodeGzip compress and Base64-encode outgoing text, and the two
 * getParseResult methods undo that encoding and run a SAX parse with a ParseHandlerEx that fills a
 * result bean. getResponse makes a fresh MessageEx of the requested class by reflection and lets
 * it parse the encoded response. The isZip flag picks the codec: 0 is raw deflate (enCode/deCode)
 * and 1 is gzip (enCodeGzip/deCodeGzip), so both sides must agree on it. Failures are printed and
 * give null or empty results rather than exceptions.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetCompanyUserInfoBean;
import com.selrelia.android.usermgr.code.Base64;
import com.selrelia.android.usermgr.code.GZipCompress;
import com.selrelia.android.usermgr.exception.UserMgrException;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Message {
	/**
	 * Return code kept through setRtnCode; the handlers in this package set it from the text of
	 * the RtnCode element.
	 */
	protected String mRtnCode;
	protected Header mHeader;
	/**
	 * Shared instance returned by getInstance, created on the first call.
	 */
	private static Message mMessage = null;
	/**
	 * Plain value kept for callers through getType and setType; no other code in this class reads
	 * it.
	 */
	private int type = 0;

	/**
	 * Protected, so subclasses can still be created while other callers go through getInstance.
	 */
	protected Message() {
	}

	public static Message getInstance() {
		if (mMessage == null) {
			mMessage = new Message();
		}
		return mMessage;
	}
	
	public int getType() {
		return this.type;
	}

	public void setType(int ptype) {
		this.type = ptype;
	}

	/**
	 * Returns "" when no header is set; otherwise writes the thirteen header fields in a fixed
	 * order between a <Header> line and a </Header> line.
	 */
	protected String getHeaderStr(int ptype) {
		if (mHeader == null) {
			return "";
		}
		Element e = new Element();
		try {
			e.addField("ProtocolVersion", mHeader.mProtocolVersion);
			e.addField("OSVersion", mHeader.mOSVersion);
			e.addField("DeviceId", mHeader.mDeviceId);
			e.addField("PacketType", mHeader.mPacketType);
			e.addField("ProtocolCode", mHeader.mProtocolCode);
			e.addField("DeviceType", mHeader.mDeviceType);
			e.addField("DeviceName", mHeader.mDeviceName);
			e.addField("UserGid", mHeader.mUserGid);
			e.addField("Session", mHeader.mSession);
			e.addField("ClientIP", mHeader.mClientIP);
			e.addField("ClientLan", mHeader.mClientLan);			
			e.addField("RegType", mHeader.mRegType);
			// 增加应用版本信息
			e.addField("AppVersion", mHeader.mAppVersion);
		} catch (UserMgrException e1) {
			// If addField throws, the trace is printed and the fields added before the failure are
			// still written out by writeToString below.
			e1.printStackTrace();
		}
		return "<Header>\n" + e.writeToString() + "</Header>\n";

	}
	
	/**
	 * Creates a new instance of clss through its no-argument constructor and lets its parse method
	 * decode request with the codec chosen by isZip; returns null if the class cannot be
	 * instantiated or accessed.
	 */
	@SuppressWarnings("unchecked")
	public <T extends MessageEx> T getResponse(String request, int isZip, Class<T> clss) {
		try {
			return (T) clss.newInstance().parse(request, isZip);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as the overload above, but calls the one-argument parse, leaving the codec choice to
	 * the MessageEx subclass.
	 */
	@SuppressWarnings("unchecked")
	public <T extends MessageEx> T getResponse(String request, Class<T> clss) {
		try {
			return (T) clss.newInstance().parse(request);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the request (0: Base64 + inflate, 1: Base64 + gzip) and parses
	 * it with the given handler.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Message> T getParseResult(String request, int isZip,
			ParseHandlerEx handler) {
		// Null comes back when StringUtils.stringIsNull rejects the request or the decoded text;
		// an isZip other than 0 or 1 leaves xmlContent null for that second check.
		T rt = null;
		if (StringUtils.stringIsNull(request)) {
			return rt;
		}
		String xmlContent = null;
		if (isZip == 0) {
			xmlContent = deCode(request);
		}
		if (isZip == 1) {
			xmlContent = deCodeGzip(request);
		}

		if (StringUtils.stringIsNull(xmlContent)) {
			return rt;
		}

		// A new factory per call; the two entity features are set before newSAXParser runs, so
		// they apply to the parser made below.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep external entities out of the parsed response where supported
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		SAXParser parser = null;
		byte[] byteArrayBuffer = new byte[xmlContent.length() * 3];
		try {
			// The decoded text is turned back into UTF-8 bytes because the parser reads from a
			// byte stream.
			byteArrayBuffer = xmlContent.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				byteArrayBuffer);
		try {
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			// Parse errors are logged and give null.
			parser.parse(inputStream, handler);
		} catch (CharConversionException e) {
			e.printStackTrace();
			return rt;
		} catch (SAXException e) {
			e.printStackTrace();
			return rt;
		} catch (IOException e) {
			e.printStackTrace();
			return rt;
		} finally {
			try {
				// Runs after both a completed and a failed parse, so the stream is closed on every
				// path through the try.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The handler's result is returned only when parsing completed.
		rt = (T) handler.getParseResult();
		return rt;
	}

	/**
	 * Decodes the Base64 + gzip request and parses it with the given handler.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Message> T getParseResult(String request,
			ParseHandlerEx handler) {
		T rt = null;
		if (StringUtils.stringIsNull(request)) {
			return rt;
		}
		// deCodeGzip returns an empty string when decoding fails, so such a request reaches the
		// check below as empty.
		String xmlContent = deCodeGzip(request);
		if (StringUtils.stringIsNull(xmlContent)) {
			return rt;
		}

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep external entities out of the parsed response where supported
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		SAXParser parser = null;
		byte[] byteArrayBuffer = new byte[xmlContent.length() * 3];
		try {
			byteArrayBuffer = xmlContent.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				byteArrayBuffer);
		try {
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			parser.parse(inputStream, handler);
		} catch (CharConversionException e) {
			e.printStackTrace();
			return rt;
		} catch (SAXException e) {
			e.printStackTrace();
			return rt;
		} catch (IOException e) {
			e.printStackTrace();
			return rt;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The unchecked cast is not checked here; if T does not match the handler's bean, a
		// ClassCastException is raised where the caller assigns the result.
		rt = (T) handler.getParseResult();
		return rt;
	}

	public void setRtnCode(String rtnCode) {
		this.mRtnCode = rtnCode;
	}

	public String getRtnCode() {
		return mRtnCode;
	}

	public Header getHeader() {
		return mHeader;
	}

	public void setHeader(Header header) {
		this.mHeader = header;
	}

	/**
	 * Raw-deflates sourceString with GZipCompress.deflater and Base64-encodes the result; deCode
	 * reverses it, chosen by isZip 0.
	 */
	protected String enCode(String sourceString) {
		byte[] compressedBytes = GZipCompress.deflater(sourceString);
		return new String(Base64.encodeBase64(compressedBytes));

	}

	/**
	 * Gzips the UTF-8 bytes of sourceString and Base64-encodes them; deCodeGzip reverses it,
	 * chosen by isZip 1.
	 */
	protected String enCodeGzip(String sourceString) {
		byte[] data = (byte[]) null;
		try {
			data = sourceString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] compressedBytes = (byte[]) null;
		try {
			compressedBytes = GZipCompress.compress(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(Base64.encodeBase64(compressedBytes));
	}

	/**
	 * Base64-decodes the platform-default bytes of request and inflates them into a string,
	 * reversing enCode.
	 */
	private String deCode(String request) {
		return GZipCompress.inflater(Base64.decodeBase64(request
				.getBytes()));

	}

	/**
	 * Base64-decodes the request and gunzips it; returns "" if that fails.
	 */
	private String deCodeGzip(String request) {
		byte[] compressedBytes = (byte[]) null;
		try {
			compressedBytes = Base64.decodeBase64(request.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sourceString = "";
		try {
			sourceString = new String(GZipCompress.decompress(compressedBytes),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceString;

	}
	
	public static void main(String[] args) {
		
		// Runs getResponse once on a fixed Base64 gzip sample with isZip 1, asking for a
		// GetCompanyUserInfoBean.
		GetCompanyUserInfoBean response = getInstance().getResponse(
				"H4sIAAAAAAAAAGWRSwrCMBRF1+IGTKroKAS0ggp+Cq1OxEFoHhqqjaRV6G5ciNtxH4Y+0kQd5eS+b27YGqpKnICzBQgJhrPE6Frn+rIHUyldctY7xLNJNjlEfXo8ckb+ErZphyTgGTxUDkvpO7TlXk5EXkCdNTcIhlAa4ZQg6CbGWgapdDwcfS2EYez/0zWYjBHkjbhCF8DLrgIzV5IPI0Ycs9SahO/rKL4oKOtlYjWPSCtRdiqy83aqZWOzlPx6MEVfWzlTV1gLU/yY5mVcn+AR63tZ8wG1xS3ZRYXJz774/Xq29U4nuAFxv/4BIgZ8wv8BAAA=", 1, GetCompanyUserInfoBean.class);
	}

}
