package com.zalrelor.android.cooperation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.BaseActivity;
import com.zalrelor.android.usermgr.activity.CoolWinAboutScreen;
import com.zalrelor.android.usermgr.activity.CoolWinFeedBack;

import java.io.File;

/**
 * Settings screen with a title back button, homepage link, share, feedback and about entries. A
 * badge sits on the about entry while a new version is flagged.
 */
public class CooperationSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private int nCount = 0;
	private long clickTime = 0;
	private ImageView syncBack;
	private TextView syncTitle;
    private ImageView imgNewVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setBaseContentView(R.layout.umgr_setting_layout);
		initView();
	}

	private void initView() {
		syncBack = (ImageView) findTitleLeftView();
		syncTitle = (TextView) findTitleAbsMiddleView();
		syncTitle.setText(getString(R.string.setting));
		syncBack.setOnClickListener(this);
		imgNewVersion = (ImageView) findViewById(R.id.about_version_new);

		// The badge stays visible only while "haveNewVersion" in the "floatwindow" preferences
		// holds a non-empty string.
		SharedPreferences sp = this.getSharedPreferences("floatwindow", 0);
		if(sp != null) {
			String message = sp.getString("haveNewVersion", "");
			if (TextUtils.isEmpty(message)) {
				imgNewVersion.setVisibility(ImageView.INVISIBLE);
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on each resume so a flag cleared while away hides the badge. This screen
		// never shows a hidden badge again.
		if (imgNewVersion != null) {
			SharedPreferences sp = this.getSharedPreferences("floatwindow", 0);
			if(sp != null) {
				String message = sp.getString("haveNewVersion", "");
				if (TextUtils.isEmpty(message)) {
					imgNewVersion.setVisibility(ImageView.INVISIBLE);
				}
			} 
		}
	}

	@Override
	public void onClick(View v) {
		// ignore repeated clicks within one second
		if ((System.currentTimeMillis() - clickTime) > 1000) {
			nCount = 0;
		}
		nCount++;
		// Only the first click in a window acts. clickTime is set only here, so the one-second
		// window runs from the last accepted click, not the last tap.
		if (1 == nCount) {
			clickTime = System.currentTimeMillis();
			Intent itent = null;
			switch (v.getId()) {
			case R.id.common_title_left_img: {
				this.finish();
				break;
			}

			case R.id.coolwind_cloud_layout: {//酷云主页
				Uri bbsUri;
				try {
					bbsUri = Uri.parse("http://m.cloudhome.example");
					itent = new Intent(Intent.ACTION_VIEW, bbsUri);
					startActivity(itent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.not_support_browser_to_open), Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.recomment_layout: {// 推荐给好友
				String msg = getString(R.string.recommend_coolwind_text);
				recommend2Other(msg, null);
				break;
			}
			case R.id.suggest_layout: {// 用户反馈
				openChildView(CoolWinFeedBack.class);
				break;
			}
			case R.id.about_layout: {// 关于
				openChildView(CoolWinAboutScreen.class);
			}
			default:
				break;
			}
		}
	}

	// 通过系统其他软件推荐
	public void recommend2Other(String chatText, File resource) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, chatText);
			if (resource != null) {
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resource));
			}
			// The chooser asks which app to share with each time. Any failure here is only logged.
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.setting_recommend)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void openChildView(Class<?> activity) {
		Intent i = new Intent(mContext, activity);
		startActivity(i);
	}
}
