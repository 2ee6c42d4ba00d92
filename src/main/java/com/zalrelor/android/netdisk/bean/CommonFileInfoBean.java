/*
 * Holds the metadata of one net-disk file or directory and converts it between a PCS file-info
 * item, a database row read through a Cursor, and ContentValues for writing. A bean is filled
 * either by a constructor or by one of the in-place fillers cursor2Bean, cursor2Bean2 and
 * toTranlateLocally. Each filler overwrites fields on this object and returns it, so calls can be
 * chained. There are two column sets. cursor2Bean and toContentValues use the wide set, while
 * cursor2Bean2 and toContentValues2 leave out fid, isdir, has_subfolder, block_list and the client
 * times, so the reader and writer of each pair must use the same keys. itemType, isUploaded,
 * localLastModified and the image folder are never read or written by any of the column methods.
 */
package com.zalrelor.android.netdisk.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.FileUtils;

public class CommonFileInfoBean {

	/**
	 * Row id, stored as the fid column. It is 0 until it is read from a cursor or set, and neither
	 * PCS path touches it.
	 */
	private long fileId;
	/**
	 * Both PCS paths fill this from the item's blockList, so it then holds the same string as
	 * blockList. It is stored as file_md5.
	 */
	private String fileMd5;
	private String fileName;
	private String serverPath;
	private String localPath;
	private long serverCTime;// 服务器端文件或目录的创建时间，单位为秒
	private long serverMTime;// 服务器端文件或目录的修改时间，单位为秒
	private long clientCTime;// 客户端文件或目录的创建时间，单位为秒
	private long clientMTime;// 客户端文件或目录的修改时间，单位为秒
	/**
	 * Starts at -1, meaning not yet classified. The PCS constructor sets 0 for directories;
	 * otherwise it holds the MIME type number that FileType derives from the path.
	 */
	private int fileType;
	private long fileSize;
	/**
	 * Owner account, stored in the account column. Only the setter or a cursor fills it; the PCS
	 * paths leave it as it was.
	 */
	private String account;
	private int isDir;// 是否是目录，0为文件，1为目录
	private String blockList;// 当isdir为0时才有该字段，为文件的md5值。
	private int hasSubFolder;// 当为目录时，该字段表示此目录下是否存在子目录，0为不存在，1为存在
	/**
	 * Parent directory of serverPath as computed by FileUtils.getParentPath; stored as
	 * parent_path.
	 */
	private String parentPath;

	private String thumbUrl;
	/**
	 * Stored in the thumb_local column by every reader and writer here.
	 */
	private String thumbDir;
	
	/**
	 * This field and the fields from isUploaded through localLastModified live only in memory: no
	 * cursor or ContentValues method here touches them.
	 */
	private int itemType;
	
	/**
	 * Extension slots mapped to the data1 and data2 columns in every reader and writer here,
	 * including the download subclass.
	 */
	private String extend1;
	private String extend2;
	
	private boolean isUploaded;
	
	private ImageFolderBean imageFolderBean;
	private long localLastModified;
	
	/**
	 * Zeroes every numeric field and leaves the strings and the image folder null. fileType starts
	 * at -1 so that an unclassified bean can be told apart from a directory (0).
	 */
	public CommonFileInfoBean() {
		localLastModified = 0;
		itemType = 0;
		clientCTime = 0;
		clientMTime = 0;
		fileId = 0;
		fileSize = 0;
		fileType = -1;
		serverCTime = 0;
		serverMTime = 0;
		hasSubFolder = 0;
		isDir = 0;
		isUploaded = false;
	}

	/**
	 * Builds a bean from a PCS item. The defaults are set first, so fields the item does not
	 * supply (fileId, itemType, the flags) match the no-arg constructor.
	 */
	public CommonFileInfoBean(BaiduPCSActionInfo.PCSCommonFileInfo item) {
		localLastModified = 0;
		itemType = 0;
		clientCTime = 0;
		clientMTime = 0;
		fileId = 0;
		fileSize = 0;
		fileType = -1;
		serverCTime = 0;
		serverMTime = 0;
		hasSubFolder = 0;
		isDir = 0;
		isUploaded = false;
		fileMd5 = item.blockList;
		// The name and parent are both derived from item.path by FileUtils, so they stay
		// consistent with serverPath.
		fileName = FileUtils.getFileName(item.path);
		serverPath = item.path;
		serverCTime = item.cTime;
		serverMTime = item.mTime;
		// The item carries a single pair of times, so the client times start equal to the server
		// times.
		clientCTime = item.cTime;
		clientMTime = item.mTime;
		// Booleans become 0/1 ints to match the isdir and has_subfolder columns.
		isDir = item.isDir ? 1 : 0;
		parentPath = FileUtils.getParentPath(item.path);
		
		fileSize = item.size;
		blockList = item.blockList;
		hasSubFolder = item.hasSubFolder ? 1 : 0;
		// 目录的文件类型固定为0
		if (item.isDir) {
			fileType = 0;
		} else {
			// Files get the MIME type number that FileType derives from the full path.
			fileType = FileType.getInstance().getMIMETypeInt(item.path);
		}
	}

