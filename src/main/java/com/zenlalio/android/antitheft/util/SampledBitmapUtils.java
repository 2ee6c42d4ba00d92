package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.FloatMath;

import com.zenlalio.android.antitheft.deamon.log.Log;

public class SampledBitmapUtils {
	private static final String LOG_TAG = "BitmapUtils";
	public static final int UNSET = -1;
	private static final int DEFAULT_MAX_SIZE = 2 * 1024;

	/**
	 * Sizes up to 8 round up to a power of two, e.g. 3 becomes 4 and 5 becomes 8. Larger sizes
	 * round up to a multiple of 8, e.g. 9 becomes 16 and 17 becomes 24.
	 */
	public static int computeSampleSizeAligned(int imageWidth, int imageHeight, int maxSide, int maxPixels) {
		int sampleSize = computeInSampleSize(imageWidth, imageHeight, maxSide, maxPixels);
		if (sampleSize <= 8) {
			sampleSize = roundUpToPowerOfTwo(sampleSize);
		} else {
			sampleSize = ((sampleSize + 7) / 8) * 8;
		}
		return sampleSize;
	}

	private static int computeInSampleSize(int imageWidth, int imageHeight, int maxSide, int maxPixels) {
		int size = 1;
		if (maxPixels != UNSET || maxSide != UNSET) {
			if (maxPixels != UNSET) {
				// 4000x3000 with 4,194,304 pixels gives sqrt(2.86) = 1.69, and the ceiling is 2.
				float sampleSize = FloatMath.sqrt((float) (imageWidth * imageHeight) / maxPixels);
				size = (int) FloatMath.ceil(sampleSize);
			}
			if (maxSide != UNSET) {
				// Truncation and min keep this term low. For example, 4000x3000 with a 2048 side
				// gives 1, so the pixel limit decides.
				int roughSize = Math.min(imageWidth / maxSide, imageHeight / maxSide);
				size = Math.max(roughSize, size);
			}
		}
		return size;
	}

	public static int roundUpToPowerOfTwo(int value) {
		// Inputs above 2^30 would overflow when rounded up.
		if (value <= 0 || value > 0x40000000) {
			throw new IllegalArgumentException("n is invalid: " + value);
		}
		// The decrement keeps exact powers unchanged: 8 becomes 7, smears to 7, and returns 8.
		// Likewise 5 becomes 4, smears to 7, and returns 8.
		value--;
		value |= value >> 16;
		value |= value >> 8;
		value |= value >> 4;
		value |= value >> 2;
		value |= value >> 1;
		return value + 1;
	}

	public static Bitmap decodeSampledRgb565(Context context, String filePath) {
		return decodeSampledRgb565(context, filePath, DEFAULT_MAX_SIZE, 4 * 1024 * 1024);
	}

	/**
	 * On failure the sample size doubles while it stays at or below 16. A starting size above 8
	 * therefore gets no retry. Returns null if all attempts fail or anything throws.
	 */
	public static Bitmap decodeSampledRgb565(Context context, String filePath, int maxSide, int maxPixels) {
		Bitmap newBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		final int imageWidth = opts.outWidth;
		final int imageHeight = opts.outHeight;
		int sampleSize = computeSampleSizeAligned(imageWidth, imageHeight, maxSide, maxPixels);
		opts.inSampleSize = sampleSize;
		try {
			newBitmap = decodeFile(filePath, opts);
			if (newBitmap != null) {
				Log.e(LOG_TAG, "decodeSampledRgb565:" + filePath + " decodeFile with inSampleSize=" + opts.inSampleSize + ", newBitmap==" + newBitmap);
				return newBitmap;
			} else if (newBitmap == null) {
				int k = opts.inSampleSize * 2;
				for (; k <= 16; k *= 2) {
					opts.inSampleSize = k;
					newBitmap = decodeFile(filePath, opts);
					Log.e(LOG_TAG, "decodeSampledRgb565:" + filePath + " decodeFile with inSampleSize=" + opts.inSampleSize + ", newBitmap==" + newBitmap);
					if (newBitmap != null) {
						return newBitmap;
					}
				}
			}
			if (newBitmap == null) {
				Log.e(LOG_TAG, filePath + " decodeFile failed" + " ####");
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			recycleBitmap(newBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			recycleBitmap(newBitmap);
		}
		return null;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				Log.i(LOG_TAG, "recycle: " + bitmap);
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on decode failure or OutOfMemoryError.
	 */
	private static Bitmap decodeFile(String filePath, BitmapFactory.Options opts) {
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

}
