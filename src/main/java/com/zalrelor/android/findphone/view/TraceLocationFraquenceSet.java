/*
 * Lets the user pick how often a device is traced from four fixed choices, and hands the chosen
 * number back to the screen that opened it. onCreate builds the views, then initData reads the
 * stored value for mDeviceId, maps it to one of the four option labels and fills the list. A row
 * tap updates both the label and the number, then redraws the list through a handler message.
 * Pressing the title back image or the hardware back key puts the number into the launching intent
 * as "frequence", sets RESULT_OK and finishes.
 */
package com.zalrelor.android.findphone.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.util.CustomListView;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设置追踪频率
 */
public class TraceLocationFraquenceSet extends BaseFindPhoneActivity implements
		View.OnClickListener {

	private TextView mSyncTitle;
	private CustomListView mListView;
	private MyAdapter mAdapter;
	private TextView mDeviceNameTv;

	/**
	 * The number returned to the caller. A tap sets it only to 5, 60, 360 or 1440, but until a tap
	 * it holds whatever initData read.
	 */
	private int mCurrentFrequence;
	private List<String> mFrequenceList;
	/**
	 * Label of the checked row. getView compares each row's text to it, ignoring case, to decide
	 * which radio button is checked.
	 */
	private String mCurrentFrequceText;

	private View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call has to come
		// before the base onCreate and setBaseContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_findphone_tarce_location_frequence_set_layout);
		// initView must run first, because initData sets the adapter on mListView.
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton = findTitleLeftView();
		backButton.setOnClickListener(this);
		// An existing syncTitle is reused; it is looked up in the title bar only when null.
		if (syncTitle == null) {
			syncTitle = (TextView) findTitleAbsMiddleView();
		}
		syncTitle.setText(getString(R.string.findphone_type_trace_frequence));
		mListView = (CustomListView) findViewById(R.id.findphone_trace_frequence_listView);
		mDeviceNameTv = (TextView) findViewById(R.id.findphone_trace_frequence_set_device_name);
		mDeviceNameTv.setText(mDeviceName);
	}

	public void initData() {
		mCurrentFrequence = HomeSyncController.getInstance(getApplicationContext()).getDeviceTraceFrequence(mDeviceId);
		mFrequenceList = new ArrayList<String>();
		mFrequenceList.add(getString(R.string.find_phone_trace_frequence_1));
		mFrequenceList.add(getString(R.string.find_phone_trace_frequence_2));
		mFrequenceList.add(getString(R.string.find_phone_trace_frequence_3));
		mFrequenceList.add(getString(R.string.find_phone_trace_frequence_4));
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);

		// 默认选中一个频率值
		// 频率值 ：5,60,360,1440
		switch (mCurrentFrequence) {
		case 5:
			mCurrentFrequceText = getString(R.string.find_phone_trace_frequence_1);
			break;
		case 60:
			mCurrentFrequceText = getString(R.string.find_phone_trace_frequence_2);
			break;
		case 360:
			mCurrentFrequceText = getString(R.string.find_phone_trace_frequence_3);
			break;
		case 1440:
			mCurrentFrequceText = getString(R.string.find_phone_trace_frequence_4);
			break;
		default:
			mCurrentFrequceText = getString(R.string.find_phone_trace_frequence_2);
		}
		// The adapter is already set above; this posts a redraw that runs on a later pass of the
		// handler.
		refreshView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getCount treats the nulled list as empty, so a late redraw shows no rows instead of
		// failing.
		if (mFrequenceList != null) {
			mFrequenceList.clear();
			mFrequenceList = null;
		}
	}

	/**
	 * Redraws by posting message 0 instead of touching the list directly; row click listeners use
	 * the same path.
	 */
	public void refreshView() {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.sendToTarget();
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity and
	 * does its list updates there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mAdapter == null) {
					mAdapter = new MyAdapter(
							TraceLocationFraquenceSet.this);
				}
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img:
			Intent data = getIntent();
			// Back from the title bar returns the same result as the hardware back key: the
			// launching intent carrying "frequence".
			data.putExtra("frequence", mCurrentFrequence);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 when the list is null or empty, for example after onDestroy has cleared
			// it.
			return mFrequenceList != null && mFrequenceList.size() > 0 ? mFrequenceList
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
			final int index = position;
			// Each call inflates a new row and ignores convertView; every row gets its own click
			// listener bound to index.
			View v = inflater.inflate(
					R.layout.sync_findphone_trace_frequence_item, null);
			TextView title = (TextView) v
					.findViewById(R.id.trace_frequence_item_tv);
			title.setText(mFrequenceList.get(position));
			RadioButton rb = (RadioButton) v
					.findViewById(R.id.trace_frequence_item_radiobutton);
			if (mCurrentFrequceText.equalsIgnoreCase(mFrequenceList
					.get(position))) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Maps the tapped label back to a number by comparing it with the same four
					// string resources. For example, tapping the third row sets 360. If no label
					// matches, the number is left unchanged.
					mCurrentFrequceText = mFrequenceList.get(index);
					if (mCurrentFrequceText
							.equalsIgnoreCase(getString(R.string.find_phone_trace_frequence_1))) {
						mCurrentFrequence = 5;
					} else if (mCurrentFrequceText
							.equalsIgnoreCase(getString(R.string.find_phone_trace_frequence_2))) {
						mCurrentFrequence = 60;
					} else if (mCurrentFrequceText
							.equalsIgnoreCase(getString(R.string.find_phone_trace_frequence_3))) {
						mCurrentFrequence = 360;
					} else if (mCurrentFrequceText
							.equalsIgnoreCase(getString(R.string.find_phone_trace_frequence_4))) {
						mCurrentFrequence = 1440;
					}
					refreshView();
				}
			});
			return v;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent data = getIntent();
			data.putExtra("frequence", mCurrentFrequence);
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// The back key returns true here; other keys go to the default activity handling.
		return true;
	}
}
