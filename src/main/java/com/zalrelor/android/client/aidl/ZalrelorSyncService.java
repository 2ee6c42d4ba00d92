package com.zalrelor.android.client.aidl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.account.user.data.SimInfoManager;
import com.android.account.user.data.UserInfoStorage;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.sync.MonitorStrategy;
import com.zalrelor.android.client.sync.MonitorWraper;
import com.zalrelor.android.client.sync.PrivatePswUploader;
import com.zalrelor.android.client.sync.PushInfoUploader;
import com.zalrelor.android.client.sync.ServiceKiller;
import com.zalrelor.android.client.sync.SyncExecutorManager;
import com.zalrelor.android.client.sync.SyncInitializer;
import com.zalrelor.android.apk.AppAutoSync;
import com.zalrelor.android.common.analytic.bean.BaseUserInfo;
import com.zalrelor.android.sync.casi.Analytic;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.common.utils.TelephoneManagerAdapter;
import com.zalrelor.android.sync.sms.SmsSendAgent;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.gallavio.android.daemon.RunNoThrowable;
import com.gallavio.sync.phonesetting.controller.PhoneSettingController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ZalrelorSyncService extends Service
{
  private static final String TAG = "ZalrelorSyncService";
  private MonitorWraper mMonitorWraper;

  public IBinder onBind(Intent intent)
  {
    Log.i("ZalrelorSyncService", "--------------------onBind--------------------");
    return SyncInitializer.geSyncRemoteAgent();
  }

  public boolean onUnbind(Intent intent)
  {
    Log.i("ZalrelorSyncService", "--------------------onUnbind--------------------");
    return super.onUnbind(intent);
  }

  public void onCreate()
  {
    super.onCreate();

    Log.i("ZalrelorSyncService", "--------------------onCreate--------------------");

    if (!ApkInfoUtil.checkServiceIsRunning(getApplicationContext(), "com.gallavio.android.daemon.ZalrelorAutoSyncDaemon"))
    {
      if (this.mMonitorWraper == null) {
        this.mMonitorWraper = new MonitorWraper();
      }
      this.mMonitorWraper.startMoitor(getApplicationContext());
    }
  }

  public void onDestroy()
  {
    Log.i("ZalrelorSyncService", "--------------------onDestroy--------------------");
    super.onDestroy();
  }

  public int onStartCommand(final Intent intent, int flags, int startId)
  {
    Log.i("ZalrelorSyncService", "--------------------onStartCommand--------------------" + (intent != null ? intent.getAction() : "intent == null"));
    process(intent, flags, startId);
    return super.onStartCommand(intent, flags, startId);
  }

  private void process(final Intent intent, int flags, int startId) {
    if (intent != null) {
      if ("com.zalrelor.sync.uac.LOGIN".equalsIgnoreCase(intent.getAction())) {
        new Thread(new RunNoThrowable() {
          public void rundo() {
            String serverId = intent.getStringExtra("Uid");
            String sessionId = intent.getStringExtra("Sid");
            if ((serverId == null) || (serverId.equals("")) || (sessionId == null) || (sessionId.equals(""))) {
              return;
            }
            checkToClearData(serverId);
            HashMap userInfos = new HashMap();
            userInfos.put("serverId", serverId);
            userInfos.put("sessionId", sessionId);
            UserInfoStorage.getInstance().saveUserInfo(ZalrelorSyncService.this.getApplicationContext(), userInfos);
            ZalrelorSyncService.this.startSimChange();
            PrivatePswUploader.getInstance(ZalrelorSyncService.this.getApplicationContext()).uploadPrivatePsw(serverId);
          }
        }).start();
      } else if ("com.zalrelor.sync.uac.LOGOUT".equalsIgnoreCase(intent.getAction())) {
        new Thread(new RunNoThrowable() {
          public void rundo() {
            PrivatePswUploader.getInstance(ZalrelorSyncService.this.getApplicationContext()).resetData();
            ServiceKiller.getInstance().killService();
          }
        }).start();
      } else if (!"com.zalrelor.sync.umg.LOGIN".equalsIgnoreCase(intent.getAction())) {
        if ("com.zalrelor.android.sync.SimChanged".equalsIgnoreCase(intent.getAction())) {
          startSimChange();
        } else if ("com.zalrelor.android.sync.DATA_CHANGED".equals(intent.getAction())) {
          if (isUserAllowed())
            startSyncByPushOrDataChanged(intent.getStringExtra("source"), 0L, 3);
          else
            com.zalrelor.android.common.log.Log.error("ZalrelorSyncService", "***data changed , user not allowed***");
        }
        else if ("com.zalrelor.android.sync.NETWORK_CHANGED".equals(intent.getAction())) {
          PowerManager powerManager = (PowerManager)getSystemService("power");
          if ((!NetworkInfoUtil.isAvalible(getApplicationContext())) || (powerManager == null) || (!powerManager.isScreenOn()))
            ServiceKiller.getInstance().killService();
          else if (UserInfoStorage.getInstance().isLoggedIn(getApplicationContext())) {
            if (isUserAllowed()) {
              startSyncByNetworkChanged();
              PrivatePswUploader.getInstance(getApplicationContext()).uploadPrivatePsw();
            } else {
              com.zalrelor.android.common.log.Log.error("ZalrelorSyncService", "***network changed changed ,  user not allowed***");
            }
          }
        }
        else if ("com.android.coolpush.sdk.action.20601".equals(intent.getAction()))
          platFormPushProcess(intent);
        else if ("org.coolpadpn.client.PUSH_NOTIFICATION.3.0".equals(intent.getAction()))
          pushProcess(intent.getStringExtra("NOTIFICATION_MESSAGETYPE"), intent.getStringExtra("NOTIFICATION_CONTENT"), intent);
        else if ("com.zalrelor.android.sync.wizard".equalsIgnoreCase(intent.getAction()))
          wizardActionProcess(intent);
        else if ("com.zalrelor.android.sync.SHOW_NOTIFICATION".equalsIgnoreCase(intent.getAction()))
          showNotification(intent.getIntExtra("key_show_notification", 0));
        else if ("com.zenlalio.android.privatemode.PRIVATE_MODE_CHANGED".equalsIgnoreCase(intent.getAction()))
          PrivatePswUploader.getInstance(getApplicationContext()).uploadPrivatePsw();
        else
          ServiceKiller.getInstance().killService();
      }
    }
    else ServiceKiller.getInstance().killService();
  }

  private void showNotification(int notificationId)
  {
    int realNotificationId = notificationId;
    if (realNotificationId == 0) return;
    try {
      NotificationManager notificationManager = (NotificationManager)getSystemService("notification");
      Intent notificationIntent = new Intent(getNotificationAction(realNotificationId));
      notificationIntent.putExtra("from", "relogin_notification");
      // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
      notificationIntent.setFlags(805306368);
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
      Notification notification = new Notification();
      // FLAG_AUTO_CANCEL
      notification.flags = 16;

      // DEFAULT_SOUND
      notification.defaults = 1;
      notification.icon = ResUtil.getResIdByFullName(getApplicationContext(), "R.drawable.zalrelor_notification_icon");
      notification.setLatestEventInfo(getApplicationContext(), getNotificationTitle(realNotificationId), getNotificationContent(realNotificationId), contentIntent);
      notificationManager.notify(realNotificationId, notification);
    }
    catch (Exception e) {
      Log.e("ZalrelorSyncService", "showNotification", e);
    }
  }

  private String getNotificationTitle(int notificationId) {
    switch (notificationId) {
    case 6000:
      return ResUtil.getStringByName(getApplicationContext(), "R.string.zalrelor_app_name");
    }
    throw new IllegalArgumentException("getNotificationTitle params error " + notificationId);
  }

  private String getNotificationContent(int notificationId)
  {
    switch (notificationId)
    {
    case 6000:
      return ResUtil.getStringByName(getApplicationContext(), "R.string.zalrelor_click_to_relogin");
    }
    throw new IllegalArgumentException("getNotificationContent params error " + notificationId);
  }

  private String getNotificationAction(int notificationId)
  {
    switch (notificationId) {
    case 6000:
      return "android.intent.action.zalrelor.sync.launch";
    }
    throw new IllegalArgumentException("getNotificationAction params error " + notificationId);
  }

  final void checkToClearData(String newServerId) {
    try {
      String serverId = SyncAgent.getInstance(this.getApplicationContext()).getUserId();
      if (!serverId.equals(newServerId))
        UserInfoStorage.getInstance().clearUserInfo(this.getApplicationContext());
    }
    catch (Exception e) {
      com.zalrelor.android.common.log.Log.error("ZalrelorSyncService", "RemoteException ", e);
    }
  }

  private void wizardActionProcess(final Intent intent) {
    SyncExecutorManager.getInstance().getSyncExecutor("bizs").schedule(new RunNoThrowable() {
      public void rundo() {
        Process.setThreadPriority(10);
        if (intent == null) {
          Log.e("ZalrelorSyncService", "wizardActionProcess intent == null");
          return;
        }
        Boolean contactSwitch = Boolean.valueOf(intent.getBooleanExtra("contacts", false));
        Boolean calendarSwitch = Boolean.valueOf(intent.getBooleanExtra("calendar", false));
        Boolean noteSwitch = Boolean.valueOf(intent.getBooleanExtra("note", false));
        Boolean bookmarkSwitch = Boolean.valueOf(intent.getBooleanExtra("bookmark", false));
        Boolean photoSwitch = Boolean.valueOf(intent.getBooleanExtra("photo", false));
        Log.i("ZalrelorSyncService", new StringBuilder().append("contactSwitch: ").append(contactSwitch).append(" calendarSwitch: ").append(calendarSwitch).append(" noteSwitch: ").append(noteSwitch).append(" bookmarkSwitch: ").append(bookmarkSwitch).append(" photoSwitch: ").append(photoSwitch).toString());
        SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setAutoSyncSwitch("contacts", contactSwitch);
        SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setAutoSyncSwitch("calendar", calendarSwitch);
        SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setAutoSyncSwitch("note", noteSwitch);
        SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setAutoSyncSwitch("bookmark", bookmarkSwitch);
        SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setAutoSyncSwitch("photo", photoSwitch);
        SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setSyncInWifiSwitch("photo", photoSwitch);

        Zalrelor2 mZalrelor = Zalrelor2.get(ZalrelorSyncService.this.getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");

        Bundle bundle = mZalrelor.getDefaultAccount(ZalrelorSyncService.this.getApplicationContext(), null, null, null)
          .getResult();
        if (bundle != null) {
          String uid = bundle.getString("uid");
          SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setUserId(uid);
        }

        bundle = mZalrelor.getTKTCached(ZalrelorSyncService.this.getApplicationContext(), null, null, null)
          .getResult();
        if (bundle != null) {
          String sessionId = bundle.getString("tkt");
          Log.i("ZalrelorSyncService", "sessionId : " + (sessionId == null ? "null" : "***"));
          SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).setSessionId(sessionId);
        }
        if (contactSwitch.booleanValue()) SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).synchronize("contacts", 5, 0, 0L);

        if (calendarSwitch.booleanValue()) SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).synchronize("calendar", 5, 0, 0L);

        if (noteSwitch.booleanValue()) SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).synchronize("note", 5, 0, 0L);

        if (bookmarkSwitch.booleanValue()) SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).synchronize("bookmark", 5, 0, 0L);

        if (photoSwitch.booleanValue()) SyncAgent.getInstance(ZalrelorSyncService.this.getApplicationContext()).synchronize("photo", 5, 1, 0L);
      }
    }
    , 0L, TimeUnit.MILLISECONDS);
  }

  private boolean startSyncByPushOrDataChanged(String syncSource, long delayTime, int triggerType)
  {
    if ("cooltvphoto".equals(syncSource)) {
      sendCoolTvBroadcast();
      ServiceKiller.getInstance().killService();
    } else if ("apk".equalsIgnoreCase(syncSource)) checkAppSync(syncSource, this.getApplicationContext(), delayTime, triggerType);
    else {
      checkToSync(syncSource, this.getApplicationContext(), delayTime, triggerType);
    }
    return true;
  }

  private void startSyncByNetworkChanged()
  {
    SyncExecutorManager.getInstance().getSyncExecutor("bizs").schedule(new RunNoThrowable() {
      public void rundo() {
        Process.setThreadPriority(10);
        try {
          Analytic.getInstance().getDotStatistics(ZalrelorSyncService.this.getApplicationContext()).uploadStatisticsFile();
        } catch (Exception e) {
          Log.e("ZalrelorSyncService", "checkToUploadDot,  e: ", e);
        }

        MonitorStrategy strategy = new MonitorStrategy();
        try {
          List<SyncSourceSnapshot> sourceSnapshots = SyncInitializer.getSyncConfigurer().getSyncSourceSnapshots();
          if (sourceSnapshots != null) {
            for (SyncSourceSnapshot sourceSnapshot : sourceSnapshots) {
              strategy.monitor(ZalrelorSyncService.this.getApplicationContext(), sourceSnapshot.getSourceName(), 0L, 7);
            }
          }

          // automatic backup over Wi-Fi, at most once an hour
          if ((PhoneSettingController.getInstance().getAutoBackupSwitch()) && (NetworkInfoUtil.isWiFiConnected(ZalrelorSyncService.this.getApplicationContext())) && (System.currentTimeMillis() - PhoneSettingController.getInstance().getLastBackupTime() > 3600000L)) {
            PhoneSettingController.getInstance().backup(ZalrelorSyncService.this.getApplicationContext());
          }
        }
        catch (Exception e) {
          Log.e("ZalrelorSyncService", "checkToSyncEx, monitor e: ", e);
        }
      }
    }
    , 0L, TimeUnit.MILLISECONDS);
  }

  private void checkToSync(final String syncSoruce, final Context context, final long delayTime, final int triggerType)
  {
    SyncExecutorManager.getInstance().getSyncExecutor("bizs").schedule(new RunNoThrowable() {
      public void rundo() {
        Process.setThreadPriority(10);
        MonitorStrategy strategy = new MonitorStrategy();
        strategy.monitor(context, syncSoruce, delayTime, triggerType);
      }
    }
    , 0L, TimeUnit.MILLISECONDS);
  }

  private void checkAppSync(final String syncSoruce, Context context, final long delayTime, final int triggerType) {
    new Thread(new RunNoThrowable() {
      public void rundo() {
        AppAutoSync appAutoSync = new AppAutoSync();
        appAutoSync.autoSync(ZalrelorSyncService.this.getApplicationContext());
      }
    }).start();
  }

  private void platFormPushProcess(final Intent intent)
  {
    SyncExecutorManager.getInstance().getSyncExecutor("bizs").schedule(new RunNoThrowable() {
      public void rundo() {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
          switch (bundle.getInt("action"))
          {
          case 10001:
            Log.i("ZalrelorSyncService", " push id: " + bundle.getString("pushId"));
            byte[] payload = bundle.getByteArray("payload");
            String jsonShouldBePayload = new String(payload);
            String[] items = getContentInfo(jsonShouldBePayload);
            if ((items != null) && (items.length == 2))
              ZalrelorSyncService.this.pushProcess(items[0], items[1], intent);
            else
              Log.e("ZalrelorSyncService", "payload is: " + jsonShouldBePayload);
            break;
          case 10002:
            String clientId = bundle.getString("clientId");
            Log.i("ZalrelorSyncService", "client id: " + clientId);
            PushInfoUploader.getInstance(ZalrelorSyncService.this.getApplicationContext()).uploadAsync(new PushInfoUploader.ClientIdUploadInterface()
            {
              public void onUpload(int code)
              {
              }
            }, clientId);
          }
      }
    }
    , 0L, TimeUnit.MILLISECONDS);
  }

  final void pushProcess(String messagetype, String payload, Intent intent)
  {
    if ("SYNC".equalsIgnoreCase(messagetype)) {
      String source = getSyncSourceName(payload);
      source = pushSource2RealSouce(source);
      startSyncByPushOrDataChanged(source, 0L, 2);
    } else if ("FORCE_SYNC".equalsIgnoreCase(messagetype)) {
      Zalrelor2 mZalrelor = Zalrelor2.get(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");

      Bundle bundle = mZalrelor.getDefaultAccount(getApplicationContext(), null, null, null)
        .getResult();
      if (bundle != null) {
        String uid = bundle.getString("uid");
        SyncAgent.getInstance(getApplicationContext()).setUserId(uid);
      }
      bundle = mZalrelor.getTKTCached(getApplicationContext(), null, null, null)
        .getResult();
      if (bundle != null) {
        String sessionId = bundle.getString("tkt");
        Log.i("ZalrelorSyncService", "sessionId : " + (sessionId == null ? "null" : "***"));
        SyncAgent.getInstance(getApplicationContext()).setSessionId(sessionId);
      }
      startSyncByPushOrDataChanged(pushSource2RealSouce(payload), 0L, 5);
    } else if ((messagetype.contains("FEEDBACK")) && (!messagetype.equalsIgnoreCase("FEEDBACK"))) {
      BaseUserInfo userInfo = new BaseUserInfo();
      userInfo.LoginAccount = UserInfoStorage.getInstance().getUserInfo(getApplicationContext(), "userName", "");
      userInfo.userBindTel = UserInfoStorage.getInstance().getUserInfo(getApplicationContext(), "bindTel", "");
      userInfo.userBindEmail = UserInfoStorage.getInstance().getUserInfo(getApplicationContext(), "bindEmail", "");
      userInfo.userId = UserInfoStorage.getInstance().getUserInfo(getApplicationContext(), "serverId", "");
      userInfo.userNickName = UserInfoStorage.getInstance().getUserInfo(getApplicationContext(), "nickname", "");
      Analytic.getInstance().getCustomer(getApplicationContext(), userInfo).feedbackPassive(intent);
    } else if ("REPLY".equalsIgnoreCase(messagetype)) {
      startReply(payload);
    } else if ("SEND".equalsIgnoreCase(messagetype)) {
      sendMsg(messagetype, payload);
    } else if (("remind".equalsIgnoreCase(messagetype)) || ("tray".equalsIgnoreCase(messagetype)) || ("screen".equalsIgnoreCase(messagetype)) || ((messagetype != null) && ((messagetype.contains("SHARE")) || (messagetype.contains("USERRELATION")))))
    {
      return;
    }
    else {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        Log.i("ZalrelorSyncService", " push id: " + bundle.getString("pushId"));
      }
      Log.e("ZalrelorSyncService", "PUSH messagetype is : " + messagetype);
    }
  }

  private void sendMsg(String messagetype, String payload)
  {
    if (payload == null) {
      Log.i("ZalrelorSyncService", "sendMsg intent is null ");
      return;
    }
    new SmsSendAgent(getApplicationContext(), SyncExecutorManager.getInstance().getSyncExecutor("bizs")).send(payload);
  }

  private void startReply(String payload) {
    try {
      NotificationManager notificationManager = (NotificationManager)getSystemService("notification");
      Uri uri = Uri.parse(payload);
      Intent notificationIntent = new Intent("android.intent.action.VIEW", uri);
      notificationIntent.setFlags(805306368);
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
      Notification notification = new Notification();
      notification.flags = 16;

      notification.defaults = 1;
      notification.icon = ResUtil.getResIdByFullName(getApplicationContext(), "R.drawable.zalrelor_notification_icon");
      notification.setLatestEventInfo(getApplicationContext(), ResUtil.getStringByName(getApplicationContext(), "R.string.zalrelor_reply"), ResUtil.getStringByName(getApplicationContext(), "R.string.zalrelor_feedback_has_reply"), contentIntent);

      int i = 2015;
      notificationManager.notify(i, notification);
    } catch (Exception e) {
      Log.e("ZalrelorSyncService", "startReply", e);
    }
  }

  private String pushSource2RealSouce(String pushSource) {
    if ("Contact".equalsIgnoreCase(pushSource))
      pushSource = "contacts";
    else if ("Cgroup".equalsIgnoreCase(pushSource))
      pushSource = "contacts";
    else if ("Calendar".equalsIgnoreCase(pushSource))
      pushSource = "calendar";
    else if ("SMS".equalsIgnoreCase(pushSource))
      pushSource = "sms";
    else if ("calls".equalsIgnoreCase(pushSource))
      pushSource = "calllog";
    else if ("NOTE".equalsIgnoreCase(pushSource))
      pushSource = "note";
    else if ("BOOKMARK".equalsIgnoreCase(pushSource))
      pushSource = "bookmark";
    else if ("PHOTO".equalsIgnoreCase(pushSource))
      pushSource = "photo";
    else if ("COOLTVPHOTO".equalsIgnoreCase(pushSource))
      pushSource = "cooltvphoto";
    else {
      Log.e("ZalrelorSyncService", "the pushSource is unrecognized, pushSouce: " + pushSource);
    }
    return pushSource;
  }

  final String[] getContentInfo(String jsonStr) {
    try {
      JSONObject jObject = new JSONObject(jsonStr);
      return new String[] { jObject.getString("bizName"), jObject.getString("bizContent") };
    } catch (Exception e) {
      Log.e("ZalrelorSyncService", "getContentInfo Exception : " + jsonStr, e);
    }return null;
  }

  private String getSyncSourceName(String jsonStr) {
    String syncSouce = "";
    try {
      JSONObject jObject = new JSONObject(jsonStr);
      syncSouce = jObject.getString("content");
    } catch (Exception e) {
      Log.e("ZalrelorSyncService", "getSyncSourceName Exception : " + jsonStr, e);
    }return syncSouce;
  }

  private void sendCoolTvBroadcast() {
    Intent intent = new Intent();
    intent.setAction("com.zalrelor.android.sync.cooltv.picsync");
    intent.setPackage("com.android.coolwind");
    startService(intent);
  }

  final void startSimChange() {
    Log.i("ZalrelorSyncService", "--startSimChange--");
    new Thread(new RunNoThrowable() {
      public void rundo() {
        Process.setThreadPriority(10);

        if (UserInfoStorage.getInstance().isLoggedIn(ZalrelorSyncService.this.getApplicationContext())) {
          String sim1 = "";
          String sim2 = "";
          if (TelephoneManagerAdapter.isNativePlatformPhone()) {
            sim1 = TelephoneManagerAdapter.getInstance().gSimCard1Info(ZalrelorSyncService.this.getApplicationContext());
            sim2 = TelephoneManagerAdapter.getInstance().gSimCard2Info(ZalrelorSyncService.this.getApplicationContext());
          } else {
            TelephonyManager telephonyManager = (TelephonyManager)ZalrelorSyncService.this.getApplicationContext().getSystemService("phone");
            sim1 = telephonyManager.getSimSerialNumber();
          }
          List<String> sims = new ArrayList();
          sims.add(sim1);
          sims.add(sim2);
          SimInfoManager.getInstance(ZalrelorSyncService.this.getApplicationContext()).saveSimCards(sims);
          SimInfoManager.getInstance(ZalrelorSyncService.this.getApplicationContext()).setSimChecked(true);
        }
      }
    }).start();
  }

  private boolean isUserAllowed() {
    return !"FALSE".equalsIgnoreCase(SyncAgent.getInstance(this.getApplicationContext()).getUserConfigurerValue("ALL_ALLOW_FLAG", "FALSE"));
  }
}
