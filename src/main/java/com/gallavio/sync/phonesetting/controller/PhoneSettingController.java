/*
 * Singleton that runs phone-settings backup and restore and keeps the status shown for them.
 * backup() registers a BroadcastReceiverOperation and, on a pool thread, posts a start event and
 * broadcasts the settings directory with type 0. recovery() downloads through CsFileOperation, and
 * a successful download broadcasts type 1. The inner DefalutPhoneSettingCallback, registered in
 * the constructor, turns each OnProgress/onResult into the shared mSummary, mProgress and per-item
 * beans. It chains backup success into upload and restore success into deleting the local
 * directory, then forwards the call to listeners. mContext must be set by backup, recovery or
 * getInitSummary before any preference helper runs, because those helpers build
 * UserConfigurePreferences from it.
 */
package com.gallavio.sync.phonesetting.controller;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.gallavio.sync.phonesetting.bean.PhoneSettingEvent;
import com.gallavio.sync.phonesetting.bean.PhoneSettingProgressBean;
import com.gallavio.sync.phonesetting.bean.SetItem;
import com.gallavio.sync.phonesetting.model.BroadcastReceiverOperation;
import com.gallavio.sync.phonesetting.model.CsFileOperation;
import com.gallavio.sync.phonesetting.model.PhoneSettingServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部包括手机设置的封装、实现接口等功能<br/>
 */
public class PhoneSettingController {

	private static final String TAG = "PhoneSettingController";
	
	/**
	 * dispose sets this to null, so the next getInstance builds a new controller with a freshly
	 * registered callback.
	 */
	private static PhoneSettingController mInstance;
	
	/**
	 * Listeners that get every callback forwarded after the shared state is updated; created on
	 * the first addListener and dropped by dispose.
	 */
	private List<IPhoneSetting> mIPhoneSetting;
	
	/**
	 * Created by the first backup or recovery and reused after that; saveSummary and dispose
	 * unregister and null it, so the next operation registers again.
	 */
	private BroadcastReceiverOperation mBroadcastReceiverOperation;
	/**
	 * Registered by the constructor; all progress and result callbacks for this controller arrive
	 * here.
	 */
	private DefalutPhoneSettingCallback mDefalutPhoneSettingCallback = new DefalutPhoneSettingCallback();
	
	/**
	 * Last context passed in; the callback and every preference helper use it, and it stays null
	 * until backup, recovery or getInitSummary runs.
	 */
	Context mContext;
	
	/**
	 * Created on demand by whichever path needs it first; shutDown shuts it down and nulls it, so
	 * the next use creates a new one.
	 */
	CsFileOperation mFileOperation;
	
	/**
	 * mSummary is the status text, and mProgress is the overall percentage, with -1 meaning no
	 * operation is running.
	 */
	private String mSummary;
	private int mProgress;
	/**
	 * 0 while a backup was last started and 1 for a recovery.
	 */
	private int mOptType;
	/**
	 * Set true by shutDown and false when backup or recovery starts; uploadFile and the
	 * backup-success branch read it to decide whether to go on.
	 */
	Boolean mIsCancel;
	
	// 手机设置备份、恢复的数据
	private List<PhoneSettingProgressBean> mPhoneSettingData;
	
	/**
	 * Built on first use from mContext by each preference method.
	 */
	private UserConfigurePreferences mUserConfigPreference;
	
