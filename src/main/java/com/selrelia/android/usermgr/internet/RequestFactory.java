package com.selrelia.android.usermgr.internet;

import android.content.Context;

import com.selrelia.android.usermgr.exception.UserMgrException;

import java.io.InputStream;
import java.util.Properties;

/**
 * Makes requests to the user centre. The address is the value of the given key, read from a
 * system property of that name if set, else from /assets/zalrelor.properties.
 */
public class RequestFactory {
	private static final String DEFAULT_URL = "http://127.0.0.1:18082/UserManage/usermgrnewprofilter/";
	private static Properties sProps;

	public static Request getInstance(Context context, Class<? extends Request> clazz, String urlKey, String body)
			throws UserMgrException {
		try {
			Request request = clazz.newInstance();
			request.init(getUrl(urlKey), body);
			return request;
		} catch (InstantiationException e) {
			throw new UserMgrException(UserMgrException.UNSPECIFIED_EXCEPTION, e.getMessage());
		} catch (IllegalAccessException e) {
			throw new UserMgrException(UserMgrException.UNSPECIFIED_EXCEPTION, e.getMessage());
		}
	}

	public static synchronized String getUrl(String urlKey) {
		String url = System.getProperty(urlKey);
		if (url != null && url.length() > 0) {
			return url;
		}
		if (sProps == null) {
			sProps = new Properties();
			try {
				InputStream in = RequestFactory.class.getResourceAsStream("/assets/zalrelor.properties");
				if (in != null) {
					sProps.load(in);
					in.close();
				}
			} catch (Exception e) {
				// fall back to the default address
			}
		}
		return sProps.getProperty(urlKey, DEFAULT_URL);
	}
}
