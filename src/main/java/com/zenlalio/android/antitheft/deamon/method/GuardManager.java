/*
 * Reaches a guard feature in a system component that may be absent, by loading its classes by name
 * and calling their methods through reflection. The status methods first check support through
 * isSupportGuard, then read the open state through GuardBusiness, and report the result as short
 * numeric strings. Password checks use the system interface when SystemInterfaceReflection reports
 * it as available. Otherwise they compare against a value kept in the private "config"
 * preferences. Reflection failures are logged and become false, null or a thrown Exception,
 * depending on the method.
 */
package com.zenlalio.android.antitheft.deamon.method;

import android.content.Context;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.device.DeviceInfo;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;

import java.lang.reflect.Method;

public class GuardManager
{
  private static String GUARD_CLASS_NAME = "com.zenlalio.android.server.systeminterface.util.SystemUtil";
  private static String GUARD_PARKAGE_NAME = "com.zenlalio.android.guard";
  private static final String GUARD = "GUARD";
  /**
   * Matched exactly against getDeviceName(); a match makes isSupportGuard return false even when
   * the guard class loads.
   */
  private static final String[] UNSUPPORT_DEVICE_LIST = { "7295", "8295" };
  public static String TAG = "GuardManager";
  private Context mContext;
  private DeviceInfo mDeviceInfo;

  public GuardManager(Context context)
  {
    this.mContext = context;
    // Device info is built once from the same context and read on every support check.
    this.mDeviceInfo = new DeviceInfoImpl(this.mContext);
  }

  public boolean guardSetting(String value)
  {
    // Stores the value under the literal key "GUARD" through setYLParam, so it returns false if
    // the reflective call fails.
    return setYLParam("GUARD", value);
  }

