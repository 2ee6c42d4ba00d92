package com.zalrelor.android.netdisk.view;

import java.util.Observable;

/**
 * Zoom factor and pan centre (0..1 of the image) shared by an ImageZoomView and its touch listener.
 */
public class ImageZoomState extends Observable {

	private float zoom = 1f;
	private float panX = 0.5f;
	private float panY = 0.5f;

	public float getZoom() {
		return zoom;
	}

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public void setZoom(float zoom) {
		this.zoom = Math.max(1f, Math.min(zoom, 8f));
		setChanged();
	}

	public void setPanX(float panX) {
		this.panX = Math.max(0f, Math.min(panX, 1f));
		setChanged();
	}

	public void setPanY(float panY) {
		this.panY = Math.max(0f, Math.min(panY, 1f));
		setChanged();
	}
}
