package com.zalrelor.uac.android.common.stat;

import com.zalrelor.uac.android.common.util.LOG;

import java.lang.reflect.Method;

/**
 * Calls the DataEye analytics SDK by class and member name, so the screens run without it: a
 * missing class or member is logged and ignored.
 */
public final class DataEyeUtils {

	private static final String TAG = "DataEyeUtils";

	private DataEyeUtils() {
	}

	/** Calls the static method className.methodName(arg). */
	public static void report1Param(String className, String methodName, Class<?> paramType, Object arg) {
		try {
			Method method = Class.forName(className).getMethod(methodName, paramType);
			method.invoke(null, arg);
		} catch (Exception e) {
			LOG.e(TAG, "report1Param " + className + "." + methodName + " failed", e);
		}
	}

	/** The value of the static field className.fieldName, or null. */
	public static Object getField(String className, String fieldName) {
		try {
			return Class.forName(className).getField(fieldName).get(null);
		} catch (Exception e) {
			LOG.e(TAG, "getField " + className + "." + fieldName + " failed", e);
			return null;
		}
	}
}
