/*
 * Supplies the grid cells for a list of RecoveryPhoto items. Each cell shows the photo loaded
 * asynchronously through Universal Image Loader, with a progress bar while it loads. A recovered
 * photo gets a description text; any other photo gets a check image whose background follows its
 * checked flag. setPhotos only stores the list and does not refresh the grid, so callers must
 * notify the adapter themselves.
 */
package com.zalrelor.android.photorecover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.download.provider.RecoveryPhoto;
import com.zalrelor.uac.android.common.util.LOG;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter{

	/**
	 * Holds the caller's list by reference and is null until setPhotos runs; getCount treats null
	 * as zero cells.
	 */
	private ArrayList<RecoveryPhoto> photos;
	private Context mContext;
	/**
	 * Built once in the constructor and shared by every getView call.
	 */
	private DisplayImageOptions options;
	public ImageAdapter(Context mContext){
		this.mContext = mContext;
		initOptions();
	}
	
	public void setPhotos(ArrayList<RecoveryPhoto> imgList){
		this.photos = imgList;
	}
	
	@Override
	public int getCount() {	
		return photos != null ? photos.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return photos.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return index;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Final so the anonymous loading listeners below can update this cell's progress bar.
		final ViewHolder holder;
		// A recycled view carries its ViewHolder in its tag, which skips inflating and the
		// findViewById lookups.
		if(convertView == null){	
			convertView = View.inflate(mContext, R.layout.zalrelor_photorev_grid_image_item_layout, null);
			holder = new ViewHolder();
			assert convertView != null;
			holder.imageView = (ImageView)convertView.findViewById(R.id.item_grid_image);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.item_grid_progress);
			holder.checkView = (ImageView)convertView.findViewById(R.id.item_grid_image_checked);
			holder.description = (TextView)convertView.findViewById(R.id.item_grid_text_has_recovery);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}	
		
		// Both branches set both visibilities because a recycled cell may still show the other
		// photo's state.
		if(photos.get(pos).recovered){
			holder.checkView.setVisibility(View.GONE);
			holder.description.setVisibility(View.VISIBLE);
		}else{
			holder.checkView.setVisibility(View.VISIBLE);
			holder.description.setVisibility(View.GONE);
			if(photos.get(pos).checked){
				holder.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_on);
			}else{
				holder.checkView.setBackgroundResource(R.drawable.zalrelor_btn_check_off);
			}
		}
		try{
			// The listeners show the bar at 0 when loading starts and hide it on failure or
			// completion; the progress listener fills it in between.
			ImageLoader.getInstance().displayImage(photos.get(pos).uri, holder.imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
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
					// The bar is scaled as a percentage, e.g. current 512 of total 2048 gives 25.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
		}catch(Throwable e){
			LOG.e("ImageAdapter", "getView", e);
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one cell so that rebinding a recycled cell needs no lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView checkView;
		ProgressBar progressBar;
		TextView description;
	}

	private void initOptions() {
		// The same default picture covers loading, an empty uri and failure. Results are cached in
		// memory and on disk, EXIF orientation is applied, and RGB_565 uses 2 bytes per pixel
		// instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zalrelor_photorev_choice_default_pic)
				.showImageForEmptyUri(R.drawable.zalrelor_photorev_choice_default_pic).showImageOnFail(R.drawable.zalrelor_photorev_choice_default_pic)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
}
