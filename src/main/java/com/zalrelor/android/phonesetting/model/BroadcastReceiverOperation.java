/*
 * Runs a chain of requests over an ordered list of app tags, sending one broadcast at a time and
 * moving to the next tag when the current target reports back. sendBroadcastAboutPhoneSetting
 * starts the chain at the first tag. The receiver set up by registerBroadcast handles progress
 * intents and calls sendBroadcastAboutPhoneSettingNext on success or failure. A SendTimer guards
 * each step; when it fires with result 0, the chain moves on as if the step had finished, or ends
 * if the step was the last tag. Progress is only seen once registerBroadcast has registered the
 * receiver. mOperationType, mRunningAppTag, mPath and mResult carry state between these paths.
 */
package com.zalrelor.android.phonesetting.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.zalrelor.android.phonesetting.controller.PhoneSettingCallback;
import com.zalrelor.android.pil.ApkInfo;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BroadcastReceiverOperation {

	/**
	 * Single shared instance; it keeps the Context from the first getInstance call, and later
	 * calls ignore their argument.
	 */
	private static BroadcastReceiverOperation mInstance = null;

	private Context mContext = null;

	private BroadcastReceiver mPhoneSetingReceiver;

	private PhoneSettingCallback mPhoneSettingCallback;

	/**
	 * Only ever 0 or 1, copied from a type of 0 or 1; a type of -1 leaves it unchanged.
	 */
	private int mOperationType;

	/**
	 * Reset to 0 on each register or start, and set to 1 once any step reports success, so
	 * onResult reports 1 if at least one step in the run succeeded.
	 */
	private int mResult;
	
	/**
	 * Tag of the step in flight; the timer is started and stopped under this key.
	 */
	private String mRunningAppTag;
	
	/**
	 * Folder path saved when a run starts and reused for every later step.
	 */
	private String mPath;

	private SendTimer mSendTimer;
	
	/**
	 * Per-step timeout in milliseconds (20 seconds) given to SendTimer.
	 */
	private static final int SEND_TIMER_OUT = 20000;
	
	/**
	 * One step: appTag goes out as the "application" extra, action is the broadcast action, and
	 * resultType starts at 3, becomes 2 while the step is sent, then takes the reported result.
	 */
	class AppTag {
		String appTag;
		String action;
		int resultType;
	}

	private  List<AppTag> mAppTags = null;


	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized BroadcastReceiverOperation getInstance(
			Context context) {
		if (mInstance == null) {
			mInstance = new BroadcastReceiverOperation(context);
		}

		return mInstance;
	}

	private BroadcastReceiverOperation(Context context) {
		mContext = context;

		if (mAppTags == null) {
			mAppTags = createAppTag();
		}
	}

	/**
	 * Replaces any earlier receiver so only one is registered and the new callback takes effect;
	 * an IllegalArgumentException from unregistering is only printed.
	 */
	public void registerBroadcast(final PhoneSettingCallback psc) {

		mResult = 0;
		
		if (mPhoneSetingReceiver != null && mContext != null) {
			try {
				mContext.unregisterReceiver(mPhoneSetingReceiver);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
			mPhoneSetingReceiver = null;
		}
		
		if (mPhoneSetingReceiver == null) {
			mPhoneSettingCallback = psc;
			mPhoneSetingReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					int result = 0;
					int percent = 0;
					String dataType = null;

					if (intent != null
							&& intent.getAction().equals(
									"com.android.coolwind.action.BACKUPPROGRESS")) {

						// Per the log text, 2 means ongoing, 1 success and 0 failed; -1 stops the
						// timer and records the status but does not advance.
						result = intent.getIntExtra("return", 0);
						percent = intent.getIntExtra("percent", 0);
						dataType = intent.getStringExtra("application");
						
						Log.info(this,"result: 2: ongoing，1: success，0: failed ---> "+ result +" dataType ---> " + dataType + " mOperationType " + mOperationType);
						// Success and failure both advance the chain; only success sets mResult.
						if (result == 1) {			
							if (mSendTimer != null) {
								mSendTimer.stopTimer(mRunningAppTag);
							}
							mResult = 1;
							changeAppTagResult(dataType,result);
							sendBroadcastAboutPhoneSettingNext(mPath,mOperationType,dataType);
						} else if (result == 0) {						
							if (mSendTimer != null) {
								mSendTimer.stopTimer(mRunningAppTag);
							}
							changeAppTagResult(dataType,result);
							sendBroadcastAboutPhoneSettingNext(mPath,mOperationType,dataType);
						} else if (result == -1) {			
							if (mSendTimer != null) {
								mSendTimer.stopTimer(mRunningAppTag);
							}
							changeAppTagResult(dataType,result);
						}

						if (psc != null) {

							psc.OnProgress(mOperationType, dataType, percent,
									result);

							// Any non-2 result for the last tag in the list ends the run; for
							// example, a 0 for "launch" calls onResult with 1 if an earlier step
							// succeeded.
							if (dataType != null
									&& mAppTags != null
									&& mAppTags.size() - 1 >= 0
									&& dataType.equals(mAppTags
											.get(mAppTags.size() - 1).appTag)
									&& result != 2) {

									psc.onResult(mOperationType, mResult);

							}
						}

					}

				}
			};
		}

		// Failures are only printed, so a failed registration leaves no progress delivered.
		try {
			if (mContext != null) {
				mContext.registerReceiver(mPhoneSetingReceiver,
						new IntentFilter(
								"com.android.coolwind.action.BACKUPPROGRESS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dropping the timer here means the next start builds a fresh one.
	 */
	public void unRegisterBroadcast() {
		try {
			if (mContext != null && mPhoneSetingReceiver != null) {
				mContext.unregisterReceiver(mPhoneSetingReceiver);
				mPhoneSetingReceiver = null;
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		
		if (mSendTimer != null) {
			mSendTimer.uninitData();
			mSendTimer = null;
		}
	}

	/**
	 * A type of 0 or 1 starts at the first tag; a type of -1 re-sends to every tag whose status is
	 * 2.
	 */
	public void sendBroadcastAboutPhoneSetting(String path, int type) {
		
		mResult = 0;

		if (mSendTimer == null) {
			// Created once and kept until unRegisterBroadcast.
			mSendTimer = new SendTimer(new SendTimer.TimerCallback() {

				@Override
				public void onTimerCallback(int result) {
					// On a timeout for the last tag, the run is reported as finished; for any
					// other tag, the current mResult becomes that tag's status and the chain moves
					// on.
					if (result == 0) {
						if (mRunningAppTag != null
								&& mAppTags != null
								&& mAppTags.size() - 1 >= 0
								&& mRunningAppTag.equals(mAppTags
										.get(mAppTags.size() - 1).appTag)
								&& mPhoneSettingCallback != null) {
							
							mPhoneSettingCallback.OnProgress(
									mOperationType,
									mRunningAppTag, 50, 0);
							
							mPhoneSettingCallback.onResult(mOperationType, mResult);
						}else{
							if (mPhoneSettingCallback != null) {
								mPhoneSettingCallback.OnProgress(
										mOperationType,
										mRunningAppTag, 99, 0);
							}
							changeAppTagResult(mRunningAppTag,mResult);
							sendBroadcastAboutPhoneSettingNext(mPath,mOperationType,mRunningAppTag);
						}
					}
				}
			},SEND_TIMER_OUT);
		}
		
		if (type == 0) {
			mOperationType = 0;
		} else if (type == 1) {
			mOperationType = 1;
		}

		// type -1: re-send to every app whose operation is still in progress
		if (type == -1) {
			if (mSendTimer != null) {
				mSendTimer.stopTimer(mRunningAppTag);
			}
			if (mAppTags != null) {
				for (AppTag appTag : mAppTags) {
					if (appTag.resultType == 2) {
						Intent backupIntent = new Intent(appTag.action);
						backupIntent.putExtra("application", appTag.appTag);
						// opr_type carries -1 here, unlike the 0 or 1 of a normal step.
						backupIntent.putExtra("opr_type", type);
						backupIntent.putExtra("folder_path", path);
						backupIntent
								.putExtra("notify_action",
										"com.android.coolwind.action.BACKUPPROGRESS");
						backupIntent.putExtra("identity",
								System.currentTimeMillis());
						mContext.sendBroadcast(backupIntent);
					}
				}
			}
		} else {
			if (mAppTags != null) {
				if (mAppTags != null && mAppTags.size() > 0) {
					mPath = path;
					// The first entry is always "callsetting", since createAppTag adds it first.
					mRunningAppTag = mAppTags.get(0).appTag;		
					mAppTags.get(0).resultType = 2;					
					Intent backupIntent = new Intent(mAppTags.get(0).action);
					backupIntent.putExtra("application", mAppTags.get(0).appTag);
					backupIntent.putExtra("opr_type", type);
					backupIntent.putExtra("folder_path", path);
					backupIntent.putExtra("notify_action",
							"com.android.coolwind.action.BACKUPPROGRESS");
					backupIntent.putExtra("identity", System.currentTimeMillis());
					mContext.sendBroadcast(backupIntent);
					
					if (mSendTimer != null) {
						// The timer starts only after the broadcast is sent, so the timeout counts
						// from the send.
						mSendTimer.startTimer(mRunningAppTag);
					}
				}
			}
		}
	}

	/**
	 * Stops without sending when the next tag is the "final" sentinel or when appTag is empty,
	 * which yields null.
	 */
	private void sendBroadcastAboutPhoneSettingNext(String path, int type,String appTag) {
		if (type == 0) {
			mOperationType = 0;
		} else if (type == 1) {
			mOperationType = 1;
		}
		
		AppTag tempAppTag = getNextApplicationTag(appTag);
		
		// The run ends here; completion is reported by the receiver or the timer.
		if (mAppTags != null && tempAppTag != null && !tempAppTag.action.equals("final")) {
			mRunningAppTag = tempAppTag.appTag;
			tempAppTag.resultType = 2;
			Intent backupIntent = new Intent(tempAppTag.action);
			backupIntent.putExtra("application", tempAppTag.appTag);
			backupIntent.putExtra("opr_type", type);
			backupIntent.putExtra("folder_path", path);
			backupIntent.putExtra("notify_action",
					"com.android.coolwind.action.BACKUPPROGRESS");
			backupIntent.putExtra("identity", System.currentTimeMillis());
			mContext.sendBroadcast(backupIntent);
			
			if (mSendTimer != null) {
				mSendTimer.startTimer(mRunningAppTag);
			}
		}
	}

	/**
	 * List order is step order: "callsetting" is first and "launch" last. The middle entries
	 * depend on installed packages, and "stock" also needs the system property not to be "2".
	 */
	private  List<AppTag> createAppTag() {
		 List<AppTag> appTags = new ArrayList<AppTag>();

		AppTag callSettingTag = new AppTag();
		callSettingTag.appTag = "callsetting";
		callSettingTag.action = "com.zenlalio.android.backup.action.BACKUPCALLSETTING";
		callSettingTag.resultType = 3;
		appTags.add(callSettingTag);

		ApkInfo apkInfo = new ApkInfoImpl(mContext);
		// An unset property reads as "-1", so "stock" is left out only when the property is
		// exactly "2".
		boolean isXianWangMode = "2".equals(SystemProperties.get(
				"persist.yulong.defaultmode", "-1"));
		if (apkInfo.isInstalledAppPackage("com.zenlalio.android.appstock")
				&& !isXianWangMode) {
			AppTag stockTag = new AppTag();
			stockTag.appTag = "stock";
			stockTag.action = "com.zenlalio.android.backup.action.STOCK";
			stockTag.resultType = 3;
			appTags.add(stockTag);
		}

		if (apkInfo.isInstalledAppPackage("com.zenlalio.android.coolpadime")) {
			AppTag imeTag = new AppTag();
			imeTag.appTag = "ime";
			imeTag.action = "com.zenlalio.android.backup.action.BACKUPIME";
			imeTag.resultType = 3;
			appTags.add(imeTag);
		}

		if (apkInfo.isInstalledAppPackage("com.zenlalio.android.blacklist")) {
			AppTag kavassTag = new AppTag();
			kavassTag.appTag = "kavass";
			kavassTag.action = "com.zenlalio.android.backup.action.BACKUPKAVASS";
			kavassTag.resultType = 3;
			appTags.add(kavassTag);
		}

		if (apkInfo.isInstalledAppPackage("com.android.browser")) {
			AppTag browserTag = new AppTag();
			browserTag.appTag = "browser";
			browserTag.action = "com.zenlalio.android.backup.action.BACKUPBROWSER";
			browserTag.resultType = 3;
			appTags.add(browserTag);
		}

		AppTag sysTag = new AppTag();
		sysTag.appTag = "systemsetting";
		sysTag.action = "com.zenlalio.android.backup.action.BACKUPSETTINGS";
		sysTag.resultType = 3;
		appTags.add(sysTag);

		AppTag quikTag = new AppTag();
		quikTag.appTag = "quickdial";
		quikTag.action = "com.zenlalio.android.backup.action.BACKUPQUICKDIAL";
		quikTag.resultType = 3;
		appTags.add(quikTag);
		
		AppTag launchTag = new AppTag();
		launchTag.appTag = "launch";
		launchTag.action = "com.zenlalio.android.backup.action.BACKUPLAUNCH";
		launchTag.resultType = 3;
		appTags.add(launchTag);

		return appTags;
	}

	/**
	 * For example, with [callsetting, ime, systemsetting, quickdial, launch], "ime" at index 1
	 * returns systemsetting. Both "launch" and an unknown tag, where index reaches the size, yield
	 * the sentinel.
	 */
	private AppTag getNextApplicationTag(String nowApplicationTag) {

		AppTag retAppTag = null;

		if (mAppTags != null && !TextUtils.isEmpty(nowApplicationTag)) {
			int index = 0;
			for (AppTag appTag : mAppTags) {
				if (appTag.appTag.equals(nowApplicationTag)) {
					break;
				}
				index++;
			}
				
			if ((index + 1) < mAppTags.size()) {
				retAppTag = mAppTags.get(index + 1);
			} else if ((index + 1) >= mAppTags.size()) {
				retAppTag = new AppTag();
				retAppTag.appTag = "final";
				retAppTag.action = "final";
				retAppTag.resultType = -1;
			}
		}

		return retAppTag;
	}

	/**
	 * Updates the status of every entry matching tag; no match changes nothing.
	 */
	private void changeAppTagResult(String tag,int result) {
		if (mAppTags != null) {
			for (AppTag at : mAppTags) {
				if (tag.equals(at.appTag)) {
					at.resultType = result;
				}
			}
		}
	}

}
