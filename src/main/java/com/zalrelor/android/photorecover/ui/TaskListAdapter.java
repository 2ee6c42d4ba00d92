/*
 * Turns a list of download tasks into a list of rows of two kinds: section headers, whose item
 * type is 0, and task rows for any other item type. getView recycles rows through a view holder
 * stored in each row's tag. A task row shows a thumbnail that ImageLoader loads with the options
 * built in the constructor, plus the name and a progress or result area chosen by the task's
 * state. A touch on a row's result area goes to the OnTaskClickListener, and the touched view's
 * tag holds the row position. setList should be called before rows are drawn; getCount copes with
 * a null list, but the other accessors index into it directly.
 */
package com.zalrelor.android.photorecover.ui;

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
import com.zalrelor.android.download.provider.DownloadTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The two view-type values must stay within 0..TYPE_COUNT-1, so ListView keeps a separate
     * recycle pool for each row kind.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * setList stores the caller's list reference, so changes to that list show up on the next
     * getView.
     */
    public List<DownloadTask> mList;
    OnTaskClickListener mOnClickListener;
    /**
     * Both holders are fields rather than locals, and each getView resets them; after the lookup
     * exactly one of them is non-null, and that one chooses which binding block runs.
     */
    private InfoViewHolder infoholder;
    private SectionViewHolder sectionholder;
    private DisplayImageOptions options;
    private static final String DATA_FORMAT_1 = "yyyy-MM-dd HH:mm";


    public TaskListAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initOptions();
    }

    public void setList(List<DownloadTask> list){
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so the adapter can be attached before setList is called.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only itemType 0 makes a header; every other value, negative ones included, makes a task
        // row.
        return mList.get(position).itemType == 0 ? TYPE_FIRST : TYPE_SECOND;
    }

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
        // The position is the id, so ids are not stable when rows are inserted or removed.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        // Without this reset, a holder left over from the previous row could bind the wrong block,
        // for example a task block into a header view.
        infoholder = null;
        sectionholder = null;
        if (convertView == null) {
            if (type == TYPE_FIRST) {
                sectionholder = new SectionViewHolder();
                convertView = mInflater.inflate(R.layout.zalrelor_photorev_section_item,null);
                sectionholder.mSection = (TextView) convertView.findViewById(R.id.recovery_section_id);
                // Only the header sets its tag at creation; the task row's tag is set in the
                // binding step below.
                convertView.setTag(sectionholder);
            } else if (type == TYPE_SECOND) {
                infoholder = new InfoViewHolder();
                convertView = mInflater.inflate(R.layout.zalrelor_photorev_list_item,null);
                infoholder.mThumbImage = ((ImageView) convertView.findViewById(R.id.thumb_id));
                infoholder.mDisplayName = ((TextView) convertView.findViewById(R.id.recovery_displayname_id));
                infoholder.mProgressBar = ((ProgressBar) convertView.findViewById(R.id.reovery_photo_progress));
                infoholder.mTimeText = ((TextView) convertView.findViewById(R.id.recovery_time_id));
                infoholder.mResultOptView = ((ImageView) convertView.findViewById(R.id.result_image_id));
                infoholder.mResultView = convertView.findViewById(R.id.result_layout_id);
                infoholder.mResultText = ((TextView) convertView.findViewById(R.id.recovery_result_id));
                infoholder.mLineView = ((ImageView) convertView.findViewById(R.id.zalrelor_coolsync_item_driver_line_pv));
            }
        } else {
            if (type == TYPE_FIRST) {
                // This cast holds because getViewTypeCount keeps recycled views apart by type, so
                // a header row only ever gets a header view back.
                sectionholder = ((SectionViewHolder) convertView.getTag());
            } else if (type == TYPE_SECOND) {
                infoholder = ((InfoViewHolder) convertView.getTag());
            }
        }
          // The header branch only sets the title. Task rows bind every view below on each call,
          // because a recycled view keeps its previous row's state.
          DownloadTask  map = mList.get(position);
        if (sectionholder != null) {
            sectionholder.mSection.setText(map.title);
        }
        if (infoholder != null) {
            // The divider is hidden when the next row is a header, and shown on the last row. For
            // rows [header, task, task, header, task], position 2 hides it and position 4 shows
            // it.
            if((position + 1 < mList.size()) && getItemViewType(position+1)==TYPE_FIRST){
                infoholder.mLineView.setVisibility(View.GONE);
            }else{
                infoholder.mLineView.setVisibility(View.VISIBLE);
            }
            // The tag is set again on every bind because a recycled view may now stand for a
            // different position, and the listener reads the position from this tag.
            infoholder.mResultView.setTag(position);
            infoholder.mResultView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only the press starts the callback. Returning false leaves the event to the
                    // view's own touch handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mOnClickListener.onClick(view);
                    }
                    return false;
                }
            });
            convertView.setTag(infoholder);
            infoholder.mDisplayName.setText(map.name);
            // The image loads asynchronously into the recycled ImageView; the default picture from
            // options covers loading, an empty path and failure.
            ImageLoader.getInstance().displayImage(
                    map.thumbPath,
                    infoholder.mThumbImage,
                    options);
            // Running or started tasks show live progress with the close icon. Waiting tasks show
            // an empty bar and waiting text. Successful tasks hide the bar and show time and size.
            // Every other state falls to the red failure text with the start icon.
            if (map.state == DownloadTask.TaskState.RUNNING
                    || map.state == DownloadTask.TaskState.START) {
                infoholder.mProgressBar.setVisibility(View.VISIBLE);
                infoholder.mProgressBar.setProgress(map.progress);
                infoholder.mTimeText.setVisibility(View.GONE);
                infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
                // For example, progress 42 shows as "42%".
                infoholder.mResultText.setText(map.progress + "%");
                infoholder.mResultOptView.setVisibility(View.VISIBLE);
                infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.zalrelor_photorev_item_close));
            } else if (map.state == DownloadTask.TaskState.WAIT) {
                infoholder.mProgressBar.setVisibility(View.VISIBLE);
                infoholder.mProgressBar.setProgress(0);
                infoholder.mTimeText.setVisibility(View.GONE);
                infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
                infoholder.mResultText.setText(mContext.getString(R.string.zalrelor_task_waiting));
                infoholder.mResultOptView.setVisibility(View.VISIBLE);
                infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.zalrelor_photorev_item_close));
            } else if (map.state == DownloadTask.TaskState.SUCESS) {
                infoholder.mProgressBar.setVisibility(View.GONE);
                infoholder.mTimeText.setVisibility(View.VISIBLE);
                infoholder.mTimeText.setText(longTime2StringTime(map.time, DATA_FORMAT_1));
                infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
                // The size in bytes is shown as a human-readable size, such as a value in
                // kilobytes or megabytes.
                infoholder.mResultText.setText(Formatter.formatFileSize(mContext, map.size));
                infoholder.mResultOptView.setVisibility(View.GONE);
            } else {
                infoholder.mProgressBar.setVisibility(View.VISIBLE);
                infoholder.mProgressBar.setProgress(0);
                infoholder.mTimeText.setVisibility(View.GONE);
                infoholder.mResultText.setTextColor(Color.parseColor("#ffbe0000"));
                infoholder.mResultText.setText(mContext.getString(R.string.zalrelor_apk_upload_failed_tip));
                infoholder.mResultOptView.setVisibility(View.VISIBLE);
                infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.zalrelor_photorev_item_start));
            }
        }
        return convertView;
    }

    private String longTime2StringTime(long time, String format) {
        // A new formatter is made on each call and uses the default locale and time zone; time is
        // in milliseconds since the epoch.
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * onClick receives the touched result area, whose tag is an Integer row position.
     */
    public static abstract interface OnTaskClickListener {
        public abstract void onClick(View view);
    }

    private static class SectionViewHolder {
        private TextView mSection;
    }

    private static class InfoViewHolder {
        private ImageView mThumbImage;
        private TextView mDisplayName;
        private ProgressBar mProgressBar;
        private TextView mTimeText;
        private View mResultView;
        private ImageView mResultOptView;
        private TextView mResultText;
        private ImageView mLineView;
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * One placeholder serves loading, empty path and failure; images are cached in memory and on
     * disk, EXIF orientation is honoured, and RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private void initOptions(){
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zalrelor_photorev_choice_default_pic)
                .showImageForEmptyUri(R.drawable.zalrelor_photorev_choice_default_pic)
                .showImageOnFail(R.drawable.zalrelor_photorev_choice_default_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
