/*
 * Animated wave fill drawn over an ImageView, with the water level set as a fraction of the view
 * height. A Timer started by start() posts an invalidate every 50 ms, and each onDraw draws two
 * translucent waves that shift left a little each frame. The wave level floatHeight is derived
 * from persentage and the height captured in onLayout. stop() and onDetachedFromWindow cancel the
 * timer and hide the view.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class BillowView extends ImageView {
	private volatile int color = Color.WHITE;
	
	//百分比
	private float persentage;
	
	//百分比高度
	private volatile float floatHeight;
	private int height;        		
	private int width;
	
	private PaintFlagsDrawFilter drawFilter;
	private Paint paint;
	
	private Path path1,path2;
	
	/**
	 * Per-wave horizontal phase, kept between frames so each wave keeps moving from where it
	 * stopped.
	 */
	private PathOffset off1,off2;
	
	private Timer timer;
	
	public BillowView(Context context) {
        this(context, null);
    }

    public BillowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public BillowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFocusable(false);
		this.setClickable(false);
		path1 = new Path();
		path2 = new Path();
		//直接赋默认值
		off1 = new PathOffset(0);
		off2 = new PathOffset(50);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
		
		// On API levels above Honeycomb the view is drawn on a software layer, so clipPath in
		// drawBillow runs in software rendering.
		if (isBigThanHneyComb()) {
		    setLayerType(LAYER_TYPE_SOFTWARE, null);
	    }
	}
	
	
	/**
	 * Moves the phase left by speed and wraps it with % radian, which in Java keeps the sign, so
	 * offset stays between -(radian-1) and 0. With radian 400 and speed 30, offset goes 0, -30,
	 * ..., -390, then -420 % 400 = -20. Curves of width radian are appended until their start
	 * passes width, then the path closes through the bottom corners.
	 */
	private void drawBillow(Canvas canvas, Path path, int radian, int size, int speed, PathOffset pOff, int alpha) {
		pOff.offset -= speed;
		pOff.offset %= radian;
		path.reset();
		path.moveTo(0.0F, this.height);
		path.lineTo(pOff.offset, this.floatHeight);
		int x = 0;
		int count = 0;
		while (x < this.width) {
			x = pOff.offset + count * radian;
			// Both control points share one x, one above and one below the level by size, so each
			// segment makes one crest and one trough across radian pixels.
			path.cubicTo(x + radian / 2, this.floatHeight - size, x + radian / 2, size + this.floatHeight, x + radian, this.floatHeight);
			count++;
		}
		path.lineTo(this.width, this.height);
		path.close();
		int saveCount = canvas.save();
		canvas.clipPath(path);
		this.paint.setColor(this.color);
		this.paint.setAlpha(alpha);
		canvas.drawPath(path, this.paint);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * 开始
	 */
	public void start() {
	    try {
    		setVisibility(VISIBLE);
    		// The null check keeps repeated start calls from stacking timers.
    		if(timer == null) {
    		    timer = new Timer();
    		    timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        postInvalidate();
                    }
                }, 0, 50);
    		}
	    } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 停止
	 */
	public void stop() {
		setVisibility(GONE);
		// The timer is cancelled and nulled so that a later start builds a new Timer, since a
		// cancelled Timer cannot schedule again.
		floatHeight = height*50;
		this.postInvalidate();
		if(timer != null) {
		    try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	@Override
    protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer when the view leaves the window, so it no longer posts invalidates.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(drawFilter);
		
		// Two waves with different width, height, speed and alpha; starting phases 0 and 50 keep
		// them from lining up.
		this.drawBillow(canvas, this.path1, 400, 30, 30, this.off1, 150);
		this.drawBillow(canvas, this.path2, 300, 20, 20, this.off2, 125);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Size is captured only while width or height is still zero, and the level is recomputed
		// then; for percentage 0.3 and height 200 the level is 140 pixels from the top.
		if (this.width == 0 || this.height == 0) {
			this.width = getWidth();
			this.height = getHeight();
			this.floatHeight = ((1.0F - this.persentage) * this.height);
		}
	}

	/**
	 * 设置水球颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		this.color = color;
		this.paint.setColor(this.color);
	}

	/**
	 * 设置达标进度百分比（0-1之间）
	 * 
	 * @param percentage
	 */
	public void setPercentage(float percentage) {
		// Values below 0 or above 1 are ignored; before layout height is 0, so onLayout recomputes
		// the level from the stored fraction.
		if (!(percentage < 0.0F) && !(percentage > 1.0F)) {
			this.persentage = percentage;
			this.floatHeight = (this.height * (1.0F - percentage));
		}
	}
	
	private boolean isBigThanHneyComb() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
    }
	
	class PathOffset {
		int offset;

		public PathOffset(int offset) {
			this.offset = offset;
		}
	}
}
