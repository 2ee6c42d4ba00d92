/*
 * Reports and changes the phone's anti-theft guard state by calling system framework classes
 * through reflection, so this code compiles without them and falls back to error codes or false
 * when they are absent. The status methods first run isSupportGuard. They then read the GUARD
 * parameter through SystemUtil_getYLParam, and the password variant also compares against the
 * password fetched from the system interface object. Status comes back as numeric strings, and any
 * exception from the reflective reads becomes "4". Writes go through setYLParam and setGuardPaw,
 * which return false on failure instead of throwing.
 */
package com.zalrelor.android.sync.rcc.method;

import android.content.Context;

import com.zalrelor.android.pil.ApkInfo;
import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.gallavio.util.Log;

import java.lang.reflect.Method;

public class GuardManager {
    public static String TAG = "GuardManager";
	/**
	 * Device names refused guard support even when the framework class and package exist; each is
	 * compared by exact string equality with DeviceInfo.getDeviceName().
	 */
	private static final String[] UNSUPPORT_DEVICE_LIST = {"7295","8295"};
    private static String GUARD_CLASS_NAME = "com.zenlalio.android.server.systeminterface.util.SystemUtil";
    private static String GUARD_PARKAGE_NAME = "com.zenlalio.android.guard";
    private static final String GUARD = "GUARD";
    private Context mContext;
    private DeviceInfo mDeviceInfo;
    private ApkInfo mApkInfo;

    public GuardManager(Context context) {
        mContext = context;
        mDeviceInfo = new DeviceInfoImpl(mContext);
        mApkInfo = new ApkInfoImpl(mContext);
    }

    /**
     * Support needs three conditions, checked in order: the framework class loads, the device name
     * matches no entry in UNSUPPORT_DEVICE_LIST, and the guard package is installed. The status
     * methods call this before any reflective read of the guard parameter.
     */
    private boolean isSupportGuard() {
        boolean isSupport = false;
        if(findClass(GUARD_CLASS_NAME)) {
            String deviceName = mDeviceInfo.getDeviceName();
            for (int i = 0; i < UNSUPPORT_DEVICE_LIST.length; i++) {
                if (deviceName.equals(UNSUPPORT_DEVICE_LIST[i])) {
                    Log.error(TAG, "the device name is not support guard name = " + deviceName);
                    return isSupport;
                }
            }
            // Installation is checked only after the device-name filter passes; an excluded device
            // has already returned false.
            if (mApkInfo.isInstalledAppPackage(GUARD_PARKAGE_NAME)) {
                isSupport = true;
            } else {
                Log.error(TAG, "the device is not installed guard apk");
            }
        }
        return isSupport;
    }

    /**
     * 设置防盗参数
     * @param psw 防盗参数值
     * @return 设置成功返回true，否则返回false
     */
    public boolean guardSetting(String psw) {
		// Stores the value under the GUARD key with no support check; false means only that the
		// reflective setYLParam call threw.
		return setYLParam(GUARD, psw);
    }

    /**
     * 获取当前防盗信息，返回当前手机防盗信息不做校验
     * @return 0-没有开启防盗，1-开启防盗，2-手机不支持防盗，4-发生异常
     */
    public String guardEnter() {
        // Gives the same codes as getGuardInfo: 1 when isGuardOpened sees a non-zero mode, 0 when
        // it does not, 2 when isSupportGuard fails, 4 when a reflective read throws.
        String guradStatus = "0";
        try {
            if (isSupportGuard()) {
                if (isGuardOpened()) {
                    guradStatus = "1";
                } else {
                    guradStatus = "0";
                }
            } else {
                guradStatus = "2";
            }
        } catch (Exception e) {
            Log.error(TAG, "getGuardInfo exception " + e);
            guradStatus = "4";
        }
        return guradStatus;
    }

