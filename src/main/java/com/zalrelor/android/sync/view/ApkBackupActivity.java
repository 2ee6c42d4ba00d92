/*
 * Lists app entries from the shared ApkBackupModel singleton, lets the user pick which to back up,
 * and starts and tracks an upload through ApkBackupController, showing each row's status. onCreate
 * registers this screen as a model listener; initData then either asks the controller for a fresh
 * app list or copies the model's list when an upload is already running. Model callbacks edit the
 * beans and post codes to messageHandler, which does all view changes on the activity's thread.
 * The isBeginbackup flag switches the whole screen, and each adapter row, from selection mode to
 * progress mode. The listener and the model's isActivityrunning flag are cleared in onDestroy.
 */
package com.zalrelor.android.sync.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.apk.AppInfoAppendBean;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.sync.view.biz.ApkBackupController;
import com.zalrelor.android.sync.view.biz.ApkBackupModel;

import java.util.ArrayList;
import java.util.List;

public class ApkBackupActivity extends SyncBaseActivity implements
		android.view.View.OnClickListener, ApkBackupModel.Listener {

	private static final String TAG_LOG = "ApkBackupActivity";

	/**
	 * Handler message codes; each value picks one case in messageHandler.handleMessage, so a new
	 * code needs a matching case there.
	 */
	private static final int GET_APP_DATA_FAILE = 107;
	
    private static final int REFRESH_NEED_DOWNLOAD_SIZE = 106;
    private static final int FINISH_BACKUP_SCREEN = 105;
    private static final int UPLOAD_LOCAL_APP_FAILED = 104;
    private static final int UPLOAD_LOCAL_APP_SUCCESS = 103;
    
    /**
     * Sent after every change to a row's status or checked state; the handler re-feeds data to the
     * adapter and redraws.
     */
    private static final int NOTITY_BACKUP_LIST = 102;
    /**
     * Handled as an empty case in messageHandler.
     */
    private static final int UPLOAD_COOLMART_APP = 100;
    /**
     * Set in onCreate to the application context and used for strings, toasts, size formatting and
     * the adapter's inflater.
     */
    Context mContext;
    /**
     * Built in both branches of initData, so the handler cases and onDestroy expect it to be
     * non-null once onCreate has run.
     */
    EfficientAdapter myAdapter;
    ListView listView;
    Button appBackup;
    Button appBackupCancel;
    Button appBackupFinish;
    Button appBackupFailed;
    Button appBackupBack;
    /**
     * Refers to the title's middle view; it shows the selected/total count in selection mode and
     * status text during backup.
     */
    TextView appCount;
    /**
     * Title-bar toggle for selecting or clearing all rows. Its view tag is null while all rows are
     * selected, so the next click clears them, and 1 after clearing, so the next click selects
     * all.
     */
    ImageView setCancelAll;
    TextView appToast;
    TextView downloadAllSize;
    private ImageView mBtnBack;

    /**
     * Code 0 is the only message code below 100.
     */
    private static final int GET_APP_DATA_SUCCESS = 0;
    /**
     * Set when the tip dialog is first shown, so unchecking more rows in the same screen does not
     * show it again.
     */
    boolean isShowCoolmartTip = false;
    /**
     * The list the adapter shows. It is reassigned in several places, so every redraw first passes
     * it to the adapter through updateData.
     */
    List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
    /**
     * Only touched in onDestroy, where it is cleared and set to null.
     */
    private List<AppInfoAppendBean> BackupReqReturnData = new ArrayList<AppInfoAppendBean>();
    /**
     * Gets one "1" for each checked row found with status "0" when reattaching to a running
     * upload; removeUploadKey drops the first "0" entry.
     */
    private ArrayList<String> uploadkey = new ArrayList<String>();
    private Dialog cancelAapkBackup;
    /**
     * False means selection mode (checkboxes, sizes); true means progress mode (status text,
     * icons, progress bar). getView reads it for every row.
     */
    private boolean isBeginbackup = false;
    /**
     * Sum of byte sizes computed by setDownloadAllSize and shown by the REFRESH_NEED_DOWNLOAD_SIZE
     * case.
     */
    long mTotalDownloadSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.info(TAG_LOG, "ApkBackupActivity onCreate() called");
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setBaseContentView(R.layout.zalrelor_sync_appinfo_loader_screen);

        // The listener is added before initData starts the data request, so the result callback
        // can reach this screen.
        ApkBackupModel.getInstance().addListener(this);
        ApkBackupModel.getInstance().isActivityrunning = true;
        initData();
	}
	
	/**
	 * Binds the title and bottom-bar views for a fresh load and opens a loading dialog; cancelling
	 * the dialog finishes the screen.
	 */
	public void initView() {
		DisplayMetrics mDm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDm);

		TextView titileName = (TextView) super.findTitleAbsMiddleView();
		appCount = titileName;

		titileName.setText(getString(R.string.zalrelor_phone_apk_recover));
		mBtnBack = (ImageView) super.findTitleLeftView();
		setCancelAll = (ImageView) findTitleRightView();
		setCancelAll.setImageResource(R.drawable.zalrelor_ic_cancel_all);
		initButton();

		appToast = (TextView) findViewById(R.id.zalrelor_appbackuptoast);
        downloadAllSize = (TextView) findViewById(R.id.zalrelor_apkbackup_downtotalsize);
        listView = (ListView) findViewById(android.R.id.list);

        // The dialog stays up until the GET_APP_DATA_SUCCESS or GET_APP_DATA_FAILE case hides it.
        showProgressDialog(getString(R.string.zalrelor_loading_unload_app), new DialogProcessCallBack() {
			
			@Override
			public void onCancel() {
				ApkBackupActivity.this.finish();
			}
		});
		// The select-all icon stays hidden until data arrives; GET_APP_DATA_SUCCESS shows it when
		// the list is non-empty.
		setCancelAll.setVisibility(View.INVISIBLE);
		appToast.setVisibility(View.GONE);
	}

	/**
	 * Same view binding as initView but with no loading dialog and without hiding appToast; used
	 * when an upload is already running, so the list is shown right away.
	 */
	public void initViewEx() {
		DisplayMetrics mDm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDm);

		TextView titileName = (TextView) super.findTitleAbsMiddleView();
		appCount = titileName;

		titileName.setText(getString(R.string.zalrelor_phone_apk_recover));
		mBtnBack = (ImageView) super.findTitleLeftView();
		setCancelAll = (ImageView) findTitleRightView();
		setCancelAll.setImageResource(R.drawable.zalrelor_ic_cancel_all);
		initButton();

		appToast = (TextView) findViewById(R.id.zalrelor_appbackuptoast);
		downloadAllSize = (TextView) findViewById(R.id.zalrelor_apkbackup_downtotalsize);
		listView = (ListView) findViewById(android.R.id.list);
		setCancelAll.setVisibility(View.INVISIBLE);
	}

    /**
     * Picks between a fresh load and reattaching to a running upload, based on the model's
     * isSeviceRunning flag.
     */
    public void initData() {
        if (!(ApkBackupModel.getInstance().isSeviceRunning)) {
            Log.info("ApkBackupActivity", "isSeviceRunning is false");
            myAdapter = new EfficientAdapter(mContext);

            // Views and the loading dialog are created before the request starts, so they exist
            // when the result message is handled.
            initView();
            // The result comes back through getModelApkDataCallback or
            // getModelApkDataFaileCallback.
            ApkBackupController.getInstance().handleApkMes(mContext);

            setCancelAll.setOnClickListener(this);
            mBtnBack.setOnClickListener(this);

		} else {
			Log.info("ApkBackupActivity", "isSeviceRunning is true");
			initViewEx();

			// Copies bean references, not the beans, so status written through the model's list by
			// other callbacks also shows in this list.
			for (int i = 0; i < ApkBackupModel.getInstance().data.size(); i++) {
				AppInfoAppendBean bean = new AppInfoAppendBean();
				bean = ApkBackupModel.getInstance().data.get(i);
				data.add(bean);
			}
			myAdapter = new EfficientAdapter(mContext);
			setCancelAll.setOnClickListener(this);
			mBtnBack.setOnClickListener(this);
			// The adapter is attached and the progress-mode state restored only while a network is
			// available.
			if (NetworkInfoUtil.isAvalible(mContext)) {
				listView.setAdapter(myAdapter);
				if (data != null) {
					appCount.setText(getString(R.string.zalrelor_yun_backuping));
					// A non-empty list switches straight to progress mode with the cancel button.
					// An empty one posts UPLOAD_LOCAL_APP_FAILED, which shows the failure summary
					// dialog.
					if (data.size() > 0) {
						setCancelAll.setVisibility(View.INVISIBLE);
						appBackup.setVisibility(View.GONE);
						appToast.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						appBackupBack.setVisibility(View.GONE);
						downloadAllSize.setVisibility(View.GONE);
						appBackupCancel.setVisibility(View.VISIBLE);
						isBeginbackup = true;
						Message mes1 = messageHandler.obtainMessage();
						mes1.what = NOTITY_BACKUP_LIST;
			        	mes1.sendToTarget();				
					} else {
						Log.error(TAG_LOG, "ApkBackupActivity get data failed");
						Message mes1 = messageHandler.obtainMessage();
						mes1.what = UPLOAD_LOCAL_APP_FAILED;
			        	mes1.sendToTarget();
					}
				}
				// Only checked rows are touched. A row whose app status is "0" ends with progress
				// 100 and the success text, and adds a "1" to uploadkey. Any other checked row
				// gets the waiting text.
				for (int i = 0; i < data.size(); i++) {
					if (!data.get(i).getApkIsChecked()) {
						continue;
					}
					if (data.get(i).getAppStatus().equals("0")) {
						data.get(i).setupLoadStatus(
								"100%");
						data.get(i).setupLoadSize(100);

						uploadkey.add("1");
						data.get(i).setupLoadStatus(
						                getString(
						        				R.string.zalrelor_apk_upload_sucess_tip));
					} else {
						data.get(i).setupLoadStatus(
								getString(R.string.zalrelor_apk_upload_wait_tip));
					}
					// Posts one redraw for each checked row.
					Message mes1 = messageHandler.obtainMessage();
					mes1.what = NOTITY_BACKUP_LIST;
		        	mes1.sendToTarget();	
				}

			}
		}
	}

	/**
	 * Progress report for row uploadIndex of the model's list, where total is a percent. For
	 * example, total 42 sets status "42%" and progress 42; at 100 the status becomes the success
	 * text. The beans are shared with data, so the posted redraw shows the change.
	 */
	@Override
	public void updateListViewCallback(ApkBackupModel model, int uploadIndex,
			long total) {
		// With an empty model list the report is ignored.
		if (ApkBackupModel.getInstance().data.size() > 0) {
			AppInfoAppendBean data = ApkBackupModel.getInstance().data
					.get(uploadIndex);

			data.setupLoadStatus(total + "%");
			data.setupLoadSize(total);
			if (total == 100) {
				data.setupLoadStatus(getString(R.string.zalrelor_apk_upload_sucess_tip));
			}
			Message mes1 = messageHandler.obtainMessage();
			mes1.what = NOTITY_BACKUP_LIST;
        	mes1.sendToTarget();	

		}
	}

	@Override
	public void uploadProgressbarCallback(ApkBackupModel model,
			long uploadIndex) {
	}

	/**
	 * Builds a new list of the model's bean references and makes it data, so the screen holds
	 * exactly the model's entries. Then it totals the upload size and posts GET_APP_DATA_SUCCESS.
	 */
	@Override
	public void getModelApkDataCallback(ApkBackupModel model) {

		Log.info(TAG_LOG, "getModelApkDataCallback called");
		List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
		for (int i = 0; i < ApkBackupModel.getInstance().data.size(); i++) {
			AppInfoAppendBean bean = new AppInfoAppendBean();
			bean = ApkBackupModel.getInstance().data.get(i);
			data.add(bean);
			this.data.add(bean);
		}

		this.data = data;
		// The size message is queued before GET_APP_DATA_SUCCESS, so the handler sets the size
		// label first.
		setDownloadAllSize();

		Message mes = messageHandler.obtainMessage();
		mes.what = GET_APP_DATA_SUCCESS;
        mes.sendToTarget();
		return;
	}

	/**
	 * The handler hides the loading dialog, shows a toast and finishes the screen.
	 */
	@Override
	public void getModelApkDataFaileCallback(ApkBackupModel model) {
     	Message mes = messageHandler.obtainMessage();
		mes.what = GET_APP_DATA_FAILE;
        mes.sendToTarget();
	}

	/**
	 * Marks row uploadIndex of this screen's list as failed and resets its progress to 0, so
	 * getView hides the progress bar and shows the fail icon.
	 */
	@Override
	public void updateApkUploadFailedCallback(ApkBackupModel model,
			final int uploadIndex) {
		Log.info(TAG_LOG, "updateApkUploadFailedCallback called");
		AppInfoAppendBean data = this.data.get(uploadIndex);
		data.setupLoadStatus(getString(R.string.zalrelor_apk_upload_failed_tip));
		data.setupLoadSize(0);
		Message mes1 = messageHandler.obtainMessage();
		mes1.what = NOTITY_BACKUP_LIST;
    	mes1.sendToTarget();	
	}

	/**
	 * Posts the code that opens the success/failure count dialog.
	 */
	@Override
	public void updateUploadLocalAppFailed(ApkBackupModel model) {
		Log.info(TAG_LOG, "updateUploadLocalAppFailed called");
     	Message mes = messageHandler.obtainMessage();
		mes.what = UPLOAD_LOCAL_APP_FAILED;
        mes.sendToTarget();
	}

	/**
	 * Indexes the model's list; after handleButtonBackup removes the same beans from both lists,
	 * indexes in it match rows in data.
	 */
	@Override
	public void uploadApkSucessCallback(ApkBackupModel model,
			final int uploadIndex) {
		if (!(ApkBackupModel.getInstance().data.isEmpty())) {
			ApkBackupModel.getInstance().data.get(uploadIndex)
					.setupLoadStatus(getString(R.string.zalrelor_apk_upload_sucess_tip));
			Message mes1 = messageHandler.obtainMessage();
			mes1.what = NOTITY_BACKUP_LIST;
        	mes1.sendToTarget();	
		}
	}

	@Override
	public void updateUploadApkFailedCallback(ApkBackupModel model) {
		Log.info(TAG_LOG, "updateUploadApkFailedCallback called");
     	Message mes = messageHandler.obtainMessage();
		mes.what = UPLOAD_LOCAL_APP_FAILED;
        mes.sendToTarget();
	}

	@Override
	public void updateUploadApkSuccessCallback(ApkBackupModel model) {
		Log.info(TAG_LOG, "updateUploadApkSuccessCallback called");
     	Message mes = messageHandler.obtainMessage();
		mes.what = UPLOAD_LOCAL_APP_SUCCESS;
        mes.sendToTarget();
	}
	/**
	 * Returns null for an empty array, which getView takes as the cue to use the default app icon.
	 */
	private Drawable Bytes2Drawable(byte[] b){
		Drawable drawable = null;
    	if (b.length!=0) {  
    		Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);//生成位图  
        	drawable = new BitmapDrawable(bitmap);//转换成drawable  
        } 	
    	return drawable;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so model callbacks route every view change through here.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Attaches the adapter and shows the count with data.size() as both the selected
                // and the total number.
                case GET_APP_DATA_SUCCESS:
                    hideProgressDialog();
                    listView.setAdapter(myAdapter);
                    myAdapter.updateData(data);
                    myAdapter.notifyDataSetChanged();
                    if (data != null) {
                        appCount.setText(getString(
                                R.string.zalrelor_no_backup_app, data.size(),
                                data.size()));
                        // A non-empty list enters selection mode with the start button and size
                        // label. An empty list shows the back button and the appToast message
                        // instead of the list.
                        if (data.size() > 0) {
                            setCancelAll.setVisibility(View.VISIBLE);
                            appBackup.setVisibility(View.VISIBLE);
                            appToast.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            appBackupBack.setVisibility(View.GONE);
                            downloadAllSize.setVisibility(View.VISIBLE);

                        } else {
                            appBackupBack.setVisibility(View.VISIBLE);
                            setCancelAll.setVisibility(View.GONE);
                            appBackup.setVisibility(View.GONE);
                            appBackupBack
                                    .setText(R.string.zalrelor_app_backup_back);
                            appToast.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            downloadAllSize.setVisibility(View.GONE);
                        }
                    }
                    break;

                case UPLOAD_COOLMART_APP:
                    break;
                case NOTITY_BACKUP_LIST:
                    myAdapter.updateData(data);
                    myAdapter.notifyDataSetChanged();
                    break;
                // The finish button replaces cancel and failed. FINISH_BACKUP_SCREEN, posted 100
                // ms later, only sets the result intent; the screen stays open until the finish
                // button or back is pressed.
                case UPLOAD_LOCAL_APP_SUCCESS:
                    appBackupFailed.setVisibility(View.GONE);
                    appBackupCancel.setVisibility(View.GONE);
                    appBackupFinish.setVisibility(View.VISIBLE);
                    myAdapter.updateData(data);
                    myAdapter.notifyDataSetChanged();
                    Message mes = new Message();
                    mes.what = FINISH_BACKUP_SCREEN;
                    messageHandler.sendMessageDelayed(mes, 100);

                    Log.info(TAG_LOG, "UPLOAD_LOCAL_APP_SUCCESS and close the ui after 3 scecond");

                    break;
                // The summary is built from the model's counts. For example, totalNum 10 and
                // failNum 3 give "7", the first text, "3", then the second text.
                case UPLOAD_LOCAL_APP_FAILED:
                    appBackupCancel.setVisibility(View.GONE);
                    appBackupFailed.setVisibility(View.VISIBLE);
                    String info = String
                            .valueOf(ApkBackupModel.getInstance().totalNum
                                    - ApkBackupModel.getInstance().failNum)
                            + mContext
                                    .getString(R.string.zalrelor_yun_backup_failed_num_1)
                            + String.valueOf(ApkBackupModel.getInstance().failNum)
                            + mContext
                                    .getString(R.string.zalrelor_yun_backup_failed_num_2);

                    appBackupFailed.setText(info);

                    int isucess = ApkBackupModel.getInstance().totalNum
                            - ApkBackupModel.getInstance().failNum;
                    int ifail = ApkBackupModel.getInstance().failNum;

                    Log.info(TAG_LOG, "isucess is " + String.valueOf(isucess));
                    Log.info(TAG_LOG, "ifail is " + String.valueOf(ifail));
                    // If either count is negative, the button shows the generic failure text
                    // instead, but the dialog below still shows info.
                    if (isucess < 0 || ifail < 0) {
                        appBackupFailed
                                .setText(getString(R.string.zalrelor_backupfailed));
                    }

                    String uploadFailedMessage = getString(R.string.zalrelor_backupfailed);
                    String mEnsureTip = getString(R.string.zalrelor_exit);
                    String mCancelTip = getString(R.string.zalrelor_upload_failed_to_retry);
                    // Both dialog buttons call handleButtonFaile, which sets a failure result and
                    // finishes.
                    showCommonDialog(uploadFailedMessage, info, mEnsureTip,
                            mCancelTip, new DialogProcessCallBack() {

                                @Override
                                public void onEnsure() {
                                    handleButtonFaile();
                                }

                                @Override
                                public void onCancel() {
                                    handleButtonFaile();
                                }
                            });

                    break;
                // The result extra "result" carries the current formatted time.
                case FINISH_BACKUP_SCREEN:
                    String back_entry = DateUtil.getCurrentFormat();
                    Intent it = new Intent();
                    it.putExtra("result", back_entry);
                    setResult(RESULT_OK, it);

                    break;
                case GET_APP_DATA_FAILE:
                    hideProgressDialog();
                    String toast = getString(R.string.zalrelor_load_apk_failed_to_retry);
                    Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                    finish();
                    break;
				// The label is the expected-size text followed by mTotalDownloadSize formatted as
				// a readable size.
				case REFRESH_NEED_DOWNLOAD_SIZE:
					downloadAllSize.setText(getString(R.string.zalrelor_except_all_size)
							+ Formatter.formatFileSize(mContext, mTotalDownloadSize));
					break;
            }
        }
    };

	/**
	 * Sums getApkSizeData over rows that are both checked and flagged "upload". For example,
	 * checked "upload" rows of 3 MB and 5 MB plus a checked "stored" row give 8 MB. The label is
	 * updated by a message, on the handler's thread.
	 */
	final void setDownloadAllSize() {
		mTotalDownloadSize = 0;
		if (data != null) {
			long total = 0;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getApkIsChecked()
						&& data.get(i).getIsCoolmartFlag().equals("upload")) {
					total = total + data.get(i).getApkSizeData();
				}
			}
			mTotalDownloadSize = total;
		}
		Message mes = messageHandler.obtainMessage();
		mes.what = REFRESH_NEED_DOWNLOAD_SIZE;
		mes.sendToTarget();
	}
	
	/**
	 * Counts rows flagged "upload" whether checked or not; the constant-first equals means a null
	 * flag just does not count.
	 */
	public int getLocalSize(){
		int size = 0;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if ("upload".equals(data.get(i).getIsCoolmartFlag())) {
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Renders rows in two modes keyed on the outer isBeginbackup. Its own data field hides the
	 * activity's field, so inside the adapter data means the list last passed to updateData.
	 */
	public class EfficientAdapter extends BaseAdapter {
		List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the caller's list reference without copying; the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void updateData(List<AppInfoAppendBean> data) {
			this.data = data;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		/**
		 * Returns the position itself, not the bean; nothing shown here reads the item.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		/**
		 * Reuses convertView through the ViewHolder stored in its tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.zalrelor_sync_appinfo_backup_item, null);
					holder.appCheckBox = (CheckBox) convertView
							.findViewById(R.id.zalrelor_backupitem_app_select);
					holder.appView = convertView
							.findViewById(R.id.zalrelor_backupitem_appicon);
					holder.appname = (TextView) convertView
							.findViewById(R.id.zalrelor_backupitem_appname);
					holder.appversion = (TextView) convertView
							.findViewById(R.id.zalrelor_backupitem_appversion);
					holder.appSize = (TextView) convertView
							.findViewById(R.id.zalrelor_backupitem_appsize);
					holder.uploadStatus = (TextView) convertView
							.findViewById(R.id.zalrelor_backupitem_uploadstatus);

					holder.uploadProgressBar = (ProgressBar) convertView
							.findViewById(R.id.zalrelor_backupitem_upload_integrality);
					holder.progressLayout = (LinearLayout) convertView
							.findViewById(R.id.zalrelor_backupitem_uploadloadProgressLayout);
					holder.recoverView = convertView;
					holder.statusView = convertView
							.findViewById(R.id.zalrelor_backupitem_statusicon);
	                holder.totalpart = (LinearLayout)convertView.findViewById(R.id.zalrelor_backupitem_totalpart);
	                
					convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each block re-checks the position and bean, so a stale position after the list
			// shrinks binds nothing instead of throwing.
			if (holder.appname != null && data != null
					&& position < data.size() && data.get(position) != null) {
				holder.appname.setText(data.get(position).getAppName());
			}
			if (holder.appversion != null && data != null
					&& position < data.size() && data.get(position) != null) {
				// An empty or null version is shown as the unknown label in parentheses.
				if(TextUtils.isEmpty(data.get(position).getAppVersion()))
					holder.appversion.setText("("+getString(R.string.zalrelor_label_unknown)+")");
				else
					holder.appversion.setText("("+ data.get(position).getAppVersion()+")");
			}

			if (holder.appSize != null && data != null
					&& position < data.size() && data.get(position) != null) {
				holder.appSize.setText(Formatter.formatFileSize(mContext,
						data.get(position).getApkSizeData()));
			}
			if (holder.uploadStatus != null && data != null
					&& position < data.size() && data.get(position) != null) {

				// Progress mode shows the status text with a 48dp right margin. The icon is picked
				// by matching the text against the waiting, success and failed strings; any other
				// text, such as "42%", hides it.
				if (isBeginbackup) {
					holder.uploadStatus.setTextColor(Color.parseColor("#000000"));
					holder.uploadStatus.setText(data.get(position)
							.getupLoadStatus());
					
		            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.uploadStatus.getLayoutParams();
		            layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 48);
		            holder.uploadStatus.setLayoutParams(layoutParams);
		            
					if (data.get(position).getupLoadStatus()
							.equals(getString(R.string.zalrelor_apk_upload_wait_tip))) {
						holder.statusView.setVisibility(View.VISIBLE);
						holder.statusView
								.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.zalrelor_apk_waiting));
					} else if (data.get(position).getupLoadStatus()
							.equals(getString(R.string.zalrelor_apk_upload_sucess_tip))) {
						holder.statusView.setVisibility(View.VISIBLE);
						holder.statusView
								.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.zalrelor_apk_success));
					} else if (data.get(position).getupLoadStatus()
							.equals(getString(R.string.zalrelor_apk_upload_failed_tip))) {
						holder.statusView.setVisibility(View.VISIBLE);
						holder.statusView
								.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.zalrelor_apk_fail));
					} else {
						holder.statusView.setVisibility(View.GONE);
					}
				} else {
					// Selection mode labels by flag: "0" shows "0" plus the size label, "upload"
					// shows the formatted size plus the label, "stored" shows the stored text. Any
					// other flag leaves the recycled view's old text.
					if (data.get(position).getIsCoolmartFlag().equals("0")) {
						holder.uploadStatus.setText("0"+getString(R.string.zalrelor_local_app_size));
					} else if (data.get(position).getIsCoolmartFlag()
							.equals("upload")) {
						holder.uploadStatus
								.setText(Formatter.formatFileSize(mContext, data
										.get(position).getApkSizeData())+getString(R.string.zalrelor_local_app_size));
					} else if (data.get(position).getIsCoolmartFlag()
							.equals("stored")) {
						holder.uploadStatus
								.setText(getString(R.string.zalrelor_local_app_stored));
					}
				}
			}

			if (holder.appView != null && data != null
					&& position < data.size() && data.get(position) != null) {				
				// Decodes the icon bytes and falls back to the default app icon when there are no
				// bytes.
				if(Bytes2Drawable(data.get(position).getApkDrawable())!=null){
        	      holder.appView.setBackgroundDrawable(Bytes2Drawable(data.get(position).getApkDrawable()));	
        	     }else{
        	     holder.appView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_ic_phone_app));
        	     }	
				}
			// This listener is set before setChecked below, so rebinding a recycled checkbox whose
			// state differs fires it for the new position. It then writes the bean's own value
			// back and recounts.
			if (holder.appCheckBox != null) {
				holder.appCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (data != null && position < data.size()
										&& data.get(position) != null) {
									boolean wasChecked = data.get(position).getApkIsChecked();
									if (isChecked) {
										data.get(position).setApkIsChecked(true);
									} else {
										data.get(position).setApkIsChecked(false);
									}
									
									// The tip shows only when a row goes from checked to
									// unchecked, its flag is "0", the tip has not shown in this
									// screen, and the stored IS_CLICK_COOLMART_BACKUP preference
									// is still false.
									if (wasChecked && data.get(position).getApkIsChecked() == false
											&& isShowCoolmartTip == false && data.get(position)
											.getIsCoolmartFlag().equals("0")&&new UserInfoPreferences(
			        		  						getApplicationContext(), "userinfo").getBoolean("IS_CLICK_COOLMART_BACKUP", false)==false) {
										showCoolmartBackupTip();
									}
									
									// Recounts checked rows; for example, 3 of 5 checked puts 3
									// and 5 in the count text.
									int selectNum = 0;
									for (int i = 0; i < data.size(); i++) {
										if (data.get(i).getApkIsChecked()) {
											selectNum++;
										}
									}
									String info = getString(
											R.string.zalrelor_no_backup_app,
											selectNum,
											data.size());
									appCount.setText(info);
									// The icon and tag set here match the toggle in onClick: none
									// checked gives select-all with tag 1, all checked gives
									// cancel-all with a null tag.
									if (selectNum == 0) {
										setCancelAll
												.setImageResource(R.drawable.zalrelor_ic_select_all);
										setCancelAll.setTag(1);
									}
									if (selectNum == data.size()) {
										setCancelAll
												.setImageResource(R.drawable.zalrelor_ic_cancel_all);
										setCancelAll.setTag(null);
									}
									setDownloadAllSize();
								}
							}
						});
			}

			if (holder.appCheckBox != null) {
				if (data != null && position < data.size()
						&& data.get(position) != null) {
					// Progress mode hides the checkbox and moves the icon to a 16dp left margin to
					// fill the gap.
					if (isBeginbackup) {
						holder.appCheckBox.setVisibility(View.GONE);
	                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.appView.getLayoutParams();
	                    layoutParams.leftMargin =DensityUtil.dip2px(getApplicationContext(), 16);
	                    holder.appView.setLayoutParams(layoutParams);
					} else {
						boolean isChecked = Boolean.valueOf(data.get(position)
								.getApkIsChecked());
						holder.appCheckBox.setChecked(isChecked);
						holder.appCheckBox.setVisibility(View.VISIBLE);
					}
				}

			}
			// The progress layout is shown only for 1 to 99 percent; 0 and 100 hide it.
			if (holder.progressLayout != null && isBeginbackup) {
				if (data != null && position < data.size()
						&& data.get(position) != null) {

					int uploadLoadValue = (int) data.get(position)
							.getHasuploadSize();
					if (uploadLoadValue > 0 && uploadLoadValue < 100) {
						holder.progressLayout.setVisibility(View.VISIBLE);

					} else {
						holder.progressLayout.setVisibility(View.GONE);
					}
				}
			}
			// A click anywhere on the row flips the checkbox, which runs the change listener
			// above.
			if (holder.recoverView != null) {
				holder.recoverView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (data != null && position < data.size()
								&& data.get(position) != null) {
							boolean isChecked = Boolean.valueOf(data.get(
									position).getApkIsChecked());
							holder.appCheckBox.setChecked(!isChecked);
						}
					}
				});
			}

			return convertView;
		}

		/**
		 * Holds the row's child views, found once at inflation and kept in the row's tag.
		 */
		public class ViewHolder {
			public View appView;
			public TextView appname;
			public CheckBox appCheckBox;
			public TextView appversion;
			public TextView appSize;
			public TextView uploadStatus;

			public ProgressBar uploadProgressBar;

			public LinearLayout progressLayout;
			public View recoverView;
            public View statusView;
            public LinearLayout totalpart;
        }
	}

	/**
	 * The title back button asks for confirmation only while the cancel button is visible, that
	 * is, during an upload; otherwise it finishes.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zalrelor_common_title_left_img) {
			if(appBackupCancel.getVisibility() == View.VISIBLE){
				showCancelApkBackup();
			}else{
				this.finish();
			}			
			return;
		} else if (v.getId() == R.id.zalrelor_common_title_right_img) {
			// A null tag means every row is selected, so this click clears all rows and sets tag
			// 1.
			if (v.getTag() == null) {
				v.setTag(1);
				if (data != null) {
					List<AppInfoAppendBean> group = new ArrayList<AppInfoAppendBean>();
					// group is the same list as data, so the loop changes the beans in place.
					group = data;
					for (int i = 0; i < group.size(); i++) {
						group.get(i).setApkIsChecked(false);
					}
					data = group;
					String info = getString(
							R.string.zalrelor_no_backup_app, 0,
							data.size());
					appCount.setText(info);
					setCancelAll.setImageResource(R.drawable.zalrelor_ic_select_all);
					setDownloadAllSize();
					Message mes1 = messageHandler.obtainMessage();
					mes1.what = NOTITY_BACKUP_LIST;
		        	mes1.sendToTarget();	

				}
			} else {
				// Tag 1 means the rows were cleared, so this click checks every row and resets the
				// tag to null.
				v.setTag(null);
				if (data != null) {
					List<AppInfoAppendBean> group = new ArrayList<AppInfoAppendBean>();
					group = data;
					for (int i = 0; i < group.size(); i++) {
						group.get(i).setApkIsChecked(true);
					}
					data = group;
					String info = getString(
							R.string.zalrelor_no_backup_app, data.size(),
							data.size());
					appCount.setText(info);
					setCancelAll.setImageResource(R.drawable.zalrelor_ic_cancel_all);
					setDownloadAllSize();
					Message mes1 = messageHandler.obtainMessage();
					mes1.what = NOTITY_BACKUP_LIST;
		        	mes1.sendToTarget();	
				}
			}
			return;
		}
	}

	/**
	 * Passes straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On confirm, sets the time result, asks the controller to cancel the upload, waits one second
	 * on the calling thread, then finishes.
	 */
	public void showCancelApkBackup() {
		showCommonDialog(getString(R.string.zalrelor_cancelrecovertip), getString(R.string.zalrelor_is_cancel_app_backup),
				getString(R.string.zalrelor_ensure), getString(R.string.zalrelor_cancel),
				new DialogProcessCallBack() {
					
					@Override
					public void onEnsure() {
						String back_entry = DateUtil.getCurrentFormat();
	    		        Intent it = new Intent();
	    		        it.putExtra("result", back_entry);
	    		        setResult(RESULT_OK, it);
						ApkBackupController.getInstance().cancleUploadApk(mContext);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.error(TAG_LOG, e.getMessage());
						}
						ApkBackupActivity.this.finish();
					}
					
					@Override
					public void onCancel() {
					}
				});
	}
	
	/**
	 * Same steps as the confirm path of showCancelApkBackup, without a dialog.
	 */
	public void CancelApkBackup(){
		String back_entry = DateUtil.getCurrentFormat();
	    Intent it = new Intent();
	    it.putExtra("result", back_entry);
	    setResult(RESULT_OK, it);
		ApkBackupController.getInstance().cancleUploadApk(mContext);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.error(TAG_LOG, e.getMessage());
		}
		ApkBackupActivity.this.finish();
	}

	@SuppressLint("NewApi")
	public void showCoolmartBackupTip() {
		isShowCoolmartTip = true;
		showCommonDialogOneButton(getString(R.string.zalrelor_cancelrecovertip), getString(R.string.zalrelor_coolmart_app_tip),
				getString(R.string.zalrelor_i_see_button),
				new DialogProcessCallBack() {
					
					@Override
					public void onEnsure() {
						UserInfoPreferences mPreferences = new UserInfoPreferences(
								getApplicationContext(), "userinfo");
						mPreferences.putBoolean("IS_CLICK_COOLMART_BACKUP", true);
					}
					
					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public void onStart() {
		Log.info(TAG_LOG, "ApkBackupActivity onStart() called");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.info(TAG_LOG, "ApkBackupActivity onResume() called");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info(TAG_LOG, "ApkBackupActivity onPause() called");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.info(TAG_LOG, "ApkBackupActivity onStop() called");
		super.onStop();
	}

	/**
	 * Clears this screen's list and refreshes the adapter; the model's list is a separate list
	 * object. Then it drops the listener and clears isActivityrunning.
	 */
	@Override
	public void onDestroy() {
		Log.info(TAG_LOG, "ApkBackupActivity onDestroy() called");
		super.onDestroy();
		if (data != null) {
			data.clear();
			myAdapter.notifyDataSetChanged();
		}

		if (BackupReqReturnData != null) {
			BackupReqReturnData.clear();
			BackupReqReturnData = null;
		}

		ApkBackupModel.getInstance().removeListener(this);
		ApkBackupModel.getInstance().isActivityrunning = false;
	}

	/**
	 * Removes only the first "0" entry; stopping after the removal avoids stepping over the
	 * element that shifts into its place.
	 */
	void removeUploadKey() {
		for (int i = 0; i < uploadkey.size(); i++) {
			if (uploadkey.get(i).equals("0")) {
				uploadkey.remove(i);
				break;
			}
		}
	}

	/**
	 * Hardware back finishes at once, even during an upload, unlike the title back button; the
	 * event still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Builds five buttons in code and adds each, hidden, to the bottom bar; the handler cases and
	 * initData choose which one is visible.
	 */
	public void initButton() {
		appBackup = new Button(this);
		appBackup.setText(getString(R.string.zalrelor_begin_app_backup));
		setBottomBarButton(appBackup);
		appBackup.setVisibility(View.GONE);
		appBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButtonBackup();
			}
		});

		appBackupBack = new Button(this);
		appBackupBack.setText(getString(R.string.zalrelor_app_backup_back));
		setBottomBarButton(appBackupBack);
		appBackupBack.setVisibility(View.GONE);
		appBackupBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButtonBackupBack();
			}
		});

		appBackupCancel = new Button(this);
		appBackupCancel.setText(getString(R.string.zalrelor_cancel_backup_app));
		setBottomBarButton(appBackupCancel);
		appBackupCancel.setVisibility(View.GONE);
		appBackupCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButtonBackupCancel();
			}
		});

		appBackupFinish = new Button(this);
		appBackupFinish.setText(getString(R.string.zalrelor_yun_backup_success));
		setBottomBarButton(appBackupFinish);
		appBackupFinish.setVisibility(View.GONE);
		appBackupFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButtonFinish();
			}
		});
		appBackupFailed = new Button(this);
		appBackupFailed.setText(getString(R.string.zalrelor_yun_backup_failed));
		setBottomBarButton(appBackupFailed);
		appBackupFailed.setVisibility(View.GONE);
		appBackupFailed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButtonFaile();
			}
		});

	}

    /**
     * Counts checked rows, and checked rows flagged "0" or "upload". With none checked it shows a
     * toast. If checked rows exist but none has those flags, it shows the all-backed-up toast.
     * Otherwise, with a network, it starts the upload.
     */
    public void handleButtonBackup() {
        int selected = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getApkIsChecked()) {
                selected++;
            }
        }
        int noUpLoad = 0;

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsCoolmartFlag().equals("0")
                    || data.get(i).getIsCoolmartFlag().equals("upload") ) {
                if (data.get(i).getApkIsChecked()) {
                    noUpLoad += 1;
                }
            }
        }

        if (selected == 0) {
            String toast = getString(R.string.zalrelor_please_select_one_backup_apk);
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        } else if ((selected > 0) && (noUpLoad == 0)) {
            String toast = getString(R.string.zalrelor_all_backup_apk_has_backuped);
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        } else if (selected > 0 && noUpLoad > 0) {
            if (NetworkInfoUtil.isAvalible(mContext)) {
                List<AppInfoAppendBean> group = new ArrayList<AppInfoAppendBean>();
                List<AppInfoAppendBean> group2 = new ArrayList<AppInfoAppendBean>();
                group2 = data;
                // Every row gets the waiting text. Unchecked or "stored" rows move to group and
                // are removed from data in place; i-- rechecks the element that shifts into slot
                // i. For example, [A checked upload, B unchecked, C checked stored, D checked "0"]
                // leaves data [A, D] and group [B, C].
                for (int i = 0; i < group2.size(); i++) {
                    group2.get(i).setupLoadStatus(
                            getString(R.string.zalrelor_apk_upload_wait_tip));
                    if (group2.get(i).getApkIsChecked() == false
                            || group2.get(i).getIsCoolmartFlag()
                                    .equals("stored")) {
                        group.add(group2.get(i));
                        group2.remove(i);
                        i--;
                    }
                }
                data = group2;
                listView.setAdapter(myAdapter);

                Message mes1 = messageHandler.obtainMessage();
                mes1.what = NOTITY_BACKUP_LIST;
                mes1.sendToTarget();

                // Progress mode starts here, so the next redraw shows status columns instead of
                // checkboxes.
                isBeginbackup = true;
                setCancelAll.setVisibility(View.INVISIBLE);
                downloadAllSize.setVisibility(View.GONE);
                appBackup.setVisibility(View.GONE);
                appBackupCancel.setVisibility(View.VISIBLE);
                appCount.setText(getString(R.string.zalrelor_backup_app_begin));
               
                // The same beans leave the model's list, so its indexes match data for the
                // callbacks that report rows by index.
                ApkBackupModel.getInstance().data.removeAll(group);
                for(int i=0;i<ApkBackupModel.getInstance().data.size();i++){
        			Log.debug(TAG_LOG, ApkBackupModel.getInstance().data.get(i).toString());
        		}
                // The upload starts only after the screen is in progress mode.
                ApkBackupController.getInstance().handleUploadApkEx(mContext);

            } else {
                String toast = getString(R.string.zalrelor_networkstatuserror);
                Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
            }
        }
    }

	public void handleButtonBackupBack() {
		finish();
	}

	public void handleButtonBackupCancel() {
		showCancelApkBackup();

	}

	/**
	 * Sets the time result, dismisses cancelAapkBackup if it is showing, and finishes.
	 */
	public void handleButtonFinish() {

		String back_entry = DateUtil.getCurrentFormat();
		Intent it = new Intent();
		it.putExtra("result", back_entry);
		setResult(RESULT_OK, it);
		if (cancelAapkBackup == null){
			
		}else{
			if(cancelAapkBackup.isShowing()){
				cancelAapkBackup.dismiss();
			}
		}
		

		finish();
	}

	/**
	 * The result is the current time, a space, and the failure text, so the caller can tell a
	 * failed run from a finished one.
	 */
	public void handleButtonFaile() {
		
		String back_entry = DateUtil.getCurrentFormat() +" "+ mContext.getString(R.string.zalrelor_phone_setting_backup_failed);
		Intent it = new Intent();
		it.putExtra("result", back_entry);
		setResult(RESULT_OK, it);
		
		if (cancelAapkBackup == null){
			
		}else{
			if(cancelAapkBackup.isShowing()){
				cancelAapkBackup.dismiss();
			}
		}
		finish();
	}

}
