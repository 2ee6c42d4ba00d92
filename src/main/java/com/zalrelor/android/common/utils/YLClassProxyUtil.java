/*
 * Wraps reflective calls into platform telephony and subscription classes, vendor system classes
 * and a feature-configuration class, so callers can query dual-SIM details, a privacy-mode flag
 * and feature settings without compile-time links to those classes. A static initializer resolves
 * the target classes once into package-private fields and leaves a field null when its class
 * cannot be loaded. The query methods then look up a member by name, make it accessible and invoke
 * it, and each caught failure becomes a fallback of 0, false or null. Public dispatchers pick a
 * variant by Build.VERSION.SDK_INT, and several newer-level variants first turn a 1-based phone id
 * into a subscription id through phoneId2SlotId and phoneId2SubId. The generic invoke and
 * invokeStatic overloads all funnel into one four-argument invoke, which tries the declared method
 * first and then the public one.
 */
package com.zalrelor.android.common.utils;

import android.content.Context;
import android.os.Build;

import com.zalrelor.android.common.log.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every field and method is static, so callers use the class without instances, and the only
 * shared state is the set of class handles filled in once when the class is initialized.
 */
public class YLClassProxyUtil {
	
    public static final String TAG = "YLClassProxyUtil";
	
	private static final String TAG_YULONG = "yulong";
	
	private static final String TAG_COOLPAD = "coolpad";
	
	/**
	 * Each handle is resolved once in the static initializer below and stays null when its class
	 * cannot be loaded on the device. The query methods dereference these fields directly, so what
	 * they return depends on that lookup having succeeded.
	 */
	static Class FeatureConfig;
	static Class SystemManager;
	static Class PhoneModeManager;
	static Class CPTelephonyManager;
	static Class TelephonyManager;
	static Class SubscriptionManager;

	public static final int EF_ADN = 28474;
	
	static {
		// Each lookup has its own try block, so one missing class leaves only its own field null
		// and the remaining lookups still run.
		try {
			FeatureConfig = Class.forName("com.zenlalio.android.feature.FeatureConfig");
		} catch (ClassNotFoundException e) {
			Log.info(TAG, "ClassNotFoundException" + e);
		}
		
		try {
			SystemManager = Class.forName("com.zenlalio.android.server.systeminterface.SystemManager");
		} catch (Exception e) {
			Log.info(TAG, "ClassNotFoundException" + e);
		}
		
		try {
			PhoneModeManager = Class.forName("com.zenlalio.android.internal.telephony.PhoneModeManager");
		} catch (Exception e) {
			Log.info(TAG, "ClassNotFoundException" + e);
		}
		
		try {
			CPTelephonyManager = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
		} catch (Exception e) {
			Log.info(TAG, "ClassNotFoundException" + e);
		}
		
		// The two platform classes are resolved the same way, but a failure here is dropped
		// without a log entry.
		try{
			TelephonyManager = Class.forName("android.telephony.TelephonyManager");
		}catch(Exception e) {}
		
		try{
			SubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
		}catch(Exception e) {}
	}
	

	

