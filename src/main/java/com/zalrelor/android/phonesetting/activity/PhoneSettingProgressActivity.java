/*
 * Shows the progress of a phone-settings backup (source type 0) or recovery (type 1), reading the
 * type from the "SRC_FROM" intent extra. onCreate registers a PhoneSetting callback with the
 * PhoneSettingController singleton, and an AsyncTask builds the list of setting rows. After the
 * list is shown, a broadcast carrying the source type is sent. Callback events update the row
 * beans, the upload dialog or the saved summaries, and they reach the views only through messages
 * posted to mHandler. Every finished, failed or cancelled outcome writes a timestamped summary to
 * preferences and goes through finishActivity, which sets isDesotroy so later callbacks are
 * dropped.
 */
package com.zalrelor.android.phonesetting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.phonesetting.bean.PhoneSettingProgressBean;
import com.zalrelor.android.phonesetting.controller.PhoneSettingCallback;
import com.zalrelor.android.phonesetting.controller.PhoneSettingController;
import com.zalrelor.android.pil.ApkInfo;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.util.DateUtil;
import com.zalrelor.android.sync.view.BaseActivity;
import com.gallavio.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PhoneSettingProgressActivity  extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set true when showProgressDialog shows the upload dialog and false in dismissProgressDialog.
	 * OnProgress checks this flag rather than isShowing, because the negative button rewrites the
	 * dialog's showing flag through reflection.
	 */
	private boolean mIsProgressDialogShow;
	/**
	 * Message codes handled by mHandler. The callback methods post these instead of touching views
	 * themselves.
	 */
	private  static  final  int     MSG_REFRESH_LIST                  = 0x0000 ;                 
    private  static  final  int     MSG_SHOW_TOAST                    = 0x0001 ;                 
    private  static  final  int     MSG_DISMISS_BUTTON                = 0x0002 ;                 
    private  static  final  int     MSG_SHOW_PROGRESSDIALOG           = 0x0003 ;                 
    private  static  final  int     MSG_DISMISS_PROGRESSDIALOG        = 0x0004 ;                
    private  static  final  int     MSG_CHANGE_PERSENT        = 0x0005 ;                
    /**
     * 0 selects backup texts and 1 selects recovery texts. Any other value, including the -1
     * default when the extra is absent, falls back to the backup texts in initUI and
     * showIfCancelDialog.
     */
    private int mSrcType;
	/**
	 * Set by onDestroy and finishActivity. onPostExecute and onResult return early once it is
	 * true, so work that arrives late does not touch a closing screen.
	 */
	private boolean isDesotroy = false;

	private ListView mListView;
	private ProgressAdapter mProgressAdapter;

	private LinearLayout mProgressLayout;
	/**
	 * Filled by onFileSize for operation type 2. While it is null or empty, the percent text
	 * leaves out the "(sizeM)" part.
	 */
	private String mFileSize;
	private Button mOkBtn;
	private TextView mTipText;
	private AlertDialog mUploadAlertDlg;
	private TextView mPersentText;
	private PhoneSetting mPhoneSetting;
	/**
	 * Summary text for rows whose result is 3. mFailedToast is used for rows whose result is 0;
	 * initUI picks both.
	 */
	private String mWaitWhat;
	private String mFailedToast;
	
	/**
	 * Null until initData finishes and again after onDestroy. getCount and OnProgress test it for
	 * null, while getItem and getView assume it is set.
	 */
	private List<PhoneSettingProgressBean> mPhoneSettingData;
	private UserConfigurePreferences mUcp;
	private AlertDialog mIfCancelDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setBaseContentView(R.layout.sync_phonesetting_progress_layout);
		isDesotroy = false;
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		// Without extras the activity finishes with no result set and nothing is registered.
		if (bd != null) {
			// Must be read before initUI, because the title, button and row texts depend on it.
			mSrcType = bd.getInt("SRC_FROM", -1);
			initUI();
			mPhoneSetting = new PhoneSetting();
			// The callback is registered before the list exists. OnProgress therefore guards
			// against a null list, and onResult can still arrive in that window.
			PhoneSettingController.getInstance().registerBroadcast(this, mPhoneSetting);
			new ProgressAsyncTask().execute();
		} else {
			finishActivity(false, "");
		}
	}

	/**
	 * initData runs on the worker thread. onPostExecute runs on the main thread, where it may
	 * touch views.
	 */
	class ProgressAsyncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the activity finished while the list was being built, the list is not shown and
			// the start broadcast is not sent.
			if (isDesotroy) {
				return;
			}
			mProgressLayout.setVisibility(View.GONE);
			refreshList();
			try {
				// Blocks the calling (main) thread for 500 ms after the first list refresh, before
				// the broadcast goes out.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Sends the source type after the rows exist. onDestroy and the confirm button send -1
			// instead.
			PhoneSettingController.getInstance().sendBroadcastAboutPhoneSetting(PhoneSettingProgressActivity.this, mSrcType);
			super.onPostExecute(result);
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy so that callbacks already queued see it. The controller is
		// then told -1, unregistered, shut down and its thread pool cleared, in that order.
		isDesotroy = true;
		PhoneSettingController.getInstance().sendBroadcastAboutPhoneSetting(this, -1);
		PhoneSettingController.getInstance().unRegisterBroadcast(this);
		PhoneSettingController.getInstance().shutDown();
		PhoneSettingController.getInstance().clearThreadPool();
		// Clears the list and sets it to null. A later OnProgress finds null and posts no refresh.
		if (mPhoneSettingData!=null) {
			mPhoneSettingData.clear();
			mPhoneSettingData = null;
		}
		
	}
	
	private void initUI(){
		ImageView imgBack = (ImageView)super.findTitleLeftView();
		imgBack.setOnClickListener(this);		
		TextView titleText = (TextView)super.findTitleAbsMiddleView();
		mListView = (ListView)findViewById(R.id.phone_setting_progress_list);
		mProgressLayout = (LinearLayout)findViewById(R.id.loading_progress_dialog_layout);
		mOkBtn = (Button)findViewById(R.id.phone_setting_progress_ok_btn);
		mOkBtn.setOnClickListener(this);
		
		// Types other than 0 and 1 reuse the backup strings, so an unknown type still gets a
		// complete screen.
		if (mSrcType == 0) {
			titleText.setText(getString(R.string.phone_setting_backup));
			mWaitWhat = getString(R.string.phone_setting_waitting_backup);
			mOkBtn.setText(getString(R.string.phone_setting_cancel_backup));
			mFailedToast = getString(R.string.phone_setting_backup_failed);
		} else if (mSrcType == 1) {
			titleText.setText(getString(R.string.phone_setting_recover));
			mWaitWhat = getString(R.string.phone_setting_waitting_recover);
			mOkBtn.setText(getString(R.string.phone_setting_cancel_recover));
			mFailedToast = getString(R.string.phone_setting_recover_failed);
		} else {
			titleText.setText(getString(R.string.phone_setting_backup));
			mWaitWhat = getString(R.string.phone_setting_waitting_backup);
			mOkBtn.setText(getString(R.string.phone_setting_cancel_backup));
			mFailedToast = getString(R.string.phone_setting_backup_failed);
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread. The receiver is registered in onCreate before the list
	 * is filled, so early callbacks may find mPhoneSettingData missing. The filled list is put in
	 * place whole at the end.
	 */
	private void initData(){
		if (mSrcType == 0) {
			// Only a backup deletes the earlier file before it starts; passing true here contrasts
			// with the false used after a successful recovery.
			PhoneSettingController.getInstance().deleteFile(this, true);
		}
		List<PhoneSettingProgressBean> data = new ArrayList<PhoneSettingProgressBean>();
		List<String> items = createItem();
		if (items != null) {
			for (String item : items) {
				PhoneSettingProgressBean ppb = new PhoneSettingProgressBean();
				ppb.setProgress(0);
				// Every row starts at 0% with result 3, which the adapter draws as the waiting
				// text without a progress bar.
				ppb.setResult(3);
				ppb.setSettingItem(item);
				
				// Maps each displayed string to the internal name that OnProgress compares with
				// its dataType argument. A string that matches nothing gets the name "".
				if (getString(R.string.phone_setting_launch).equals(item)) {
					ppb.setSettingItemName("launch");
				} else if (getString(R.string.phone_setting_browser).equals(item)) {
					ppb.setSettingItemName("browser");
				} else if (getString(R.string.phone_setting_kavass).equals(item)) {
					ppb.setSettingItemName("kavass");
				} else if (getString(R.string.phone_setting_callsetting).equals(item)) {
					ppb.setSettingItemName("callsetting");
				} else if (getString(R.string.phone_setting_stock).equals(item)) {
					ppb.setSettingItemName("stock");
				} else if (getString(R.string.phone_setting_ime).equals(item)) {
					ppb.setSettingItemName("ime");
				} else if (getString(R.string.phone_setting_systemsetting).equals(item)) {
					ppb.setSettingItemName("systemsetting");
				} else if (getString(R.string.phone_setting_quickdial).equals(item)) { 
					ppb.setSettingItemName("quickdial");
				} else {
					ppb.setSettingItemName("");
				}
				// stock is never listed; kavass is skipped on some models
				if (!"stock".equals(ppb.getSettingItemName())) {
					// Example: on a model whose name contains "9976" with the blacklist package
					// installed, the kavass row is dropped. The other rows keep the order from
					// createItem.
					if (("kavass".equals(ppb.getSettingItemName())
						&& (Build.MODEL.contains("7320")||Build.MODEL.contains("9976")||Build.MODEL.contains("8297")))) {
						continue;
					}
					data.add(ppb);
				}
			}
		}
		mPhoneSettingData = data;
	}
	
	/**
	 * The order is fixed: call settings, then the optional stock, ime, kavass and browser rows
	 * (each only if its package is installed), then system settings, quick dial and launch. For
	 * example, with only the ime and browser packages installed, the rows are callsetting, ime,
	 * browser, systemsetting, quickdial, launch.
	 */
	private List<String> createItem(){
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.phone_setting_callsetting));
		String YULONG_MODE = "persist.yulong.defaultmode";
		// When the property is unset it reads as "-1", which allows the stock row. Only the value
		// "2" excludes it.
		final String defaultmode = SystemProperties.get(YULONG_MODE, "-1");
		boolean isXianWangMode = "2".equals(defaultmode);
		ApkInfo  apkInfo = new ApkInfoImpl(getApplicationContext());
		if (apkInfo.isInstalledAppPackage("com.zenlalio.android.appstock") && !isXianWangMode) {
	        items.add(getString(R.string.phone_setting_stock));
		}
		if (apkInfo.isInstalledAppPackage("com.zenlalio.android.coolpadime")) {
	        items.add(getString(R.string.phone_setting_ime));
		}
		if (apkInfo.isInstalledAppPackage("com.zenlalio.android.blacklist")) {
			items.add(getString(R.string.phone_setting_kavass));
		}
		if (apkInfo.isInstalledAppPackage("com.android.browser")) {
			items.add(getString(R.string.phone_setting_browser));
		}
		items.add(getString(R.string.phone_setting_systemsetting));
		items.add(getString(R.string.phone_setting_quickdial));
		items.add(getString(R.string.phone_setting_launch));
		return items;
	}
	
	private void refreshList(){
		// The first call creates the adapter and attaches it. Later calls only notify the adapter,
		// which reads mPhoneSettingData directly, so changes made to the beans show up.
		if (mProgressAdapter==null) {
			mProgressAdapter = new ProgressAdapter(this);
			mListView.setAdapter(mProgressAdapter);
		} else {
			mProgressAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The title back image and the bottom button both open the same cancel confirmation and
		// never cancel directly.
		switch (v.getId()) {
			case R.id.common_title_left_img:
				showIfCancelDialog();
				break;
			case R.id.phone_setting_progress_ok_btn:
				showIfCancelDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Created with the activity, so messages posted from the callbacks are handled on that looper,
	 * where views may be changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_LIST:
					refreshList();
					break;
				case MSG_SHOW_TOAST:
					// A null obj shows nothing. Duration 0 is Toast.LENGTH_SHORT.
					String str = (String)msg.obj;
					if (str != null) {
						Toast.makeText(PhoneSettingProgressActivity.this, str, 0).show();
					}
					break;
				case MSG_DISMISS_BUTTON:
					if (mOkBtn != null) {
						mOkBtn.setVisibility(View.GONE);
					}
					break;
				case MSG_SHOW_PROGRESSDIALOG:
					showProgressDialog();
					break;
				case MSG_DISMISS_PROGRESSDIALOG:
					dismissProgressDialog();
					break;
				case MSG_CHANGE_PERSENT:
					// Example: with mFileSize "3.2" and persent 45, the text is the uploading
					// string, the model, the setting-info string, "(3.2M)", a CRLF line break, the
					// percent label and "45%". With no size, the "(…M)" part is left out.
					Integer persent = (Integer)msg.obj;
					if (mPersentText != null) {
						String tip = null;
						if (TextUtils.isEmpty(mFileSize)) {
							tip = getString(R.string.phone_setting_is_uploading_ex)
							+ Build.MODEL
							+ getString(R.string.phone_setting_setting_info)
							+ "\r\n"
							+ getString(R.string.phone_setting_upload_persent)
							+ persent
							+ "%";
						} else {
							tip = getString(R.string.phone_setting_is_uploading_ex)
							+ Build.MODEL
							+ getString(R.string.phone_setting_setting_info)
							+ "("
							+ mFileSize
							+ "M)\r\n"
							+ getString(R.string.phone_setting_upload_persent)
							+ persent
							+ "%";
						}
						mPersentText.setText(tip);
					}
					break;
			}
		}
		
	};
	
	/**
	 * Routes controller events by operationType: 0 uses backup strings, 1 uses recovery strings,
	 * and 2 reports the upload phase of a backup.
	 */
	class PhoneSetting extends PhoneSettingCallback{

		@Override
		public void onResult(int operationType, int result) {
			// Callbacks can keep arriving after finishActivity or onDestroy. Once the flag is set
			// they are logged and dropped.
			if (isDesotroy) {
				Log.info("PhoneSettingProgressActivity", "activity has destroyed! onResult return");
				return;
			}
			switch (operationType) {
				case 0:
					// Result 1 starts the upload with the same callback, so its outcome arrives
					// here as operationType 2. The bottom button is hidden for that phase.
					if (result == 1) {
						PhoneSettingController.getInstance().uploadFile(PhoneSettingProgressActivity.this, mPhoneSetting);
						
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DISMISS_BUTTON;
						msg.sendToTarget();
					} else if (result == 0) {
						// The summary is the current formatted time followed directly by the
						// status text, with no space. The type-2 branches insert a space.
						String time=DateUtil.getCurrentFormat();
						String rt=time+getString(R.string.phone_setting_backup_failed);
						saveSummary("KEY_BACKUP_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						finishActivity(true, rt);
					} else if (result == -1) {
						String time=DateUtil.getCurrentFormat();
						String rt=time+getString(R.string.phone_setting_backup_canceled);
						saveSummary("KEY_BACKUP_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						finishActivity(true, rt);
					}
					break;
				case 2:
					if (result == 1) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DISMISS_PROGRESSDIALOG;
						msg.sendToTarget();
						
						String time=DateUtil.getCurrentFormat();
						String rt=time + " " + getString(R.string.phone_setting_backup_success);
						saveSummary("KEY_BACKUP_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						
						finishActivity(true, rt);
						
					} else if (result == 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DISMISS_PROGRESSDIALOG;
						msg.sendToTarget();
						
						String time=DateUtil.getCurrentFormat();
						String rt=time + " " + getString(R.string.phone_setting_backup_failed);
						saveSummary("KEY_BACKUP_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						
						finishActivity(true, rt);
					} else if (result == -1) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DISMISS_PROGRESSDIALOG;
						msg.sendToTarget();
						
						String time=DateUtil.getCurrentFormat();
						String rt=time + " " + getString(R.string.phone_setting_backup_canceled);
						saveSummary("KEY_BACKUP_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						
						finishActivity(true, rt);
					} else if (result == 3) {
						if (mIfCancelDialog==null || !mIfCancelDialog.isShowing()) {
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_SHOW_PROGRESSDIALOG;
							msg.sendToTarget();
						}
					}
					break;
				case 1:
					if (result == 1) {
						// After a successful recovery the file is deleted with false, unlike the
						// true used before a backup.
						PhoneSettingController.getInstance().deleteFile(PhoneSettingProgressActivity.this, false);
						
						String time=DateUtil.getCurrentFormat();
						String rt=time+ getString(R.string.phone_setting_recover_success);
						saveSummary("KEY_RECOVERY_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						
						finishActivity(true, rt);
					} else if (result == 0) {
						String time=DateUtil.getCurrentFormat();
						String rt=time+getString(R.string.phone_setting_recover_failed);
						saveSummary("KEY_RECOVERY_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						
						finishActivity(true, rt);
					} else if (result == -1) {
						String time=DateUtil.getCurrentFormat();
						String rt=time+getString(R.string.phone_setting_recover_cancel);
						saveSummary("KEY_RECOVERY_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						
						// A cancelled recovery still saves its summary, but it finishes without
						// setting a result, so the caller gets no result text.
						finishActivity(false, "");
					}			
				
				break;
			}
			
		}

		@Override
		public void OnProgress(int operationType, String dataType,int progress, int result) {
			// Type 2 drives the upload dialog's percent text, and every other type updates the
			// list rows. The dialog path does nothing while the cancel confirmation is showing.
			if (operationType == 2) {
				if (!(mIfCancelDialog!=null && mIfCancelDialog.isShowing())) {
					// Posts a show request unless the dialog exists and was already shown. The
					// percent message follows in both cases, and showProgressDialog itself skips a
					// dialog that is already up.
					if (!(mUploadAlertDlg!=null && mIsProgressDialogShow )) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_SHOW_PROGRESSDIALOG;
						msg.sendToTarget();
					}
					Message msg = mHandler.obtainMessage();
					msg.obj = progress;
					msg.what = MSG_CHANGE_PERSENT;
					msg.sendToTarget();
				}
				
			} else {
				if (mPhoneSettingData != null) {
					for (PhoneSettingProgressBean ppb : mPhoneSettingData) {
						// Every row whose name equals dataType is updated, and rows that match
						// nothing stay unchanged. Result 1 forces 100% whatever progress says, so
						// a finished row always reads as full.
						if (ppb.getSettingItemName().equals(dataType)) {
							if (result == 1) {
								ppb.setProgress(100);
							} else {
								ppb.setProgress(progress);
							}
							ppb.setResult(result);
						}
					}
					
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_REFRESH_LIST;
					msg.sendToTarget();
				}
				
			}
		}

		@Override
		public void onFileSize(int operationType, String fileSize) {
			// Stores the size and then posts percent 0, so the dialog text is rebuilt with the
			// size in it.
			if (operationType == 2) {
				mFileSize = fileSize;
				Message msg = mHandler.obtainMessage();
				msg.obj = 0;
				msg.what = MSG_CHANGE_PERSENT;
				msg.sendToTarget();
			}
			
		}
		
	}

	/**
	 * Reads mPhoneSettingData from the enclosing activity instead of keeping its own copy.
	 */
	class ProgressAdapter extends BaseAdapter{
		
		private Context mContext;      
	
		public ProgressAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mPhoneSettingData!=null ? mPhoneSettingData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No null check here; the list view only asks for positions below getCount, which
			// returns 0 while the list is null.
			return mPhoneSettingData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so the child lookups happen once
			// per inflated row.
			View myView = convertView;
			if (myView == null) {
				progressHolder = new ProgressHolder();
				myView = View.inflate(mContext, R.layout.sync_phonesetting_progress_item, null);
				progressHolder.settingItem = (TextView) myView
	                    .findViewById(R.id.phone_setting_name);
				progressHolder.progressBar = (ProgressBar)myView
	                        .findViewById(R.id.phone_setting_progress);
				progressHolder.settingSummary = (TextView)myView
	                        .findViewById(R.id.phone_setting_summary);
				progressHolder.persent = (TextView)myView.findViewById(R.id.phone_setting_percent);
				myView.setTag(progressHolder);

			}
			else {
				progressHolder = (ProgressHolder) myView.getTag();
	        }
	
			if (progressHolder != null) {
				progressHolder.settingItem.setText(mPhoneSettingData.get(position).getSettingItem());
				progressHolder.progressBar.setProgress(mPhoneSettingData.get(position).getProgress());
				progressHolder.persent.setText(mPhoneSettingData.get(position).getProgress()+"%");
				// Results 2 and 1 show the bar and percent, 3 shows mWaitWhat, 0 shows
				// mFailedToast, and -1 hides all three. Any other value leaves the visibility a
				// recycled row already had.
				if (mPhoneSettingData.get(position).getResult() == 2) {
					progressHolder.progressBar.setVisibility(View.VISIBLE);
					progressHolder.persent.setVisibility(View.VISIBLE);
					progressHolder.settingSummary.setVisibility(View.GONE);
				} else if(mPhoneSettingData.get(position).getResult() == 3){
					progressHolder.progressBar.setVisibility(View.GONE);
					progressHolder.persent.setVisibility(View.GONE);
					progressHolder.settingSummary.setVisibility(View.VISIBLE);
					progressHolder.settingSummary.setText(mWaitWhat);
				} else if (mPhoneSettingData.get(position).getResult() == 1) {
					progressHolder.progressBar.setVisibility(View.VISIBLE);
					progressHolder.persent.setVisibility(View.VISIBLE);
					progressHolder.settingSummary.setVisibility(View.GONE);
				} else if(mPhoneSettingData.get(position).getResult() == 0){
					progressHolder.progressBar.setVisibility(View.GONE);
					progressHolder.persent.setVisibility(View.GONE);
					progressHolder.settingSummary.setVisibility(View.VISIBLE);
					progressHolder.settingSummary.setText(mFailedToast);
				} else if (mPhoneSettingData.get(position).getResult() == -1) {
					progressHolder.progressBar.setVisibility(View.GONE);
					progressHolder.persent.setVisibility(View.GONE);
					progressHolder.settingSummary.setVisibility(View.GONE);
				}
			}
			return myView;
		}
		
	    /**
	     * One holder reference is shared by every getView call and is overwritten on each call.
	     */
	    private ProgressHolder progressHolder;

	}
	/**
	 * Holds the four child views of a row, stored in the row's tag.
	 */
	static class ProgressHolder {
	    TextView settingItem;
	    ProgressBar progressBar;
	    TextView settingSummary;
	    TextView persent;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Back opens the cancel confirmation if it is not already showing, and then the key is
        // still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (!(mIfCancelDialog!=null && mIfCancelDialog.isShowing())) {
        		showIfCancelDialog();
        	}
        }
        return super.onKeyDown(keyCode, event);
    	
    }
    
    /**
     * The dialog and its view are built once and reused. Later calls only show it again if it is
     * not up and the activity is not finishing.
     */
    private void showProgressDialog(){
    	if (mUploadAlertDlg == null) {
    		View uploadProgressView = LayoutInflater.from(this).inflate(R.layout.sync_recover_tip, null);
    		try {
    			// If the themed builder throws anything, the catch block builds the same dialog
    			// with the default theme.
    			mUploadAlertDlg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle(getString(R.string.phone_setting_setting_upload))
	    			.setView(uploadProgressView)
	    			.setNegativeButton(getString(R.string.phone_setting_cancel_backup), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int whichButton) {
	       					try {
	       					    // Sets Dialog's private mShowing flag (declared in AlertDialog's
	       					    // superclass) to false. The dismiss that follows a button click
	       					    // then has no effect, so the upload dialog stays on screen behind
	       					    // the confirmation. If the field lookup fails, the exception is
	       					    // printed and the dialog closes as usual.
	       					    Field field = mUploadAlertDlg.getClass().getSuperclass().getDeclaredField("mShowing");
	       						field.setAccessible(true);
	       						// 将mShowing变量设为false，表示对话框已关闭
	       						field.set(mUploadAlertDlg, false);
	       					} catch (Exception e) {
	       						e.printStackTrace();
	       					}
	       					showIfCancelDialog();
	    				}
	    			}).create();
    		} catch (Throwable e1) {
				// Same title, view and negative-button behaviour as the themed version above.
				mUploadAlertDlg = new AlertDialog.Builder(this).setTitle(getString(R.string.phone_setting_setting_upload)).setView(uploadProgressView)
	    			.setNegativeButton(getString(R.string.phone_setting_cancel_backup), new DialogInterface.OnClickListener(){
	    				public void onClick(DialogInterface dialog, int whichButton) {
	       					try {
	       					    Field field = mUploadAlertDlg.getClass().getSuperclass().getDeclaredField("mShowing");
	       							field.setAccessible(true);
	       							// 将mShowing变量设为false，表示对话框已关闭
	       							field.set(mUploadAlertDlg, false);
	       					} catch (Exception e) {
	       						e.printStackTrace();
	       					}
	       					showIfCancelDialog();
	    				}
	    			}).create();
    		}
    		// sync_recover_tip is shared with the cancel dialog, so its number input is hidden
    		// here.
    		EditText inuptNumber = (EditText)uploadProgressView.findViewById(R.id.inpunumberedit);
    		inuptNumber.setVisibility(View.GONE);
    		// Bound only on the first build, since the dialog view is never inflated again.
    		// MSG_CHANGE_PERSENT writes to this view.
    		if (mPersentText==null) {
    			mPersentText = ((TextView)uploadProgressView.findViewById(R.id.contactTip));
    		}
    		String	tip = getString(R.string.phone_setting_is_uploading_ex)
    		+ Build.MODEL
    		+ getString(R.string.phone_setting_setting_info)
    		+ "\r\n"
    		+ getString(R.string.phone_setting_upload_persent)
    		+ "0%";
    		mPersentText.setText(tip);
    		mUploadAlertDlg.setCanceledOnTouchOutside(false);
    		mUploadAlertDlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode,
    					KeyEvent event) {
    				// Back is consumed here so the upload dialog stays up while the confirm dialog
    				// asks.
    				if (keyCode ==  KeyEvent.KEYCODE_BACK && !(mIfCancelDialog!=null  && mIfCancelDialog.isShowing()) ) {
    					showIfCancelDialog();
    				}
    				return keyCode == KeyEvent.KEYCODE_BACK;
    		}});
    	}
    	
		// mIsProgressDialogShow is set just before show, and only when the dialog is really about
		// to be shown.
		if (this!=null && !isFinishing() && mUploadAlertDlg !=null &&  !mUploadAlertDlg.isShowing()) {
			mIsProgressDialogShow = true;
			mUploadAlertDlg.show();
		}
    }
    
    /**
     * Sets mShowing back to true first, so dismiss really removes a dialog whose flag the negative
     * button had cleared.
     */
    private void dismissProgressDialog(){
    	if (mUploadAlertDlg !=null) {
    		try {
      	        Field field = mUploadAlertDlg.getClass().getSuperclass().getDeclaredField("mShowing");
    						field.setAccessible(true);
    						// 将mShowing变量设为true，使dismiss能关闭对话框
    						field.set(mUploadAlertDlg, true);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		mIsProgressDialogShow = false;
    		// Skipped while finishing. The flag is still cleared, so a later OnProgress may ask to
    		// show the dialog again.
    		if (this!=null && !isFinishing()) {
    			mUploadAlertDlg.dismiss();
    		}
    		
    	}
    }
    
    /**
     * Built once. Its message depends on mSrcType at the time it is built, and later calls only
     * show it if it is hidden.
     */
    private void showIfCancelDialog(){
    	if (mIfCancelDialog == null) {
    		View uploadProgressView = LayoutInflater.from(this).inflate(R.layout.sync_recover_tip, null);
    		try {
		    	    mIfCancelDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle(getString(R.string.rename_tip_title))
			    	.setView(uploadProgressView)
			    	.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    				// Stops the controller and sends -1, then closes both dialogs
			    				// before saving summaries and finishing. finishActivity closes
			    				// them again, which is harmless because it only dismisses.
			    				PhoneSettingController.getInstance().shutDown();
			    				PhoneSettingController.getInstance().sendBroadcastAboutPhoneSetting(PhoneSettingProgressActivity.this, -1);
			    				if (PhoneSettingProgressActivity.this!=null && !PhoneSettingProgressActivity.this.isFinishing()) {
				    				mIfCancelDialog.dismiss();
			    				}
			    				dismissProgressDialog();
			    				// A confirmed backup cancel returns RESULT_OK with the summary. A
			    				// confirmed recovery cancel finishes with no result.
			    				if (mSrcType == 0) {
			    					String time = DateUtil.getCurrentFormat();
			    					String rt = time + " " + getString(R.string.phone_setting_backup_canceled);
			    					saveSummary("phone_settings", rt);
			    					saveSummary("KEY_BACKUP_SUMMERY", rt);
			    					
			    					finishActivity(true, rt);
			    				} else {
			    					String time = DateUtil.getCurrentFormat();
			    					String rt = time + " " + getString(R.string.phone_setting_recover_cancel);
			    					saveSummary("phone_settings", rt);
			    					saveSummary("KEY_RECOVERY_SUMMERY", rt);
			    					
			    					finishActivity(false, "");
			    				}
			    		   }
			    	}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			    		// Only closes the confirmation; the operation and the upload dialog carry
			    		// on.
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			if (PhoneSettingProgressActivity.this!=null && !PhoneSettingProgressActivity.this.isFinishing()) {
				    			mIfCancelDialog.dismiss();
			    			}
			    	    }
			    	}).create();
    			
    		} catch (Throwable e1) {
    			// Fallback with the default theme, identical behaviour to the themed dialog.
    			mIfCancelDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.rename_tip_title))
    			.setView(uploadProgressView)
    			.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
	    			    	PhoneSettingController.getInstance().shutDown();
	    			    	PhoneSettingController.getInstance().sendBroadcastAboutPhoneSetting(PhoneSettingProgressActivity.this, -1);
				    		if (PhoneSettingProgressActivity.this!=null && !PhoneSettingProgressActivity.this.isFinishing()) {
		    			       mIfCancelDialog.dismiss();
				    		}
	    			       dismissProgressDialog();
	    			       if (mSrcType == 0) {
	    			    	   String time = DateUtil.getCurrentFormat();
	    			    	   String rt = time + " " + getString(R.string.phone_setting_backup_canceled);
	    			    	   saveSummary("phone_settings", rt);
	    			    	   saveSummary("KEY_BACKUP_SUMMERY", rt);
	    			    	   
	    			    	   finishActivity(true, rt);
	    			       } else {
	    			    	   String time = DateUtil.getCurrentFormat();
	    			    	   String rt = time + " " + getString(R.string.phone_setting_recover_cancel);
	    			    	   saveSummary("phone_settings", rt);
	    			    	   saveSummary("KEY_RECOVERY_SUMMERY", rt);
	    			    	   
	    			    	   finishActivity(false, "");
	    			       }
	    			    }
    			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
    			    public void onClick(DialogInterface dialog, int whichButton) {
    			    	if (PhoneSettingProgressActivity.this!=null && !PhoneSettingProgressActivity.this.isFinishing()) {
		    			    mIfCancelDialog.dismiss();
    			    	}
	    		    }
	    	    }).create();
    		    
    		}
    		// The shared layout's input field and progress bar are not used in this dialog.
    		EditText inuptNumber = (EditText)uploadProgressView.findViewById(R.id.inpunumberedit);
    		inuptNumber.setVisibility(View.GONE);
    		ProgressBar pb = (ProgressBar) uploadProgressView.findViewById(R.id.contactProgressBar);
    		pb.setVisibility(View.GONE);
    		if (mTipText==null) {
    			mTipText = ((TextView)uploadProgressView.findViewById(R.id.contactTip));
    		}
    		String tip = null;
    		// Type 1 asks about cancelling the recovery; all other types ask about the backup.
    		if (mSrcType == 0) {
    			tip = getString(R.string.phone_setting_backup_is_cancel);
    		} else if (mSrcType == 1){
    			tip = getString(R.string.phone_setting_recover_is_cancel);
    		} else {
    			tip = getString(R.string.phone_setting_backup_is_cancel);
    		}
    		mTipText.setText(tip);
    		mIfCancelDialog.setCanceledOnTouchOutside(false);
    	}
    	
		// Shown only when it is hidden and the activity is not finishing, so repeated back presses
		// or clicks do not stack it.
		if (mIfCancelDialog!=null && !mIfCancelDialog.isShowing() 
				&& (PhoneSettingProgressActivity.this!=null && !PhoneSettingProgressActivity.this.isFinishing())) {
			mIfCancelDialog.show();
		}
    }
    
    /**
     * Called from finishActivity so the confirmation does not outlive the activity.
     */
    private void dismissIfCancelDialog() {
		if (mIfCancelDialog!=null
				&& (PhoneSettingProgressActivity.this!=null && !PhoneSettingProgressActivity.this.isFinishing())) {
			mIfCancelDialog.dismiss();
		}
	}
    
    /**
     * Does nothing once finishing has started, so the first outcome wins and later calls are
     * ignored. isCallBack true returns RESULT_OK with the summary in the "result" extra.
     */
    private void finishActivity(boolean isCallBack, String result) {
		if (!isFinishing()) {
	        // Set before finish so callbacks arriving between now and onDestroy are already
	        // dropped by onResult.
	        isDesotroy = true;
	        if (isCallBack) {
	        	Intent it = new Intent();
	        	it.putExtra("result", result);
	        	setResult(RESULT_OK, it);
	        }
	        dismissProgressDialog();
	    	dismissIfCancelDialog();
	    	finish();
		}
    }
    
    /**
     * The "userconfig" preferences are opened on first use. Each outcome writes the same text
     * under its specific summary key and under "phone_settings".
     */
    private void saveSummary(String key, String value) {
  	   if (mUcp == null) {
  		   mUcp = new UserConfigurePreferences(this, "userconfig");
  	   }
  	   mUcp.putString(key, value);
     }
}
