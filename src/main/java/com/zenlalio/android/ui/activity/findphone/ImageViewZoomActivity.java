package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.util.AsyncHeadImageLoader;
import com.zenlalio.android.antitheft.util.SampledBitmapUtils;
import com.zenlalio.android.findphone.photo.GalleryAdapter;
import com.zenlalio.android.findphone.photo.ImageCacheManager;
import com.zenlalio.android.findphone.photo.MyImageView;
import com.zenlalio.android.findphone.photo.PicGallery;
import com.zalrelor.android.cooperation.controller.ProxyListener;
import com.zalrelor.android.cooperation.controller.Result;
import com.zenlalio.android.findphone.photo.UrlPathBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Description: 放大图片以及对图片操作
 */
public class ImageViewZoomActivity extends BaseActivity {
    private ArrayList<String> mServerPaths = new ArrayList<String>();
    private ArrayList<String> mLocalPaths = new ArrayList<String>();
    private int mLoadPosition = 0;
    private GalleryAdapter mAdapter;
    private int imageType = 0;
    boolean isFromUserHead = false;
    private LinearLayout mIndictor;
    Context mContext;
    PicGallery gallery;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    Bitmap bitmap = null;
    private AsyncHeadImageLoader mAsyncImageLoader;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOAD_IMAGE) {
                String path = (String) msg.obj;
                int deviation = msg.arg1;

                Log.d(TAG, "onCreate showBitmap : " + path + "-position-" + deviation);
                try {
                    // 取消进度显示
                    TextView t = (TextView) gallery.findViewWithTag("\u0001" + deviation + "e");
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                    Bitmap bitmap = ImageCacheManager.getInstance(ImageViewZoomActivity.this).get(path);
                    if (bitmap == null) {
                        Log.e(TAG, "ImageCacheManager says null, begin to decode bitmap:" + path);
                        bitmap = SampledBitmapUtils.decodeSampledRgb565(ImageViewZoomActivity.this, path);

                        if (bitmap == null) {
                            Log.e(TAG, "BitmapUtils.decodeSampledRgb565 is null:" + path);
                        } else {
                            Log.e(TAG, "BitmapUtils.decodeSampledRgb565 is OK:" + path);
                        }

                        if (bitmap != null) {
                            ImageCacheManager.getInstance(ImageViewZoomActivity.this).put(path, bitmap);
                        }
                    }

                    MyImageView imageView = (MyImageView) gallery.findViewWithTag("\u0001" + deviation + "c");
                    ImageView aView = (ImageView) gallery.findViewWithTag("\u0001" + deviation + "a");
                    if (bitmap != null && !bitmap.isRecycled()) {
                        aView.setVisibility(View.INVISIBLE);
                        imageView.setImageBitmap(bitmap);
                        // 针对长图的操作
                        int scaleTo = bitmap.getHeight() / bitmap.getWidth();
                        if (scaleTo > 3) {
                            imageView.setMaxZoom(scaleTo);
                        }

                    } else {
                        Log.e(TAG, "######## Bitmap is still null:" + path);
                    }
                    t = (TextView) gallery.findViewWithTag("\u0001" + deviation + "e");
                    t.setText("");
                    t.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_REFRESH_PROGRESS) {
                int position = msg.arg1;
                int progress = msg.arg2;
                TextView t = (TextView) gallery.findViewWithTag("\u0001" + position + "e");
                if (t != null && progress > 1) {
                    t.setVisibility(View.VISIBLE);
                    t.setText(getString(R.string.security_find_phone_on_loading) + progress + "%");
                }
            }
        }

    };

    ImageView[] images;
    private ImageView iv;

    private final int MSG_LOAD_IMAGE = 1;
    private final int MSG_REFRESH_PROGRESS = 2;

    private ControllerResult mControllerResult = new ControllerResult();
    private final String TAG = "ImageViewZoom";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBaseContentView(R.layout.security_find_phone_image_zoom_layout);
        setActionBarTitle(R.string.security_find_phone_photo_get_title);

        initViews();

        mContext = this;
        getData(savedInstanceState);
        initialUI();
        ProxyListener.getIns().addResultCallback(mControllerResult);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = getIntent().getExtras();
        if ((mServerPaths != null) && !mServerPaths.isEmpty()) {
            for (int i = 0; i < mServerPaths.size(); i++) {
                outState.putString("FileURLs" + i, mServerPaths.get(i));
            }
        }
        if ((mLocalPaths != null) && !mLocalPaths.isEmpty()) {
            for (int i = 0; i < mLocalPaths.size(); i++) {
                outState.putString("FileDirs" + i, mLocalPaths.get(i));
            }
        }

        outState.putAll(bundle);
    }

    private void getData(Bundle savedInstanceState) {
        if ((mServerPaths == null) || (mServerPaths.size() <= 0)) {
            Intent intent = getIntent();

            imageType = intent.getIntExtra("ViewType", 0);
            isFromUserHead = intent.getBooleanExtra("PreviewUserIcon", false);

            String FileURL = "";
            String FileDir = "";
            if (imageType == 1) {
                // 多图
                if (savedInstanceState != null) {
                    for (int i = 0; i < 9; i++) {

                        String sFileURL = savedInstanceState.getString("FileURLs" + i);
                        if (TextUtils.isEmpty(sFileURL)) {
                            break;
                        }
                        mServerPaths.add(sFileURL);
                    }

                    for (int i = 0; i < 9; i++) {
                        String sFileDir = savedInstanceState.getString("FileDirs" + i);

                        mLocalPaths.add(sFileDir);
                    }

                } else {
                    ArrayList<String> sFileURL = intent.getStringArrayListExtra("FileURLs");
                    ArrayList<String> sFileDir = intent.getStringArrayListExtra("FileDirs");
                    if (sFileURL != null) {
                        mServerPaths = sFileURL;
                    }

                    if (sFileDir != null) {
                        mLocalPaths = sFileDir;
                    }
                }
                mLoadPosition = intent.getIntExtra("Index", 0);
            } else {
                // 单个图片
                FileURL = intent.getStringExtra("FileURL");
                FileDir = intent.getStringExtra("FileDir");
                if (TextUtils.isEmpty(FileURL)) {
                    FileURL = "";
                }
                mServerPaths.add(FileURL);
                if (TextUtils.isEmpty(FileDir)) {
                    FileDir = "";
                }
                mLocalPaths.add(FileDir);

                mLoadPosition = intent.getIntExtra("Index", 0);
            }
            Log.d(TAG, "onCreate" + " imageType" + imageType + "----mServerPaths----" + mServerPaths
                    + "----mLocalPaths" + mLocalPaths);
        }
    }

    private void initialUI() {
        try {
            if ((mServerPaths == null) || (mServerPaths.size() == 0)) {
                return;
            }
            mIndictor = (LinearLayout) findViewById(R.id.viewflowindic);
            gallery = (PicGallery) findViewById(R.id.pic_gallery);
            gallery.setVerticalFadingEdgeEnabled(false);
            gallery.setHorizontalFadingEdgeEnabled(false);
            gallery.setDetector(new GestureDetector(ImageViewZoomActivity.this, new MySimpleGesture()));
            mAdapter = new GalleryAdapter(this);
            int picLen = mServerPaths.size();
            List<UrlPathBean> list = new ArrayList<UrlPathBean>();
            for (int i = 0; i < picLen; i++) {
                UrlPathBean upb = new UrlPathBean();
                upb.mUrl = mServerPaths.get(i);
                upb.mLocalPath = mLocalPaths.get(i);
                list.add(upb);
            }
            if (picLen > 1) {
                mIndictor.setVisibility(View.VISIBLE);
            } else {
                mIndictor.setVisibility(View.INVISIBLE);
            }
            images = new ImageView[picLen];
            for (int i = 0; i < images.length; i++) {
                iv = new ImageView(this);
                iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                iv.setPadding(20, 0, 20, 0);

                if (i == mLoadPosition) {
                    iv.setBackgroundResource(R.drawable.security_find_phone_page_indicator_focused);
                } else {
                    iv.setBackgroundResource(R.drawable.security_find_phone_page_indicator);
                }
                images[i] = iv;
                mIndictor.addView(images[i]);
            }

            mAdapter.setData(list, isFromUserHead);
            gallery.setAdapter(mAdapter);
            gallery.setSelection(mLoadPosition);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < images.length; i++) {
                        if (i == position) {
                            images[i].setBackgroundResource(R.drawable.security_find_phone_page_indicator_focused);
                        } else {
                            images[i].setBackgroundResource(R.drawable.security_find_phone_page_indicator);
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
            HashMap<String, Bitmap> map = ImageCacheManager.getInstance(this).getMap();
            if (map != null) {
                Set<String> urls = map.keySet();
                if (urls != null && urls.size() > 0) {
                    Object[] url_array = urls.toArray();
                    for (Object url : url_array) {
                        Bitmap bmp = map.get(url);
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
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
    }

    private void initViews() {
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }

    private class ControllerResult extends Result {
        @Override
        public void downloadOrignPhotoProgress(String url, String localPath, int position, int progress) {
            if (mServerPaths.size() > position) {
                String server_url = mServerPaths.get(position);
                if (server_url != null && url != null && url.equals(server_url)) {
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


    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 按两下的第二下Touch down时触发
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

}
