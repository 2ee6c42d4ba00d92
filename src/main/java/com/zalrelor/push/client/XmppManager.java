package com.zalrelor.push.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrelor.push.logger.Logger;
import com.zalrelor.push.utils.Constants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The push client's XMPP connection: connects to the push server named in the service's
 * preferences (XMPP_HOST, XMPP_PORT) and logs in with the stored account (XMPP_USERNAME and the
 * session id as XMPP_PASSWORD, the device id as resource). Connect and login run one after the
 * other on their own thread, after the given delay.
 */
public final class XmppManager {

	private final NotificationService mService;
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "XmppManager");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile XMPPConnection mConnection;

	public XmppManager(NotificationService service) {
		mService = service;
		ProviderManager.getInstance().addIQProvider("notification", Constants.COOLPAD_IQ_NOTIFICATION,
				new NotificationIQProvider());
	}

	public Context getContext() {
		return mService;
	}

	public XMPPConnection getConnection() {
		return mConnection;
	}

	public boolean isConnected() {
		XMPPConnection conn = mConnection;
		return conn != null && conn.isConnected();
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = mConnection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/** Connects (when not connected yet) and then logs in. */
	public void connect(long delay) {
		mExecutor.schedule(new Runnable() {
			public void run() {
				if (!isConnected()) {
					SharedPreferences prefs = mService.getSharedPreferences();
					ConnectionConfiguration config = new ConnectionConfiguration(
							prefs.getString(Constants.XMPP_HOST, Constants.DEFAULT_PUSH_SERVER_ADDRESS),
							prefs.getInt(Constants.XMPP_PORT, Constants.DEFAULT_PUSH_SERVER_PORT));
					config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
					config.setSASLAuthenticationEnabled(false);
					config.setCompressionEnabled(false);
					config.setReconnectionAllowed(false);
					config.setRosterLoadedAtLogin(false);
					XMPPConnection conn = new XMPPConnection(config);
					try {
						conn.connect();
					} catch (XMPPException e) {
						Logger.info("XmppManager connect()-->XMPPException = " + e.getMessage());
						return;
					}
					conn.addPacketListener(new NotificationPacketListener(XmppManager.this),
							new PacketTypeFilter(NotificationIQ.class));
					mConnection = conn;
					Logger.info("XmppManager connect()-->connected to " + config.getHost() + ":" + config.getPort());
				}
				doLogin();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/** Logs in on the open connection with the stored account. */
	public void login(long delay) {
		mExecutor.schedule(new Runnable() {
			public void run() {
				doLogin();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	public void disconnect() {
		XMPPConnection conn = mConnection;
		mConnection = null;
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
			NotifyUtil.broadcast(mService, Constants.ACTION_PUSH_STATUS, "0");
			Logger.info("XmppManager disconnect()-->disconnected");
		}
	}

	private void doLogin() {
		XMPPConnection conn = mConnection;
		if (conn == null || !conn.isConnected() || conn.isAuthenticated()) {
			return;
		}
		SharedPreferences prefs = mService.getSharedPreferences();
		String username = prefs.getString(Constants.XMPP_USERNAME, "");
		String password = prefs.getString(Constants.XMPP_PASSWORD, "");
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return;
		}
		try {
			conn.login(username, password, prefs.getString(Constants.DEVICE_ID, "android"));
			NotifyUtil.broadcast(mService, Constants.ACTION_PUSH_STATUS, "1");
			Logger.info("XmppManager login()-->logged in as " + username);
		} catch (XMPPException e) {
			Logger.info("XmppManager login()-->XMPPException = " + e.getMessage());
		}
	}
}
