/*
 * Binds a list of UrlPathBean items to full-size gallery pages, each showing one image with share
 * and save buttons. getView looks up a bitmap in the shared ImageCacheManager and decodes it from
 * disk on a miss. While no image is available, it shows a loading percentage read from
 * FileDownloadManager. An item's file is its local path when that file is non-empty, otherwise a
 * file in ImageCacheUtils' original-image directory named from its url. The share and save
 * handlers re-derive that file from the item at the clicked view's id. Items come from setData;
 * with none set, getCount is 0.
 */
package com.zenlalio.android.findphone.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.PathUtil;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.util.FileUtils2;
import com.zenlalio.android.antitheft.util.ImageCacheUtils;
import com.zenlalio.android.antitheft.util.SampledBitmapUtils;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter
{
  private static final String TAG = "GalleryAdapter";
  Context context;
  private GalleryCellViewHolder mGalleryCellViewHolder;
  private ImageCacheManager imageCache;
  boolean mIsFromUserHead;
  List<UrlPathBean> mItems;

  /**
   * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the gallery
   * itself.
   */
  public void setData(List<UrlPathBean> items, boolean fromUserHead)
  {
    this.mItems = items;
    this.mIsFromUserHead = fromUserHead;
  }

  /**
   * Holds the application context, which is why the share chooser needs FLAG_ACTIVITY_NEW_TASK,
   * and uses the process-wide bitmap cache.
   */
  public GalleryAdapter(Context context)
  {
    this.context = context.getApplicationContext();
    this.imageCache = ImageCacheManager.getInstance(context);
  }

  public int getCount()
  {
    int count = 0;
    if (this.mItems != null)
      count = this.mItems.size();
    return count;
  }

  public Object getItem(int position)
  {
    // Throws if setData has not supplied a list or position is out of range.
    return this.mItems.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(final int  position, View convertView, ViewGroup parentView)
  {
    Bitmap bitmap = null;
    View view = convertView;
    String urlPath = null;
    // A new page is inflated and its child views are kept in a holder stored as the view's tag; a
    // recycled page reuses that holder.
    if (view == null)
    {
      view = View.inflate(this.context, R.layout.security_find_phone_imageview_item, null);
      this.mGalleryCellViewHolder = new GalleryCellViewHolder();
      this.mGalleryCellViewHolder.defaultImage = ((ImageView)view.findViewById(R.id.image_default_bg));
      this.mGalleryCellViewHolder.myImageView = ((MyImageView)view.findViewById(R.id.cooperation_image_view_flow));
      this.mGalleryCellViewHolder.progressText = ((TextView)view.findViewById(R.id.download_progressbar));
      this.mGalleryCellViewHolder.shareLayout = ((RelativeLayout)view.findViewById(R.id.share_layout));
      this.mGalleryCellViewHolder.shareBtn = ((Button)view.findViewById(R.id.share));
      this.mGalleryCellViewHolder.saveBtn = ((Button)view.findViewById(R.id.save));
      view.setTag(this.mGalleryCellViewHolder);
    }
    else
    {
      this.mGalleryCellViewHolder = ((GalleryCellViewHolder)view.getTag());
    }
    // MATCH_PARENT in both directions, so each page fills the gallery.
    view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    // The view and both buttons carry the position as their id, so each listener reads the item
    // from the latest bind rather than the one the recycled view was first built for.
    view.setId(position);
    view.setOnTouchListener(new View.OnTouchListener()
    {
      // Returns false, so the touch still reaches the gallery for swiping.
      public boolean onTouch(View v, MotionEvent event)
      {
        String url = GalleryAdapter.this.mItems.get(v.getId()).mUrl;
        String path = GalleryAdapter.this.mItems.get(v.getId()).mLocalPath;
        if ((!FileUtils2.isFileNonEmpty(path)) && (!TextUtils.isEmpty(url)))
        {
          String name = ImageCacheUtils.buildImageFileName(url, 1);
          path = ImageCacheUtils.getOriginalImageDir(GalleryAdapter.this.context) + name;
        }
        if (GalleryAdapter.this.mIsFromUserHead);
        return false;
      }
    });
    this.mGalleryCellViewHolder.shareBtn.setId(position);
    this.mGalleryCellViewHolder.shareBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        try
        {
          // Uses the local file if it is non-empty, else a file in the original-image directory
          // named by PathUtil.getNameFromUrl; launcheShareActivity then ignores paths that are not
          // ready.
          String url = GalleryAdapter.this.mItems.get(v.getId()).mUrl;
          String localFilename = GalleryAdapter.this.mItems.get(v.getId()).mLocalPath;
          boolean hasLocalFile = FileUtils2.isFileNonEmpty(localFilename);
          String path = localFilename;
          if ((!hasLocalFile) && (!TextUtils.isEmpty(url)))
          {
            localFilename = PathUtil.getNameFromUrl(url, 1);
            path = ImageCacheUtils.getOriginalImageDir(GalleryAdapter.this.context) + localFilename;
          }
          GalleryAdapter.this.launcheShareActivity(path);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    this.mGalleryCellViewHolder.saveBtn.setId(position);
    this.mGalleryCellViewHolder.saveBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Checks run in order: with no free storage a cannot-save toast is shown, a missing or
        // empty file does nothing, and a file with a "_" sibling shows save failed. Otherwise the
        // file is copied.
        try
        {
          String url = GalleryAdapter.this.mItems.get(v.getId()).mUrl;
          String localFilename = GalleryAdapter.this.mItems.get(v.getId()).mLocalPath;
          boolean hasLocalFile = FileUtils2.isFileNonEmpty(localFilename);
          String path = localFilename;
          if ((!hasLocalFile) && (!TextUtils.isEmpty(url)))
          {
            // Names the url file with ImageCacheUtils.buildImageFileName, the same name getView
            // uses for its cache key and decode path.
            localFilename = ImageCacheUtils.buildImageFileName(url, 1);
            path = ImageCacheUtils.getOriginalImageDir(GalleryAdapter.this.context) + localFilename;
          }
          // onClick already runs on the UI thread, so toasts are shown directly
          if (!ImageCacheUtils.hasFreeStorage(GalleryAdapter.this.context))
          {
            Toast.makeText(GalleryAdapter.this.context, R.string.security_find_phone_this_sdcard_no_can_save, Toast.LENGTH_LONG).show();
          }
          else if (FileUtils2.isFileNonEmpty(path))
          {
            if (!FileUtils2.isFileExisting(path + "_"))
            {
              if ((!TextUtils.isEmpty(path)) && (path.contains("/")))
              {
                String sdcardPath;
                // The substring keeps the leading slash, e.g. path "/cache/abc" gives "/abc",
                // which is appended to the alternate directory with a ".jpeg" suffix.
                String fileName = path.substring(path.lastIndexOf("/"));

                sdcardPath = ImageCacheUtils.getOriginalImageDirAlt(GalleryAdapter.this.context) + fileName + ".jpeg";
                File originalFile = new File(path);
                if (originalFile != null)
                {
                  File destFile = new File(sdcardPath);

                  // On success the toast names the alternate directory, and the media scanner
                  // broadcast makes the new copy show up to media apps.
                  if (FileUtils2.copyFile(originalFile, destFile, true))
                  {
                    String directory = ImageCacheUtils.getOriginalImageDirAlt(GalleryAdapter.this.context);
                    String toastMsg = GalleryAdapter.this.context.getString(R.string.security_find_phone_save_to) +directory;
                    Toast.makeText(GalleryAdapter.this.context, toastMsg, Toast.LENGTH_SHORT).show();

                    GalleryAdapter.this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
                  }
                  else
                  {
                    Toast.makeText(GalleryAdapter.this.context, R.string.security_find_phone_save_failed, Toast.LENGTH_LONG).show();
                  }
                }
              }
            }
            else
            {
              Toast.makeText(GalleryAdapter.this.context, R.string.security_find_phone_save_failed, Toast.LENGTH_LONG).show();
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    // Each child view gets a tag built from the position and a letter of its own, so tags differ
    // across pages and across the children of one page.
    String defaultImageId = "\001" + position + "a";
    String defaultImageId2 = "\001" + position + "b";
    String imageId = "\001" + position + "c";
    String imageId2 = "\001" + position + "d";
    String progressId = "\001" + position + "e";
    String shareId = "\001" + position + "f";
    String shareBtnId = "\001" + position + "g";
    String SaveBtnId = "\001" + position + "h";

    this.mGalleryCellViewHolder.defaultImage.setTag(defaultImageId);
    this.mGalleryCellViewHolder.myImageView.setTag(imageId);
    this.mGalleryCellViewHolder.progressText.setTag(progressId);
    this.mGalleryCellViewHolder.shareLayout.setTag(shareId);
    this.mGalleryCellViewHolder.shareBtn.setTag(shareBtnId);
    this.mGalleryCellViewHolder.saveBtn.setTag(SaveBtnId);
    
    String url = mItems.get(position).mUrl;
    String localPath = mItems.get(position).mLocalPath;
    // When an item has neither a local path nor a url, the page is returned without its image
    // views being touched.
    if ((!TextUtils.isEmpty(localPath)) || (!TextUtils.isEmpty(url)))
    {
	    // Lookup order is the memory cache by local path, then the memory cache by the url-derived
	    // path, then a decode of the local file, then a decode of the url-derived file; the first
	    // bitmap found wins.
	    if (!TextUtils.isEmpty(localPath))
	    {
	    	bitmap = imageCache.get(localPath);
	    }
	    if ((bitmap == null) && (!TextUtils.isEmpty(url)))
	    {
        	String urlFile = ImageCacheUtils.buildImageFileName(url, 1);
        	urlFile = ImageCacheUtils.getOriginalImageDir(this.context) + urlFile;
            bitmap = this.imageCache.get(urlFile);
            // urlPath stays null unless this branch ran, that is, unless the local-path lookup
            // missed and a url exists.
            urlPath = urlFile;
	    }
	    if (bitmap == null)
	    {
		    if (FileUtils2.isFileNonEmpty(localPath))
		    {
		    	bitmap = SampledBitmapUtils.decodeSampledRgb565(this.context, localPath);
		    	if (bitmap != null){
		    		// Cached under the same key that is looked up above, so the next bind of this
		    		// page skips the decode.
		    		this.imageCache.put(localPath, bitmap);
		    	}else{
		    		Log.e("GalleryAdapter", localPath + " can NOT decodeSampledRgb565 to bitmap");
		    	}
		    }
		    if (bitmap == null){
		    	// A file with a "_" sibling is not decoded and counts as not yet available.
		    	if ((FileUtils2.isFileNonEmpty(urlPath)) && (!FileUtils2.isFileExisting(urlPath + "_"))) {
			    	bitmap = SampledBitmapUtils.decodeSampledRgb565(this.context, urlPath);
			    	if (bitmap != null){
			    		this.imageCache.put(urlPath, bitmap);
			    	}else{
			    		Log.e("GalleryAdapter", urlPath + " can NOT decodeSampledRgb565 to bitmap");
			    	}
		    	}
		    	if (bitmap == null){
		    		// Reads the progress stored under url and position. For example, 42 shows the
		    		// loading text followed by "42%", while 0, negatives and 100 or more show
		    		// "1%".
		    		int progress = FileDownloadManager.getInstance(this.context).getDownProgressTask(url, position);
		    		if ((progress > 0) && (progress < 100))
		    			this.mGalleryCellViewHolder.progressText.setText(this.context.getString(R.string.security_find_phone_on_loading) + progress + "%");
	                 else
	                 {
	                	 this.mGalleryCellViewHolder.progressText.setText(this.context.getString(R.string.security_find_phone_on_loading) + "1%");
	                 }
		    		this.mGalleryCellViewHolder.progressText.setVisibility(View.VISIBLE);
		    	}
		    }
	    }
	    // A recycled bitmap is treated like a missing one and leaves the placeholder showing.
	    if ((bitmap != null) && (!bitmap.isRecycled()))
	    {
	    	this.mGalleryCellViewHolder.progressText.setText("");
	    	this.mGalleryCellViewHolder.progressText.setVisibility(View.INVISIBLE);
	    	this.mGalleryCellViewHolder.myImageView.setImageBitmap(bitmap);
            // Integer ratio of height to width: 2000x400 gives 5, which raises the max zoom, while
            // 1200x400 gives 3 and leaves it unchanged.
            int zoom = bitmap.getHeight() / bitmap.getWidth();
            if (zoom > 3){
            this.mGalleryCellViewHolder.myImageView.setMaxZoom(zoom);}
            this.mGalleryCellViewHolder.defaultImage.setVisibility(View.GONE);
	    }else{
	    	this.mGalleryCellViewHolder.defaultImage.setVisibility(View.VISIBLE);
	    }
    }
    return view;
  }

  /**
   * Shares only a non-empty file with no "_" sibling; otherwise nothing happens.
   * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
   */
  public void launcheShareActivity(String filePath)
  {
    if ((FileUtils2.isFileNonEmpty(filePath)) && (!FileUtils2.isFileExisting(filePath + "_")))
    {
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("image/*");
      shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePath)));
      Intent chooser = Intent.createChooser(shareIntent, this.context.getString(R.string.security_find_phone_share));
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(chooser);
    }
  }

  /**
   * Holds one page's child views so that recycled pages skip findViewById.
   */
  private class GalleryCellViewHolder
  {
    public ImageView defaultImage;
    public MyImageView myImageView;
    public TextView progressText;
    public RelativeLayout shareLayout;
    public Button shareBtn;
    public Button saveBtn;

    private GalleryCellViewHolder()
    {
    }
  }
}