	private PhoneSettingController(){
		mDefalutPhoneSettingCallback.register();
		mProgress = -1;
		mOptType = 0;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one controller.
	 */
	public synchronized static PhoneSettingController getInstance(){
		if(null == mInstance){
			mInstance = new PhoneSettingController();
		}
		return mInstance;
	}
	
	/**
	 * Only the static reference is cleared, so a caller still holding this object keeps using it
	 * with its callback unregistered.
	 */
	public void dispose(){
		mFileOperation = null;
		mInstance = null;
		if(null != mBroadcastReceiverOperation){
			mBroadcastReceiverOperation.unRegisterBroadcast();
			mBroadcastReceiverOperation = null;
		}
		if(null != mDefalutPhoneSettingCallback){
			mDefalutPhoneSettingCallback.unRegister();
			mDefalutPhoneSettingCallback = null;
		}
		if(null != mIPhoneSetting){
			mIPhoneSetting.clear();
			mIPhoneSetting = null;
		}
	}
	
	/**
	 * Null is ignored and duplicates are kept, so a listener added twice is called twice per
	 * event.
	 */
	public void addListener(IPhoneSetting cb) {
		if (cb != null) {
			if (mIPhoneSetting == null) {
				mIPhoneSetting = new ArrayList<IPhoneSetting>();
			}
			mIPhoneSetting.add(cb);
		}
	}

	/**
	 * List.remove drops only the first matching occurrence; before any addListener this does
	 * nothing.
	 */
	public void removeListener(IPhoneSetting cb){
		if(null != mIPhoneSetting){
			mIPhoneSetting.remove(cb);
		}
	}
	
	
	/**
	 * @param context
	 * @return List<SetItem>
	 * @description 获取手机设置Server端可恢复的设备列表
	 */
	public List<SetItem> getRecoverDeviceListSync(Context context) {
		// Runs on the caller's thread; it marks each returned item as this phone when its device
		// id equals the local one, and an item with a null id is marked false. A null list is
		// returned unchanged.
		PhoneSettingServer server = new PhoneSettingServer();
		List<SetItem> devices = server.getRecoverDeviceList(context);
		String deviceid = DeviceInfoUtil.getDeviceId(context); 
		if(null != devices){
			for (SetItem device : devices) {
				if(null != device.getDeviceID() && device.getDeviceID().equals(deviceid)){
					device.setIsThisPhone(true);    							
				}else{
					device.setIsThisPhone(false);
				}
			}
		}
		return devices;
	}
	
    /**
     * 获得手机设置的当前数据
     * @param context
     * @return
     */
    public List<PhoneSettingProgressBean> getPhoneSettingList(Context context){
		// 如果PhoneSettingList为空，则重新生成
		if (mPhoneSettingData == null) {
			// Built only once; later calls return the same cached list even if installed apps
			// change.
			mPhoneSettingData = new ArrayList<PhoneSettingProgressBean>();
			List<String> currentPhoneSettingList = createItem(context);
			if (currentPhoneSettingList != null) {
				for (String item : currentPhoneSettingList) {
					PhoneSettingProgressBean bean = new PhoneSettingProgressBean();
					bean.setProgress(0);
					bean.setResult(3);
					bean.setSettingItem(item);
					// Maps each display string to the internal key that OnProgress matches against
					// ItemName; an unmatched string gets an empty key.
					if (ResUtil.getStringByName(context,"zalrelor_phone_setting_launch").equals(item)) {
						bean.setSettingItemName("launch");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_browser").equals(item)) {
						bean.setSettingItemName("browser");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_kavass").equals(item)) {
						bean.setSettingItemName("kavass");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_callsetting").equals(item)) {
						bean.setSettingItemName("callsetting");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_stock").equals(item)) {
						bean.setSettingItemName("stock");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_ime").equals(item)) {
						bean.setSettingItemName("ime");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_systemsetting").equals(item)) {
						bean.setSettingItemName("systemsetting");
					} else if (ResUtil.getStringByName(context, "zalrelor_phone_setting_wifi").equals(item)) {
						bean.setSettingItemName("wifi");
					} else {
						bean.setSettingItemName("");
					}
					
					// 股票项不显示，部分机型不显示骚扰拦截项
					if(("stock".equals(bean.getSettingItemName())) || ("kavass".equals(bean.getSettingItemName()) && (Build.MODEL.contains("7320") || Build.MODEL.contains("9976") || Build.MODEL.contains("8297"))))
					{
					    continue; 
					}
					mPhoneSettingData.add(bean);
				}
			}
		}
		return mPhoneSettingData;
    }
	
	/**
	 * 备份允许修改mContext
	 * @param context
	 */
	public void backup(final Context context){
		mContext = context;
		mIsCancel = false;
		mOptType = 0;
		// The backup time is stored before any work starts, so it is recorded even if the backup
		// is later cancelled or fails.
		getInstance().saveLastBackupTime(System.currentTimeMillis());
		
		// 注册广播
		if (null == mBroadcastReceiverOperation) {
			mBroadcastReceiverOperation = new BroadcastReceiverOperation(
					context);
			mBroadcastReceiverOperation.registerBroadcast();
		}
		
		// On a pool thread, posts an EventBus event (callsetting, progress 0, result 2, operation
		// 0) before asking for the backup through the type 0 broadcast.
		PhoneSettingThreadPool.execute(new Runnable() {
			public void run() {
				PhoneSettingEvent event = new PhoneSettingEvent();
				event.dataType = "callsetting";
				event.progress = 0;
				event.result = 2;
				event.type = 0;
				event.operationType = 0;
				
				EventBus.getDefault().post(event);
				
                // Lowers the priority of the pool thread for the rest of the task, which is the
                // broadcast.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                
				sendBroadcastAboutPhoneSetting(context, 0);
			}
		});
	}
	
	/**
	 * 恢复时临时保存context，以备之后使用
	 * @param context Context
	 * @param deviceId String
	 */
	public void recovery(final Context context, final String deviceId){
		mContext = context;
		mIsCancel = false;
		// Recovery marks operation type 1 and, unlike backup, does not store a time.
		mOptType = 1;
		
		// 注册广播
		if (null == mBroadcastReceiverOperation) {
			mBroadcastReceiverOperation = new BroadcastReceiverOperation(
					context);
			mBroadcastReceiverOperation.registerBroadcast();
		}
		
		PhoneSettingThreadPool.execute(new Runnable() {
			public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                
		        // downloadFile submits its own pool task, so this task only hands the work off.
		        downloadFile(context, deviceId);
			}
		});
	}
	
