/*
 * Shows a phone's location history on a Baidu map, with a drop-down month calendar for choosing
 * which day's points to draw. The launching intent picks one of two modes. In single-point mode
 * one intent-supplied location is drawn once. In trace mode the activity registers a callback and
 * requests data on every resume; results land in mTraceLocationsList, are filtered by the chosen
 * date into mShowedData, and are redrawn through mHandler. mShowedData, mGeoPointList and the
 * overlay items are built in the same order, so a tapped item index i reads its popup text from
 * mShowedData.get(i).
 */
package com.zalrelor.android.findphone.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalrelor.android.cooperation.utils.DensityUtil;
import com.zalrelor.android.sync.casi.TraceLocationInfoBeans;
import com.zalrelor.android.sync.util.DateUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BaiduMapActivity extends BaseFindPhoneActivity implements View.OnClickListener {
	
	public static final String TAG = "BaiduMapActivity";

	/**
	 * Marker for ordinary trace points; the marker for the point the map is centred on is held
	 * separately below.
	 */
	private Drawable mDefaultMark;
	private Drawable mDefaultCenterMark;
	
	private BMapManager mBMapManager;
	private MapController mMapController;
	private GeoPoint mCenterPoint;
	
	/**
	 * Created by the layout; initBaiduMap must run before anything that draws or centres the map.
	 */
	MapView mMapView = null;
	private MyOverlay mOverlay;
	/**
	 * Copy of the overlay's items taken at the end of each prepareOverLayPoint, which resetOverlay
	 * puts back after clearOverlay.
	 */
	private ArrayList<OverlayItem> mItems = null;
	/**
	 * Created once, on the first prepareOverLayPoint, and reused for every marker tap afterwards.
	 */
	private PopupOverlay mPopLayer;
	
	/**
	 * Every location from the last accepted callback for mDeviceId, across all dates; onDestroy
	 * clears it and sets it to null.
	 */
	private List<TraceLocationInfoBeans> mTraceLocationsList = new ArrayList<TraceLocationInfoBeans>();
	/**
	 * The subset of locations drawn on the map, usually those whose date matches
	 * mCurrentShowedDate. Its index order is the overlay item order.
	 */
	private List<TraceLocationInfoBeans> mShowedData = new ArrayList<TraceLocationInfoBeans>();
	
	private View mPopUpView;
	
	private double mCenterLatitude = 0;
	private double mCenterLongitude = 0;
	private String mCenterAddress = "";
	
	/**
	 * Static, so every instance shares it, and each getCalendarStartDate call overwrites it. It
	 * holds the date of the grid's first cell.
	 */
	public static Calendar calStartDate = Calendar.getInstance();

	/**
	 * Map positions in micro-degrees, rebuilt from mShowedData in the same order; drawLine joins
	 * them into a polyline.
	 */
	private List<GeoPoint> mGeoPointList = new ArrayList<GeoPoint>();
	
	/**
	 * Set from the intent in initData. When true, no callback is registered, no data is requested
	 * and the calendar toggle does nothing.
	 */
	private boolean mIsShowOnePoint;
	/**
	 * False between onPause and onResume; trace results that arrive while it is false are dropped.
	 */
	public boolean isOnResume;

	private LinearLayout layContent = null;
	
	/**
	 * The grid's day cells in display order, row by row, filled by generateCalendarRow.
	 * updateCalendar gives cell i the date calStartDate plus i days.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private List<String> mAddressList = new ArrayList<String>();
	
    public static int Calendar_WeekBgColor = 0;
    public static int Calendar_DayBgColor = 0;
    public static int isHoliday_BgColor = 0;
    public static int unPresentMonth_FontColor = 0;
    public static int isPresentMonth_FontColor = 0;
    public static int isToday_BgColor = 0;
    public static int special_Reminder = 0;
    public static int common_Reminder = 0;
    public static int Calendar_WeekFontColor = 0;
	
    private Calendar calToday = Calendar.getInstance();
    private Calendar calCalendar = Calendar.getInstance();
    private Calendar calSelected = Calendar.getInstance();

	/**
	 * Selected day as zero-padded "yyyy-MM-dd", matched as a substring of each location's date by
	 * filterShowedData.
	 */
	String mCurrentShowedDate;
	
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	
	private int Calendar_Width = 0;
	/**
	 * Screen width divided by seven, plus one; with a 720 px display this is 102 + 1 = 103, so
	 * seven cells span 721 px.
	 */
	private int Cell_Width = 0;
	
	private Drawable mSyncTitleDrawblePopDown;
	private Drawable mSyncTitleDrawblePopUp;
	
	private ImageView mTitilePopIconView;
	
    TextView Top_Date = null;
    
    Button btn_pre_month = null;
    
    Button btn_next_month = null;
    
    TextView arrange_text = null;
    
    private Button mShowTraceListButton;
    
    LinearLayout mCalendarMainLayout = null;
    
    LinearLayout arrange_layout = null;
    
    ArrayList<String> Calendar_Source = null;
    
    Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
    
    /**
     * Indexed by cell position in days and read by updateCalendar together with calendar_Hashtable
     * and Calendar_Source. An alarm is marked only when all three are set.
     */
    Boolean[] flag = null;
    
    Calendar startDate = null;
	
    Calendar endDate = null;
    
    int dayvalue = -1;
    
    String UserName = "";

    // Message 2 refreshes the map with the current trace data
    private Handler mHandler = new Handler() {
		// The Handler is created during field setup, so messages are handled on the looper of the
		// thread that built the activity. Result callbacks can therefore hand their redraw to that
		// thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				refreshView();
				break;
			default:
				break;
			}
		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, which shows or hides mTitilePopIconView. initBaiduMap
		// must also precede initData, because prepareOverLayPoint needs the map view, controller,
		// overlay and markers. initCalendarView runs last.
		super.onCreate(savedInstanceState);

		mBMapManager = BaiduMapInitializer.getInstance(getApplicationContext()).getBMapManager();
		setContentView(R.layout.sync_findphone_trace_bdmap_layout);
		
		initView();

		initBaiduMap();
		
		initData();

		initCalendarView();
		
		// After 25 seconds the progress dialog is hidden whether or not a trace result has
		// arrived.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideProgressDialog();
			}
		}, 25 * 1000);
	}
	
	/**
	 * Builds today's date key, then either draws the intent's single point at once or shows a
	 * progress dialog and registers the callback. In trace mode the data request itself is sent
	 * from onResume.
	 */
	public void initData() {
		Calendar calendar = Calendar.getInstance();
		//Init time
		String year = calendar.get(Calendar.YEAR) + ""; 
        // Month and day are zero-padded, so month index 2 and day 7 give "-03-07". This keeps the
        // key in the same format that the calendar click handler produces.
        String Month = "";
        if(calendar.get(Calendar.MONTH) + 1 < 10){
        	Month = "0" + (calendar.get(Calendar.MONTH) + 1);
        }else{
        	Month = "" + (calendar.get(Calendar.MONTH) + 1);
        }
        String Date = "";
        if(calendar.get(Calendar.DAY_OF_MONTH) < 10){
        	Date = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        }else{
        	Date = "" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        mCurrentShowedDate = year + "-" + Month + "-" + Date;
		
        Intent intent = getIntent();
        mIsShowOnePoint = intent.getBooleanExtra("isShowOnePoint", false);
        if (mIsShowOnePoint) {
        	mTraceLocationsList.clear();
        	mShowedData.clear();
        	// Missing coordinate extras fall back to 0. The address extra may be null, and it is
        	// then stored as null in the bean.
        	mCenterLatitude = intent.getDoubleExtra("centerLatitude", 0);
        	mCenterLongitude = intent.getDoubleExtra("centerLongitude", 0);
        	mCenterAddress = intent.getStringExtra("centerAddress");
        	
        	TraceLocationInfoBeans traceLocationBeans = new TraceLocationInfoBeans();
        	traceLocationBeans.address = mCenterAddress;
        	traceLocationBeans.latitude = mCenterLatitude;
        	traceLocationBeans.longitude = mCenterLongitude;
        	mShowedData.add(traceLocationBeans);

			prepareOverLayPoint();
			
			mTitilePopIconView.setVisibility(View.GONE);
		} else {
			showProgressDialog(this, mContext.getString(R.string.find_phone_is_requesting_location_info));
			
			mTraceLocationsList.clear();
			
			
	        registerCallback("find_phone");
	        
	        mTitilePopIconView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the map to a fixed default centre at zoom 14 and prepares the markers and the item
	 * overlay. The overlay is only attached to the map in prepareOverLayPoint.
	 */
	public void initBaiduMap() {

		mMapView = (MapView)findViewById(R.id.bmapsview);
		//设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();
		//用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		mCenterPoint = new GeoPoint((int)(39.915 * 1E6), (int)(116.404 * 1E6));
		mMapController.setCenter(mCenterPoint);//设置地图中心点
		mMapController.enableClick(true);
		mMapController.setZoom(14);//设置地图zoom级别

		mDefaultMark = getResources().getDrawable(R.drawable.sync_findphone_track_location);
		mDefaultCenterMark = getResources().getDrawable(R.drawable.sync_findphone_track_location_center_default);
		
		// Kept as a single instance for the activity's lifetime; prepareOverLayPoint empties and
		// refills it instead of creating a new one.
		mOverlay = new MyOverlay(mDefaultMark, mMapView);
        
        mMapView.setOnClickListener(this);
	}
	
	@Override
	public void initView() {
		mPopUpView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sync_findphone_map_popup_view, null);
		backButton = findViewById(R.id.common_title_left_img);
		backButton.setOnClickListener(this);
		if (syncTitle == null) {
			syncTitle = (TextView) findViewById(R.id.common_abs_titile_middle_text);
			syncTitle.setText(getString(R.string.findphone_type_location_trace));
		}
		syncTitle.setOnClickListener(this);
		
		mTitilePopIconView = (ImageView) findViewById(R.id.findphone_middle_title_right_img);
		mTitilePopIconView.setImageResource(R.drawable.sync_findphone_calendar_ic_popdown);
		mTitilePopIconView.setOnClickListener(this);
		
		rightTextButton = (TextView) findViewById(R.id.common_title_right_text);
		rightTextButton.setVisibility(View.VISIBLE);
		rightTextButton.setText(mContext.getString(R.string.findphone_trace_list));
		rightTextButton.setOnClickListener(this);
	}
	
    /**
     * Sizes the cells from the display width and builds the header plus a 5 x 7 grid, then fills
     * the cells and focuses the selected day if it is visible. It then computes startDate and
     * endDate, which the day-click handler uses.
     */
    public void initCalendarView() {

        WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Calendar_Width = display.getWidth();               				   			
		Cell_Width = (Calendar_Width / 7) + 1;
		
    	mCalendarMainLayout = (LinearLayout) findViewById(R.id.calender_parent_layout);
    	        
        // Must run before updateCalendar, which walks the cells starting from calStartDate.
        calStartDate = getCalendarStartDate();

        View calendarMainiew = generateCalendarMain();
        mCalendarMainLayout.addView(calendarMainiew);
        
        DateWidgetDayCell daySelected = updateCalendar();
        if(daySelected != null)
            daySelected.requestFocus();
        
        startDate = GetStartDate();
        calToday = GetTodayDate();
        endDate = GetEndDate(startDate);
    }
    
 /**
  * Has an effect only in trace mode. It loads both arrow drawables but attaches only the pop-down
  * one to the title.
  */
 public void setTittleView(){
    	
        if(!mIsShowOnePoint){
            mSyncTitleDrawblePopDown = getResources().getDrawable(R.drawable.sync_findphone_calendar_ic_popdown);
            mSyncTitleDrawblePopDown.setBounds(0, 0, mSyncTitleDrawblePopDown.getMinimumWidth(), mSyncTitleDrawblePopDown.getMinimumHeight());
            syncTitle.setCompoundDrawables(null, null, mSyncTitleDrawblePopDown, null);
            
            mSyncTitleDrawblePopUp= getResources().getDrawable(R.drawable.sync_findphone_calendar_ic_popup);
            mSyncTitleDrawblePopUp.setBounds(0, 0, mSyncTitleDrawblePopUp.getMinimumWidth(), mSyncTitleDrawblePopUp.getMinimumHeight());
        }
    }
	
	/**
	 * Redraws all markers from mShowedData. With data, the map centres on the first entry, the
	 * item overlay is emptied and re-attached, and one item per entry is added in list order. With
	 * no data, every overlay is detached and nothing is drawn. Each call ends by refreshing the
	 * map and snapshotting the overlay's items into mItems.
	 */
	public void prepareOverLayPoint() {
		
		if (mShowedData != null && mShowedData.size() > 0) {
			mCenterLatitude = Double.valueOf(mShowedData.get(0).latitude);
			mCenterLongitude = Double.valueOf(mShowedData.get(0).longitude);
			// Degrees are scaled by 1E6 and truncated to int micro-degrees; for example 39.915
			// becomes 39915000.
			mCenterPoint = new GeoPoint((int)(mCenterLatitude * 1E6), (int)(mCenterLongitude * 1E6));
			mMapController.setCenter(mCenterPoint);
		}

		// Removing every overlay first also drops any GraphicsOverlay added by
		// addCustomElementsDemo, and keeps mOverlay from being attached twice.
		if (mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
		}
		
		if (mShowedData != null && mShowedData.size() > 0) {
			clearOverlay(null);
			
			if (mMapView.getOverlays() != null) {
				mMapView.getOverlays().add(mOverlay);
			}
			
			// Rebuilt in step with the loop, so mGeoPointList index i is the same position as
			// overlay item i and mShowedData entry i.
			mGeoPointList.clear();
			
			for (int i = 0; i < mShowedData.size(); i++) {
				GeoPoint p = new GeoPoint((int)(Double.valueOf(mShowedData.get(i).latitude) * 1E6), (int)(Double.valueOf(mShowedData.get(i).longitude) * 1E6));
				mGeoPointList.add(p);
			    //用OverlayItem准备Overlay数据
			    OverlayItem item = new OverlayItem(p, "item" + i, "item" + i);
			    //利用图像设置ItemizedOverlay的图标  
			    if (p.equals(mCenterPoint)) {
			    	// Any point equal to mCenterPoint, which is built from entry 0's coordinates,
			    	// gets the centre marker; all others get the default one.
			    	item.setMarker(mDefaultCenterMark);
			    } else {
			    	item.setMarker(mDefaultMark);
			    }
			    
			    //将item 添加到overlay中 注意： 同一个itemitem只能add一次
			    mOverlay.addItem(item);
			}
		} else {
			Log.error(TAG, "mShowedData is null or size < 0");
		}
		
	    mMapView.refresh();
	    
	    mItems = new ArrayList<OverlayItem>();
	    mItems.addAll(mOverlay.getAllItem());

	    if (mPopLayer == null) {
		    //创建PopupOverlay
		    mPopLayer = new PopupOverlay(mMapView, new PopupClickListener() {
	
				@Override
				public void onClickedPopup(int index) {
				}
		    });
	    }
	}
	

	/**
	 * Draws a polyline through mGeoPointList on a new GraphicsOverlay. It is only useful after
	 * prepareOverLayPoint has filled that list.
	 */
	public void addCustomElementsDemo() {
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);
		graphicsOverlay.setData(drawLine());
		mMapView.refresh();
	}
	
	
	/**
	 * Copies the points into an array in list order and returns a black, fully opaque line of
	 * width 2 through them. It returns null when the list is empty.
	 */
	public Graphic drawLine() {
		if (mGeoPointList != null && mGeoPointList.size() > 0) {
			GeoPoint[] geopoints = new GeoPoint[mGeoPointList.size()];
			
			for (int i = 0; i < mGeoPointList.size(); i++) {
				geopoints[i] = mGeoPointList.get(i);
			}
			
			Graphic graphic;
			
			if (geopoints != null) {
				Geometry lineGeometry = new Geometry();
				lineGeometry.setPolyLine(geopoints);
				Symbol lineSymbol = new Symbol();
				Symbol.Color color = lineSymbol.new Color();
				color.red = 0;
				color.green = 0;
				color.blue = 0;
				color.alpha = 255;
				//设置线的样式 
				lineSymbol.setLineSymbol(color, 2);
				graphic = new Graphic(lineGeometry, lineSymbol);

			} else {
				return null;
			}

			return graphic;
		}
		
		return null;
	}
	
	//MapView中每个这样的项用一个Overlay来表示，一个OverlayItem就是一个Overlay Item
	//ItemizedOverlay是管理多个OverlayItem的基类
    public class MyOverlay extends ItemizedOverlay<OverlayItem> {
    	//用MapView构造ItemizedOverlay
    	public MyOverlay(Drawable mark, MapView mapView) {
    		super(mark, mapView);
    	}

    	@Override
    	protected boolean onTap(int i) {
    		// The popup view is inflated once and reused for every tap, so text views that a given
    		// case does not set keep the previous tap's content.
    		TextView addrTv = (TextView) mPopUpView.findViewById(R.id.trace_location_map_pop_addr_tv);
    		TextView addrDate1 = (TextView) mPopUpView.findViewById(R.id.trace_location_map_pop_addr_date1_tv);
    		TextView addrDate2 = (TextView) mPopUpView.findViewById(R.id.trace_location_map_pop_addr_date2_tv);
    		TextView addrDate3 = (TextView) mPopUpView.findViewById(R.id.trace_location_map_pop_addr_date3_tv);
    		
    		View imageViewLayout = (LinearLayout) mPopUpView.findViewById(R.id.trace_location_map_pop_iv_layout);
    		List<Long> dateList = null;
    		
    		// i is the tapped item's index. It matches mShowedData because both lists were filled
    		// in the same loop.
    		if (mShowedData != null && mShowedData.size() > 0 && mShowedData.get(i) != null) {
    				String address = mShowedData.get(i).getAddress();
    				
    				Log.error(TAG, "-------address is " + address);
    				
    				addrTv.setText(address);
    				dateList = mShowedData.get(i).dateList;
    		}
    		
    		if (dateList != null && dateList.size() > 0) {
    			
    			// More than three dates show only the first and last, with imageViewLayout in
    			// place of the middle line. For example, five dates show entries 0 and 4.
    			if (dateList.size() > 3) {
    				imageViewLayout.setVisibility(View.VISIBLE);
    				
    				addrDate2.setVisibility(View.GONE);
    				
    				String firstDate = DateUtil.getCurrentFormat(dateList.get(0));
    				String lastDate = DateUtil.getCurrentFormat(dateList.get(dateList.size() - 1));
    				
    				addrDate1.setText(firstDate);
    				addrDate3.setText(lastDate);
    		       
    			} else if (dateList.size() == 3) {
    				imageViewLayout.setVisibility(View.GONE);
    				
    				addrDate2.setVisibility(View.VISIBLE);
    				
    				String firstDate = DateUtil.getCurrentFormat(dateList.get(0));
    				String middleDate = DateUtil.getCurrentFormat(dateList.get(1));
    				String lastDate = DateUtil.getCurrentFormat(dateList.get(2));
    				
    				addrDate1.setText(firstDate);
    				addrDate2.setText(middleDate);
    				addrDate3.setText(lastDate);
    			} else if (dateList.size() == 2) {
    				imageViewLayout.setVisibility(View.GONE);
    				
    				addrDate2.setVisibility(View.VISIBLE);
    				
    				String firstDate = DateUtil.getCurrentFormat(dateList.get(0));
    				String middleDate = DateUtil.getCurrentFormat(dateList.get(1));
    				
    				addrDate1.setText(firstDate);
    				addrDate2.setText(middleDate);
    				addrDate3.setText("");
    			} else if (dateList.size() == 1) {
    				imageViewLayout.setVisibility(View.GONE);
    				
    				addrDate2.setVisibility(View.VISIBLE);
    				
    				String firstDate = DateUtil.getCurrentFormat(dateList.get(0));
    				
    				addrDate1.setText(firstDate);
    				addrDate2.setText("");
    				addrDate3.setText("");
    			}
    		}
    		//取得overlay中的item
    		OverlayItem item = getItem(i);
    		int width = mPopUpView.getWidth();
    		int height = mPopUpView.getHeight();

    		Log.error(TAG, "mPopUpView width = " + width);
    		Log.error(TAG, "mPopUpView height = " + height);
    		//更新气泡位置,并使之显示
    		mPopLayer.showPopup(mPopUpView, item.getPoint(), 32);
    		// Returning true consumes the tap on a marker.
    		return true;
    	}
    	
    	@Override
    	public boolean onTap(GeoPoint pt, MapView mapView) {
    		// 地图被点击的时候 点击空白地方，消掉popview
    		if (mPopLayer != null) {
    			mPopLayer.hidePop();
    			mMapView.removeView(mPopUpView);
    		}

    		if(mCalendarMainLayout != null && mCalendarMainLayout.getVisibility() == View.VISIBLE){
                mCalendarMainLayout.setVisibility(View.GONE);
                mTitilePopIconView.setImageResource(R.drawable.sync_findphone_calendar_ic_popdown);
            } 
            
    		return false;
    	}
    }


	@Override
	protected void onDestroy() {
		// The map is destroyed first. The callback is unregistered only in trace mode, because
		// only that mode registered it in initData.
		mMapView.destroy();
		hideProgressDialog();
		
		if (!mIsShowOnePoint) {
			unregisterCallback("find_phone");
		}
		
		if (mTraceLocationsList != null) {
			mTraceLocationsList.clear();
			mTraceLocationsList = null;
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		// Clearing the flag first makes trace results that arrive during or after the pause get
		// ignored.
		isOnResume = false;
		mMapView.onPause();
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
	}
	
	/**
	 * Each resume in trace mode sends a new request, so the trace is reloaded every time the
	 * screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		isOnResume = true;
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		mMapView.onResume();
		
		if (!mIsShowOnePoint) {
			requestTraceListData();
		}
		
		super.onResume();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onFindPhoneTraceLocationResult(List<TraceLocationInfoBeans> locations) {
		
		if (mIsShowOnePoint || isOnResume == false) {			
			return;
		}
		
		if (locations != null && locations.size() > 0) {
			if(mDeviceId.equalsIgnoreCase(locations.get(0).deviceId))
			{
				if ( locations != null ) {
					Log.info(TAG, "onFindPhoneTraceLocationResult locations size is " + locations.size());
					mTraceLocationsList = locations;
					
					filterShowedData(mCurrentShowedDate);
					
					// If nothing matches the selected date, the first location of the full list is
					// shown, so the map is never left empty after a non-empty result.
					if (mShowedData.size() <= 0) {
						mShowedData.add(mTraceLocationsList.get(0));
					}
				} 
			}
		}
		
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}
	
	@Override
	public void onFindPhoneReqResult(String result, int reqType) {
		// Only request type 11 is handled here; every other type is ignored.
		switch(reqType) {
		case 11:
			hideProgressDialog();
			
			// Only a result of exactly "0" is treated as success; codes such as "10" are not.
			// Tracing is then disabled for mDeviceId and the activity closes.
			if (result != null && "0".equals(result.trim())) {
				Log.info(TAG, "");
	        	
				HomeSyncController.getInstance(getApplicationContext()).enableLocationTrace(false, mDeviceId);
	        	finish();
	        } else {
	        	showToast(getString(R.string.find_phone_close_location_failed));
	        	Log.error(TAG, "FIND_PHONE_REQ_TYPE_SET_TRACE_STATUS failed result = " + result);
	        }
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFindPhoneTraceEnableResult(String deviceId, int status) {
		
	}
	
	/**
	 * Restores the items snapshotted by the last prepareOverLayPoint, after removing the current
	 * ones.
	 */
	public void resetOverlay(View v) {
		clearOverlay(null);
		mOverlay.addItem(mItems);
		mMapView.refresh();
	}

	/**
	 * Removes all markers but leaves mOverlay attached to the map. The view argument is not used,
	 * so callers pass null.
	 */
	public void clearOverlay(View v) {
		mOverlay.removeAll();
		if (mPopLayer != null) {
			mPopLayer.hidePop();
		}
		mMapView.refresh();
	}
	
	/**
	 * Sends request type 14 with no data, then request type 12 for the window from a fixed offset
	 * before now up to now. The window starts at index 0 and asks for at most 1000 entries. The
	 * end time is read after the start time, so the window is slightly longer than the offset.
	 */
	private void requestTraceListData() {
		
       sendFindPhoneReq(14, createReqData(null));
        
       Calendar.getInstance();
        
       Map<String, String> sendData = new HashMap<String, String>();
        long startTime = System.currentTimeMillis() - 1051373568L;
        sendData.clear();
        sendData.put("StartTime", ""+startTime);
        sendData.put("EndTime", ""+System.currentTimeMillis());
        sendData.put("StartIndex", "0");
        sendData.put("Count", "1000");

        Log.error(TAG, "initData FIND_PHONE_REQ_TYPE_GET_TRACE_LOCATION");
        sendFindPhoneReq(12, createReqData(sendData));
	}
	
	/**
	 * Always empties mShowedData first. A null list or null date leaves it empty. Matching is by
	 * substring, so "yyyy-MM-dd" matches any date string that contains it.
	 */
	public void filterShowedData(String filterDate) {
		mShowedData.clear();
		
		if (mTraceLocationsList != null && filterDate != null) {
			for (int i = 0; i < mTraceLocationsList.size(); i++) {
				if (mTraceLocationsList.get(i).date.contains(filterDate)) {
					mShowedData.add(mTraceLocationsList.get(i));
				}
			}
		}
		
	}
	
	/**
	 * Hides the progress dialog, then rebuilds the markers from the current mShowedData.
	 */
	private void refreshView() {
		hideProgressDialog();
		prepareOverLayPoint();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img:
			finish();
			break;
		// The title text and the arrow icon both toggle the calendar, and only in trace mode. The
		// arrow image follows the calendar's visibility.
		case R.id.common_abs_titile_middle_text:
		case R.id.findphone_middle_title_right_img:
			if (!mIsShowOnePoint && mCalendarMainLayout != null) {
				if(mCalendarMainLayout.getVisibility() == View.VISIBLE){
					mCalendarMainLayout.setVisibility(View.GONE);
					mTitilePopIconView.setImageResource(R.drawable.sync_findphone_calendar_ic_popdown);
				} else {
					mCalendarMainLayout.setVisibility(View.VISIBLE);
					mTitilePopIconView.setImageResource(R.drawable.sync_findphone_calendar_ic_popup);
				}
			}
			break;
		case R.id.common_title_right_text:
			launchLocationTraceActivity();
			break;
		case R.id.bmapsview:
			if (mCalendarMainLayout != null && mCalendarMainLayout.getVisibility() == View.VISIBLE) {
				mCalendarMainLayout.setVisibility(View.GONE);
				mTitilePopIconView.setImageResource(R.drawable.sync_findphone_calendar_ic_popdown);
			}
			break;
		default:
			break;
		}
	}
	
	public void launchLocationTraceActivity() {
		Intent intent = new Intent();
	    intent.setClass(this, LocationTraceActivity.class);
	    this.startActivity(intent);
	}
	
	
	/**
	 * Makes a full-width, wrap-height LinearLayout with the given orientation, used for the grid,
	 * its header and its rows.
	 */
	private LinearLayout createLayout(int iOrientation){
    	LinearLayout lay = new LinearLayout(this);
    	lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	lay.setOrientation(iOrientation);        	
    	return lay;
    } 
	 
    private View generateCalendarHeader(){
    	LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);        	
    	for(int iDay = 0 ; iDay < 7 ; iDay++){
    		DateWidgetDayHeader day = new DateWidgetDayHeader(BaiduMapActivity.this,Cell_Width,DensityUtil.dip2px(mContext, 30));
    		// DayStyle maps column position to weekday according to iFirstDayOfWeek, so the header
    		// lines up with the cells that updateCalendar fills.
    		int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
    		day.setData(iWeekDay);
    		layRow.addView(day);    		
    	}
    	return layRow;
    }
    
    
    /**
     * Clears days before building the five rows, so days holds exactly 35 cells and index i
     * matches the cell's grid position.
     */
    private View generateCalendarMain(){
    	layContent = createLayout(LinearLayout.VERTICAL);
    	layContent.setBackgroundColor(Color.argb(255, 229, 229, 229));
    	View calendarHeaderView = generateCalendarHeader();
    	layContent.addView(calendarHeaderView);

		days.clear();
    	for(int iRow = 0 ; iRow < 5 ; iRow++){
    		layContent.addView(generateCalendarRow());    		
    	}
    	return layContent;
    }
      
    private View generateCalendarRow(){
    	LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
     
    	 for(int iDay = 0 ; iDay < 7 ; iDay++){
    		DateWidgetDayCell dayCell = new DateWidgetDayCell(BaiduMapActivity.this,Cell_Width,Cell_Width);
    		dayCell.setItemClick(mOnDayCellClick);
    		days.add(dayCell);  
    		layRow.addView(dayCell);  
    		
    	}    	
    	  	
    	return layRow;    	
    }
	
    private DateWidgetDayCell.OnItemClick mOnDayCellClick =	new DateWidgetDayCell.OnItemClick(){
		@Override
		public void OnClick(DateWidgetDayCell item){
			
			// Selecting a cell works entirely from the existing mTraceLocationsList. No new
			// request is sent; the date is only re-filtered and redrawn.
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());				
			
			int day = GetNumFromDate(calSelected, startDate);
			if(calendar_Hashtable != null && calendar_Hashtable.containsKey(day)){
					
			}
			
			item.setSelected(true);
			DateWidgetDayCell daySelected = updateCalendar();
			
	        Calendar calendarSelected = item.getDate();
	        int year = calendarSelected.get(Calendar.YEAR);
	        int month = calendarSelected.get(Calendar.MONTH) + 1;
	        int date = calendarSelected.get(Calendar.DATE);
	        String month_string = "";
	        if(month < 10){
	        	month_string = "0" + month;
	        }else{
	        	month_string = "" + month;
	        }
	        String date_string = "";
	        if(date < 10){
	        	date_string = "0" + date;
	        }else{
	        	date_string = "" + date;
	        }
	        // The title uses the unpadded month and the padded day, for example 3 and "07".
	        // mCurrentShowedDate uses both padded, "-03-07", to match location dates.
	        String CalendarTittle = year + getString(R.string.calendar_year)
	           + month + getString(R.string.calendar_month) + date_string + getString(R.string.calendar_day);
	        mCurrentShowedDate = year + "-" + month_string + "-" + date_string;
	        resetTitle(CalendarTittle);
	        
	        if(mCalendarMainLayout != null) {
	        	mCalendarMainLayout.setVisibility(View.GONE);
	        	mTitilePopIconView.setImageResource(R.drawable.sync_findphone_calendar_ic_popdown);
	        }
	        
	        filterShowedData(mCurrentShowedDate);
	        refreshView();
	    }
	};
  
    /**
     * Uses the current selection, which starts as the current time, as the anchor. It then moves
     * calStartDate to the first day of its grid, so the grid ends around the anchor date.
     */
    private Calendar getCalendarStartDate(){
		
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek); 
        
		if(calSelected.getTimeInMillis() == 0){
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
			
		}else{
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		UpdateStartDateForMonth();
        
        return calStartDate;
    }
	
    private void UpdateStartDateForMonth(){
    	    
    	iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
    	iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
    	
    	// Moves 28 days back. The lenient Calendar carries negative or zero days into the previous
    	// month; for example, day 10 minus 28 gives -18, which lands in the month before.
    	int startdayOfMounth = calStartDate.get(Calendar.DAY_OF_MONTH) - 28;
    	calStartDate.set(Calendar.DAY_OF_MONTH, startdayOfMounth);
    	
    	calStartDate.set(Calendar.HOUR_OF_DAY, 0);
    	calStartDate.set(Calendar.MINUTE, 0);
    	calStartDate.set(Calendar.SECOND, 0);

    	int iDay = 0;
    	int iStartDay = iFirstDayOfWeek;
    	if(iStartDay==Calendar.MONDAY){
    		iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
    		iDay = (iDay<0)?6:iDay;           		
    	}
    	// With a Sunday start, DAY_OF_WEEK minus 1 is 0 to 6; for example, Wednesday (4) gives 3,
    	// and the date moves back three days to Sunday. The grid therefore starts 28 to 34 days
    	// before the anchor, and the anchor always falls within the 35 cells.
    	if(iStartDay==Calendar.SUNDAY){
    		iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;            		
    		iDay = (iDay<0)?6:iDay;          		
    	}           	
    	calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }
    
    /**
     * Walks all cells one day at a time from calStartDate, working out for each whether it is
     * today, in the future, a weekend, selected or alarmed. It returns the selected cell, or null
     * when the selected day is outside the grid.
     */
    private DateWidgetDayCell updateCalendar(){
		   boolean hasSelected = false;
		   boolean IsActiviteDay = true;
			if(calSelected.getTimeInMillis() != 0){
				hasSelected = true;	            	
			}
	    	int iSelectedYear = calSelected.get(Calendar.YEAR);
	    	int iSelectedMonth = calSelected.get(Calendar.MONTH);
	    	int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH); 	
	    	
	    	DateWidgetDayCell daySelected = null;
	        
	    	calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
	    
	    	for(int i  = 0 ; i < days.size() ; i++){           		
		    	int iYear = calCalendar.get(Calendar.YEAR);
		    	int iMonth = calCalendar.get(Calendar.MONTH);
		    	int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);   
		    	int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
		    	DateWidgetDayCell dayCell = days.get(i);
		    	                              // 今天
		    	boolean isToday = false;
		    	if(calToday.get(Calendar.YEAR) == iYear && calToday.get(Calendar.MONTH) == iMonth 
		    			&& calToday.get(Calendar.DAY_OF_MONTH) == iDay){
		    		isToday = true;
		    	}
		    	// IsActiviteDay is declared outside the loop. Once a cell falls after today it
		    	// stays false, and since cells run in date order every later cell is inactive as
		    	// well.
		    	if(calToday.get(Calendar.YEAR) < iYear
		    			|| (calToday.get(Calendar.YEAR) == iYear && calToday.get(Calendar.MONTH) < iMonth)
		    			|| (calToday.get(Calendar.YEAR) == iYear && calToday.get(Calendar.MONTH) == iMonth
		    				&& calToday.get(Calendar.DAY_OF_MONTH) < iDay))
		    		IsActiviteDay = false;
		    			                  		  // 周末 
		    	boolean isWeekend = false;
		    	if(iDayOfWeek == Calendar.SATURDAY || iDayOfWeek == Calendar.SUNDAY){
		    		isWeekend = true;
		    	}
		    	// January 1 is given the same highlight as Saturdays and Sundays.
		    	if(iMonth == Calendar.JANUARY && iDay == 1){
		    		isWeekend = true;
		    	}
		    	                          // 选择日期
		    	boolean isSelected = false;
		    	if(hasSelected && iSelectedDay == iDay  && iSelectedMonth == iMonth && iSelectedYear == iYear){
		    		isSelected = true;
		    	}
		    	dayCell.setSelected(isSelected);
		    
		    	boolean Isalarm = false;
		    	if(flag != null && flag[i] == true){
		    		if(calendar_Hashtable != null && calendar_Hashtable.containsKey(i)){
		    			Isalarm = Calendar_Source.get(calendar_Hashtable.get(i)).contains(UserName);
		    		}
		    	}
		    	if(isSelected){
		    		daySelected = dayCell;
		    	}

		    	dayCell.setData(iYear, iMonth, iDay, isToday, isWeekend, iMonthViewCurrentMonth,Isalarm,IsActiviteDay);   
		    	calCalendar.add(Calendar.DATE, 1);
	    	}   
	    	
	    	layContent.invalidate();
	    	return daySelected;     	
    }
	
    /**
     * A null argument restores the default trace title.
     */
    public void resetTitle(String mTittleDate){
    	if(mTittleDate != null){
    		syncTitle.setText(mTittleDate);
    	}else{
    		syncTitle.setText(getString(R.string.findphone_type_location_trace));
    	}
    } 
    
    /**
     * Both dates are cloned and set to midnight before subtracting, so the caller's calendars are
     * not changed.
     */
    private int GetNumFromDate(Calendar now, Calendar returnDate) {
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;
		return millisecondsToDays(intervalMs);
    }
    
    private int millisecondsToDays(long intervalMs) {
		// The division is long arithmetic, so any part of a day is dropped before Math.round sees
		// it; for example, 172,800,000 ms gives 2.
		return Math.round(intervalMs / (1000 * 60 * 60 * 24));
	}

    private void setTimeToMidnight(Calendar calendar) {
  		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
    
    /**
     * Today at 0:00:00. Milliseconds are not cleared, and the week is set to start on Monday.
     */
    public Calendar GetTodayDate(){
    	Calendar cal_Today = Calendar.getInstance();
    	cal_Today.set(Calendar.HOUR_OF_DAY, 0);
        cal_Today.set(Calendar.MINUTE, 0);
        cal_Today.set(Calendar.SECOND, 0);
        cal_Today.setFirstDayOfWeek(Calendar.MONDAY);
    	
    	return cal_Today;
    }
    
    /**
     * Goes to the first of the current month, then back to the Monday of that week. If the first
     * is a Sunday, 1 - 2 = -1 becomes 6, which steps back six days.
     */
    public Calendar GetStartDate(){
    	Calendar cal_Now = Calendar.getInstance();
    	cal_Now.set(Calendar.DAY_OF_MONTH, 1);
    	cal_Now.set(Calendar.HOUR_OF_DAY, 0);
        cal_Now.set(Calendar.MINUTE, 0);
        cal_Now.set(Calendar.SECOND, 0);
        cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
        
        int iDay = 0;
        iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        iDay = (iDay<0)?6:iDay; 
        cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);
        
		return cal_Now;
    }
    
    public Calendar GetEndDate(Calendar startDate){
        Calendar calEnd = Calendar.getInstance();
        calEnd = (Calendar) startDate.clone();
        // Adding 41 days makes startDate through endDate span 42 days, or six full weeks.
        calEnd.add(Calendar.DATE, 41);
        
    	return calEnd;
    }
    
}