	/**
	 * 加载类
	 * @param className 类名
	 * @return Class
	 */
	public static Class<?> loadClass(String className) {
		Class<?> clazz = null;
		// A null or empty name skips the lookup and returns null without logging. An unknown name
		// is logged and also returns null, which lets the String-based invokeStatic overloads fall
		// through to invoke's null-target check instead of throwing.
		if (className != null && className.length() != 0) {
			try {
				clazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
				Log.info(TAG, "loadClass exception" + e);
			}
		}
		
		return clazz;
	}
	
	
	/**
	 * 反射方法调用
	 * @param obj 类对象或类实例
	 * @param methodName 方法名
	 * @param args 参数
	 * @return Object
	 */
	public static Object invoke(Object obj, String methodName, Object[] args) {
		// Parameter types are inferred from the runtime class of each argument, so every element
		// must be non-null. A boxed argument such as an Integer yields Integer.class, and a target
		// declared with a primitive int is then not matched and the call returns null. This is why
		// phoneId2SubId passes int.class explicitly through the typed overload.
		Class<?>[] parameterTypes = null;
		// With null or empty args the types stay null, which Class.getDeclaredMethod treats as an
		// empty parameter list, so only a no-argument method can match.
		if (args != null && args.length > 0) {
			parameterTypes = new Class<?>[args.length];
			int length = args.length;
			for (int i = 0; i < length; i++) {
				parameterTypes[i] = args[i].getClass();
			}
		}
		
		return invoke(obj, methodName, parameterTypes, args);
	}
	
	
	/**
	 * 反射方法调用
	 * @param obj 类对象或类实例
	 * @param methodName 方法名
	 * @param args 参数
	 * @param defaultValue 反射返回的默认值
	 * @return Object
	 */
	public static Object invoke(Object obj, String methodName, Object[] args, Object defaultValue) {
		// A null from the reflective call is replaced by defaultValue. A failed lookup, a void
		// method and a method that really returned null look the same here. Example: invoke(obj,
		// "getCount", null, 0) returns 0 when getCount is missing.
		Object object = invoke(obj, methodName, args);
		return object != null ? object : defaultValue;
	}
	
	
	/**
	 * 反射方法调用
	 * @param obj 类对象或类实例
	 * @param methodName 方法名
	 * @param parameterTypes 参数
	 * @param args 参数
	 * @return Object
	 */
	public static Object invoke(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args) {
		// A null parameterTypes or args counts as length 0. The two counts must agree before any
		// lookup happens: one parameter type with null args gives 1 against 0, and the method
		// returns null at once.
		int parameterLength = parameterTypes == null ? 0 : parameterTypes.length;
		int argsLength = args != null ? args.length : 0;
		
		// A null target or a null or empty method name also skips the lookup and returns null.
		if (obj != null && methodName != null && methodName.length() != 0 && parameterLength == argsLength) {
			// A Class argument is used as the target class itself, which is how the static
			// overloads work. The Class object is then passed as the receiver, and Method.invoke
			// ignores the receiver for static methods. As a result, methods of java.lang.Class
			// itself cannot be reached through this path.
			Class<?> clazz = obj instanceof Class<?> ? (Class<?>) obj : obj.getClass();
			try {
				try {
					// getDeclaredMethod sees every method declared on this exact class, private
					// ones included, but no inherited ones. setAccessible allows private and
					// package-private members to be called.
					Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
					if(method != null){
						method.setAccessible(true);
						return method.invoke(obj, args);
					}
				} catch (Throwable e) {
					Method method = clazz.getMethod(methodName, parameterTypes);
					if(method != null){
						method.setAccessible(true);
						return method.invoke(obj, args);
					}
				}
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "invoke" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "invoke" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "invoke" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "invoke" + e);
			}
		}
		