	/**
	 * 停止业务逻辑
	 */
	public void shutDown(){
		// The flag is set at once on the caller's thread, while the stop broadcast (type -1) and
		// the file-operation shutdown run later on a pool thread.
		mIsCancel = true;
		PhoneSettingThreadPool.execute(new Runnable() {
			public void run() {
				try {
					// With no stored context there is nothing to broadcast from, so only the file
					// operation is shut down.
					if(null != mContext){
						sendBroadcastAboutPhoneSetting(mContext, -1);
					}
					
					if(null !=	mFileOperation){
						mFileOperation.shutdown();
						mFileOperation = null;
					}
				} catch (Exception e) {
					Log.e(TAG, "shutDownLocal exception, e", e);
				}
			}
		});
	}

	/**
	 * 进入到手机更新页面时，初始化当前页面信息
	 * @param context
	 */
	public String getInitSummary(Context context) {
		// Stores the context for later preference and callback use; the summary is reloaded from
		// preferences only when it is null or empty, otherwise the in-memory text, which may
		// describe a running operation, is returned.
		mContext = context;
		// 首次进入功能页面时摘要需要从配置文件中获取
		if (null == mSummary||mSummary.equals("")) {
			mSummary = getSummary();
		}
		return mSummary;
	}
    
    /**
     * 获取手机设置功能的自动备份开关
     * <p/>
     * @return boolean
     */
    public boolean getAutoBackupSwitch() {
        // Needs mContext set first; the switch reads false until it has been stored.
        if (null == mUserConfigPreference) {
            mUserConfigPreference = new UserConfigurePreferences(
            		mContext, "userconfig");
        }

        return mUserConfigPreference.getBoolean(
        		"PhoneSettingAutoBackupSwitch", false);
    }
    
    /**
     * 设置手机设置功能的自动备份开关
     * <p/>
     * @return void
     */
    public void setAutoBackupSwitch(boolean bIsOpen) {
        if (null == mUserConfigPreference) {
            mUserConfigPreference = new UserConfigurePreferences(
            		mContext, "userconfig");
        }
        mUserConfigPreference.putBoolean(
        		"PhoneSettingAutoBackupSwitch", bIsOpen);
    }
    
	public String getmSummary() {
		return mSummary;
	}

	/**
	 * -1 when idle; during an operation the callback derives it from the phase, see OnProgress.
	 */
	public int getmProgress() {
		return mProgress;
	}

	public int getOptType() {
		return mOptType;
	}
	
