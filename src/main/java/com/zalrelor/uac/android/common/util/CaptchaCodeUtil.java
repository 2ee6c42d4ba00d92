package com.zalrelor.uac.android.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Makes captcha images: each getBitmap draws a new random code, which getCode returns until the
 * next image.
 */
public class CaptchaCodeUtil {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	private static final int LENGTH = 4;
	private static CaptchaCodeUtil sInstance;
	private final Random mRandom = new Random();
	private String mCode;

	public static synchronized CaptchaCodeUtil getInstance() {
		if (sInstance == null) {
			sInstance = new CaptchaCodeUtil();
		}
		return sInstance;
	}

	public synchronized Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[mRandom.nextInt(CHARS.length)]);
		}
		mCode = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(mRandom.nextInt(120), mRandom.nextInt(120), mRandom.nextInt(120)));
			canvas.drawText(String.valueOf(mCode.charAt(i)), 10 + i * (WIDTH - 20) / LENGTH,
					HEIGHT * 0.7f + mRandom.nextInt(8) - 4, paint);
		}
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(mRandom.nextInt(200), mRandom.nextInt(200), mRandom.nextInt(200)));
			canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), mRandom.nextInt(WIDTH),
					mRandom.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public synchronized String getCode() {
		return mCode;
	}
}
