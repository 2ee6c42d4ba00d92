package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Static helpers that decode image files into small bitmaps, logging each decode and recycle.
 */
public class BitmapUtils2 {
	private static final String LOG_TAG = "BitmapUtils";
	private static final int BYTES_PER_KB = 1024;
	private static final int MAX_JPEG_KB = 300;

    /**
     * Targets a 120x160 thumbnail. Returns null when every decode attempt fails. On an
     * OutOfMemoryError or other exception, it recycles any partial result and rethrows.
     */
    public static Bitmap decodeFileSafely(Context context, String filePath) throws Exception {
    	
    	int sampleMaxWidth = 120;
    	int sampleMaxHeight = 160;

		Bitmap sampleMaxPhoto = null;
    	Bitmap photo = null;
    	
        try {
            // Decode image size and calculate inSampleSize.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            // BitmapFactory leaves them at -1 when the file cannot be read, which yields a sample
            // size of 1.
            sampleMaxPhoto = decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            final int width = options.outWidth;
            final int height = options.outHeight;

            BitmapFactory.Options sampleMaxOptions = new BitmapFactory.Options();
            sampleMaxOptions.outHeight = height;
            sampleMaxOptions.outWidth = width;
            // Portrait 960x1280 uses the width: round(960/120) = 8. Landscape 1280x960 uses the
            // height: round(960/160) = 6.
            sampleMaxOptions.inSampleSize = calculateInSampleSize(sampleMaxOptions, sampleMaxWidth, sampleMaxHeight);
            sampleMaxOptions.inJustDecodeBounds = false;
			photo = decodeFile(filePath, sampleMaxOptions);

            // If decode bitmap failed, switch inPreferredConfig, retry to decode bitmap
            if (photo == null ) {
            	sampleMaxOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            	photo = decodeFile(filePath, sampleMaxOptions);
            }
            
            if (photo == null) {
            	sampleMaxOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            	photo = decodeFile(filePath, sampleMaxOptions);
            }
            
            if (photo == null) {
                sampleMaxOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                // This loop doubles the sample size on each retry, so each attempt needs less
                // memory than the one before.
                for (int i = 2; i <= 5; i++) {
                    sampleMaxOptions.inSampleSize = Math.max(sampleMaxOptions.inSampleSize, 1) * 2;
					photo = decodeFile(filePath, sampleMaxOptions);

					if (photo != null) {
                        break;
                    }
                }
            }
            
            // resize
			if (photo != null && photo.getHeight() > sampleMaxHeight) {
				// Only the height triggers scaling, to 160 high with the width kept in proportion. A
				// wide, short image keeps its size.
				photo = BitmapUtils2.scaleBitmap(photo, photo.getWidth() * sampleMaxHeight / photo.getHeight(),
						sampleMaxHeight);
			}
            return photo;
        } catch (OutOfMemoryError e) {
			Log.e(LOG_TAG,"com.zalrelor.android.sync.util.getShareThumb exception "+ e);
			recycleBitmap(photo);
            // The rethrown error carries neither the original message nor a cause.
            throw new OutOfMemoryError();
        } catch (Exception ex) {
        	ex.printStackTrace();
			Log.e(LOG_TAG, "com.zalrelor.android.sync.util.getShareThumb exception " + ex);
            recycleBitmap(photo);
            throw new Exception(ex);
        } finally {
        	// release the result of the bounds-only decode
		  recycleBitmap(sampleMaxPhoto);
        }
    }
    
    /**
     * Only outWidth and outHeight are read, so the options must come from a bounds pass. The
     * shorter side is divided by its matching limit and rounded to nearest. For example, 200x300
     * against 120x160 gives round(1.67) = 2. The result is 0 when that side is under half its
     * limit, and BitmapFactory treats values below 1 as 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }
    
    /**
     * Null-safe, and skips bitmaps that are already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap) {
    	if (bitmap != null && !bitmap.isRecycled()) {
			Log.i(LOG_TAG, "recycle: " + bitmap);
            bitmap.recycle();
		}
    }
    
    /**
     * Returns null both on decode failure and on OutOfMemoryError, which is swallowed here.
     */
    public static Bitmap decodeFile(String filePath, BitmapFactory.Options opts) {
    	Bitmap bitmap = null;
    	try {
    		bitmap = BitmapFactory.decodeFile(filePath, opts);    	
			if (bitmap != null) {
				Log.i(LOG_TAG, "decode: " + bitmap);
			}
    	} catch (OutOfMemoryError e) {
    		recycleBitmap(bitmap);
		}
    	return bitmap;
    }

	/**
	 * 传进来一个path路径，先看图片有没有，然后对图片进行操作. 对图像进行压缩至指定大小内.
	 *
	 * @throws Exception
	 */
	public static Bitmap decodeCompressedBitmap(Context context, String imagePath, int maxWidth, int maxHeight) throws Exception {
		// A null path returns null without touching the file system. A missing file throws.
		Bitmap bitmap = null;
		if (imagePath != null) {
			File file = new File(imagePath);
			if (file == null || !file.exists()) {
				Log.e(LOG_TAG, "the file is null or file is not exist");
				throw new Exception("the file is null or file is not exist");
			}
			// decode a drawable from a file which needs to compress
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// 这样的模式能和系统设置有交互关系，比如内存不够强制回收图片资源
			options.inPurgeable = true;
			// 更新bitmap的内容的内存为可用
			options.inInputShareable = true;
			// 不读入内存，只得到图片的长和宽信息.不需要真正类似大图一样完完全全加载到内存中
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;// 真正读入内存
			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
			// Opening the stream can throw FileNotFoundException, and the finally block below
			// always closes the stream once opened.
			InputStream inputStream = new FileInputStream(imagePath);
			try {
				SoftReference<Bitmap> soft = new SoftReference<Bitmap>(BitmapFactory
						.decodeStream(inputStream, null, options));
				bitmap = soft.get();
			} catch (Exception e) {
				Log.e(LOG_TAG, "decodeCompressedBitmap Exception " + e);
				throw new Exception(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						Log.e(LOG_TAG, "decodeCompressedBitmap inputStream.close()"
								+ e);
					}
				}
			}
			// The caller gets a re-decoded copy of the compressed JPEG, and the sampled bitmap is
			// not recycled here.
			if (bitmap != null) {
				bitmap = compressBitmapToSize(bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 对图像进行压缩
	 */
	public static Bitmap compressBitmapToSize(Bitmap bitmap) {
		// 100压缩率
		int quality = 100;
		// 用输出流接收
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Size is measured in whole kilobytes by integer division, so 307,199 bytes counts as 300
		// and passes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.toByteArray().length / BYTES_PER_KB > MAX_JPEG_KB && quality >= 0) {
			// 先重置再压缩
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Quality drops after each compress, so the sequence is 100, 100, 90, 80 and so on.
			quality -= 10;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(bais, null, null);
	}
	
	/**
	 * scale bitmap
	 *
	 * @return scaleBitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// Each axis scales independently, and the filter flag requests bilinear smoothing. For
		// example, 240x360 to 120x160 scales by 0.5 and 0.444.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