	/**
	 * 创建备份和还原过程中状态栏显示的item
	 * @return
	 */
	private List<String> createItem(Context context){
		// Call settings come first, then stock, input method, kavass and browser only if their
		// packages are installed, then system settings and launcher; with none installed the list
		// has three entries.
		List<String> list = new ArrayList<String>();
		list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_callsetting"));
		if(ApkInfoUtil.isInstalledAppPackage(context, "com.zenlalio.android.appstock")){
			list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_stock"));
		}
		if(ApkInfoUtil.isInstalledAppPackage(context, "com.zenlalio.android.coolpadime")){
			list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_ime"));
		}
		if(ApkInfoUtil.isInstalledAppPackage(context, "com.zenlalio.android.blacklist")){
			list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_kavass"));
		}
		if(ApkInfoUtil.isInstalledAppPackage(context, "com.android.browser")){
			list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_browser"));
		}
		list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_systemsetting"));
		list.add(ResUtil.getStringByName(context, "zalrelor_phone_setting_launch"));

		return list;
	}
    
	/**
	 * 发送手机设置相关的广播
	 * @param context Context
	 * @param type 类型
	 */
	final void sendBroadcastAboutPhoneSetting(Context context , int type){
		// type is 0 to start a backup, 1 to restore after a download and -1 to stop. The file
		// operation is created even when no broadcast helper exists, in which case nothing is
		// sent.
		if(null == mFileOperation){
			mFileOperation = new CsFileOperation();
		}
		String phoneSettings = mFileOperation.getPhoneSettingDirctory(context);
		if(null != mBroadcastReceiverOperation){
			mBroadcastReceiverOperation.sendBroadcastAboutPhoneSetting(phoneSettings,type);
		}
	}
	