  // Supported only when the guard class exists and the device is not listed; unsupported devices are logged.
  private boolean isSupportGuard()
  {
    if (findClass(GUARD_CLASS_NAME))
    {
      String deviceName = this.mDeviceInfo.getDeviceName();
      for (int i = 0; i < UNSUPPORT_DEVICE_LIST.length; i++)
      {
        if (deviceName.equals(UNSUPPORT_DEVICE_LIST[i]))
        {
          Log.e(TAG, "the device name is not support guard name = " + deviceName);
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns "2" when unsupported, "1" when the guard is open, "0" when it is closed, and "4" if
   * reading the guard state throws.
   */
  public String guardEnter()
  {
    try
    {
      if (!isSupportGuard())
        return "2";
      if (isGuardOpened())
        return "1";
      return "0";
    }
    catch (Exception e)
    {
      Log.e(TAG, "getGuardInfo exception " + e);
      return "4";
    }
  }

  /**
   * The codes differ from the no-argument form: "3" unsupported, "1" guard not open, "0" password
   * accepted, "2" rejected, "4" on an exception. The password is only checked once the guard is
   * open.
   */
  public String guardEnter(String password)
  {
    try
    {
      if (!isSupportGuard())
        return "3";
      if (!isGuardOpened())
        return "1";
      if (isPassRight(password))
        return "0";
      return "2";
    }
    catch (Exception e)
    {
      Log.e(TAG, "getGuardInfo exception " + e);
      return "4";
    }
  }

  public String getGuardInfo()
  {
    try
    {
      if (!isSupportGuard())
        return "2";
      if (isGuardOpened())
        return "1";
      return "0";
    }
    catch (Exception e)
    {
      Log.e(TAG, "getGuardInfo exception " + e);
      return "4";
    }
  }

  /**
   * If the system interface is available, the keyguard or super password check decides. Otherwise
   * the stored "password" preference must equal the input, so an empty or null input never
   * matches. For example, with "1234" saved, input "1234" gives true and input "" gives false.
   */
  public boolean isPassRight(String password)
  {
    boolean right = false;
    if (SystemInterfaceReflection.isSysteminterfaceSupport)
    {
      right = SystemInterfaceReflection.validateKeyguardSecurityOrSuperPass(password);
    }
    else
    {
      String saved = this.mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", "");
      if ((saved != null) && (!TextUtils.isEmpty(password)) && (saved.equals(password)))
        right = true;
    }
    Log.i(TAG, "password is right:" + right);
    return right;
  }

  public boolean isGuardOpened()
    throws Exception
  {
    // GuardBusiness.isGuardOpen is only queried after readGuardInfo has loaded the state for this
    // context.
    GuardBusiness.readGuardInfo(this.mContext);
    return GuardBusiness.isGuardOpen();
  }

  public boolean setGuardPaw(String password)
  {
    return SystemManager_setSecurityManagerPassword(password);
  }

  public String getGuardPsw()
    throws Exception
  {
    return SystemInterface_getSecurityManagerPassword();
  }

  public boolean setYLParam(String key, String value)
  {
    return SystemUtil_setYLParam(key, value);
  }

  /**
   * Returns null only when the guard class is missing. If the class loads but the getYLParam
   * lookup or call fails, it throws instead, so callers must handle both outcomes.
   */
  public String SystemUtil_getYLParam(String key)
    throws Exception
  {
    Class clazz;
    try
    {
      clazz = Class.forName(GUARD_CLASS_NAME);
    }
    catch (ClassNotFoundException e)
    {
      Log.e(TAG, "SystemUtil_getYLParam exception" + e);
      return null;
    }
    try
    {
      Method method = clazz.getDeclaredMethod("getYLParam", new Class[] { String.class });
      method.setAccessible(true);
      return (String)method.invoke(null, new Object[] { key });
    }
    catch (Exception e)
    {
      Log.e(TAG, "SystemUtil_getYLParam exception" + e);
    }
    throw new Exception("SystemUtil_getYLParam exception");
  }

  /**
   * Invokes the static setYLParam(String, String) with a null receiver. True only means the invoke
   * returned without an exception.
   */
  private boolean SystemUtil_setYLParam(String key, String value)
  {
    try
    {
      Class clazz = Class.forName(GUARD_CLASS_NAME);
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = String.class;
      parameterTypes[1] = String.class;
      Method method = clazz.getDeclaredMethod("setYLParam", parameterTypes);
      method.setAccessible(true);
      Object[] args = new Object[2];
      args[0] = key;
      args[1] = value;
      method.invoke(null, args);
      return true;
    }
    catch (Exception e)
    {
      Log.e(TAG, "SystemUtil_setYLParam exception" + e);
    }
    return false;
  }

  /**
   * Returns the object from the static getSysteminterface factory, or null if the class lookup or
   * the call fails; each failure is logged.
   */
  private Object SystemInterfaceFactory_getSysteminterface()
  {
    Class clazz = null;
    try
    {
      clazz = Class.forName("com.zenlalio.android.server.systeminterface.SystemInterfaceFactory");
    }
    catch (ClassNotFoundException e)
    {
      Log.e(TAG, "SystemInterfaceFactory_getSysteminterface exception" + e);
    }
    Object systemInterface = null;
    try
    {
      Method method = clazz.getDeclaredMethod("getSysteminterface", new Class[0]);
      method.setAccessible(true);
      systemInterface = method.invoke(null, new Object[0]);
      return systemInterface;
    }
    catch (Exception e)
    {
      Log.e(TAG, "SystemInterfaceFactory_getSysteminterface exception" + e);
    }
    return systemInterface;
  }

  /**
   * Invokes getSecurityManagerPassword on the factory's object. A missing interface class or any
   * failure in the lookup or call ends in a thrown Exception instead of a return.
   */
  private String SystemInterface_getSecurityManagerPassword()
    throws Exception
  {
    Class clazz = null;
    try
    {
      clazz = Class.forName("com.zenlalio.android.server.systeminterface.ISystemInterface");
      try
      {
        Method method = clazz.getDeclaredMethod("getSecurityManagerPassword", new Class[0]);
        method.setAccessible(true);
        return (String)method.invoke(SystemInterfaceFactory_getSysteminterface(), new Object[0]);
      }
      catch (Exception e)
      {
        Log.e(TAG, "SystemInterface_getSecurityManagerPassword exception" + e);
        throw new Exception("ISystemInterface.getDeclaredMethod exception");
      }
    }
    catch (ClassNotFoundException e)
    {
      Log.e(TAG, "SystemInterface_getSecurityManagerPassword exception" + e);
    }
    throw new Exception();
  }

  /**
   * Looks up setSecurityManagerPassword(String) on the SystemManager class and invokes it on the
   * factory object. Any failure, including a missing class, prints the stack trace and returns
   * false.
   */
  private boolean SystemManager_setSecurityManagerPassword(String password)
  {
    Class clazz = null;
    try
    {
      clazz = Class.forName("com.zenlalio.android.server.systeminterface.SystemManager");
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    try
    {
      Method method = clazz.getDeclaredMethod("setSecurityManagerPassword", new Class[] { String.class });
      method.setAccessible(true);
      Object systemInterface = SystemInterfaceFactory_getSysteminterface();
      Object[] args = new Object[1];
      args[0] = password;
      method.invoke(systemInterface, args);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Class.forName can throw errors such as linkage failures as well as exceptions, so Throwable is
   * caught too, and every failure yields false.
   */
  private boolean findClass(String className)
  {
    try
    {
      Class.forName(className);
      return true;
    }
    catch (Exception e)
    {
      Log.e(TAG, "GuardManager findClass()-->Exception:" + e.getMessage());
      return false;
    }
    catch (Throwable t)
    {
      Log.e(TAG, "GuardManager findClass()-->Throwable:" + t.getMessage());
      return false;
    }
  }
}
