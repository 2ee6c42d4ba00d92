/*
 * Builds a list of the non-system apps on the device, sends it to a server to learn each app's
 * backup state, and then asks a second server call for recoverable apps. autoSync stores the
 * Context and calls getApkDataRunable. Its worker thread fills the shared data list, then starts a
 * backupResquestMesRunable thread and waits on it with a one-second timeout. It then merges the
 * returned flags into data and reorders it. After that it calls getApkDataRunableEx("0"), which
 * scans the packages again, posts the list with an index and replaces or extends data with the
 * server's recover list. The fields data, backupReqData, BackupReqReturnData and the FTP strings
 * are read and written from these threads.
 */
package com.zalrelor.android.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.format.Formatter;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.network.http.HttpTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppAutoSync {

	private static final String TAG_LOG = "AppAutoSync";

	/**
	 * Public list; the first scan clears and refills it, then it is reordered, and it is cleared
	 * again when a recover reply carries index "0".
	 */
	public List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
	/**
	 * List sent in the backup request; setUploadDataList reassigns it.
	 */
	List<AppInfoAppendBean> backupReqData = new ArrayList<AppInfoAppendBean>();
	/**
	 * Entries parsed from the backup reply; their per-package isCoolmartFlag values are copied
	 * onto matching data entries.
	 */
	List<AppInfoAppendBean> BackupReqReturnData = new ArrayList<AppInfoAppendBean>();
	Context mContext;
	/**
	 * FTP settings filled from the backup reply; they stay empty strings if that request throws.
	 */
	public String ftpIp = "";
	public String ftpIp1 = "";
	public String version = "";
	public String ftpUsername = "";
	public String ftpPwd = "";
	

	/**
	 * Must run before either scan method, since both read mContext from their worker threads.
	 */
	public void autoSync(Context context){
		Log.info(TAG_LOG, "autoSync called");
		mContext = context;
		getApkDataRunable();
	}

	/**
	 * get apk data
	 */
	public void getApkDataRunable() {
		Log.info(TAG_LOG, "getApkDataRunable called");
		// The scan, the backup request and the recover request all run off the caller's thread, so
		// this method returns at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// list is the same object as data, so clearing and adding here changes the public
				// list while it is being built.
				List<AppInfoAppendBean> list = data;
				list.clear();
				List<PackageInfo> packages = mContext.getPackageManager()
						.getInstalledPackages(0);
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					// Keeps only packages whose ApplicationInfo lacks FLAG_SYSTEM.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						AppInfoAppendBean tmpInfo = new AppInfoAppendBean();
						String appName = packageInfo.applicationInfo
								.loadLabel(mContext.getPackageManager())
								.toString();
						String apkPath = packageInfo.applicationInfo.sourceDir;
						tmpInfo.setAppName(appName);
						
						// A null or empty versionName falls back to "1.0"; the later scan in
						// getApkDataRunableEx stores versionName without this fallback.
						if((packageInfo.versionName != null)&&(!packageInfo.versionName.isEmpty())){
							tmpInfo.setAppVersion(packageInfo.versionName);
						}else{
							tmpInfo.setAppVersion("1.0");
						}
						
						Log.info(TAG_LOG, tmpInfo.getAppName() +" versionName is "+tmpInfo.getAppVersion());
						
						tmpInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
						Log.info(TAG_LOG, tmpInfo.getAppName() +" versionCode is "+tmpInfo.getVersionCode());
						// The icon becomes a Bitmap only so it can be serialised to bytes; the
						// Bitmap is recycled below once the bytes are stored.
						Bitmap drawable = BitmapUtil
								.drawableToBitmap(packageInfo.applicationInfo
										.loadIcon(mContext.getPackageManager()));
						tmpInfo.setApkDrawable(BitmapUtil
								.bitmap2Bytes(drawable));
						tmpInfo.setApkIsChecked(true);

						tmpInfo.setApkPath(apkPath);
						tmpInfo.setPackageClass(packageInfo.packageName);
						tmpInfo.setApkMd5(ApkMd5.getSignMD5(mContext, packageInfo.packageName));
						// Byte length of the APK file, also formatted by Formatter into the
						// display string apkSize.
						tmpInfo.setApkSizeData(new File(apkPath).length());
						tmpInfo.setApkSize(Formatter.formatFileSize(mContext, new File(apkPath).length()));
						if(drawable != null){
							if(!drawable.isRecycled()){
								drawable.recycle();
							}
						}
						list.add(tmpInfo);
					}
				}
				
				// The request gets a new ArrayList holding the same entries, so later swaps in
				// data do not change the order that is sent.
				backupResquestMesRunable backupResRun = new backupResquestMesRunable();
				backupReqData = new ArrayList<AppInfoAppendBean>(list);
				backupResRun.setUploadDataList(backupReqData);
				new Thread(backupResRun).start();
				
				// Waits on the runnable's monitor for up to 1000 ms; run holds that same monitor
				// for its whole body, so this wait cannot finish while run is inside it.
				synchronized (backupResRun){
					try {
						backupResRun.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Merging and reordering happen only when both lists are non-empty.
				if((data != null)&&(backupReqData != null)){
					if((data.size() > 0)&&(backupReqData.size() > 0)){
						if(BackupReqReturnData != null){
					    	// For each returned entry, every data entry with the same package name
					    	// takes the returned flag if it is "0", "stored" or "upload"; any
					    	// other value leaves the flag alone, and unmatched entries keep their
					    	// default "upload".
					    	for(int i = 0;i < BackupReqReturnData.size();i++){
					    		for(int j = 0;j < data.size();j++){
					    			if((data.get(j).getPackageClass().equals(BackupReqReturnData.get(i).getPackageClass()))&&(BackupReqReturnData.get(i).getIsCoolmartFlag().equals("0"))){
					    				data.get(j).setIsCoolmartFlag("0");
					    			}else if((data.get(j).getPackageClass().equals(BackupReqReturnData.get(i).getPackageClass()))&&(BackupReqReturnData.get(i).getIsCoolmartFlag().equals("stored"))){
					    				data.get(j).setIsCoolmartFlag("stored");
					    			}else if((data.get(j).getPackageClass().equals(BackupReqReturnData.get(i).getPackageClass()))&&(BackupReqReturnData.get(i).getIsCoolmartFlag().equals("upload"))){
					    				data.get(j).setIsCoolmartFlag("upload");
					    			}
					    		}
					    	}	
						}
						if(data != null){
							// Bubble pass that swaps an "upload" entry with a following "0" or
							// "stored" entry, pushing uploads to the end; for example, [upload, 0,
							// stored] becomes [0, stored, upload].
							for(int k=1;k<data.size();k++){
								for(int t=0;t<(data.size()-k);t++){
									if(data.get(t).getIsCoolmartFlag().equals("upload") && 
									   (data.get(t+1).getIsCoolmartFlag().equals("0") || 
											   data.get(t+1).getIsCoolmartFlag().equals("stored"))){
										AppInfoAppendBean temp;
										temp = data.get(t);
										data.set(t, data.get(t+1));
										data.set(t+1, temp);

									}
								}	
								
							}
						}
						if(data != null){
							// Second pass pushes "stored" entries past "0" and "upload" ones;
							// continuing the example, [0, stored, upload] becomes [0, upload,
							// stored], so with only these three flags the order ends as "0", then
							// "upload", then "stored".
							for(int k=1;k<data.size();k++){
								for(int t=0;t<(data.size()-k);t++){
									if(data.get(t).getIsCoolmartFlag().equals("stored") && 
									   (data.get(t+1).getIsCoolmartFlag().equals("0") || 
											   data.get(t+1).getIsCoolmartFlag().equals("upload"))){
										AppInfoAppendBean temp;
										temp = data.get(t);
										data.set(t, data.get(t+1));
										data.set(t+1, temp);
									}
								}
							}
						}					
					}					
				}else{
					Log.error(TAG_LOG, "the data or backupReqData is null");
				}
				// Runs whether or not the merge happened, passing index "0".
				getApkDataRunableEx("0");
			}
		    
		    
		}).start();
	}

	public String mIndex = "";
	/**
	 * Rescans the same non-system packages into a new local list, builds the recover request with
	 * the given index and posts it from a new thread; data is untouched until a 200 reply arrives.
	 */
	public void getApkDataRunableEx(String index) {
		mIndex = index;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<AppInfoAppendBean> list = new ArrayList<AppInfoAppendBean>();
				List<PackageInfo> packages = mContext.getPackageManager()
						.getInstalledPackages(0);
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						AppInfoAppendBean tmpInfo = new AppInfoAppendBean();
						String appName = packageInfo.applicationInfo
								.loadLabel(mContext.getPackageManager())
								.toString();
						String apkPath = packageInfo.applicationInfo.sourceDir;
						tmpInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
						Log.info(TAG_LOG, tmpInfo.getAppName() +" versionCode is:"+tmpInfo.getVersionCode());
						tmpInfo.setAppName(appName);
						// versionName is stored as is here, so it may be null.
						tmpInfo.setAppVersion(packageInfo.versionName);
						Bitmap drawable = BitmapUtil
								.drawableToBitmap(packageInfo.applicationInfo
										.loadIcon(mContext.getPackageManager()));
						tmpInfo.setApkDrawable(BitmapUtil
								.bitmap2Bytes(drawable));
						tmpInfo.setApkIsChecked(true);

						tmpInfo.setApkPath(apkPath);
						tmpInfo.setPackageClass(packageInfo.packageName);
						tmpInfo.setApkMd5(ApkMd5.getSignMD5(mContext, packageInfo.packageName));
						tmpInfo.setApkSizeData(new File(apkPath).length());
						tmpInfo.setApkSize(Formatter.formatFileSize(mContext, new File(apkPath).length()));
						if(drawable != null){
							if(!drawable.isRecycled()){
								drawable.recycle();
							}
						}
						list.add(tmpInfo);
					}
				}
				String sendMessage = AppInfoManager.getInstance(mContext).getRecoverDataProtoclEx(list,mIndex);
				Log.info(TAG_LOG, "205 message: "+sendMessage);
				String exceptionMes = "";
				int failedCount = 0;
				// One reply of any status ends the loop; each exception is retried. Failures one
				// and two are logged and raise failedCount to 1 and 2; the third sees 2 > 1 and
				// stops, so there are at most three attempts.
				while(true){
					// A new HttpTransport is made for each attempt.
					HttpTransport transport= new HttpTransport(mContext, AppAutoSync.class);
					try{
						String res = transport.getRecoverDataFromServer(sendMessage);
						// Keeps the raw reply before decoding so a parse failure can log it.
						exceptionMes=res;
						GetAppInfoResponse rsp = new GetAppInfoResponse(res);
						rsp.decode();	
						if(rsp.getStatus().equals("200")){
							Log.info(TAG_LOG, "recover totalNum:" + rsp.getTotal());
							String RecoverIndex = rsp.getIndex();
							Log.info(TAG_LOG, "this num:" + rsp.getNum());
							ArrayList<AppInfoAppendBean> recoverApkList = rsp.parseRecoverApkList(mContext);
							//Add to data
							if(RecoverIndex.equals("0")){
								data.clear();
							}
							for(int i=0;i<recoverApkList.size();i++){
							    AppInfoAppendBean item = recoverApkList.get(i);
							    data.add(item);
							}
							//sort data
							for(int k=1;k<data.size();k++){
								for(int t=0;t<(data.size()-k);t++){
									if(data.get(t).getDownload().equals("false") && 
										data.get(t+1).getDownload().equals("true")){
										AppInfoAppendBean temp;
										temp = data.get(t);
										data.set(t, data.get(t+1));
										data.set(t+1, temp);
									}
								}
							}
							String str = "";
			    			// Joins every entry's fields with " @" for the log line below only.
			    			for(int i = 0;i < data.size();i++){//Test data
			    				str += data.get(i).getApkSizeData()+" @"+data.get(i).getDownload()+" @"+data.get(i).getIsCoolmartFlag()+" @"
			  			                  +data.get(i).getPackageClass()+" @"+data.get(i).getAppName()+" @"+data.get(i).getFileUrl()+" @"
			    					        +data.get(i).getDrawableUrl()+"/n";//Test data
			    			}
							Log.info(TAG_LOG, "206 message return sucess " + str);
							break;
						}else{
							Log.info(TAG_LOG, "206 message return error the status is "+rsp.getStatus());
							break;
						}
					}catch(Exception e){
						if(failedCount > 1){
							break;
						}
				    	Log.error(TAG_LOG, "206 message excetption is " + e.getMessage() + "and the exception messge is " + exceptionMes);
				    	failedCount++;
					}
				}
			}
		}).start();
	}
	

	 /**
	  * Sends the upload list in the backup request and stores the parsed reply and FTP settings in
	  * the outer fields, holding this object's monitor for the whole run.
	  */
	 class backupResquestMesRunable implements Runnable{
		
		String exceptionMes = null;//Record exception information
		
		/**
		 * Sets the outer backupReqData field rather than a field of the runnable.
		 */
		void setUploadDataList(List<AppInfoAppendBean> mData) {
			backupReqData = mData;
		}
		
		@Override
		public void run() {
			synchronized (backupResquestMesRunable.this){
				String sendtest = AppInfoManager.getInstance(mContext).getBackupResProtocl(backupReqData);
				Log.info(TAG_LOG, "201 message send:"+sendtest);
				// Carriage returns and newlines are stripped from the request body before it is
				// sent.
				String sendMessage = sendtest.replaceAll("\r|\n","");
				HttpTransport transport= new HttpTransport(mContext, AppAutoSync.class);
				try{
					String res = transport.sentCommonDataToServer(sendMessage);
					exceptionMes=res;
					Log.info(TAG_LOG, "ReturnMes: "+res);
					GetBackupReqRespose response = new GetBackupReqRespose(res);
					response.decode();
					// If anything in this try throws, the outer fields keep their earlier values.
					BackupReqReturnData = response.parseAppendJsonData(mContext);
					ftpIp = response.getFtp1();
					ftpIp1 = response.getFtp2();
					version = response.getVersion();
					ftpUsername = response.getFtpUserName();
					ftpPwd = response.getFtpPwd();
				}catch(Exception e){
					e.printStackTrace();
					Log.error(TAG_LOG, "202 message return failed and the Exception message is:"+e.getMessage()+" and the return message is "+exceptionMes);
				}
			
				// Logs success only when the reply list exists and both FTP username and password
				// are non-empty; the password itself is not logged.
				if((BackupReqReturnData != null) && (!ftpUsername.equals(""))&& (!ftpPwd.equals(""))){
					Log.info(TAG_LOG, "202 message return sucess, ftpIp:"+ftpIp+" ftpIp1:"+ftpIp1+" version:"+version+
							          " ftpUsername:"+ftpUsername);
				}
			}
		}
		
	}
	 
}