		return null;
	}
	
	
	/**
	 * 反射方法调用
	 * @param obj 类对象或类实例
	 * @param methodName 方法名
	 * @param parameterTypes 参数
	 * @param args 参数
	 * @param defaultValue 反射返回的默认值
	 * @return Object
	 */
	public static Object invoke(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args, Object defaultValue) {
		// This applies the same null-to-default substitution as the three-argument overload, but
		// with explicit parameter types, so a primitive parameter can be matched by passing
		// int.class or a similar type.
		Object object = invoke(obj, methodName, parameterTypes, args);
		return object != null ? object : defaultValue;
	}
	
	
	/**
	 * 反射方法调用
	 * @param clazz 类对象
	 * @param methodName 方法名
	 * @param args 参数
	 * @return Object
	 */
	public static Object invokeStatic(Class<?> clazz, String methodName, Object[] args) {
		// Passing the Class object routes the call through invoke's Class branch, so the method is
		// looked up on clazz itself rather than on java.lang.Class.
		return invoke(clazz, methodName, args);
	}
	
	
	/**
	 * 反射方法调用
	 * @param clazz 类对象
	 * @param methodName 方法名
	 * @param args 参数
	 * @param defaultValue 反射返回的默认值
	 * @return Object
	 */
	public static Object invokeStatic(Class<?> clazz, String methodName, Object[] args, Object defaultValue) {
		// A null clazz yields defaultValue, because the inner invoke returns null for a null
		// target.
		return invoke(clazz, methodName, args, defaultValue);
	}
	
	
	/**
	 * 反射方法调用
	 * @param clazz 类对象
	 * @param methodName 方法名
	 * @param parameterTypes 参数
	 * @param args 参数
	 * @return Object
	 */
	public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args) {
		// Use this form when the static method takes primitives, since the argument-only form
		// would infer wrapper types and fail to match.
		return invoke(clazz, methodName, parameterTypes, args);
	}
	
	
	/**
	 * 反射方法调用
	 * @param clazz 类对象
	 * @param methodName 方法名
	 * @param parameterTypes 参数
	 * @param args 参数
	 * @param defaultValue 反射返回的默认值
	 * @return Object
	 */
	public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args, Object defaultValue) {
		// This behaves like the typed overload above, with defaultValue replacing any null result.
		return invoke(clazz, methodName, parameterTypes, args, defaultValue);
	}
	
	
	/**
	 * 反射静态方法调用
	 */
	public static Object invokeStatic(String className, String methodName, Object[] args) {
		// loadClass returns null for a missing or empty class name, and invoke returns null for a
		// null target, so an unknown class yields null rather than an exception.
		return invoke(loadClass(className), methodName, args);
	}
	
	
	/**
	 * 反射静态方法调用
	 */
	public static Object invokeStatic(String className, String methodName, Object[] args, Object defaultValue) {
		// A missing class yields defaultValue through the same chain.
		return invoke(loadClass(className), methodName, args, defaultValue);
	}
	
	
	/**
	 * 反射方法调用
	 */
	public static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
		// The class is resolved by name on each call; nothing is cached between calls.
		return invoke(loadClass(className), methodName, parameterTypes, args);
	}
	
	
	/**
	 * 反射静态方法调用
	 */
	public static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] args, Object defaultValue) {
		return invoke(loadClass(className), methodName, parameterTypes, args, defaultValue);
	}
	
	
	/**
	 * 获取是否是隐私模式
	 * @param context 上下文
	 * @return true 表示隐私模式
	 * false 表示非隐私模式
	 */
	public static boolean SystemManager_isPrivateMode(Context context) {
			// A new instance is built on each call through the Context constructor, and
			// isPrivateMode is invoked on it. Nothing is kept between calls.
			try {
				Constructor constructor = SystemManager.getDeclaredConstructor(Context.class);
				Method method = SystemManager.getDeclaredMethod("isPrivateMode");
				method.setAccessible(true);
				// The result is unboxed to boolean, so a null result throws NullPointerException,
				// and the final catch turns it into false. The same happens when the SystemManager
				// handle is null.
				return (Boolean)method.invoke(constructor.newInstance(context));
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "SystemManager_isPrivateMode exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "SystemManager_isPrivateMode exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "SystemManager_isPrivateMode exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "SystemManager_isPrivateMode exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "SystemManager_isPrivateMode exception" + e);
			}
		return false;
	}
	
	
	/**
	 * 获取有效卡槽数量
	 * @param context 上下文
	 * @return integer
	 * 返回有效卡槽数量,异常情况返回0
	 */
	public static int PhoneModeManager_getValidCardNum_20(Context context) {
			// The context parameter is not used. The static TelephonyManager.getDefault() supplies
			// the instance, which is why the first invoke passes null as the receiver.
			try {
				Method method2 = TelephonyManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				Object obj2 = method2.invoke(null);
				
				Method method = TelephonyManager.getDeclaredMethod("getActiveSubInfoCount");
				method.setAccessible(true);
				// Any failure, including a null TelephonyManager handle caught by the final catch,
				// yields 0. Callers therefore cannot tell zero active cards from an error.
				return (Integer)method.invoke(obj2);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取有效卡槽数量
	 * @param context 上下文
	 * @return integer
	 * 返回有效卡槽数量,异常情况返回0
	 */
	public static int PhoneModeManager_getValidCardNum_21(Context context) {
			try {
				Method method1 = SubscriptionManager.getDeclaredMethod("from",Context.class);
				method1.setAccessible(true);
				// SubscriptionManager.from(Context) is static, so the Class object passed as the
				// receiver is ignored. Its result becomes the instance on which the active
				// subscription count is read.
				Object obj1 = method1.invoke(SubscriptionManager, context);
				
				Method method = SubscriptionManager.getDeclaredMethod("getActiveSubscriptionInfoCount");
				method.setAccessible(true);
				// This variant has no NoSuchMethodException branch, but the final catch still
				// covers a missing method, so every failure here returns 0.
				return (Integer)method.invoke(obj1);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取有效卡槽数量
	 * @param context 上下文
	 * @return integer
	 * 返回有效卡槽数量,异常情况返回0
	 */
	public static int PhoneModeManager_getValidCardNum(Context context) {
			try {
				// PhoneModeManager.getDefault() is static, and its result is the receiver for
				// getValidCardNum. The context argument is unused.
				Method method2 = PhoneModeManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				Object obj2 = method2.invoke(null);
				
				Method method = PhoneModeManager.getDeclaredMethod("getValidCardNum");
				method.setAccessible(true);
				return (Integer)method.invoke(obj2);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取SIM卡类型
	 * @param context 上下文
	 * @param simCardNum sim卡槽编号
	 * @return integer
	 * 返回SIM卡类型,异常情况返回0
	 */
	public static int PhoneModeManager_getCardTypeBySlotId(Context context,Integer simCardNum) {
		// API level 21 and above goes through the platform TelephonyManager with a subscription id
		// derived from simCardNum. Lower levels pass simCardNum unchanged to PhoneModeManager.
		if(Build.VERSION.SDK_INT >= 21){
			return PhoneModeManager_getCardTypeBySlotId_21(context,simCardNum);
		}else{
			return PhoneModeManager_getCardTypeBySlotId_19(context,simCardNum);
		}
	}
	
	
	/**
	 * 获取SIM卡类型
	 * @param context 上下文
	 * @param simCardNum sim卡槽编号
	 * @return integer
	 * 返回SIM卡类型,异常情况返回0
	 */
	public static int PhoneModeManager_getCardTypeBySlotId_19(Context context,Integer simCardNum) {
			try {
				Method method2 = PhoneModeManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				Object obj2 = method2.invoke(null);
				
				// Integer.TYPE is int.class, so the lookup matches an int parameter and
				// Method.invoke unboxes simCardNum. A null simCardNum makes the call throw
				// IllegalArgumentException, and 0 is returned.
				Method method = PhoneModeManager.getDeclaredMethod("getCardTypeBySlotId",Integer.TYPE);
				method.setAccessible(true);
				return (Integer)method.invoke(obj2,simCardNum);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取SIM卡类型
	 * @param context 上下文
	 * @param simCardNum sim卡槽编号,从1开始
	 * @return integer
	 * 返回SIM卡类型,异常情况返回0
	 */
	public static int PhoneModeManager_getCardTypeBySlotId_21(Context context,Integer simCardNum) {
			try {
				// simCardNum is treated as a 1-based phone id and replaced by a subscription id.
				// For example, 2 becomes slot 1, and the first subscription id of that slot is
				// used, or -1 when the slot has none. A null simCardNum fails on unboxing, and the
				// final catch returns 0.
				simCardNum = phoneId2SubId(simCardNum);
				Method method2 = TelephonyManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				// The receiver is the static getDefault() instance; getCardType is then called
				// with the converted subscription id, not the slot number.
				Object obj2 = method2.invoke(null);
				
				Method method = TelephonyManager.getDeclaredMethod("getCardType",Integer.TYPE);
				method.setAccessible(true);
				return (Integer)method.invoke(obj2,simCardNum);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 将phoneId转换为卡槽编号
	 * @param context 上下文
	 * @param simCardNum phoneId
	 * @return 卡槽编号,异常情况返回0
	 */
	public static int PhoneModeManager_convertPhoneIdToSlotId(Context context,Integer simCardNum) {
			try {
				
				// The context is not used. PhoneModeManager.getDefault() supplies the receiver,
				// and the phone id is passed as an int.
				Method method2 = PhoneModeManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				Object obj2 = method2.invoke(null);
				
				Method method = PhoneModeManager.getDeclaredMethod("convertPhoneIdToSlotId", int.class);
				method.setAccessible(true);
				// Any failure yields 0 through the catch chain, including a null PhoneModeManager
				// handle reaching the final catch.
				return (Integer)method.invoke(obj2,simCardNum);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 查询指定phoneId是否处于激活状态
	 * @param context 上下文
	 * @param simCardNum phoneId
	 * @return 查询结果,异常情况返回0
	 */
	public static int PhoneModeManager_isActivePhoneByPhoneId(Context context,Integer simCardNum) {
			try {
				Method method2 = PhoneModeManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				Object obj2 = method2.invoke(null);
				
				Method method = PhoneModeManager.getDeclaredMethod("isActivePhoneByPhoneId", int.class);
				method.setAccessible(true);
				// The result is cast to Integer. A result of another type throws
				// ClassCastException, which the final catch turns into 0 like every other failure.
				return (Integer)method.invoke(obj2,simCardNum);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			} catch (Exception e) {
				Log.info(TAG, "PhoneModeManager_getValidCardNum exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取当前有效卡插槽
	 * @param context 上下文
	 * @return integer
	 * 返回当前有效卡插槽,异常情况返回0
	 */
	public static int CPTelephonyManager_getPreferredPhoneId(Context context) {
		// Level 21 and above reads the default subscription and converts it to a 1-based phone id.
		// Lower levels ask the vendor manager for its preferred phone id directly.
		if(Build.VERSION.SDK_INT >= 21){
			return TelephonyManager_getPreferredPhoneId_21(context);
		}else{
			return CPTelephonyManager_getPreferredPhoneId_19(context);
		}		
	}
	
	
	/**
	 * 获取当前有效卡插槽
	 * @param context 上下文
	 * @return integer
	 * 返回当前有效卡插槽,异常情况返回0
	 */
	private static int CPTelephonyManager_getPreferredPhoneId_19(Context context) {
			try {
				// A new CPTelephonyManager is constructed from the context on each call, and the
				// reflected getPreferredPhoneId is invoked on that instance.
				Object obj = CPTelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = CPTelephonyManager.getDeclaredMethod("getPreferredPhoneId");
				method.setAccessible(true);
				int phoneId = (Integer) method.invoke(obj);
				
				
				Log.info(TAG, "CPTelephonyManager_getPreferredPhoneId_19 phoneId = " + phoneId);
				
				return phoneId;
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getPreferredPhoneId_19 exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getPreferredPhoneId_19 exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getPreferredPhoneId_19 exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getPreferredPhoneId_19 exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getPreferredPhoneId_19 exception" + e);
				e.printStackTrace();
			}
		return 0;
	}
	
	
	/**
	 * 获取当前有效卡插槽
	 * @param context 上下文
	 * @return integer
	 * 返回当前有效卡插槽(从1开始),异常情况返回0
	 */
	public static int TelephonyManager_getPreferredPhoneId_21(Context context) {
			try {
				Method method1 = SubscriptionManager.getDeclaredMethod("from",Context.class);
				method1.setAccessible(true);
				// The chain is SubscriptionManager.from(context), then getDefaultSubId on that
				// instance, then the static getPhoneId through subId2PhoneId.
				Object obj1 = method1.invoke(SubscriptionManager, context);
				
				Method method = SubscriptionManager.getDeclaredMethod("getDefaultSubId");
				method.setAccessible(true);
				
				int subId = (Integer)method.invoke(obj1); 
				// Adding 1 gives the 1-based numbering that phoneId2SlotId undoes by subtracting
				// 1, and it keeps 0 free as the failure return. A phone id of 0 becomes 1, and a
				// phone id of 1 becomes 2.
				int phoneId = subId2PhoneId(subId) + 1;
				
				Log.info(TAG, "TelephonyManager_getPreferredPhoneId_21 phoneId = " + phoneId+",subId,"+subId);
				
				return phoneId;
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "TelephonyManager_getPreferredPhoneId_21 exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "TelephonyManager_getPreferredPhoneId_21 exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "TelephonyManager_getPreferredPhoneId_21 exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "TelephonyManager_getPreferredPhoneId_21 exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取指定卡的设备标识
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的设备标识
	 */
	public static String CPTelephonyManager_getDualDeviceId(Context context,Integer value) {
		// At level 21 and above, the call goes to a method that reads getSimSerialNumber and
		// passes value unchanged. Below 21, the vendor getDualDeviceId is used.
		if(Build.VERSION.SDK_INT >= 21){
			return TelephonyManager_getDualDeviceId_21(context,value);
		}else{
			return CPTelephonyManager_getDualDeviceId_19(context,value);
		}
	}
	
	
	/**
	 * 获取指定卡的设备标识
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的设备标识
	 */
	private static String CPTelephonyManager_getDualDeviceId_19(Context context,Integer value) {
			try {
				// A fresh vendor manager is built from the context on each call, and value is
				// unboxed into the int argument of getDualDeviceId.
				Object obj = CPTelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = CPTelephonyManager.getDeclaredMethod("getDualDeviceId", Integer.TYPE);
				method.setAccessible(true);
				String dualDeviceId = (String) method.invoke(obj,value);
				Log.info(TAG, "TelephonyManager_getDualDeviceId_21" + " value = " + value
						+ " dualDeviceId = " + dualDeviceId);
				return dualDeviceId;
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId_19 exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId_19 exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId_19 exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId_19 exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId_19 exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的SIM序列号
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的SIM序列号
	 */
	private static String TelephonyManager_getDualDeviceId_21(Context context,Integer value) {
			try {
				Method method2 = TelephonyManager.getDeclaredMethod("getDefault");
				method2.setAccessible(true);
				// The receiver is the static getDefault() instance. value is passed straight
				// through as the int argument, without the phoneId2SubId conversion that
				// TelephonyManager_getDualSimSerialNumber_21 applies.
				Object obj2 = method2.invoke(null);
				
				Method method = TelephonyManager.getDeclaredMethod("getSimSerialNumber",Integer.TYPE);
				method.setAccessible(true);
				String dualDeviceId = (String) method.invoke(obj2,value);
				Log.info(TAG, "TelephonyManager_getDualDeviceId_21" + " value = " + value
						+ " dualDeviceId = " + dualDeviceId);
				return dualDeviceId;
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "TelephonyManager_getDualDeviceId_21 exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "TelephonyManager_getDualDeviceId_21 exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "TelephonyManager_getDualDeviceId_21 exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "TelephonyManager_getDualDeviceId_21 exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的iccid标识
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的iccid标识
	 */
	public static String CPTelephonyManager_getDualSimSerialNumber(Context context,Integer value) {
		// Level 21 and above converts the phone id to a subscription id before reading the serial
		// number. Lower levels pass value to the vendor manager as it is.
		if(Build.VERSION.SDK_INT >= 21){
			return TelephonyManager_getDualSimSerialNumber_21(context,value);
		}else{
			return CPTelephonyManager_getDualSimSerialNumber_19(context,value);
		}
	}
	
	
	/**
	 * 获取指定卡的iccid标识
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的iccid标识
	 */
	public static String CPTelephonyManager_getDualSimSerialNumber_19(Context context,Integer value) {
			try {
				// The vendor getDualSimSerialNumber is called with value as its int argument, and
				// any caught failure yields null.
				Object obj = CPTelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = CPTelephonyManager.getDeclaredMethod("getDualSimSerialNumber", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,value);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的iccid标识
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的iccid标识
	 */
	public static String TelephonyManager_getDualSimSerialNumber_21(Context context,Integer value) {
			try {
				// value is converted from a 1-based phone id to the first subscription id of its
				// slot, or -1 when the slot has none. Example: 1 maps to slot 0.
				int subId = phoneId2SubId(value);
				// The instance comes from TelephonyManager's Context constructor rather than from
				// getDefault(). newInstance is called without setAccessible, so the constructor
				// has to be accessible here, or IllegalAccessException leads to a null return.
				Object obj = TelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = TelephonyManager.getDeclaredMethod("getSimSerialNumber", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,subId);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的运营商名称
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商名称
	 */
	public static String CPTelephonyManager_getDualNetworkOperatorName(Context context,Integer value) {
		// Level 21 and above uses the platform getNetworkOperatorName with a subscription id.
		// Lower levels use the vendor method with value unchanged.
		if(Build.VERSION.SDK_INT >= 21){
			return CPTelephonyManager_getDualNetworkOperatorName_21(context,value);
		}else{
			return CPTelephonyManager_getDualNetworkOperatorName_19(context,value);
		}
	}
	
	
	/**
	 * 获取指定卡的运营商名称
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商名称
	 */
	public static String CPTelephonyManager_getDualNetworkOperatorName_19(Context context,Integer value) {
			try {
				// A new vendor manager is built per call, and the operator name is read for the
				// slot given by value.
				Object obj = CPTelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = CPTelephonyManager.getDeclaredMethod("getDualNetworkOperatorName", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,value);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的运营商名称
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商名称
	 */
	public static String CPTelephonyManager_getDualNetworkOperatorName_21(Context context,Integer value) {
			try {
				// value is turned into a subscription id first, so the int passed to
				// getNetworkOperatorName is a subscription id rather than a slot number.
				int subId = phoneId2SubId(value);
				Object obj = TelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = TelephonyManager.getDeclaredMethod("getNetworkOperatorName", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,subId);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的运营商
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商
	 */
	public static String CPTelephonyManager_getDualNetworkOperator(Context context,Integer value) {
		// This is a three-way split. Level 21 and up uses getNetworkOperatorForSubscription,
		// exactly level 20 uses getNetworkOperator(int), and lower levels use the vendor manager.
		// Both newer paths convert the phone id to a subscription id first.
		if(Build.VERSION.SDK_INT >= 21){
			return CPTelephonyManager_getDualNetworkOperator_21(context,value);
		}else if(Build.VERSION.SDK_INT == 20){
			return CPTelephonyManager_getDualNetworkOperator_20(context,value);
		}else{
			return CPTelephonyManager_getDualNetworkOperator_19(context,value);
		}
	}
	
	
	/**
	 * 获取指定卡的运营商
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商
	 */
	public static String CPTelephonyManager_getDualNetworkOperator_19(Context context,Integer value) {
			try {
				// The vendor path passes value unchanged, unlike the two newer paths.
				Object obj = CPTelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = CPTelephonyManager.getDeclaredMethod("getDualNetworkOperator", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,value);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的运营商
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商
	 */
	public static String CPTelephonyManager_getDualNetworkOperator_21(Context context,Integer value) {
			try {
				// A phone id of 1 becomes slot 0, and the first subscription id of that slot is
				// passed to getNetworkOperatorForSubscription.
				int subId = phoneId2SubId(value);
				Object obj = TelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = TelephonyManager.getDeclaredMethod("getNetworkOperatorForSubscription", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,subId);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡的运营商
	 * @param context 上下文
	 * @return string
	 * 当前服务获取指定卡的运营商
	 */
	public static String CPTelephonyManager_getDualNetworkOperator_20(Context context,Integer value) {
			try {
				// This uses the same conversion and Context-constructed instance as the level-21
				// variant; only the reflected method name differs.
				int subId = phoneId2SubId(value);
				Object obj = TelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = TelephonyManager.getDeclaredMethod("getNetworkOperator", Integer.TYPE);
				method.setAccessible(true);
				return (String) method.invoke(obj,subId);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return null;
	}
	
	
	/**
	 * 获取指定卡网络类型
	 * @param context 上下文
	 * @return integer
	 * 当前服务获取指定卡网络类型
	 */
	public static int CPTelephonyManager_getDualNetworkType(Context context,Integer value) {
		// Level 21 and above reads the network type for a subscription id. Lower levels read it
		// from the vendor manager by slot.
		if(Build.VERSION.SDK_INT >= 21){
			return TelephonyManager_getDualNetworkType_21(context,value);
		}else{
			return CPTelephonyManager_getDualNetworkType_19(context,value);
		}
	}
	
	
	/**
	 * 获取指定卡网络类型
	 * @param context 上下文
	 * @return integer
	 * 当前服务获取指定卡网络类型
	 */
	public static int CPTelephonyManager_getDualNetworkType_19(Context context,Integer value) {
			try {
				Object obj = CPTelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = CPTelephonyManager.getDeclaredMethod("getDualNetworkType", Integer.TYPE);
				method.setAccessible(true);
				// The result is unboxed from Integer, and any caught failure returns 0.
				return (Integer) method.invoke(obj,value);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return 0;
	}
	
	
	/**
	 * 获取指定卡网络类型
	 * @param context 上下文
	 * @return integer
	 * 当前服务获取指定卡网络类型
	 */
	public static int TelephonyManager_getDualNetworkType_21(Context context,Integer value) {
			try {
				// The phone id becomes a subscription id before getNetworkType(int) is invoked on
				// a TelephonyManager built from the context.
				int subId = phoneId2SubId(value);
				Object obj = TelephonyManager.getDeclaredConstructor(Context.class).newInstance(context);
				Method method = TelephonyManager.getDeclaredMethod("getNetworkType", Integer.TYPE);
				method.setAccessible(true);
				return (Integer) method.invoke(obj,subId);
			} catch (NoSuchMethodException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalArgumentException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (IllegalAccessException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InvocationTargetException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			} catch (InstantiationException e) {
				Log.info(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			}
		return 0;
	}
	
	/**
	 * 获取FeatureConfig的属性
	 * @param name:属性名称
	 * @return Object
	 * 当前服务获取指定的属性
	 */
	public static Object FeatureConfig_getValue(String name) {
		Object object = null;
		
		try {
			// A new FeatureConfig is created through its no-argument constructor on each call, and
			// then getValue(name) is invoked. Any exception, including one from a null
			// FeatureConfig handle, is logged and null is returned.
			Object obj = FeatureConfig.newInstance();
			Method method = FeatureConfig.getDeclaredMethod("getValue",
					String.class);
			method.setAccessible(true);
			object = method.invoke(obj,name);
		} catch (Exception e) {
			Log.info(TAG, "FeatureConfig_getValue exception" + e);
		}

		return object;
	}

	/**
	 * 获取FeatureConfig的属性
	 * @param name:属性名称
	 * @return Object
	 * 当前服务获取指定的属性
	 */
	public static Object FeatureConfig_getBooleanValue(String name) {
		Object object = null;
		try {

			// This follows the same steps as FeatureConfig_getValue but calls getBooleanValue. The
			// result comes back as an Object, so a caller has to check for Boolean before using
			// it.
			Object obj = FeatureConfig.newInstance();
			Method method = FeatureConfig.getDeclaredMethod("getBooleanValue",
					String.class);
			method.setAccessible(true);
			object = method.invoke(obj,name);

		} catch (Exception e) {
			Log.info(TAG, "FeatureConfig_getBooleanValue exception" + e);
		}

		return object;
	}
	
	/** Whether the phone is a partner-branded product (feature "ex_coop_product"); false when unknown. */
	public static boolean isExteriorCooperationTextProduct() {
		// Only a result equal to Boolean.TRUE counts. Null or any non-Boolean value, such as the
		// string "true", gives false.
		return Boolean.TRUE.equals(FeatureConfig_getBooleanValue("ex_coop_product"));
	}

	/**
	 * Converts the 1-based phone id used in this class to a 0-based slot: 1 gives 0 and 2 gives 1,
	 * while 0 or any negative value is clamped to 0.
	 */
	public static int phoneId2SlotId(int phoneId) {
		return phoneId > 0 ? (phoneId - 1) : 0;
	}
	
	private static int phoneId2SubId(int phoneId) {
		int slotId = phoneId2SlotId(phoneId);
		// int.class is given explicitly, because inferring the type from the boxed argument would
		// look for an Integer parameter. The reflective call returns null on failure, so a failed
		// call and an empty array both end in -1. Example: phoneId 2 gives slot 1, and if getSubId
		// returns {3, 7} the result is 3.
		final int[] subIds = (int[]) invokeStatic(SubscriptionManager, "getSubId", new Class[]{int.class}, new Object[]{slotId});
		if (subIds != null && subIds.length > 0)
			return subIds[0];

		return -1;
	}
	
	private static int subId2PhoneId(int subId) {
		// getPhoneId is looked up with an explicit int parameter and its Integer result is
		// unboxed. TelephonyManager_getPreferredPhoneId_21 adds 1 to this value to get the 1-based
		// phone id.
		return (Integer) invokeStatic(SubscriptionManager, "getPhoneId", new Class[]{int.class}, new Object[]{subId});
	}
	
}
