/*
 * Abstract base whose dialog styling, button and key-return hooks all default to doing nothing, so
 * subclasses override only what they need.
 */
package com.zenlalio.android.antitheft.util;

import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;

public abstract class ShowDialogInterface {
	
	public void onDialogStyle(AlertDialog.Builder builder) {
	}

	public void onPositiveButton() {
	}

	public void onNegativeButton() {
	}

	public void onNeutralButton() {
	}
	
	public void onKeyReturn() {
	}

}
