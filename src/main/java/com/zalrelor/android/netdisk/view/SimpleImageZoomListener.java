package com.zalrelor.android.netdisk.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger pans the image, two fingers pinch to zoom; a tap without movement is a click.
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private static final float TAP_SLOP = 10f;

	private ImageZoomState zoomState;
	private float lastX;
	private float lastY;
	private float lastSpan;
	private boolean moved;

	public void setZoomState(ImageZoomState zoomState) {
		this.zoomState = zoomState;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (zoomState == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				if (lastSpan > 0) {
					zoomState.setZoom(zoomState.getZoom() * span / lastSpan);
				}
				lastSpan = span;
			} else {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				if (moved || Math.abs(dx) > TAP_SLOP || Math.abs(dy) > TAP_SLOP) {
					moved = true;
					zoomState.setPanX(zoomState.getPanX() - dx / (v.getWidth() * zoomState.getZoom()));
					zoomState.setPanY(zoomState.getPanY() - dy / (v.getHeight() * zoomState.getZoom()));
					lastX = event.getX();
					lastY = event.getY();
				}
			}
			zoomState.notifyObservers();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				v.performClick();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
