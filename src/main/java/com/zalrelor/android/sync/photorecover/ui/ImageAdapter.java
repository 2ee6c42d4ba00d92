/*
 * Supplies grid cells for a list of Photo items, each showing a thumbnail loaded asynchronously
 * through the shared ImageLoader, a progress bar while it loads, and either a checkbox or a text
 * label. Callers hand in the list with setPhotos, and until a list is set the grid reports zero
 * cells. getView inflates a cell only when none is recycled, caches its child views in a
 * ViewHolder stored as the view's tag, and reuses them for later positions. The display options
 * built once in the constructor are shared by every thumbnail request.
 */
package com.zalrelor.android.sync.photorecover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, since setPhotos assigns it directly, so later changes to the caller's
     * list appear on the next redraw.
     */
    private ArrayList<Photo> photos;
    /**
     * Built once by initOptions in the constructor and reused for every thumbnail request.
     */
    private DisplayImageOptions options;

    public ImageAdapter(Context context) {
        this.mContext = context;
        initOptions();
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid, so the adapter can be attached before setPhotos is
        // called.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so an id follows the slot rather than the photo when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view = convertView;

        // convertView is a recycled cell, so only a fresh cell needs inflating and child lookups.
        if (view == null) {

            view = View.inflate(mContext, R.layout.sync_photorev_grid_image_item_layout, null);
            holder = new ViewHolder();

            assert view != null;
            holder.imageView = (ImageView) view.findViewById(R.id.item_grid_image);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.item_grid_progress);
            holder.checkView = (ImageView) view.findViewById(R.id.item_grid_image_checked);
            holder.description = (TextView) view.findViewById(R.id.item_grid_text_has_recovery);
            // Storing the holder as the tag lets the else branch skip the findViewById calls on
            // reuse.
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        // A photo whose original was already downloaded shows the label instead of a checkbox.
        // Otherwise the checkbox drawable reflects isChecked. Both branches set both visibilities
        // because a recycled cell may still carry the other state.
        if (photos.get(position).hasDownloadOrignal) {
            holder.checkView.setVisibility(View.GONE);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.GONE);

            if (photos.get(position).isChecked) {
                holder.checkView.setBackgroundResource(R.drawable.common_checkbox_selected);
            } else {
                holder.checkView.setBackgroundResource(R.drawable.common_checkbox_unselected);
            }
        }

        final ViewHolder itemHolder = holder;
        // Loads the photo's thumbnailUrl into the cell's ImageView. The first listener shows a
        // progress bar reset to zero when loading starts and hides it on completion or failure,
        // and the second listener advances the bar.
        ImageLoader.getInstance().displayImage(photos.get(position).thumbnailUrl, holder.imageView, options,

                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        itemHolder.progressBar.setProgress(0);
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        itemHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        itemHolder.progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Converts current out of total into a 0 to 100 value. For example, 30 of
                        // 120 gives round(25.0) = 25.
                        itemHolder.progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });

        return view;
    }

    /**
     * Loading, an empty URI and failure all show the same placeholder. Results are cached in
     * memory and on disk, EXIF orientation is applied, and RGB_565 stores two bytes per pixel
     * instead of four.
     */
    private void initOptions() {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sync_photorev_choice_default_pic)
                .showImageForEmptyUri(R.drawable.sync_photorev_choice_default_pic)
                .showImageOnFail(R.drawable.sync_photorev_choice_default_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Cached child views of one grid cell, attached to that cell as its tag.
     */
    class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        ImageView checkView;
        TextView description;
    }
}
