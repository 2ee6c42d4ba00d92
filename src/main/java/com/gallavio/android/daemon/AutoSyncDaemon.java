/*
 * Runs a started, unbound Android service that keeps automatic sync alive in the background,
 * driven by intents and by messages on a main-thread handler. onCreate builds the handler, one
 * single-thread scheduled executor and the helpers, then starts the periodic alarmer. Each intent
 * action in handleCommand becomes a task on that executor, so the tasks run one at a time, off the
 * main thread. The tasks start, restart or destroy the scheduler and register push, based on
 * whether the network is up and whether the stored session and server id are non-empty. The
 * alarmer and scheduler report back through the static handler, and THandler turns their messages
 * into notifications or outgoing intents.
 */
package com.gallavio.android.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.biz.UpgradeInformation;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.view.biz.ZalrelorNotification;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 自动同步后台服务,负责所有和自动同步相关的后台服务，包括:
 * 负责提供定时器服务
 * 负责提供同步调度服务，由同步调度器的启动与销毁完成
 * 负责提供互联网推送服务，即在互联网状态发生变化时注册或者注销联网推送服务
 * 负责其它提供和自动同步相关的后台服务
 */
public class AutoSyncDaemon extends Service implements ServiceContext {

    /**
     * Actions of the intents that THandler sends to this app's own package when the scheduler
     * reports a data change or when network state changes.
     */
    private static final String ACTION_DATACHANGED = "com.zalrelor.android.sync.DATA_CHANGED";
    private static final String ACTION_NETWORKCHANGED = "com.zalrelor.android.sync.NETWORK_CHANGED";

    private static final String TAG = "AutoSyncDaemon";

    // 消息类型
    private static final int MSG_ALARM_SYNC = 1;
    /**
     * Message codes passed to the alarmer and the scheduler, so that THandler can tell their
     * messages apart; network changes are posted from this class.
     */
    private static final int MSG_ALERT_DATACHANGED = 2;
    private static final int MSG_ALERT_NETWORKCHANGED = 3;

    // 供各服务注册Message时用的静态handler
    public static Handler handler = null;

    // 服务中使用的executor
    private ScheduledExecutorService executor = null;

    // 互联网状态
    private NetworkInfoImpl networkInfo = null;

    // 登陆用户的信息
    UserInfoPreferences userInfo = null;

    // 定时通知
    private SyncAlarmer syncAlarmer = null;

    // 自动同步调度器
    private AutoSyncScheduler autoSyncScheduler = null;

    // 推送代理，负责注册和注销互联网服务
    private PushBootstrap pushBootstrap = null;

    // 是否已启动的标识，防止重复启动
    private boolean started = false;

    /**
     * 服务创建
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LOG.init(getApplicationContext());
        int pid = android.os.Process.myPid();
        // Start time, so the log can show how long init took.
        long start = System.currentTimeMillis();
        LOG.d(TAG, "[pid:" + pid + "] service on create");

        // 启动后台服务
        init();

        long time = System.currentTimeMillis() - start;
        LOG.i(TAG, "[pid:" + pid + "] service on create, time:" + time + "MS");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; this text is only
        // for the log, and handleCommand treats a null intent as an unknown action.
        String action = intent == null ? "onStartCommand unknown action" : intent.getAction();
        long start = System.currentTimeMillis();
        int pid = android.os.Process.myPid();
        LOG.d(TAG, "[pid:" + pid + "][action:" + action + "] service on start command");

        // 各种情况的条件汇总，进行整合处理
        handleCommand(intent);

        long takeTime = System.currentTimeMillis() - start;
        // Work over 10 ms on the main thread is logged as a warning, anything faster only at debug
        // level.
        if (takeTime >= 10) {
            LOG.w(TAG, "[pid:" + pid + "][action:" + action + "] service on start command, time:"
                    + (System.currentTimeMillis() - start) + "MS");
        } else {
            LOG.d(TAG, "[pid:" + pid + "][action:" + action + "] service on start command, time:"
                    + (System.currentTimeMillis() - start) + "MS");
        }

        // START_STICKY asks the system to recreate the service after it is killed; the null intent
        // that follows lands in handleCommand's fallback branch, which restarts sync.
        return START_STICKY;
    }

    /**
     * 不支持绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is reached only through
        // startService intents.
        return null;
    }

    /**
     * 服务销毁时的处理
     */
    @Override
    public void onDestroy() {
        long start = System.currentTimeMillis();
        int pid = android.os.Process.myPid();
        // uninit runs before super.onDestroy, so the scheduler is torn down and the executor
        // stopped while the service is still valid.
        uninit();
        long time = System.currentTimeMillis() - start;
        LOG.i(TAG, "[pid:" + pid + "] service on destroy, time:" + time + "MS");

        super.onDestroy();
    }

