/*
 * Static helpers that pick a writable storage root from a fixed order of mount points (external
 * storage, the emulated data folder, external_sd, sdcard2, udisk), build download and thumbnail
 * paths under it, and name cached files by the MD5 of their server path. Free space is always
 * measured in KB by getAvailableSpace and compared with TEN_SPACE. getFileSavePath(Context) and
 * getThumbnailRootPath first read the "download_path" setting, and the former writes its chosen
 * folder back there. The static lists fileListMaps and resultList are shared between calls: image
 * scans append to fileListMaps until it is cleared, and getWantedFiles clears and refills
 * resultList, filtered by wantedType. Listing helpers can drop files whose path matches a local
 * path in the data manager's task list.
 */
package com.zalrelor.android.netdisk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {
	public static final String FLAG_SPLIT = "/";
	public static final String FLAG_DOT = ".";
	
	/**
	 * Thumbnail subfolders appended to a storage root: the first is used by getThumbnailPath, the
	 * second by getThumbnailPath2.
	 */
	public static final String PIC_THUMBNAIL_PATH_1 = "/.netdisk/.thumbnail/";
	public static final String PIC_THUMBNAIL_PATH_2 = "/.netdisk/.thumbnail2/";
	public static final String LOCAL_FOLDER_PATH = "/sdcard/我的相机/";
	public static final String DOWNLOAD_FILE_FORMAT = ".png";
	public static final String LOCAL_PATH_USIDK = "/udisk/";
	public static final String LOCAL_PATH_SD = "/mnt/sdcard/";
	public static final String LOCAL_PATH_SD2 = "/mnt/sdcard2/";
	public static final String LOCAL_PATH_EXTERNAL_SD = "/mnt/sdcard/external_sd/";
	public static final String LOCAL_PATH_STORAGE_EMULATED_SD = "/storage/emulated/0/Android/data/";
	public static final String DEFAULT_SAVE_FOLDER_NAME = "NetDisk";
	public static final String DOWNLOAD_DEFAULT_LOCAL_PATH = "/NetDisk";
	public static final String DOWNLOAD_LOCAL_FOLDER="/Android/data/NetDisk/";
	public static final String DOWNLOAD_DEFAULT_LOCAL_ABSOLUTE_PATH = "sdcard/Android/data/NetDisk/";
	public static final int THUMBNAIL_QUALITY = 100;
	public static final int THUMBNAIL_MAX_SIZE = 80;
	/**在SD卡上面查找空间容量，10M以下空间则肯定不允许进行操作*/
	private static final long TEN_SPACE = 10 * 1024;
	
	/**
	 * Mutable prefix that getRootServerPath swaps for the server folder; it starts as
	 * LOCAL_FOLDER_PATH.
	 */
	public static String localFolderPath = LOCAL_FOLDER_PATH;
	
	public static final String PATH_SD = "mnt/sdcard/";
	public static final String PATH_SD2 = "mnt/sdcard2/";
	public static final String PATH_EXTERNAL_SD = "mnt/sdcard/external_sd/";
	
	/**
	 * Filled by the recursive findImageFile; it is never cleared there, so results pile up across
	 * calls unless clearFileListMaps runs first.
	 */
	public static List<Map<String, Object>> fileListMaps = new ArrayList<Map<String,Object>>();
	public static ArrayList<File> resultList = new ArrayList<File>();
	/**
	 * Starts at -1, so the three-argument getFiles adds nothing until the synchronized
	 * getWantedFiles sets it to the requested type.
	 */
	public static int wantedType = -1;
	
	/**
	 * True only when external storage is mounted and has at least 10240 KB free; an unmounted card
	 * or a StatFs failure yields 0 and so false.
	 */
	public static boolean isSDExist(){
		return getSDCardAvailableSpace() >= TEN_SPACE;
	}
	
	/**
	 * Returns 0 when the state is not MEDIA_MOUNTED or no directory is reported.
	 */
	public static long getSDCardAvailableSpace(){
		long sdCardSpace = 0;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDirectory = Environment.getExternalStorageDirectory();
			if(sdCardDirectory != null){
				sdCardSpace = getAvailableSpace(sdCardDirectory.getPath());
				return sdCardSpace;
			}

		}
		return sdCardSpace;
	}

	/**
	 * 判断path路径是否存在且可用
	 * @param path
	 * @return
	 */
	public static boolean isPathAvailable(String path) {
		// All three checks must pass; a missing path fails exists() before StatFs is reached, and
		// a StatFs failure counts as 0 KB.
		File dir = new File(path);
		if(dir.exists() && dir.canWrite() && getAvailableSpace(path) >= TEN_SPACE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike isPathAvailable, this does not check free space.
	 */
	public static boolean canWriteUdisk(){
		File udisk = new File(LOCAL_PATH_USIDK);
		if(udisk.exists() && udisk.canWrite()){
			return true;
		}
		return false;
	}
	
	public static boolean canShareFile(){
		return isSDExist() || canWriteUdisk();
	}
	/**
	 * Tries the saved "download_path" if it is still usable; otherwise probes the mounts in order
	 * and appends "NetDisk", e.g. external root "/storage/emulated/0" gives
	 * "/storage/emulated/0/NetDisk". If nothing qualifies, "" is returned unchanged.
	 */
	public static String getFileSavePath(Context context){
		String filePath = "";
		String savePath = SharedPreferenceUtils.getSettingItemString(context, "download_path");
		if(!TextUtils.isEmpty(savePath) && isPathAvailable(savePath)){
			//在SharedPreference中获得的保存路径
			filePath = savePath;
		} else {
			//获取路径
			if(isSDExist()){
				filePath = Environment.getExternalStorageDirectory().getPath()+"/" + DEFAULT_SAVE_FOLDER_NAME;
			} else if(isPathAvailable(LOCAL_PATH_EXTERNAL_SD)) {
				filePath = LOCAL_PATH_EXTERNAL_SD + "/" + DEFAULT_SAVE_FOLDER_NAME;
			} else if(isPathAvailable(LOCAL_PATH_SD2)) {
				filePath = LOCAL_PATH_SD2 + "/" + DEFAULT_SAVE_FOLDER_NAME;
			} else if(canWriteUdisk()){
				filePath = LOCAL_PATH_USIDK + DEFAULT_SAVE_FOLDER_NAME;
			}
			//存放到SharedPreference中
			if(isPathAvailable(filePath)){
				File file = new File(filePath);
				if(file != null){
					SharedPreferenceUtils.setSettingItemString(context, "download_path", file.getAbsolutePath());
				}
			}
		}
		if (!TextUtils.isEmpty(filePath)) {
			File filePathFile = new File(filePath);
			if(!filePathFile.exists()) {
				try{
					filePathFile.mkdirs();
				} catch(Exception e){
					e.printStackTrace();
				}
			} 
			// If the folder still cannot be written after mkdirs, the context-free fallback is
			// used; that can also return "".
			if(!filePathFile.canWrite()){
				filePath = getFileSavePath();
			} else {
				try{
					// Removing ".nomedia" from the folder and its parent keeps the Android media
					// scanner from skipping downloaded files.
					File noMediaFile = new File(filePath, ".nomedia");
					if(noMediaFile.exists()){
						noMediaFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					File filePathFile2 = new File(filePath);
					File noMediaFile = new File(filePathFile2.getParent(), ".nomedia");
					if(noMediaFile.exists()){
						noMediaFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}
	
	/**
	 * 获取路径
	 * @param localPath:路径
	 * @param fileName: 文件名
	 * @return
	 */
	public static String getLocalPath(String localPath,String fileName){
		// Replaces everything after the last "/" with fileName, e.g. ("/a/b/old.png", "new.png")
		// gives "/a/b/new.png"; with no slash pos is -1, so the result is just fileName. A null
		// localPath is caught and returned as null.
		String path=localPath;
		try{
			int pos=localPath.lastIndexOf(FLAG_SPLIT);
			path=localPath.substring(0, pos+1);
			path=path+fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 用path所在的目录和localPath的文件名拼出本地文件路径
	 * @param localPath： 取其文件名的路径
	 * @param path：取其所在目录的路径
	 * @return
	 */
	public String getLocalFilePath(String localPath,String path){
		// Takes the name from localPath and the folder from path, e.g. ("/x/a.mp3", "/y/old")
		// gives "/y/a.mp3".
		String fileName = getFileName(localPath);		
		return getLocalPath(path, fileName);
	}
	
	/**
	 * 批量获取本地文件中的文件
	 * @param fileAbsolutePath： 文件存储目录 
	 * @return 文件列表
	 */
	public static List<Map<String, Object>> findImageFile(String fileAbsolutePath) {
		// Recurses into subfolders; the recursive return value is ignored because every level
		// appends to the same static list. Each match is a map with the single key "fname".
		File file = new File(fileAbsolutePath);
		File[] files = file.listFiles();
		if (null != files) {
			for (int i = 0; i < files.length; i++) {

				if (files[i].isDirectory()) { // 判断是文件还是文件夹
					findImageFile(files[i].getAbsolutePath()); // 获取文件绝对路径
				} else {
					Map<String, Object> fileMap = new HashMap<String, Object>();
					String filename = files[i].getAbsolutePath();
					String strFileName = filename;

					// A path with no dot gives -1 and is skipped. The extension is compared
					// ignoring case, so "/DCIM/a.JPG" matches ".jpg".
					if (strFileName.lastIndexOf(FLAG_DOT) <= 0) {
						continue;
					}

					String end = strFileName.substring(
							strFileName.lastIndexOf(FLAG_DOT),
							strFileName.length());
					if (end.equalsIgnoreCase(".jpg")
							|| end.equalsIgnoreCase(".jpeg")
							|| end.equalsIgnoreCase(".bmp")
							|| end.equalsIgnoreCase(".png")
							|| end.equalsIgnoreCase(".icon")) {
						fileMap.put("fname", files[i].getAbsolutePath());
						fileListMaps.add(fileMap);
					}
				}
			}
		}

		return fileListMaps;
	}
	
	/**
	 * Clears the shared list first, so the result holds only this folder tree.
	 */
	public static List<Map<String, Object>> getLocalImageFiles(String absolutePath){
		String strFolder = absolutePath;
		clearFileListMaps();
		return findImageFile(strFolder);
	}
	
	public static void clearFileListMaps(){
		if (!fileListMaps.isEmpty()) {
			fileListMaps.clear();
		}		
	}
	
	/**
	 * 进行递归删除
	 * @param filesOfPath
	 */
	public static void deleteFiles(File filesOfPath){
		// Only files are deleted; directories are recursed into but left in place, so an emptied
		// folder tree remains.
		if(filesOfPath == null){
			return;
		}
		if(filesOfPath.isDirectory()){
			File [] arrFiles = filesOfPath.listFiles();
			if(arrFiles != null){
				for(File file : arrFiles){
					deleteFiles(file);
				}
			}
		} else {
			if(filesOfPath.isFile()){
				try{
					filesOfPath.delete();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void deleteCachedFile(Context context, String serverPath){
		if (serverPath != null) {
			try {
				// Maps the server path to its local copy: the save folder plus the MD5-based name.
				// The call may also create the save folder and update the setting.
				String path = getFileSaveAbsulatePath(context, serverPath);
				if (path != null) {
					try {
						File file = new File(path);
						if (file != null && file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteCacheFiles(Context context, List<String> serverPath){
		try {
			if (serverPath != null) {
				for (String path : serverPath) {
					// Each path is tried separately, so one failure does not stop the rest of the
					// list.
					try {
						deleteCachedFile(context, path);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	public static boolean exist(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		File f = new File(filePath);
		return (f.exists());

	}

	public static boolean savePNGBackground(Bitmap bitmap, String path) {
		File file = new File(path);
		FileOutputStream out = null;
		try {
			if (file != null) {
				// An existing non-empty file is kept as is and reported as success, so a saved
				// thumbnail is never rewritten.
				if (file.exists() && file.length() > 0) {
					return true;
				}

				if (!TextUtils.isEmpty(file.getParent())) {
					File parentFileDir = new File(file.getParent());
					if (!parentFileDir.exists()) {
						try {
							parentFileDir.mkdirs();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			out = new FileOutputStream(file);
			// Returns false if compression fails; any exception, including one from a null bitmap,
			// is caught and also gives false. The finally block closes the stream on every path.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, THUMBNAIL_MAX_SIZE,
					out)) {
				out.flush();
				return true;
			} else {
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取文件夹存储的相册
	 * 
	 * @param context
	 * @return
	 */
	public static String getImageSavePath(Context context) {
		// First looks for images in the album named by the "zalrelor_netdisk_myphoto" resource.
		// If there are none, it queries four other camera album names and builds the folder from a
		// bucket name in that result. Returns the folder only if it exists, otherwise "".
		String ETS_USER_DEFAULT_SFOLDER_PATH = LOCAL_FOLDER_PATH;

		Cursor cursor = null;
		try {
			String[] STORE_IMAGES = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			StringBuffer whereClause = new StringBuffer();
			whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
					.append("=").append("'")
					.append(ResUtil.getStringByName(context, "zalrelor_netdisk_myphoto")).append("'");
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					STORE_IMAGES, whereClause.toString(), null,
					MediaStore.Images.Media._ID + " ASC");
			// On a hit, the folder is built from the resource's album name and a root chosen by
			// isSDExist, not from the DATA column of a row.
			if (cursor != null && cursor.getCount() > 0) {
				if (isSDExist()) {
					ETS_USER_DEFAULT_SFOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/" + ResUtil.getStringByName(context, "zalrelor_netdisk_myphoto") + "/";
				} else {
					ETS_USER_DEFAULT_SFOLDER_PATH = "/udisk/" + ResUtil.getStringByName(context, "zalrelor_netdisk_myphoto") + "/";
				}
			} else {
				// The first cursor is closed before the variable is reused, so the finally block
				// only has to close the second one.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				StringBuffer whereClause2 = new StringBuffer();
				whereClause2.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
						.append("=").append("'").append(ResUtil.getStringByName(context, "netdisk_camera")).append("'").append(" or ")
						.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
						.append("=").append("'").append(ResUtil.getStringByName(context, "netdisk_camera_2")).append("'").append(" or ")
						.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
						.append("=").append("'").append(ResUtil.getStringByName(context, "netdisk_photo")).append("'").append(" or ")
						.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
						.append("=").append("'").append(ResUtil.getStringByName(context, "netdisk_mycamera")).append("'");
				cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						STORE_IMAGES, whereClause2.toString(), null,
						MediaStore.Images.Media._ID + " ASC");
				if (cursor != null) {
					// Only the first row decides the folder, i.e. the matching image with the
					// lowest _ID; e.g. bucket "Camera" gives "<external root>/Camera/".
					if (cursor.moveToFirst()) {
						if (isSDExist()) {
							ETS_USER_DEFAULT_SFOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
									+ "/";
						} else {
							ETS_USER_DEFAULT_SFOLDER_PATH = "/udisk/"
									+ cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
									+ "/";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The folder is assembled from a root and a bucket name, so it is returned only if it
		// exists on disk; the default LOCAL_FOLDER_PATH is checked the same way.
		File filePathFile = new File(ETS_USER_DEFAULT_SFOLDER_PATH);
		if (filePathFile != null && filePathFile.exists()) {
			return ETS_USER_DEFAULT_SFOLDER_PATH;
		}
		return "";
	}

	/**
	 * Lists one level only, both files and folders; a path that is not a directory, or cannot be
	 * read, gives an empty list.
	 */
	public static ArrayList<String> getLocalFiles(String filePath){
		ArrayList<String> absolutePathes = new ArrayList<String>();
		File f = new File(filePath);
		if(f.isDirectory()){
			File files [] = f.listFiles(new AllFilesFilter());
			if(files == null){
				return absolutePathes;
			}
			for(File file : files){
				absolutePathes.add(file.getAbsolutePath());
			}
		}
		return absolutePathes;
	}
	
	/**
	 * "/a/b.txt" gives "/a"; "/" is returned as itself; an empty input gives "". A name with no
	 * parent gives null from getParent.
	 */
	public static String getParentPath(String serverPath){
		String parentPath = "";
		if(TextUtils.isEmpty(serverPath)){
			return parentPath;
		}
		if(serverPath.equals(FileUtils.FLAG_SPLIT)){
			return serverPath;
		}
		File file = new File(serverPath);
		if(file != null){
			parentPath = file.getParent();
		}
		return parentPath;
	}
	
	/**
	 * The mounts are tried in a fixed order and "" is returned if none qualifies; folders are
	 * created only for the external storage and udisk branches. Example:
	 * "/storage/emulated/0/Android/data/NetDisk/".
	 */
	public static String getFileSavePath(){
		String filePath = "";
		if(isSDExist()){
			filePath = Environment.getExternalStorageDirectory().getPath()+DOWNLOAD_LOCAL_FOLDER;
			File filePathFile = new File(filePath);
			if(!filePathFile.exists()){
				try{
					filePathFile.mkdirs();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		} else if(isPathAvailable(LOCAL_PATH_STORAGE_EMULATED_SD)){
			filePath = LOCAL_PATH_STORAGE_EMULATED_SD + DOWNLOAD_DEFAULT_LOCAL_PATH;
		} else if(isPathAvailable(LOCAL_PATH_EXTERNAL_SD)) {
			filePath = LOCAL_PATH_EXTERNAL_SD + DOWNLOAD_DEFAULT_LOCAL_PATH;
		} else if(isPathAvailable(LOCAL_PATH_SD2)) {
			filePath = LOCAL_PATH_SD2 + DOWNLOAD_DEFAULT_LOCAL_PATH;
		} else if(canWriteUdisk()){
			filePath = LOCAL_PATH_USIDK+DOWNLOAD_LOCAL_FOLDER;
			File filePathFile = new File(filePath);
			if(!filePathFile.exists()){
				try{
					filePathFile.mkdirs();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		} 
		return filePath;
	}
	
	public static String getFileSaveAbsulatePath(String fileName){
		String savePath = getFileSavePath();
		// Adds a separator only when the folder lacks one, e.g. ".../NetDisk/" plus the 32 hex
		// chars and ".mp3".
		return savePath+(savePath.endsWith(FLAG_SPLIT) ? "" : FLAG_SPLIT)+getFileName2(fileName);
	}
	
	public static String getFileSaveAbsulatePath(Context context, String fileName){
		return getFileSavePath(context)+"/"+getFileName2(fileName);
	}
	
	public static String getFileSaveAbsulatePathWithoutMd5(Context context, String fileName){
		// Uses the plain last segment, so unlike getFileSaveAbsulatePath two server paths with the
		// same file name map to one local path.
		return getFileSavePath(context)+"/"+getFileName(fileName);
	}
		
	/**
	 * Returns "" unless the path contains localFolderPath; every occurrence of that prefix is
	 * replaced with the fixed server folder, e.g. "/sdcard/我的相机/a.jpg" becomes the server folder
	 * plus "a.jpg".
	 */
	public static String getRootServerPath(String localAbsulatePath){
		String serverPath = "";
		if(!TextUtils.isEmpty(localAbsulatePath)){
			if(localAbsulatePath.contains(localFolderPath)){
				return localAbsulatePath.replace(localFolderPath, "/apps/酷云/");
			}			
		}
		return serverPath;
	}
	
	/**
	 * Last path segment, e.g. "/a/b.txt" gives "b.txt"; empty or null input gives "".
	 */
	public static String getFileName(String filePath){
		String fileName = "";
		if(TextUtils.isEmpty(filePath)){
			return fileName;
		}
		File file = new File(filePath);
		if(file != null){
			fileName = file.getName();
		}
		return fileName;
	}

	/**
	 * Hashes the whole string and keeps the text after its last dot, e.g. "/music/a.mp3" gives 32
	 * hex chars plus ".mp3", so the same server path always maps to the same cache name.
	 */
	public static String getFileName2(String fileName) {
		String name = "";
		if (TextUtils.isEmpty(fileName)) {
			return name;
		}
		name = generator(fileName);
		if (!TextUtils.isEmpty(name)) {
			// 得到的md5字符串
			if (fileName.contains(".")) {
				name += fileName.substring(fileName.lastIndexOf("."));
			}
		} else {
			// 没有得到md5字符串
			File file = new File(fileName);
			if (file != null) {
				name = file.getName();
			}
		}
		return name;
	}

	/**
	 * 生成32位md5码
	 */
	public static String generator(String fileName) {
		// Uses the platform default charset for the bytes, so the digest depends on it. If MD5 is
		// unavailable, the decimal hashCode is used instead, which can be negative, e.g. "-123".
		String markCode = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = fileName.getBytes();
			md5.update(bytes);
			markCode = bytesToHexString(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			markCode = String.valueOf(fileName.hashCode());
		} catch (Exception e) {
			markCode = String.valueOf(fileName.hashCode());
		}
		return markCode;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF reads the byte as unsigned (-1 gives "ff"), and a single digit is
			// padded (10 gives "0a"), so 16 bytes always make 32 chars.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	/**
	 * 检测是否可以存储在SD卡上
	 * @return String
	 */
	public static String checkSavePath(Context context){
		// Same probe order as getFileSavePath() but returns the bare root; the context argument is
		// not read.
		String filePath = "";
		if(isSDExist()){
			filePath = Environment.getExternalStorageDirectory().getPath();
		} else if(isPathAvailable(LOCAL_PATH_STORAGE_EMULATED_SD)){
			filePath = LOCAL_PATH_STORAGE_EMULATED_SD;
		} else if(isPathAvailable(LOCAL_PATH_EXTERNAL_SD)) {
			filePath = LOCAL_PATH_EXTERNAL_SD;
		} else if(isPathAvailable(LOCAL_PATH_SD2)) {
			filePath = LOCAL_PATH_SD2;
		} else if(canWriteUdisk()){
			filePath = LOCAL_PATH_USIDK;
		} 
		return filePath;
	}
	/**
	 * 检测是否可以存储在SD卡上
	 * @return String
	 */
	public static String checkSavePath(){
		String filePath = "";
		if(isSDExist()){
			filePath = Environment.getExternalStorageDirectory().getPath();
		} else if(isPathAvailable(LOCAL_PATH_STORAGE_EMULATED_SD)){
			filePath = LOCAL_PATH_STORAGE_EMULATED_SD;
		} else if(isPathAvailable(LOCAL_PATH_EXTERNAL_SD)) {
			filePath = LOCAL_PATH_EXTERNAL_SD;
		} else if(isPathAvailable(LOCAL_PATH_SD2)) {
			filePath = LOCAL_PATH_SD2;
		} else if(canWriteUdisk()){
			filePath = LOCAL_PATH_USIDK;
		}
		return filePath;
	}
	
	/**
	 * Returns 0 for external storage, 1 for a writable udisk (no free-space check), or -1 if
	 * neither is usable.
	 */
	public static int canTempFile(){
		int storage = -1;
		if(isSDExist()){
			storage = 0;
		} else {
			File udisk = new File(LOCAL_PATH_USIDK);
			if(udisk.exists() && udisk.canWrite()){
				storage = 1;
			}
		}
		return storage;
	}
	
	/**
	 * 计算指定路径上的剩余空间（单位KB）
	 * 
	 */
	private static long getAvailableSpace(String path) {
		// Result in KB: 4096-byte blocks × 2560 free blocks = 10,485,760 bytes / 1024 = 10240 KB,
		// exactly the TEN_SPACE threshold. Both factors are long, so the product does not overflow
		// int; any StatFs failure, e.g. a missing path, gives 0.
		long blockSize = 0;
		long availableBlocks = 0;
		long space = 0;
		try {
			StatFs stat = new StatFs(path);
			// 获取区块的大小
			blockSize = stat.getBlockSize();
			// 获取可用区块数
			availableBlocks = stat.getAvailableBlocks();
			space = (blockSize * availableBlocks)/1024;
		} catch (Exception e) {
			space = 0;
		}
		return space;
	}
	
	/**
	 * Root from checkSavePath plus the subfolder, e.g. "/storage/emulated/0/.netdisk/.thumbnail/";
	 * "" if there is no usable root.
	 */
	public static String getThumbnail1(){
		String rootPath = checkSavePath();
		if(TextUtils.isEmpty(rootPath)){
			return "";
		}
		return rootPath + PIC_THUMBNAIL_PATH_1;
	}
	
	public static String getThumbnail2(){
		String rootPath = checkSavePath();
		if(TextUtils.isEmpty(rootPath)){
			return "";
		}
		return rootPath + PIC_THUMBNAIL_PATH_2;
	}
	/**
	 * 取出指定路径下的缩略图保存的路径
	 * @param context
	 * @return
	 */
	public static String getThumbnailRootPath(Context context){
		// Without a saved path, falls back to checkSavePath(). Otherwise the root is picked by
		// prefix, and order matters: "/mnt/sdcard/" is also a prefix of an external_sd path, so
		// such a path takes the first branch whenever isSDExist is true. An unmatched path falls
		// to udisk without any check.
		String pathSharedPreferences = SharedPreferenceUtils.getSettingItemString(context, "download_path");
		String rootPath = "";
		if(TextUtils.isEmpty(pathSharedPreferences)){
			rootPath = checkSavePath();
			if(TextUtils.isEmpty(rootPath)){
				return "";
			}
		} else {
			if(pathSharedPreferences.startsWith(LOCAL_PATH_SD) && isSDExist()){
				rootPath = Environment.getExternalStorageDirectory().getPath();
			} else if (pathSharedPreferences.startsWith(LOCAL_PATH_STORAGE_EMULATED_SD) && isSDExist()){
				rootPath = LOCAL_PATH_STORAGE_EMULATED_SD;
			} else if (pathSharedPreferences.startsWith(LOCAL_PATH_EXTERNAL_SD) && isPathAvailable(LOCAL_PATH_EXTERNAL_SD)){
				rootPath = LOCAL_PATH_EXTERNAL_SD;
			} else if (pathSharedPreferences.startsWith(LOCAL_PATH_SD2) && isPathAvailable(LOCAL_PATH_SD2)){
				rootPath = LOCAL_PATH_SD2;
			} else {
				rootPath = LOCAL_PATH_USIDK;
			}
		}
		if(TextUtils.isEmpty(rootPath)){
			return "";
		}
		return rootPath;
	}
	public static String getThumbnail1(Context context){
		String rootPath = getThumbnailRootPath(context);
		if(TextUtils.isEmpty(rootPath)){
			return "";
		}
		return rootPath + PIC_THUMBNAIL_PATH_1;
	}
	
	public static String getThumbnail2(Context context){
		String rootPath = getThumbnailRootPath(context);
		if(TextUtils.isEmpty(rootPath)){
			return "";
		}
		return rootPath + PIC_THUMBNAIL_PATH_2;
	}
	
	/**
	 * Appends the key with no lookup; with no usable root, the result is the bare key.
	 */
	public static String getThumbnailPath(String thumhnailKey){
		String thumbPath = getThumbnail1();
		return thumbPath + thumhnailKey;
	}
	
	public static String getThumbnailPath(Context context, String thumhnailKey){
		String thumbPath = "";
		// An empty stored thumbnail name returns "" instead of a path under the thumbnail folder.
		String key = NetDiskDataManager.getInstance().getImageThumbMd5(context, thumhnailKey);
		if(TextUtils.isEmpty(key)){
			return thumbPath;
		}
		thumbPath = getThumbnail1(context);
		return thumbPath + key;
	}
	
	/**
	 * Falls back to the hashed key, then to the plain name. Unlike getThumbnailPath, it uses the
	 * context-free root; with no storage there, the app's own cache folder.
	 */
	public static String getThumbnailPath2(Context context, String thumhnailKey){
		String thumbPath = "";
		String key = NetDiskDataManager.getInstance().getImageThumbMd5(context, thumhnailKey);
		if(TextUtils.isEmpty(key)){
			key = getFileName2(thumhnailKey);
			if(TextUtils.isEmpty(key)){
				key = getFileName(thumhnailKey);
			}
		}
		if(TextUtils.isEmpty(key)){
			return thumbPath;
		}
		thumbPath = getThumbnail2();
		if(TextUtils.isEmpty(thumbPath)){
			// Falls back to the app cache folder, so a path is built even when no storage root is
			// usable.
			thumbPath = context.getCacheDir().getPath() + PIC_THUMBNAIL_PATH_2;
		}
		return thumbPath + key;
	}
	
	@Deprecated
	public static List<File> getWantedFiles(int type){
		resultList.clear();
		String check [] = null;
		switch(type){
		case 2:{
			check = FileType.Mine_Table_Audio;
			break;
		}
		case 4:{
			check = FileType.Mine_Table_Doc;
			break;
		}
		case 3:{
			check = FileType.Mine_Table_Video;
			break;
		}
		default: {
			break;
		}
		}
		if(isPathAvailable(LOCAL_PATH_SD2)){
			File file_array[] = new File(LOCAL_PATH_SD2).listFiles();
			if(check != null){
				getFiles(file_array, check);
			}
		}
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file_array[] = Environment.getExternalStorageDirectory().listFiles();
			if(check != null){
				getFiles(file_array, check);
			}	
		}
		
		if(canWriteUdisk()){
			File file_array[] = new File(LOCAL_PATH_USIDK).listFiles();
			if(check != null){
				getFiles(file_array, check);
			}
		}
		
		return resultList;
	}
	
	/**
	 * Synchronized on the class, because resultList and wantedType are static. wantedType is set
	 * first so the three-argument getFiles accepts matches. The roots are scanned in order:
	 * sdcard2, external storage, udisk.
	 */
	public static synchronized List<File> getWantedFiles(Context context, int type){
		resultList.clear();
		wantedType = type;
		String check [] = null;
		switch(type){
		case 2:{
			check = FileType.Mine_Table_Audio;
			break;
		}
		case 4:{
			check = FileType.Mine_Table_Doc;
			break;
		}
		case 3:{
			check = FileType.Mine_Table_Video;
			break;
		}
		default: {
			break;
		}
		}
		if(isPathAvailable(LOCAL_PATH_SD2)){
			File file_array[] = new File(LOCAL_PATH_SD2).listFiles();
			if(check != null){
				getFiles(file_array, check, type);
			}
		}
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file_array[] = Environment.getExternalStorageDirectory().listFiles();
			if(check != null){
				getFiles(file_array, check, type);
			}	
		}
		
		if(canWriteUdisk()){
			File file_array[] = new File(LOCAL_PATH_USIDK).listFiles();
			if(check != null){
				getFiles(file_array, check, type);
			}
		}
		try
		{
			NetDiskDataManager dataManager = NetDiskDataManager.getInstance();
			NetOperationImpl.getInstance();
			List<DownloadListFileInfoBean> localFileBeans = dataManager.getTasks(context, 1);
			// Matches are collected first and removed afterwards, because removing from resultList
			// while looping over it would throw ConcurrentModificationException.
			ArrayList<File> removeFileArrays = new ArrayList<File>();
			for(File file : resultList)
			{
				for(DownloadListFileInfoBean downloadfileBean: localFileBeans)
				{
					try
					{
						// A file is dropped when its path matches a task's local path in the list
						// returned by getTasks(context, 1); a failure on one task is caught and
						// the rest are still checked.
						if(compare2Path(downloadfileBean.getLocalPath(), file.getPath()))
						{
							//删除重复的文件
							removeFileArrays.add(file);
						}
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
			
			for(File removeFile : removeFileArrays)
			{
				resultList.remove(removeFile);
			}
			
			
		}
		catch(Exception e1){
			e1.printStackTrace();			
		}
		return resultList;
	}
	
	    /**
	     * 比较两个本地路径是否相同
	     * @param path1
	     * @param path2
	     * @return 相同返回true， 不同返回false
	     */
	    public static boolean compare2Path(String path1, String path2)
		{
			// Compares the normalized paths ignoring case, e.g. "/mnt/sdcard/a.mp3" equals
			// "/MNT/sdcard/a.mp3". An empty first path is never equal to anything.
			String rootPath1 = getCommonPath(path1);
			String rootPath2 = getCommonPath(path2);
			if(TextUtils.isEmpty(rootPath1) || !rootPath1.equalsIgnoreCase(rootPath2))
			{
				return false;
			}
			return true;
		}
		
		public static String getCommonPath(String rootPath)
		{
			// File.getPath collapses repeated and trailing separators, e.g. "/mnt//sdcard/"
			// becomes "/mnt/sdcard"; any leading backslashes are then stripped.
			File file = new File(rootPath);
			String path  = file.getPath();
			
		    while (path.startsWith("\\")) 
		    {
		        path = path.substring(1);
		    }
		    return path;
		}
	
	@Deprecated
	private static void getFiles(File [] files, String[] check){
		if(check == null || files == null){
			return;
		}
		for(File file : files){
			if(file.isDirectory()){
				getFiles(file.listFiles(), check);
				continue;
			}
			String txt = file.getName();
			for(String ending : check){
				if(TextUtils.isEmpty(ending)){
					continue;
				}
				// getFileEnding keeps the dot, so an entry in check matches only if it includes
				// the dot, e.g. ".mp3".
				if(getFileEnding(txt).equalsIgnoreCase(ending)){
					resultList.add(file);
				}
			}
		}
	}
	private static void getFiles(File [] files, String[] check, int type){
		if(check == null || files == null){
			return;
		}
		for(File file : files){
			if(file.isDirectory()){
				getFiles(file.listFiles(), check, type);
				continue;
			}
			String txt = file.getName();
			for(String ending : check){
				if(TextUtils.isEmpty(ending)){
					continue;
				}
				// A file is added only while wantedType equals type and is positive, so a call
				// made before getWantedFiles(Context, int) has set wantedType collects nothing.
				if(getFileEnding(txt).equalsIgnoreCase(ending) 
						&& wantedType > 0
						&& wantedType == type){
					resultList.add(file);
				}
			}
		}
	}
	
	/**
	 * Text from the last dot, including the dot, e.g. "a.tar.gz" gives ".gz"; no dot gives "".
	 */
	public static String getFileEnding(String txt){
		String withEnding = "";
		if(TextUtils.isEmpty(txt) || !txt.contains(".")){
			return withEnding;
		}
		if(txt.contains(".")){
			withEnding = txt.substring(txt.lastIndexOf("."));
		}
		return withEnding;
	}
	
	/**
	 * One level, no filter; an empty path lists the root from checkSavePath(), and an unreadable
	 * folder gives an empty list.
	 */
	public static List<File> getCurrentFiles(String path){
		List<File> filesList = new ArrayList<File>();
		if(TextUtils.isEmpty(path)){
			path = checkSavePath();
			if(TextUtils.isEmpty(path)){
				return filesList;
			}
			File arrayFiles [] = new File(path).listFiles();
			if(arrayFiles != null && arrayFiles.length > 0){
				for (File file : arrayFiles) {
					filesList.add(file);
				}
			}
			return filesList;
		}
		File arrayFiles [] = new File(path).listFiles();
		if(arrayFiles != null){
			for (File file : arrayFiles) {
				filesList.add(file);
			}
		}
		return filesList;
	}
	
	public static List<File> getCurrentFiles(Context context, String path)
	{
		List<File> filesList = new ArrayList<File>();
		if(TextUtils.isEmpty(path))
		{
			// Unlike the one-argument overload, there is no early return, so an empty root still
			// passes an empty list through the task filter below.
			path = checkSavePath();
			if(!TextUtils.isEmpty(path))
			{
				File arrayFiles [] = new File(path).listFiles();
				if(arrayFiles != null && arrayFiles.length > 0)
				{
					for (File file : arrayFiles)
					{
						filesList.add(file);
					}
				}
			}
		}
		else
		{
			File arrayFiles [] = new File(path).listFiles();
			if(arrayFiles != null)
			{
				for (File file : arrayFiles) {
					filesList.add(file);
				}
			}
		}
		
		try
		{
			NetDiskDataManager dataManager = NetDiskDataManager.getInstance();
			NetOperationImpl.getInstance();
			List<DownloadListFileInfoBean> localFileBeans = dataManager.getTasks(context, 1);
			ArrayList<File> removeFileArrays = new ArrayList<File>();
			for(File file : filesList)
			{
				for(DownloadListFileInfoBean downloadfileBean: localFileBeans)
				{
					try
					{
						if(compare2Path(downloadfileBean.getLocalPath(), file.getPath()))
						{
							//删除重复的文件
							removeFileArrays.add(file);
						}
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
			
			for(File removeFile : removeFileArrays)
			{
				filesList.remove(removeFile);
			}
			
			
		}
		catch(Exception e1){
			e1.printStackTrace();			
		}
		
		return filesList;
	}
	
	
	public static List<File> getCurrentFolders(String path){
		List<File> filesList = new ArrayList<File>();
		// The directory filter is applied only to an explicit path; the fallback root listing uses
		// unfiltered listFiles().
		FileFilter filter = new DirectoryFilter();
		if(TextUtils.isEmpty(path)){
			path = checkSavePath();
			if(TextUtils.isEmpty(path)){
				return filesList;
			}
			File arrayFiles [] = new File(path).listFiles();
			if(arrayFiles != null && arrayFiles.length > 0){
				for (File file : arrayFiles) {
					filesList.add(file);
				}
			}
			return filesList;
		}
		File arrayFiles [] = new File(path).listFiles(filter);
		if(arrayFiles != null){
			for (File file : arrayFiles) {
				filesList.add(file);
			}
		}
		return filesList;
	}
	
	/**
	 * Holds the name from the last renameFilename call that found a free name.
	 */
	public static String renameString = "";
	public static final String RENAME_ATTACH_STRING = "(1)";
	/**
	 * 判断重名处理
	 * @param filePath
	 * @return
	 */
	public static String renameFilename(String filePath){
		if(TextUtils.isEmpty(filePath)){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if(getFileName(filePath).contains(".")){
			sb.append(filePath.substring(0, filePath.lastIndexOf(".")));
			sb.append(RENAME_ATTACH_STRING);
			sb.append(filePath.substring(filePath.lastIndexOf(".")));
		} else {
			sb.append(filePath);
			sb.append(RENAME_ATTACH_STRING);
		}
		File renameFile = new File(sb.toString());
		if (renameFile != null && renameFile.exists()) {
			return renameFilename(sb.toString());
		} else {
			renameString = sb.toString();
			return sb.toString();
		}
	}
	/**
	 * 判断网盘重名处理
	 * @param filePath
	 * @return
	 */
	public static String renameServerPath(String filePath){
		if(TextUtils.isEmpty(filePath)){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if(getFileName(filePath).contains(".")){
			sb.append(filePath.substring(0, filePath.lastIndexOf(".")));
			sb.append(RENAME_ATTACH_STRING);
			sb.append(filePath.substring(filePath.lastIndexOf(".")));
		} else {
			sb.append(filePath);
			sb.append(RENAME_ATTACH_STRING);
		}
		return sb.toString();
	}
	
	/**
	 * Same rule with the given index: ("/x/photos", 2) gives "/x/photos(2)" and ("/x/v1.0", 3)
	 * gives "/x/v1(3).0".
	 */
	public static String renameServerFolderPath(String filePath, int folderIndex){
		StringBuffer sb = new StringBuffer();
		if(getFileName(filePath).contains(".")){
			sb.append(filePath.substring(0, filePath.lastIndexOf(".")));
			sb.append("(").append(folderIndex).append(")");
			sb.append(filePath.substring(filePath.lastIndexOf(".")));
		} else {
			sb.append(filePath);
			sb.append("(").append(folderIndex).append(")");
		}
		return sb.toString();
	}
	
	public static String getDisplayPath(Context context, String currentPath){
		StringBuilder sb = new StringBuilder();
		sb.append(FileUtils.getNormalPath(currentPath));
		if(!TextUtils.isEmpty(currentPath)){
			// Swaps a leading storage prefix for a localized label, e.g. "/udisk/NetDisk" becomes
			// "/" + label + "/NetDisk". A null path gives "" through getNormalPath.
			if(currentPath.startsWith(SystemUtils.SDCARD_PATH)) {
				sb.replace(sb.indexOf(SystemUtils.SDCARD_PATH), SystemUtils.SDCARD_PATH.length(), "/" + ResUtil.getStringByName(context, "zalrelor_netdisk_textview_sd_card"));
			} else if(currentPath.startsWith("/udisk")) {
				sb.replace(sb.indexOf("/udisk"), "/udisk".length(), "/" + ResUtil.getStringByName(context, "zalrelor_netdisk_textview_udisk"));
			}
		}
		return sb.toString();
	}
	
	public static String getNormalPath(String path){
		String curentPath = "";
		try{
			// A null path is caught and gives "".
			File file = new File(path);
			curentPath = file.getPath();
		} catch(Exception e){
		}
		return curentPath;
	}
	
	/**
	 * 根据路径判断文件是否存在，同时文件大小 > 0
	 * @param absortePath
	 * @return
	 */
	public static boolean isFileExist(String absortePath) {
		boolean exists = false;
		if (!TextUtils.isEmpty(absortePath)) {
			File file = new File(absortePath);
			// A zero-byte file counts as missing here, unlike in exist().
			if (file != null && file.exists() && file.length() > 0) {
				exists = true;
			}
		}
		return exists;
	}
	
	public static void clearCachedFiles(Context context){
		try{
			List<String> cachePaths = new ArrayList<String>();
			// With no usable root both paths are "", and new File("") is neither a file nor a
			// directory, so nothing is deleted. Otherwise files go but the folders remain.
			cachePaths.add(getThumbnail1(context));
			cachePaths.add(getThumbnail2(context));
			for(String path : cachePaths){
				deleteFiles(new File(path));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
