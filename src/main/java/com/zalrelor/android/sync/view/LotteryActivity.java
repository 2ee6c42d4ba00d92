/*
 * Shows a background image read from the intent's "bgPath" extra and opens the "weburl" extra in a
 * viewing app when onLotteryGo is called. The decoded bitmap belongs to the activity and is
 * recycled in onDestroy.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.gallavio.util.Log;

public class LotteryActivity extends Activity {
	public String webUrl = "";
	public String bgPath = "";
	private Bitmap mBitmap;
	private View mBgView;
	private String TAG = "LotteryActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_layout);
		initData();
		// initData runs first so the bitmap already exists when initView sets it as the
		// background.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninit();
	}
	
	private void initData(){
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("weburl");
		bgPath = intent.getStringExtra("bgPath");
		// The decode happens only when a path is given. Density is truncated to an int, so 1.5
		// becomes 1.
		if(!"".equals(bgPath) && bgPath != null){
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;
			mBitmap = BitmapUtil.readBitMapfromPath(getApplicationContext(), bgPath, (int)density);
		}
	}
	
	private void uninit(){
		if(mBgView != null){
			// The background is cleared before the bitmap is recycled, so the view never draws a
			// recycled bitmap.
			mBgView.setBackgroundDrawable(null);
		}
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	private void initView(){
		mBgView = findViewById(R.id.bg_id);
		if(mBitmap != null && mBgView != null){
			mBgView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
		}
		
	}

	public void onLotteryGo(View view) {
		// Any failure, such as no app able to handle the URL, is logged and the activity stays
		// open.
		try {
			Uri bbsUri = Uri.parse(webUrl);
			Intent itent = new Intent(Intent.ACTION_VIEW, bbsUri);
			itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(itent);
			finish();
		} catch (Exception ex) {
			Log.error(TAG,
					"launchShareScreen exception, url is: " + webUrl, ex);
		}
	}
}
