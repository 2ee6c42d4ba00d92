package com.zalrelor.uac.android.api.provider;

import android.content.Context;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.service.provider.ComplexProvider;

/**
 * The account store of the UAC screens: the app's ComplexProvider.
 */
public final class LocalComplexProvider {

	private LocalComplexProvider() {
	}

	public static Provider get(Context context) {
		return ComplexProvider.get(context);
	}
}
