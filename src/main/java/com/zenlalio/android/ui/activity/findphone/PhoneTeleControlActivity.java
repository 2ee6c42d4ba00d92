/*
 * Drives the remote-control screen for one lost device: a grid of commands, a map of its reported
 * locations, and dialogs for messages, data wipe and stolen marking. Commands go out through the
 * FindPhoneHomeController singleton, tagged with this activity's hashCode(). Results come back on
 * CallBackListener, which routes them through the old-protocol or new-protocol handler into
 * mHandler, so the toasts, dialogs and map redraws they cause run on the main thread. Location and
 * photo broadcasts trigger follow-up requests; trace results are copied into the shown lists and
 * drawn by prepareOverLayPoint. isCurrentOperationOldDevice, fixed in onCreate, picks request
 * keys, callbacks and lists for the whole life of the screen.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zenlalio.android.antitheft.deamon.http.ServerHosts;
import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.old.TraceLocationBeanOld;
import com.zenlalio.android.antitheft.deamon.parser.RccResultParser;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;
import com.zenlalio.android.antitheft.util.AlertDialogCallback;
import com.zenlalio.android.antitheft.util.ZipAndStorageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one target device for its whole life. Its hashCode() tags every request, so
 * CallBackListener can drop replies meant for other screens that use the same controller
 * singleton. Location and photo state lives in fields that background callbacks write and the
 * main-thread handler reads.
 */
public class PhoneTeleControlActivity extends BaseActivity {
    private static final String TAG = "PhoneTeleControlActivity";
    
    /**
     * Internal Handler "what" codes, handled only by mHandler; they are separate from the request
     * type numbers (0, 1, 2, 4, 8, 12, 14, 2014, 2015) sent to the controller.
     * HANDLER_MSG_CLEARN_PASS_WRONG and HANDLER_MSG_GET_SIGN_GUARD_STATUS also read msg.arg1.
     */
    private static final int HANDLER_MSG_LOCATION = 3;
    private static final int HANDLER_MSG_SEND_SMS = 4;
    private static final int HANDLER_MSG_CLEAN_SMS = 5;
    private static final int HANDLER_MSG_GUARD_MODE = 7;
    private static final int HANDLER_MSG_TAKEPHONE_MANUAL = 8;
    private static final int HANDLER_MSG_RING = 10;
    private static final int HANDLER_MSG_HISTORY_TRACE = 11;
    private static final int HANDLER_MSG_LOCATION_TRACE = 13;
    private static final int HANDLER_MSG_CLEARN_PASS_RIGHT = 14;
    private static final int HANDLER_MSG_CLEARN_PASS_WRONG = 15;
    private static final int HANDLER_MSG_GET_SIGN_GUARD_STATUS = 16;
    private static final int HANDLER_MSG_SET_SIGN_GUARD_STATUS_CLOSE = 17;
    private static final int HANDLER_MSG_SET_SIGN_GUARD_STATUS_OPEN = 18;
    private static final int HANDLER_MSG_HAVE_NEW_PHOTO = 19;
    
    /**
     * Sliding drawer over the map. Its measured height sdh is used to center the map in the part
     * of the screen the drawer leaves visible while it is open.
     */
    FindPhoneSlidingDrawer sd;
    Context mContext;
    ImageView iv;
    private MapView mMapView = null;
    private GridView gridView;
    View dialogView = null;
    EditText dialogEditText = null;
    TextView dialogTextViewTip = null;                  //输入框上提示用户的文字
    Button dialogModifyButton = null;
    /**
     * Each entry holds an "img" drawable id and a "text" label. The click listener dispatches on
     * the "img" id, not on the position, so entries can be reordered here without changing what a
     * tap does.
     */
    ArrayList<Map<String, Object>> gridList = new ArrayList<Map<String, Object>>();     // 网格显示列表
    /**
     * Points drawn for new-protocol devices. Index i here is also overlay item i, which
     * MyOverlay.onTap relies on to fill the popup. The list holds either the single latest point
     * rebuilt by initData, or a whole trace list that onTraceLocationResult puts in place of the
     * old one.
     */
    List<TraceLocationBean> mShowedData = new ArrayList<TraceLocationBean>();   // location trace list
    List<TraceLocationBeanOld> mShowedDataOld = new ArrayList<TraceLocationBeanOld>();
    /**
     * One reusable bean that initData fills with the latest point. The same object is cleared out
     * of the list and re-added on each update, so it is never kept by more than one list entry.
     */
    private TraceLocationBean traceLocationBeans = null;
    private TraceLocationBeanOld traceLocationBeansOld = null;
    /**
     * Reused for outgoing text messages: cleared before each send, then filled with "msg"/"Msg"
     * and the request keys by createReqData or createReqDataOld.
     */
    Map<String, String> mSendData = new HashMap<String, String>();
    private BMapManager mBMapManager = null;
    /**
     * Shared result holder that each new-protocol reply is parsed into. newAntiTheftMessageHandler
     * reads rtncode, is_stolen and count right after parsing, before the next reply overwrites
     * them.
     */
    private RccResultBean rccResultBean = null;
    private AlertDialog passwordVidateDlg = null;
    String currentOperationPhoneName = null;
    /**
     * Old devices are addressed by this device ID; new devices are addressed by
     * currentOperationPhoneSecureID. Whichever applies also forms the unread-photo preference key
     * "<id>_status".
     */
    public String currentOperationPhoneID = null;
    public String currentOperationPhoneSecureID = null;
    private PhoneTelecontrolGridViewAdapter mGridViewAdapter;
    /**
     * One busy flag for all command types. While it is true, taps on ring, photo and message show
     * only a busy toast. sendMessage clears it when a result with a command type other than -1
     * arrives.
     */
    private boolean mIsSendingCmd;
    String userId = null;
    String sessionId = null;
    private String mCenterAddress = "";
    private String isPassRight = null;
    private int screenWidth;           //屏幕宽
    private int screenHeight;          //屏幕高
    private double mCenterLatitude = 0.0d;        //纬度
    private double mCenterLongitude = 0.0d;       //经度
    private int mPhotoCount = 0;
    private GeoPoint mCenterPoint;
    /**
     * Read once in onCreate. It selects the request format, the result handler, the list of shown
     * points and the history activities everywhere in this class.
     */
    public boolean isCurrentOperationOldDevice = false;     //recognise the device is old or new.
    
    private CallBackListener mcallBackListerner; 

    /**
     * False from onCreate until the user taps location. While false, location broadcasts ask for 1
     * point and no location-return toast appears. Once true, they ask for up to 1000 points and
     * toasts may show.
     */
    boolean isInintLocation = true;
    /**
     * Set when the trace history screen is opened and cleared on a location tap. While it is true,
     * location-return toasts are suppressed.
     */
    boolean isHistoryActivity = false;
    /**
     * Lets photoRedTip treat the first photo count after onCreate as a baseline. Only later
     * increases count as new photos.
     */
    private boolean isFirstPhotosCallBack = true;    //初始回调
    /**
     * locDate, latitude, longitude and address hold the newest point. onTraceLocationResult copies
     * them from the first trace entry when not in trace mode, and initData moves them into the
     * reusable bean.
     */
    private String locDate;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Trace mode flag. When true, trace results replace the shown list whole and initData leaves
     * it alone. When false, only the newest point is kept. Location taps set it; onCreate and
     * onDestroy clear it.
     */
    boolean isHistroyTrace = false;
    /**
     * Drawer height, measured once after the first layout pass; it stays 0 until then.
     */
    int sdh;//抽屉高度
    int historyOperationCount;
    
    /**
     * isHaveNewPhotos marks unseen photos. isNewPhotosHaveTaken is set when the photo history
     * screen returns; it lets photoRedTip clear isHaveNewPhotos when the count did not grow.
     */
    private boolean isHaveNewPhotos;   //是否有新的拍照数据
    private boolean isNewPhotosHaveTaken;  //是否已经查看了拍照数据
    /**
     * True while the drawer is open; prepareOverLayPoint then centers on the screen area above the
     * drawer instead of using the fixed offset.
     */
    boolean mapCenter = false;
    private float screenScale; //dpi density
    
    /**
     * Reads the unread-photo flag stored under secureId + "_status" in the "pref_inforeadStatus"
     * preferences. photoRedTip sets it to true on a count increase, and onActivityResult sets it
     * to false after the photo history screen returns.
     */
    public boolean isHaveRccUnread(final String secureId){        
        return FindphoneClassProxyUtil.getSharedPrefBooleanValue(mContext, 
                "pref_inforeadStatus", 
                secureId+"_status");
    }
    
    
    /**
     * Same preference file and key format as isHaveRccUnread, keyed by the old-protocol device ID
     * instead of the secure ID.
     */
    public boolean isHaveOldRccUnread(final String deviceId){
        return FindphoneClassProxyUtil.getSharedPrefBooleanValue(mContext, 
                "pref_inforeadStatus", 
                deviceId+"_status");
    }
    