    /**
     * 初始化后台服务
     *
     * @return
     */
    private boolean init() {
        // Order matters: the alarmer built in startSyncAlarmer takes handler and executor, so both
        // must exist first. THandler is created on the main thread, so its messages are handled on
        // the main looper.
        handler = new THandler(this);
        executor = Executors.newSingleThreadScheduledExecutor();
        networkInfo = new NetworkInfoImpl(this);
        // Login state is read from the preferences named "userinfo" by isLogin and
        // tryRegisterNotification.
        userInfo = new UserInfoPreferences(this, "userinfo");
        pushBootstrap = new PushBootstrap(this);
        return startSyncAlarmer();
    }

    /**
     * 空间回收工作
     */
    private void uninit() {
        // Clearing started lets a later startAutoSyncService run its one-time startup task again.
        started = false;

        // 终止同步调度器
        destroyAutoSyncScheduler();

        if (executor != null) {
            // shutdownNow drops pending delayed tasks, such as the 10-second network check or the
            // 30-second boot start; after this, schedule refuses new tasks.
            executor.shutdownNow();
            executor = null;
        }

        // The static handler is cleared so that it does not outlive the service.
        handler = null;
        syncAlarmer = null;
        networkInfo = null;
        userInfo = null;
        pushBootstrap = null;
    }