    /**
     * 根据防盗信息，校验防盗密码，再返回相应值
     * @param psw 用户设置防盗密码
     * @return 0-校验成功，1-没有进入防盗，2-校验失败（密码错误），3-手机不支持防盗，4-发生异常
     */
    public String guardEnter(String psw) {
        // Checks support, then open state, then the password, so a closed guard returns "1" before
        // the password is ever read.
        String guardStatus = "0";
        try {
            if (isSupportGuard()) {
                if (isGuardOpened()) {
                    // A null psw throws here and the catch below turns it into "4"; a null stored
                    // password never equals a non-null psw, giving "2".
                    if (psw.equals(getGuardPsw())) {
                        guardStatus = "0";
                    } else {
                        guardStatus = "2";
                    }
                } else {
                    guardStatus = "1";
                }
            } else {
                guardStatus = "3";
            }
        } catch (Exception e) {
            Log.error(TAG, "getGuardInfo exception " + e);
            guardStatus = "4";
        }
        return guardStatus;
    }

    /**
     * 返回当前防盗开启状态
     * @return 0-没有开启防盗，1-开启防盗，2-手机不支持防盗，4-发生异常
     */
    public String getGuardInfo() {
        String guradStatus = "0";
        try {
            if (isSupportGuard()) {
                if (isGuardOpened()) {
                    guradStatus = "1";
                } else {
                    guradStatus = "0";
                }
            } else {
                guradStatus = "2";
            }
        } catch (Exception e) {
            Log.error(TAG, "getGuardInfo exception " + e);
            guradStatus = "4";
        }
        return guradStatus;
    }

    /**
     * 判断当前防盗开启状态
     * @return 已经开启防盗True, 未开启False
     * @throws Exception
     */
    public boolean isGuardOpened() throws Exception {
        boolean isGuardOpen = false;
        // The mode is the text before the first ';'. "1;x" gives index 1 and mode "1", so the
        // guard counts as open; "0;x" counts as closed, and so does a value with no ';' or
        // starting with ';' (index -1 or 0). A missing framework class makes the read return null,
        // which yields false; other reflective failures propagate as Exception.
        String guardInfo = SystemUtil_getYLParam(GUARD);
        if (guardInfo != null && !"".equals(guardInfo)) {
            int modeNumIndex = guardInfo.indexOf(";");
            if (modeNumIndex > 0) {
                String mGuardMode = guardInfo.substring(0, modeNumIndex);
                if (mGuardMode.equals("0") || mGuardMode.equals("")) {
                    isGuardOpen = false;
                } else {
                    isGuardOpen = true;
                }
            }
        }
        return isGuardOpen;
    }

    /**
     * 设置用户防盗密码
     * @param psw 用户密码
     * @return boolean 执行结果
     */
    public boolean setGuardPaw(String psw) {
        // Delegates to the reflective SystemManager call; true means only that the invocation did
        // not throw.
        return SystemManager_setSecurityManagerPassword(psw);
    }

    /**
     * 获取防盗密码
     * @return 防盗密码
     * @throws Exception
     */
    public String getGuardPsw() throws Exception {
        // Throws when the interface class or method cannot be reached; guardEnter(String) turns
        // that into "4".
        return SystemInterface_getSecurityManagerPassword();
    }

/*********************************guard框架的接口，通过反射调用*********************************************************************/

    public boolean setYLParam(String key,String para) {
        return SystemUtil_setYLParam(key, para);
    }

    /**
     * Invokes the static getYLParam(String) of the guard class. A missing class yields null, while
     * any failure to find or call the method is rethrown as a plain Exception so callers can map
     * it to an error code.
     */
    public String SystemUtil_getYLParam(String key) throws Exception {
        String getParam = null;
        Class<?> SystemUtil;
        try {
            SystemUtil = Class.forName(GUARD_CLASS_NAME);
        } catch (ClassNotFoundException e1) {
            Log.error(TAG, "SystemUtil_getYLParam exception" + e1);
            return getParam;
        }
        try {
            Method getYLParam = SystemUtil.getDeclaredMethod("getYLParam", String.class);
            // setAccessible lets the call reach the method even if it is not public.
            getYLParam.setAccessible(true);
            getParam = (String) getYLParam.invoke(null, key);
        } catch (Exception e) {
            Log.error(TAG, "SystemUtil_getYLParam exception" + e);
            throw new Exception("SystemUtil_getYLParam exception");
        }
        return getParam;
    }

