/*
 * Supplies MaskedImage with a mask: a black rounded rectangle the size of the view, drawn on a
 * transparent background.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundedRectImage extends MaskedImage {

	public RoundedRectImage(Context context) {
		super(context);
	}

	public RoundedRectImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedRectImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		Bitmap mask = null;
		try {
			int width = getWidth();
			int height = getHeight();

			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, width, height);
			RectF rectF = new RectF(new Rect(0, 0, width, height));
			// Corner radius in raw pixels, with no scaling for screen density.
			float roundPx = 14;
	        paint.setAntiAlias(true);  
	        canvas.drawARGB(0, 0, 0, 0);  
	        paint.setColor(Color.BLACK);  
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
	        //让后画入的paint取两层的交集并显示于上层
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	        Rect src = new Rect(0, 0, width, height);  
	        // Redraws the mask onto itself with SRC_IN, which keeps only pixels inside the rounded
	        // shape.
	        canvas.drawBitmap(mask, src, rect, paint); 
	 
		} catch (Exception e) {
			mask = null;
		}
		return mask;
	}

}
