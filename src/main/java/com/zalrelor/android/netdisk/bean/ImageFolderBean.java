/*
 * Represents one media-store image bucket. It holds a Cursor over the bucket's image rows and
 * derives from it a row count, a few thumbnail paths, the newest modification time seen, and lists
 * of image paths. The cursor comes either from setCursor or lazily from ImageFileUtils through
 * getCursor(context) when a bucket id is set. It stays open until close(), so the owner must call
 * close(). Every path-building method moves this one shared cursor and leaves it past its last
 * row.
 */
package com.zalrelor.android.netdisk.bean;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.zalrelor.android.netdisk.utils.ImageFileUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderBean {
	private String folderName; 
	private String bucketId;
	private int count;
	private Cursor cursor; 
	private List<String> thumbList = new ArrayList<String>(4);
	private List<String> subImage = new ArrayList<String>();
	private long mTime = 0;
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public String getBucketId() {
		return bucketId;
	}
	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}
	public Cursor getCursor() {
		return cursor;
	}
	/**
	 * Creates the cursor once, and only when bucketId is non-empty; otherwise returns whatever is
	 * held, which may be null.
	 */
	public Cursor getCursor(Context context) {
		if (cursor == null && !TextUtils.isEmpty(bucketId)) {
			cursor = ImageFileUtils.getInstance().createCursor(context, bucketId);
		}
		return cursor;
	}
	/**
	 * Stores the cursor, even a null or closed one, then reads rows from the last one backward to
	 * collect thumbnail paths. Any maxCount other than 1 gives a limit of 4.
	 */
	public void setCursor(Cursor cursor,int maxCount) {
		int cutCount = 4;
		if (maxCount == 1) {
			cutCount = 1;
		} else if (maxCount == 4) {
			cutCount = 4;
		}
		this.cursor = cursor;
		if (cursor==null || cursor.isClosed()) {
			return;
		}
		if (cursor.isFirst()) {
			cursor.moveToFirst();
		}
		count = cursor.getCount();
		
		// 从最后一条开始收集缩略图路径，同时记录最新的修改时间
		for (int i = count - 1; i >= 0; i--) {
			String path = "";
			// Example: with 10 rows and a limit of 4, the loop visits rows 9, 8, 7 and 6. mTime
			// only reflects rows visited before the loop stops, and thumbList is not cleared, so
			// repeated calls add to it.
			if (cursor.moveToPosition(i)) {
				path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
			}
			long time = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_MODIFIED));
			if (time > mTime) {
				mTime = time;
			}
			// An empty path ends the scan early, which leaves fewer thumbnails.
			if (TextUtils.isEmpty(path)) {
				return;
			}
			thumbList.add(path);
			if (thumbList.size() >= cutCount) {
				return;
			}
		}
	}
	
	public long getTime() {
		return mTime;
	}
	
	public void setTime(long mTime) {
		this.mTime = mTime;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<String> getThumbList() {
		return thumbList;
	}
	public void setThumbList(List<String> thumbList) {
		this.thumbList = thumbList;
	}
	
	/**
	 * Closes and drops the held cursor, so that getCursor(context) can build a new one; errors are
	 * only printed.
	 */
	public void close() {
		try {
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Appends every non-empty path without clearing first, so a second call adds each path again.
	 */
	public void setSubImages() {
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		if (!cursor.moveToFirst()) {
			return;
		}
		String path;
		do {
			path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
			if (!TextUtils.isEmpty(path)) {
				subImage.add(path);
			}
		} while(cursor.moveToNext());
		
	}
	public void setSubImages(ArrayList<String> list) {
		subImage=list;
		
	}
	
	/**
	 * With no open cursor, returns the last list built; otherwise rebuilds the list from the first
	 * row. A read that throws, as on an empty cursor, is caught, and that row is skipped.
	 */
	public List<String> getSubImages() {
		if (cursor == null || cursor.isClosed()) {
			return subImage;
		}
		subImage.clear();
		
		if (cursor.isFirst()==false) {
			cursor.moveToFirst();
		}
		
		String path;
		do {
			try {
				path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
			} catch (Exception e) {
				path = null;
			}
			if (!TextUtils.isEmpty(path)) {
				subImage.add(path);
			}
		} while(cursor.moveToNext());
		return subImage;
		
	}
	
	/**
	 * Returns images modified within the last 24 hours and refills subImage with the same paths.
	 * DATE_MODIFIED is in seconds, so it is scaled to ms: a photo modified 3,600 s ago gives
	 * 3,600,000 ≤ 86,400,000 and is kept. Future times give a negative gap, so they are kept too.
	 */
	public List<FileTime> getSubImagesRecently() {
		List<FileTime> result = new ArrayList<FileTime>();
		if (cursor == null || cursor.isClosed()) {
			return result;
		}
		subImage.clear();
		if (!cursor.moveToFirst()) {
			return result;
		}
		long current = System.currentTimeMillis();
		long oneday = 24*3600*1000l;
		do {
			// 修改时间以秒为单位
			long modifytime = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_MODIFIED));
			long sub = current - modifytime * 1000; 
			if (sub <= oneday) {
				String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
				if (!TextUtils.isEmpty(path)) {
					subImage.add(path);
					FileTime ft = new FileTime();
					ft.fileName = path;
					ft.dateModified = modifytime;
					result.add(ft);
				}
			}
		} while(cursor.moveToNext());
		return result;
		
	}
	
	/**
	 * Inner (non-static) pair of a path and its DATE_MODIFIED in seconds; getSubImagesRecently
	 * creates every instance.
	 */
	public class FileTime {
		private String fileName;
		private long dateModified;
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public long getDateModified() {
			return dateModified;
		}
		public void setDateModified(long dateModified) {
			this.dateModified = dateModified;
		}
	}
}