    /**
     * Fetches the system interface instance from a static factory method. Any failure, including a
     * missing factory class, is logged and leaves the result null. Callers pass the result as the
     * invocation target, so an instance call on null then throws inside their own try block.
     */
    private Object SystemInterfaceFactory_getSysteminterface() {
        Object Systeminterface = null;
        Class<?> SystemInterfaceFactory = null;
        try {
            SystemInterfaceFactory = Class.forName("com.zenlalio.android.server.systeminterface.SystemInterfaceFactory");
        } catch (ClassNotFoundException e1) {
            Log.error(TAG, "SystemInterfaceFactory_getSysteminterface exception" + e1);
        }
        try {
            Method getSysteminterface = SystemInterfaceFactory.getDeclaredMethod("getSysteminterface");
            getSysteminterface.setAccessible(true);
            Systeminterface = getSysteminterface.invoke(null);
        } catch (Exception e) {
            Log.error(TAG, "SystemInterfaceFactory_getSysteminterface exception" + e);
        }
        return Systeminterface;
    }

    private String SystemInterface_getSecurityManagerPassword() throws Exception {
        String password = null;
        Class<?> ISystemInterface;
        try {
            ISystemInterface = Class.forName("com.zenlalio.android.server.systeminterface.ISystemInterface");
        } catch (ClassNotFoundException e1) {
            Log.error(TAG, "SystemInterface_getSecurityManagerPassword exception" + e1);
            throw new Exception();
        }
        try {
            Method getSecurityManagerPassword = ISystemInterface.getDeclaredMethod("getSecurityManagerPassword");
            getSecurityManagerPassword.setAccessible(true);
            // The method is looked up on the interface type and invoked on the instance the
            // factory returned.
            password = (String) getSecurityManagerPassword.invoke(SystemInterfaceFactory_getSysteminterface());
        } catch (Exception e) {
            Log.error(TAG, "SystemInterface_getSecurityManagerPassword exception" + e);
            throw new Exception("ISystemInterface.getDeclaredMethod exception");
        }
        return password;
    }

    /**
     * Looks the setter up on SystemManager and invokes it on the factory's object, so reflection
     * accepts the call only if that object is an instance of SystemManager. A missing class leaves
     * clazz null, the lookup throws into the catch, and the result is false.
     */
    private boolean SystemManager_setSecurityManagerPassword(String psw) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("com.zenlalio.android.server.systeminterface.SystemManager");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            Method setSecurityManagerPassword;
            setSecurityManagerPassword = clazz.getDeclaredMethod("setSecurityManagerPassword", String.class);
            setSecurityManagerPassword.setAccessible(true);
            setSecurityManagerPassword.invoke(SystemInterfaceFactory_getSysteminterface(), psw);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Calls the static setYLParam(String, String) of the guard class; any failure, including a
     * missing class, is logged and reported as false.
     */
    private boolean SystemUtil_setYLParam(String key,String para) {
        try {
            Class<?> clazz = Class.forName(GUARD_CLASS_NAME);
            Method setYLParam = clazz.getDeclaredMethod("setYLParam", String.class,String.class);
            setYLParam.setAccessible(true);
            setYLParam.invoke(null, key, para);
        } catch (Exception e) {
            Log.error(TAG, "SystemUtil_setYLParam exception" + e);
            return false;
        }
        return true;
    }

	/**
	 * Class.forName also initializes the class, so loading or static-initializer errors can arrive
	 * as Error rather than Exception. Both catches log and report false.
	 */
	private boolean findClass(String clzName) {
		boolean result = false;
		try {
			Class.forName(clzName);
			result = true;
		} catch(Exception e){
			Log.error(TAG,"GuardManager findClass()-->Exception:"+e.getMessage());
		} catch(Throwable e){
			Log.error(TAG,"GuardManager findClass()-->Throwable:"+e.getMessage());
		}
		return result;
	}

}
