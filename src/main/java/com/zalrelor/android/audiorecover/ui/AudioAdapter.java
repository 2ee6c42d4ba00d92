/*
 * Binds a list of Audio items to grid cells, each showing a thumbnail with a progress bar, a
 * display name, and either a check mark or a description label. The constructor builds the image
 * display options once, and setAudios swaps in the backing list. getView reuses inflated cells
 * through a ViewHolder kept in the view's tag. It then starts an image load whose callbacks drive
 * that holder's progress bar.
 */
package com.zalrelor.android.audiorecover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.uac.android.common.util.LOG;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AudioAdapter extends BaseAdapter {
    
    /**
     * Held by reference from setAudios; null is treated as an empty list by getCount.
     */
    private ArrayList<Audio> audios;
    private Context mContext;
    private DisplayImageOptions options;
    
    public AudioAdapter(Context context) {
        this.mContext = context;
        initOptions();
    }
    
    /**
     * Only stores the reference and does not call notifyDataSetChanged, so the caller must do that
     * for the grid to redraw.
     */
    public void setAudios(ArrayList<Audio> audios) {
        this.audios = audios;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before setAudios is called.
        return audios != null ? audios.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return audios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled cell is available; the new cell's child views are
        // looked up once and cached in the tag, and later passes reuse them.
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.zalrelor_audiorev_grid_image_item_layout, null);
            holder = new ViewHolder();
            assert convertView != null;
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_grid_progress);
            holder.checkView = (ImageView) convertView.findViewById(R.id.item_grid_image_checked);
            holder.description = (TextView) convertView.findViewById(R.id.item_grid_text_has_recovery);
            holder.displayName = (TextView) convertView.findViewById(R.id.audio_displayname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // An item whose original is already downloaded hides the check mark and shows the
        // description. Otherwise the check mark is shown with an on or off drawable chosen from
        // isChecked.
        if (audios.get(position).hasDownloadOrignal) {
            holder.checkView.setVisibility(View.GONE); // 隐藏勾号
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE); // 显示勾号
            holder.description.setVisibility(View.GONE);
            if (audios.get(position).isChecked) {
                holder.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_on);
            } else {
                holder.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_off);
            }
        }
        
        holder.displayName.setText(audios.get(position).displayName);
        
        try {
            // Failures thrown while starting the load are logged, so one bad item does not stop
            // the cell from being returned.
            ImageLoader.getInstance().displayImage(audios.get(position).thumbnailUrl, holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Progress resets to zero on each start because a recycled holder may still
                    // show the previous item's value.
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes into a percentage, e.g. 512 of 2048 gives round(100 * 512 /
                    // 2048) = 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        } catch (Throwable e) {
            LOG.e("AudioAdapter", "getView", e);
        }
        return convertView;
    }
    
    private void initOptions() {
        // The same placeholder is used while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk and rotated by their EXIF orientation. RGB_565 stores 2
        // bytes per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.zalrelor_audiorev_choice_default_pic)
            .showImageForEmptyUri(R.drawable.zalrelor_audiorev_choice_default_pic)
            .showImageOnFail(R.drawable.zalrelor_audiorev_choice_default_pic)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    
    /**
     * Caches the child views of one cell so that rebinding a recycled cell skips findViewById.
     */
    class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        ImageView checkView;
        TextView description;
        TextView displayName;
    }
}
