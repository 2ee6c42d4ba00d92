/*
 * Backs up and restores phone settings as one zip archive kept in a "phone_setting" folder under
 * the external cache directory. uploadFile zips that folder's contents and sends the archive
 * through a CfsClient. It then passes the returned md5 and path to PhoneSettingServer to register
 * the backup. downloadFile clears the folder, fetches an archive by URL, checks that its entries
 * stay inside the folder and unpacks it. Both report progress and outcome by posting one mutable
 * PhoneSettingEvent to the default EventBus, with operationType 2 for upload and 3 for download.
 * shutdown sets the shared isCancel flag, which both methods check at fixed points, and cancels
 * the current CfsClient upload.
 */
package com.gallavio.sync.phonesetting.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.common.zip.AntZip;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.dalvanex.cfs.CfsClient;
import com.dalvanex.cfs.CfsUploadResult;
import com.dalvanex.cfs.ProgressListener;
import com.gallavio.sync.phonesetting.bean.PhoneSettingEvent;
import com.gallavio.sync.phonesetting.bean.SetItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文件操作.对文件进行压缩和解压缩，并使用内部模块兵士云中心进行文件的上传和下载.
 */
public class CsFileOperation {

    /**
     * Joined with PHONE_SETTING by getZipFileName, giving the archive name "phone_setting.zip".
     */
    private static final String STRING_ZIP_SUFFIX = ".zip";
    private static final String PHONE_SETTING = "phone_setting";
    private static final String TAG = "FileOperation";
    /**是否取消*/
    private boolean isCancel;
    /**兵士云中心管理类**/
    private CfsClient cfsClient = null;
    /**
     * Set true before each download; the download progress listener clears it after posting the
     * total size, so that size event goes out once per download.
     */
    boolean isFirst;

    /**
     * 【功能】：构造方法
     */
    public CsFileOperation() {
    }

    /***
     * 【功能】：获取手机设置默认目录路径,若不存在,则自动创建
     * @param context 上下文变量
     * @return 手机设置默认目录路径
     */
    public String getPhoneSettingDirctory(Context context) {
    	 // The cache dir and "phone_setting" are concatenated with no separator in between, the
    	 // same way getZipFileName builds the zip path, so both point into the same folder.
    	 String strDirctory = CDataDefine.getExternalCacheDir(context) + PHONE_SETTING;
        File file = new File(strDirctory);
        if(file != null && !file.exists()) {
            file.mkdirs();
        }
        // The path is returned whether or not mkdirs succeeded; uploadFile and downloadFile treat
        // a null or empty listing as having no files.
        return strDirctory;
    }

    /**
     *【功能】：终止操作
     */
    public void shutdown() {
        // The flag is set before cancelling, so an upload ended by the cancel posts result -1 from
        // its catch block rather than 0.
        this.isCancel = true;
        if(cfsClient!= null) {
        	try {
        		// Only the client's upload is cancelled here; a download sees the flag only in the
        		// checks downloadFile makes before starting and after a -1 result.
        		cfsClient.uploadCancel();
        	} catch (Exception e) {
        		// 外模软件引起异常不做处理
				e.printStackTrace();
			}
        }
    }

