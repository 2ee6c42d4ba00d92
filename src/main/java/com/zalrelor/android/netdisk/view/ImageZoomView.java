package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap fitted to the view, zoomed and panned as its ImageZoomState says.
 */
public class ImageZoomView extends View implements Observer {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private Bitmap bitmap;
	private ImageZoomState state;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		if (this.state != null) {
			this.state.deleteObserver(this);
		}
		this.state = state;
		state.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled() || state == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		float fit = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
		float scale = fit * state.getZoom();
		// The part of the bitmap that fits the view at this scale, centred on the pan point.
		float srcW = Math.min(bw, getWidth() / scale);
		float srcH = Math.min(bh, getHeight() / scale);
		float left = Math.max(0, Math.min(state.getPanX() * bw - srcW / 2, bw - srcW));
		float top = Math.max(0, Math.min(state.getPanY() * bh - srcH / 2, bh - srcH));
		src.set((int) left, (int) top, (int) (left + srcW), (int) (top + srcH));
		int drawW = (int) (srcW * scale);
		int drawH = (int) (srcH * scale);
		int dx = (getWidth() - drawW) / 2;
		int dy = (getHeight() - drawH) / 2;
		dst.set(dx, dy, dx + drawW, dy + drawH);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
