package com.zalrelor.android.findphone.view;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.rcc.method.AsyncHeadImageLoader;
import com.zalrelor.android.sync.util.PathUtil;
import com.zenlalio.android.antitheft.util.CustomListView;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoHistoryActivity extends BaseFindPhoneActivity implements View.OnClickListener {
    
    private static final String TAG = "PhotoHistoryActivity";

    private View backButton;
    
    private List<Map> mPhotoInfos;
    private List<String> mPhotoInfoIds;
    private int mPhotoCount;
    
    private TextView mSyncTitle;
    private TextView mDeviceNameTv;
    private View mHaveNoPhotosLayout;
    private Button mGetPhotoBtn;
    private CustomListView mListView;
    private PhotoListAdapter mAdapter;
    private AsyncHeadImageLoader mAsyncImageLoader;
    private ProgressBar mMoreProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.sync_findphone_photo_history_layout);
        initView();
        initData();
    }

    @Override
    public void initView() {
        backButton = findTitleLeftView();
        backButton.setOnClickListener(this);
        if (syncTitle == null) {
            syncTitle = (TextView) findTitleAbsMiddleView();
        }
        syncTitle.setText(getString(R.string.findphone_type_photo_list));
        mDeviceNameTv = (TextView) findViewById(R.id.findphone_photo_history_device_name);
        mHaveNoPhotosLayout = (FrameLayout) findViewById(R.id.findphone_hava_no_photos_layout);
        mGetPhotoBtn = (Button) findViewById(R.id.findphone_no_photos_take_photo_btn);
        mGetPhotoBtn.setOnClickListener(this);
        mListView = (CustomListView) findViewById(R.id.findphone_photo_history_listview);
    }

    public void initData() {
        mPhotoCount = getIntent().getIntExtra("photoCount", 0);
        mAsyncImageLoader = new AsyncHeadImageLoader(mListView);
        mListView.setOnScrollListener(onScrollListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });
        
        HomeSyncController.getInstance(this).registerScreenCallback(this);
        mPhotoInfos = new ArrayList<Map>();
        mPhotoInfoIds = new ArrayList<String>();

        resetFindPhoneShownedData();
        
        showProgressDialog(this, getString(R.string.findphone_is_loading_photo));
    }
    
    public void resetFindPhoneShownedData() {
        HashMap<String, String> data = new HashMap<String, String>();
        if (mPhotoInfos != null) {
            int nextInfoSize = mPhotoInfos.size() + 5;
            if (nextInfoSize > mPhotoCount) {
                nextInfoSize = mPhotoCount;
            }
            int nextPageNum = nextInfoSize / 6;
            data.put("PageNum", "" + nextPageNum);
            data.put("PageCount", "6");
            sendFindPhoneReq(10, createReqData(data));
        }
    }
    
    public void refreshView() {
        mDeviceNameTv.setText(mDeviceName);
        
        if (mPhotoInfos != null) {
            if (mPhotoInfos.size() <= 0) {
                if (mHaveNoPhotosLayout != null && mHaveNoPhotosLayout.getVisibility() != View.VISIBLE) {
                    mHaveNoPhotosLayout.setVisibility(View.VISIBLE);
                }
                if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                }
            } else {
                if (mHaveNoPhotosLayout != null && mHaveNoPhotosLayout.getVisibility() == View.VISIBLE) {
                    mHaveNoPhotosLayout.setVisibility(View.GONE);
                }
                if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
        
        if (mListView != null && mListView.getCount() - 2 > mListView.getChildCount()) {
            mListView.setCanLoadMore(true);
            mListView.setOnLoadListener(new PhotoListOnLoadMoreListener());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeSyncController.getInstance(this).unregisterScreenCallback(this);
        if (mPhotoInfos != null) {
            mPhotoInfos.clear();
            mPhotoInfos = null;
        }
        if (mAsyncImageLoader != null) {
            mAsyncImageLoader.destroyCache();
        }
        if (mPhotoInfoIds != null) {
            mPhotoInfoIds.clear();
            mPhotoInfoIds = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_title_left_img:
            finish();
            break;
        case R.id.findphone_no_photos_take_photo_btn:
            sendFindPhoneReq(0, createReqData(null));
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onFindPhoneReqResult(String result, int reqType) {
        Message msg = mHandler.obtainMessage();
        switch (reqType) {
        case 0:
            msg.what = 1;
            String resMsgType = getString(R.string.findphone_type_take_photo);
            if (result != null && result.equals("0")) {
                msg.obj = resMsgType + getString(R.string.findphone_msg_sended_success);
            } else {
                msg.obj = resMsgType + getString(R.string.findphone_msg_sended_failed);
            }
            msg.sendToTarget();
            break;
        default:
            break;
        }
    }    
    
    @Override
    public void onFindPhoneNewResult(String deviceId, int resultType) {
        resetFindPhoneShownedData();
    }

    @Override
    public void onFindPhonePhotoHistoryResult(List<Map> bitmapInfos) {
        if (mPhotoInfos == null) {
            mPhotoInfos = new ArrayList<Map>();
        }
        if(mPhotoInfoIds == null){
            mPhotoInfoIds = new ArrayList<String>();
        }
        if (bitmapInfos != null && bitmapInfos.size() > 0) {
            for (int i = 0; i < bitmapInfos.size(); i++) {
                Map infos = bitmapInfos.get(i);
                if (infos != null && ( ! mPhotoInfoIds.contains(infos.get("id")))) {
                    mPhotoInfoIds.add((String)infos.get("id"));
                    mPhotoInfos.add(infos);
                }
            }
        }
        Message message = mHandler.obtainMessage();
        message.what = 0;
        message.sendToTarget();
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (mAdapter == null) {
                    mAdapter = new PhotoListAdapter(PhotoHistoryActivity.this);
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                // 加载更多完成
                mListView.onLoadMoreComplete();
                hideProgressDialog();
                
                refreshView();
                break;
            case 1:
                showToast((String)msg.obj);
                break;
            default:
                if (mAsyncImageLoader != null) {
                    mAsyncImageLoader.restore();
                }
                break;
            }
        }
    };

    public class PhotoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        
        public PhotoListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return (mPhotoInfos != null && mPhotoInfos.size() > 0)? mPhotoInfos.size() : 0;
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
            if (mMoreProgressBar != null && mMoreProgressBar.getVisibility() == View.VISIBLE) {
                mMoreProgressBar.setVisibility(View.GONE);
            }
            
            View itemView = (LinearLayout)mInflater.inflate(R.layout.sync_findphone_photo_history_item_layout, null);
            TextView dateTv = (TextView)itemView.findViewById(R.id.photo_date_tv);
            ImageView imageView = (ImageView)itemView.findViewById(R.id.thumbnail_photo_image);
            String url = "";
            if (position < mPhotoInfos.size()) {
                String date = (String)mPhotoInfos.get(position).get("createDate");
                url = (String)mPhotoInfos.get(position).get("origialUrl");
                dateTv.setText(date);
            }
            
            if (! TextUtils.isEmpty(url)) {
                imageView.setTag(position + "\u0001" + url);
            } else {
                imageView.setTag(position + "\u0001" + "null");
            }
            if (! TextUtils.isEmpty(url)) {
                Bitmap bitmap = mAsyncImageLoader.fastLoadPersonnalHeadImgFromCache(position + "\u0001" + url);
                if (bitmap != null && ! bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    mAsyncImageLoader.put(context, 0, position, url, null, onImageLoadListener);
                }
            }
            final String launchPhotoUrl = url;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String localPath = PathUtil.getFindPhoneHeadPath(context, launchPhotoUrl);
                    launcherPhotoActivity(context, localPath, launchPhotoUrl);
                }
            });
            return itemView;
        }
    }
    
    public void launcherPhotoActivity(Context context, String localpath, String url) { 
        Intent newintent = new Intent();
        newintent.setClass(context, ImageViewZoomActivity.class);
        newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra("FileURL", url);
        newintent.putExtra("FileDir", localpath);
        newintent.putExtra("DataType", 1);
        context.startActivity(newintent);
    }
    
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (mAsyncImageLoader != null) {
                    mAsyncImageLoader.lock();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (mAsyncImageLoader != null) {
                    mAsyncImageLoader.lock();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (mListView != null && mAsyncImageLoader != null) {
                    mAsyncImageLoader.releaseBitmap((mListView.getFirstVisiblePosition() - 1), (mListView.getLastVisiblePosition() + 1));
                }
                loadImage();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    private void loadImage() {
        int start = 0;
        int end = 0;
        if (mListView != null) {
            start = mListView.getFirstVisiblePosition();
            end = mListView.getLastVisiblePosition();
        }
        if (end >= mAdapter.getCount()) {
            end = mAdapter.getCount() - 1;
        }
        if (start >= mAdapter.getCount()) {
            start = mAdapter.getCount() - 1;
        }
        mAsyncImageLoader.setLoadLimit(start, end);
        mAsyncImageLoader.unlock();
    } 

    AsyncHeadImageLoader.OnImageLoadListener onImageLoadListener = new AsyncHeadImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(Integer t, String type, final Bitmap bitmap) {
            View listViewIcon = null;
            if (mListView != null) {
                listViewIcon = mListView.findViewWithTag(t + "\u0001" + type);
            }
            if (listViewIcon != null) {
                final ImageView iv = (ImageView) listViewIcon;
                if (bitmap != null && ! bitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(bitmap);
                            iv.setBackgroundColor(0xff00ff00);
                            iv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        @Override
        public void onImageLoad(String t, String type, Bitmap bitmap) {
        }
    };
    
    public class PhotoListOnLoadMoreListener implements CustomListView.OnLoadMoreListener {
        @Override 
        public void onLoadMore() {
            // 加载更多时 PageNum + 1
            HashMap<String, String> data = new HashMap<String, String>();
            if (mPhotoInfos != null) {
                int nextInfoSize = mPhotoInfos.size() + 5;
                if (mPhotoInfos.size() >= mPhotoCount) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    message.sendToTarget();
                } else {
                    int nextPageNum = nextInfoSize / 6;
                    data.put("PageNum", "" + nextPageNum);
                    data.put("PageCount", "6");
                    sendFindPhoneReq(10, createReqData(data));
                }
            }
        }
    }

}
