/*
 * Decodes image files into RGB_565 bitmaps that are shrunk by a sample factor chosen from the
 * image size and caller limits. decodeSampledRgb565 first reads only the bounds, passes them to
 * computeSampleSize, then decodes for real; if that yields null it retries with doubled factors up
 * to 16. decodeFile catches OutOfMemoryError and returns null, which is what lets the retry loop
 * take over. recycle frees a bitmap that is not already recycled.
 */
package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.FloatMath;

import com.zenlalio.android.antitheft.deamon.log.Log;

public class BitmapUtils {
	private static final String tag = "BitmapUtils";
	
	/**
	 * Passing this for a limit switches that limit off; with both off the factor is 1.
	 */
	public static final int UNCONSTRAINED = -1;
	private static final int ACCEPT_BOUNDS = 2048;

	public static int computeSampleSize(int width, int height,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(width, height,
				minSideLength, maxNumOfPixels);

		// Small factors round up to a power of two and larger ones to a multiple of 8, e.g. 3
		// gives 4 and 12 gives 16.
		return initialSize <= 8 ? nextPowerOf2(initialSize)
				: (initialSize + 7) / 8 * 8;
	}

	private static int computeInitialSampleSize(int w, int h,
			int minSideLength, int maxNumOfPixels) {
		if (maxNumOfPixels == UNCONSTRAINED && minSideLength == UNCONSTRAINED)
			return 1;

		// Example: 4000x3000 with a 4194304-pixel cap gives sqrt(12000000/4194304), about 1.69, so
		// the ceiling is 2.
		int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) FloatMath
				.ceil(FloatMath.sqrt((float) (w * h) / maxNumOfPixels));

		if (minSideLength == UNCONSTRAINED)
			return lowerBound;

		// Continuing the example with minSideLength 2048, both quotients are 1, so max(1, 2)
		// returns 2.
		int sampleSize = Math.min(w / minSideLength, h / minSideLength);
		return Math.max(sampleSize, lowerBound);
	}

	/**
	 * Valid input is 1 to 2^30. The shifts copy the top set bit into every lower bit, e.g. 5
	 * becomes 4, then 7, then returns 8; an exact power such as 8 stays 8 because of the first
	 * decrement.
	 */
	public static int nextPowerOf2(int n) {
		if (n <= 0 || n > (1 << 30))
			throw new IllegalArgumentException("n is invalid: " + n);
		n -= 1;
		n |= n >> 16;
		n |= n >> 8;
		n |= n >> 4;
		n |= n >> 2;
		n |= n >> 1;
		return n + 1;
	}

	public static Bitmap decodeSampledRgb565(Context context, String path) {
		return decodeSampledRgb565(context, path, ACCEPT_BOUNDS, 1024 * 1024 * 4);
	}

	public static Bitmap decodeSampledRgb565(Context context, String path,
			int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels, so the size can
		// be known before memory is spent.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = computeSampleSize(options.outWidth,options.outHeight, minSideLength, maxNumOfPixels);
		Bitmap newBitmap = null;

		try {
			newBitmap = decodeFile(path, options);
			
			if (newBitmap != null) {
				Log.e(tag, "decodeSampledRgb565:" + path + " decodeFile with inSampleSize=" + options.inSampleSize + ", newBitmap==" + newBitmap);
				return newBitmap;
			}
			
			if (newBitmap == null) {
				// Starting from double the computed factor, e.g. 2, the loop tries 4, 8 and 16 and
				// stops at the first non-null bitmap.
				int max = 16;
				int index = options.inSampleSize*2;
				for (; index <= max; index *= 2) {
					options.inSampleSize = index;
					newBitmap = decodeFile(path, options);
					Log.e(tag, "decodeSampledRgb565:" + path + " decodeFile with inSampleSize=" + options.inSampleSize + ", newBitmap==" + newBitmap);
					
					if (newBitmap != null) {
						return newBitmap;
					}
				}
			}

			if (newBitmap == null) {
				Log.e(tag, path + " decodeFile failed ####");
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			recycle(newBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			recycle(newBitmap);
		}

		return null;
	}

	public static void recycle(Bitmap bitmap) {
		try {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					Log.i(tag, "recycle: " + bitmap);
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Bitmap decodeFile(String path, BitmapFactory.Options option) {
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(path, option);
			if (bitmap != null) {
				Log.i(tag, "decode: " + bitmap);
			}
		} catch (OutOfMemoryError e) {
			recycle(bitmap);
		}

		return bitmap;
	}
}
