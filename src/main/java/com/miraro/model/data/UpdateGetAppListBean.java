/*
 * Builds encoded requests for fetching one page of an app list and for a batch version check, and
 * parses the decoded XML reply into App objects and a return code. parse feeds the reply to a SAX
 * handler. The handler creates an App at each App start tag, fills it from child elements and
 * appends it at the App end tag, while RtnCode is kept at bean level. Callers read the results
 * through getAppList and getRtnCode after parse returns.
 */
package com.miraro.model.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miraro.sdk.provider.App;
import com.miraro.sdk.provider.UpdateDao;
import com.miraro.utils.StringUtils;
import com.miraro.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateGetAppListBean {

	/**
	 * Not cleared between parse calls, so a second reply appends to the apps of the first.
	 * getAppList returns this same list.
	 */
	private ArrayList<App> mAppList = new ArrayList<App>();
	private Context mContext;
	private String mRtnCode;
	
	UpdateGetAppListBean() {
	}

	public UpdateGetAppListBean(Context context) {
		mContext = context;
	}

	public String getString(String pacType, String procCode, String userID, String password, String page) {
		StringBuilder request = new StringBuilder();

		request.append(SystemUtils.getHeaderStr(mContext, pacType, procCode, userID, password));
		// The page value is appended as given, after the header, before the whole string is
		// encoded.
		request.append("&Page=" + page);
		return StringUtils.enCode(request.toString());
	}

	public ArrayList<App> getAppList() {
		return mAppList;
	}

	public String getRtnCode() {
		return mRtnCode;
	}

	/**
	 * Returns true only when decoding gives non-empty text and the SAX parse completes. Empty
	 * input, parser setup failure, malformed XML or a read error give false.
	 */
	public boolean parse(String value) {
		if (!TextUtils.isEmpty(value)) {
			value = StringUtils.deCode(value);

			SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
			SAXParser mSaxParser = null;
			if (!TextUtils.isEmpty(value)) {
				byte[] stringBytes = value.getBytes();

				ByteArrayInputStream bis = new ByteArrayInputStream(stringBytes);
				try {
					mSaxParser = mSaxParserFactory.newSAXParser();
				} catch(ParserConfigurationException | SAXException e) {
					return false;
				}
				try {
					mSaxParser.parse(bis, new GetAppListHandler());

				} catch (SAXException e) {
					// Apps completed before the error stay in mAppList even though false is
					// returned.
					return false;
				} catch (IOException e) {
					return false;
				} finally {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
				return true;

			}
		}
		return false;
	}

	public String getUpdateStr(List<UpdateItem> appList){

		// Only null returns null; an empty list still yields an encoded, empty
		// <selrelia></selrelia> element.
		if (appList == null){
			return null;
		}

		StringBuffer request = new StringBuffer();
		String swv = "";
		request.append("<selrelia>");
		for (UpdateItem appInfo : appList) {
			String now = "";
			request.append("<item ");
			request.append("appAlias=\"" + appInfo.getAppAlias() + "\"");
			
			swv = appInfo.getSwv();
			// With no stored version, swv starts at "0" and becomes the installed versionName,
			// which is also sent as now and saved through UpdateDao. An uninstalled package leaves
			// swv at "0" and now empty.
			if (TextUtils.isEmpty(swv)){
				try {
					swv = "0";
					PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(appInfo.getAppAlias(),PackageManager.GET_ACTIVITIES );
					swv = packageInfo.versionName;
					now = packageInfo.versionName;
					UpdateDao.getInstance(mContext).updateVersion(appInfo.getAppAlias(), swv);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			request.append(" swv=\"" + swv + "\"");
			request.append(" now=\"" + now + "\"");
			request.append(" signMd5=\"" + SystemUtils.getSignMD5(mContext, appInfo.getAppAlias()) + "\"");
			request.append(">");
			request.append("</item>");
		}
		request.append("</selrelia>");
		return StringUtils.enCode(request.toString());
	}
	
	private class GetAppListHandler extends DefaultHandler {
		
		private StringBuffer sb;
		private App app;

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			sb = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			sb.append(new String(ch, start, length));
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Tag names are matched case-sensitively here, unlike the equalsIgnoreCase check the
			// other parsers use on their item tags.
			if (qName.equals("App")) {
				app = new App();
			}
			// Clearing at each start tag leaves only the text after the latest start tag, so each
			// leaf's end tag reads its own content.
			sb.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			if (qName.equals("App")) {
				mAppList.add(app);
				app = null;
				sb.setLength(0);
			} else if (qName.equals("AppName")) {
				app.setName(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("AppUrl")) {
				app.setUrl(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("IconUrl")) {
				app.setIconUrl(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("BigPicUrl")) {
				app.setPicUrl(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("Description")) {
				// Description is kept as read; every other text field passes through
				// StringUtils.deleteSpecialChar.
				app.setDescription(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("Size")) {
				// An empty Size leaves the app's size unset. Text that is not an integer makes
				// Integer.parseInt throw NumberFormatException, which is not among the exceptions
				// parse catches.
				if (!TextUtils.isEmpty(StringUtils.deleteSpecialChar(sb.toString()))) {
					app.setSize(Integer.parseInt(StringUtils.deleteSpecialChar(sb.toString())));
				}
				sb.setLength(0);
			} else if (qName.equals("Version")) {
				app.setNewVersion(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("Author")) {
				app.setAuthor(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("Force")) {
				// Force, Install, downType and wifiType are true only for the exact text "1" after
				// cleanup.
				app.setFroce(StringUtils.deleteSpecialChar(sb.toString()).equals("1"));
				sb.setLength(0);
			} else if (qName.equals("AppAlias")) {
				app.setAppAlias(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("UpdateTime")) {
				app.setUpdateTime(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("Install")) {
				app.setInstall(StringUtils.deleteSpecialChar(sb.toString()).equals("1"));
				sb.setLength(0);
			} else if (qName.equals("RtnCode")) {
				mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			}  else if (qName.equals("downType")) {
				app.setDownType(StringUtils.deleteSpecialChar(sb.toString()).equals("1"));
				sb.setLength(0);
			} else if (qName.equals("wifiType")) {
				app.setWifiType(StringUtils.deleteSpecialChar(sb.toString()).equals("1")); 
				sb.setLength(0);
			}
		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// Drops the buffer and the current app once the document ends; each parse call creates
			// a new handler.
			sb = null;
			app = null;
		}
		
	}
}
