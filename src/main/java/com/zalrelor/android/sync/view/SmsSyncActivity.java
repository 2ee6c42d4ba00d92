/*
 * Runs the SMS screen of the sync feature. initView binds the sync, backup, recover and server
 * rows, fills their summary text from RecoverDataManager, and sends every click to onClick. Clicks
 * open confirmation dialogs from the base class, which answer through onAllowSync and
 * onAllowRecove. Those start a two-way sync, a single backup through HomeSyncController, or a
 * password-checked SmsRecover run. Backup callbacks post messages to mHandler, which drives the
 * progress dialog and the backup summary. The "sms" callback registration is made in onCreate
 * after the base layout is set and is dropped in onDestroy.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.gallavio.sync.SyncListener;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.recover.CoolwinGetServerNumber;
import com.zalrelor.android.recover.RecoverCallback;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.recover.view.SmsRecover;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;

public class SmsSyncActivity extends BaseSyncActivity implements View.OnClickListener,
RecoverCallback , SyncCallback{
	
	private RelativeLayout mRsmsLayout; //跟完整的恢复
	private RelativeLayout mArsmsbycLayout; //按照联系人恢复
	private RelativeLayout mArsmsbynLayout; //按照手机号恢复
	private RelativeLayout mArsmsbytLayout; //按照时间恢复
	private RelativeLayout mArsmsbyfLayout; //按照文件夹恢复
	private RelativeLayout mRsmspLayout; //按照阶段恢复
	private RelativeLayout mCsslayout;   //短信服务器
	private RelativeLayout  mBsmspLayout; //全部备份
	/**
	 * Summary labels under each row; initView fills them all, and refreshSummary later rewrites
	 * only the one matching mDataType.
	 */
	private TextView mSmsRevocerComText;
	private TextView mSmsRevocerNameText;
	private TextView mSmsRevocerTelText;
	private TextView mSmsRevocerTimeText;
	private TextView mSmsRevocerFolderText;
	private TextView mSmsRevocerPharseText;
	private TextView mSmsBackupSmsText;
	
	/**
	 * Passed to SmsRecover.showPasswordDialog, and overwritten from the recover side through
	 * needCheckPassword(boolean).
	 */
	private boolean needCheckPassword = true; //需要校验用户密码
	
	/**
	 * Recover type of the last run started in launchSmsRecoverView; onRecoverEnd reads it through
	 * refreshSummary.
	 */
	private int mDataType;
	/**
	 * Percentage label inside the backup dialog; it stays null until showBackupDialg inflates the
	 * dialog view, so mHandler checks it before writing.
	 */
	private TextView backupPercentTextView;
	
	/**
	 * Backup progress dialog; showBackupDialg creates it and mHandler sets it back to null when
	 * the backup ends.
	 */
	private android.app.AlertDialog smsDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_sms_layout);
		initBaseData();
		
		// The "sms" key must match the one passed to unregisterCallback in onDestroy.
		registerCallback("sms");
		initView();
	}

	@Override
    protected void onDestroy() {
		
		unregisterCallback("sms");
		super.onDestroy();
	}

	@Override
	protected void initView(){
		// super.initView runs first because mSyncLayout, mSyncText, syncBack, syncImage, syncToast
		// and syncTitle used below belong to the base activity.
		super.initView();
		
		mRsmsLayout = (RelativeLayout) findViewById(R.id.ssl_rsms_layout_id);
		mArsmsbycLayout = (RelativeLayout) findViewById(R.id.ssl_arsmsbyc_layout_id);
		mArsmsbynLayout = (RelativeLayout) findViewById(R.id.ssl_arsmsbyn_layout_id);
		mArsmsbytLayout = (RelativeLayout) findViewById(R.id.ssl_arsmsbyt_layout_id);
		mArsmsbyfLayout = (RelativeLayout) findViewById(R.id.ssl_arsmsbyf_layout_id);
		mRsmspLayout = (RelativeLayout) findViewById(R.id.ssl_rsmsp_layout_id);
		mCsslayout = (RelativeLayout) findViewById(R.id.ssl_csc_layout_id);
		mBsmspLayout = (RelativeLayout) findViewById(R.id.ssl_allb_sms_layout_id);
		
		mRsmsLayout.setVisibility(View.VISIBLE);
		mArsmsbycLayout.setVisibility(View.VISIBLE);
		mArsmsbynLayout.setVisibility(View.VISIBLE);
		mArsmsbytLayout.setVisibility(View.VISIBLE);
		mArsmsbyfLayout.setVisibility(View.VISIBLE);
		// The phase-recover row is hidden, so its summary label is not filled here.
		mRsmspLayout.setVisibility(View.GONE);		
		
		
		mSmsRevocerComText = (TextView)findViewById(R.id.ssl_rsms_content_id);
		mSmsRevocerNameText = (TextView)findViewById(R.id.ssl_arsmsbyc_content_id);
		mSmsRevocerTelText = (TextView)findViewById(R.id.ssl_arsmsbyn_content_id);
		mSmsRevocerTimeText = (TextView)findViewById(R.id.ssl_arsmsbyt_content_id);
		mSmsRevocerFolderText = (TextView)findViewById(R.id.ssl_arsmsbyf_content_id);
		mSmsRevocerPharseText = (TextView)findViewById(R.id.ssl_rsmsp_content_id);
		mSmsBackupSmsText = (TextView)findViewById(R.id.ssl_allbsms_content_id);
		
		
		// This activity is the single click listener, and onClick dispatches on the view id.
		mSyncLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		mRsmsLayout.setOnClickListener(this);
		mArsmsbycLayout.setOnClickListener(this);
		mArsmsbynLayout.setOnClickListener(this);
		mArsmsbytLayout.setOnClickListener(this);
		mArsmsbyfLayout.setOnClickListener(this);
		mRsmspLayout.setOnClickListener(this);
		mCsslayout.setOnClickListener(this);
		mBsmspLayout.setOnClickListener(this);
		syncBack.setOnClickListener(this);
		
		syncImage.setImageResource(R.drawable.cc_sync_icon_msn);
		syncToast.setText(getString(R.string.type_sms));
		syncTitle.setText(getString(R.string.type_sms));
		
		//根据不同的类型初始化
		
		String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4001);
		// Each of the five recover rows shows the message kept for its type code, 4001 to 4005,
		// which are the same codes onClick passes to allowRecoverDialog.
		mSmsRevocerComText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4002);
		mSmsRevocerNameText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4003);
		mSmsRevocerTelText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4004);
		mSmsRevocerTimeText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4005);
		mSmsRevocerFolderText.setText(msg);
		
		msg = RecoverDataManager.getInstance(this).getSmsBackupMsg();
		// The backup row shows the last text mHandler stored through setSmsBackupMsg.
		mSmsBackupSmsText.setText(msg);
		
		DeviceInfoImpl deviceInfo = new DeviceInfoImpl(getApplicationContext());
		// The by-contact recover row is offered only when the DeviceInfoImpl device check passes.
		if(!deviceInfo.isYulongPhone()) {
			mArsmsbycLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.sci_start_sync_id:  //同步按钮		
			// isSmsSync tells onAllowSync which branch to take once the dialog answers; true
			// selects the two-way sync.
			isSmsSync = true;
			allowSyncDialog(this, "SMS_SYNC_ALLOW_FLAG");
			break;
		case R.id.ssl_allb_sms_layout_id: //全部备份
			// A full backup first resets the slow-sync state for "sms" and then reaches the backup
			// branch of onAllowSync with isSmsSync false.
			isSmsSync = false;
			ConfigureUtil.getInstance().resetSlowSync(this, "sms");
			allowSyncDialog(this, "SMS_SYNC_ALLOW_FLAG");
			break;
		case R.id.ssl_rsms_layout_id: //全部恢复
			// Recover rows only open a confirmation dialog; the type code comes back in
			// onAllowRecove, which starts the recovery.
			allowRecoverDialog(this, 4001, "SMS_RECOVER_ALLOW_FLAG");
			break;
		case R.id.ssl_arsmsbyc_layout_id: //按照联系人恢复
			allowRecoverDialog(this, 4002, "SMS_RECOVER_ALLOW_FLAG");
			break;
		case R.id.ssl_arsmsbyn_layout_id: //按照手机号恢复
			allowRecoverDialog(this, 4003, "SMS_RECOVER_ALLOW_FLAG");
			break;
		case R.id.ssl_arsmsbyt_layout_id: //按照时间恢复
			allowRecoverDialog(this, 4004, "SMS_RECOVER_ALLOW_FLAG");
			break;
		case R.id.ssl_arsmsbyf_layout_id: //按照文件夹回复
			allowRecoverDialog(this, 4005, "SMS_RECOVER_ALLOW_FLAG");
			break;
			
		case R.id.ssl_rsmsp_layout_id: //分阶段恢复
			launchPhaseRecoverView();
			break;	
			
		case R.id.ssl_csc_layout_id: //短信服务器
			launchServerPage();
			break;
		default:
			break;
		}
	}
	/**
	 * 恢复短信数据
	 * @param type
	 */
	private void launchSmsRecoverView(int type) {
		
		SmsRecover sms = SmsRecover.getInstance(this);
		
		// Recovery is refused with a toast while HomeSyncController reports a synchronizing
		// source; an empty source name means no source is synchronizing.
		final String syncName = HomeSyncController.getInstance(mContext).getSynchronizingSourceName();
        if (!"".equals(syncName)) {
            HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showToast(getString(R.string.is_synchronizing) + syncName + getString(R.string.pleasse_wait));
        } else {
        	// The type is recorded before the dialog opens, so refreshSummary updates the row this
        	// run belongs to.
        	mDataType = type;
        	sms.setRecoverType(type);
			sms.seHomeSyncController(HomeSyncController.getInstance(mContext));
			sms.showPasswordDialog(this, needCheckPassword);
        }	
	}
	
	private void launchPhaseRecoverView() {
		
	}
	
	private void launchServerPage() {		
		super.launchServerPage("sms");
	}
	
	@Override
	protected void finishActivity() {
		// SmsRecover.disposInstance runs on every exit that goes through here, including the back
		// key.
		SmsRecover.disposInstance();
		super.finishActivity();
		finish();
	}
	
    private void sync(boolean isforceSync, boolean isOn) {
    	super.sync("sms", isforceSync, isOn);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through finishActivity so the SmsRecover disposal runs, and the key is still
		// passed on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
        // Only a successful result for request code 0 is handled; -1 is the value of RESULT_OK.
        if (-1 == resultCode && requestCode == 0) {
        	
            String contactName = "";

            if (resultCode == RESULT_OK) {

                contactName = data.getExtras().getString("contactName");
            }

            // An empty contact name sends 1009 to the SmsRecover handler. Otherwise the name
            // becomes the filter data and 3002 is sent. What each code does is decided by that
            // handler.
            if (TextUtils.isEmpty(contactName)) {
            	Message msg = SmsRecover.getInstance(this).messageHandler.obtainMessage();
                msg.what = 1009;
                msg.sendToTarget();
            } else {
            	CoolwinGetServerNumber.getInstance(this).setFilterData(contactName, "");
            	Message msg = SmsRecover.getInstance(this).messageHandler.obtainMessage();
                msg.what = 3002;
                msg.sendToTarget();
            }
        }
	}
	
	
	/**
	 * Rewrites only the summary that matches mDataType. A value outside the listed codes leaves
	 * every label unchanged, e.g. the initial 0 before any recovery has run.
	 */
	protected void refreshSummary() {
		String msg;
		if (mDataType == 4001) {
			msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4001);
			mSmsRevocerComText.setText(msg);
		}else if (mDataType == 4002) {
			msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4002);
			mSmsRevocerNameText.setText(msg);
		}else if (mDataType == 4003) {
			msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4003);
			mSmsRevocerTelText.setText(msg);
		}else if (mDataType == 4004) {
			msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4004);
			mSmsRevocerTimeText.setText(msg);
		}else if (mDataType == 4005) {
			msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4005);
			mSmsRevocerFolderText.setText(msg);
		}else if (mDataType == 4300) {
			msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4300);
			mSmsRevocerPharseText.setText(msg);
		}

	}

	@Override
	public void onRecoverEnd() {
		refreshSummary();			
		
	}
	
	/**
	 * Set in onClick: true while the pending dialog is for a two-way sync, false for a full
	 * backup.
	 */
	private boolean isSmsSync = false;
	/**
	 * Makes onBeginBackup post the dialog once per backup; onEndBackup resets it.
	 */
	private boolean isFirstShow = false;

	
	@Override
	public void needCheckPassword(boolean flag) {

		needCheckPassword = flag;
	}

	@Override
	public void onAllowSync(boolean flag) {
		// A declined dialog (flag false) does nothing in either branch.
		if (isSmsSync) {
			if (flag) {
				
				UserConfigurePreferences u = new UserConfigurePreferences(mContext, "userconfig");
				
				// Forces the stored SYNC_TYPE-32 value to "200" before syncing; an empty stored
				// value is left as it is.
				String value = u.getString("SYNC_TYPE-32", "200");
				if(!TextUtils.isEmpty(value) && !value.equals("200"))
			        u.putString("SYNC_TYPE-32", "200");
				// When the sync button currently shows the cancel-sync text, isOn is passed as
				// false; otherwise it is passed as true.
				if (getString(R.string.cancel_sync).equals(mSyncText.getText())) {
					sync(true,false);
				}else {
					
					sync(true,true);
				}
			}

		}else {
			if (flag) {
				
				
				// Starts a single-source backup of "sms" through HomeSyncController.
				HomeSyncController.getInstance(mContext).onSingleBackup("sms");
			}

		}
		
	}

	@Override
	public void onAllowRecove(boolean flag, int type) {
		// Only types 4001 to 4005 with flag true start a recovery; any other type, or a declined
		// dialog, is ignored.
		if (type == 4001 && flag) {
			
			launchSmsRecoverView(4001);
		}else if(type == 4002 && flag){
			
			launchSmsRecoverView(4002);
		}else if(type == 4003 && flag){
			
			launchSmsRecoverView(4003);
		}else if(type == 4004 && flag){
			
			launchSmsRecoverView(4004);
		}else if(type == 4005 && flag){
			
			launchSmsRecoverView(4005);
		}
		
	}

	@Override
	public void onAllowGuard(boolean flag) {
	}
	
	@Override
	public void onBackupProgress(String source, String process, long progress,
			long total) {
		// Progress is forwarded to mHandler instead of being written to the view here. arg1 158 is
		// the tag that case 3008 checks, and progress is cast to int and shown with a % sign, so
		// 42 is displayed as the label followed by 42%.
		Message msg = mHandler.obtainMessage();
		msg.what = 3008;
		msg.arg1 = 158;
		msg.arg2 = (int) progress;
		msg.sendToTarget();
	}
	
	@Override
	public void onBeginBackup(String source) {	
		
		// Only the first begin call of a backup posts 3007, which opens the progress dialog;
		// repeated calls before onEndBackup post nothing.
		if (!isFirstShow) {
			Message message = mHandler.obtainMessage();
	        message.what = 3007;
	        message.arg1 = 0;
	        message.arg2 = 0;
	        message.obj = mContext.getString(R.string.phone_sms_backup_percent);
	        message.sendToTarget();
		}
		isFirstShow = true;
	}
	
	@Override
	public void onEndBackup(String source, int result, long endTimeMillis) {
		// Reset first so the next backup shows its dialog again. 3009 with arg1 1 carries the
		// result code that mHandler uses to close the dialog and set the summary.
		isFirstShow = false;
		Message message = mHandler.obtainMessage();
        message.what = 3009;
        message.arg1 = 1;
        message.arg2 = result;
        message.sendToTarget();
	}
	
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views. 3007 opens the dialog, 3008 updates the percentage, and 3009 ends the backup.
	 */
	protected Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 3007: {
                if (msg.arg1 == 0) {
                    showBackupDialg();

                    // When obj is present, it replaces the dialog's tip text with the starting
                    // label.
                    if (msg.obj != null) {
                        String obMsg = (String) msg.obj;
                        if (obMsg != null && backupPercentTextView != null) {
                        	backupPercentTextView.setText(obMsg);
                        }
                    }
                }
                break;
            }
            case 3008: {
                if (msg.arg1 == 158) {
                	if (backupPercentTextView != null) {
                		String msgpercent = SmsSyncActivity.this.getString(R.string.phone_sms_backup_percent);
                        backupPercentTextView.setText(msgpercent + msg.arg2 + "%");
                    }
                }
                break;
            }
            case 3009:
            	if (msg.arg1 == 1) {
            		
            		// Checked because smsDlg is null if no dialog is showing when 3009 arrives.
            		if (smsDlg != null) {
                		smsDlg.dismiss();
                		smsDlg = null;
    				}
            		String backmsg;
            		// Each outcome appends a success, cancel or failure text to the time string
            		// from createLastSyncedString. The combined text is stored in
            		// RecoverDataManager and shown on the backup row.
            		if (msg.arg2 == SyncListener.SUCCESS) {
                		
	                    backmsg = createLastSyncedString(System.currentTimeMillis()) + getString(R.string.phone_apk_backup_success);
					}else if (msg.arg2 == SyncListener.CANCELLED) {
						backmsg = createLastSyncedString(System.currentTimeMillis()) + getString(R.string.phone_apk_backup_cancel);
					}else {
	                    
	                	backmsg = createLastSyncedString(System.currentTimeMillis()) + getString(R.string.phone_apk_backup_failed);
	                }
					RecoverDataManager.getInstance(SmsSyncActivity.this).setSmsBackupMsg(backmsg);
	                mSmsBackupSmsText.setText(backmsg);
				}
                	
            }
        }
    };
    

    private void showBackupDialg() {

        View confirmPasswordView = LayoutInflater.from(mContext).inflate(R.layout.sync_recover_tip, null);
        
        Activity parentContext = this;

        // 使用最顶层的 Activity 作为对话框的宿主
        while (parentContext.getParent() != null) {

            parentContext = parentContext.getParent();

        }
        // The themed builder is tried first. If it throws, an unthemed builder with the same
        // title, view and cancel button is used instead.
        try {
        	smsDlg = new android.app.AlertDialog.Builder(parentContext, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(mContext.getString(R.string.sms_backup))
            .setView(confirmPasswordView)
            
            .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                	// Cancel closes the dialog and asks HomeSyncController to cancel the "sms"
                	// backup.
                	smsDlg.dismiss();
                	HomeSyncController.getInstance(mContext).onSingleCancel("sms");
                    }
                }).create();
		} catch (Throwable e) {
			smsDlg = new android.app.AlertDialog.Builder(parentContext)
            .setTitle(mContext.getString(R.string.sms_backup))
            .setView(confirmPasswordView)
            
            .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                	smsDlg.dismiss();
                	HomeSyncController.getInstance(mContext).onSingleCancel("sms");
                    }
                }).create();
		}

        // The tip layout is reused for progress: its input field is hidden, its progress bar is
        // shown, and its tip text becomes the percentage label.
        confirmPasswordView.findViewById(R.id.inpunumberedit).setVisibility(View.GONE);
        confirmPasswordView.findViewById(R.id.contactProgressBar).setVisibility(View.VISIBLE);

        backupPercentTextView = (TextView) confirmPasswordView.findViewById(R.id.contactTip);

        // getButton can return null before the dialog has been shown, hence the check.
        if (smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
        	smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.cancel);
        }

        // Outside touches are ignored, so the backup stops only through the cancel button or back.
        smsDlg.setCanceledOnTouchOutside(false);

        popUpDialog(smsDlg);

        // Cancelling with back is routed to the negative button, so it also cancels the backup
        // through HomeSyncController.
        smsDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        });
    }

	@Override
	public void onContinueSync(boolean flag) {
		
	}

}