	public long getLocalLastModified() {
		return localLastModified;
	}

	public void setLocalLastModified(long localLastModified) {
		this.localLastModified = localLastModified;
	}
	
	
	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public long getClientMTime() {
		return this.clientMTime;
	}

	public void setClientMTime(long l) {
		this.clientMTime = l;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	public String getExtend2() {
		return extend2;
	}

	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	/**
	 * getIsDir and isDir return the same int field; 1 means directory.
	 */
	public int getIsDir() {
		return isDir;
	}

	public void setIsDir(int isDir) {
		this.isDir = isDir;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getHasSubFolder() {
		return hasSubFolder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getThumbDir() {
		return thumbDir;
	}

	public void setThumbDir(String thumbDir) {
		this.thumbDir = thumbDir;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getBlockList() {
		return blockList;
	}

	public void setBlockList(String blockList) {
		this.blockList = blockList;
	}

	public int isDir() {
		return isDir;
	}

	public void setDir(int isDir) {
		this.isDir = isDir;
	}

	/**
	 * Returns the int flag, not a boolean; 1 means subfolders exist and 0 means none.
	 */
	public int isHasSubFolder() {
		return hasSubFolder;
	}

	public void setHasSubFolder(int hasSubFolder) {
		this.hasSubFolder = hasSubFolder;
	}

	public ImageFolderBean getImageFolderBean() {
		return imageFolderBean;
	}

	public void setImageFolderBean(ImageFolderBean imageFolderBean) {
		this.imageFolderBean = imageFolderBean;
	}

	public long getServerCTime() {
		return serverCTime;
	}

	public void setServerCTime(long serverCTime) {
		this.serverCTime = serverCTime;
	}

	public long getServerMTime() {
		return serverMTime;
	}

	public void setServerMTime(long serverMTime) {
		this.serverMTime = serverMTime;
	}

	public long getClientCTime() {
		return clientCTime;
	}

	public void setClientCTime(long clientCTime) {
		this.clientCTime = clientCTime;
	}

	
	
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * Overwrites this bean from the cursor's current row and returns this. The cursor must already
	 * be positioned on a row and must contain every column named here. The in-memory-only fields
	 * keep their values.
	 */
	public CommonFileInfoBean cursor2Bean(Cursor cursor) {
		this.fileId = cursor.getLong(cursor.getColumnIndex("fid"));
		this.fileMd5 = cursor.getString(cursor.getColumnIndex("file_md5"));
		this.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
		this.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
		this.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
		this.serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
		
		// local_path is read here but is not among the keys written by toContentValues, so it has
		// to reach the row some other way.
		this.localPath = cursor.getString(cursor.getColumnIndex("local_path"));

		this.serverCTime = cursor.getLong(cursor
				.getColumnIndex("server_ctime"));
		this.serverMTime = cursor.getLong(cursor
				.getColumnIndex("server_mtime"));
		this.clientCTime = cursor.getLong(cursor
				.getColumnIndex("client_ctime"));
		this.clientMTime = cursor.getLong(cursor
				.getColumnIndex("client_mtime"));

		this.blockList = cursor.getString(cursor.getColumnIndex("block_list"));
		this.account = cursor.getString(cursor.getColumnIndex("account"));
		this.isDir = cursor.getInt(cursor.getColumnIndex("isdir"));
		this.hasSubFolder = cursor.getInt(cursor
				.getColumnIndex("has_subfolder"));
		this.parentPath = cursor.getString(cursor
				.getColumnIndex("parent_path"));
		this.thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
		this.thumbDir = cursor.getString(cursor.getColumnIndex("thumb_local"));
		this.extend1 = cursor.getString(cursor.getColumnIndex("data1"));
		this.extend2 = cursor.getString(cursor.getColumnIndex("data2"));
		return this;
	}

	// 更新创建操作需要使用的查询的方法,其中列的添加 和解析操作要一致
	public ContentValues toContentValues() {
		// Keys must match the names cursor2Bean reads, or a stored value won't come back. itemType
		// and the other in-memory fields are not written.
		ContentValues values = new ContentValues();
		values.put("fid", fileId);
		values.put("file_md5", fileMd5);
		values.put("file_name", fileName);
		values.put("file_size", fileSize);
		values.put("file_type", fileType);
		values.put("server_ctime", serverCTime);
		values.put("server_mtime", serverMTime);
		values.put("server_path", serverPath);
		values.put("isdir", isDir);
		values.put("account", account);
		values.put("thumb_url", thumbUrl);
		values.put("thumb_local", thumbDir);
		values.put("has_subfolder", hasSubFolder);
		values.put("block_list", blockList);
		values.put("parent_path", parentPath);
		values.put("client_ctime", clientCTime);
		values.put("client_mtime", clientMTime);
		values.put("data1", extend1);
		values.put("data2", extend2);
		return values;
	}
	
	//没有 fid  localPath   is_dir has_subfold
	public CommonFileInfoBean cursor2Bean2(Cursor cursor) {
		this.fileMd5 = cursor.getString(cursor.getColumnIndex("file_md5"));
		this.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
		this.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
		this.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
		this.serverPath = cursor.getString(cursor.getColumnIndex("server_path"));

		this.serverCTime = cursor.getLong(cursor
				.getColumnIndex("server_ctime"));
		this.serverMTime = cursor.getLong(cursor
				.getColumnIndex("server_mtime"));

		this.account = cursor.getString(cursor.getColumnIndex("account"));
		this.parentPath = cursor.getString(cursor
				.getColumnIndex("parent_path"));
		this.thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
		this.thumbDir = cursor.getString(cursor.getColumnIndex("thumb_local"));
		this.extend1 = cursor.getString(cursor.getColumnIndex("data1"));
		this.extend2 = cursor.getString(cursor.getColumnIndex("data2"));
		return this;
	}
	
	// 更新创建操作需要使用的查询的方法,其中列的添加 和解析操作要一致
	//没有fid  localPath   is_dir has_subfold字段
	public ContentValues toContentValues2() {
		// block_list and the client times are not written either, which matches what cursor2Bean2
		// reads back.
		ContentValues values = new ContentValues();
		values.put("file_md5", fileMd5);
		values.put("file_name", fileName);
		values.put("file_size", fileSize);
		values.put("file_type", fileType);
		values.put("server_ctime", serverCTime);
		values.put("server_mtime", serverMTime);
		values.put("server_path", serverPath);
		values.put("account", account);
		values.put("thumb_url", thumbUrl);
		values.put("thumb_local", thumbDir);
		values.put("parent_path", parentPath);
		values.put("data1", extend1);
		values.put("data2", extend2);
		return values;
	}

	/**
	 * Joins the fields with '<' in a fixed order, from fid first to data2 last, with no trailing
	 * separator. A null string appears as the text null. localPath, itemType and the in-memory
	 * flags are left out.
	 */
	@Override
	public String toString() {

		StringBuffer stringBuilder = new StringBuffer();
		stringBuilder.append(fileId);
		stringBuilder.append("<");

		stringBuilder.append(fileMd5);
		stringBuilder.append("<");

		stringBuilder.append(fileName);
		stringBuilder.append("<");

		stringBuilder.append(fileSize);
		stringBuilder.append("<");

		stringBuilder.append(fileType);
		stringBuilder.append("<");

		stringBuilder.append(serverPath);
		stringBuilder.append("<");

		stringBuilder.append(serverCTime);
		stringBuilder.append("<");

		stringBuilder.append(serverMTime);
		stringBuilder.append("<");

		stringBuilder.append(clientCTime);
		stringBuilder.append("<");

		stringBuilder.append(clientMTime);
		stringBuilder.append("<");

		stringBuilder.append(blockList);
		stringBuilder.append("<");

		stringBuilder.append(account);
		stringBuilder.append("<");

		stringBuilder.append(hasSubFolder);
		stringBuilder.append("<");

		stringBuilder.append(isDir);
		stringBuilder.append("<");

		stringBuilder.append(parentPath);
		stringBuilder.append("<");

		stringBuilder.append(thumbDir);
		stringBuilder.append("<");
		stringBuilder.append(thumbUrl);
		stringBuilder.append("<");

		stringBuilder.append(extend1);
		stringBuilder.append("<");

		stringBuilder.append(extend2);
		return stringBuilder.toString();
	}

	/**
	 * Refills this bean from a PCS item in place and returns it. Unlike the item constructor, it
	 * resets nothing else: fileId, localPath, account, the thumbs and the extends keep their old
	 * values. Also, fileType always comes from FileType, directories included, instead of being
	 * set to 0.
	 */
	public CommonFileInfoBean toTranlateLocally(BaiduPCSActionInfo.PCSCommonFileInfo item) {
		fileMd5 = item.blockList;
		fileName = FileUtils.getFileName(item.path);
		serverPath = item.path;
		serverCTime = item.cTime;
		serverMTime = item.mTime;
		clientCTime = item.cTime;
		clientMTime = item.mTime;
		isDir = item.isDir ? 1 : 0;
		parentPath = FileUtils.getParentPath(item.path);
		
		fileSize = item.size;
		blockList = item.blockList;
		hasSubFolder = item.hasSubFolder ? 1 : 0;

		fileType = FileType.getInstance().getMIMETypeInt(item.path);
		return this;
	}
}
