/*
 * Lists device images of four MIME types grouped by bucket, and builds the bitmaps used to show
 * them: sampled decodes, exact-size scales, centre crops, rounded corners, a 2x2 folder tile, an
 * uploaded badge and greyscale. Folder lookup runs one distinct MediaStore query for bucket ids,
 * then gives each bucket that has at least one image with a size above zero an ImageFolderBean
 * holding its own cursor over that bucket's images. The folder map lives in static fields shared
 * by every instance: imageFolderMap is the map handed out, and recycleHashMap is the map whose
 * cursors closeCursor will close. Each getImageFolders* variant that builds a map first closes the
 * cursors of the previous map, then records the new map in both fields. The file decoders read the
 * image bounds first, choose an inSampleSize, and retry with coarser sampling when a decode fails,
 * catching OutOfMemoryError instead of letting it propagate.
 */
package com.zalrelor.android.netdisk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.netdisk.bean.ImageFolderBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFileUtils {

	private final static Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Order and count must match the four placeholders in WHERE_CLAUSE; createCursor and
	 * whereClauseArgs append the bucket id after these as the fifth argument.
	 */
	private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[] { "image/jpeg",
			"image/png", "image/gif", "image/x-ms-bmp" };

	/**
	 * Gap between the four tiles of the folder background, in dp; getFolderBackgroundBitmap
	 * multiplies it by the screen density.
	 */
	public static final int Folder_Image_Distance = 4;

	private static final String WHERE_CLAUSE = "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?, ?))";
	/**
	 * Takes five arguments: the four MIME types, then one bucket id.
	 */
	private static final String WHERE_CLAUSE_WITH_BUCKET_ID = WHERE_CLAUSE + " AND "
			+ MediaStore.Images.Media.BUCKET_ID + " = ?";
	/**
	 * Columns of each per-bucket cursor created by createCursor.
	 */
	final static String[] IMAGE_PROJECTION = { ImageColumns.DATA, ImageColumns.TITLE,
			ImageColumns.MIME_TYPE, ImageColumns.DATE_MODIFIED };

	/**
	 * When non-null, whereClause and whereClauseArgs narrow the folder query to this bucket.
	 */
	protected String mBucketId;
	private static HashMap<String, ImageFolderBean> imageFolderMap = null;
	/**
	 * Map whose cursors the next closeCursor call will close; after each rebuild it points at the
	 * same map as imageFolderMap.
	 */
	private static HashMap<String, ImageFolderBean> recycleHashMap = null;

	/**
	 * Returns a new object on every call, but the folder maps are static, so every instance reads
	 * and replaces the same cached map.
	 */
	public static ImageFileUtils getInstance() {
		return new ImageFileUtils();
	}

	/**
	 * Returns the cached map without building it, so this is null until a getImageFolders* method
	 * has run.
	 */
	public HashMap<String, ImageFolderBean> getImageFolderMap() {
		return imageFolderMap;
	}

	/**
	 * Builds the map only on the first call; later calls return the cached map unchanged, even
	 * after images are added or removed, and even if another variant built it with a different
	 * flag.
	 */
	public HashMap<String, ImageFolderBean> getImageFolders(Context context) {

		if (imageFolderMap == null) {
			imageFolderMap = getImageFoldersExactly(context,0);
			if(recycleHashMap != null){
				closeCursor(context);
			}
			recycleHashMap = imageFolderMap;
		}
		return imageFolderMap;
	}
	
	/**
	 * Same as getImageFolders but passes 1 as the flag to ImageFolderBean.setCursor.
	 */
	public HashMap<String, ImageFolderBean> getImageFoldersEx(Context context) {

		if (imageFolderMap == null) {
			imageFolderMap = getImageFoldersExactly(context,1);
			if(recycleHashMap != null){
				closeCursor(context);
			}
			recycleHashMap = imageFolderMap;
		}
		return imageFolderMap;
	}

	/**
	 * With update true the map is rebuilt on every call; with false it is built only when nothing
	 * is cached.
	 */
	public HashMap<String, ImageFolderBean> getImageFoldersAndUpdate(Context context, boolean update) {
		// A screen calls this on the UI thread and again in its loading task: one call at a time,
		// or one closes the cursors of the map that the other has just made current.
		synchronized (ImageFileUtils.class) {
			if (imageFolderMap == null) {
				imageFolderMap = getImageFoldersExactly(context,0);
				if(recycleHashMap != null){
					closeCursor(context);
				}
				recycleHashMap = imageFolderMap;
			} else if (update) {
				imageFolderMap = getImageFoldersExactly(context,0);
				if(recycleHashMap != null){
					closeCursor(context);
				}
				recycleHashMap = imageFolderMap;
			}
			return imageFolderMap;
		}
	}
	
	/**
	 * Flag-1 counterpart of getImageFoldersAndUpdate; it runs without taking the
	 * ImageFileUtils.class lock.
	 */
	public HashMap<String, ImageFolderBean> getImageFoldersAndUpdateEx(Context context, boolean update) {

		if (imageFolderMap == null) {
			imageFolderMap = getImageFoldersExactly(context,1);
			if(recycleHashMap != null){
				closeCursor(context);
			}
			recycleHashMap = imageFolderMap;
		} else if (update) {
			imageFolderMap = getImageFoldersExactly(context,1);
			if(recycleHashMap != null){
				closeCursor(context);
			}
			recycleHashMap = imageFolderMap;
		}
		return imageFolderMap;
	}

	/**
	 * For each new bucket id it opens a throwaway cursor to test whether the bucket has a
	 * nonzero-size image, and on success a second cursor that the bean owns. Buckets without such
	 * an image are left out. A null query cursor yields an empty map. The returned beans' cursors
	 * stay open until closeCursor or the bean is closed.
	 */
	public HashMap<String, ImageFolderBean> getImageFoldersExactly(Context context,int operflag) {
		// Adds distinct=true as a query parameter; the containsKey check below still skips any
		// bucket id already seen.
		Uri imageUri = STORAGE_URI.buildUpon().appendQueryParameter("distinct", "true").build();
		Cursor imageCursor = MediaStore.Images.Media.query(context.getContentResolver(),
				imageUri, new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_MODIFIED },
				whereClause(), whereClauseArgs(), null);
		try {
			HashMap<String, ImageFolderBean> imageFolderslist = new HashMap<String, ImageFolderBean>();
			if(imageCursor != null){
				while (imageCursor.moveToNext()) {
					// Column 1 is BUCKET_ID and column 0 is BUCKET_DISPLAY_NAME, following the
					// projection above.
					if (!imageFolderslist.containsKey(imageCursor.getString(1))) {
						Cursor cursorTmp = createCursor(context, imageCursor.getString(1));
						if (cursorTmp.getCount() > 0) {
							ImageFolderBean imageFolder = new ImageFolderBean();
							imageFolder.setBucketId(imageCursor.getString(1));
							imageFolder.setFolderName(imageCursor.getString(0));
							// A new cursor is opened here instead of reusing cursorTmp, which is
							// closed just below, so the bean gets a cursor positioned before its
							// first row.
							imageFolder.setCursor(createCursor(context, imageCursor.getString(1)),operflag);
							imageFolderslist.put(imageCursor.getString(1), imageFolder);
						}
						if(cursorTmp != null){
							cursorTmp.close();
						}
					}
				}
			}
			return imageFolderslist;
		} finally {
			if (imageCursor != null) {
				try {
					imageCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unlike getImageFoldersExactly, it adds a bean for every row without skipping repeated bucket
	 * ids or empty buckets, and stores nothing in the static fields, so the caller must close each
	 * bean's cursor.
	 */
	public List<ImageFolderBean> getImageFoldersList(Context context) {
		Uri imageUri = STORAGE_URI.buildUpon().appendQueryParameter("distinct", "true").build();
		Cursor imageCursor = MediaStore.Images.Media.query(context.getContentResolver(),
				imageUri, new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.BUCKET_ID }, whereClause(), whereClauseArgs(), null);
		try {
			List<ImageFolderBean> imageFolderslist = new ArrayList<ImageFolderBean>();
			while (imageCursor.moveToNext()) {
				ImageFolderBean imageFolder = new ImageFolderBean();
				imageFolder.setBucketId(imageCursor.getString(1));
				imageFolder.setFolderName(imageCursor.getString(0));
				imageFolder.setCursor(createCursor(context, imageCursor.getString(1)),0);
				imageFolderslist.add(imageFolder);
			}
			return imageFolderslist;
		} finally {
			imageCursor.close();
		}
	}

	/**
	 * Arguments are the four MIME types followed by bucketId. The query also drops zero-size rows
	 * and sorts with sortOrder. The caller owns the returned cursor.
	 */
	public Cursor createCursor(Context context, String bucketId) {
		String[] whereClauseArgs = new String[ACCEPTABLE_IMAGE_TYPES.length + 1];
		System.arraycopy(ACCEPTABLE_IMAGE_TYPES, 0, whereClauseArgs, 0, ACCEPTABLE_IMAGE_TYPES.length);
		whereClauseArgs[ACCEPTABLE_IMAGE_TYPES.length] = bucketId;
		return MediaStore.Images.Media.query(context.getContentResolver(), STORAGE_URI,
				IMAGE_PROJECTION, WHERE_CLAUSE_WITH_BUCKET_ID+" and _size > 0 ", whereClauseArgs, sortOrder());
	}

	/**
	 * Each bean is closed inside its own try, so one failing close does not stop the rest.
	 * recycleHashMap is cleared in the finally block even after an error. imageFolderMap is left
	 * as it is, so a direct call also closes the cursors of the cached map whenever both fields
	 * point at it. The method always returns false.
	 */
	public boolean closeCursor(Context context){
		//close the cursor
		try{
			if(recycleHashMap != null){
				try {
					Iterator<Map.Entry<String, ImageFolderBean>> it = recycleHashMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, ImageFolderBean> entry = it.next();
						try {
							ImageFolderBean bean = entry.getValue();
							bean.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			recycleHashMap = null;
		}
		return false;
	}

	/**
	 * Must be used together with whereClauseArgs: four placeholders when no bucket is set, five
	 * when one is.
	 */
	protected String whereClause() {
		return mBucketId == null ? WHERE_CLAUSE : WHERE_CLAUSE_WITH_BUCKET_ID;
	}

	protected String[] whereClauseArgs() {
		// Without a bucket id the shared constant array itself is returned, so callers must not
		// modify it.
		String[] ret = ACCEPTABLE_IMAGE_TYPES;
		if (mBucketId != null) {
			ret = new String[ACCEPTABLE_IMAGE_TYPES.length + 1];
			System.arraycopy(ACCEPTABLE_IMAGE_TYPES, 0, ret, 0, ACCEPTABLE_IMAGE_TYPES.length);
			ret[ACCEPTABLE_IMAGE_TYPES.length] = mBucketId;
		}
		return ret;
	}

	protected String sortOrder() {
		// Orders oldest first by capture time. A row whose datetaken is null or 0 falls back to
		// date_modified*1000, converting seconds to the milliseconds datetaken uses. For example,
		// date_modified 1000 becomes key 1000000. Ties are broken by _ID, then by date_modified.
		return new StringBuilder("case ifnull(datetaken,0) when 0 then date_modified*1000 else datetaken end").append(" ASC")
				.append(", ").append(MediaStore.Images.Media._ID).append(" ASC").append(", ")
				.append(MediaStore.Images.Media.DATE_MODIFIED).append(" ASC").toString();
	}

	/**
	 * Draws up to four images into a 2x2 grid on a square canvas. At density 2: imageDistance 8,
	 * bitmapWidth 138 and folderWidth 276+8=284. Tiles start at 0 and 146, and 146+138 fills the
	 * 284 width exactly.
	 */
	public Bitmap getFolderBackgroundBitmap(Context context, List<String> paths) {
		float scale = context.getResources().getDisplayMetrics().density;
		int imageDistance = (int) (Folder_Image_Distance * scale);
		int folderWidth = (int) (138 * scale) + imageDistance;
		int bitmapWidth = (int) (scale * 69);
		// Created outside the try block, so it is the value returned even when an OutOfMemoryError
		// stops drawing part way.
		Bitmap folderBackground = Bitmap.createBitmap(folderWidth, folderWidth, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(folderBackground);
			
			Bitmap pic_default_bg = BitmapFactory.decodeResource(context
					.getResources(), ResUtil.getResIdByFullName(context, 
							"R.drawable.zalrelor_netdisk_yl_yunfile_img_default"));
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			// 0,0
			Bitmap pic_default = Bitmap.createScaledBitmap(
					Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888), bitmapWidth, bitmapWidth, false);
			// Only the empty case draws the default background resource, at the origin and at its
			// decoded size. pic_default is a newly created ARGB_8888 tile, drawn in each slot
			// before any photo.
			if (paths == null || paths.size() == 0) {

				canvas.drawBitmap(pic_default_bg, 0, 0, paint);
				canvas.drawBitmap(pic_default, 0, 0, paint);
				canvas.drawBitmap(pic_default, bitmapWidth + imageDistance, 0, paint);
				canvas.drawBitmap(pic_default, 0, bitmapWidth + imageDistance, paint);
				canvas.drawBitmap(pic_default, bitmapWidth + imageDistance,
						bitmapWidth + imageDistance, paint);
				return folderBackground;
			} else {
				int size = paths.size();
				// Appends "" to the caller's list until it holds four entries, so the list must be
				// mutable and grows as a side effect. For example, a list of one gains three
				// entries. Only the first four paths are ever drawn.
				if (paths.size() < 4) {
					for (int i = 0; i < 4 - size; i++) {
						paths.add("");
					}
				}
				if (paths.size() > 0) {
					String path_left = paths.get(0);
					canvas.drawBitmap(pic_default, 0, 0, paint);
					if (!TextUtils.isEmpty(path_left)) {
						// decodeBitmapLocally samples towards about 69 px; createScaledBitmap then
						// forces an exact bitmapWidth square, stretching images that are not
						// square.
						Bitmap tmpLeft = decodeBitmapLocally(path_left);
						if (tmpLeft != null) {
							Bitmap pic_bitmap = Bitmap.createScaledBitmap(tmpLeft,
									bitmapWidth, bitmapWidth, false);
							canvas.drawBitmap(pic_bitmap, 0, 0, paint);
						}
					}
				}
				if (paths.size() > 1) {
					String path_right = paths.get(1);
					canvas.drawBitmap(pic_default, bitmapWidth + imageDistance, 0, paint);
					if (!TextUtils.isEmpty(path_right)) {
						Bitmap tmpRight = decodeBitmapLocally(path_right);
						if (tmpRight != null) {
							Bitmap pic_bitmap = Bitmap.createScaledBitmap(tmpRight,
									bitmapWidth, bitmapWidth, false);
							canvas.drawBitmap(pic_bitmap, bitmapWidth + imageDistance, 0,
									paint);
						}
					}
				}
				if (paths.size() > 2) {
					String path_left_down = paths.get(2);
					canvas.drawBitmap(pic_default, 0, bitmapWidth + imageDistance, paint);
					if (!TextUtils.isEmpty(path_left_down)) {
						Bitmap tmpLeftDown = decodeBitmapLocally(path_left_down);
						if (tmpLeftDown != null) {
							Bitmap pic_bitmap = Bitmap.createScaledBitmap(tmpLeftDown,
									bitmapWidth, bitmapWidth, false);
							canvas.drawBitmap(pic_bitmap, 0, bitmapWidth + imageDistance,
									paint);
						}
					}
				}
				if (paths.size() > 3) {
					String path_right_down = paths.get(3);
					canvas.drawBitmap(pic_default, bitmapWidth + imageDistance,
							bitmapWidth + imageDistance, paint);
					if (!TextUtils.isEmpty(path_right_down)) {
						Bitmap tmpRightDown = decodeBitmapLocally(path_right_down);
						if (tmpRightDown != null) {
							Bitmap pic_bitmap = Bitmap.createScaledBitmap(tmpRightDown,
									bitmapWidth, bitmapWidth, false);
							canvas.drawBitmap(pic_bitmap, bitmapWidth + imageDistance,
									bitmapWidth + imageDistance, paint);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (folderBackground != null) {
			// Debug log of a stack frame's class name and line number, plus the bitmap's
			// description.
			Logs.d(Thread.currentThread().getStackTrace()[2].getClassName()
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + " bitmap :"
					+ folderBackground.toString());
		}

		return folderBackground;
	}

	/**
	 * get round bitmap
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Returns null for a null input. The input bitmap is recycled in the finally block whether
		// or not the copy succeeded, so callers must not draw it afterwards. If drawing throws,
		// the partly drawn output is still returned.
		Bitmap output = null;
		if (bitmap != null) {
			try {
				output = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = 5f;
				paint.setAntiAlias(true);
				// Clears the new bitmap to fully transparent, so the corners outside the rounded
				// mask stay transparent.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
				// SRC_IN keeps source pixels only where the rounded rectangle with a 5 px radius
				// was painted, so the mask's grey colour never shows.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		return output;
	}
	
	
	/**
	 * 解码
	 */
	private Bitmap decodeBitmap(String path){
		// Returns null for an empty path or a file that does not exist. The whole file is decoded
		// with no sampling. An OutOfMemoryError yields null, and a failure while closing the
		// stream also discards the decoded bitmap.
		Bitmap bitmap = null;
		if(TextUtils.isEmpty(path)){
			return null;
		}
		File file = new File(path);
		if(file == null || !file.exists()){
			return null;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			if(is != null){
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(OutOfMemoryError s){
			s.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					bitmap = null;
				}
			}
		}
		if(bitmap != null){
			if(bitmap.isRecycled()){
				bitmap = null;
			}
		}
		return bitmap;
	}

	public Bitmap decodeBitmapLocally(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight. For an unreadable file these stay at
		// -1, so maxSize is at most 69 and sampling stays at 1.
		options.inJustDecodeBounds = true;
		int sampleSize = 1;
		try {
			BitmapFactory.decodeFile(path, options);
			int maxSize = Math.max(options.outWidth, options.outHeight);
			final int smallSize = 69;
			if (maxSize > smallSize) {
				// Integer division by 69. For example, 4000x3000 gives 57; the decoder may apply a
				// power of two at or below the requested value.
				options.inSampleSize = sampleSize = (maxSize / smallSize);
			} else {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		}

		if (bitmap == null) {
			try {
				// Second try at twice the first sample size; the third try below uses a fixed 16.
				options.inSampleSize = sampleSize * 2;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		if (bitmap == null) {
			try {
				options.inSampleSize = 16;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, options);

			} catch (Exception e) {
				e.printStackTrace();
				return bitmap;
			} catch (OutOfMemoryError ee) {
				ee.printStackTrace();
				return bitmap;
			}
		}

		return bitmap;
	}

	public Bitmap decodeBitmapLocallyBySize(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int sampleSize = 1;
		try {
			BitmapFactory.decodeFile(path, options);
			int quality = 90;
			File file = new File(path);
			long size = file.length();
			// Chooses a quality from the file length, and the sample size is 100/quality. For
			// example, 1,500,000 bytes gives 100-0.75*80=40 and sample 2. Anything above 2,000,000
			// gives 20 and sample 5. At or below 200,000 bytes, including a missing file of length
			// 0, the quality stays 90 and the sample is 1.
			if (size > 2000000) {
				quality = 20;
			} else if (size > 1000000) {
				quality = (int) (100 - size / 2000000.0 * 80);
			} else if (size > 500000) {
				quality = (int) (100 - size / 2000000.0 * 70);
			} else if (size > 200000) {
				quality = (int) (100 - size / 2000000.0 * 60);
			}
			if (quality > 100) {
				quality = 100;
			}
			// Each branch keeps quality between 20 and 100, so this division never divides by
			// zero.
			sampleSize = 100 / quality;
			options.inSampleSize = sampleSize;
			if (options.inSampleSize <= 0) {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		}
		if (bitmap == null) {
			try {
				// The retry doubles the sample size, for example 2 becomes 4.
				if (sampleSize > 0) {
					options.inSampleSize = sampleSize * 2;
				} else {
					options.inSampleSize = 4;
				}

				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
				return bitmap;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return bitmap;
			}
		}
		return bitmap;
	}

	public Bitmap getIcon(String pathName, int outWidth) {

		if (TextUtils.isEmpty(pathName)) {
			return null;
		}

		Bitmap bitmapReturn = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int outWidth0 = options.outWidth;
		int outHeight0 = options.outHeight;
		int side = Math.min(outWidth0, outHeight0);
		int x = 0;
		int y = 0;
		// Offsets centre the square crop on the longer side. For example, a portrait 1200x1600
		// gives y=200 and x=0.
		if (outHeight0 > outWidth0) {
			y = (outHeight0 - outWidth0) / 2;
		} else if (outHeight0 < outWidth0) {
			x = (outWidth0 - outHeight0) / 2;
		}
		// Crop offsets and side are scaled by the same factor as the decode. For 1600x1200 and
		// outWidth 300: side 1200, x 200, sample 4, giving side 300 and x 50 inside a 400x300 decode.
		// outWidth must be above zero.
		if (side > outWidth) {
			// highestOneBit rounds the ratio down to a power of two. The result side can therefore
			// exceed outWidth: side 1200 with outWidth 500 gives 1200/500=2, sample 2 and side
			// 600.
			options.inSampleSize = Integer.highestOneBit(side / outWidth);
			side /= options.inSampleSize;
			x /= options.inSampleSize;
			y /= options.inSampleSize;
		} else {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		options.inScaled = true;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
			if (bitmap != null) {
				bitmapReturn = Bitmap.createBitmap(bitmap, x, y, side, side, null, false);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return bitmapReturn;
	}

	/**
	 * Returns null unless the path is non-empty and both sizes are positive. Sampling uses the
	 * longer source side against outWidth only. The final matrix stretches to exactly outWidth x
	 * outHeight without keeping the aspect ratio. For example, 3000x2000 to 200x200 requests
	 * sample 15.
	 */
	public Bitmap zoomImage(String pathName, int outWidth, int outHeight) {
		Bitmap bitmapReturn = null;
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(pathName) && outWidth > 0 && outHeight > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			int sampleSize = 1;
			try {
				BitmapFactory.decodeFile(pathName, options);
				int maxSize = Math.max(options.outWidth, options.outHeight);
				if (maxSize > outWidth) {
					options.inSampleSize = sampleSize = (maxSize / outWidth);
				} else {
					options.inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				options.outWidth = outWidth;
				options.outHeight = outHeight;
				bitmap = BitmapFactory.decodeFile(pathName, options);
				// A failed decode returns null, so getWidth throws NullPointerException here; the
				// Exception catch turns that into the retry path below.
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(outWidth / (float) bitmapWidth, outHeight
						/ (float) bitmapHeight);
				bitmapReturn = Bitmap.createBitmap(bitmap, 0, 0,
						bitmapWidth, bitmapHeight, matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			} finally {
				// The intermediate decode is recycled whether or not scaling worked, unless it is
				// bitmapReturn itself. Only bitmapReturn leaves this method.
				try {
					if (bitmap != null && bitmap != bitmapReturn && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bitmapReturn == null) {
				sampleSize = sampleSize < 1 ? 1 : sampleSize;
				int sampleSize_plus_argu = 1;
				// Runs at most four times, while the counter goes from 2 to 5, and every attempt
				// requests the same inSampleSize, twice the first.
				while (bitmapReturn == null
						&& sampleSize_plus_argu < 5) {
					sampleSize_plus_argu++;
					try {
						options.inSampleSize = sampleSize * 2;
						options.inJustDecodeBounds = false;
						options.outWidth = outWidth;
						options.outHeight = outHeight;
						bitmap = BitmapFactory.decodeFile(pathName, options);
						int bitmapWidth = bitmap.getWidth();
						int bitmapHeight = bitmap.getHeight();
						Matrix matrix = new Matrix();
						matrix.postScale(outWidth / (float) bitmapWidth, outHeight
								/ (float) bitmapHeight);
						bitmapReturn = Bitmap.createBitmap(bitmap, 0, 0,
								bitmapWidth, bitmapHeight, matrix, true);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					} finally {
						try {
							if (bitmap != null && bitmap != bitmapReturn && !bitmap.isRecycled()) {
								bitmap.recycle();
								bitmap = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (bitmapReturn == null) {
				try {
					// Last resort: sample 64 and RGB_565, which uses two bytes per pixel instead
					// of four.
					options.inSampleSize = 64;
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.outWidth = outWidth;
					options.outHeight = outHeight;
					bitmap = BitmapFactory.decodeFile(pathName, options);
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(outWidth / (float) bitmapWidth, outHeight
							/ (float) bitmapHeight);
					bitmapReturn = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
							bitmapHeight, matrix, true);

				} catch (Exception e) {
					e.printStackTrace();
					return bitmapReturn;
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					return bitmapReturn;
				} finally {
					try {
						if (bitmap != null && bitmap != bitmapReturn && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmapReturn;
	}

	/**
	 * Same sampling and retry sequence as zoomImage(String, int, int), but returns the decoded
	 * bitmap without scaling, so its size only approximates the target.
	 */
	public Bitmap zoomImageWithoutScale(String pathName, int outWidth,
			int outHeight) {

		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(pathName) && outWidth > 0 && outHeight > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			int sampleSize = 1;
			try {
				BitmapFactory.decodeFile(pathName, options);
				int maxSize = Math.max(options.outWidth, options.outHeight);
				if (maxSize > outWidth) {
					options.inSampleSize = sampleSize = (maxSize / outWidth);
				} else {
					options.inSampleSize = 1;
				}

				options.inJustDecodeBounds = false;
				options.outWidth = outWidth;
				options.outHeight = outHeight;
				bitmap = BitmapFactory.decodeFile(pathName, options);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}
			if (bitmap == null) {
				sampleSize = sampleSize < 1 ? 1 : sampleSize;
				int sampleSize_plus_argu = 1;
				while (bitmap == null && sampleSize_plus_argu < 5) {
					sampleSize_plus_argu++;
					try {
						options.inSampleSize = sampleSize * 2;
						options.inJustDecodeBounds = false;
						options.outWidth = outWidth;
						options.outHeight = outHeight;
						bitmap = BitmapFactory.decodeFile(pathName, options);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}
			}

			if (bitmap == null) {
				try {
					options.inSampleSize = 64;
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.outWidth = outWidth;
					options.outHeight = outHeight;
					bitmap = BitmapFactory.decodeFile(pathName, options);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * The badge is drawn into a separate bitmap, which is why the zoomed intermediate can be
	 * recycled in the finally block. The method returns null when zooming or drawing fails.
	 */
	public Bitmap zoomUploadedImage(Context context, String pathName, int outWidth,
			int outHeight) {
		Bitmap bitmapzoomed = null;
		Bitmap bitmapReturn = null;
		try {
			bitmapzoomed = zoomImage(pathName, outWidth, outHeight);
			if (bitmapzoomed != null) {
				bitmapReturn = addUploadedFlagToImg(context, bitmapzoomed, outWidth, outHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bitmapzoomed != null && !bitmapzoomed.isRecycled()) {
				bitmapzoomed.recycle();
				bitmapzoomed = null;
			}
		}
		return bitmapReturn;
	}

	/**
	 * The badge's position comes from orgImg's size, not from width and height. For example, a
	 * 200x200 image with a 40x40 badge puts it at (160,160). orgImg is not recycled and stays
	 * owned by the caller. The badge resource is decoded again on every call.
	 */
	public Bitmap addUploadedFlagToImg(Context context, Bitmap orgImg, int width, int height) {
		android.graphics.Bitmap bitmapReturn = android.graphics.Bitmap.createBitmap(width, height,
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmapReturn);
		android.graphics.Paint pt = new android.graphics.Paint(
				android.graphics.Paint.ANTI_ALIAS_FLAG);
		pt.setStyle(Paint.Style.FILL);

		Bitmap uploaded_flag = BitmapFactory.decodeResource(context.getResources(), 
				ResUtil.getResIdByFullName(context, 
						"R.drawable.zalrelor_netdisk_icon_uploaded"));
		canvas.drawBitmap(orgImg, 0, 0, pt);
		canvas.drawBitmap(uploaded_flag, orgImg.getWidth() - uploaded_flag.getWidth(),
				orgImg.getHeight() - uploaded_flag.getHeight(), pt);

		return bitmapReturn;

	}
	
	public static Bitmap toGrayscale(Bitmap bmpOriginal , int width , int height){
		// RGB_565 has no alpha channel. The source is drawn unscaled at the origin, so it is
		// cropped to width x height, or leaves the new bitmap's initial pixels where it is
		// smaller.
		Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayScale);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, producing grey.
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixColorFilter);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayScale;
	}
	
	/**
	 * Scales to exactly outWidth x outHeight with filtering. For example, 400x300 to 200x200
	 * scales x by 0.5 and y by about 0.667. Returns null for a null bitmap or a non-positive size.
	 */
	public Bitmap zoomImage(Bitmap bitmap, int outWidth, int outHeight) {
		Bitmap bitmapReturn = null;
		if (bitmap != null && outWidth > 0 && outHeight > 0) {
			try {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(outWidth / (float) bitmapWidth, outHeight
						/ (float) bitmapHeight);
				bitmapReturn = Bitmap.createBitmap(bitmap, 0, 0,
						bitmapWidth, bitmapHeight, matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The input bitmap is recycled here unless it is returned, so callers must not reuse it.
				if (bitmap != null && bitmap != bitmapReturn && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		return bitmapReturn;
	}

}
