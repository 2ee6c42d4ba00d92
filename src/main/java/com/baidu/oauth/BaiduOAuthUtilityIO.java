/*
 * Requests a token from the remote token endpoint by sending grant type, client credentials,
 * third-party tokens and a device id as a GET query string through the inherited buildParams and
 * sendHttpRequest helpers, then parsing the JSON reply into a BaiduOAuthResponse. Three entry
 * points share this flow. A blocking method throws on a server error. A raw thread reports through
 * the listener. An AsyncTask does the network work in the background and reports from
 * onPostExecute. After a successful reply, the two asynchronous paths also build a
 * BaiduOAuthUtilityRegister with the new access token and register the telephony device id under
 * the client id.
 */
package com.baidu.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.oauth.BaiduOAuth.BaiduOAuthResponse;
import com.baidu.oauth.BaiduOAuth.OAuthListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class BaiduOAuthUtilityIO extends BaiduOAuthUtilityEO {
	private static final String AUTH_URL = "https://openapi.baidu.com/xcloud/1.0/token";

	private static final String KEY_GRANT_TYPE = "grant_type";
	private static final String KEY_CLIENT_ID = "client_id";
	private static final String KEY_CLIENT_SECRET = "client_secret";
	private static final String KEY_DEVID = "devid";
	/**
	 * The caller's tokens are sent under these third-party names, which differ from the plain
	 * names the server uses for tokens in its JSON reply.
	 */
	private static final String KEY_ACCESS_TOKEN = "third_access_token";
	private static final String KEY_REFRESH_TOKEN = "third_refresh_token";

	/**
	 * Every request carries this fixed grant type first, whichever other parameters are present.
	 */
	private static final String VALUE_GRANT_TYPE = "client_credentials";

	/**
	 * When the error key is present the request has failed; the other three keys are read only
	 * when it is absent.
	 */
	private static final String JSON_KEY_ERROR = "error";
	private static final String JSON_KEY_ACCESS_TOKEN = "access_token";
	private static final String JSON_KEY_EXPIRES_IN = "expires_in";
	private static final String JSON_KEY_REFRESH_TOKEN = "refresh_token";

	public BaiduOAuthUtilityIO() {
		super();
	}

	public BaiduOAuthUtilityIO(String device) {
		super(device);
	}

	/**
	 * The argument order given to execute must match the indexes in doInBackground: clientId,
	 * clientSecret, accessToken, devId, refreshToken. Swapping devId and refreshToken would send
	 * each value under the other's key.
	 */
	public void implicitBind(Context context, String clientId,
	        String clientSecret, String accessToken, String refreshToken,
	        String devId, BaiduOAuth.OAuthListener listener) {
		new ImplicitBindAsyncTask(listener, context).execute(clientId,
		        clientSecret, accessToken, devId, refreshToken);
	}

	/**
	 * This blocking variant sends no refresh token and registers no device. It returns the parsed
	 * response, or throws an Exception whose message is the server's error value. It returns null
	 * when there is no HTTP response or entity, or when a parse, IO or JSON exception is caught
	 * and printed.
	 */
	public BaiduOAuthResponse ImplicitBindSync(Context context,
	        String clientId, String clientSecret, String accessToken,
	        String devId) throws Exception {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(KEY_GRANT_TYPE,
		        VALUE_GRANT_TYPE));
		// Null arguments are left out of the query rather than sent empty. For example, a null
		// clientSecret yields only grant_type, client_id, third_access_token and devid.
		if (null != clientId) {
			nameValuePairs.add(new BasicNameValuePair(KEY_CLIENT_ID, clientId));
		}
		if (null != clientSecret) {
			nameValuePairs.add(new BasicNameValuePair(KEY_CLIENT_SECRET,
			        clientSecret));
		}
		if (null != accessToken) {
			nameValuePairs
			        .add(new BasicNameValuePair(KEY_ACCESS_TOKEN, accessToken));
		}
		if (null != devId) {
			nameValuePairs.add(new BasicNameValuePair(KEY_DEVID, devId));
		}

		String url = AUTH_URL + "?" + buildParams(nameValuePairs);
		HttpGet httpGet = new HttpGet(url);

		HttpResponse httpResponse = sendHttpRequest(httpGet);
		if (null != httpResponse) {
			try {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (null != httpEntity) {
					String result = EntityUtils.toString(httpEntity);
					if (null != result) {
						JSONObject json = new JSONObject(result);
						if (null != json) {
							BaiduOAuthResponse response = new BaiduOAuthResponse();
							// A plain Exception is none of the caught types below, so the server's
							// error text reaches the caller.
							if (json.has(JSON_KEY_ERROR)) {
								result = json.getString(JSON_KEY_ERROR);
								throw new Exception(result);
							} else {
								// Each field is set only if its key is present, so a reply without
								// expires_in never calls setExpiresIn.
								if (json.has(JSON_KEY_ACCESS_TOKEN)) {
									String accessTokenFromServer = json
									        .getString(JSON_KEY_ACCESS_TOKEN);
									response
									        .setAccessToken(accessTokenFromServer);
								}
								if (json.has(JSON_KEY_EXPIRES_IN)) {
									String expiresIn = json
									        .getString(JSON_KEY_EXPIRES_IN);
									response.setExpiresIn(expiresIn);
								}
								if (json.has(JSON_KEY_REFRESH_TOKEN)) {
									String refreshToken = json
									        .getString(JSON_KEY_REFRESH_TOKEN);
									response.setRefreshToken(refreshToken);
								}
							}
							return response;
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The request runs on a new plain thread, so onComplete and onException are both invoked on
	 * that background thread, not the UI thread.
	 */
	public void implicitBindWithoutUI(final Context context,
	        final String apiKey, final String apiSecret,
	        final String accessToken, final String refreshToken,
	        final String deviceInput, final OAuthListener listener) {

		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(KEY_GRANT_TYPE,
				        VALUE_GRANT_TYPE));
				if (null != apiKey) {
					nameValuePairs.add(new BasicNameValuePair(KEY_CLIENT_ID,
					        apiKey));
				}
				if (null != apiSecret) {
					nameValuePairs.add(new BasicNameValuePair(
					        KEY_CLIENT_SECRET, apiSecret));
				}
				if (null != accessToken) {
					nameValuePairs.add(new BasicNameValuePair(KEY_ACCESS_TOKEN,
					        accessToken));
				}
				if (null != refreshToken) {
					nameValuePairs.add(new BasicNameValuePair(
					        KEY_REFRESH_TOKEN, refreshToken));
				}
				if (null != deviceInput) {
					nameValuePairs.add(new BasicNameValuePair(KEY_DEVID,
					        deviceInput));
				}

				String url = AUTH_URL + "?" + buildParams(nameValuePairs);
				HttpGet httpGet = new HttpGet(url);
				// This stays null unless the server sends an error key; a null or empty value is
				// replaced with a generic message before onException.
				String error = null;

				HttpResponse httpResponse = sendHttpRequest(httpGet);
				if (null != httpResponse) {
					try {
						HttpEntity httpEntity = httpResponse.getEntity();
						if (null != httpEntity) {
							String result = EntityUtils.toString(httpEntity);
							if (null != result) {
								JSONObject json = new JSONObject(result);
								if (null != json) {
									BaiduOAuthResponse response = new BaiduOAuthResponse();
									if (json.has(JSON_KEY_ERROR)) {
										error = json.getString(JSON_KEY_ERROR);
									} else {
										if (json.has(JSON_KEY_ACCESS_TOKEN)) {
											String accessTokenFromServer = json
											        .getString(JSON_KEY_ACCESS_TOKEN);
											response.setAccessToken(accessTokenFromServer);
										}
										if (json.has(JSON_KEY_EXPIRES_IN)) {
											String expiresIn = json
											        .getString(JSON_KEY_EXPIRES_IN);
											response.setExpiresIn(expiresIn);
										}
										if (json.has(JSON_KEY_REFRESH_TOKEN)) {
											String refreshToken = json
											        .getString(JSON_KEY_REFRESH_TOKEN);
											response.setRefreshToken(refreshToken);
										}
										// Completion is reported before device registration, so
										// the listener receives the token before registration
										// starts. Registration uses apiKey and the telephony
										// device id, not deviceInput.
										listener.onComplete(response);

										// register the device after reporting completion
										BaiduOAuthUtilityRegister register = new BaiduOAuthUtilityRegister(
										        response.getAccessToken());
										TelephonyManager tm = (TelephonyManager) context
										        .getSystemService(Context.TELEPHONY_SERVICE);
										// If no TelephonyManager is returned, registration is
										// skipped but the call still counts as a success.
										if (null != tm) {
											String deviceId = tm.getDeviceId();
											register.register(context, apiKey,
											        deviceId);
										}
										// Returning here keeps a successful run from falling
										// through to onException, so only one listener callback
										// fires.
										return;
									}
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This point is reached on every failure path: no response, no entity, a caught
				// exception with error still null, or a server error message.
				if (TextUtils.isEmpty(error)) {
					error = "implicitBind failed";
				}
				listener.onException(error);
			}
		}).start();
	}

	/**
	 * This is the background variant behind implicitBind. doInBackground performs the request and
	 * the device registration and stores any server error in a field. onPostExecute then turns a
	 * non-null result into onComplete and a null result into onException(error).
	 */
	private class ImplicitBindAsyncTask extends
	        AsyncTask<String, Void, BaiduOAuthResponse> {
		private OAuthListener mExplicitBindListener = null;
		/**
		 * This is written in doInBackground and read later in onPostExecute, which AsyncTask runs
		 * only after the background step finishes.
		 */
		private String error = null;
		private Context context = null;

		public ImplicitBindAsyncTask(OAuthListener listener, Context c) {
			mExplicitBindListener = listener;
			this.context = c;
		}

		@Override
		protected BaiduOAuthResponse doInBackground(String... params) {
			BaiduOAuthResponse response = null;
			// At least four params are required, or indexing throws. The refresh token is read
			// only when exactly five are given.
			String clientId = params[0];
			String clientSecret = params[1];
			String accessToken = params[2];
			String devId = params[3];
			String refreshToken = null;
			if (params.length == 5) {
				refreshToken = params[4];
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(KEY_GRANT_TYPE,
			        VALUE_GRANT_TYPE));
			if (null != clientId) {
				nameValuePairs.add(new BasicNameValuePair(KEY_CLIENT_ID,
				        clientId));
			}
			if (null != clientSecret) {
				nameValuePairs.add(new BasicNameValuePair(KEY_CLIENT_SECRET,
				        clientSecret));
			}
			if (null != accessToken) {
				nameValuePairs.add(new BasicNameValuePair(KEY_ACCESS_TOKEN,
				        accessToken));
			}
			if (null != refreshToken) {
				nameValuePairs.add(new BasicNameValuePair(KEY_REFRESH_TOKEN,
				        refreshToken));
			}
			if (null != devId) {
				nameValuePairs.add(new BasicNameValuePair(KEY_DEVID, devId));
			}

			String url = AUTH_URL + "?" + buildParams(nameValuePairs);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = sendHttpRequest(httpGet);
			if (null != httpResponse) {
				try {
					HttpEntity httpEntity = httpResponse.getEntity();
					if (null != httpEntity) {
						String result = EntityUtils.toString(httpEntity);
						if (null != result) {
							JSONObject json = new JSONObject(result);
							if (null != json) {
								BaiduOAuthResponse parsed = new BaiduOAuthResponse();
								if (json.has(JSON_KEY_ERROR)) {
									error = json.getString(JSON_KEY_ERROR);
								} else {
									if (json.has(JSON_KEY_ACCESS_TOKEN)) {
										String accessTokenFromServer = json
										        .getString(JSON_KEY_ACCESS_TOKEN);
										parsed.setAccessToken(accessTokenFromServer);
									}
									if (json.has(JSON_KEY_EXPIRES_IN)) {
										String expiresIn = json
										        .getString(JSON_KEY_EXPIRES_IN);
										parsed.setExpiresIn(expiresIn);
									}
									if (json.has(JSON_KEY_REFRESH_TOKEN)) {
										// The server's refresh token replaces the caller's value
										// in the local variable before being stored on the result.
										refreshToken = json
										        .getString(JSON_KEY_REFRESH_TOKEN);
										parsed.setRefreshToken(refreshToken);
									}
									// Registration runs here on the background thread before the
									// result is assigned, so onComplete fires only after register
									// returns.
									BaiduOAuthUtilityRegister register = new BaiduOAuthUtilityRegister(
									        parsed.getAccessToken());
									TelephonyManager tm = (TelephonyManager) context
									        .getSystemService(Context.TELEPHONY_SERVICE);
									if (null != tm) {
										String deviceId = tm.getDeviceId();
										register.register(context, clientId,
										        deviceId);
									}
									// The result is assigned only on full success; every other
									// path leaves it null, which onPostExecute treats as failure.
									response = parsed;
								}
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaiduOAuthResponse response) {
			if (null != response) {
				mExplicitBindListener.onComplete(response);
			} else {
				// On failure this holds the server's message, or null when the failure came from
				// transport or parsing, because no generic fallback is applied here.
				mExplicitBindListener.onException(error);
			}
			super.onPostExecute(response);
		}
	}
}
