/*
 * Decides whether the device should be reported to statistics today. isAddEquipmentInfo answers
 * true unless the last recorded date equals today's date string, and updateAddEquipmentInfo
 * records today as that date. The date is held both in mLastRecordDate and in the
 * xcloud_pcs_identity preferences, so the once-a-day limit survives restarts. Checking never
 * changes the stored date; only updateAddEquipmentInfo stops further true answers that day.
 */
package com.baidu.pcs.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Statistical device management, every device is added at most once per day
 */
public class IdentitySendManager {

  private static final String TAG = IdentitySendManager.class.getName();

  public static final String KEY_LAST_ADD_DATE = "lastAddEquipmentDate";

  private static final String PREFS_NAME = "xcloud_pcs_identity";

  private static IdentitySendManager sIdentitySendManager = null;

  /**
   * Caches the preference value; empty or null means it still has to be read.
   */
  private String mLastRecordDate = null;

  private IdentitySendManager() {
    mLastRecordDate = null;
  }

  /**
   * The date parts are joined without separators, with month and day padded to two digits, so
   * 25 December 2024 gives "20241225" and 5 March 2024 gives "20240305".
   */
  private String getCurDate() {
    String mCurStr;
    Calendar cal = Calendar.getInstance();
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DATE);
    mCurStr = new StringBuffer().append(cal.get(Calendar.YEAR)).append(month < 10 ? "0" : "").append(month)
        .append(day < 10 ? "0" : "").append(day).toString();
    return mCurStr;
  }

  public static synchronized IdentitySendManager getInstance() {

    if (sIdentitySendManager == null) {
      sIdentitySendManager = new IdentitySendManager();
    }
    return sIdentitySendManager;
  }

  /**
   * The preference is read only while the cached date is empty. If the stored date is "20240305"
   * and today is "20240305", the answer is false; on "20240306", or with no stored date or null
   * context, it is true.
   */
  public boolean isAddEquipmentInfo(Context context) {
    boolean isAdd = true;
    if (TextUtils.isEmpty(mLastRecordDate) && context != null) {
      SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
          0);
      if (settings != null) {
        mLastRecordDate = settings.getString(KEY_LAST_ADD_DATE, "");
      }
    }
    if (!TextUtils.isEmpty(mLastRecordDate) && getCurDate().equals(mLastRecordDate)) {
      isAdd = false;
    }
    return isAdd;
  }

  /**
   * Updates memory even when context is null, so that day's later checks in this process return
   * false even though nothing was persisted.
   */
  public void updateAddEquipmentInfo(Context context) {
    String dateString = getCurDate();
    mLastRecordDate = dateString;
    if (context != null) {
      SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
          0);
      if (settings != null) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_LAST_ADD_DATE, dateString);
        editor.commit();
      }
    }
  }
}
