package com.zalrelor.android.cooperation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap helpers of the personal-info and photo screens: the sampled decoding of antitheft.util.BitmapUtils, plus
 * plain decoding, share thumbnails and down-scaling.
 */
public class BitmapUtils extends com.zenlalio.android.antitheft.util.BitmapUtils {

	/** Longest side of a share thumbnail and of an accepted bitmap, in pixels. */
	private static final int THUMB_SIDE = 200;
	private static final int ACCEPTED_SIDE = 480;

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/** The image at path decoded to at most THUMB_SIDE on its longest side; null when it can't be read. */
	public static Bitmap getShareThumb(Context context, String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		o.inSampleSize = computeSampleSize(o.outWidth, o.outHeight, THUMB_SIDE, UNCONSTRAINED);
		o.inJustDecodeBounds = false;
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, o);
	}

	/** A copy scaled down to at most ACCEPTED_SIDE on its longest side (the bitmap itself when already small). */
	public static Bitmap getAcceptedScaledBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max <= ACCEPTED_SIDE) {
			return bitmap;
		}
		float scale = ACCEPTED_SIDE / (float) max;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
	}
}
