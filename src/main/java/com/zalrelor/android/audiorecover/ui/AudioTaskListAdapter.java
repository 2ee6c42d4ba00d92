/*
 * Shows a list of TaskInfo items as two kinds of rows. Items with dataType 0 become section
 * headers that show only displayName. Every other item becomes a task row with a thumbnail, name,
 * progress bar, time, result text and an action icon. getView picks the row type, reuses or
 * inflates the matching layout and holder, then fills the row according to the item's taskStatus.
 * Touches on a row's result area go to the listener set with setOnTaskClickListener.
 */
package com.zalrelor.android.audiorecover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudioTaskListAdapter extends BaseAdapter {

	private static final String DATA_FORMAT_1 = "yyyy-MM-dd HH:mm";

	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference; getCount treats null as empty, but the other accessors expect it to be
	 * set.
	 */
	public List<TaskInfo> mList;
	/**
	 * Called directly from each task row's onTouch, so it must be set before any task row is
	 * touched.
	 */
	OnTaskClickListener mOnClickListener;
	/**
	 * Both are reset at the start of each getView call, and at most one is non-null afterwards;
	 * the rest of getView uses that to tell which row type it is filling.
	 */
	private InfoViewHolder infoholder;
	private SectionViewHolder sectionholder;

	/**
	 * ListView uses these ids as indexes into its recycle bins, so they must stay in the range 0
	 * to TYPE_COUNT-1.
	 */
	private final static int TYPE_FIRST = 0;
	private final static int TYPE_SECOND = 1;
	private final static int TYPE_COUNT = 2;

	public AudioTaskListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initOptions();
	}

	/**
	 * Only swaps the reference; rows change once notifyDataSetChanged is called.
	 */
	public void setList(List<TaskInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	/**
	 * 获取当前项的值的类型：（输出：数字0-1）
	 */
	@Override
	public int getItemViewType(int position) {
		// dataType 0 is a header; any other value, not only 1, becomes a task row.
		return mList.get(position).dataType == 0 ? TYPE_FIRST : TYPE_SECOND;
	}

	/**
	 * 返回当前可用的多项类型数（输出：2）
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ListView only hands back a convertView built for the same type, so the tag casts below
		// match the layout.
		int t = getItemViewType(position);
		infoholder = null;
		sectionholder = null;
		if (convertView == null) {
			if (t == TYPE_FIRST) {
				sectionholder = new SectionViewHolder();
				convertView = mInflater.inflate(R.layout.zalrelor_photorev_section_item, null);
				sectionholder.mSection = (TextView) convertView.findViewById(R.id.recovery_section_id);
				convertView.setTag(sectionholder);
			} else if (t == TYPE_SECOND) {
				infoholder = new InfoViewHolder();
				convertView = mInflater.inflate(R.layout.zalrelor_photorev_list_item, null);
				infoholder.mThumbImage = (ImageView) convertView.findViewById(R.id.thumb_id);
				infoholder.mDisplayName = (TextView) convertView.findViewById(R.id.recovery_displayname_id);
				infoholder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.reovery_photo_progress);
				infoholder.mTimeText = (TextView) convertView.findViewById(R.id.recovery_time_id);
				infoholder.mResultOptView = (ImageView) convertView.findViewById(R.id.result_image_id);
				infoholder.mResultView = convertView.findViewById(R.id.result_layout_id);
				infoholder.mResultText = (TextView) convertView.findViewById(R.id.recovery_result_id);
				infoholder.mLineView = (ImageView) convertView.findViewById(R.id.zalrelor_coolsync_item_driver_line_pv);
			}
		} else {
			if (t == TYPE_FIRST) {
				sectionholder = (SectionViewHolder) convertView.getTag();
			} else if (t == TYPE_SECOND) {
				infoholder = (InfoViewHolder) convertView.getTag();
			}
		}
		final TaskInfo item = mList.get(position);

		if (sectionholder != null) {
			sectionholder.mSection.setText(item.displayName);
		}
		if (infoholder != null) {
			// Hides the divider when the next item is a header. For items [header, task, task,
			// header], position 1 shows its line and position 2 hides it. The last item in the
			// list always shows its line.
			if (position + 1 < mList.size() && getItemViewType(position + 1) == TYPE_FIRST) {
				infoholder.mLineView.setVisibility(View.GONE);
			} else {
				infoholder.mLineView.setVisibility(View.VISIBLE);
			}

			// Stores the position so the listener can map the view it receives back to a TaskInfo.
			infoholder.mResultView.setTag(position);
			// A new listener replaces the old one on each bind of a recycled row. It fires on
			// ACTION_DOWN rather than on a full click, and returning false leaves the rest of the
			// gesture to the view.
			infoholder.mResultView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mOnClickListener.onClick(v);
					}
					return false;
				}
			});

			convertView.setTag(infoholder);

			infoholder.mDisplayName.setText(item.displayName);
			ImageLoader.getInstance().displayImage(item.thumbnailUrl, infoholder.mThumbImage, options);
			// For example, progress 37 sets the bar to 37 and the text to "37%", with the close
			// icon as the action.
			if (item.taskStatus == TaskInfo.TaskStatus.RUNNING || item.taskStatus == TaskInfo.TaskStatus.START) {
				infoholder.mProgressBar.setVisibility(View.VISIBLE);
				infoholder.mProgressBar.setProgress(item.progress);
				infoholder.mTimeText.setVisibility(View.GONE);
				infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
				infoholder.mResultText.setText(item.progress + "%");
				infoholder.mResultOptView.setVisibility(View.VISIBLE);
				infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.zalrelor_photorev_item_close));
			} else if (item.taskStatus == TaskInfo.TaskStatus.WAIT) {
				infoholder.mProgressBar.setVisibility(View.VISIBLE);
				infoholder.mProgressBar.setProgress(0);
				infoholder.mTimeText.setVisibility(View.GONE);
				infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
				infoholder.mResultText.setText(mContext.getString(R.string.zalrelor_task_waiting));
				infoholder.mResultOptView.setVisibility(View.VISIBLE);
				infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.zalrelor_photorev_item_close));
			} else if (item.taskStatus == TaskInfo.TaskStatus.SUCESS) {
				// The time and the formatted total size replace the bar, and there is no action
				// icon.
				infoholder.mProgressBar.setVisibility(View.GONE);
				infoholder.mTimeText.setVisibility(View.VISIBLE);
				infoholder.mTimeText.setText(longTime2StringTime(item.doneTime, DATA_FORMAT_1));

				infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
				infoholder.mResultText.setText(Formatter.formatFileSize(mContext, item.totalSize));
				infoholder.mResultOptView.setVisibility(View.GONE);
			} else {
				// Every remaining status is drawn as a failure: an empty bar, the failure tip in
				// its own color, and the start icon.
				infoholder.mProgressBar.setVisibility(View.VISIBLE);
				infoholder.mProgressBar.setProgress(0);
				infoholder.mTimeText.setVisibility(View.GONE);
				infoholder.mResultText.setTextColor(Color.parseColor("#ffbe0000"));
				infoholder.mResultText.setText(mContext.getString(R.string.zalrelor_apk_upload_failed_tip));
				infoholder.mResultOptView.setVisibility(View.VISIBLE);
				infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.zalrelor_photorev_item_start));
			}
		}

		return convertView;
	}

	/**
	 * Reads time as epoch milliseconds and formats it in the device's default time zone, using a
	 * new formatter on each call.
	 */
	private String longTime2StringTime(long time, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(new Date(time));
	}

	public void setOnTaskClickListener(OnTaskClickListener listener) {
		mOnClickListener = listener;
	}

	public interface OnTaskClickListener {
		public void onClick(View v);
	}

	private static class InfoViewHolder {
		private ImageView mThumbImage;
		private TextView mDisplayName;
		private ProgressBar mProgressBar;
		private TextView mTimeText;
		private View mResultView;
		private TextView mResultText;
		private ImageView mResultOptView;
		private ImageView mLineView;
	}

	private static class SectionViewHolder {
		private TextView mSection;
	}

	/**
	 * The same placeholder is used for loading, an empty URI and failure. Images are cached in
	 * memory and on disk, turned according to EXIF data, and decoded as RGB_565 at two bytes per
	 * pixel with no alpha.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zalrelor_audiorev_choice_default_pic)
				.showImageForEmptyUri(R.drawable.zalrelor_audiorev_choice_default_pic)
				.showImageOnFail(R.drawable.zalrelor_audiorev_choice_default_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
