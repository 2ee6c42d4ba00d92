/*
 * Draws concentric white rings that spread outward from the view's center and fade as they grow. A
 * worker thread started on attach shifts each ring one slot outward in the shared isDraw array
 * every 30 ms and requests a redraw, while onDraw paints a circle for each set slot; both sides
 * lock isDraw. Detaching stops the thread by clearing the reference it checks.
 */
package com.zalrelor.android.sync.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class WaveAnimationView extends View {
	private int MOVE_SPEED = 1;
	private Paint mPaint;
	private int viewWidth, viewHight,ringWidth;
	/**
	 * One flag per ring slot; the radius grows by MOVE_SPEED for each slot.
	 */
	private boolean[] isDraw;
	private volatile boolean isRefresh = true;
	private volatile MyThread mThread;
	private final int MSG_REFRESH = 0;
	private boolean isSlow;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				invalidate();
				break;
			default:
				break;
			}
		}
	};

	public WaveAnimationView(Context context, int cwidth, int cheight, int ringWidth) {
		super(context);
		isSlow = false;
		this.ringWidth = ringWidth;
		this.viewWidth = cwidth;
		this.viewHight = cheight;
		initData();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mThread = new MyThread();
		mThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The worker loop exits once mThread no longer refers to it.
		mThread = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBowen(canvas);
	}

	private void initData() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.5f);
		mPaint.setStyle(Paint.Style.STROKE);
		// Slot count from the size: height 200 and ring width 80 give (200 - 70) / 2 + 1 = 66
		// slots; the array always has at least 1.
		int temp = (viewHight - ringWidth*7/8)/(MOVE_SPEED*2) + 1;

		isDraw = new boolean[temp <= 0 ? 1 : temp];
		isRefresh = true;
		for (int i = 0; i < isDraw.length - 1; i++) {
			isDraw[i] = false;
		}
		isDraw[0] = true;
	}

	private void drawBowen(Canvas canvas) {
		synchronized (isDraw) {
			for (int i = 0; i < isDraw.length - 1; i++) {
				if (isDraw[i]) {
					// Alpha falls with the slot, so slot 33 of 66 is drawn at 255 - 127 = 128; the
					// radius starts at 15/32 of the ring width.
					int alpha = 255 - (i * 255 / isDraw.length);
					mPaint.setAlpha(alpha);
					float radius = ringWidth *15f/32 + MOVE_SPEED*i;
					canvas.drawCircle(viewWidth/2, viewHight/2, radius, mPaint);
				}
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		isRefresh = false;
	}
	private class MyThread extends Thread {
		@Override
		public void run() {
			// Loops until isRefresh is false or the view is detached from the window. Every 30 ms each ring
			// moves one slot outward, and a new ring starts when one reaches the middle slot.
			while (isRefresh && mThread == this) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (isDraw) {
					for (int i = isDraw.length - 2; i >= 0; i--) {
						if (isDraw[i]) {
							isDraw[i + 1] = true;
							isDraw[i] = false;
						}
					}

					// isSlow restarts the pattern: the inner half is cleared and a single ring
					// starts at slot 0.
					if (isSlow) {
						for (int i = 1; i < isDraw.length / 2; i++) {
							isDraw[i] = false;
						}
						isDraw[0] = true;
						isSlow = false;
					} else if (isDraw[isDraw.length / 2]) {
						isDraw[0] = true;
					}
				}
				postInvalidate();
			}
		}
	}
}
