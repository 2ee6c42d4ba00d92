/*
 * Binds a list of file beans to rows of a list or grid view: cloud files, transfer tasks with
 * status and progress, and local files or folders to pick for upload. itemLayoutType chooses the
 * row class, and listType or gridType chooses how each row is filled. getView tags each row's
 * image view with its path plus position, then starts a thumbnail load through an ImageFetcher if
 * one was given, or else through the two async loaders, whose callbacks find the view again by
 * that tag inside listView. Local grid icons instead load on plain threads, are cached in imageMap
 * and are handed to mHandler, which applies them only if the view's tag still matches. Selection
 * lives in a caller-owned map keyed by path, and refreshType lets a checkbox-driven refresh skip
 * resetting placeholder images; setItemLayoutType must be called before the first bind and
 * setListView before any loader callback fires.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.bitmaputil.ImageFetcher;
import com.zalrelor.android.netdisk.internet.AsyncImageLoader;
import com.zalrelor.android.netdisk.internet.ImageFilesAsyncLoader;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseListViewAdapter extends BaseAdapter {
    
    /**
     * Values for itemLayoutType. The item, list and grid codes below reuse the same small numbers,
     * but each set is compared only against its own field, so a 1 here never collides with
     * TYPE_LIST_FILE or TYPE_ITEM_SEPARATOR.
     */
    public static final int TYPE_LAYOUT_LISTVIEW = 1;//listview布局
    
    public static final int TYPE_LAYOUT_GRIDVIEW = 2;//gridview布局
    
    /**
     * Item types returned by a bean's getItemType. In list mode, a value other than these two gets
     * neither the data nor the separator binding; only the ellipsize rule at the end of the list
     * branch runs.
     */
    public static final int TYPE_ITEM_DATA = 0;// data Item layout
    
    public static final int TYPE_ITEM_SEPARATOR = 1;
    
    
    /**
     * Values for listType, read only when itemLayoutType is TYPE_LAYOUT_LISTVIEW.
     */
    public static final int TYPE_LIST_FILE = 1;//云盘文件listview
    
    public static final int TYPE_LIST_DOWN = 2;//传输列表
    
    public static final int TYPE_LIST_UPLOAD_SELECT = 3;//本地上传选择 
    
    public static final int TYPE_LIST_SELECT_UPLOAD_LOCATION = 4;//上传选择 
    
    public static final int TYPE_LIST_SELECT_DOWNLOAD_LOCATION = 5;//下载选择 
    
    
    /**
     * Values for gridType, read only when itemLayoutType is TYPE_LAYOUT_GRIDVIEW.
     */
    public static final int TYPE_GRID_FILE_ALL = 1;//所有文件gridview
    
    public static final int TYPE_GRID_SELECT_UPLOAD_IMG = 2;//图片上传选择gridview
    
    public static final int TYPE_GRID_SELECT_LOCAL = 3;//本地上传选择 
    
    
    /**
     * Values for refreshType. Grid binds reset a row to its placeholder image only while
     * refreshType is REFRESH_TYPE_NORMAL.
     */
    public static int REFRESH_TYPE_NORMAL = 0;//正常刷新
    
    public static int REFRESH_TYPE_LONG_PRESS = 1;//长按时刷新
    
    public static int REFRESH_TYPE_CHECK = 2;//checkbox选中后刷新
    
    private LayoutInflater mInflater;
    
    private AsyncImageLoader asyncImageLoader;
    
    private ImageFilesAsyncLoader imageFilesAsyncLoader;
    
   
    
    private Context mContext;
    
    private int listType = TYPE_LIST_FILE;
    
    private int gridType = TYPE_GRID_FILE_ALL;
    
    /**
     * Starts at 0, which matches neither layout branch in getView, so until setItemLayoutType
     * picks 1 or 2 every bind returns null.
     */
    private int itemLayoutType =  0;
    
    private int refreshType =  REFRESH_TYPE_NORMAL;
    
    private int listViewItemLayoutId = R.layout.zalrelor_netdisk_listview_item_layout;
    
    private int gridViewItemLayoutId = R.layout.zalrelor_netdisk_gridview_item_layout;
    
    /**
     * While true, list rows show their checkbox and grid rows show the second image view and read
     * their checked state from checkedItems; binds pick up a change only after the caller
     * refreshes the view.
     */
    private boolean isLongClickMode = false;//长按多选模式
    
    /**
     * Screen density, used to turn dp sizes into pixels by multiplying and truncating to int; at
     * density 2.0, a 16 dp margin becomes 32 px.
     */
    private float density;//屏幕密度
    
    /**
     * The list is stored as given, not copied, so later changes by the caller show up on the next
     * bind; the async callbacks also read it to check that a position still holds the expected
     * file type.
     */
    List<? extends CommonFileInfoBean> data;
    
    /**
     * Looked up by tag in every async loader callback and used by addAnimToListView, so it has to
     * be set before either runs.
     */
    AbsListView listView;
    
    /**
     * 多选
     */
    private HashMap<String, Boolean> checkedItems;
    
    /**
     * Soft references to bitmaps keyed by string; clearData recycles any that are still reachable
     * and then empties the map.
     */
    HashMap<String, SoftReference<Bitmap>> imageCache;
    
    /**
     * Strong cache of local grid icons keyed by local path. Worker threads write to it and getView
     * reads it, so both access it only inside synchronized blocks.
     */
    HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
    
    /**
     * When non-null, server thumbnails and upload-list thumbnails go through this fetcher, and the
     * async loaders are skipped for them.
     */
    private ImageFetcher mImageFetcher;
   

    /**
     * Creates both async loaders and reads the density once; with no ImageFetcher, every thumbnail
     * load goes through those loaders.
     */
    public BaseListViewAdapter(Context context, ArrayList<? extends CommonFileInfoBean> data) {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.asyncImageLoader = new AsyncImageLoader(context);
        this.imageFilesAsyncLoader = new ImageFilesAsyncLoader(context);
        this.mContext = context;
        this.data = data;
        this.imageCache = new HashMap<String, SoftReference<Bitmap>>();
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;// 屏幕密度
    }
    
    /**
     * Same setup as the other constructor, plus the fetcher, which takes over server and
     * upload-list thumbnails.
     */
    public BaseListViewAdapter(Context context, ArrayList<? extends CommonFileInfoBean> data, ImageFetcher mImageFetcher) {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.asyncImageLoader = new AsyncImageLoader(context);
        this.imageFilesAsyncLoader = new ImageFilesAsyncLoader(context);
        this.mContext = context;
        this.data = data;
        this.imageCache = new HashMap<String, SoftReference<Bitmap>>();
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;// 屏幕密度
        
        this.mImageFetcher = mImageFetcher;
    }
    
    /**
     * Returns the bean's own item type, or TYPE_ITEM_DATA when the position is past the end or
     * holds null.
     */
    @Override
    public int getItemViewType(int position) {
        return (position < data.size() && data.get(position) != null) ? data.get(position).getItemType() : TYPE_ITEM_DATA;
    }
   
    /**
     * Separators, null entries and out-of-range positions cannot be clicked; every other row is
     * enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (position < data.size() && data.get(position) != null) ? data.get(position).getItemType() != TYPE_ITEM_SEPARATOR : false;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returns the file name rather than the bean, and an empty string for a null or out-of-range
     * entry.
     */
    @Override
    public Object getItem(int position) {
        return (position < data.size() && data.get(position) != null) ? data.get(position).getFileName() : "";
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return (data != null) ? data.size() : 0;
    }
    
    /**
     * list处理
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returns null when the entry is null or the layout type is unset; otherwise it reuses
        // convertView if it is the right row class and inflates a new one if not.
        View itemView = null;
        final CommonFileInfoBean cfi = (data != null && position < data.size()) ? data.get(position) : null;
        
        if (cfi != null ) {
            int itemViewType = getItemViewType(position);
            
            if (itemLayoutType == TYPE_LAYOUT_LISTVIEW ) {
                // The instanceof check keeps a grid row from being reused as a list row and the
                // reverse; inflating with attachToRoot false lets the ListView attach the row
                // itself.
                if (convertView == null || !(convertView instanceof ListViewItem)) {
                    convertView = mInflater.inflate(listViewItemLayoutId, parent, false);
                }
                itemView = convertView;
                ListViewItem item = (ListViewItem) convertView;

                // The tag is path plus position, so the same file at two positions gets two
                // different tags. The server path is used when present and the local path
                // otherwise; the loaders' callbacks look rows up by this same string.
                if(!TextUtils.isEmpty(cfi.getServerPath())){
                    item.getImageView().setTag(cfi.getServerPath() + position);
                }else{
                    item.getImageView().setTag(cfi.getLocalPath() + position);
                }

                if (itemViewType == TYPE_ITEM_DATA) {
                    
                    if (cfi != null) {
                        // Puts the placeholder in place first, so a reused row does not keep the
                        // previous file's picture while its thumbnail loads.
                        setDefaultImageResource(cfi, item.getImageView());
                    }
                    
                    if (listType == TYPE_LIST_FILE ) {
                        item.getImageView().setVisibility(View.VISIBLE);
                        item.getImageView().setMaskBpId(0);
                        // The extra layout is hidden for entries whose parent path equals
                        // "/NetdiskServerRoot", ignoring case, and shown for all others.
                        item.getLayout().setVisibility("/NetdiskServerRoot".equalsIgnoreCase(cfi.getParentPath()) ? View.GONE : View.VISIBLE);
                        item.getImgButton().setVisibility(View.GONE);
                        // Folders (isDir 1) hide the size text; files show it.
                        item.getTextView3().setVisibility(1 == cfi.isDir() ? View.GONE : View.VISIBLE);
                        item.getTextView1().setText(cfi.getFileName());
                        item.getTextView2().setText(SystemUtils.getTimeString(cfi.getServerMTime()));     
                        item.getTextView3().setText(SystemUtils.formatUsedSpaceString(cfi.getFileSize(), "0.00"));
                        item.getCheckBox().setVisibility(isLongClickMode ? View.VISIBLE : View.GONE);
                        
                        // Long-click mode adds a 16 dp left margin to the icon; at density 3.0
                        // that is 48 px.
                        if (isLongClickMode) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getImageView().getLayoutParams();
                            lp.leftMargin = (int)(16 * density);
                            item.getImageView().setLayoutParams(lp);
                        }
                        
                        //多选
                        if (checkedItems != null) {
                            // Cloud files are keyed by server path; a missing key reads as
                            // unchecked, which avoids unboxing a null Boolean.
                            item.getCheckBox().setChecked(checkedItems.get(cfi.getServerPath()) == null ? false : checkedItems.get(cfi.getServerPath()));
                        }
                        // Only non-folder entries with file type 1 fetch a thumbnail; other types
                        // keep the placeholder.
                        if( cfi.isDir()==0 && 1==cfi.getFileType()){
                           downloadAndSetImage(cfi, item.getImageView(), position);
                        }
                    } else if (listType == TYPE_LIST_DOWN ) {
                        // Transfer rows: the status code picks the button image and the status
                        // text, the transfer type picks the path used for the checked key and
                        // thumbnail, and the checkbox follows long-click mode.
                        item.getImageView().setVisibility(View.VISIBLE);
                        item.getImageView().setMaskBpId(0);
                        if(!isLongClickMode){
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getImageView().getLayoutParams();
                            lp.leftMargin = (int)(16 * density);
                            item.getImageView().setLayoutParams(lp);
                        }
                        item.getLayout().setVisibility(View.VISIBLE);
                        item.getImgButton().setVisibility(View.GONE);
                        
                        // This cast requires every entry to be a DownloadListFileInfoBean whenever
                        // listType is TYPE_LIST_DOWN.
                        DownloadListFileInfoBean dlfib = (data != null && position < data.size()) ? (DownloadListFileInfoBean) data.get(position) : null;

                        item.getTextView1().setText(dlfib.getFileName());
                        
                        // Visibility is reset on every bind, so a reused row that status 3 made
                        // invisible shows its button again.
                        item.getImgButton().setVisibility(isLongClickMode ? View.GONE: View.VISIBLE);
                        
                        // Status 0 and 2 show the same check image with different text; the
                        // animation is cleared because a reused row may still carry the spin from
                        // status 1.
                        if (dlfib.getTaskStatus() == 0) {
                            item.getImgButton().clearAnimation();
                            item.getImgButton().setImageResource(R.drawable.zalrelor_btn_check_on);
                            item.getTextView2().setText(mContext.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_waiting));
                        } else if (1 == dlfib.getTaskStatus()) {
                           // A new endless two-second linear spin around the button's centre is
                           // built for every bind. Statuses 0, 2, 3 and -1 clear the animation, so a
                           // reused row stops spinning.
                           rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnimation.setDuration(2000);
                            rotateAnimation.setRepeatCount(Animation.INFINITE);
                            LinearInterpolator li = new LinearInterpolator();
                            rotateAnimation.setInterpolator(li);
                            // 加入图像切换动画效果
                            item.getImgButton().setImageResource(R.drawable.zalrelor_sync_progress_bg);
                            item.getImgButton().setAnimation(rotateAnimation);
                            rotateAnimation.startNow();
                            // Status 1 sizes come from the bean's file size and the progress
                            // percentage, both formatted with the "0.00" pattern.
                            item.getTextView2().setText(dlfib.getProgressRate() + "%");
                            String totalSize = SystemUtils.formatUsedSpaceString(cfi.getFileSize(), "0.00");
                            // The size is scaled by the percentage before it is divided by 100.
                            // For an integer size of 1050 at 50%, this gives 52500 / 100 = 525.
                            String doneSize = SystemUtils.formatUsedSpaceString(cfi.getFileSize() * dlfib.getProgressRate() / 100, "0.00");
                            item.getTextView2().setText(doneSize + "/" + totalSize);

                        } else if (2 == dlfib.getTaskStatus()) {
                            item.getImgButton().clearAnimation();
                            item.getImgButton().setImageResource(R.drawable.zalrelor_btn_check_on);
                            if (dlfib.getType() == 0 ) {
                                item.getTextView2().setText(mContext.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_pause_download));
                            } else if (1 == dlfib.getType()) {
                                item.getImgButton().setImageResource(R.drawable.zalrelor_btn_check_on);
                                item.getTextView2().setText(mContext.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_pause_upload));
                            }
                        } else if (3 == dlfib.getTaskStatus()) {
                            // INVISIBLE, not GONE, keeps the button's space so the row layout does
                            // not shift. The second line shows the task date in long-click mode
                            // and the file size otherwise.
                            item.getImgButton().clearAnimation();
                            item.getImgButton().setVisibility(View.INVISIBLE);
                            item.getTextView2().setText(isLongClickMode?SystemUtils.formatTimeString(dlfib.getDate()):SystemUtils.formatUsedSpaceString(cfi.getFileSize(), "0.00"));
                        } else if (-1 == dlfib.getTaskStatus()) {
                            item.getImgButton().clearAnimation();
                            item.getImgButton().setImageResource(R.drawable.zalrelor_apk_fail);
                            if (dlfib.getType() == 0 ) {
                                item.getTextView2().setText(mContext.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_download_failed));
                            } else if (1 == dlfib.getType()) {
                                item.getTextView2().setText(mContext.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_upload_failed));
                            }
                        }
                        item.getCheckBox().setVisibility(isLongClickMode ? View.VISIBLE : View.GONE);
                        if(!isLongClickMode){
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getImageView().getLayoutParams();
                            lp.leftMargin = (int)(16 * density);
                            item.getImageView().setLayoutParams(lp);
                        }
                        
                        // Type 0 rows are keyed by server path and type 1 rows by local path,
                        // matching the path each type uses to load its thumbnail below.
                        if (checkedItems != null) {
                            if (dlfib.getType() == 0) {
                                item.getCheckBox().setChecked(checkedItems.get(cfi.getServerPath()) == null ? false : checkedItems.get(cfi.getServerPath()));
                            } else if (1 == dlfib.getType()) {
                                item.getCheckBox().setChecked(checkedItems.get(cfi.getLocalPath()) == null ? false : checkedItems.get(cfi.getLocalPath()));
                            }
                        }
                        // Type 1 thumbnails come from the local file and type 0 thumbnails from
                        // the server path.
                        if( cfi.isDir()==0 && 1==cfi.getFileType()){
                            if (1 == dlfib.getType()) {
                                loadImageFromLocal2(cfi, item.getImageView(), position);
                            } else if (dlfib.getType() == 0) {
                                downloadAndSetImage(cfi, item.getImageView(), position);
                            }
                        }
                    } else if (listType == TYPE_LIST_UPLOAD_SELECT ) {//图片选择
                        // Local upload selection: folders get the 16 dp icon margin and hide size
                        // text, the extra layout and the checkbox, so only files can be checked.
                        item.getImageView().setVisibility(View.VISIBLE);
                        item.getImageView().setMaskBpId(0);
                        
                        if (1 == cfi.isDir()) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getImageView().getLayoutParams();
                            lp.leftMargin = (int)(16 * density);
                            item.getImageView().setLayoutParams(lp);
                        }
                        
                        item.getLayout().setVisibility(1 == cfi.isDir() ? View.GONE : View.VISIBLE);
                        item.getImgButton().setVisibility(View.GONE);
                        item.getTextView2().setVisibility(1 == cfi.isDir() ? View.GONE : View.VISIBLE);
                        item.getTextView3().setVisibility(View.GONE);
                        item.getTextView1().setText(cfi.getFileName());
                        
                        if (cfi.isDir() == 0) {
                            item.getTextView2().setText(SystemUtils.formatUsedSpaceString(cfi.getFileSize(), "0.00"));
                        }
                        
                        item.getCheckBox().setVisibility(1 == cfi.isDir() ? View.GONE : View.VISIBLE);
                        
                        //多选
                        if (checkedItems != null) {
                            // Local selections are keyed by local path.
                            item.getCheckBox().setChecked(checkedItems.get(cfi.getLocalPath()) == null ? false : checkedItems.get(cfi.getLocalPath()));
                        }
                        
                        if( cfi.isDir()==0&& 1==cfi.getFileType()){
                            loadImageFromLocal(cfi, item.getImageView(), position);
                        }
                        
                    } else if (listType == TYPE_LIST_SELECT_UPLOAD_LOCATION ) {//上传位置选择
                        // Upload-location picker rows show only the icon and name, with no
                        // checkbox and no checked state.
                        item.getImageView().setVisibility(View.VISIBLE);
                        item.getImageView().setMaskBpId(0);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getImageView().getLayoutParams();
                        lp.leftMargin = (int)(16 * density);
                        item.getImageView().setLayoutParams(lp);
                        
                        item.getLayout().setVisibility(View.GONE);
                        item.getImgButton().setVisibility(View.GONE);
                        item.getTextView3().setVisibility(View.GONE);
                        item.getCheckBox().setVisibility(View.GONE);
                        item.getTextView1().setText(cfi.getFileName());
                    }else if (listType == TYPE_LIST_SELECT_DOWNLOAD_LOCATION ) {//下载位置选择
                        // The download-location picker hides the checkbox but still syncs its
                        // checked state from the local-path key, so the value is ready if the
                        // checkbox is shown elsewhere.
                        item.getImageView().setVisibility(View.VISIBLE);
                        item.getImageView().setMaskBpId(0);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getImageView().getLayoutParams();
                        lp.leftMargin = (int)(16 * density);
                        item.getImageView().setLayoutParams(lp);
                        
                        item.getLayout().setVisibility(View.GONE);
                        item.getImgButton().setVisibility(View.GONE);
                        item.getTextView3().setVisibility(View.GONE);
                        item.getTextView1().setText(cfi.getFileName());
                        item.getCheckBox().setVisibility(View.GONE);
                        
                        //多选
                        if (checkedItems != null) {
                            item.getCheckBox().setChecked(checkedItems.get(cfi.getLocalPath()) == null ? false : checkedItems.get(cfi.getLocalPath()));
                        }
                    }
                    // Text styles are set on every data bind because the separator branch gives
                    // text view 1 the subtext style, and a reused separator would otherwise keep
                    // it.
                    item.getTextView1().setTextAppearance(mContext, R.style.list_item_style);
                    item.getTextView2().setTextAppearance(mContext, R.style.list_item_subtext_style);
                    item.getTextView3().setTextAppearance(mContext, R.style.list_item_subtext_style);
                    
                    // Clears the color that the separator branch sets as the background, so a
                    // reused separator becomes a plain data row.
                    item.setBackgroundResource(0);

                    // Data rows get a fixed 64 dp height at full width; at density 1.5 that is 96
                    // px.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getMainLayout().getLayoutParams();
                    lp.height = (int)(64 * density);
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    
                    item.getMainLayout().setLayoutParams(lp);
                    

                    
                    // New listeners are attached on every bind and capture this bind's position,
                    // so a reused row always reports the position it shows now.
                    item.getImgButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemImgButtonClickListener != null) {
                                onItemImgButtonClickListener.onClick(v, position);
                            }
                        }
                    });
                    
                    
                    item.getCheckBox().setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CustomCheckBox customCheckBox, boolean isChecked) {
                            if (onItemCheckedChangeListener != null) {
                                onItemCheckedChangeListener.onCheckedChanged(position, customCheckBox, isChecked);
                            }
                         
                        }
                    });
                    

                } else if (TYPE_ITEM_SEPARATOR == itemViewType) {
                    // Separator rows show only the name, over a fixed background color, in a 24 dp
                    // row sized to its content (48 px at density 2.0).
                    item.getImageView().setVisibility(View.GONE);
                    item.getLayout().setVisibility(View.GONE);
                    item.getImgButton().setVisibility(View.GONE);

                    item.getCheckBox().setVisibility(View.GONE);
                    item.getTextView1().setTextAppearance(mContext, R.style.list_item_subtext_style);
                    item.getTextView1().setVisibility(View.VISIBLE);
                    
                    item.setBackgroundColor(Color.parseColor("#fff0f2f4"));

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getMainLayout().getLayoutParams();
                    lp.height = (int)(24 * density);
                    lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    
                    item.getMainLayout().setLayoutParams(lp);

                    if (!TextUtils.isEmpty(cfi.getFileName())) {
                        item.getTextView1().setText(cfi.getFileName());
                    }
                }
                
                // Folder names are cut at the end. File names are cut in the middle only above API
                // 11, so on older versions they keep whatever ellipsize the view already had.
                if (1 == cfi.isDir()) {
                    item.getTextView1().setEllipsize(TextUtils.TruncateAt.END);
                } else if (Build.VERSION.SDK_INT > 11) {
                    item.getTextView1().setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            } 
            else if (itemLayoutType == TYPE_LAYOUT_GRIDVIEW ) {
                
                if (convertView == null || !(convertView instanceof GridViewItem)) {
                    convertView = mInflater.inflate(gridViewItemLayoutId, parent, false);
                }
                itemView = convertView;

                GridViewItem item = (GridViewItem) convertView;
                
                item.position = position;
                
                // Uses the same path-plus-position tag rule as the list branch; ImageObject and
                // the loader callbacks compare against it.
                if (!TextUtils.isEmpty(cfi.getServerPath())) {
                    item.getImageView().setTag(cfi.getServerPath()+position);
                } else {
                    item.getImageView().setTag(cfi.getLocalPath()+position);
                }
                
                item.getImageView2().setVisibility( isLongClickMode ? View.VISIBLE: View.GONE);

                // A new listener is attached on each bind; the position it captured decides which
                // entry the change is reported for.
                item.setOnCheckedChangeListener(new GridViewItem.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(int index, View v, boolean isChecked) {
                        
                        CommonFileInfoBean temp = (data != null && position < data.size()) ? (CommonFileInfoBean) data.get(position) : null;
                        String f = TextUtils.isEmpty(temp.getServerPath()) ? temp.getLocalPath() : temp.getServerPath();
                        
                        // The refresh type is set before notifying so the rebind skips
                        // setDefaultImageResource and keeps the thumbnails already shown.
                        // notifyDataSetChanged only asks for a new layout, so the listener below
                        // runs before the rows are rebound.
                        setRefreshType(REFRESH_TYPE_CHECK);
                        notifyDataSetChanged();
                        
                        //设置checked
                        if (onItemCheckedChangeListener != null) {
                            onItemCheckedChangeListener.onCheckedChanged(position, v, isChecked);
                        }
                    }
                });
                
                if (gridType == TYPE_GRID_FILE_ALL) {
                    if (cfi != null) {
                        // Only a normal refresh resets the placeholder. After a checkbox refresh
                        // the current picture is kept and only the checked state is redrawn, and
                        // refreshType stays CHECK until a caller sets it back.
                        if (REFRESH_TYPE_NORMAL == refreshType) {
                            setDefaultImageResource(cfi, item.getImageView());
                        }

                        if (cfi.isDir() == 0 && 1 == cfi.getFileType()) {
                            downloadAndSetImage(cfi, item.getImageView(), position);
                        }

                        item.getTextView1().setText(cfi.getFileName());
                        
                        //checked设置
                        if (isLongClickMode) {
                            // The checked key is the server path, or the local path when the
                            // server path is empty; an entry with server path empty and local path
                            // "/a/b.jpg" is looked up under "/a/b.jpg".
                            String f = cfi.getServerPath();
                            if (TextUtils.isEmpty(f)) {
                                f = cfi.getLocalPath();
                            }
                            item.setChecked(checkedItems.get(f) == null ? false : checkedItems.get(f));
                        } else {
                            item.setChecked(false);
                        }
                        
                    }
                } else if (gridType == TYPE_GRID_SELECT_UPLOAD_IMG) {
                    if (cfi != null) {
                        if (REFRESH_TYPE_NORMAL == refreshType) {
                            setDefaultImageResource(cfi, item.getImageView());
                        }

                        // Folder cover text and image count are shown only when the bean has a
                        // folder bean; folders also get a fixed 150 dp square image with 4 dp
                        // padding (300 px and 8 px at density 2.0).
                        if (cfi.getImageFolderBean() != null) {
                            
                            if (1 == cfi.isDir()) {
                                item.getCoverTextViewLayout().setVisibility(View.VISIBLE);
                                int padding = (int)(4 * density);
                                item.getImageView().setPadding(padding, padding, padding, padding);
                                
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(150 * density), (int)(150 * density));
                                item.getImageView().setLayoutParams(lp);
                                item.getRelativeLayout().setPadding(0, 0, 0, 0);
                                
                            }
                            
                            item.getTextView1().setVisibility(View.GONE);
                            item.getTextViewLeft().setText(cfi.getFileName());
                            item.getTextViewRight().setText(String.valueOf(cfi.getImageFolderBean().getCount()));
                            // Local loading resets the image view's tag to local path plus
                            // position, so the loader's callback looks the view up by that tag
                            // rather than the one set above.
                            loadImageFromLocal(cfi, item.getImageView(), position);
                            
                            
                        }

                        //checked设置
                        if (isLongClickMode) {
                            String f = cfi.getServerPath();
                            if (TextUtils.isEmpty(f)) {
                                f = cfi.getLocalPath();
                            }
                            item.setChecked(checkedItems.get(f) == null ? false : checkedItems.get(f));
                        } else {
                            item.setChecked(false);
                        }
                    }
                } else if (gridType == TYPE_GRID_SELECT_LOCAL) {
                    if (cfi != null) {
                        if (REFRESH_TYPE_NORMAL == refreshType) {
                            setDefaultImageResource(cfi, item.getImageView());
                        }
                        
                        // Local grid rows show the name and image count only when a folder bean is
                        // present, and always show a locally decoded icon below.
                        if (cfi.getImageFolderBean() != null) {
                            item.getTextView1().setVisibility(View.GONE);
                            item.getTextViewLeft().setText(cfi.getFileName());
                            item.getTextViewRight().setText(String.valueOf(cfi.getImageFolderBean().getCount()));
                        }

                        //checked设置
                        if (isLongClickMode) {
                            String f = cfi.getServerPath();
                            if (TextUtils.isEmpty(f)) {
                                f = cfi.getLocalPath();
                            }
                            item.setChecked(checkedItems.get(f) == null ? false : checkedItems.get(f));
                        } else {
                            item.setChecked(false);
                        }
                       
                        // A cached icon is shown at once. On a miss, a new thread decodes the file
                        // at size 200, caches it, and posts it to mHandler with the tag captured
                        // now, so a row rebound to another file meanwhile is left alone.
                        final String localPath = cfi.getLocalPath();
                        Bitmap bitmap;
                        synchronized (imageMap) {
                            bitmap = imageMap.get(localPath);
                        }
                        final ImageView imageView = item.getImageView();
                        final Object tag = imageView.getTag();
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            new Thread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // Nothing is posted or cached when decoding returns null, so
                                    // the row keeps its placeholder and the next bind tries again.
                                    // Two binds of the same path before the first decode ends
                                    // start two threads, and the later put replaces the earlier
                                    // bitmap.
                                    Bitmap bitmap = ImageFileUtils.getInstance().getIcon(localPath, 200);
                                    if (bitmap != null) {
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = 0;
                                        ImageObject o = new ImageObject();
                                        o.show = imageView;
                                        o.bitmap = bitmap;
                                        o.tag = tag;
                                        synchronized (imageMap) {
                                            imageMap.put(localPath, bitmap);
                                        }
                                        msg.obj = o;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        }
        return itemView;
    }

    /**
     * Holds a bitmap decoded off the UI thread, the view it was meant for, and that view's tag
     * when the decode started.
     */
    class ImageObject{
        ImageView show;
        Bitmap bitmap;
        Object tag;
        public void show() {
            // The tag check drops stale results: if the row was rebound from position 3 to
            // position 9 while decoding, its tag now ends in 9 instead of 3, and the bitmap is not
            // set.
            if (bitmap != null && show != null && tag != null && tag.equals(show.getTag())) {
                show.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter; the worker threads in getView post here so views are only changed on that
     * thread. Message code 0 is the only one handled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                ImageObject o = (ImageObject) msg.obj;
                o.show();
                break;
            }
        };
    };
    
    public int getListType() {
        return listType;
    }
    
    /**
     * The list and grid setters only store the value; already-bound rows change after the caller
     * refreshes the view.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }
    
    public int getGridType() {
        return gridType;
    }
    
    public void setGridType(int gridType) {
        this.gridType = gridType;
    }
    
    public int getItemLayoutType() {
        return itemLayoutType;
    }

    public void setItemLayoutType(int itemLayoutType) {
        this.itemLayoutType = itemLayoutType;
    }
    
    public int getRefreshType() {
        return refreshType;
    }

    /**
     * getView reads this value, and the grid checkbox listener sets it to REFRESH_TYPE_CHECK;
     * switching back to REFRESH_TYPE_NORMAL is left to the caller.
     */
    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }
    
    public boolean isLongClickMode() {
        return isLongClickMode;
    }

    /**
     * Binds read this flag to show checkboxes and check overlays; call notifyDataSetChanged
     * afterwards for visible rows to change.
     */
    public void setLongClickMode(boolean isLongClickMode) {
        this.isLongClickMode = isLongClickMode;
    }
    
    /**
     * Must be the view that hosts these rows, because the loader callbacks find image views by
     * searching it for their tag.
     */
    public void setListView(AbsListView listView) {
        this.listView = listView;
    }
    
    public List<? extends CommonFileInfoBean> getData() {
        return data;
    }
    
    /**
     * Swaps the list reference only; the adapter does not notify by itself, so call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<CommonFileInfoBean> data) {
        this.data = data;
    }
    
    /**
     * The map is stored by reference, so the caller's later edits show up on the next bind. List
     * and grid long-click binds read it, and the grid reads it without a null check while
     * long-click mode is on.
     */
    public void setCheckedItems(HashMap<String, Boolean> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public HashMap<String, Boolean> getCheckedItems() {
        return this.checkedItems;
    }

    /**
     * Empties the caller's shared map in place; setCheckedItems must have been called first.
     */
    public void clearCheckedItems() {
        this.checkedItems.clear();
    }
    
    /**
     * Every bind of a status 1 row replaces this field with a fresh spin animation, so it only
     * ever holds the most recent one.
     */
    private RotateAnimation rotateAnimation;

    private OnItemButtonClickListener onItemButtonClickListener;
    
    public interface OnItemButtonClickListener {
        void onClick(View v, int position);
    }
    
    /**
     * Receives taps on a row's image button together with the position of that bind.
     */
    private OnItemImgButtonClickListener onItemImgButtonClickListener;
    
    public interface OnItemImgButtonClickListener {
        void onClick(View v, int position);
    }
    
    /**
     * Called from list checkboxes and grid check changes with the bound position, the view that
     * changed, and the new state.
     */
    OnItemCheckedChangeListener onItemCheckedChangeListener;

    public interface OnItemCheckedChangeListener {
        void onCheckedChanged(int position, View v, boolean isChecked);
    }
    
    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.onItemButtonClickListener = listener;
    }
    
    public void setOnItemImgButtonClickListener(OnItemImgButtonClickListener listener) {
        this.onItemImgButtonClickListener = listener;
    }
    
    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        this.onItemCheckedChangeListener = listener;
    }

    public interface OnSearchBoxClickListener {
        void onClick(View v);
    }
    
    public interface OnSearchBoxEditTextClickListener {
        void onClick(View v);
    }
    
    public interface OnSearchBoxRightImgBtnClickListener {
        void onClick(View v);
    }
    
    /**
     * 根据文件类型和是否是文件夹设置图片默认值
     * @param fileInfoBean
     * @param imageView
     */
    private void setDefaultImageResource(CommonFileInfoBean fileInfoBean, ImageView imageView) {
        // Sets placeholders as the image view's background. Folders pick an icon by file types -1
        // to -6 and 0 and always get an empty image drawable. Files of types 2 to 6 get an icon
        // and an empty image drawable, while type 1 only loses its background, so whatever image
        // it shows stays until its thumbnail loads. Type values not listed leave the background
        // unchanged.
        if (1 == fileInfoBean.isDir()) {
            if (fileInfoBean.getFileType() == -1) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_image);
     
            } else if (fileInfoBean.getFileType() == -2) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_music);
            } else if (fileInfoBean.getFileType() == -3) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_video);   
            } else if(fileInfoBean.getFileType() == -4) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_doc);   
            } else if (fileInfoBean.getFileType() == -5) {
                // For type -5, list rows and grid rows get different drawables.
                imageView.setBackgroundResource(itemLayoutType == TYPE_LAYOUT_LISTVIEW ? R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_more : R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_file_more);
            } else if (fileInfoBean.getFileType() == 0) {
                imageView.setBackgroundResource(itemLayoutType == TYPE_LAYOUT_LISTVIEW ? R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_cloudfile : R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_cloudfile);
            } else if (fileInfoBean.getFileType() == -6) {
                imageView.setBackgroundResource(itemLayoutType == TYPE_LAYOUT_LISTVIEW ? R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_cloudfile : R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_cloudfile);
            }
           imageView.setImageDrawable(new BitmapDrawable());
        } else if (fileInfoBean.isDir() == 0) {
            if (fileInfoBean.getFileType() == 1) {
               // Image files drop the background and keep their image drawable, because their
               // thumbnail is set as the image (the server path) and the background stays empty.
               imageView.setBackgroundDrawable(null);
            } else if (fileInfoBean.getFileType() == 2) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_music);
                imageView.setImageDrawable(new BitmapDrawable());
            } else if (fileInfoBean.getFileType() == 3) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_video);
                imageView.setImageDrawable(new BitmapDrawable());
            } else if (fileInfoBean.getFileType() == 4) {
                imageView.setBackgroundResource(R.drawable.zalrelor_netdisk_yl_zalrelor_yunfile_icon_list_doc);
                imageView.setImageDrawable(new BitmapDrawable());
            }  else if (fileInfoBean.getFileType() == 5 || fileInfoBean.getFileType() == 6) {
                // File types 5 and 6 share one placeholder, which differs between list and grid
                // rows.
                imageView.setBackgroundResource(itemLayoutType == TYPE_LAYOUT_LISTVIEW ? R.drawable.zalrelor_netdisk_yl_yunfile_more_list_default : R.drawable.zalrelor_netdisk_yl_yunfile_more_thumbnail_default);
                imageView.setImageDrawable(new BitmapDrawable());
            } 
        }
        
    }
    
    public void setmImageFetcher(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}
    
    /**
     * Fetches a server thumbnail for a row. With a fetcher, it sets source 0 and hands it the URL
     * and view; otherwise it tags the view with URL plus position and asks the async loader to
     * save to a per-file path and call back.
     */
    private void downloadAndSetImage(final CommonFileInfoBean fileInfoBean, ImageView imageView ,final int position) {
        // The save path is the app's save directory plus "/profile" plus the server path's
        // hashCode in decimal. A negative hash gives a name such as "profile-17", and an empty
        // server path gives just "profile".
        StringBuilder saveFilePath = new StringBuilder();
        saveFilePath.append(FileUtils.getFileSavePath(mContext));
        saveFilePath.append("/profile");
        if (!TextUtils.isEmpty(fileInfoBean.getServerPath())) {
            saveFilePath.append(fileInfoBean.getServerPath().hashCode());
        }

        final String imageUrl = fileInfoBean.getServerPath();
        final String saveFileName = saveFilePath.toString();

        // An empty server path loads nothing and leaves the placeholder in place.
        if (!TextUtils.isEmpty(imageUrl)) {
        	if (mImageFetcher != null) {
        		mImageFetcher.setImageSource(0);
            	mImageFetcher.loadImage(imageUrl, imageView);
        	} else {
        		try {
        			imageView.setTag(imageUrl + position);
                    // 异步加载方式1
                    
                    asyncImageLoader.loadImage(mContext, imageUrl, saveFileName, position, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl, int position) {
                            // The callback runs after the row may have been reused. It checks that
                            // the position still exists and still holds a file type 1 entry, then
                            // finds the view by URL plus position, so a row now showing another
                            // position has a different tag and is skipped. The lookup matches only
                            // if the loader passes back the same URL and position.
                            if (data != null && position < data.size()
                                    && 1 == data.get(position).getFileType()) {
                                
                                ImageView iv = (ImageView) listView.findViewWithTag(imageUrl + position);
                                if(iv != null && bitmap != null && !bitmap.isRecycled())
                                	iv.setImageBitmap(bitmap);
                            }
                            
                        }
                    });

                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError raised while starting the load is printed and the row
                    // keeps its placeholder.
                    e.printStackTrace();
                }
        	}
        }

    }
    
    /**
     * 从本地加载图片
     * @param imageView
     * @param position
     */
    private void loadImageFromLocal(final CommonFileInfoBean fileInfoBean, ImageView imageView, final int position) {
        
        // Loads local thumbnails with the loader on both branches, setting the result as the
        // view's background, not its image. Folders call loadFolderThumbImage with the folder bean
        // and expect file type 0 at the position; files call loadSubImage with the upload flag and
        // expect file type 1.
        final String imageUrl = fileInfoBean.getLocalPath();
        if (!TextUtils.isEmpty(imageUrl)) {
            try {

                // This overwrites any server-path tag set in getView, so the callbacks below look
                // the view up by local path plus position.
                imageView.setTag(imageUrl + position);

                if (1 == fileInfoBean.isDir()) { // 文件夹
                    // 异步加载方式2
                	
                    imageFilesAsyncLoader.loadFolderThumbImage(mContext, imageUrl, fileInfoBean.getImageFolderBean(), position, new ImageFilesAsyncLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl, int position) {

                            // Same stale-row check as in downloadAndSetImage, except folder covers
                            // expect file type 0 at the position.
                            if (data != null && position < data.size()
                                    && 0 == data.get(position).getFileType()) {
                                
                                ImageView iv = (ImageView) listView.findViewWithTag(imageUrl + position);
                                if(iv != null && bitmap != null&& !bitmap.isRecycled())
                                {
                                    iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    // 显示动画
                                    showImageAnimation(iv);
                                }

                            }
                            
                        }
                    });
                } else {
                    // 异步加载方式2
                	
                    imageFilesAsyncLoader.loadSubImage(mContext, imageUrl, imageUrl, position,fileInfoBean.isUploaded(), new ImageFilesAsyncLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl, int position) {
                            
                            if (data != null && position < data.size()
                                    && 1 == data.get(position).getFileType()) {
                                
                                ImageView iv = (ImageView) listView.findViewWithTag(imageUrl + position);
                                if(iv != null && bitmap != null && !bitmap.isRecycled()){
                                    iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    // 显示动画
                                    showImageAnimation(iv);
                                }
                            }
                        }
                    });
                }
                
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 从本地加载图片（专门针对 上传的list）
     * @param imageView
     * @param position
     */
    private void loadImageFromLocal2(final CommonFileInfoBean fileInfoBean, ImageView imageView, final int position) {
        
        // The upload-list version: with a fetcher, it sets source 1 and passes the local path;
        // otherwise it calls loadLocalImage with the upload flag and sets the result as the view's
        // background after the same position, type and tag checks.
        final String imageUrl = fileInfoBean.getLocalPath();
        
        if (!TextUtils.isEmpty(imageUrl)) {
        	if (mImageFetcher != null) {
        		mImageFetcher.setImageSource(1);
	           	mImageFetcher.loadImage(imageUrl, imageView );
        	}  else {
        		try {

        			imageView.setTag(imageUrl + position);

        			imageFilesAsyncLoader.loadLocalImage(mContext, imageUrl, imageUrl, position,fileInfoBean.isUploaded(), new ImageFilesAsyncLoader.ImageCallback() {
        				@Override
        				public void imageLoaded(Bitmap bitmap, String imageUrl, int position) {

        					if (data != null && position < data.size()
        							&& 1 == data.get(position).getFileType()) {

        						ImageView iv = (ImageView) listView.findViewWithTag(imageUrl + position);
        						if (iv != null && bitmap != null&&!bitmap.isRecycled()) {
        							iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
        							// 显示动画
        							showImageAnimation(iv);
        						}

        					}
        				}
        			});

        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
    
    /**
     * 图片动画效果
     * @param iv
     */
    final void showImageAnimation(View iv){
        
    }
    
    

    /**
     * Builds a layout animation for listView: each child fades in over 50 ms while sliding down
     * from one own height above over 100 ms. With a 0.5 delay each next child starts after half of
     * the set's longest part, 0.5 × 100 = 50 ms, so row 3 starts 150 ms after row 0. setListView
     * must come first.
     */
    public void addAnimToListView() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listView.setLayoutAnimation(controller);
    }
    
    /**
     * Recycles cached bitmaps on a background thread and clears both loaders on the calling thread
     * without waiting for that thread. System.gc only requests a collection.
     */
    @SuppressWarnings("unchecked")
    public void clearData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A ConcurrentModificationException stops recycling partway, but the map is still
                // cleared afterwards; bitmaps already collected from their soft references are
                // skipped.
                if (imageCache != null && !imageCache.isEmpty()) {

                    try {
                        
                        Iterator it = imageCache.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry)it.next();
                            SoftReference<Bitmap> sb = (SoftReference<Bitmap>)entry.getValue();
                            Bitmap bp = sb.get();
                            if (bp != null) {
                                bp.recycle();
                            }
                        }
                    } catch(ConcurrentModificationException e) {
                    }
                    imageCache.clear();
                }
            }
        }).start();
        
        System.gc();
        
        if (asyncImageLoader != null) {
            asyncImageLoader.clearData();
        }
        
        if (imageFilesAsyncLoader != null) {
            imageFilesAsyncLoader.clearData();
        }

    }

}
