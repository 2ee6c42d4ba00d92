/*
 * Shows a list of photo-recovery tasks with two row kinds: section headings and task rows.
 * getItemViewType picks the kind from each TaskInfo's dataType, and getView fills or reuses the
 * matching layout through view holders. Task rows load a thumbnail through the shared ImageLoader
 * with the options built once in the constructor. Each task's status sets what the row shows:
 * progress, a waiting note, a finish time and size, or a failure note. A tap on a row's result
 * area passes its view, tagged with the row position, to the listener set by
 * setOnTaskClickListener.
 */
package com.zalrelor.android.sync.photorecover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    /**
     * Row kinds: TYPE_FIRST for dataType 0 (section headings), TYPE_SECOND for any other dataType
     * (task rows); TYPE_COUNT is how many kinds there are.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    private static final int TYPE_COUNT = 2;
    private Context mContext;
    /**
     * Read by getCount, getItem and getView; null is treated as an empty list by getCount.
     */
    public List<TaskInfo> mList;
    private LayoutInflater mInflater;
    /**
     * Scratch holders for the row being bound in getView; they are reset at the start of each call
     * and only one of them is non-null afterwards.
     */
    private SectionViewHolder sectionholder;
    private InfoViewHolder infoholder;
    private OnTaskClickListener mOnClickListener;
    private DisplayImageOptions options;
    private static final String DATA_FORMAT_1 = "yyyy-MM-dd HH:mm";

    public TaskListAdapter(Context pContext) {
        this.mContext = pContext;
        mInflater = LayoutInflater.from(mContext);
        initOptions();
    }

    /**
     * Only swaps the reference; the list view shows the new data after the adapter is refreshed,
     * for example with notifyDataSetChanged.
     */
    public void setList(List<TaskInfo> pList) {
        this.mList = pList;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Only called for positions below getCount, so mList is non-null here; e.g. dataType 0 gives
     * TYPE_FIRST and dataType 3 gives TYPE_SECOND.
     */
    public int getItemViewType(int position) {
        return mList.get(position).dataType == 0 ? TYPE_FIRST : TYPE_SECOND;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, so the list view only
     * hands back a recycled view of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is the position itself, so it changes when items are added or removed above a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int TYPE = getItemViewType(position);
        View myView = convertView;
        // Clearing both holders keeps a section row from writing into a task holder left over from
        // an earlier call, and the reverse.
        infoholder = null;
        sectionholder = null;
        if (myView == null) {
            if (TYPE == TYPE_FIRST) {
                sectionholder = new SectionViewHolder();
                myView = mInflater.inflate(R.layout.sync_photorev_section_item, null);
                sectionholder.mSection = (TextView) myView.findViewById(R.id.recovery_section_id);
                myView.setTag(sectionholder);
            } else if (TYPE == TYPE_SECOND) {
                // This holder is attached to the view further down, after the click listener is
                // set, so the reuse branch can find it in the tag.
                infoholder = new InfoViewHolder();
                myView = mInflater.inflate(R.layout.sync_photorev_list_item, null);
                infoholder.mThumbImage = (ImageView) myView.findViewById(R.id.thumb_id);
                infoholder.mDisplayName = (TextView) myView.findViewById(R.id.recovery_displayname_id);
                infoholder.mProgressBar = (ProgressBar)myView.findViewById(R.id.reovery_photo_progress);
                infoholder.mTimeText = (TextView) myView.findViewById(R.id.recovery_time_id);
                infoholder.mResultOptView = (ImageView)myView.findViewById(R.id.result_image_id);
                infoholder.mResultView = myView.findViewById(R.id.result_layout_id);
                infoholder.mResultText = (TextView) myView.findViewById(R.id.recovery_result_id);
            }
        } else {
            if (TYPE == TYPE_FIRST) {
                // The list view recycles by view type, so a reused view's tag holds the holder of
                // the same kind.
                sectionholder = (SectionViewHolder) myView.getTag();
            } else if (TYPE == TYPE_SECOND) {
                infoholder = (InfoViewHolder) myView.getTag();
            }
        }
        TaskInfo task = mList.get(position);

        if (sectionholder != null) {
            sectionholder.mSection.setText(task.displayName);
        }
        if (infoholder != null) {
            // The position goes in the tag so the click listener can tell which task was tapped
            // from the view alone.
            infoholder.mResultView.setTag(Integer.valueOf(position));
            infoholder.mResultView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Calls the listener registered through setOnTaskClickListener with the tapped
                    // view.
                    mOnClickListener.onClick(v);
                    
                }
            });
            myView.setTag(infoholder);
            infoholder.mDisplayName.setText(task.displayName);
            ImageLoader.getInstance().displayImage(task.thumbnailUrl,infoholder.mThumbImage,  options);
            // Running or starting tasks show the progress bar and a percent label, e.g. progress
            // 42 gives "42%", with the close icon as the action.
            if (task.taskStatus == TaskInfo.TaskStatus.RUNNING || task.taskStatus == TaskInfo.TaskStatus.START){
                infoholder.mProgressBar.setVisibility(View.VISIBLE);
                infoholder.mProgressBar.setProgress(task.progress);
                infoholder.mTimeText.setVisibility(View.GONE);
                infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
                infoholder.mResultText.setText(task.progress + "%");
                infoholder.mResultOptView.setVisibility(View.VISIBLE);
                infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sync_photorev_item_close));
            } else if (task.taskStatus == TaskInfo.TaskStatus.WAIT){
                infoholder.mProgressBar.setVisibility(View.VISIBLE);
                infoholder.mProgressBar.setProgress(0);
                infoholder.mTimeText.setVisibility(View.GONE);
                infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
                infoholder.mResultText.setText(mContext.getString(R.string.task_waiting));
                infoholder.mResultOptView.setVisibility(View.VISIBLE);
                infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sync_photorev_item_close));
            }else if (task.taskStatus == TaskInfo.TaskStatus.SUCESS){
                infoholder.mProgressBar.setVisibility(View.GONE);
                infoholder.mTimeText.setVisibility(View.VISIBLE);
                infoholder.mTimeText.setText(longTime2StringTime(task.doneTime, DATA_FORMAT_1));
                infoholder.mResultText.setTextColor(Color.parseColor("#48000000"));
                infoholder.mResultText.setText(Formatter.formatFileSize(mContext, task.totalSize));
                infoholder.mResultOptView.setVisibility(View.GONE);
            }else {
                infoholder.mProgressBar.setVisibility(View.VISIBLE);
                infoholder.mProgressBar.setProgress(0);
                infoholder.mTimeText.setVisibility(View.GONE);
                infoholder.mResultText.setTextColor(Color.parseColor("#ffbe0000"));
                infoholder.mResultText.setText(mContext.getString(R.string.apk_upload_failed_tip));
                infoholder.mResultOptView.setVisibility(View.VISIBLE);
                infoholder.mResultOptView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sync_photorev_item_start));
            }
            
        }
        return myView;
    }
    
    /**
     * Takes milliseconds since the epoch and formats them in the default locale and time zone; a
     * new SimpleDateFormat is made on each call, since instances of that class are not
     * thread-safe.
     */
    private String longTime2StringTime(long time, String pFormat) {
        SimpleDateFormat sf = new SimpleDateFormat(pFormat);
        return sf.format(new Date(time));
    }
    
    public void setOnTaskClickListener(OnTaskClickListener pClicklistener) {
        mOnClickListener = pClicklistener;
    }

    /**
     * Keeps the heading's text view so a recycled section row does not need findViewById again.
     */
    private static class SectionViewHolder {
        private TextView mSection;
    }

    /**
     * Keeps the views of a task row; mResultView is the clickable area and carries the row
     * position in its tag.
     */
    private static class InfoViewHolder {
        private ImageView mThumbImage;
        private TextView mDisplayName;
        private ProgressBar mProgressBar;
        private TextView mTimeText;
        private TextView mResultText;
        private ImageView mResultOptView;
        private View mResultView;
    }
    
    /**
     * Receives the tapped result area; the row position is the Integer in that view's tag.
     */
    public interface OnTaskClickListener {
        void onClick(View button);
    }
    
    /**
     * One placeholder image is used while loading, for an empty URL and on failure; images are
     * cached in memory and on disk, rotated by their EXIF data, and decoded as RGB_565, which
     * takes two bytes per pixel instead of four.
     */
    private void initOptions()
    {
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.sync_photorev_choice_default_pic) // resource or drawable
            .showImageForEmptyUri( R.drawable.sync_photorev_choice_default_pic) // resource or drawable
            .showImageOnFail(R.drawable.sync_photorev_choice_default_pic ) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }

}
