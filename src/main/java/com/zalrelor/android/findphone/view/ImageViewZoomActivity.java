package com.zalrelor.android.findphone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.controller.ProxyListener;
import com.zalrelor.android.cooperation.controller.Result;
import com.zenlalio.android.findphone.photo.GalleryAdapter;
import com.zenlalio.android.findphone.photo.ImageCacheManager;
import com.zenlalio.android.findphone.photo.MyImageView;
import com.zenlalio.android.findphone.photo.PicGallery;
import com.zenlalio.android.findphone.photo.UrlPathBean;
import com.zalrelor.android.cooperation.utils.BitmapUtils;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImageViewZoomActivity extends Activity {
    public static int screenWidth;
    public static int screenHeight;
    private LinearLayout mIndictor;
    private PicGallery gallery;
    private ArrayList<String> mServerPaths = new ArrayList<String>();
    private ArrayList<String> mLocalPaths = new ArrayList<String>();
    private int mLoadPosition = 0 ;
    private int imageType = 0 ;
    private GalleryAdapter mAdapter ;
    private ImageView iv;
    private ImageView [] images ;
    Context mContext ;
    boolean isFromUserHead = false ;
    Bitmap bitmap = null;
    private final int MSG_LOAD_IMAGE = 1;
  	private final int MSG_REFRESH_PROGRESS = 2;
    
  	private Handler mHandler = new Handler(){
  		public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            //加载完成
			case MSG_LOAD_IMAGE:
				String path = (String) msg.obj;
				int position = msg.arg1;
				Log.d(TAG,"onCreate showBitmap : " + path + "-position-" + position);
				try {
				   TextView mProgressBar = (TextView) gallery.findViewWithTag("\u0001" 
			    			+ position + "e");
				   if(mProgressBar != null){
					   mProgressBar.setVisibility(View.GONE);
				   }
				   Bitmap bitmap = ImageCacheManager.getInstance(ImageViewZoomActivity.this).get(path);
				   
					   if(null == bitmap){
						   Log.e(TAG,"ImageCacheManager says null, begin to decode bitmap:"+path);
						   bitmap = BitmapUtils.decodeSampledRgb565(ImageViewZoomActivity.this, path);
						   if(bitmap == null) {
							   Log.e(TAG,"BitmapUtils.decodeSampledRgb565 is null:"+path);
						   }else{
							   Log.e(TAG,"BitmapUtils.decodeSampledRgb565 is OK:"+path);
						   }
						   if(null != bitmap){
							   ImageCacheManager.getInstance(ImageViewZoomActivity.this).put(path, bitmap);
						   }
					   }
					   
			    	MyImageView zoomView = (MyImageView)gallery.findViewWithTag("\u0001" 
			    			+ position + "c");
			    	ImageView mImageViewDefault = (ImageView)gallery.findViewWithTag("\u0001" 
			    			+ position + "a");
		    		if(bitmap != null && !bitmap.isRecycled()){
		    			mImageViewDefault.setVisibility(View.INVISIBLE);
		    			zoomView.setImageBitmap(bitmap);
		    			int temp = (bitmap.getHeight())/(bitmap.getWidth());
		    			if(temp > 3){
		    				zoomView.setMaxZoom(temp);
		    			}
		    		}else{
		    			Log.e(TAG,"######## Bitmap is still null:"+path);
		    		}
		    		
		    		TextView textView = (TextView)gallery.findViewWithTag("\u0001" 
			    			+ position + "e");
		    		textView.setText("");
		    		textView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				//下载进度变化
			case MSG_REFRESH_PROGRESS:
				int customPosition = msg.arg1;
				int progress = msg.arg2;
				TextView bar = (TextView) gallery.findViewWithTag("\u0001" 
		    			+ customPosition + "e");
				if(null != bar && progress > 1){
					bar.setVisibility(View.VISIBLE);
					bar.setText(getString(R.string.on_loading) + progress + "%");
				}
				break;
			}
  		}
  	};
  		
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 按两下的第二下Touch down时触发
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {

            return true;
        }
    }

    private class ControllerResult extends Result {
    
	    @Override
	    public void downloadOrignPhotoProgress(String url, String localPath, int position,
	            int progress) {
	    	if(mServerPaths.size() > position){
	    		String mTargetUrl = mServerPaths.get(position);
	    		if(mTargetUrl != null && url != null && url.equals(mTargetUrl)) {
                    if (progress == 100) {
                    	Message msg = mHandler.obtainMessage();
                		msg.what = MSG_LOAD_IMAGE;
      					msg.arg1 = position;
      					msg.obj = localPath;
                		msg.sendToTarget();
                    } else {
                    	Message msg = mHandler.obtainMessage();
                		msg.what = MSG_REFRESH_PROGRESS;
      					msg.arg1 = position;
      					msg.arg2 = progress;
                		msg.sendToTarget();
                    }
                }
	    	}
	    }
    }

    private ControllerResult mControllerResult = new ControllerResult();
    private static final String TAG = "ImageViewZoom";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_findphone_image_zoom_ex_layout);
        initViews();
        mContext = this;
        getData(savedInstanceState);
        initialUI();
        CooperationProcessStatus.getInstance(this).join("ImageViewZoomActivity");
        ProxyListener.getIns().addResultCallback(mControllerResult);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle data = getIntent().getExtras();
        if (mServerPaths != null && !mServerPaths.isEmpty()) {
            for (int i = 0; i < mServerPaths.size(); i++) {
                outState.putString("FileURLs" + i, mServerPaths.get(i));
            }
        }
        if (mLocalPaths != null && !mLocalPaths.isEmpty()) {
            for (int i = 0; i < mLocalPaths.size(); i++) {
                outState.putString("FileDirs" + i, mLocalPaths.get(i));
            }
        }
        if (data != null) {
            outState.putAll(data);
        }
    }

    /**
     * Reads the image paths from the saved state or the launching intent.
     */
    private void getData(Bundle savedInstanceState) {
        if (mServerPaths == null || mServerPaths.size() <= 0) {
            Intent intent = getIntent();
            imageType = intent.getIntExtra("ViewType", 0);
            isFromUserHead = intent.getBooleanExtra("PreviewUserIcon", false);

            if (imageType == 1) {
                if (savedInstanceState != null) {
                    for (int i = 0; i < 9; i++) {
                        String urli = savedInstanceState.getString("FileURLs" + i);
                        if (TextUtils.isEmpty(urli)) {
                            break;
                        }
                        mServerPaths.add(urli);
                    }

                    for (int i = 0; i < 9; i++) {
                        String urli = savedInstanceState.getString("FileDirs" + i);
                        mLocalPaths.add(urli);
                    }
                } else {
                    ArrayList<String> tempServerPath = intent
                            .getStringArrayListExtra("FileURLs");
                    ArrayList<String> tempLocalPath = intent
                            .getStringArrayListExtra("FileDirs");
                    if (tempServerPath != null) {
                        mServerPaths = tempServerPath;
                    }
                    if (tempLocalPath != null) {
                        mLocalPaths = tempLocalPath;
                    }
                }
                mLoadPosition = intent.getIntExtra("Index", 0);
            } else {
                String mRemotePath = intent.getStringExtra("FileURL");
                String fileDir = intent.getStringExtra("FileDir");
                if (TextUtils.isEmpty(mRemotePath)) {
                    mRemotePath = "";
                }
                mServerPaths.add(mRemotePath);

                if (TextUtils.isEmpty(fileDir)) {
                    fileDir = "";
                }
                mLocalPaths.add(fileDir);
                mLoadPosition = intent.getIntExtra("Index", 0);
            }

            Log.d(TAG,"onCreate imageType" + imageType + "----mServerPaths----"
                    + mServerPaths + "----mLocalPaths"
                    + mLocalPaths);
        }
    }

    private void initialUI() {
        try {
            if (mServerPaths == null || mServerPaths.size() == 0) {
                return;
            }
            mIndictor = (LinearLayout) findViewById(R.id.viewflowindic);
            gallery = (PicGallery) findViewById(R.id.pic_gallery);
            gallery.setVerticalFadingEdgeEnabled(false); // 取消竖直渐变边框
            gallery.setHorizontalFadingEdgeEnabled(false); // 取消水平渐变边框
            gallery.setDetector(new GestureDetector(this, new MySimpleGesture()));
            mAdapter = new GalleryAdapter(this);
            int size = mServerPaths.size();
            List<UrlPathBean> urlPathList = new ArrayList<UrlPathBean>();
            for (int i = 0; i < size; i ++) {
            	UrlPathBean urlPathBean = new UrlPathBean();
            	urlPathBean.mUrl = mServerPaths.get(i);
            	urlPathBean.mLocalPath = mLocalPaths.get(i);
            	urlPathList.add(urlPathBean);
            }
            if(size > 1){
            	mIndictor.setVisibility(View.VISIBLE);
            }else{
            	mIndictor.setVisibility(View.INVISIBLE);
            }
            //添加指示图 
            images = new ImageView[size]; 
            for(int i=0; i < images.length; i++){ 
            	iv = new ImageView(this); 
                iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20)); 
                iv.setPadding(20, 0, 20, 0); 
                if(i == mLoadPosition){
                    //指定指示图片 
                	iv.setBackgroundResource(R.drawable.sync_findphone_page_indicator_focused); 
                }else{ 
                	iv.setBackgroundResource(R.drawable.sync_findphone_page_indicator); 
                }
                //把指示图添加到数组中 
                images[i] = iv; 
                //添加导航图 
                mIndictor.addView(images[i]);
            }
            
            mAdapter.setData(urlPathList, isFromUserHead);
            gallery.setAdapter(mAdapter);
            gallery.setSelection(mLoadPosition);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
                	for(int i = 0; i < images.length; i++){ 
                		if(i == postion){
                            //指定指示图片 
                			images[i].setBackgroundResource(R.drawable.sync_findphone_page_indicator_focused); 
                        }else{ 
                        	images[i].setBackgroundResource(R.drawable.sync_findphone_page_indicator); 
                        }
                	}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
			HashMap<String, Bitmap> mMap = ImageCacheManager.getInstance(ImageViewZoomActivity.this).getMap();
			if(null != mMap){
				Set<String> mSet = mMap.keySet();
				if(null != mSet && mSet.size()>0){
					Object [] mObjs = mSet.toArray();
					for(Object key : mObjs){
						Bitmap bitmap = mMap.get((String)key);
						if(null != bitmap && !bitmap.isRecycled()){
							bitmap.recycle();
						}
					}
				}
			}
		} catch (Exception e) {
		}
        
        ImageCacheManager.getInstance(this).clear();
        mServerPaths.clear();
        mLocalPaths.clear();
        ProxyListener.getIns().removeResultCallback(mControllerResult);
        CooperationProcessStatus.getInstance(this).quit("ImageViewZoomActivity");
    }

    private void initViews() {
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }
}
