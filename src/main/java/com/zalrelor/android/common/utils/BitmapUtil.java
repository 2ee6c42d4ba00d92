package com.zalrelor.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenlalio.android.antitheft.util.BitmapUtils2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding from files and resources with sampling, thumbnails for sharing and
 * for the note miniature, bytes for contact photos.
 */
public class BitmapUtil {

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The file as a bitmap, or null when it can't be read or memory runs out. */
	public static Bitmap decodeFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** A thumbnail (at most 120x160) of the picture at path, for sharing and list items. */
	public static Bitmap getShareThumb(Context context, String path) throws Exception {
		return BitmapUtils2.decodeFileSafely(context, path);
	}

	/** The share thumbnail of a note picture as PNG bytes; null when it can't be decoded. */
	public static byte[] getMemoShareThumbByte(Context context, String path) {
		try {
			Bitmap thumb = getShareThumb(context, path);
			byte[] bytes = bitmap2Bytes(thumb);
			recycle(thumb);
			return bytes;
		} catch (Throwable e) {
			return null;
		}
	}

	/** A resource picture decoded as RGB_565 (half the memory of ARGB_8888). */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** A picture file decoded as RGB_565 at the screen density (density dpi = 160 * density). */
	public static Bitmap readBitMapfromPath(Context context, String path, int density) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inTargetDensity = 160 * Math.max(1, density);
		try {
			return BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** A picture file sampled down to about width x height pixels. */
	public static Bitmap getBitMapfromPath(Context context, String path, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The default contact picture (a resource) drawn over a background of the given colour. */
	public static Bitmap createDefaultPhoto(Context context, int resId, int color) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
		if (icon == null) {
			return null;
		}
		Bitmap photo = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(color);
		canvas.drawBitmap(icon, 0, 0, null);
		icon.recycle();
		return photo;
	}
}
