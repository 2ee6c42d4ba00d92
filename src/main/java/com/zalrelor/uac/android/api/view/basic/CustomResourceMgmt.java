package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The UAC screens' layouts and pictures, looked up by resource name in the app's resources.
 */
public final class CustomResourceMgmt {

	private final Context mContext;

	private CustomResourceMgmt(Context context) {
		mContext = context;
	}

	public static CustomResourceMgmt get(Context context) {
		return new CustomResourceMgmt(context);
	}

	/** The layout of that name (its "_land" variant in landscape, when the app has one). */
	public View getLayout(String name, boolean landscape) {
		int id = landscape ? getId(name + "_land", "layout") : 0;
		if (id == 0) {
			id = getId(name, "layout");
		}
		return LayoutInflater.from(mContext).inflate(id, null);
	}

	/** The picture of that name, or null when the app has none. */
	public Drawable getDrawable(String name, boolean scaled, int density) {
		int id = getId(name, "drawable");
		return id == 0 ? null : mContext.getResources().getDrawable(id);
	}

	/** The normal picture, and the pressed one while pressed. */
	public Drawable getStatusDrawable(String normal, String pressed, boolean scaled) {
		StateListDrawable states = new StateListDrawable();
		Drawable down = getDrawable(pressed, scaled, 0);
		Drawable up = getDrawable(normal, scaled, 0);
		if (down != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, down);
		}
		if (up != null) {
			states.addState(new int[0], up);
		}
		return states;
	}

	private int getId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