    /**
     * 处理消息
     *
     * @param intent
     * @return true: 消息已被处理成功
     */
    private boolean handleCommand(final Intent intent) {
        // Each branch only builds a task and hands it to schedule, so onStartCommand returns
        // quickly; the actual work runs later on the executor thread.
        String action = (intent == null ? "unknown" : intent.getAction());

        // 注册下次同步
        if ("com.zalrelor.android.sync.REGISTER_NEXT_SYNC".equals(action)) {

            // 取同步源
            final String source = intent.getStringExtra("source");

            // Log prefix that lets all lines of one request be matched in the log.
            final String prefix = "[action:" + action + "][source:" + source + "]";
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    try {
                        LOG.i(TAG, prefix + " start scheduler and register next sync");

                        // 启动调度器(已启动无影响，否则创建)
                        startAutoSyncScheduler();

                        // 注册下次同步
                        autoSyncScheduler.registerTimer(source);
                    } catch (Exception e) {
                        LOG.e(TAG, prefix + " register next sync exception", e);
                    }
                }

            };
            // Zero delay: the task still waits behind any task already running on the single
            // executor thread.
            schedule(task, 0, TimeUnit.SECONDS);
        }
        // 注册实时同步
        else if ("com.zalrelor.android.sync.REGISTER_REALTIME_SYNC".equals(action)) {
            // 取同步源
            final String source = intent.getStringExtra("source");
            // When the sender gives no "delays" extra, 5 is passed on to registerObserver.
            final long delays = intent.getLongExtra("delays", 5);

            final String prefix = "[action:" + action + "][source:" + source + "]"
                    + "[delays:" + delays + "]";
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    try {
                        LOG.i(TAG, prefix + " start scheduler and register real-time sync");

                        // 启动调度器(已启动无影响，否则创建)
                        startAutoSyncScheduler();

                        // 注册实时同步
                        autoSyncScheduler.registerObserver(source, delays, false);
                    } catch (Exception e) {
                        LOG.e(TAG, prefix + " register real-time sync exception", e);
                    }
                }
            };
            schedule(task, 0, TimeUnit.SECONDS);
        }
        // 注销实时同步
        else if ("com.zalrelor.android.sync.UNREGISTER_REALTIME_SYNC".equals(action)) {
            // 取同步源
            final String source = intent.getStringExtra("source");
            final String prefix = "[action:" + action + "][source:" + source + "]";
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    // Unregistering only affects a running scheduler; unlike registration, it
                    // never creates one, so with no scheduler the request is only logged.
                    if (autoSyncScheduler != null) {
                        LOG.i(TAG, prefix + " scheduler started, unregister real-time sync");
                        try {
                            autoSyncScheduler.unregisterObserver(source);
                        } catch (Exception e) {
                            LOG.e(TAG, prefix + " unregister real-time sync exception", e);
                        }
                    } else {
                        LOG.d(TAG, prefix + " scheduler absent, don't unregister real-time sync");
                    }
                }
            };
            schedule(task, 0, TimeUnit.SECONDS);
        }
        // 实时同步静默设置
        else if ("com.zalrelor.android.sync.SILENCE_REALTIME_SYNC".equals(action)) {
            // 取同步源
            final String source = intent.getStringExtra("source");
            // A missing "silent" extra counts as true, so an intent with only a source silences
            // it.
            final boolean silent = intent.getBooleanExtra("silent", true);
            final String prefix = "[action:" + action + "][source:" + source + "]"
                    + "[silent:" + silent + "]";
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    if (autoSyncScheduler != null) {
                        LOG.i(TAG, prefix + " scheduler started, silence real-time sync");
                        try {
                            autoSyncScheduler.setObserverSilent(source, silent);
                        } catch (Exception e) {
                            LOG.e(TAG, prefix + " silence real-time sync exception", e);
                        }
                    } else {
                        LOG.d(TAG, prefix + " scheduler absent, don't silence real-time sync");
                    }
                }
            };
            schedule(task, 0, TimeUnit.SECONDS);
        }
        // 用户登陆
        else if ("com.zalrelor.android.sync.LOGON".equals(action)) {
            final String userId = intent.getStringExtra("userId");
            final String sessionId = intent.getStringExtra("sessionId");

            final String prefix = "[action:" + action + "][userId:" + userId + "]";

            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    // 注册互联网消息通知服务
                    LOG.i(TAG, prefix + " register notification");
                    // Uses the user id and session id from the intent, not those stored in
                    // preferences, and does not check isLogin first.
                    pushBootstrap.registerNotification(userId, sessionId);

                    // 网络可用时, 重启调度器
                    if (isNetworkAvailable()) {
                        LOG.i(TAG, prefix + "[network available] restart scheduler");
                        // Destroy then start gives a fresh scheduler for the newly logged-in user;
                        // with no network, the scheduler is left as it was.
                        destroyAutoSyncScheduler();
                        startAutoSyncScheduler();
                    }
                }
            };
            schedule(task, 0, TimeUnit.SECONDS);
        }
        // 用户注销
        else if ("com.zalrelor.android.sync.LOGOFF".equals(action)) {
            // 取用户名和SessionID
            final String userId = intent.getStringExtra("userId");
            final String sessionId = intent.getStringExtra("sessionId");

            final String prefix = "[action:" + action + "][userId:" + userId + "]";
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    // 注销互联网消息通知服务
                    LOG.i(TAG, prefix + " unregister notification and destroy scheduler");
                    // After logoff the scheduler is gone until a later logon, configuration change
                    // or network change starts it again.
                    pushBootstrap.unregisterNotification(userId, sessionId);

                    // 终止调度器
                    destroyAutoSyncScheduler();
                }
            };
            schedule(task, 0, TimeUnit.SECONDS);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // For this broadcast the data string has the form "package:<name>", so it is compared
            // with "package:" plus this app's package name; broadcasts about other packages do
            // nothing.
            final String packageReplaced = intent.getDataString();
            final String packageName = getPackageName();
            final String prefix = "[action:" + action + "][packageName:" + packageName
                    + "][packageReplaced:" + packageReplaced + "]";
            // 本应用被替换时，先升级配置，再启动服务
            if (packageReplaced != null && packageReplaced.equals("package:" + packageName)) {
                RunNoThrowable task = new RunNoThrowable() {
                    @Override
                    public void rundo() {
                        try {
                            long start = System.currentTimeMillis();
                            LOG.d(TAG, prefix + " upgrade configuration");
                            // 更新配置
                            UpgradeInformation upgradeInformation = new UpgradeInformation(
                                    getApplicationContext());
                            // The configuration upgrade runs first; if it throws, the exception is
                            // only logged and the service starts anyway.
                            upgradeInformation.exportAllInfo(getContext());
                            long end = System.currentTimeMillis();
                            LOG.i(TAG, prefix + "[time:" + (end - start) + "] upgrade configuration ok");
                        } catch (Exception e) {
                            LOG.e(TAG, prefix + " upgrade configuration exception", e);
                        }
                        // 启动后台服务
                        startAutoSyncService(prefix, 0);
                    }
                };
                schedule(task, 0L, TimeUnit.SECONDS);
            }
        }
        // 互联网状态变化时
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // 延迟10秒处理网络状态改变
            final String prefix = "[action:" + action + "]";
            // The 10-second delay means the state is read after the network has had time to
            // settle, not at the moment of the broadcast.
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    // 互联网变为可用时
                    if (isNetworkAvailable()) {
                        // 登陆用户
                        if (isLogin()) {
                            LOG.i(TAG, prefix
                                    + "[network available][logon] start scheduler and push");

                            // 网络状态由无变有
                            startAutoSyncScheduler();

                            // arg1 carries availability as 1 or 0; THandler copies it into the
                            // "networkAvailable" extra as an int.
                            Message message = new Message();
                            message.what = MSG_ALERT_NETWORKCHANGED;
                            message.arg1 = 1;
                            // 通知网络状态变化
                            handler.sendMessage(message);
                            // 注册互联网消息通知服务
                            tryRegisterNotification();
                        }
                        // 注销用户
                        else {
                            LOG.d(TAG, prefix
                                    + "[network available][logoff] nothing to do");
                        }
                    }
                    // 网络不可用时
                    else {
                        LOG.i(TAG, prefix
                                + "[network unavailable] destroy scheduler");

                        // Losing the network always destroys the scheduler, whether or not a user
                        // is logged in.
                        destroyAutoSyncScheduler();

                        Message message = new Message();
                        message.what = MSG_ALERT_NETWORKCHANGED;
                        message.arg1 = 0;
                        // 通知网络状态变化
                        handler.sendMessage(message);
                    }
                }
            };
            schedule(task, 10, TimeUnit.SECONDS);
        }
        // 配置变更
        else if ("com.zalrelor.android.sync.CONFIGURATION_CHANGED".equals(action)) {
            final String prefix = "[action:" + action + "]";
            RunNoThrowable task = new RunNoThrowable() {
                @Override
                public void rundo() {
                    // 登陆用户
                    if (isNetworkAvailable() && isLogin()) {
                        LOG.i(TAG, prefix + "[network available][logon]"
                                + " register notification and restart scheduler");

                        // 注册互联网消息通知服务
                        tryRegisterNotification();

                        // 重启调度器
                        destroyAutoSyncScheduler();
                        startAutoSyncScheduler();
                    } else {
                        LOG.d(TAG, prefix + "[network unavailable][logoff] nothing to do");
                    }
                }
            };
            schedule(task, 0, TimeUnit.SECONDS);
        }
        // 手机开机，接收开机广播
        else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // 延迟30秒启动服务
            final String prefix = "[action:" + action + "]";
            // Boot starts sync 30 seconds late; the actions below start it at once.
            startAutoSyncService(prefix, 30);
        } else if ("com.zalrelor.android.sync.START_AUTOSYNCSERVICE".equals(action)) {
            final String prefix = "[action:" + action + "]";
            startAutoSyncService(prefix, 0L);
        }
        // 其它或未知消息
        else {
            // 无论如何试着启动服务
            final String prefix = "[action:" + action + "]";
            // Any other action, including the null intent after a sticky restart, still tries to
            // start sync.
            startAutoSyncService(prefix, 0L);
        }

        // Always true; onStartCommand ignores the result.
        return true;
    }

    /**
     * 启动自动同步服务:登陆了，有网络，就注册推送，创建同步器
     *
     * @return
     */
    private boolean startAutoSyncService(final String prefix, long delays) {
        // 延时注册推送
        RunNoThrowable task1 = new RunNoThrowable() {
            // This task is scheduled on every call, so push registration is retried whenever the
            // service is started, even when already started.
            @Override
            public void rundo() {
                // 登陆用户允许自动同步(配置升级时所做)
                if (isLogin()) {
                    // A logged-in user gets the "ALL_ALLOW_FLAG" user setting set to "TRUE" before
                    // push is tried.
                    SyncAgent.getInstance(getApplicationContext()).setUserConfigurerValue("ALL_ALLOW_FLAG", "TRUE");
                }
                // 用户登陆并且有网络，才做服务
                if (isNetworkAvailable() && isLogin()) {
                    LOG.i(TAG, prefix + "[network available][logon] start push");
                    // 注册互联网消息通知服务
                    tryRegisterNotification();
                }
            }
        };
        schedule(task1, delays, TimeUnit.SECONDS);

        // The started flag makes the scheduler startup below run once per service life; it is
        // reset only in uninit.
        if (started) {
            LOG.d(TAG, prefix + " service is started");
            return true;
        }

        // The flag is set before the task runs, so a second call within the delay does not queue a
        // second startup.
        started = true;

        // 本任务只执行一次, 延迟执行
        RunNoThrowable task = new RunNoThrowable() {
            @Override
            public void rundo() {
                // 用户登陆并且有网络，才做服务
                if (isNetworkAvailable() && isLogin()) {
                    LOG.i(TAG, prefix + "[network available][logon]"
                            + " register notification and start scheduler");

                    // 注册互联网消息通知服务
                    tryRegisterNotification();

                    // 启动调度器
                    startAutoSyncScheduler();
                } else {
                    LOG.d(TAG, prefix + "[network unavailable][logoff] nothing to do");
                }
            }
        };
        // Same delay as task1, which was queued first; on the first call both tasks may register
        // push, one after the other.
        schedule(task, delays, TimeUnit.SECONDS);
        return true;
    }

    /**
     * 启动通知服务
     *
     * @return
     */
    private boolean startSyncAlarmer() {
        // 设定一个固定时间进行更新
        if (syncAlarmer == null) {
            LOG.i(TAG, "sync alarmer will startup");
            try {
                // The alarmer gets the handler and MSG_ALARM_SYNC, so its alarms arrive at
                // THandler's MSG_ALARM_SYNC case.
                syncAlarmer = new SyncAlarmer(this, executor, handler, MSG_ALARM_SYNC);
                // 0.25天做一次
                syncAlarmer.startup(6 * 60 * 60);
            } catch (Exception e) {
                // On failure the field is reset to null, so a later call tries to build the
                // alarmer again; init then returns false.
                syncAlarmer = null;
                LOG.e(TAG, "start sync alarmer exception", e);
                return false;
            }
        } else {
            LOG.d(TAG, "sync alarmer has startuped");
        }

        return true;
    }

    /**
     * 启动自动同步调度服务
     *
     * @return
     */
    private synchronized boolean startAutoSyncScheduler() {
        // Does nothing while a scheduler exists, so callers may call it freely; a restart needs
        // destroyAutoSyncScheduler first.
        if (autoSyncScheduler == null) {
            LOG.i(TAG, "auto sync scheduler will startup");
            try {
                // 启动调度器
                autoSyncScheduler = new AutoSyncScheduler(this,
                        handler, MSG_ALERT_DATACHANGED, executor);
                autoSyncScheduler.start(0);
            } catch (Exception e) {
                // A scheduler that failed to start is dropped, so the next call builds a new one.
                autoSyncScheduler = null;
                LOG.e(TAG, "start auto sync scheduler exception", e);
                return false;
            }
        } else {
            LOG.d(TAG, "auto sync scheduler has startuped");
        }

        return true;
    }

    /**
     * 终止自动同步调度服务
     */
    private synchronized void destroyAutoSyncScheduler() {
        if (autoSyncScheduler != null) {
            LOG.i(TAG, "auto sync scheduler will destroy");
            try {
                // synchronized, like startAutoSyncScheduler, so destroy and start never run at the
                // same time on the shared field.
                autoSyncScheduler.destroy();
            } catch (Exception e) {
                LOG.e(TAG, "[autoSyncScheduler:" + autoSyncScheduler + "] destroy exception", e);
            } finally {
                // The field is cleared in finally, so even a scheduler whose destroy throws is not
                // reused.
                autoSyncScheduler = null;
            }
        } else {
            LOG.d(TAG, "auto sync scheduler has destroyed");
        }
    }

    /**
     * 注册推送消息
     *
     * @return
     */
    public boolean tryRegisterNotification() {
        // Login state is the session id and server id stored in the "userinfo" preferences; the
        // server id is used as the push user id.
        String sessionId = userInfo.getString("sessionId", null);
        String userId = userInfo.getString("serverId", null);

        // Registers only when both values are non-empty; otherwise it only logs. The method
        // returns true either way.
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(userId)) {
            LOG.d(TAG, "[userId:" + userId + "] try register push notification");

            pushBootstrap.registerNotification(userId, sessionId);
        } else {
            LOG.d(TAG, "[userId:" + userId + "][logoff] don't register push notification");
        }

        return true;
    }

    /**
     * 是否网络可用
     *
     * @return
     */
    @Override
    public boolean isNetworkAvailable() {
        // Both conditions read live state on each call; nothing is cached, so tasks delayed by
        // seconds see the state at the time they run.
        return networkInfo.isAvalible();
    }

    /**
     * 是否登陆
     *
     * @return
     */
    @Override
    public boolean isLogin() {
        String sessionId = userInfo.getString("sessionId", null);
        String userId = userInfo.getString("serverId", null);

        // Logged in only when both the session id and the server id are present and non-empty.
        if (sessionId != null && !TextUtils.isEmpty(sessionId) && userId != null
                && !TextUtils.isEmpty(userId)) {
            return true;
        }

        return false;
    }

    /**
     * 延时操作
     *
     * @param command
     * @param delay
     * @param unit
     * @return
     */
    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // 执行器已关闭时不再调度
        if (executor.isShutdown() || executor.isTerminated()) {
            // A shut-down executor gives null instead of a future; every caller in this class
            // ignores the result, so the task is simply dropped.
            LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
            return null;
        }

        // 延迟执行
        return executor.schedule(command, delay, unit);
    }

    /**
     * 上下文获取
     *
     * @return
     */
    @Override
    public Context getContext() {
        // The application context is returned, not the service, so holders of it do not keep the
        // service alive.
        return getApplicationContext();
    }

    /**
     * 内部消息实现类
     */
    public static class THandler extends Handler {
        // 弱引用，避免内存泄露
        WeakReference<AutoSyncDaemon> reference = null;

        public THandler(AutoSyncDaemon service) {
            // Only a weak reference is kept, so pending messages do not keep a destroyed service
            // alive; each case calls reference.get() when the message runs.
            reference = new WeakReference<AutoSyncDaemon>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            String prefix = "[what:" + msg.what + "][arg1:" + msg.arg1 + "][arg2:" + msg.arg2 + "]";

            switch (msg.what) {
                // arg1 chooses the notification: 0 not logged in, 1 contacts not synced, 2
                // contacts synced; any other value shows nothing. All three use the same first
                // argument, 1.
                case MSG_ALARM_SYNC:
                    LOG.i(TAG, prefix + " alarm notification");
                    try {
                        ZalrelorNotification zalrelorNotification = new ZalrelorNotification(
                                reference.get().getContext());
                        // 未登录
                        if (msg.arg1 == 0) {
                            zalrelorNotification.showNotification(1,
                                    ZalrelorNotification.NotificationType.NOT_LOGIN);
                        }
                        // 通讯录未同步
                        else if (1 == msg.arg1) {
                            zalrelorNotification.showNotification(1,
                                    ZalrelorNotification.NotificationType.CONTACT_NOT_SYNC);
                        }
                        // 通讯录同步成功
                        else if (2 == msg.arg1) {
                            zalrelorNotification.showNotification(1,
                                    ZalrelorNotification.NotificationType.CONTACT_SYNCED);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, prefix + "notification exception", e);
                    }
                    break;
                case MSG_ALERT_DATACHANGED:
                    // The source sent by the scheduler is forwarded to the app's own services as
                    // the "source" extra of a DATA_CHANGED intent.
                    String source = msg.getData().getString("source");
                    LOG.i(TAG, prefix + "[source:" + source + "] alert data changed");
                    // 发送通知信息
                    Intent dataChangeIntent = new Intent();
                    dataChangeIntent.setAction(ACTION_DATACHANGED);
                    // setPackage limits delivery to this app.
                    dataChangeIntent.setPackage(reference.get().getPackageName());
                    dataChangeIntent.putExtra("source",
                            msg.getData().getString("source"));

                    reference.get().startService(dataChangeIntent);
                    break;
                case MSG_ALERT_NETWORKCHANGED:
                    LOG.i(TAG, prefix + " alert network changed");
                    Intent networkChangeIntent = new Intent();
                    networkChangeIntent.setAction(ACTION_NETWORKCHANGED);
                    networkChangeIntent.setPackage(reference.get().getPackageName());
                    // Sent as an int (1 or 0), not a boolean, so receivers must read it with
                    // getIntExtra.
                    networkChangeIntent.putExtra("networkAvailable",msg.arg1);
                    reference.get().startService(networkChangeIntent);
                    // The same intent goes both to a service and out as a broadcast, both limited
                    // to this app's package.
                    reference.get().sendBroadcast(networkChangeIntent);
                    break;
                default:
                    LOG.i(TAG, prefix + " unknown message, ignore");
                    break;
            }
        }
    }

}
