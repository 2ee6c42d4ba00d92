package com.zenlalio.android.findphone.photo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Registry of in-progress downloads and their progress. All maps are static, so every holder of
 * the manager sees the same entries.
 */
public class FileDownloadManager
{
  private static HashMap<String, String> downloadtasks;
  private static HashMap<String, String> downloadHeadTask;
  private static FileDownloadManager instance = null;
  private static HashMap<String, Integer> downProgressTask;
  Context mContext;

  private FileDownloadManager(Context paramContext)
  {
    this.mContext = paramContext;
  }

  /**
   * The context from the first call is kept until dispose, and later contexts are ignored. Missing
   * maps are recreated here, so calling this after dispose gives a working manager again.
   */
  public static FileDownloadManager getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new FileDownloadManager(paramContext);
    if (downloadtasks == null)
      downloadtasks = new HashMap<String, String>();
    if (downloadHeadTask == null)
      downloadHeadTask = new HashMap<String, String>();
    if (downProgressTask == null)
      downProgressTask = new HashMap<String, Integer>();
    return instance;
  }

  /**
   * Only the two task maps are dropped, and progress entries survive dispose. The synchronized
   * methods check these maps for null because an instance obtained earlier can still be used after
   * this call.
   */
  public static void dispose()
  {
    if (downloadtasks != null)
    {
      downloadtasks.clear();
      downloadtasks = null;
    }
    if (downloadHeadTask != null)
    {
      downloadHeadTask.clear();
      downloadHeadTask = null;
    }
    instance = null;
  }

  public boolean isBookmarkExist(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
    }
    return false;
  }

  public boolean isTextExist()
  {
    return true;
  }

  /**
   * The key is the string with the int appended, e.g. ("img", 3) gives "img3". Put and remove must
   * build it the same way.
   */
  public synchronized boolean isDownloading(String paramString, int paramInt)
  {
    boolean bool;
    if (downloadtasks == null)
      bool = false;
    else if (downloadtasks.get(paramString + paramInt) == null)
      bool = false;
    else
      bool = true;
    return bool;
  }

  public synchronized boolean isHeadDownloading(String paramString)
  {
    boolean bool;
    if (downloadHeadTask == null)
      bool = false;
    else if (downloadHeadTask.get(paramString) == null)
      bool = false;
    else
      bool = true;
    return bool;
  }

  /**
   * Returns 0 when no progress has been recorded for the key.
   */
  public int getDownProgressTask(String paramString, int paramInt)
  {
    if (downProgressTask.get(paramString + paramInt) != null)
      return downProgressTask.get(paramString + paramInt).intValue();
    return 0;
  }

  public void putDownProgressTask(String paramString, int paramInt1, int paramInt2)
  {
    downProgressTask.put(paramString + paramInt1, paramInt2);
  }

  public void removeDownProgressTask(String paramString, int paramInt)
  {
    downProgressTask.remove(paramString + paramInt);
  }

  public synchronized void putDownloading(String paramString, int paramInt)
  {
    if (downloadtasks != null)
    {
      try
      {
        downloadtasks.put(paramString + paramInt, paramString);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public synchronized void putHeadDownloading(String paramString)
  {
    if (downloadHeadTask != null)
    {
      try
      {
        downloadHeadTask.put(paramString, paramString);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public synchronized void removeDownloading(String paramString, int paramInt)
  {
    if (downloadtasks != null)
      downloadtasks.remove(paramString + paramInt);
  }

  public synchronized void removeHeadDownloading(String paramString)
  {
    if (downloadHeadTask != null)
      downloadHeadTask.remove(paramString);
  }

  /**
   * Casts the stored context to Activity, so the manager must have been created from an Activity
   * or this throws ClassCastException.
   */
  public void showToast(final String content)
  {
    ((Activity)this.mContext).runOnUiThread(new Runnable()
    {
      public void run()
      {
        Toast.makeText(FileDownloadManager.this.mContext, content, Toast.LENGTH_LONG).show();
      }
    });
  }
}
