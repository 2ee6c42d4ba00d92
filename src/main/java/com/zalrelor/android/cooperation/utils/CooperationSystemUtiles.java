package com.zalrelor.android.cooperation.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the personal-info screen.
 */
public class CooperationSystemUtiles {

	/** Writes bitmap as a JPEG file dir/name (dir is created), replacing any earlier one. */
	public static void saveFileCompress(Bitmap bitmap, String dir, String name) throws IOException {
		File d = new File(dir);
		d.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(d, name));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
