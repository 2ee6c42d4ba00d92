/*
 * Tracks image downloads in three static maps: per-item download markers keyed by url plus
 * position, head-image markers keyed by url alone, and per-item progress percentages. getInstance
 * creates the single instance and any missing map, so it must run before the progress methods,
 * which do not check for null. dispose clears and drops the download and head maps and the
 * instance, and a later getInstance rebuilds them. The marker methods are synchronized on the
 * instance, while the progress methods are not.
 */
package com.zenlalio.android.findphone.photo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

public class FileDownloadManager
{
  /**
   * Maps url + position to url; only whether a key is present is read, as the sign that the item
   * is downloading.
   */
  private static HashMap<String, String> downloadtasks;
  /**
   * Same marker scheme for head images, keyed and valued by the url alone.
   */
  private static HashMap<String, String> downloadHeadTask;
  private static FileDownloadManager instance = null;
  private static HashMap<String, Integer> downProgressTask;
  Context mContext;

  private FileDownloadManager(Context context)
  {
    this.mContext = context;
  }

  /**
   * The context is kept only from the first call; later calls return the same instance whatever
   * context they pass.
   */
  public static FileDownloadManager getInstance(Context context)
  {
    if (instance == null)
      instance = new FileDownloadManager(context);
    if (downloadtasks == null)
      downloadtasks = new HashMap<String, String>();
    if (downloadHeadTask == null)
      downloadHeadTask = new HashMap<String, String>();
    if (downProgressTask == null)
      downProgressTask = new HashMap<String, Integer>();
    return instance;
  }

  /**
   * Afterwards the marker checks report false, and the marker put and remove calls do nothing,
   * until getInstance runs again.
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
   * The key is url with position appended, e.g. url "img" and position 3 give "img3", matching
   * putDownloading and removeDownloading.
   */
  public synchronized boolean isDownloading(String url, int position)
  {
    boolean downloading;
    if (downloadtasks == null)
      downloading = false;
    else if (downloadtasks.get(url + position) == null)
      downloading = false;
    else
      downloading = true;
    return downloading;
  }

  public synchronized boolean isHeadDownloading(String url)
  {
    boolean downloading;
    if (downloadHeadTask == null)
      downloading = false;
    else if (downloadHeadTask.get(url) == null)
      downloading = false;
    else
      downloading = true;
    return downloading;
  }

  /**
   * Gives 0 when nothing is stored, e.g. before putDownProgressTask or after
   * removeDownProgressTask.
   */
  public int getDownProgressTask(String url, int position)
  {
    if (downProgressTask.get(url + position) != null)
      return downProgressTask.get(url + position).intValue();
    return 0;
  }

  public void putDownProgressTask(String url, int position, int progress)
  {
    downProgressTask.put(url + position, progress);
  }

  public void removeDownProgressTask(String url, int position)
  {
    downProgressTask.remove(url + position);
  }

  /**
   * Does nothing once dispose has dropped the map.
   */
  public synchronized void putDownloading(String url, int position)
  {
    if (downloadtasks != null)
    {
      try
      {
        downloadtasks.put(url + position, url);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public synchronized void putHeadDownloading(String url)
  {
    if (downloadHeadTask != null)
    {
      try
      {
        downloadHeadTask.put(url, url);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public synchronized void removeDownloading(String url, int position)
  {
    if (downloadtasks != null)
      downloadtasks.remove(url + position);
  }

  public synchronized void removeHeadDownloading(String url)
  {
    if (downloadHeadTask != null)
      downloadHeadTask.remove(url);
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
