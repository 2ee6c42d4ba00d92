/*
 * Runs the push client as a sticky Android service that holds an XMPP connection through
 * XmppManager, a handler thread that takes start intents as commands, and a single-thread executor
 * for background tasks. onCreate loads settings through AssetsUtil into the
 * "pushclient_preferences" store, registers the internal, diagnosis and connectivity receivers,
 * starts the handler thread, builds CommandHandler on its looper and sets the heartbeat and study
 * alarms. A heartbeat is one space written to the connection's writer. tuneKeepalive lengthens or
 * shortens the stored interval from success and failure counts and reports it in a HeartBeatIQ.
 * Account state lives in the same preferences under LOGIN_TYPE, XMPP_USERNAME and XMPP_PASSWORD.
 */
package com.zalrelor.push.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.zalrelor.push.diagnosis.DiagnosisReceiver;
import com.zalrelor.push.internal.PushInternalReceiver;
import com.zalrelor.push.logger.Logger;
import com.zalrelor.push.utils.AlarmManagerUtil;
import com.zalrelor.push.utils.AssetsUtil;
import com.zalrelor.push.utils.Constants;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Netstat;
import org.jivesoftware.smack.ConnectionAccess;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationService extends Service {

    /**
     * The service currently taking commands, returned by getInstance; it is set by the first
     * non-null start intent rather than in onCreate, and onDestroy clears it only if it still
     * points at this object.
     */
    private static NotificationService mInstance = null;
	
    private BroadcastReceiver mPushInternalReceiver = null;
    private BroadcastReceiver mDiagnosisReceiver = null;
    private BroadcastReceiver mConnectivityReceiver = null;

    private ExecutorService mExecutorService = null;

    private HandlerThread mCmdHandlerThread = null;
    /**
     * Built in onCreate on the looper of mCmdHandlerThread; until then sendCommand(Intent) drops
     * incoming intents because this is null.
     */
    public Handler commandHandler;

    private TaskSubmitter mTaskSubmitter = null;

    private XmppManager mXmppManager = null;
    private SharedPreferences mSharedPrefs = null;

    /**
     * These copies of the asset settings are filled by savePushClientInfo, which also writes them
     * to the preferences.
     */
    private String mDeviceId = null;
    private String mApiKey = null;
	private String mVersion = null;
	private String mXmppHost = null;
	private int mXmppPort = Constants.DEFAULT_PUSH_SERVER_PORT;
    
	/**
	 * Runs before onCreate, so the receivers, executor and submitter exist when onCreate registers
	 * and uses them; the handler thread is only created here and is started later by startup.
	 */
	public NotificationService() {
        mPushInternalReceiver = new PushInternalReceiver(this);
        mDiagnosisReceiver = new DiagnosisReceiver(this);
        mConnectivityReceiver = new ConnectivityReceiver(this);
        mExecutorService = Executors.newSingleThreadExecutor();
        mTaskSubmitter = new TaskSubmitter(this);
        init();
    }
    
    @Override
    public void onCreate() {
        // Logging is initialized on the single executor thread, so onCreate carries on without
        // waiting for it.
        mTaskSubmitter.submit(new Runnable() {
            public void run() {
                Logger.initLog(getApplicationContext());
            }
        });
        
        // AssetsUtil needs its context before initialize and savePushClientInfo read asset values
        // below.
        AssetsUtil.setContext(getApplicationContext());
        
        mSharedPrefs = getApplicationContext().getSharedPreferences("pushclient_preferences", Context.MODE_PRIVATE);
        
        mXmppManager = new XmppManager(this);
        
        // Order matters: savePushClientInfo needs mSharedPrefs, and startup must run before the
        // handler is built because HandlerThread.getLooper returns null for a thread that has not
        // been started.
        initialize();
        savePushClientInfo();
        startup();
        commandHandler = new CommandHandler(this, mCmdHandlerThread.getLooper());
        
        AlarmManagerUtil.setHeartBeatAlarm(getApplicationContext());
        AlarmManagerUtil.setStudyAlarm(getApplicationContext());
    }
    
    private void init() {
        mCmdHandlerThread = new HandlerThread("PushCenter Handler");
    }

    /**
     * Thread.start may run only once, so a second call throws IllegalThreadStateException;
     * onCreate already calls it.
     */
    public void startup() {
        mCmdHandlerThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY a restarted service gets a null intent, which is ignored here, so
        // mInstance stays unset until a real command arrives.
        if (intent != null) {
            if (mInstance != this) {
                mInstance = this;
            }
            sendCommand(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("NotificationService  onDestroy()-->in");
        
        if (mInstance == this) {
            mInstance = null;
        }
        // Teardown runs roughly in reverse of setup: receivers and alarms are removed first so
        // they stop firing, then the connection, the command thread and the executor, whose
        // shutdown lets queued tasks finish while TaskSubmitter refuses new ones; the log is
        // closed last so every step can still log.
        uninitialize();
        if (mXmppManager != null) {
            mXmppManager.disconnect();
        }
        if (mCmdHandlerThread != null) {
            mCmdHandlerThread.quit();
        }
        Logger.info("NotificationService  onDestroy()-->cmdHandlerThread.quit()");
        
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        
        Logger.uninitLog();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through start intents.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind on later binds, which does nothing here.
        return true;
    }
    
    /**
     * Returns false when there is no authenticated manager, no connection, no writer or a
     * keepalive interval of zero or less; it returns true once the write is attempted, even when
     * it fails with an IOException, since that path leaves bRet unchanged.
     */
    boolean sendHeartBeat() { 
        boolean bRet = true;
        if (mXmppManager!=null && mXmppManager.isAuthenticated()) {
        	XMPPConnection conn = mXmppManager.getConnection();
        	if (conn!=null) {
    			// The keepalive is written straight to the connection's writer rather than sent as
    			// a packet, keeping it to one byte.
    			Writer writer = ConnectionAccess.getWriter(conn);
    			// The interval is in milliseconds, so a value of 240000 is logged as "240s".
    			int delay = SmackConfiguration.getKeepAliveInterval();
    	    	if (writer!=null && delay>0) {
    	    		if (writer!=null) {
    	    			// Locking the writer keeps this write and flush from being mixed with
    	    			// other code that locks the same writer.
    	    			synchronized (writer) {
    	    				try {
    	    					writer.write(" ");
    	    					writer.flush();
    	    					
    	    					// Adds one byte to the heartbeat total that reportNetflow later
    	    					// sends and clears.
    	    					Netstat.addHeartbeatBytes(" ".getBytes().length);
    	    					Logger.info("NotificationService sendHeartBeat()-->Send heartbeat every : "+ delay / 1000 + "s");
    	    				} catch (IOException e) {
    	    	                Logger.info("NotificationService sendHeartBeat()-->Exception: "+e.getMessage());
    	    	    	    	// The failure is handed to the connection's own error handling
    	    	    	    	// instead of being returned to the caller.
    	    	    	    	ConnectionAccess.notifyConnectionError(conn, e);
        		            }
    	    			}
    	    		} else {
    	                Logger.info("NotificationService sendHeartBeat()-->unAuthenticated ");
    	                bRet = false;
    	    		}
    	    	} else {
                    Logger.info("NotificationService sendHeartBeat()-->unAuthenticated ");
                    bRet = false;
    	    	}
        	} else {
        		Logger.info("NotificationService sendHeartBeat()-->unAuthenticated ");
                bRet = false;
        	}
        } else {
        	Logger.info("NotificationService sendHeartBeat()-->unAuthenticated ");
            bRet = false;
        }
        
        return bRet;
    }
    
    /**
     * Adapts the heartbeat interval on mobile networks only, after first giving reportNetflow a
     * chance to send traffic totals.
     */
    void tuneKeepalive() {
    	reportNetflow();
    	
    	if (NetworkInfoManager.getInstance(getApplicationContext()).getType() == ConnectivityManager.TYPE_MOBILE) {
    		// The stored success count is raised by one, but the checks below use the value read
    		// before that increment; for example a read of 3 with no failures saves 4 and then,
    		// below the maximum, resets it to 0 while HB_INTERVAL grows by KEEPALIVE_STEP.
    		int hbSuccessTimes = mSharedPrefs.getInt("HB_SUCCESS_TIMES", 0);
    		saveAttribute("HB_SUCCESS_TIMES",hbSuccessTimes + 1);
    		
    		int hbFailureTime = mSharedPrefs.getInt("HB_FAILURE_TIMES", 0);
    		long hbInterval = mSharedPrefs.getLong("HB_INTERVAL", Constants.DEFAULT_KEEP_ALIVE); 
    		// Three clean successes lengthen the interval by one step until MAX_KEEPALIVE is
    		// reached; at or above it both counters are reset, and the interval is applied
    		// unchanged and reported to the server.
    		if (hbSuccessTimes >= 3 && hbFailureTime == 0) {
    			
    			if (hbInterval < Constants.MAX_KEEPALIVE) {
    				saveAttribute("HB_SUCCESS_TIMES", 0);
					saveAttribute("HB_INTERVAL", hbInterval+Constants.KEEPALIVE_STEP);
					SmackConfiguration.setKeepAliveInterval((int)(hbInterval+Constants.KEEPALIVE_STEP));
    					
    			} else if (hbInterval >= Constants.MAX_KEEPALIVE) {
    				saveAttribute("HB_SUCCESS_TIMES", 0);
					saveAttribute("HB_FAILURE_TIMES", 0);
					SmackConfiguration.setKeepAliveInterval((int)hbInterval);
					
					// the server expects the interval in seconds
					reportHeartBeat(hbInterval/1000L);
					Logger.info("NotificationService  tuneKeepalive()-->study success");
    			}
    			// The heartbeat alarm is cancelled and set again so a changed interval takes
    			// effect.
    			Logger.info("NotificationService  tuneKeepalive()-->cancelHeatBeat()");
    			cancelHeatBeat();
    			Logger.info("NotificationService  tuneKeepalive()-->setHeartBeat()");
    			setHeartBeat();
    		} else if (hbFailureTime >=3 && hbSuccessTimes == 0) {
    			if (hbInterval <= Constants.MAX_KEEPALIVE && hbInterval - Constants.DEFAULT_KEEP_ALIVE >= 0) { //270000-300000
    				saveAttribute("HB_INTERVAL", hbInterval-Constants.KEEPALIVE_STEP);
    				saveAttribute("HB_SUCCESS_TIMES", 0);
    				saveAttribute("HB_FAILURE_TIMES", 0);
					SmackConfiguration.setKeepAliveInterval((int)(hbInterval-Constants.KEEPALIVE_STEP));
					reportHeartBeat((hbInterval-Constants.KEEPALIVE_STEP)/1000L);
					
					Logger.info("NotificationService  tuneKeepalive()-->when study occur failure");
					Logger.info("NotificationService  tuneKeepalive()-->cancelHeatBeat()");
					cancelHeatBeat();
					Logger.info("NotificationService  tuneKeepalive()-->setHeartBeat()");
					setHeartBeat();
    			} 
    		} else if (hbSuccessTimes > 0 && hbSuccessTimes < 3 && hbFailureTime > 0 && hbFailureTime < 3){
    			saveAttribute("HB_SUCCESS_TIMES", 0);
    			saveAttribute("HB_FAILURE_TIMES", 0);
    			Logger.info("NotificationService  tuneKeepalive()-->unneed study");
    		}
    	}
    }
    
    /**
     * Sends the given interval with the network type and, on a mobile network, the serving cell,
     * as JSON in the content attribute of a SET HeartBeatIQ.
     */
    protected void reportHeartBeat(long interval) {
		
		// Off a mobile network, or when the operator code is empty, the tower fields are sent as
		// mcc -1, mnc -1, lac 0 and cellId 0.
		int mcc  = -1;
		int mnc = -1;
		int lac = 0;
		int cellId = 0;
		
		if (NetworkInfoManager.getInstance(getApplicationContext()).getType() == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// The operator string holds the MCC in its first three digits followed by the MNC,
				// so "00101" gives mcc 1 and mnc 1.
				String operator = tm.getNetworkOperator();
				if (!TextUtils.isEmpty(operator)) {
					mcc = Integer.parseInt(operator.substring(0, 3));
					mnc = Integer.parseInt(operator.substring(3));
					// MNC 0, 1 or 2 reads a GSM location and 3 a CDMA one; any other MNC leaves
					// lac and cellId at 0.
					if (mnc == 0 || 2 == mnc|| 1 == mnc) {
						GsmCellLocation cl = (GsmCellLocation) tm.getCellLocation();
						lac = cl.getLac();
						cellId = cl.getCid();

					} else if (3 == mnc) {
						CdmaCellLocation cdma = (CdmaCellLocation)tm.getCellLocation();
						lac = cdma.getNetworkId();
						cellId = cdma.getBaseStationId();
					}
					
				}
					
			} catch(Exception e) {
				// A parse error, a short operator string, a wrong location type or a null location
				// lands here; only lac is reset, so mcc and mnc parsed earlier are still sent.
				lac = 0;
			}
		}
		
		JSONObject jsonCellPos = new JSONObject(); 
		
		try {
			// clientId is the session id stored under XMPP_PASSWORD, empty before setAccount has
			// run.
			jsonCellPos.put("clientId", mSharedPrefs.getString("XMPP_PASSWORD", ""));
			jsonCellPos.put("netType", NetworkInfoManager.getInstance(getApplicationContext()).getNetType()+"");
			jsonCellPos.put("interval", interval+"");
			jsonCellPos.put("version", "1.01.002");
			JSONObject jsonTowers = new JSONObject();
			jsonTowers.put("mcc", mcc+"");
			jsonTowers.put("mnc", mnc+"");
			jsonTowers.put("lac", lac+"");
			jsonTowers.put("cellId", cellId+"");
	
			jsonCellPos.put("cellTowers", jsonTowers);

			// netFlow stays empty here; reportNetflow sends the same shape with traffic totals in
			// it.
			jsonCellPos.put("netFlow", "");
		} catch(JSONException ex) {
			// A JSON error is only logged, and the IQ below is still sent with the fields added so
			// far.
			Logger.info("NotificationService  reportHeartBeat()-->JSONException = "+ex.getMessage());
		}
		
		HeartBeatIQ hbIQ = new HeartBeatIQ();
		hbIQ.setType(IQ.Type.SET);
		hbIQ.addAttribute("content", jsonCellPos.toString());
		
		try {
    		// Unlike sendPacket, this sends without checking authentication, and any failure is
    		// logged rather than thrown.
    		Connection conn = mXmppManager.getConnection();
    		if (conn != null) {
                conn.sendPacket(hbIQ);
    		}
		}catch (Exception e) {
			Logger.info("NotificationService  reportHeartBeat()-->Exception = "+e.getMessage());
		}
    }
    
    /**
     * Sends traffic totals at most once per window: only when the time since Netstat's start
     * reaches NETFLOW_INTERVAL from assets, 86400000 ms or one day by default.
     */
    private void reportNetflow() {
		JSONObject jsonCellPos = new JSONObject(); 
		try {
			long currentTime = System.currentTimeMillis();
			
			if(currentTime - Netstat.getStarttime() >= AssetsUtil.getLong("NETFLOW_INTERVAL", 86400000L)) {
				jsonCellPos.put("clientId", mSharedPrefs.getString("XMPP_PASSWORD", ""));
				jsonCellPos.put("netType", NetworkInfoManager.getInstance(getApplicationContext()).getNetType()+"");
				// HB_INTERVAL is stored in milliseconds, so 240000 is reported as "240".
				jsonCellPos.put("interval", (mSharedPrefs.getLong("HB_INTERVAL", Constants.DEFAULT_KEEP_ALIVE)/1000L)+"");
				jsonCellPos.put("version", "1.01.002");
				JSONObject jsonTowers = new JSONObject();
				// Cell fields are all zero in this report.
				jsonTowers.put("mcc", 0+"");
				jsonTowers.put("mnc", 0+"");
				jsonTowers.put("lac", 0+"");
				jsonTowers.put("cellId", 0+"");
				jsonCellPos.put("cellTowers", jsonTowers);
				
				JSONObject jsonNetFlow = new JSONObject();
				// timescale joins the start and end times in milliseconds with a dash, for example
				// "1000-86401000".
				String timescale = new StringBuilder().append(Netstat.getStarttime()).append("-").append(currentTime).toString();
				jsonNetFlow.put("timescale", timescale);
				jsonNetFlow.put("downbound", Netstat.getInBytes());
				jsonNetFlow.put("upbound", Netstat.getOutBytes());
				jsonNetFlow.put("heartbeat", Netstat.getHeartbeatBytes());
				
				jsonCellPos.put("netFlow", jsonNetFlow);
				
				HeartBeatIQ hbIQ = new HeartBeatIQ();
				hbIQ.setType(IQ.Type.SET);
				hbIQ.addAttribute("content", jsonCellPos.toString());
				
				try {
		    		Connection conn = mXmppManager.getConnection();
		    		if (conn != null) {
		                conn.sendPacket(hbIQ);
		                
		                // Counters are cleared only after a send that did not throw on an existing
		                // connection, so a failed or skipped send keeps them for the next attempt.
		                Netstat.clear();
		    		}
				}catch (Exception e) {
					Logger.info("NotificationService  reportNetflow()-->Exception = "+e.getMessage());
				}
			}
		} catch(JSONException ex) {
			Logger.info("NotificationService  reportNetflow()-->JSONException = "+ex.getMessage());
		}
    }
    
    /**
     * Drops the packet silently when it is null or the connection is missing or not authenticated.
     */
    public void sendPacket(Packet packet) {
        if (packet != null && mXmppManager.getConnection() != null && mXmppManager.isAuthenticated()) {
            mXmppManager.getConnection().sendPacket(packet);
        }
    }
    
    protected void setHeartBeat() {
        AlarmManagerUtil.setHeartBeatAlarm(getApplicationContext());
    }
    
    protected void cancelHeatBeat() {
    	AlarmManagerUtil.cancelHeartBeatAlarm(getApplicationContext());
    }
    
    protected void cancelStudyHearBeat() {
    	AlarmManagerUtil.cancelStudyAlarm(getApplicationContext());
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
    
    public TaskSubmitter getTaskSubmitter() {
        return mTaskSubmitter;
    }

    public XmppManager getXmppManager() {
        return mXmppManager;
    }
    
    public SharedPreferences getSharedPreferences() {
        return mSharedPrefs;
    }

    /**
     * save push client params into Xml configuration file
     * these params contain pushserver info, clientId , apikey, deviceid, version and so on
     */
    private void savePushClientInfo() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();

        // Each value falls back to a built-in default when the asset has no entry.
        mDeviceId = NotifyUtil.getDeviceId(getApplicationContext());
        mApiKey = AssetsUtil.getString("API_KEY", "1234567890");
		mVersion = AssetsUtil.getString("VERSION", "0.5.0");
		mXmppHost = AssetsUtil.getString("XMPP_HOST", "server.example");
		mXmppPort = AssetsUtil.getInt("XMPP_PORT", Constants.DEFAULT_PUSH_SERVER_PORT);

        editor.putString("DEVICE_ID", mDeviceId);
        editor.putString("API_KEY", mApiKey);
        editor.putString("VERSION", mVersion);
        editor.putString("XMPP_HOST", mXmppHost);
        editor.putInt("XMPP_PORT", mXmppPort);
        // Both heartbeat counters restart at zero on every creation, so tuneKeepalive's counting
        // does not carry across restarts.
        editor.putInt("HB_SUCCESS_TIMES", 0);
        editor.putInt("HB_FAILURE_TIMES", 0);
        // The account and the learned heartbeat interval get their defaults on the first start
        // only, so a restarted service keeps them.
        if (!mSharedPrefs.contains("LOGIN_TYPE")) {
            // HB_INTERVAL is stored as a long from the int asset value, matching the getLong reads
            // in tuneKeepalive and reportNetflow.
            editor.putLong("HB_INTERVAL", AssetsUtil.getInt("KEEP_ALIVE_INTERVAL", Constants.DEFAULT_KEEP_ALIVE));

            editor.putString("XMPP_USERNAME", "");
            editor.putString("XMPP_PASSWORD", "");
            editor.putString("LOGIN_TYPE", "0");
        }
        editor.commit();

    }

    /**
     * Each call commits on its own, so tuneKeepalive performs several synchronous writes per run.
     */
    private void saveAttribute(String key, long lValue) {
    	SharedPreferences.Editor editor = mSharedPrefs.edit();
    	editor.putLong(key, lValue);
    	editor.commit();
    }
    
    private void saveAttribute(String key, int iValue) {
    	SharedPreferences.Editor editor = mSharedPrefs.edit();
    	editor.putInt(key, iValue);
    	editor.commit();
    }
    
    /**
     * The client id is the session id stored by setAccount, or an empty string before one is set.
     */
    public String getClientId() {
        return mSharedPrefs.getString("XMPP_PASSWORD", "");
    }

    public void connect() {
    	mXmppManager.connect(0L);
    }
    
    public void connect(long delay) {
        mXmppManager.connect(delay);
    }

    public void disconnect() {
        mXmppManager.disconnect();
    }

    public void login(long delay) {
        mXmppManager.login(delay);
    }

    /**
     * data must not be null; the user counts as new unless both username and session id equal the
     * stored ones, so a missing USERNAME also counts as new.
     */
    protected boolean isNewUser(Bundle data) {
        boolean isNew = true;
        String username = data.getString("USERNAME");
        String sessionId = data.getString("SESSION_ID");

        String oldUsername = mSharedPrefs.getString("XMPP_USERNAME", "");
        String oldSession = mSharedPrefs.getString("XMPP_PASSWORD", "");
        if (oldUsername.equals(username) && oldSession.equals(sessionId)) {
        	isNew = false;
        }

        return isNew;
    }
    
    /**
     * Null-safe check that both USERNAME and SESSION_ID are non-empty; it does not compare them
     * with stored values.
     */
    protected boolean isValidUser(Bundle data) {
    	boolean result = false;

        if (data != null) {
        	String username = data.getString("USERNAME");
            String sessionId = data.getString("SESSION_ID");
            Logger.info("NotificationService isAccountValid()-->username=" + username
            		+ ",sessionId empty=" + TextUtils.isEmpty(sessionId));
	        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(sessionId)) {
	        	result = true;
	        }
        }
        
        return result;
    }

    /**
     * data must not be null; with both values non-empty it rewrites them only when either differs
     * and sets LOGIN_TYPE to "1", otherwise it returns false and leaves the preferences untouched.
     */
    protected boolean setAccount(Bundle data) {
    	boolean result = false;
        String username = data.getString("USERNAME");
        String sessionId = data.getString("SESSION_ID");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(sessionId)) {
            String oldUsername = mSharedPrefs.getString("XMPP_USERNAME", "");
            String oldSessionId = mSharedPrefs.getString("XMPP_PASSWORD", "");
            String isNew = mSharedPrefs.getString("LOGIN_TYPE", "0");
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            if (!oldUsername.equals(username) || !oldSessionId.equals(sessionId)) {
                editor.putString("XMPP_USERNAME", username);
                editor.putString("XMPP_PASSWORD", sessionId);
            }

            if (!"1".equals(isNew)) {
                editor.putString("LOGIN_TYPE", "1");
            }
            editor.commit();
            result = true;
        }
        
        return result;
    }
    
    /**
     * Restores the first-start account state written by savePushClientInfo, after which hasAccount
     * returns false.
     */
    protected void resetAccount() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString("LOGIN_TYPE", "0");
        editor.putString("XMPP_USERNAME", "");
        editor.putString("XMPP_PASSWORD", "");
        editor.commit();
    }

    /**
     * Unlike sendCommand(Intent), this broadcasts the command as an action limited to this app's
     * package; a null or empty command is ignored.
     */
    protected void sendCommand(String command) {
        Logger.info("NotificationService  sendCommand()-->command = " + command);
        if(!TextUtils.isEmpty(command)) {
            Intent i = new Intent(command);
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }
    }
    
    /**
     * Defaults to true when the asset has no entry.
     */
    protected boolean allowLoginIndependently() {
    	return AssetsUtil.getBoolean("ALLOW_PUSH_ONLINE_FOREVER", true);
    }
    
    /**
     * An account exists only when LOGIN_TYPE is "1" and both the stored username and session id
     * are non-empty.
     */
    protected boolean hasAccount() {
    	String isRegisted = mSharedPrefs.getString("LOGIN_TYPE", "0");
    	String username = mSharedPrefs.getString("XMPP_USERNAME", "");
    	String sessionId = mSharedPrefs.getString("XMPP_PASSWORD", "");
    	return ("1".equals(isRegisted) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(sessionId));
    }
    
    protected void initialize() {
    	// The keepalive starts from the asset value, not from the stored HB_INTERVAL;
    	// tuneKeepalive changes it later.
    	SmackConfiguration.setKeepAliveInterval(AssetsUtil.getInt("KEEP_ALIVE_INTERVAL", Constants.DEFAULT_KEEP_ALIVE));
        // The two push receivers are registered as not exported, so other apps cannot send to
        // them; the connectivity receiver listens for system network changes.
        registerPushInternalReceiver();
        registerDiagnosisReceiver();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    /**
     * Each receiver must be registered when this runs, since unregisterReceiver throws
     * IllegalArgumentException for one that is not.
     */
    private void uninitialize() {
        unregisterPushInternalReceiver();
        unregisterDiagnosisReceiver();
        unregisterReceiver(mConnectivityReceiver);
        
        cancelHeatBeat(); 
        cancelStudyHearBeat();
    }
    
    private void registerPushInternalReceiver() {
    	IntentFilter filter = new IntentFilter("com.coolpush.sdk.action.PUSHCMD");
    	registerReceiver(mPushInternalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterPushInternalReceiver() {
    	unregisterReceiver(mPushInternalReceiver);
    }
    
    private void registerDiagnosisReceiver() {
        IntentFilter diagnoisFilter = new IntentFilter();
        diagnoisFilter.addAction("com.coolpush.sdk.action.DIAGNOSIS_REPORT");
        diagnoisFilter.addAction("com.coolpush.sdk.action.DIAGNOSIS_NOTIFICATION");
        diagnoisFilter.addAction("com.coolpush.sdk.action.DIAGNOSIS_LAUNCH");
        registerReceiver(mDiagnosisReceiver, diagnoisFilter, Context.RECEIVER_NOT_EXPORTED);
    }
    
    private void unregisterDiagnosisReceiver() {
        unregisterReceiver(mDiagnosisReceiver);
    }
    
    public static NotificationService getInstance() {
        return mInstance;
    }

    /**
     * Posts the intent to the command thread as message 11000 with the intent as obj, so commands
     * are handled one at a time off the main thread.
     */
    private void sendCommand(Intent intent) {
        if ((intent != null) && (commandHandler != null)) {
            Message msg = commandHandler.obtainMessage();
            msg.what = 11000;
            msg.obj = intent;
            msg.sendToTarget();
        }
    }

    /**
     * Guards submissions to the service's executor.
     */
    public class TaskSubmitter {
        final NotificationService mNotificationService;

        public TaskSubmitter(NotificationService notificationService) {
            mNotificationService = notificationService;
        }

        /**
         * Returns null instead of a Future when the task is null or the executor is shut down or
         * terminated, so callers must allow for null.
         */
        public Future submit(Runnable task) {
            Future result = null;
            if ((!mNotificationService.getExecutorService().isTerminated())
                    && (!mNotificationService.getExecutorService().isShutdown()) && task != null) {
                result = mNotificationService.getExecutorService().submit(task);
            }
            return result;
        }
    }
}