	/**
	 * 下载文件并进行恢复
	 * @param context
	 * @param deviceId
	 */
	final void downloadFile(final Context context, final String deviceId) {
	    // Runs on its own pool task. A thrown exception is reported as an EventBus event with
	    // result 0 and operation type 3, the value the callback uses for download.
	    PhoneSettingThreadPool.execute(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                if(null == mFileOperation){
                	mFileOperation = new CsFileOperation();
                }
                try {
					mFileOperation.downloadFile(context,deviceId);
				} catch (Exception e) {
					Log.e(TAG, "downloadFile error", e);
					
					PhoneSettingEvent event = new PhoneSettingEvent();
					event.result = 0;
					event.type = 1;
					event.operationType = 3;
					EventBus.getDefault().post(event);
				}
            }
        });
    }
	
	private void uploadFile(final Context context){
		PhoneSettingThreadPool.execute(new Runnable() {
			public void run() {
				PhoneSettingEvent event = new PhoneSettingEvent();
				// A cancelled backup skips the upload and posts result -1 for operation type 2
				// instead.
				if (mIsCancel) {
					event.result = -1;
					event.type = 1;
					event.operationType = 2;
					EventBus.getDefault().post(event);
				} else {
					if(null == mFileOperation){
						mFileOperation = new CsFileOperation();
					}
					mFileOperation.uploadFile(context);
				}
			}
		});
	}
	
	private void deleteFile(final Context context){
		PhoneSettingThreadPool.execute(new Runnable() {
			public void run() {
				try {
					if(null == mFileOperation){
						mFileOperation = new CsFileOperation();
					}
					// Removes the local phone-settings directory; it runs only after a successful
					// restore.
					FileUtil.deleteFile(mFileOperation.getPhoneSettingDirctory(context));
				} catch (Exception e) {
					Log.e(TAG, "shutDownLocal exception, e", e);
				}
			}
		});
	}
	
	/**
	 * Returns the stored summary, or the default summary resource when none has been saved.
	 */
	private String getSummary(){
		if(null == mUserConfigPreference){
			mUserConfigPreference = new UserConfigurePreferences(
					mContext,"userconfig");
		}
		
		return mUserConfigPreference.getString("phone_setting_summary",
				ResUtil.getStringByName(mContext, "zalrelor_backup_phone_setting_default_summary"));
	}
	
	/**
	 * Called at the end of backup and upload, so it also releases the broadcast helper that those
	 * operations registered.
	 */
	private void saveSummary(String summary){
		if(null == mUserConfigPreference){
			mUserConfigPreference = new UserConfigurePreferences(
					mContext,"userconfig");
		}
		mUserConfigPreference.putString("phone_setting_summary", summary);
		
		if(null != mBroadcastReceiverOperation){
			mBroadcastReceiverOperation.unRegisterBroadcast();
			mBroadcastReceiverOperation = null;
		}
	}
	
	private void saveLastBackupTime(long time){
		if(null == mUserConfigPreference){
			mUserConfigPreference = new UserConfigurePreferences(
					mContext,"userconfig");
		}
		
		// The key must stay identical to the one getLastBackupTime reads.
		mUserConfigPreference.putLong("phone_setting_last_backpu_time", time);
	}	
	public long getLastBackupTime(){
		if(null == mUserConfigPreference){
			mUserConfigPreference = new UserConfigurePreferences(
					mContext,"userconfig");
		}
		
		// 0 when no backup has ever been started.
		return mUserConfigPreference.getLong("phone_setting_last_backpu_time", 0L);
	}
	
	/**
	 * 默认的Callback
	 *
	 */
	class DefalutPhoneSettingCallback extends PhoneSettingCallback {

		public DefalutPhoneSettingCallback() {
			super();
		}
		
		@Override
		public void OnProgress(int OperationType, String ItemName, int Progress, int ResultTag) {
			// Upload maps onto 40 to 100, e.g. Progress 50 gives 40 + 3000/100 = 70.
			if(OperationType == 2){
				mSummary = ResUtil.getStringByName(mContext, "zalrelor_phone_setting_is_uploading_ex") + ResUtil.getStringByName(mContext, "zalrelor_phone_setting_setting_info");
				mProgress = 40+(60*Progress)/100;
			}else if(OperationType == 3){
				mSummary = ResUtil.getStringByName(mContext, "zalrelor_phone_setting_is_downloading_ex") + ResUtil.getStringByName(mContext, "zalrelor_phone_setting_setting_info");
				// Download maps onto 0 to 80, e.g. Progress 50 gives 40.
				mProgress = (80*Progress/100);
			}
			else if(OperationType == 1){
				// During restore the bean whose key equals ItemName gets the result, with result 1
				// forcing its progress to 100. Overall progress is 80+i*20/size, e.g. size 4 and i
				// 2 give 90. The loop checks every bean, so with a repeated key the last match
				// sets the summary.
				if(PhoneSettingController.this.mPhoneSettingData != null
				        && PhoneSettingController.this.mPhoneSettingData.size() > 0){
					int size = PhoneSettingController.this.mPhoneSettingData.size();
					for (int i = 0; i < size; i++) {
						if (PhoneSettingController.this.mPhoneSettingData.get(i).getSettingItemName().equals(ItemName)) {
						    PhoneSettingController.this.mPhoneSettingData.get(i).setResult(ResultTag);
							if(ResultTag == 1){
							    PhoneSettingController.this.mPhoneSettingData.get(i).setProgress(100);
							} else {
							    PhoneSettingController.this.mPhoneSettingData.get(i).setProgress(Progress);
							}
							PhoneSettingController.this.mSummary = ResUtil.getStringByName(PhoneSettingController.this.mContext, "zalrelor_recovering")
							        + PhoneSettingController.this.mPhoneSettingData.get(i).getSettingItem();
							PhoneSettingController.this.mProgress = (80+(i*20)/size);
						}
					}
				}
			}else if(OperationType == 0){				
				if(null != PhoneSettingController.this.mPhoneSettingData
				        && PhoneSettingController.this.mPhoneSettingData.size() > 0){
					int size = PhoneSettingController.this.mPhoneSettingData.size();
					
					for (int i = 0; i < size; i++) {
						if (PhoneSettingController.this.mPhoneSettingData.get(i).getSettingItemName().equals(ItemName)) {
						    PhoneSettingController.this.mPhoneSettingData.get(i).setResult(ResultTag);
							if(ResultTag == 1){
							    PhoneSettingController.this.mPhoneSettingData.get(i).setProgress(100);
							} else {
							    PhoneSettingController.this.mPhoneSettingData.get(i).setProgress(Progress);
							}
							PhoneSettingController.this.mSummary = ResUtil.getStringByName(PhoneSettingController.this.mContext, "zalrelor_backuping")
							        + PhoneSettingController.this.mPhoneSettingData.get(i).getSettingItem();
							// Backup of item i maps onto 0 to 40, e.g. size 4 and i 3 give 30; 40
							// itself is first reached when the upload start result arrives.
							PhoneSettingController.this.mProgress = (i*40/size);
						}
					}
				}
			}		
			
        	// Forwarded after the state change, so listeners that read getmSummary or getmProgress
        	// see the new values.
        	if (null != PhoneSettingController.this.mIPhoneSetting) {
        		for (IPhoneSetting phoneSetting : PhoneSettingController.this.mIPhoneSetting) {
        			phoneSetting.OnProgress(OperationType, ItemName, Progress, ResultTag);
        		}
        	}
		}

		@Override
		public void onResult(int OperationType, int ResultTag) {
			// Operation types are 0 backup, 1 restore, 2 upload and 3 download, as used by the
			// posts and broadcasts above.
			switch(OperationType){
			case 0:
				// A successful backup goes on to upload unless shutDown was called, in which case
				// it ends with a last-backup summary and saves it; failure or cancel end the same
				// way.
				if(ResultTag == 1){
					if (mIsCancel) {
						mSummary = ResUtil.getStringByName(mContext, "zalrelor_last_backup")+DateUtil.getCurrentFormat();
						saveSummary(mSummary);
						mProgress = -1;
					} else {
						uploadFile(mContext);
					}
				}else if(ResultTag == 0){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_last_backup")+DateUtil.getCurrentFormat();
					saveSummary(mSummary);
					mProgress = -1;
					
				}else if(ResultTag == -1){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_last_backup")+DateUtil.getCurrentFormat();
					saveSummary(mSummary);
					mProgress = -1;
					
				}
				break;
			case 1:
				// Restore ends by showing the stored summary again, and only success deletes the
				// downloaded files.
				if(ResultTag == 1){
					mSummary = getSummary();
					deleteFile(mContext);
					mProgress = -1;
					
				}else if(ResultTag == 0){
					mSummary = getSummary();
					mProgress = -1;
					
				}else if(ResultTag == -1){
					mSummary = getSummary();
					mProgress = -1;
					
				}
				break;
			case 2:
				// Any final upload result stores a new last-backup summary with the current time
				// and resets progress; 3 marks the upload start at 40.
				if(ResultTag == 1){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_last_backup")+DateUtil.getCurrentFormat();
					saveSummary(mSummary);
					mProgress = -1;	
					
				}else if(ResultTag == 0){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_last_backup")+DateUtil.getCurrentFormat();
					saveSummary(mSummary);
					mProgress = -1;
					
				}else if(ResultTag == -1){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_last_backup")+DateUtil.getCurrentFormat();
					saveSummary(mSummary);
					mProgress = -1;
					
				}else if(ResultTag == 3){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_phone_setting_is_uploading_ex") + ResUtil.getStringByName(mContext, "zalrelor_phone_setting_setting_info");
					mProgress = 40;
				}
				break;
			case 3:
				// A successful download triggers the restore broadcast and leaves progress to the
				// restore callbacks; failure shows the stored summary, and 3 marks the download
				// start at 0.
				if(ResultTag == 1){
					sendBroadcastAboutPhoneSetting(mContext, 1);
				}else if(ResultTag == 0){
					mSummary = getSummary();
					mProgress = -1;
					
				}else if(ResultTag == -1){
					mSummary = getSummary();
					mProgress = -1;
					
				}else if(ResultTag == 3){
					mSummary = ResUtil.getStringByName(mContext, "zalrelor_phone_setting_is_downloading_ex") + ResUtil.getStringByName(mContext, "zalrelor_phone_setting_setting_info");
					mProgress = 0;
				}
				break;
			default:
				break;
			}
			
        	// Listeners are notified for every operation type, including ones the switch ignores.
        	if (null != PhoneSettingController.this.mIPhoneSetting) {
        		for (IPhoneSetting phoneSetting : PhoneSettingController.this.mIPhoneSetting) {
        			phoneSetting.onResult(OperationType,ResultTag);
        		}
        	}
		}	
	}
	
}
