package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.parser.RccResultParser;
import com.zenlalio.android.antitheft.deamon.rcc.bean.PhotoListHistoryResponseBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;
import com.zenlalio.android.antitheft.util.AsyncHeadImageLoader;
import com.zenlalio.android.antitheft.util.CustomListView;
import com.zenlalio.android.antitheft.util.ZipAndStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoHistoryActivity extends BaseActivity {
    private View mHaveNoPhotosLayout;
    private TextView mDeviceNameTv;
    CustomListView mListView;
    PhotoListAdapter mAdapter;

    private List<PhotoListHistoryResponseBean> mPhotoInfos;
    AsyncHeadImageLoader mAsyncImageLoader;
    private CallBackListener mcallBackListerner;
    private List<String> mPhotoInfoIds;
    private static final String TAG = "PhotoHistoryActivity";
    private String currentOperationID = null;
    private final int HANDLER_MSG_SHOW_TOAST = 1;
    private String userId = null;
    private String mDeviceName = null;

    private String mSessionId = null;
    View layoutHistoryPhotoProgress = null;
    private ProgressBar mMoreProgressBar;
    private int mPhotoCount;
    private RccResultBean rccResultBean = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.security_find_phone_photo_history_layout);
        setActionBarTitle(R.string.security_find_phone_photo_get_title);
        Log.i(TAG,
                "========================PhotoHistoryActivity onCreate==============");
        initView();
        initData();
    }

    public void initView() {
        mDeviceNameTv = (TextView) findViewById(R.id.security_find_phone_photo_history_device_name);
        mHaveNoPhotosLayout = findViewById(R.id.security_find_phone_hava_no_data_phonto_layout);

        mListView = (CustomListView) findViewById(R.id.security_find_phone_photo_history_listview);
        layoutHistoryPhotoProgress = findViewById(R.id.security_find_phone_photo_history_progressbar_layout);
        layoutHistoryPhotoProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void initData() {
        Intent intent = getIntent();
        mPhotoCount = intent.getIntExtra("photoCount", 0);
        currentOperationID = intent.getStringExtra("currentOperationPhoneSecureID");
        userId = intent.getStringExtra("userId");
        mDeviceName = intent.getStringExtra("deviceName");
        mSessionId = intent.getStringExtra("SessionId");

        mAsyncImageLoader = new AsyncHeadImageLoader(mListView);
        mDeviceNameTv.setText(mDeviceName);
        mListView.setLoadMoreEnabled(true);
        mListView.setOnLoadMoreListener(new PhotoListOnLoadMoreListener());
        mListView.setOnScrollListener(onScrollListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            }
        });
        mcallBackListerner = new CallBackListener();
        FindPhoneHomeController.getInstance(
                getApplicationContext()).registerScreenCallback(
                mcallBackListerner);

        rccResultBean = new RccResultBean();
        mPhotoInfos = new ArrayList<PhotoListHistoryResponseBean>();
        mPhotoInfoIds = new ArrayList<String>();
        resetFindPhoneShownedData();
    }
    
    private class CallBackListener extends SyncScreenCallback{

        @Override
        public void onSendReqResult(int requestId, String sessionId,
                int requestType, int funcflag) {        	
            Log.i(TAG, "onSendReqResult:result="+sessionId+";reqType="+requestType);
            RccResultParser.createRccResultParser().parserCommonResult(
                    "PhotoHistoryActivity.class at onSendReqResult", rccResultBean,
                    sessionId);
            Message message = mHandler.obtainMessage();
            if(0 == requestType) {
                message.what = HANDLER_MSG_SHOW_TOAST;
                String reqName = getString(R.string.security_find_phone_type_take_photo);
                // 如果接口返回成功，则显示短信发送成功
                if (rccResultBean.rtncode != null
                        && rccResultBean.rtncode.equals("0")) {
                    message.obj = reqName + getString(R.string.security_find_phone_msg_sended_success);
                }else{
                    message.obj = reqName + getString(R.string.security_find_phone_msg_sended_failed);
                }
                message.sendToTarget();
            }
        }

        @Override
        public void onNewResultMsgChanged(int requestId, String sessionId,
                int requestType, int funcflag) {
            resetFindPhoneShownedData();
        }

        @Override
        public void onFindPhonePhotoHistoryResult(int requestId,
                List photoList, int photoCount) {
            if (mPhotoInfos == null) {
                mPhotoInfos = new ArrayList<PhotoListHistoryResponseBean>();
            }
            if (mPhotoInfoIds == null) {
                mPhotoInfoIds = new ArrayList<String>();
            }
            if (photoList != null && photoList.size() > 0) {
                for (int i = 0; i < photoList.size(); i++) {
                    PhotoListHistoryResponseBean photoListResponseBean = (PhotoListHistoryResponseBean) photoList.get(i);
                    if (null != photoListResponseBean) {
                        if (!mPhotoInfoIds.contains(photoListResponseBean.photoid)) {
                            mPhotoInfoIds.add(photoListResponseBean.photoid);
                            mPhotoInfos.add(photoListResponseBean);
                        }

                    }
                }
            }
            Log.i(TAG, "mPhotoInfos=" + mPhotoInfos.size());
            Message message = mHandler.obtainMessage();
            message.what = 0;
            message.sendToTarget();
        }
        
        
    }
    
    public void resetFindPhoneShownedData() {
        HashMap<String, String> data = new HashMap<String, String>();
        if (null != mPhotoInfos) {
            int photoCount = mPhotoInfos.size() + 5;
            photoCount = photoCount > mPhotoCount ? mPhotoCount : photoCount;
            int pageNum = photoCount / 6;
            data.put("uid", userId);
            data.put("secureid", currentOperationID);
            data.put("page_num", "" + pageNum);
            data.put("page_count", "6");
            data.put("sid", mSessionId);
            FindPhoneHomeController.getInstance(getApplicationContext())
                    .sendFindPhoneReq(hashCode(),
                            10, data);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) { // 信息更新
                if (mAdapter == null) {
                    mAdapter = new PhotoListAdapter(PhotoHistoryActivity.this);
                    mListView.setListAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                mListView.onLoadMoreComplete();
                mListView.setVisibility(View.VISIBLE);
                layoutHistoryPhotoProgress.setVisibility(View.GONE);
                refreshView();
            } else if (msg.what == HANDLER_MSG_SHOW_TOAST) {
                Toast.makeText(PhotoHistoryActivity.this,
                        (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
            } else {
                if (null != mAsyncImageLoader) {
                    mAsyncImageLoader.recycleCache();
                }
            }
        }
    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                if (null != mAsyncImageLoader) {
                    mAsyncImageLoader.pauseLoading();
                }
            } else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                if (null != mListView && null != mAsyncImageLoader)
                    mAsyncImageLoader.resumeLoad(
                            mListView.getFirstVisiblePosition() - 1,
                            mListView.getLastVisiblePosition() + 1);
                loadImage();
            } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                if (null != mAsyncImageLoader) {
                    mAsyncImageLoader.pauseLoading();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    public void refreshView() {
        mDeviceNameTv.setText(mDeviceName);
        if (null != mPhotoInfos) {
            if (mPhotoInfos.size() <= 0) {
                if (null != mHaveNoPhotosLayout
                        && View.VISIBLE != mHaveNoPhotosLayout.getVisibility()) {
                    mHaveNoPhotosLayout.setVisibility(View.VISIBLE);
                }
                if (null != mListView
                        && View.VISIBLE == mListView.getVisibility()) {
                    mListView.setVisibility(View.GONE);
                }

            } else {
                if (null != mHaveNoPhotosLayout
                        && View.VISIBLE == mHaveNoPhotosLayout.getVisibility()) {
                    mHaveNoPhotosLayout.setVisibility(View.GONE);
                }
                if (null != mListView
                        && View.VISIBLE != mListView.getVisibility()) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }

        if ((null != mListView)
                && ((mListView.getCount() - 2) > mListView.getChildCount())) {
            mListView.setLoadMoreEnabled(true);
            mListView.setOnLoadMoreListener(new PhotoListOnLoadMoreListener());
        }

    }

    public class PhotoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public PhotoListAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
            context = c;
        }

        @Override
        public int getCount() {
            return (mPhotoInfos != null && mPhotoInfos.size() > 0) ? mPhotoInfos
                    .size() : 0;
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
            if ((null != mMoreProgressBar)
                    && (View.VISIBLE == mMoreProgressBar.getVisibility())) {
                mMoreProgressBar.setVisibility(View.GONE);
            }
            LinearLayout contactItemLayout = (LinearLayout) mInflater.inflate(
                    R.layout.security_find_phone_history_item_layout, null);
            TextView createDateTv = (TextView) contactItemLayout
                    .findViewById(R.id.security_find_photo_date_tv);
            ImageView thumbnailImageView = (ImageView) contactItemLayout
                    .findViewById(R.id.security_find_thumbnail_photo_image);
            String url = "";

            if (position < mPhotoInfos.size()) {
                String time = ZipAndStorageUtils.formatTime(Long.parseLong(mPhotoInfos   
                        .get(position).create_date));
                url = mPhotoInfos.get(position).originalUrl;
                createDateTv.setText(time);
            }

            if (!TextUtils.isEmpty(url)) {
                thumbnailImageView.setTag(position + "\u0001" + url);
            } else {
                thumbnailImageView.setTag(position + "\u0001" + "null");
            }
            if (!TextUtils.isEmpty(url)) {
                Bitmap temp = mAsyncImageLoader.getBitmap(position + "\u0001"
                        + url);
                if (temp != null && !temp.isRecycled()) {
                    thumbnailImageView.setImageBitmap(temp);
                } else {
                    mAsyncImageLoader.queueLoad(context, 0,
                            position, url, null, onImageLoadListener);
                }
            }
            final String launchPhotoUrl = url;
            thumbnailImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String dir = FileUtil.getFindPhoneHeadPath(context,
                            launchPhotoUrl);
                    launcherPhotoActivity(context, dir, launchPhotoUrl);
                }
            });
            return contactItemLayout;
        }
    }

    public class PhotoListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            HashMap<String, String> data = new HashMap<String, String>();
            if (null != mPhotoInfos) {
                int photoCount = mPhotoInfos.size() + 5;
                if (mPhotoInfos.size() >= mPhotoCount) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    message.sendToTarget();
                } else {
                    int pageNum = photoCount / 6;
                    data.put("uid", userId);
                    data.put("secureid", currentOperationID);
                    data.put("page_num", "" + pageNum);
                    data.put("page_count", "6");
                    data.put("sid", mSessionId);
                    FindPhoneHomeController.getInstance(getApplicationContext())
                            .sendFindPhoneReq(PhotoHistoryActivity.this.hashCode(),
                                    10, data);
                    
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mcallBackListerner != null) {
            FindPhoneHomeController.getInstance(
                    getApplicationContext()).unRegisterScreenCallback(
                    mcallBackListerner);
        }
        if (null != mPhotoInfos) {
            mPhotoInfos.clear();
            mPhotoInfos = null;
        }
        if (null != mAsyncImageLoader) {
            mAsyncImageLoader.destroyCache();
        }
        if (null != mPhotoInfoIds) {
            mPhotoInfoIds.clear();
            mPhotoInfoIds = null;
        }
    }

    /*
     * 载入相册截屏查看界面
     */
    public void launcherPhotoActivity(Context context, String dir,
            String fileName) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewZoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FileURL", fileName);
        intent.putExtra("FileDir", dir);
        intent.putExtra("DataType", 1); // 区分相册和木马中数据的不同
        context.startActivity(intent);

    }

    AsyncHeadImageLoader.OnImageLoadListener onImageLoadListener = new AsyncHeadImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String key, String url, final Bitmap bitmap) {
        }

        @Override
        public void onImageLoad(Integer position, String url, final Bitmap bitmap) {
            View view = null;
            if (null != mListView) {
                view = mListView.findViewWithTag(position + "\u0001" + url);
            }
            if (null != view) {
                final ImageView imageView = (ImageView) view;
                if (null != bitmap && !bitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                            imageView.setBackgroundColor(0xFF00FF00);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

        }
    };

    /**
     * When AsyncImageLoader is start loading images.
     */
    final void loadImage() {
        int start = 0;
        int end = 0;
        if (null != mListView) {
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
        mAsyncImageLoader.disableLoading();
    }

}
