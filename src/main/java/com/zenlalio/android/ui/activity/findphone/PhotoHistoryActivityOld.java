package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.old.PhotoListHistoryResponseBeanOld;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;
import com.zenlalio.android.antitheft.util.AsyncHeadImageLoader;
import com.zenlalio.android.antitheft.util.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoHistoryActivityOld extends BaseActivity {
    private static final String TAG = "PhotoHistoryActivity";
    
    private String currentOperationID = null;
    private final int HANDLER_MSG_SHOW_TOAST = 1;
    
    
    private List<PhotoListHistoryResponseBeanOld> mPhotoInfos;
    private TextView mSyncTitle;
    private CallBackListener mcallBackListerner;
    
    private String userId = null;
    private String mDeviceName = null;
    CustomListView mListView;
    PhotoListAdapter mAdapter;
    View layoutHistoryPhotoProgress = null;
 
    
    AsyncHeadImageLoader mAsyncImageLoader;
    private ProgressBar mMoreProgressBar;
    private int mPhotoCount;
    private View mHaveNoPhotosLayout;
    private TextView mDeviceNameTv;
    private List<String> mPhotoInfoIds;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.security_find_phone_photo_history_layout);
        setActionBarTitle(R.string.security_find_phone_photo_get_title);
        Log.i(TAG,"================PhotoHistoryActivity onCreate================");
        initView();
        initData();
    }

    public void initView(){
        mDeviceNameTv = (TextView) findViewById(R.id.security_find_phone_photo_history_device_name);
        mHaveNoPhotosLayout = findViewById(R.id.security_find_phone_hava_no_data_phonto_layout);
        mListView = (CustomListView) findViewById(R.id.security_find_phone_photo_history_listview);
        layoutHistoryPhotoProgress = findViewById(R.id.security_find_phone_photo_history_progressbar_layout);
     
       
        layoutHistoryPhotoProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
    
    public void initData(){
        Intent intent = getIntent();
        mPhotoCount = intent.getIntExtra("photoCount", 0);
        currentOperationID = intent.getStringExtra("currentOperationID");
        userId = intent.getStringExtra("userId");
        mDeviceName = intent.getStringExtra("deviceName");
        mAsyncImageLoader = new AsyncHeadImageLoader(mListView);
        mDeviceNameTv.setText(mDeviceName);
        mListView.setLoadMoreEnabled(true);
        mListView.setOnLoadMoreListener(new PhotoListOnLoadMoreListener());
        mListView.setOnScrollListener(onScrollListener);
        
        mcallBackListerner = new CallBackListener();
        FindPhoneHomeController.getInstance(getApplicationContext()).registerScreenCallback(mcallBackListerner);
        mPhotoInfos = new ArrayList<PhotoListHistoryResponseBeanOld>();
        mPhotoInfoIds = new ArrayList<String>();
        resetFindPhoneShownedData();
    }
    
    public void resetFindPhoneShownedData(){
    	HashMap findPhoneReqParamMap = new HashMap();
        if(mPhotoInfos != null){
        	int resCount = mPhotoInfos.size() + 5;
        	if(resCount > mPhotoCount) resCount = mPhotoCount;
        	findPhoneReqParamMap.put("PageNum",resCount/6+"");
        	findPhoneReqParamMap.put("PageCount", "6");
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(this.hashCode(), 10,createReqData(findPhoneReqParamMap));
        }
    }
    
    public void refreshView(){
        mDeviceNameTv.setText(mDeviceName);
        if(mPhotoInfos != null){
            if(mPhotoInfos.size()<=0){
                if(mHaveNoPhotosLayout != null && mHaveNoPhotosLayout.getVisibility() != View.VISIBLE){
                	mHaveNoPhotosLayout.setVisibility(View.VISIBLE);
                }
                
                if(mListView != null && mListView.getVisibility() == View.VISIBLE){
                	mListView.setVisibility(View.GONE);
                }
                
            }else{
                if(mHaveNoPhotosLayout != null && mHaveNoPhotosLayout.getVisibility() == View.VISIBLE){
                	mHaveNoPhotosLayout.setVisibility(View.GONE);
                }
                
                if(mListView != null && mListView.getVisibility() != View.VISIBLE){
                	mListView.setVisibility(View.VISIBLE);
                }
            }
        }
        
        if(mListView != null && ( (mListView.getCount()-2) > mListView.getChildCount())){
            mListView.setLoadMoreEnabled(true);
            mListView.setOnLoadMoreListener(new PhotoListOnLoadMoreListener());
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
		if(mcallBackListerner != null){
			FindPhoneHomeController.getInstance(getApplicationContext()).unRegisterScreenCallback(mcallBackListerner);
		}
        
        if(mPhotoInfos != null){
            mPhotoInfos.clear();
            mPhotoInfos = null;
        }

        if(mAsyncImageLoader != null){
            mAsyncImageLoader.destroyCache();
        }
        if(mPhotoInfoIds != null){
            mPhotoInfoIds.clear();
            mPhotoInfoIds = null;
        }
    }

    public class PhotoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        public PhotoListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return (mPhotoInfos != null && mPhotoInfos.size() > 0) ? mPhotoInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(mMoreProgressBar != null && mMoreProgressBar.getVisibility() == View.VISIBLE){
            	mMoreProgressBar.setVisibility(View.GONE);
            }
            LinearLayout photoRenturnLayout= (LinearLayout)mInflater.inflate(R.layout.security_find_phone_history_item_layout, null);
            TextView createDateTV = (TextView) photoRenturnLayout.findViewById(R.id.security_find_photo_date_tv);
            ImageView photoThumbail = (ImageView) photoRenturnLayout.findViewById(R.id.security_find_thumbnail_photo_image);
            String photoUrl = "";
            if(position < mPhotoInfos.size()){
                String createDate = mPhotoInfos.get(position).createDate;
                photoUrl = mPhotoInfos.get(position).origialUrl;
                createDateTV.setText(createDate);
            }
            if(!TextUtils.isEmpty(photoUrl)){
                photoThumbail.setTag(position + "\u0001" + photoUrl);
            }else{
                photoThumbail.setTag(position + "\u0001" + "null");
            }
            if(!TextUtils.isEmpty(photoUrl)){
                Bitmap cacheBitMap = mAsyncImageLoader.getBitmap(position + "\u0001" + photoUrl);
                if (cacheBitMap == null || cacheBitMap.isRecycled()) {
                	mAsyncImageLoader.queueLoad(context, 0, position, photoUrl, null, onImageLoadListener);
                }else{
                	photoThumbail.setImageBitmap(cacheBitMap);
                }
            }
            
            final String launchPhotoUrl = photoUrl;
            photoThumbail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    String photoDir = FileUtil.getFindPhoneHeadPath(context,launchPhotoUrl);
                    launcherPhotoActivity(context,photoDir,launchPhotoUrl);
                }
            });
            return photoRenturnLayout;
            
        }
    }
    
    public class PhotoListOnLoadMoreListener implements CustomListView.OnLoadMoreListener{
		@Override
		public void onLoadMore() {
		    HashMap findPhoneReqParamMap = new HashMap();
	        if(mPhotoInfos != null){
	        	int resCount = mPhotoInfos.size() + 5;
	        	if(mPhotoInfos.size() >= mPhotoCount) {
	        		Message message = mHandler.obtainMessage();
	        		message.what = 0;
					message.sendToTarget();
	        	}else{
	        		findPhoneReqParamMap.put("PageNum",resCount/6+"");
		        	findPhoneReqParamMap.put("PageCount", "6");
			        FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReqForOld(PhotoHistoryActivityOld.this.hashCode(), 10,createReqData(findPhoneReqParamMap));
	        	}
	        }
		}
    }
    
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				if (mAdapter == null) {
					mAdapter = new PhotoListAdapter(PhotoHistoryActivityOld.this);
					mListView.setOnLoadMoreAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
				mListView.setVisibility(View.VISIBLE);
				layoutHistoryPhotoProgress.setVisibility(View.GONE);
				refreshView();
	        }else if(msg.what == HANDLER_MSG_SHOW_TOAST){
	            Toast.makeText(PhotoHistoryActivityOld.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
	        }else{
	            if(mAsyncImageLoader != null){
	            	mAsyncImageLoader.disableLoading();
	            }
            }
        }
    };
    
    private class CallBackListener extends SyncScreenCallback {
        @Override
        public void onSendReqResult(int dataType, String sendResult, int reqType, int errCode) {
            Log.i(TAG, "onSendReqResult:result="+sendResult +";reqType="+reqType);
            Message message = mHandler.obtainMessage();
            
            if(reqType == 0){
                message.what = HANDLER_MSG_SHOW_TOAST;
                String reqDescribe = getString(R.string.security_find_phone_type_take_photo);
                if(sendResult != null && sendResult.equals( "0" )){
                    message.obj = reqDescribe + getString( R.string.security_find_phone_msg_sended_success );
                }else{
                    message.obj = reqDescribe + getString( R.string.security_find_phone_msg_sended_failed );
                }
                message.sendToTarget();
            }
        }
        
        @Override
        public void onNewResultMsgChanged(int eid, String operationID, int newMsgCount, int errCode) {
            resetFindPhoneShownedData();
        }
        
        @Override
        public void onFindPhonePhotoHistoryResult(int dataType, List fileHistoryResBeanList, int retCode) {
            if(mPhotoInfos == null){
            	mPhotoInfos = new ArrayList<PhotoListHistoryResponseBeanOld>();
            }
            
            if(mPhotoInfoIds == null){
            	mPhotoInfoIds = new ArrayList<String>();
            }
            
            if(fileHistoryResBeanList != null && fileHistoryResBeanList.size()>0){
            	for(int i=0;i<fileHistoryResBeanList.size();i++){
            		PhotoListHistoryResponseBeanOld temp = (PhotoListHistoryResponseBeanOld) fileHistoryResBeanList.get(i);
            		if(temp != null && !mPhotoInfoIds.contains(temp.id)){
            			mPhotoInfoIds.add(temp.id);
            			mPhotoInfos.add(temp);
            		}
            	}
            }
            Log.i(TAG,"mPhotoInfos="+mPhotoInfos.size());
			Message message = mHandler.obtainMessage();
			message.what = 0;
			message.sendToTarget();
        }
    }
    
    public void launcherPhotoActivity(Context context,String fileDir,String fileUrl){
        Intent intent=new Intent();
        intent.setClass(context, ImageViewZoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FileURL", fileUrl);
        intent.putExtra("FileDir", fileDir);
        intent.putExtra("DataType", 1);
        context.startActivity(intent);
    }
    
    final void loadImage() { 
        int start = 0; 
        int end = 0; 
        if(mListView != null){
            start = mListView.getFirstVisiblePosition(); 
            end = mListView.getLastVisiblePosition(); 
        }
        if (end >= mAdapter.getCount()) { 
            end = mAdapter.getCount() - 1; 
        } 
        if (start >= mAdapter.getCount()) { 
            start = mAdapter.getCount() - 1; 
        } 
        mAsyncImageLoader.setLoadLimits(start, end); 
        mAsyncImageLoader.startLoading(); 
    }
    
    /**
     * AsyncImageLoad callback
     */
    AsyncHeadImageLoader.OnImageLoadListener onImageLoadListener = new AsyncHeadImageLoader.OnImageLoadListener(){
        @Override
        public void onImageLoad(String taskId, String imageMapKey, Bitmap bitmap) {
        }
        
        @Override
        public void onImageLoad(Integer t, String imageMapKey, final Bitmap bitmap) {
            View view = null;
            if(mListView != null){
            	view = mListView.findViewWithTag(t + "\u0001" + imageMapKey);
            }
            if(view != null){
                final ImageView imageView = (ImageView)view;
                if(bitmap != null && !bitmap.isRecycled()){
                	runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                        	imageView.setImageBitmap(bitmap);
                        	imageView.setBackgroundColor(Color.GREEN);
                        	imageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };
    /**
     * mListView scroll callback
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Slide and pause loading: SCROLL_STATE_FLING=2
            if(scrollState == SCROLL_STATE_FLING){
                if(mAsyncImageLoader != null){
                	mAsyncImageLoader.pauseLoading();
                }
            }else if(scrollState == SCROLL_STATE_IDLE){
                //Stop scrolling:SCROLL_STATE_IDLE=0
                if(mListView != null && mAsyncImageLoader != null){
                	mAsyncImageLoader.resumeLoad(mListView.getFirstVisiblePosition()-1, mListView.getLastVisiblePosition()+1);
                }
                loadImage();
            }else if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
            	//touch_scroll SCROLL_STATE_TOUCH_SCROLL=1
                if(mAsyncImageLoader != null){
                	mAsyncImageLoader.pauseLoading();
                }
            }
        }
        
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }
    };

	public Map createReqData(Map<String, String> oldParams) {
		Map<String, String> reqParamMap = oldParams;
		if (reqParamMap == null) {
			reqParamMap = new HashMap<String, String>();
		}
		reqParamMap.put("UserId", this.userId);
		reqParamMap.put("AppId", "20601" );
		reqParamMap.put("DeviceId", this.currentOperationID);
		reqParamMap.put("Sender", SystemUtils.getDeviceId(this.getApplicationContext()));
		return reqParamMap;
	}
	
	
}