    /**
     * Requires intent extras; a null bundle would make the first getString throw
     * NullPointerException. Requests go out in reqOncreate before the views exist. This works
     * because their results reach the screen through mHandler, and messages posted to the main
     * thread run only after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context registers the receiver here, and onDestroy must unregister
        // through the same context object.
        mContext = getApplicationContext();
        Log.i(TAG, "======================PhoneTeleControlActivity onCreate=============================");
        Bundle data = getIntent().getExtras();
        currentOperationPhoneName = data.getString("phone_name");
        currentOperationPhoneID = data.getString("phone_imei");
        currentOperationPhoneSecureID = data.getString("phone_secureid");
        isCurrentOperationOldDevice = data.getBoolean("old_device_oper");
        userId = data.getString("user_id");
        sessionId = data.getString("session_id");
        Log.i(TAG, "========isOldAntitheft(true(old)) = "+isCurrentOperationOldDevice+"=======");
        Log.i(TAG, "currentOperationPhoneName:" + currentOperationPhoneName
                + ";currentOperationPhoneID:" + currentOperationPhoneID
                + ";currentOperationPhoneSecureID:" + currentOperationPhoneSecureID
                + ";userId:" + userId
                + ";operationOldDevice = "+isCurrentOperationOldDevice);
        
        mcallBackListerner = new CallBackListener();
        isHistroyTrace = false;
        rccResultBean = new RccResultBean();
        isFirstPhotosCallBack = true;
        
        // Starts outside "initial location" mode, so the first location broadcasts fetch only one
        // point and stay silent until the user taps location.
        isInintLocation = false;
        isHistoryActivity = false;
        
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("com.zenlalio.android.loaction.action");   // 位置广播
        myIntentFilter.addAction("com.zenlalio.android.photo.action");   // 拍照数据广播
        
        // The receiver handles the location and photo actions added above. It is registered before
        // any request goes out, so broadcasts caused by those requests are not missed.
        mContext.registerReceiver(PushBroadcast, myIntentFilter);
        reqOncreate();
        initTelControlView();
        if (isCurrentOperationOldDevice) {
            isHaveOldRccUnread(currentOperationPhoneID);
        } else {
            isHaveRccUnread(currentOperationPhoneSecureID);
        }
    }

    /**
     * Registers the result callback first so no reply is missed, then sends the start-up queries.
     * A new device gets type 8 (photo count, read back by photoRedTip) and then type 14 (location,
     * answered with HANDLER_MSG_LOCATION). An old device gets types 9, 8 and 14, all built from
     * one createReqDataOld map.
     */
    private void reqOncreate() {
        FindPhoneHomeController.getInstance(getApplicationContext()).registerScreenCallback(mcallBackListerner);    
        if (!isCurrentOperationOldDevice) {
            Map<String, String> map = new HashMap<String, String> ();
            map.put("uid", userId);
            map.put("sid", sessionId);
            map.put("secureid",currentOperationPhoneSecureID);
            // 获取最新拍照数据
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(), 8, map);
            // The sender keys are put into the same map only after the type 8 call has returned,
            // so in this method only the type 14 call is made after they are added.
            String secureId = SecureIdUtil.getSecureId(mContext);
            map.put("sender_secureid", secureId);
            map.put("sender_appid", "YOUR_APP_ID");
            Log.i(TAG, "reqOncreate para :[userId:"+userId+"] [currentOperationPhoneSecureID: "+currentOperationPhoneSecureID+"] [localPhoneSecurID: "+secureId+"] [appid: YOUR_APP_ID]");
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(), 14, map);
        } else {
            Map<String, String> map = createReqDataOld(null);
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(hashCode(), 9, map);
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(hashCode(), 8, map);
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(hashCode(), 14, map);
        }

    }

    /**
     * Order matters here. setBaseContentView must come before every findViewById. initBaiduMap
     * must run before the prepareOverLayPoint call below, because that call uses mMapController,
     * mOverlay and mMapView, which initBaiduMap assigns.
     */
    private void initTelControlView() {

        mBMapManager = BaiduMapInitializer.getInstance(getApplicationContext()).getBMapManager();
        setBaseContentView(R.layout.security_find_phone_telecontrol);
        setActionBarTitle(R.string.security_telecontrol_title);
        traceLocationBeans = new TraceLocationBean();
        traceLocationBeansOld = new TraceLocationBeanOld();
        gridView = (GridView) findViewById(R.id.security_find_phone_telecontrol_gridview);
        initGridView(gridView);
        initBaiduMap();
        
        // Installs the browser-compatible hostname verifier on Apache HttpClient's shared default
        // SSLSocketFactory. This affects every client that uses that factory for https, including
        // the DefaultHttpClient built in doPost.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // Inflated without a parent. Its getWidth and getHeight, logged in onTap, stay 0 until the
        // popup layer has laid it out once.
        mPopUpView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.security_find_phone_map_popup_view, null);

        //抽屉代码段
        sd = (FindPhoneSlidingDrawer) findViewById(R.id.security_sliding);
        
        iv = (ImageView) findViewById(R.id.security_imageViewIcon);

        // Tapping the handle icon passes control to the drawer's onSingle; the open and close
        // listeners below then swap the icon and recenter the map.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sd.onSingle();
            }
        });
        
        // The listener removes itself on its first call, so sdh is read from the first completed
        // layout only. Before that, sdh is 0, and drawer-open centering would use the full screen
        // height.
        sd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                sdh = sd.getHeight();
            }
        });

        iv.setImageResource(R.drawable.security_find_phone_draw_normal);
        /* 抽屉关闭时，将视野中心设为第一个点 */
        mapCenter = false;
        // Both point lists are still empty here, so this call only centers the map by pixel,
        // clears the overlays and creates the popup layer.
        prepareOverLayPoint();

        // Opening sets mapCenter so prepareOverLayPoint uses the measured drawer height. Closing
        // clears it, so the fixed 185dp offset is used again. Both redraw all markers.
        sd.setOnDrawerOpenListener(new FindPhoneSlidingDrawer.OnDrawerOpenListener() {

            public void onDrawerOpened() {
                iv.setImageResource(R.drawable.security_find_phone_draw_down_normal);
                mapCenter = true;
                prepareOverLayPoint();
            }
        });
        sd.setOnDrawerCloseListener(new FindPhoneSlidingDrawer.OnDrawerCloseListener() {

            public void onDrawerClosed() {
                iv.setImageResource(R.drawable.security_find_phone_draw_normal);
                mapCenter = false;
                prepareOverLayPoint();
            }
        });
        // Press listeners only swap the handle icon to its pressed state; they do not move the
        // map.
        sd.setOnDrawerOpenPressListener(new FindPhoneSlidingDrawer.OnDrawerOpenPressListener() {

            public void onDrawerPressOpened() {
                iv.setImageResource(R.drawable.security_find_phone_draw_down_pressed);
            }
        });
        sd.setOnDrawerClosePressListener(new FindPhoneSlidingDrawer.OnDrawerClosePressListener() {

            public void onDrawerPressClosed() {
                iv.setImageResource(R.drawable.security_find_phone_draw_pressed);
            }
        });
    }

    /**
     * The map starts at zoom 5, centered on a fixed GeoPoint given in micro-degrees, the same
     * units prepareOverLayPoint gets by multiplying degrees by 1E6. The first redraw with data
     * switches to zoom 14. Ordinary points use mDefaultMark, and the first point gets
     * mDefaultCenterMark.
     */
    public void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.security_bmapView);
        mMapView.setBuiltInZoomControls(true);
        mMapController = mMapView.getController();
        mCenterPoint = new GeoPoint(34192000, 108892000);
        mMapController.setCenter(mCenterPoint); // 设置地图中心点
        mMapController.enableClick(true); // 设置是否触发单击时间（包括地图以及弹出窗） 
        mMapController.setZoom(5.0f); // 设置地图zoom级别
 
        mDefaultMark = getResources().getDrawable(R.drawable.security_find_phone_location_icon_1);
        mDefaultCenterMark = getResources().getDrawable(R.drawable.security_find_phone_location_current_icon);
        mOverlay = new MyOverlay(mDefaultMark, mMapView);
    }
    
    /**
     * Called on the main thread for HANDLER_MSG_LOCATION_TRACE. Outside trace mode it rebuilds the
     * matching list as just the newest point, using the fields onTraceLocationResult stored. In
     * trace mode that list was already put in place, so it only redraws.
     */
    public synchronized void initData() {
        if (!isHistroyTrace) {
            if (isCurrentOperationOldDevice) {
                mShowedDataOld.clear();
                traceLocationBeansOld.address = address;
                traceLocationBeansOld.latitude = latitude;
                traceLocationBeansOld.longitude = longitude;
                traceLocationBeansOld.date = locDate;
                mShowedDataOld.add(traceLocationBeansOld);
            } else {
                mShowedData.clear();
                traceLocationBeans.address = address;
                traceLocationBeans.latitude = latitude;
                traceLocationBeans.longitude = longitude;
                traceLocationBeans.date = locDate;
                mShowedData.add(traceLocationBeans);
            }
        }
        this.prepareOverLayPoint();
    }

    /**
     * Pauses the map view before stopping the map manager; onResume starts the manager first and
     * then resumes the view, the reverse order.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        if (mBMapManager != null) {
            mBMapManager.stop();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBMapManager != null) {
            mBMapManager.start();
        }
        mMapView.onResume();

    }

    /**
     * Re-centers the map for the drawer state, then rebuilds all markers from the list that
     * matches the device type, and finally refreshes the map. An empty list leaves the overlays
     * cleared and only logs an error. The popup layer is created on the first call and reused
     * afterwards.
     */
    public void prepareOverLayPoint() {
        int count;
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // With the drawer open, the target is the middle of the visible area. For example, with
        // screenHeight 1920 and sdh 600, the y pixel is (1920-600)/2 = 660.
        if (mapCenter) {
            mMapController.setCenterToPixel(screenWidth / 2,
                    (screenHeight - sdh) / 2);
        } else {
            // With the drawer closed, a fixed 185dp is taken from the height. For example, at
            // density 3 and height 1920: 1920 - 555 + 0.5 = 1365.5, which the cast makes 1365, and
            // integer division by 2 gives y = 682.
            screenScale = mContext.getResources().getDisplayMetrics().density;
            mMapController.setCenterToPixel(screenWidth / 2,
                    (int) (screenHeight - 185 * screenScale + 0.5f) / 2);
        }
        
        // Removing all overlays first keeps markers from being added twice. mOverlay is added back
        // below only when there are points.
        if (mMapView.getOverlays() != null) {
            mMapView.getOverlays().clear();
        }
        
        if (isCurrentOperationOldDevice) {
            if (mShowedDataOld != null && mShowedDataOld.size() > 0) {
                // Zooms in to 14 only when there is at least one point to show; with an empty list
                // the zoom from earlier calls stays.
                mMapController.setZoom(14.0f);
                this.clearOverlay(null);
                if (mMapView.getOverlays() != null) {
                    mMapView.getOverlays().add(mOverlay);
                }
                // At most 100 markers are drawn. For example, a 1000-point trace shows only
                // entries 0 to 99.
                count = (mShowedDataOld.size() > 100 ? 100 : mShowedDataOld.size());
                mOverlay.removeAll();
                for (int i = 0; i < count; i++) {
                    // Degrees become micro-degrees for GeoPoint. For example, latitude 34.5
                    // becomes 34500000; the int cast truncates anything past the sixth decimal.
                    GeoPoint point = new GeoPoint((int) (Double.valueOf(mShowedDataOld.get(i).latitude) * 1E6), (int) (Double.valueOf(mShowedDataOld.get(i).longitude) * 1E6));
                    OverlayItem item = new OverlayItem(point, "item" + i, "item" + i);
                    // The first point gets the current-position marker, and the map is centered on
                    // it with setCenter. This replaces the pixel-based center set at the top of
                    // the method.
                    if (i == 0) {
                        OverlayItem item0 = new OverlayItem(point, "item" + i, "item" + i);
                        item0.setMarker(mDefaultCenterMark);
                        mOverlay.addItem(item0);
                        mMapController.setCenter(point);
                    } else {
                        item.setMarker(mDefaultMark);
                        mOverlay.addItem(item);
                    }
                }
            } else {
                Log.e(TAG, "mShowedDataOld is null or size < 0");
            }
        } else {
            if (mShowedData != null && mShowedData.size() > 0) {
                mMapController.setZoom(14.0f);
                this.clearOverlay(null);
                // Same drawing as the old-device branch, except that mOverlay is attached to the
                // map after its items are added instead of before. Either way it is on the map
                // before the refresh below.
                count = (mShowedData.size() > 100 ? 100 : mShowedData.size());
                mOverlay.removeAll();
                for (int i = 0; i < count; i++) {
                    GeoPoint point = new GeoPoint((int) (Double.valueOf(mShowedData.get(i).latitude) * 1E6), (int) (Double.valueOf(mShowedData.get(i).longitude) * 1E6));
                    OverlayItem item = new OverlayItem(point, "item" + i, "item" + i);
                    if (i == 0) {
                        OverlayItem item0 = new OverlayItem(point, "item" + i, "item" + i);
                        item0.setMarker(mDefaultCenterMark);
                        mOverlay.addItem(item0);
                        mMapController.setCenter(point);
                    } else {
                        item.setMarker(mDefaultMark);
                        mOverlay.addItem(item);
                    }
                }
                if (mMapView.getOverlays() != null) {
                    mMapView.getOverlays().add(mOverlay);
                }
            } else {
                Log.e(TAG, "mShowedData is null or size < 0");
            }
        }
        // The popup layer is created once, here, after the first redraw, so it exists before any
        // marker can be tapped.
        mMapView.refresh();
        if (mPopLayer == null) {
            mPopLayer = new PopupOverlay(mMapView, null);
        }
    }

    private PopupOverlay mPopLayer;

    /**
     * Empties the marker layer and hides any open popup. prepareOverLayPoint calls it before
     * re-adding items; the view argument is not read.
     */
    public void clearOverlay(View view) {
        mOverlay.removeAll();
        if (mPopLayer != null) {
            mPopLayer.hidePop();
        }
        mMapView.refresh();

    }

    /**
     * Marker layer that reads the activity's lists directly. Because items are added in list
     * order, item index i matches list entry i.
     */
    public class MyOverlay extends ItemizedOverlay<OverlayItem> {
        public MyOverlay(Drawable mark, MapView mapView) {
            super(mark, mapView);
        }

        /**
         * A tap anywhere on the map hides the popup and detaches its view. Returning false leaves
         * the tap unconsumed.
         */
        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            if (mPopLayer != null) {
                mPopLayer.hidePop();
                mMapView.removeView(mPopUpView);
            }
            return false;
        }

        /**
         * Fills the popup from list entry i. When the entry has no date, the current time
         * formatted by ZipAndStorageUtils is shown instead. If i is past the list end, the text
         * views keep their earlier contents, but the popup still opens at item i's point.
         */
        @Override
        protected boolean onTap(int i) {
            TextView tvAddr = (TextView) mPopUpView.findViewById(R.id.security_trace_location_map_pop_addr_tv);
            TextView tvDate = (TextView) mPopUpView.findViewById(R.id.security_trace_location_map_pop_addr_date1_tv);
            if (isCurrentOperationOldDevice) {
                if (mShowedDataOld != null && mShowedDataOld.size() > i && mShowedDataOld.get(i) != null) {
                    String address = mShowedDataOld.get(i).address;
                    Log.e(TAG, "-----onTap--address is " + address);
                    tvAddr.setText(address);
                    String date = mShowedDataOld.get(i).date;
                    Log.e(TAG, "-----onTap--date is " + date);
                    if (date != null && !TextUtils.isEmpty(date)) {
                        tvDate.setText(date);
                    } else {
                        tvDate.setText(ZipAndStorageUtils.formatTime(new Date().getTime()));
                    }
                }
            } else {
                if (mShowedData != null && mShowedData.size() > i && mShowedData.get(i) != null) {
                    String address = mShowedData.get(i).address;
                    Log.e(TAG, "-----onTap--address is " + address);
                    tvAddr.setText(address);
                    String date = mShowedData.get(i).date;
                    Log.e(TAG, "-----onTap--date is " + date);
                    if (date != null && !TextUtils.isEmpty(date)) {
                        tvDate.setText(date);
                    } else {
                        tvDate.setText(ZipAndStorageUtils.formatTime(new Date().getTime()));
                    }
                }
            }

            OverlayItem item = getItem(i);
            int width = mPopUpView.getWidth();
            int height = mPopUpView.getHeight();

            Log.e(TAG, "mPopUpView width = " + width);
            Log.e(TAG, "mPopUpView height = " + height);
            // Offset in pixels is 144 divided by the density, rounded. For example, density 3
            // gives 144/3 + 0.5 = 48.5, which becomes 48; density 2 gives 72.
            int pop_offset = (int) ((72 * 2) / mContext.getResources().getDisplayMetrics().density + 0.5f);
            Log.i(TAG, "offset" + pop_offset);
            mPopLayer.showPopup(mPopUpView, item.getPoint(), pop_offset);
            return true;
        }
    }

    private View mPopUpView;
    private MapController mMapController;
    private Drawable mDefaultMark;
    private Drawable mDefaultCenterMark;
    private MyOverlay mOverlay;

    /**
     * Builds the nine command tiles in display order: photo, stolen mark, message, ring, wipe,
     * operation history, photo history, trace history, location. Each command is identified later
     * only by its "img" resource id.
     */
    private void initGridView(GridView gridView) {

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_takephone_manual_1);
        item.put("text", getString(R.string.security_telecontrol_takephone_manual));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_sign_stolen_1);
        item.put("text", getString(R.string.security_telecontrol_sign_stolen));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_send_sms_1);
        item.put("text", getString(R.string.security_telecontrol_send_sms));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_diabolo_2);
        item.put("text", getString(R.string.security_telecontrol_diabolo));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_clean_info_1);
        item.put("text", getString(R.string.security_telecontrol_clean_info));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_history_operation_2);
        item.put("text", getString(R.string.security_telecontrol_history_operation));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_photo_history_ic);
        item.put("text", getString(R.string.security_findphone_type_photo_list));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_history_trace_1);
        item.put("text", getString(R.string.security_telecontrol_history_trace));
        gridList.add(item);

        item = new HashMap<String, Object>();
        item.put("img", R.drawable.security_find_phone_location_1);
        item.put("text", getString(R.string.security_telecontrol_location));
        gridList.add(item);

        mGridViewAdapter = new PhoneTelecontrolGridViewAdapter(mContext, gridList);
        gridView.setAdapter(mGridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A lookup keyed on the drawable id. If a tile's image is changed here, the
                // matching branch below must change with it, or the tap will do nothing.
                Map<String, Object> userItem = gridList.get(position);
                int imgId = (Integer) userItem.get("img");
                if (imgId == R.drawable.security_find_phone_location_1) {
                    Log.i(TAG, "========================location==============");
                    // Entering trace mode first means the type 14 reply posts
                    // HANDLER_MSG_HISTORY_TRACE. The following location broadcast then asks for up
                    // to 1000 points, which replace the shown list. The list is cleared now, so
                    // old points do not stay while waiting.
                    isHistroyTrace = true;
                    if (currentOperationPhoneName != null) {
                        if (isCurrentOperationOldDevice) {
                            mShowedDataOld.clear();
                            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(
                                    PhoneTeleControlActivity.this.hashCode(), 14,
                                    createReqDataOld(null));
                        } else {
                            mShowedData.clear();
                            // 获取位置
                            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(), 14, createReqData(null));
                        }
                        isInintLocation = true;
                        isHistoryActivity = false;
                    }
                } else if (imgId == R.drawable.security_find_phone_history_operation_2) {
                    Log.i(TAG, "========================history operation==============");
                    Log.i(TAG, "recordsCount="+historyOperationCount);
                    if (isCurrentOperationOldDevice) {
                        Intent intent = new Intent(mContext, FindphoneHistoryOperationActivityOld.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("recordsCount", historyOperationCount);
                        bundle.putString("DeviceId", currentOperationPhoneID);
                        bundle.putString("Sender", SystemUtils.getDeviceId(getApplicationContext()));
                        bundle.putString("UserId", userId);
                        bundle.putString("AppId", "YOUR_APP_ID");
                        bundle.putString("deviceName", currentOperationPhoneName);
                        bundle.putBoolean("isOldAntitheft", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, FindphoneHistoryOperationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("secureId", currentOperationPhoneSecureID);
                        bundle.putString("UserId", userId);
                        bundle.putString("SessionId", sessionId);
                        bundle.putString("deviceName", currentOperationPhoneName);
                        bundle.putBoolean("isOldAntitheft", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (imgId == R.drawable.security_find_phone_sign_stolen_1) {
                    // If the target is this very phone, only an informational dialog is shown. For
                    // any other target, the current stolen status is queried with type 2015. The
                    // reply opens showSignGuadDialog(1) or (2) through
                    // HANDLER_MSG_GET_SIGN_GUARD_STATUS.
                    if (SecureIdUtil.getSecureId(mContext).equals(currentOperationPhoneSecureID)) {
                        Log.i(TAG, "========================sign guard local phone==============");
                        showSignGuadDialog2(3);
                    } else {
                        Log.i(TAG, "========================sign guard other phone==============");
                        if (isCurrentOperationOldDevice){
                            FindPhoneHomeController.getInstance(getApplicationContext())
                            .sendFindPhoneReqForOld(PhoneTeleControlActivity.this.hashCode(),
                                    2015, createReqDataOld(null));
                        } else {
                            Map <String, String> map = new HashMap<String, String>();
                            map.put("uid", userId);
                            map.put("secureid", currentOperationPhoneSecureID);
                            map.put("sid", sessionId);
                            FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(),
                                    2015, map);
                        }
                    }
                } else if (imgId == R.drawable.security_find_phone_send_sms_1) {  // 发送消息
                    Log.i(TAG, "========================sms==============");
                    // The busy flag is checked only before opening the dialog. The message itself
                    // is sent later, from the dialog's positive button.
                    if(!isSendingCmd()) {
                        showTelControlDialog(3);
                    }else {
                        Toast.makeText(mContext, getString(R.string.security_find_phone_is_sending_cmd), Toast.LENGTH_SHORT).show();
                    }
                } else if (imgId == R.drawable.security_find_phone_send_sms2_1) {  // 亲友监护号码
                    Log.i(TAG, "========================relateive sms control==============");
                    Intent intent = new Intent(PhoneTeleControlActivity.this, ModifyRelativeNumActivity.class);
                    startActivity(intent);
                } else if (imgId == R.drawable.security_find_phone_diabolo_2) {  // 响铃
                    Log.i(TAG, "========================ring==============");
                    if(!isSendingCmd()){
                        if (isCurrentOperationOldDevice) {
                            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(PhoneTeleControlActivity.this.hashCode(), 2, createReqDataOld(null));
                        } else {
                            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(), 2, createReqData(null));
                        }
                    }else {
                        Toast.makeText(mContext, getString(R.string.security_find_phone_is_sending_cmd), Toast.LENGTH_SHORT).show();
                    }
                } else if (imgId == R.drawable.security_find_phone_clean_info_1) {                                     // clean info
                    Log.i(TAG, "========================clear info==============");
                    // Wiping is always gated by a password check. Dialog 1 collects the password;
                    // passCheck runs; on success the handler opens dialog 2, and confirming dialog
                    // 2 sends type 4.
                    showTelControlDialog(1);
                } else if (imgId == R.drawable.security_find_phone_takephone_manual_1) {                                 // 手动拍照
                    Log.i(TAG, "========================take photo==============");
                    if (!isSendingCmd()) {
                        if (isCurrentOperationOldDevice) {
                            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(PhoneTeleControlActivity.this.hashCode(), 0, createReqDataOld(null));
                        } else {
                            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(), 0, createReqData(null));
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.security_find_phone_is_sending_cmd), Toast.LENGTH_SHORT).show();
                    }
                } else if (imgId == R.drawable.security_find_phone_photo_history_ic) { // 查看相册
                    // Opens photo history with request code 1; onActivityResult uses that code to
                    // clear the unread-photo flag.
                    launchPhotoHistoryActivity();
                } else if (imgId == R.drawable.security_find_phone_history_trace_1) {
                    Log.i(TAG, "========================history trace==============");
                    launchTraceHistoryActivity();
                }
            }
        });
    }

    /** 构造请求参数 */
    public Map createReqData(Map<String, String> data) {
        // Fills the given map, or a new one if null, with the new-protocol identity keys,
        // overwriting any keys of the same name. The caller's map is changed in place. For
        // example, showTelControlDialog passes mSendData, which already holds "msg".
        if (data == null) {
            data = new HashMap<String, String>();
        }
        String secureId = SecureIdUtil.getSecureId(mContext);
        
        data.put("uid", userId);
        data.put("secureid", currentOperationPhoneSecureID);
        data.put("sender_secureid", secureId);
        data.put("sender_appid", "YOUR_APP_ID");
        data.put("sid", sessionId);
        Log.i(TAG, "req param [userId : " + userId + ";currentOperationPhoneSecureID = "+currentOperationPhoneSecureID+";LocalPhoneSecreId = "+secureId+";appId = YOUR_APP_ID");
        return data;
    }
    
    
    /**
     * Old-protocol counterpart. It keys the target by its device ID, and uses
     * SystemUtils.getDeviceId of this phone as "Sender". It also changes the caller's map in
     * place.
     */
    public Map createReqDataOld (Map<String,String>data){
        if(data == null)
            data = new HashMap<String, String>();
        String deviceId = SystemUtils.getDeviceId(getApplicationContext());
        data.put("DeviceId", currentOperationPhoneID);
        data.put("Sender", deviceId);
        data.put("UserId", userId);
        data.put("AppId", "YOUR_APP_ID");
        Log.i(TAG, "old antitheft createReqDataOld param =[deviceId: "+currentOperationPhoneID+"] [sender deviceId:"+deviceId+"] [userId : " + userId + "] [appId : YOUR_APP_ID]");
        return data;
    }

    /**
     * The type argument is ignored; one flag covers every command type.
     */
    private void setIsSendingCmd(int type, boolean isSending) {
        mIsSendingCmd = isSending;
    }

    final boolean isSendingCmd() {
        return mIsSendingCmd;
    }

    /**
     * Unregisters the controller callback so replies for this hashCode stop coming in. It also
     * dismisses any open password dialog and destroys the map view, which must not be used
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mcallBackListerner != null) {
            FindPhoneHomeController.getInstance(getApplicationContext())
                    .unRegisterScreenCallback(mcallBackListerner);
        }
        if (passwordVidateDlg != null && passwordVidateDlg.isShowing()) {
            passwordVidateDlg.dismiss();
            passwordVidateDlg = null;
        }
        if (gridList != null) {
            gridList.clear();
        }
        if (currentOperationPhoneID != null && !TextUtils.isEmpty(currentOperationPhoneID)) {
            currentOperationPhoneID = null;
        }

        if (currentOperationPhoneName != null && !TextUtils.isEmpty(currentOperationPhoneName)) {
            currentOperationPhoneName = null;
        }

        if (mOverlay != null) {
            mOverlay.removeAll();
        }

        if (mMapView != null) {
            mMapView.destroy();
        }
        isHistroyTrace = false;
        // Unregisters through the same application context used in onCreate. Removing all handler
        // messages stops queued toasts, dialogs and redraws from running after the views are gone.
        mContext.unregisterReceiver(PushBroadcast);
        mHandler.removeCallbacksAndMessages(null);
        
    }

    /**
     * flg selects the dialog. 1 asks for the account password before a wipe; 2 is the wipe
     * confirmation shown after the password checks out; 3 edits a text message to send to the
     * device. Buttons act on the same flg through the shared dialog fields.
     */
    final void showTelControlDialog(final int flg) {
        showAntitheftDialog(1, R.string.security_ensure, R.string.security_cancel,
                R.string.security_find_phone_sign_guard_local_tip, new AlertDialogCallback() {
                    public void onDialogStyle(AlertDialog.Builder builder) {
                        if (flg == 1) {
                            dialogView = LayoutInflater.from(mContext).inflate(R.layout.security_find_phone_guard_already_passinput, null);
                            dialogEditText = (EditText) dialogView.findViewById(R.id.security_password);
                            dialogEditText.setHint(R.string.security_clean_info_pass_tip);
                            builder.setTitle(R.string.security_findp_hone_security_pass_input_title);
                            builder.setView(dialogView,dialogEditText);
                        }
                        if (flg == 2) {
                            dialogView = LayoutInflater.from(mContext).inflate(R.layout.security_find_phone_relative_num_modify, null);
                            dialogTextViewTip = (TextView) dialogView.findViewById(R.id.security_find_phone_relative_tomodify_tip);
                            dialogModifyButton = (Button) dialogView.findViewById(R.id.security_find_phone_relative_tomodify);
                            dialogEditText = (EditText) dialogView.findViewById(R.id.security_relative_num_tomodify);
                            View relativeLayout = dialogView.findViewById(R.id.security_relative_modify_realtivielayout);
                            
                            dialogTextViewTip.setVisibility(View.VISIBLE);
                            dialogTextViewTip.setText(getApplicationContext().getResources().getString(R.string.security_findphone_delete_data_prompt));
                            dialogEditText.setVisibility(View.GONE);
                            dialogModifyButton.setVisibility(View.GONE);
                            relativeLayout.setVisibility(View.GONE);
                            builder.setTitle(R.string.security_findphone_type_clear_data);
                            builder.setView(dialogView);
                        }
                        if (flg == 3) {
                            dialogView = LayoutInflater.from(mContext).inflate(R.layout.security_find_phone_send_sms_layout, null);
                            dialogEditText = (EditText) dialogView.findViewById(R.id.security_password);
                            dialogEditText.setSingleLine(false);
                            dialogEditText.setHint(R.string.security_findphone_please_entry_caution);
                            builder.setTitle(R.string.security_findphone_caution_entry);
                            builder.setView(dialogView,dialogEditText);
                        }
                    }

                    public void onNegativeButton() {
                        if (baseDialog != null && baseDialog.isShowing()) {
                            baseDialog.dismiss();
                        }
                    }

                    public void onKeyReturn() {
                        if (baseDialog != null && baseDialog.isShowing()) {
                            baseDialog.dismiss();
                        }
                    }

                    // For flg 1 the password check uses the open id and session id stored in
                    // shared preferences, not the userId and sessionId from the intent. The check
                    // runs in the background; its result comes back as
                    // HANDLER_MSG_CLEARN_PASS_RIGHT or HANDLER_MSG_CLEARN_PASS_WRONG.
                    public void onPositiveButton() {
                        if (flg == 1) {
                            String passWord = dialogEditText.getText().toString();
                            String uid = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "cooluac_open_id");
                            String sid = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "cooluac_session_id");
                            passCheck(passWord, "YOUR_APP_ID", sid, uid);
                        }
                        // Confirms the wipe by sending type 4 unless a command is still pending. A
                        // new-protocol reply of type 4 posts HANDLER_MSG_CLEAN_SMS whatever its
                        // rtncode.
                        if (flg == 2) {
                            if (!isSendingCmd()) {
                                if (isCurrentOperationOldDevice){
                                    FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(PhoneTeleControlActivity.this.hashCode(), 4, createReqDataOld(null));
                                } else {
                                    FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(), 4, createReqData(null));
                                }
                            } else {
                                Toast.makeText(mContext, getString(R.string.security_find_phone_is_sending_cmd), Toast.LENGTH_SHORT).show();
                            }
                            if (baseDialog != null) {
                                baseDialog.dismiss();
                                baseDialog = null;
                            }
                        }
                        if (flg == 3) {
                            String text = dialogEditText.getEditableText().toString();
                            int mes_type = 1;
                            // An empty text box falls back to the hint text, so a message is
                            // always sent even when nothing was typed.
                            if (TextUtils.isEmpty(text)) {
                                text = dialogEditText.getHint().toString();
                            }
                            mSendData.clear();
                            Log.i(TAG, "req param { msg = " + text + ";");
                            if (isCurrentOperationOldDevice) {
                                mSendData.put("Msg", text);
                                FindPhoneHomeController.getInstance(mContext).sendFindPhoneReqForOld(PhoneTeleControlActivity.this.hashCode(), mes_type, createReqDataOld(mSendData));
                            } else {
                                mSendData.put("msg", text);
                                FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(), mes_type, createReqData(mSendData));
                            }
                            if (baseDialog.isShowing()) {
                                baseDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the stolen-mark dialog body from the relative-number layout, leaving only its tip
     * text visible. flg 1, 2 and 3 pick the mark, unmark and this-phone tip strings.
     */
    final void signGuardLayout(AlertDialog.Builder builder, int flg) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.security_find_phone_relative_num_modify, null);
        dialogTextViewTip = (TextView) dialogView.findViewById(R.id.security_find_phone_relative_tomodify_tip);
        dialogModifyButton = (Button) dialogView.findViewById(R.id.security_find_phone_relative_tomodify);
        dialogEditText = (EditText) dialogView.findViewById(R.id.security_relative_num_tomodify);
        View relativeLayout= dialogView.findViewById(R.id.security_relative_modify_realtivielayout);
        if(1 == flg){
            dialogTextViewTip.setText(R.string.security_find_phone_sign_guard_add_tip);
        } else if(2 == flg){
            dialogTextViewTip.setText(R.string.security_find_phone_sign_guard_subtraction_tip);
        } else if(3 == flg){
            dialogTextViewTip.setText(R.string.security_find_phone_sign_guard_local_tip1);
        }
        dialogTextViewTip.setVisibility(View.VISIBLE);
        dialogEditText.setVisibility(View.GONE);
        dialogModifyButton.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);
        builder.setTitle(R.string.security_find_phone_sign_guard_title_tip);
        builder.setView(dialogView);
        
    }
    
    /**
     * Informational version used when the target is this phone. It handles only the neutral button
     * and the back key, and both just dismiss, so no request is sent.
     */
    final void showSignGuadDialog2(final int flg) {
        showAntitheftDialog(2, R.string.security_find_phone_sign_guard_signbt, R.string.security_cancel, R.string.security_find_phone_sign_guard_local_tip, new AlertDialogCallback() {

            @Override
            public void onDialogStyle(AlertDialog.Builder builder) {
                signGuardLayout(builder,flg);
            }

            @Override
            public void onNeutralButton() {
                if (baseDialog != null && baseDialog.isShowing()) {
                    baseDialog.dismiss();
                }
            }

            @Override
            public void onKeyReturn() {
                if (baseDialog != null && baseDialog.isShowing()) {
                    baseDialog.dismiss();
                }
            }
            
        });
    }
    
    /**
     * type 1 offers to mark the device stolen, with the sign button label. type 2 offers to unmark
     * it, with the ensure label. Positive sends type 2014, and its reply shows the sign-guard
     * toast.
     */
    final void showSignGuadDialog(final int type) {
        showAntitheftDialog(1, type == 1?R.string.security_find_phone_sign_guard_signbt : R.string.security_ensure , R.string.security_cancel, R.string.security_find_phone_sign_guard_local_tip,
                new AlertDialogCallback() {

                    @Override
                    public void onDialogStyle(AlertDialog.Builder builder) {
                        signGuardLayout(builder,type);
                    }

                    @Override
                    public void onNegativeButton() {
                        if (baseDialog != null && baseDialog.isShowing()) {
                            baseDialog.dismiss();
                        }
                    }

                    @Override
                    public void onKeyReturn() {
                        if (baseDialog != null && baseDialog.isShowing()) {
                            baseDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPositiveButton() {
                        // Old devices send "Status" and new devices send "is_stolen", "1" to mark
                        // and "0" to unmark. Any other type sends the request without a status
                        // key.
                        if (isCurrentOperationOldDevice) {
                            Map<String, String> data = new HashMap<String, String>();
                            if(type == 1) {
                                data.put("Status", "1");
                            }
                            if(type == 2) {
                                data.put("Status", "0");
                            }
                            FindPhoneHomeController.getInstance(getApplicationContext())
                                    .sendFindPhoneReqForOld(PhoneTeleControlActivity.this.hashCode(), 2014, createReqDataOld(data));
                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            if(type == 1) {
                                map.put("is_stolen", "1");
                            }
                            if(type == 2) {
                                map.put("is_stolen", "0");
                            }
                            map.put("uid", userId);
                            map.put("secureid", currentOperationPhoneSecureID);
                            map.put("sid", sessionId);
                            FindPhoneHomeController.getInstance(getApplicationContext())
                                    .sendFindPhoneReq(PhoneTeleControlActivity.this.hashCode(), 
                                            2014, map);
                        }                        
                        if (baseDialog != null && baseDialog.isShowing()) {
                            baseDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Background callbacks and the password thread post here to reach the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_MSG_LOCATION) {
                // The location toast appears only after the user tapped location, outside trace
                // mode, and while trace history is not open.
                if (!isHistroyTrace&&isInintLocation && !isHistoryActivity) {
                    showToast(R.string.security_find_phone_location_return);
                }
            } else if (msg.what == HANDLER_MSG_SEND_SMS) {
                showToast(R.string.security_find_phone_info_return);
            } else if (msg.what == HANDLER_MSG_RING) {
                showToast(R.string.security_find_phone_ring_return);
            } else if (msg.what == HANDLER_MSG_TAKEPHONE_MANUAL) {
                showToast(R.string.security_find_phone_take_photo_return);
            } else if (msg.what == HANDLER_MSG_LOCATION_TRACE) {
                // Redraws the map from the point data that onTraceLocationResult stored before
                // posting this message.
                initData();
            } else if (msg.what == HANDLER_MSG_GUARD_MODE) {
                showToast(R.string.security_find_phone_antithef_return);
            } else if (msg.what == HANDLER_MSG_CLEAN_SMS) {
                showToast(R.string.security_find_phone_clearinfo_return);
            } else if (msg.what == HANDLER_MSG_HISTORY_TRACE) {
                if (isInintLocation && !isHistoryActivity) {
                    showToast(R.string.security_find_phone_location_return);
                }
            } else if (msg.what == HANDLER_MSG_CLEARN_PASS_RIGHT) {
                // A correct password moves on to the wipe confirmation dialog.
                showTelControlDialog(2);
            } else if (msg.what == HANDLER_MSG_CLEARN_PASS_WRONG) {
                // A wrong password reopens the password dialog. arg1 carries an optional string
                // resource: doPost's IOException path sets the send-failed text, while jsonParser
                // leaves arg1 at 0, so the default password-wrong text is shown.
                showTelControlDialog(1);
                showToast(msg.arg1 != 0 ? msg.arg1 : R.string.security_find_phone_password_wrong);
            }
            else if (msg.what == HANDLER_MSG_GET_SIGN_GUARD_STATUS) {
                // arg1 is the parsed stolen status. 0 (not marked) offers marking and 1 offers
                // unmarking. An empty status arrives as -1 and opens nothing.
                if(msg.arg1 == 0){
                    showSignGuadDialog(1);
                } else if(msg.arg1 == 1){
                    showSignGuadDialog(2);
                }
            }

            else if (msg.what == HANDLER_MSG_SET_SIGN_GUARD_STATUS_OPEN) {
                showToast(R.string.security_find_phone_sign_guard_sign_toast);
            }else if (msg.what == HANDLER_MSG_HAVE_NEW_PHOTO) {
                // Only logs the stored unread-photo flag; it does not change any view.
                Log.i(TAG, "isHaveNewPhotos = " + (isCurrentOperationOldDevice ? isHaveOldRccUnread(currentOperationPhoneID):isHaveRccUnread(currentOperationPhoneSecureID)));
            }
        }
    };
    
    /**
     * Sends the password check as JSON with appid, openid, access_token and the MD5 string from
     * EncryptUtils instead of the plain password. The POST runs on a new thread because network
     * calls must stay off the main thread. Its outcome returns only through jsonParser and
     * mHandler.
     */
    public void passCheck(final String pwd, final String appid, final String sid, final String uid) {

        final Map<String, String> header = new HashMap<String, String>();
        header.put("Accept-Encoding", "gzip");
        header.put("Content-Type", "application/octet-stream");
        header.put("Charset", "UTF-8");
        final JSONObject json = new JSONObject();

        try {
            json.put("appid", appid);
            json.put("openid", uid);
            json.put("access_token", sid);
            json.put("pwd", EncryptUtils.getMD5String(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            public void run() {
                doPost("https://passport.example/uac/api/user/check_pwd", header, json.toString(), null);
            }
        }).start();
    }

    /**
     * Runs on the password thread, called from doPost. An empty or unparsable body leaves
     * isPassRight null, which counts as a wrong password.
     */
    private void jsonParser(String content) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                Log.e(TAG, "parserPassWord get id error " + e + "the content is " + content);
            }
            try {
                isPassRight = jsonObject != null ? jsonObject.getString("rtncode") : null;
            } catch (JSONException e) {
                Log.e(TAG, "parserPassWord get id error " + e + "the content is " + content);
                isPassRight = null;
            }
        } else {
            isPassRight = null;
        }
        // Only rtncode "0" counts as a correct password. Any other code, or none at all, reopens
        // the password dialog with the default wrong-password toast.
        if (isPassRight != null && "0".equals(isPassRight)) {
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_MSG_CLEARN_PASS_RIGHT;
            message.sendToTarget();
        } else {
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_MSG_CLEARN_PASS_WRONG;
            message.sendToTarget();
        }
    }

    /**
     * Blocking POST, meant for a worker thread. status_code ends up as 0 on a 2xx response with a
     * body, 3002 on a non-2xx status, 3003 on a 2xx without a body, 3004 on a protocol error and
     * 3005 on an I/O error. Any other exception leaves 3000.
     */
    public void doPost(String uri, Map<String, String> header, String data, HTTPTransporter.OnRequestListener listener) {
        HttpClient httpClient = new DefaultHttpClient();
        int status_code = 3000;
        long start = 0;
        long timeCost = 0;
        long recvCost = 0;
        String contents = null;

        try {
            // The URI goes through ServerHosts.map before the request is built, so the host
            // actually contacted is whatever that mapping returns.
            HttpPost httpPost = new HttpPost(ServerHosts.map(uri));
            httpPost.setHeaders(map2Header(header));

            if (data != null) {
                httpPost.setEntity(new StringEntity(data));
            }

            // 使用httpclient发送Http请求
            start = System.currentTimeMillis();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            timeCost = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();

            // 获取应答内容
            StatusLine line = httpResponse.getStatusLine();
            status_code = line.getStatusCode();
            Log.e(TAG, "rcode:" + status_code);
            // Only 200–299 counts as success. For example, a 302 redirect becomes 3002 and the
            // body is not read.
            if (status_code < 300 && status_code >= 200) {
                HttpEntity entity = httpResponse.getEntity();

                if (entity != null) {
                    contents = EntityUtils.toString(entity);
                    recvCost = System.currentTimeMillis() - start;
                    status_code = 0;
                } else {
                    status_code = 3003;
                }

            } else {
                recvCost = 0;
                status_code = 3002;
            }

            Log.i(TAG, "[url:" + uri + "] do post ok, resMillis:" + timeCost + ", recvMillis:"
                    + recvCost + "\nresponse:" + line);

        } catch (ClientProtocolException e) {
            timeCost = System.currentTimeMillis() - start;
            status_code = 3004;
            Log.e(TAG, "[url:" + uri + "][millis:" + timeCost + "] do post failed(ClientProtocolException)", e);

        } catch (IOException e) {
            timeCost = System.currentTimeMillis() - start;
            status_code = 3005;
            Log.e(TAG, "[url:" + uri + "][millis:" + timeCost + "] do post failed(IOException)", e);
            // A network failure is reported as a wrong password carrying the send-failed string.
            // The user sees the password dialog again with that toast.
            mHandler.obtainMessage(HANDLER_MSG_CLEARN_PASS_WRONG, R.string.findphone_msg_sended_failed, 0).sendToTarget();

        } catch (Exception e) {
            Log.e(TAG, "[url:" + uri + "][millis:" + (System.currentTimeMillis() - start) + "] do post failed(Exception)", e);

        } finally {
            httpClient.getConnectionManager().shutdown();
            if (listener != null) {
                listener.onRequest(status_code, contents.getBytes());
            }

            // The body is parsed only when status_code is 0. Other failures post nothing, apart
            // from the IOException case above.
            if (status_code == 0) {
                jsonParser(contents);
            }
        }
    }

    /**
     * Copies each map entry into one BasicHeader. The array size equals the entry count, and the
     * header order follows the map's iteration order.
     */
    private Header[] map2Header(Map<String, String> map) {

        Iterator<Entry<String, String>> it = map.entrySet().iterator();
        Header[] hs = new Header[map.size()];
        int i = 0;

        while (it.hasNext()) {
            Entry<String, String> item = it.next();
            hs[i] = new BasicHeader(item.getKey(), item.getValue());
            i++;
        }

        return hs;
    }

    /**
     * Handles two actions: new location data triggers a trace request (type 12), and a photo event
     * triggers a photo-count request (type 8).
     */
    private BroadcastReceiver PushBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenlalio.android.loaction.action")) {
                newLocationBroadcast(intent);
            }
            
            //接收到拍照广播，代表已经拍许新的照片
            if (intent.getAction().equals("com.zenlalio.android.photo.action")) {
                newPhotoBroadcast(intent); 
            }
        }

    };
    /**
     * Both variants open with request code 1, which onActivityResult uses to mark photos as seen.
     * The current mPhotoCount goes along as "photoCount".
     */
    final void launchPhotoHistoryActivity() {
        if (isCurrentOperationOldDevice) {
            Intent intent = new Intent(PhoneTeleControlActivity.this, PhotoHistoryActivityOld.class);
            intent.putExtra("photoCount", mPhotoCount);
            intent.putExtra("currentOperationID", currentOperationPhoneID);
            intent.putExtra("userId", userId);
            intent.putExtra("deviceName", currentOperationPhoneName);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(PhoneTeleControlActivity.this, PhotoHistoryActivity.class);
            intent.putExtra("photoCount", mPhotoCount);
            intent.putExtra("currentOperationPhoneSecureID", currentOperationPhoneSecureID);
            intent.putExtra("userId", userId);
            intent.putExtra("deviceName", currentOperationPhoneName);
            intent.putExtra("SessionId", sessionId);
            startActivityForResult(intent, 1);
        }
        
    }
    
    /**
     * For request code 1, any result code counts as the photos having been viewed: it clears both
     * flags and writes false to the unread preference for the current target.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 1) {
            isHaveNewPhotos = false;
            isNewPhotosHaveTaken = true;
            if (isCurrentOperationOldDevice) {
                FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext, 
                        "pref_inforeadStatus", 
                        currentOperationPhoneID+"_status",Boolean.valueOf(false));
            } else {
                FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext, 
                        "pref_inforeadStatus", 
                        currentOperationPhoneSecureID+"_status",Boolean.valueOf(false));
            }
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_MSG_HAVE_NEW_PHOTO;
            message.sendToTarget();
        }
    }
    
    /**
     * Sets isHistoryActivity before launching, so location-return toasts stay silent until the
     * next location tap clears it.
     */
    final void launchTraceHistoryActivity() {
        if (isCurrentOperationOldDevice) {
            Intent intent = new Intent(PhoneTeleControlActivity.this, LocationTraceActivityOld.class);
            isHistoryActivity = true;
            intent.putExtra("currentOperationID", currentOperationPhoneID);
            intent.putExtra("userId", userId);
            intent.putExtra("deviceName", currentOperationPhoneName);
            startActivity(intent);
        } else {
            Intent intent = new Intent(PhoneTeleControlActivity.this, LocationTraceActivity.class);
            isHistoryActivity = true;
            intent.putExtra("currentOperationPhoneSecureID", currentOperationPhoneSecureID);
            intent.putExtra("userId", userId);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("deviceName", currentOperationPhoneName);
            startActivity(intent);
        }
        
    }

    /**
     * Tracks the photo count and the unread state. For example, with a first callback of "5", 5
     * only becomes the baseline; a later "7" is greater than 5, so it marks new photos and stores
     * true in preferences. A later "7" again leaves the flag alone unless photo history has been
     * viewed since.
     */
    private void photoRedTip(String data) {
        Message message = mHandler.obtainMessage();
        message.what = HANDLER_MSG_HAVE_NEW_PHOTO;
        if (data == null || TextUtils.isEmpty(data)) {
            mPhotoCount = 0;
            isHaveNewPhotos = false;
        } else {
            int tmp = mPhotoCount;
            // data must be a decimal integer; any other non-empty text makes parseInt throw
            // NumberFormatException before the message is sent.
            mPhotoCount = Integer.parseInt(data);
            if (isFirstPhotosCallBack) {
                isFirstPhotosCallBack = false;
                isHaveNewPhotos = false;
            } else {
                if (mPhotoCount > tmp) {//有需要显示小红点的的拍照数据
                    isHaveNewPhotos = true;
                    if (isCurrentOperationOldDevice) {
                        FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext, 
                            "pref_inforeadStatus", 
                            currentOperationPhoneID+"_status",Boolean.valueOf(true));
                    } else {
                        FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext, 
                            "pref_inforeadStatus", 
                            currentOperationPhoneSecureID+"_status",Boolean.valueOf(true));
                    }
                    isNewPhotosHaveTaken = false;
                } else if (isNewPhotosHaveTaken){
                    isHaveNewPhotos = false;
                }
            }
        }
        message.sendToTarget();
    }
    
    
    /**
     * Looks the text up through the activity's resources and shows it for a short time on the
     * application context.
     */
    final void showToast(int resId) {
        Toast.makeText(mContext, getResources().getString(resId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a UI message. Any sendingCmdType other than -1 also clears the busy flag; the location
     * replies pass -1 and leave it as it is.
     */
    private void sendMessage(int what, int sendingCmdType) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.sendToTarget();
        if (sendingCmdType != -1) {
            setIsSendingCmd(sendingCmdType, false);
        }
    }

    private void sendMessage(int what, int sendingCmdType, String data) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        // Puts the numeric result in arg1. For example, "1" gives 1 and an empty or null string
        // gives -1, which the sign-guard branch ignores.
        message.arg1 = (data == null || TextUtils.isEmpty(data) ? -1 : Integer.parseInt(data));
        message.sendToTarget();
        if (sendingCmdType != -1) {
            setIsSendingCmd(sendingCmdType, false);
        }
    }
    
    /**
     * Old-protocol replies arrive as a plain result string. Most commands act only on "0". 2015
     * passes the string on as the stolen status, 2014 posts the sign-guard toast whatever the
     * result, and 8 passes a non-empty string on as the photo count.
     */
    private void oldAntiTheftMessageHandler (String result, int messageType){
        if(2015 == messageType){
            sendMessage(HANDLER_MSG_GET_SIGN_GUARD_STATUS, 2015, result);
        } else if(2014 == messageType){
            sendMessage(HANDLER_MSG_SET_SIGN_GUARD_STATUS_OPEN, 2);
        } else if (1 == messageType) {
            if ("0".equals(result)) {
                sendMessage(HANDLER_MSG_SEND_SMS, 1);
            }
        } else if (2 == messageType) {
            if ("0".equals(result)) {
                sendMessage(HANDLER_MSG_RING, 2);
            }
        } else if (0 == messageType) {
            if ("0".equals(result)) {
                sendMessage(HANDLER_MSG_TAKEPHONE_MANUAL, 0);
            }
        } else if (8 == messageType) {
            if (result != null && !TextUtils.isEmpty(result)) {
                photoRedTip(result);
            }
        } else if (14 == messageType){
            if ("0".equals(result)) {
                if (!isHistroyTrace) {
                    sendMessage(HANDLER_MSG_LOCATION, -1);
                } else {
                    sendMessage(HANDLER_MSG_HISTORY_TRACE, -1);
                }
            }
        }
    }
    
    /**
     * Parses each new-protocol reply into the shared rccResultBean, then acts on rtncode. Most
     * types act only on "0". Types 3 and 4 post their toasts whatever the code, and type 8 passes
     * rccResultBean.count to photoRedTip.
     */
    private void newAntiTheftMessageHandler(String data, int messageType) {
        RccResultParser.createRccResultParser().parserCommonResult(
                "PhoneTeleControlActivity.class at onSendReqResult", rccResultBean, data);
        Log.i(TAG, "onSendReqResult:rtncode=" + rccResultBean.rtncode + ";rtnmsg="
                + rccResultBean.rtnmsg);
        String code = rccResultBean.rtncode;

        if (14 == messageType) {
            if ("0".equals(code)) {
                if (!isHistroyTrace) {
                    sendMessage(HANDLER_MSG_LOCATION, -1);
                } else {
                    sendMessage(HANDLER_MSG_HISTORY_TRACE, -1);
                }
            }
        } else if (1 == messageType) {
            if ("0".equals(code)) {
                sendMessage(HANDLER_MSG_SEND_SMS, 1);
            }
        } else if (2 == messageType) {
            if ("0".equals(code)) {
                sendMessage(HANDLER_MSG_RING, 2);
            }
        } else if (0 == messageType) {
            if ("0".equals(code)) {
                sendMessage(HANDLER_MSG_TAKEPHONE_MANUAL, 0);
            }
        } else if (2015 == messageType) {
            if ("0".equals(code)) {
                sendMessage(HANDLER_MSG_GET_SIGN_GUARD_STATUS, 2015, rccResultBean.is_stolen);
            }
        } else if (8 == messageType) {
            String photoCount = rccResultBean.count;
            if ("0".equals(code)) {
                photoRedTip(photoCount);
                Log.i(TAG, "photoCount=" + photoCount);
            }

        } else if (2014 == messageType) {
            if ("0".equals(code)) {
                sendMessage(HANDLER_MSG_SET_SIGN_GUARD_STATUS_OPEN, 2);
            }
        } else if (3 == messageType) {
            sendMessage(HANDLER_MSG_GUARD_MODE, 3);
        } else if (4 == messageType) {
            sendMessage(HANDLER_MSG_CLEAN_SMS, 4);
        }
    }
    
    private class CallBackListener extends SyncScreenCallback {
        @Override
        public void onSendReqResult(int hashcode, String xml, int messageType, int resultCode) {
            // Only replies tagged with this activity's hashCode are handled; other screens'
            // replies on the shared controller are ignored.
            if (PhoneTeleControlActivity.this.hashCode() == hashcode) {
                if (isCurrentOperationOldDevice) {
                    PhoneTeleControlActivity.this.oldAntiTheftMessageHandler(xml, messageType);
                } else {
                    PhoneTeleControlActivity.this.newAntiTheftMessageHandler(xml, messageType);
                }
            }
        }
        /**
         * Accepts a trace list only when guardVer matches this device's protocol: 1 for old
         * devices and 2 for new. An empty or mismatched list only logs and posts nothing.
         */
        @Override
        public void onTraceLocationResult(int hashCode,List traceLocationInfos, int guardVer)
        {
            if(traceLocationInfos == null)
            {
                Log.i(TAG, "traceLocationInfos is null");
            }else{
                int currGuardVer = (isCurrentOperationOldDevice?1:2);
                if(currGuardVer!=guardVer)
                    Log.i(TAG, "onTraceLocationResult error currGuardVer not equal guard ver currGuardVer = " + currGuardVer + " guardVer = " + guardVer);
                else{
                    Log.i(TAG, "isHistroyTrace:" + isHistroyTrace);
                    if (isCurrentOperationOldDevice) {
                        Log.i(TAG, "onTraceLocationResult:traceLocationInfosSize=" + traceLocationInfos.size());
                        if (traceLocationInfos.size() > 0) {
                            // Outside trace mode only entry 0 is kept, copied into the
                            // single-point fields. In trace mode the whole list is put in place of
                            // the shown list, so the map draws the list the controller returned.
                            if (!isHistroyTrace) {
                                latitude = ((TraceLocationBeanOld)traceLocationInfos.get(0)).latitude;
                                longitude = ((TraceLocationBeanOld)traceLocationInfos.get(0)).longitude;
                                address = ((TraceLocationBeanOld) traceLocationInfos.get(0)).address;
                                locDate = ((TraceLocationBeanOld)traceLocationInfos.get(0)).date;
                            } else {
                                mShowedDataOld = traceLocationInfos;
                                Log.i(TAG, "mShowedDataOld size :" + mShowedDataOld.size());
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = HANDLER_MSG_LOCATION_TRACE;
                            message.sendToTarget();
                        }else{
                            Log.i(TAG, "mShowedDataOld size :" + 0);
                        }
                    } else {
                        Log.i(TAG, "onTraceLocationResult:traceLocationInfosSize=" + traceLocationInfos.size());
                        if (traceLocationInfos.size() > 0) {
                            if (!isHistroyTrace) {
                                latitude = ((TraceLocationBean)traceLocationInfos.get(0)).latitude;
                                longitude = ((TraceLocationBean)traceLocationInfos.get(0)).longitude;
                                address = ((TraceLocationBean) traceLocationInfos.get(0)).address;
                                locDate = ((TraceLocationBean)traceLocationInfos.get(0)).date;
                            } else {
                                mShowedData = traceLocationInfos;
                                Log.i(TAG, "mShowedData size :" + mShowedData.size());
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = HANDLER_MSG_LOCATION_TRACE;
                            message.sendToTarget();
                        }else{
                            Log.i(TAG, "mShowedData size :" + 0);
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Requests the device's trace as type 12. The count is "1" until the user taps location and
     * "1000" afterwards. For an old device, the device ID comes from the broadcast's
     * "locationDeviceId" extra rather than from the screen's own field.
     */
    final void newLocationBroadcast(Intent intent) {
        Map<String, String> map = new HashMap<String, String>();
        int intentMessageType = 12;
        Log.i(TAG, "BroadcastReceiver location reception location result");
        if (isCurrentOperationOldDevice) {
            String deviceId = intent.getStringExtra("locationDeviceId");
            map.put("DeviceId", deviceId);
            Log.i(TAG, "DeviceId:" + deviceId);
            long millis = System.currentTimeMillis() - 1051373568L;
            map.put("StartIndex", "0");
            if (!isInintLocation) {
                map.put("Count", "1");
            }else{
                map.put("Count", "1000");
            }
            map.put("UserId", userId);
            FindPhoneHomeController
                    .getInstance(mContext).sendFindPhoneReqForOld(hashCode(), intentMessageType, map);
        } else {
            map.put("uid", userId);
            map.put("secureid", currentOperationPhoneSecureID);
            if(!isInintLocation) {
                map.put("count", "1");
            }else{
                map.put("count", "1000");
            }
            map.put("sid", sessionId);
            
            // In location mode the user is told that fresh location data is being fetched, before
            // the trace request goes out.
            if (isInintLocation) {
                showToast(R.string.security_find_phone_location_return1);
            }
            Log.i(TAG, "oncreate req location TRACE messageType = 12 para :{userId="+userId+"currentOperationPhoneSecureID = "+currentOperationPhoneSecureID+"req count = 1000}");
            FindPhoneHomeController
                    .getInstance(mContext).sendFindPhoneReq(hashCode(), intentMessageType, map);
        }
    }
    
    /**
     * 处理拍照广播的消息
     */
    final void newPhotoBroadcast(Intent intent){
        // Only ResultType 17 causes a re-query of the photo count (type 8). The reply goes through
        // photoRedTip, which may set the unread flag. Any other value, including a missing extra
        // (-1), is ignored.
        int resultType = intent.getIntExtra("ResultType", -1);
        
        if (resultType == 17) {//有拍照动作
            if (isCurrentOperationOldDevice) {//老机型
                String deviceId = intent.getStringExtra("PhotoDeviceId");
                Map<String, String> map = new HashMap<String, String>();
                map.put("DeviceId", deviceId);
                map.put("Sender", SystemUtils.getDeviceId(getApplicationContext()));
                map.put("UserId", userId);
                map.put("AppId", "YOUR_APP_ID");
                FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(hashCode(), 8, map);
            } else {//新机型
                Map <String, String> map = new HashMap<String, String>();
                map.put("uid", userId);
                map.put("secureid", currentOperationPhoneSecureID);
                map.put("sid", sessionId);
                FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(), 8, map);
            }
            
        }
    }
}
