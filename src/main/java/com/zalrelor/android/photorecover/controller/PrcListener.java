/*
 * Callback contract for photo recovery: three query callbacks receive a STATUS plus their result,
 * and a fourth receives download task updates.
 */
package com.zalrelor.android.photorecover.controller;

import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.RecoveryPhoto;

import java.util.List;

public abstract interface PrcListener
{
  public abstract void onGetRecPhotoDetailListener(STATUS status, List<RecoveryPhoto> photos, int nextIndex);

  public abstract void onGetRecoveryPhotoByPathListener(STATUS status, RecoveryPhoto photo);

  public abstract void onGetRecoveryPhotoCountListener(STATUS status, int count);

  public abstract void onDownloadImageListener(DownloadTask task);

  /**
   * The controller sends START first, then exactly one of SUCESS, NETWORK_ERROR or GENEROR_ERROR.
   */
  public static enum STATUS
  {
    START, RUNNING, SUCESS, GENEROR_ERROR, NETWORK_ERROR, CANCELED;
  }
}