    /***
     * 【功能】: 上传文件
     * @param context 上下文变量
     */
    public void uploadFile(final Context context) {
        // Cleared at the start so a shutdown from an earlier run does not cancel this one.
        this.isCancel = false;
        // The same event object is mutated and reposted at each stage, including from the progress
        // listener, so subscribers see its fields as they are at each post.
        final PhoneSettingEvent event = new PhoneSettingEvent();
        // When offline, result 0 with type 1 is posted and the method stops before touching any
        // files.
        if (!NetworkInfoUtil.isAvalible(context)) {
        	event.result = 0;
        	event.type = 1;
        	event.operationType = 2;
        	EventBus.getDefault().post(event);
            Log.error(TAG, "phoneSetting uploadFile !NetworkUtils.isAvalible(context)");
            return;
        }
        // Result 3 with type 1 announces that the upload has started.
        event.result = 3;
    	event.type = 1;
    	event.operationType = 2;
    	EventBus.getDefault().post(event);
        String strDirctory = getPhoneSettingDirctory(context);
        if(strDirctory != null) {
            File root = new File(strDirctory);
            // 过滤掉已经生成的zip压缩包,避免遍历多余文件
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname == null) {
                        return true;
                    } else {
                        // Matching is by substring on the full path, so any entry whose path
                        // contains "phone_setting.zip" is left out of the archive.
                        return !pathname.getAbsolutePath().contains("phone_setting.zip");
                    }
                }
            };
            // Only the top level of the folder is listed; AntZip receives these files and folders
            // as they are.
            File[] sourceArray = root.listFiles(filter);
            if(sourceArray != null && sourceArray.length > 0) {
                AntZip antZip = new AntZip();
                String strZipFileName = getZipFileName(context);
                // The archive is written into the same folder it zips, which is why the filter
                // above skips it.
                antZip.doZip(sourceArray, strZipFileName);
                File zipFile = new File(strZipFileName);
                final DecimalFormat df = new DecimalFormat("###.##");
                // Size in megabytes with up to two decimals, posted with type 2; for example,
                // 1572864 bytes / 1048576 = 1.5 gives "1.5".
                event.fileSize = df.format(zipFile.length() * 1.0 / (1024 * 1024));
                event.type = 2;
	            event.operationType = 2;
	            EventBus.getDefault().post(event);
	            // This cancel check runs after zipping and before any network client is built; the
	            // archive stays on disk on this path.
	            if(isCancel) {
		            event.result = -1;
		        	event.type = 1;
		        	event.operationType = 2;
		        	EventBus.getDefault().post(event);
		        	return;
		        }
                // Credentials come from the "userinfo" preferences; missing values become empty
                // strings and are passed on unchanged.
                UserInfoPreferences pre = new UserInfoPreferences(context, "userinfo");
                String sessionId = pre.getString("sessionId", "");
                String userName = pre.getString("serverId", "");
                // Produces "ZalreLor/<app version>(Android <release>;<model>;<device
                // id>;<fingerprint>)".
                StringBuffer cfsTag = new StringBuffer();
		        cfsTag.append("ZalreLor")
		        .append("/")
		        .append(ApkInfoUtil.getAppVersion(context))
		        .append("(")
		        .append("Android " + Build.VERSION.RELEASE)
		        .append(";")
		        .append(Build.MODEL)
		        .append(";")
		        .append(DeviceInfoUtil.getDeviceId(context))
		        .append(";")
		        .append(Build.FINGERPRINT)
		        .append(")");
                // A fresh client is stored in the field so that shutdown can reach the transfer in
                // progress.
                cfsClient = new CfsClient(userName, sessionId, "tset");
                cfsClient.setContext(context);
                cfsClient.setTag(cfsTag.toString());
		        cfsClient.setLocalDir(PathUtil.getFilePath(context,""));
		        cfsClient.setLogFileName("cfslog");
			    cfsClient.initLogInstance(3);
			    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", userName));
				ProgressListener listener = new ProgressListener() {
					public void transferred(long num, long totalSize) {
						if(totalSize != 0) {
						   event.dataType = "";
						   // Whole-number percentage; for example, 512 of 2048 bytes gives 25.
						   // Calls with totalSize 0 are skipped, which keeps the division defined.
						   event.progress = (int) (num * 100.0 / totalSize);
						   event.result = 2;
						   event.type = 0;
						   event.operationType = 2;
						   EventBus.getDefault().post(event);
						}
					}
                };
		        cfsClient.setListener(listener);
                // The "uid" parameter sent with the upload carries the serverId value.
                cfsClient.initUploadFile(strZipFileName,params,true);
                try {
                   // Any throwable from here through the cleanup, including from parsing the
                   // result or from the server post, is handled by the catch below.
                   String resResultString = cfsClient.uploadFile();
                   // 解析返回结果
                   CfsUploadResult resUpload = new CfsUploadResult(resResultString);
                   SetItem items = new SetItem();
                   String deviceId = DeviceInfoUtil.getDeviceId(context);

                   items.setDeviceID(deviceId);
                   // The device type is left unset when the build model is empty.
                   if(!TextUtils.isEmpty(Build.MODEL))
                       items.setDeviceType(Build.MODEL);

                   // The md5 and path from the upload result become the backup record's
                   // verification code and file id.
                   items.setVerificationcode(resUpload.getMd5());

                   items.setFileid(resUpload.getPath());

                   // Milliseconds since the epoch, stored as text.
                   items.setDate(System.currentTimeMillis() + "");

                    // The final success or failure of the upload is posted by postDataAfterUpload;
                    // this method posts nothing more on this path.
                    new PhoneSettingServer().postDataAfterUpload(context, items);
                    // 删除已经压缩好的文件
                    File[] fileArray = root.listFiles();
                    for (File file : fileArray) {
                        deleteFile(file);
                    }
                    if (zipFile != null && zipFile.exists()) {
                        deleteFile(zipFile);
                    }
                    return;
                } catch (Throwable e) {
		            // 删除已经压缩好的文件
                    for (File file : sourceArray) {
                        deleteFile(file);
                    }
                    if (zipFile != null && zipFile.exists()) {
                        deleteFile(zipFile);
                    }
                    // isCancel tells a cancelled upload (-1) apart from a failure (0); both paths
                    // end the method.
                    if(isCancel) {
			            event.result = -1;
			        	event.type = 1;
			        	event.operationType = 2;
			        	EventBus.getDefault().post(event);
			        	return;
			        }
		            event.result = 0;
		        	event.type = 1;
		        	event.operationType = 2;
		        	EventBus.getDefault().post(event);
                    return;
                }
            } else {
            	// An empty or unreadable folder is reported as a failure.
            	Log.error(TAG, "phoneSetting uploadFile no files");
            	event.result = 0;
			    event.type = 1;
			    event.operationType = 2;
			    EventBus.getDefault().post(event);
            }
        } else {
        	event.result = 0;
			event.type = 1;
			event.operationType = 2;
			EventBus.getDefault().post(event);
        }
    }

    /**
     * 【功能】：下载恢复文件.
     * @param context 上下文变量
     * @param fileURL 文件下载路径
     */
    public void downloadFile(final Context context, final String fileURL) {
        // Cleared for each run, as in uploadFile.
        this.isCancel = false;
        final PhoneSettingEvent event = new PhoneSettingEvent();
        if (!NetworkInfoUtil.isAvalible(context)) {
        	event.result = 0;
        	event.type = 1;
        	event.operationType = 3;
        	EventBus.getDefault().post(event);
        	return;
        }
        // Result 3 with type 1 announces that the download has started.
        event.result = 3;
        event.type = 1;
        event.operationType = 3;
        EventBus.getDefault().post(event);
        String strDirctory = getPhoneSettingDirctory(context);
        // Arms the one-time size report made inside the progress listener.
        isFirst = true;
        if (strDirctory != null) {
            // 删除原来文件目录下的所有文件
            File[] listFile = new File(strDirctory).listFiles();
            if (listFile != null && listFile.length > 0) {
                for (File file : listFile) {
                    deleteFile(file);
                }
            }
            // The download is saved under the same archive path that the upload uses.
            String strZipFileName = getZipFileName(context);
            StringBuffer cfsTag = new StringBuffer();
            cfsTag.append("ZalreLor")
                    .append("/")
                    .append(ApkInfoUtil.getAppVersion(context))
                    .append("(")
                    .append("Android " + Build.VERSION.RELEASE)
                    .append(";")
                    .append(Build.MODEL)
                    .append(";")
                    .append(DeviceInfoUtil.getDeviceId(context))
                    .append(";")
                    .append(Build.FINGERPRINT)
                    .append(")");
            UserInfoPreferences pre = new UserInfoPreferences(context, "userinfo");
                    String sessionId = pre.getString("sessionId", "");
                    String userName = pre.getString("serverId", "");
            cfsClient = new CfsClient(userName,sessionId,"tset");
            cfsClient.setContext(context);
            cfsClient.setTag(cfsTag.toString());
            cfsClient.setLocalDir(PathUtil.getFilePath(context,""));
            cfsClient.setLogFileName("cfslog");
            cfsClient.initLogInstance(3);
            ProgressListener listener = new ProgressListener() {
                @Override
                public void transferred(long num, long totalSize) {
                    // Calls with no known total are ignored, which also keeps the percentage
                    // division defined.
                    if(totalSize <= 0) {
                        return;
                    }
                    event.result = 2;
                    event.type = 0;
                    event.progress = (int) (num * 100.0 / totalSize);
                    event.dataType = "";
                    event.operationType = 3;
                    EventBus.getDefault().post(event);
                    // On the first progress call the total is also posted as megabytes with type
                    // 2, in the same "###.##" format as upload; for example, 3145728 bytes gives
                    // "3".
                    if(isFirst) {
                       isFirst = false;
                       event.result = 2;
		               event.type = 2;
                       final DecimalFormat df = new DecimalFormat("###.##");
                       event.fileSize = df.format(totalSize * 1.0 / (1024 * 1024));
                       event.operationType = 3;
                       EventBus.getDefault().post(event);
                    }
                }
            };
            // If a cancel arrives before this point, no download is started and -1 is posted.
            if(isCancel) {
	            event.result = -1;
	            event.type = 1;
	            event.operationType = 3;
	            EventBus.getDefault().post(event);
	        } else {
            cfsClient.setListener(listener);
	            // Only return values 0 and -1 are handled; any other value leaves the method
	            // without a final event.
	            int result = cfsClient.downloadToFile(fileURL, strZipFileName);
	            if(result == 0) {
	                Log.error(TAG, "  download success!");
	                File downloadPath = new File(strDirctory);
	                FilenameFilter filenameFilter = new DownloadFileFilter();
	                // Every .zip file in the folder is processed, not only strZipFileName.
	                File[] sourceArray = downloadPath.listFiles(filenameFilter);
	                boolean unZipped = true;
	                if(sourceArray != null && sourceArray.length > 0) {
	                    AntZip antZip = new AntZip();
	                    for(File file: sourceArray) {
	                        // Each archive is checked before unpacking. One that fails the check
	                        // is not unpacked, is still deleted, and turns the final result to 0.
	                        if (isZipInsideDirectory(file, strDirctory)) {
	                            antZip.unZip(file, strDirctory);
	                        } else {
	                            Log.error(TAG, "  zip entry outside directory");
	                            unZipped = false;
	                        }
	                        deleteFile(file);
	                    }
	                }
	                // The result is 1 when every archive passed the check, otherwise 0; an empty
	                // listing also yields 1.
	                event.result = unZipped ? 1 : 0;
	                event.type = 1;
	                event.operationType = 3;
	                EventBus.getDefault().post(event);
	            }
	            // On failure, any archive files left in the folder are removed, and isCancel
	            // decides between -1 and 0.
	            if(result == -1) {
	                Log.error(TAG, "  download failed");
	                File downloadPath = new File(strDirctory);
	                FilenameFilter filenameFilter = new DownloadFileFilter();
	                File[] sourceArray = downloadPath.listFiles(filenameFilter);
	                if(sourceArray != null && sourceArray.length > 0) {
	                    for(File file: sourceArray) {
	                        deleteFile(file);
	                    }
	                }
	                if(isCancel) {
			            event.result = -1;
			            event.type = 1;
			            event.operationType = 3;
			            EventBus.getDefault().post(event);
			        } else {
			            event.result = 0;
			            event.type = 1;
			            event.operationType = 3;
			            EventBus.getDefault().post(event);
			        }
	            }
	        }
        }
    }

    /**
     * 删除文件以及其下的子文件。
     * @param file
     */
    public int deleteFile(File file) {
        // Returns 0 once a non-null file has been processed, and -1 for null or a thrown
        // exception; a false return from delete() does not change the result.
        int result = -1;
        try {
            if (file != null) {
                // For a directory with entries, each entry is removed (subfolders through
                // DelDirectory) and the directory itself is kept; a plain file or an empty
                // directory is deleted.
                File[] fileList = file.listFiles();
                if (fileList != null && fileList.length > 0) {
                    for (File tempFile : fileList) {
                        if (tempFile.isDirectory()) {
                            DelDirectory(tempFile);
                            tempFile.delete();
                        } else {
                            tempFile.delete();
                        }
                    }
                } else {
                    file.delete();
                }
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 【功能】： 拼装文件压缩路径,包括上层目录路径和压缩后的文件名
     * @param context 上下文变量
     * @return 文件压缩路径
     */
    private String getZipFileName(Context context) {
        // For example, the cache dir + "phone_setting" + separator + "phone_setting.zip", which
        // lands inside the folder from getPhoneSettingDirctory.
        return CDataDefine.getExternalCacheDir(context) + PHONE_SETTING + File.separator + PHONE_SETTING + STRING_ZIP_SUFFIX;
    }

    /**
     * 【功能】：检查压缩包内所有条目解压后是否都位于指定目录内
     * @param zip 压缩文件
     * @param directory 解压目录
     * @return 全部位于目录内返回true
     */
    private boolean isZipInsideDirectory(File zip, String directory) {
        ZipFile zipFile = null;
        try {
            // Canonical paths resolve ".." and symbolic links, so the comparison reflects where
            // each entry would really be written.
            String base = new File(directory).getCanonicalPath();
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String path = new File(directory, entries.nextElement().getName()).getCanonicalPath();
                // An entry "../x" under "/cache/phone_setting" resolves to "/cache/x" and is
                // rejected. Requiring base plus a separator also rejects a sibling such as
                // "/cache/phone_setting2/x", which a bare prefix test would accept.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    return false;
                }
            }
            // An archive with no entries passes.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable archive counts as outside the folder and is not unpacked.
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 【功能】：递归删除文件夹
     * @param file 文件
     */
    private void DelDirectory(File file) {
        // Works depth first: a subfolder's contents are removed before the subfolder itself. A
        // folder with entries is emptied, and the caller deletes the folder afterwards.
        File[] fileArray = file.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            for (File tempFile : fileArray) {
                if (tempFile.isDirectory()) {
                    DelDirectory(tempFile);
                    tempFile.delete();
                } else {
                    tempFile.delete();
                }
            }
        } else {
            file.delete();
        }
    }
}
