/*
 * Lets the user browse net-disk folders and return one as the upload target, reading each folder's
 * subfolders from the local store first and then asking the server to refresh it.
 * loadLocalDataTask runs a MyAsyncTask that reads and sorts the folders off the UI thread, copies
 * them into the adapter's data list, and, on a first load, starts a Controller.list request. The
 * server answer comes back through the ProxyListener callback, which reloads from the local store
 * without another request. currentPath and parentPath hold the navigation state that the list
 * clicks, the back handling, folder creation and the OK button all read. The callback is
 * registered before init starts the first load and removed in onDestroy before the views and data
 * are released.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SortUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.BaseListView;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;
import com.zalrelor.android.netdisk.view.CustomActionBar;
import com.zalrelor.android.netdisk.view.CustomProgressAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * <选择文件夹上传目录列表界面>
 */
public class NetDiskSelectUploadLocationListActivity extends Activity
{
    /**
     * Assigned in init and set to null in releaseMemory, so it is only usable between onCreate and
     * onDestroy.
     */
    CustomActionBar customActionBar;
    private TextView pathTextView;
    Button webcutBtn;
    LinearLayout loadingLayout;
    private CustomProgressAnimation customProgressAnimation;
    View tipView;
    private BaseListView baseListView;
    private Button bottomBtn1;
    private Button bottomBtn2;
    private Button createFolderBtn;
    private BaseListViewAdapter mListAdapter;
    AlertDialog mCommonDialog;
    
    /**
     * Empty means there is no recorded parent, so backToParentPath does nothing and backToLast can
     * finish.
     */
    private String parentPath = "";
    /**
     * The folder being shown; it starts from the "PATH" intent extra and is what OK returns as
     * "SELECTED_PATH".
     */
    String currentPath = "";
    /**
     * Backing list shared with mListAdapter; it is only changed in place (clear/addAll) so the
     * adapter keeps seeing the same list, and it is set to null in releaseMemory.
     */
    private ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
    PopupWindow navPopupWindow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalrelor_netdisk_upload_select_layout);
        // Registered before init, because init already starts a load whose server answer arrives
        // through this callback.
        ProxyListener.getInstance(getApplicationContext()).addCallback(callback);
        init();
        // Must run after init, since it resizes customActionBar, which init looks up.
        setStatusBarTransparent();
    }

    /**
     * On API 19 and later the window draws under a translucent status bar. The action bar is
     * raised to 72dp and its inner layout is pushed down 24dp, so its content sits below the
     * status bar.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)customActionBar.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(getApplicationContext(), 72.0f);
            customActionBar.setLayoutParams(layoutParams);
            RelativeLayout customActionBarLayout = (RelativeLayout)customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
            RelativeLayout.LayoutParams customActionBarLayoutParams = (RelativeLayout.LayoutParams)customActionBarLayout.getLayoutParams();
            customActionBarLayoutParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 24.0f);
            customActionBarLayout.setLayoutParams(customActionBarLayoutParams);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on every resume because the user may come back from the settings screen that
        // webcutBtn opens.
        if (SystemUtils.isNetworkAvailable(getApplicationContext()))
        {
            webcutBtn.setVisibility(View.GONE);
        }
        else
        {
            webcutBtn.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Removed before releaseMemory so that no later callback touches the views and data that
        // get nulled there.
        ProxyListener.getInstance(getApplicationContext()).remove(callback);
        releaseMemory();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the push-left animation applies to this exit.
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }
    
    private void init()
    {
        Intent intent = getIntent();
        if (null != intent)
        {
            // getStringExtra gives null when the extra is missing; the rest of init uses this
            // value as is.
            currentPath = intent
                .getStringExtra("PATH");
        }
        
        customActionBar = (CustomActionBar)findViewById(R.id.netdisk_upload_select_layout_customActionBar);
        customProgressAnimation = (CustomProgressAnimation)findViewById(R.id.customProgressAnimation);
        pathTextView = (TextView)findViewById(R.id.netdisk_upload_select_layout_path_textview);
        webcutBtn = (Button)this.findViewById(R.id.btn_webcut);
        
        baseListView = (BaseListView)findViewById(R.id.netdisk_upload_select_layout_listview);
        createFolderBtn = (Button)findViewById(R.id.netdisk_upload_select_layout_btn_create_folder);
        bottomBtn1 = (Button)findViewById(R.id.netdisk_upload_img_btn_1);
        bottomBtn2 = (Button)findViewById(R.id.netdisk_upload_img_btn_2);

        loadingLayout = (LinearLayout)findViewById(R.id.netdisk_upload_select_layout_loading);
        View bottomLayout = findViewById(R.id.netdisk_upload_textview);
        // The shared layout's bottom text area is not used on this screen.
        bottomLayout.setVisibility(View.GONE);
        
        // tipView is the shared empty view; here it shows the "no subfolder" text, and its retry
        // button is hidden.
        tipView = findViewById(R.id.no_data_view_id);
        TextView emptyTextView = (TextView)findViewById(R.id.zalrelor_error_toast_id);
        emptyTextView.setText(R.string.zalrelor_netdisk_tip_no_subfolder);
        findViewById(R.id.zalrelor_error_retry_btn_id).setVisibility(View.GONE);
        
        pathTextView.setVisibility(View.VISIBLE);
        pathTextView.setText(getDisplayPathText(currentPath));
        // This button stays hidden; bottomBtn1 below gives the same makeDir action.
        createFolderBtn.setVisibility(View.GONE);
        createFolderBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                makeDir(currentPath);
            }
        });
        
        bottomBtn2.setText(R.string.zalrelor_netdisk_btn_text_ok);
        bottomBtn2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result is sent back on the launching intent itself, with the folder shown at
                // the moment of the tap.
                setResult(RESULT_OK, getIntent().putExtra(
                    "SELECTED_PATH", currentPath));
                finish();
            }
        });
        
        bottomBtn1.setVisibility(View.VISIBLE);
        bottomBtn1.setGravity(Gravity.CENTER);
        // Clears any drawables the shared layout puts on this button so that only centred text
        // shows.
        bottomBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
        bottomBtn1.setText(R.string.zalrelor_netdisk_btn_text_create_folder);
        bottomBtn1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                makeDir(currentPath);
            }
        });
        
        customActionBar.setCenterImageVisibility(false);
        // The navigation popup stays off until clickListItem opens an item whose file type is not
        // 0.
        customActionBar.setCenterLayoutCanClick(false);
        
        customActionBar.setType(1);
        customActionBar.setLeftLayoutClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backToLast();
            }
        });
        customActionBar.setCenterText(R.string.zalrelor_netdisk_title_edittext_select_upload_location);
        customActionBar.setCenterLayoutClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only reacts while the center layout is clickable, which clickListItem switches
                // on and off.
                toggleNavPopupWindow();
            }
        });
        
        webcutBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Tries the wireless settings screen and falls back to accessibility settings;
                    // if both fail, the error is only logged.
                    Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                    startActivity(intent);
                }
                catch (Throwable e1)
                {
                    try
                    {
                        Intent intent2 = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                        startActivity(intent2);
                    }
                    catch (Throwable e2)
                    {
                        Log.error("", "Throwable: ", e2);
                    }
                }
                overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
            }
        });
        
        baseListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                clickListItem(position);
            }
        });
        // The adapter wraps data directly, so every change to data must be followed by
        // notifyDataSetChanged.
        mListAdapter = new BaseListViewAdapter(this, data);
        mListAdapter.setListView(baseListView);
        mListAdapter.setItemLayoutType(1);
        mListAdapter.setListType(4);
        baseListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        baseListView.setAdapter(mListAdapter);
        baseListView.setVisibility(View.VISIBLE);
        
        baseListView.requestFocus();
        baseListView.setLongClickable(false);
        
        //导航点击的PopupWindow
        initNavPopupWindow();
        
        // The loading view stays up until a MyAsyncTask finds the folder already loaded from the
        // server; passing true makes that first load also request a server listing.
        showLoading();
        loadLocalDataTask(currentPath,true);
        
    }
    
    private void initNavPopupWindow() {
        LayoutInflater mInflater = getLayoutInflater();
        LinearLayout navPopupLayout = (LinearLayout)mInflater.inflate(R.layout.zalrelor_netdisk_popup_menu_layout, null);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The width is 150dp converted to pixels, e.g. a density of 2.0 gives 300 px.
        navPopupWindow = new PopupWindow(navPopupLayout, (int)(metrics.density*150), LinearLayout.LayoutParams.WRAP_CONTENT);
        
        ListView menuListView = (ListView)navPopupLayout.findViewById(R.id.popup_menu_list);
        
        menuListView.setAdapter(ArrayAdapter.createFromResource(this, R.array.zalrelor_netdisk_actionbar_navigation_menu_list_1, R.layout.zalrelor_netdisk_simple_spinner_dropdown_item));
        menuListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Picking an entry only dismisses the popup and copies its title into the action
                // bar; it does not change the folder.
                navPopupWindow.dismiss();
                String[] navTitles = getResources().getStringArray(R.array.zalrelor_netdisk_actionbar_navigation_menu_list_1);
                customActionBar.setCenterText(navTitles[position]);
            }
        });
        
        navPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_netdisk_menu_right_up_bg));
        // Focusable together with outside-touchable, plus the background set above, lets a tap
        // outside the popup dismiss it.
        navPopupWindow.setFocusable(true);
        navPopupWindow.setOutsideTouchable(true);
    }
    
    private String getDisplayPathText(String path) {
        // Builds the text from currentPath, not from the argument; callers always pass
        // currentPath. For a path that starts with the fixed top-folder constant followed by
        // "/Photos", the constant is swapped for the resource string and "/Photos" is kept.
        StringBuilder sb = new StringBuilder(currentPath);
        if(currentPath.contains("/apps/\u9177\u4e91")) {
            sb.replace(currentPath.indexOf("/apps/\u9177\u4e91"), "/apps/\u9177\u4e91".length(), getResources().getString(R.string.zalrelor_netdisk_category_netdisk_dir));
        }
        return sb.toString();
    }

    final void clickListItem(int position) {
        int count = data.size();
        // The bounds check ignores taps on positions that data no longer holds, for example after
        // it was cleared.
        if (count > 0 && position < count) {
            CommonFileInfoBean fileInfoBean = data.get(position);
            // Only directories react. File type 0 opens the folder; any other type only enables
            // the center popup and stays put.
            if (null != fileInfoBean && 1 == fileInfoBean.isDir()) {
                if (fileInfoBean.getFileType() == 0) {
                    customActionBar.setCenterImageVisibility(false);
                    customActionBar.setCenterLayoutCanClick(false);
                } else {
                    customActionBar.setCenterImageVisibility(true);
                    customActionBar.setCenterLayoutCanClick(true);
                }

                if (fileInfoBean.getFileType() == 0) {
                    showLoading();
                    // currentPath is set before the load starts so that onPostExecute's
                    // path.equals(currentPath) check matches this folder.
                    currentPath = data.get(position).getServerPath();
                    // Taken from the item, so a later back press returns to the folder that was
                    // shown.
                    parentPath = data.get(position).getParentPath();
                    loadLocalDataTask(currentPath, true);
                    pathTextView.setText(getDisplayPathText(currentPath));
                    
                }
            }
        }
    }
    
    /**
     * Reversed by refresh, which shows the list again and hides the loading layout.
     */
    private void showLoading() {
        baseListView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        customProgressAnimation.startProgressAnimation();
        
        loadingLayout.setVisibility(View.VISIBLE);
    }
    
    public void makeDir(final String path)
    {
        // No folder may be created at the server root; the comparison ignores case.
        if("/NetdiskServerRoot".equalsIgnoreCase(path)) {
            Toast.makeText(this.getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_no_permit_create_folder, Toast.LENGTH_SHORT).show();
        } else {
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.zalrelor_netdisk_create_dir, null);
            final EditText text = (EditText)view.findViewById(R.id.zalrelor_netdisk_set_dir);
            mCommonDialog = new AlertDialog.Builder(this, 3)
            .setTitle(R.string.zalrelor_netdisk_textview_make_dir)
            .setView(view)
            .setPositiveButton(R.string.zalrelor_netdisk_dialog_btn_text_create,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // An empty or whitespace-only name falls back to the dialog's title
                            // string, so a folder is always requested with some name.
                            String folderName = "";
                            String string = text.getText().toString().trim();
                            if (TextUtils.isEmpty(string))
                            {
                                folderName = getString(R.string.zalrelor_netdisk_textview_make_dir);
                            }
                            else
                            {
                                folderName = string.trim();
                                if (TextUtils.isEmpty(folderName)) {
                                    folderName = getString(R.string.zalrelor_netdisk_textview_make_dir);
                                }
                            }
                            
                            // When offline, only the network button is shown and nothing is
                            // created; the dialog still closes.
                            if (SystemUtils.isNetworkAvailable(getApplicationContext()))
                            {
                                webcutBtn.setVisibility(View.GONE);
                                if (loadingLayout != null) {
                                    tipView.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }
                                // Joined with a slash, e.g. "/a" and "New" give "/a/New"; the
                                // outcome arrives through makeDirCallback.
                                Controller.getInstance().makeDir(getApplicationContext(),
                                        path + "/" + folderName);
                            }
                            else
                            {
                                webcutBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    })
            .setNegativeButton(R.string.zalrelor_netdisk_dialog_btn_text_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Guarded so that a dialog that is already closed is not dismissed
                            // again.
                            if (null != mCommonDialog && mCommonDialog.isShowing()) {
                                mCommonDialog.dismiss();
                            }
                        }
                    })
            .create();
            // A tap outside does not close it; only the two buttons do.
            mCommonDialog.setCanceledOnTouchOutside(false);
            mCommonDialog.show();
        }
    }
    
    private void backToParentPath() {
        // Without a recorded parent, this does nothing at all, not even a reload.
        if (!TextUtils.isEmpty(parentPath)) {
            showLoading();
            // The load is started before currentPath changes. onPostExecute is posted to the UI
            // thread, so it runs after this method has set currentPath to the same parent.
            loadLocalDataTask(parentPath,true);
            currentPath = parentPath;
            pathTextView.setText(getDisplayPathText(currentPath));
            // Reaching the fixed top folder clears parentPath, so the next back press finishes the
            // activity. Deeper folders compute the next parent from the path and turn off the
            // center popup.
            if ("/apps/\u9177\u4e91".equalsIgnoreCase(currentPath)) {
                parentPath = "";
            }
            else {
                parentPath = FileUtils.getParentPath(currentPath);
                customActionBar.setCenterImageVisibility(false);
                customActionBar.setCenterLayoutCanClick(false);
            }
        }
    }
    
    final void backToLast()
    {
        // The activity is left only when the top folder is shown with no recorded parent; every
        // other back press tries to go up one level.
        if ("".equals(parentPath) && "/apps/\u9177\u4e91".equalsIgnoreCase(currentPath))
        {
            finish();
        }
        else
        {
            backToParentPath();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
        {
            backToLast();
            // Back is consumed, so it never reaches the default finish. Leaving always goes
            // through backToLast. Other keys get the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    final void toggleNavPopupWindow() {
        // The popup is anchored below the action bar's navigation layout and toggles on each tap.
        if (navPopupWindow != null) {
            if (navPopupWindow.isShowing()) {
                navPopupWindow.dismiss();
            } else {
                navPopupWindow.showAsDropDown(customActionBar.getNavigationLayout());
            }
        }
    }
    
    private void refresh()
    {
        // Shows the finished list. The empty tip appears only when data holds no folders, and the
        // loading layout is hidden.
        if (mListAdapter != null)
        {
            mListAdapter.notifyDataSetChanged();
        }
        
        if (data != null)
        {
            if (data.isEmpty())
            {
                tipView.setVisibility(View.VISIBLE);
            }
            else {
                tipView.setVisibility(View.GONE);
            }
        }
        
        if (baseListView != null)
        {
            baseListView.setVisibility(View.VISIBLE);
        }
        
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.GONE);
        }
    }
    
    private void releaseMemory()
    {
        // Views and data become null here; refresh and onPostExecute check for null so that a task
        // finishing later does nothing harmful.
        customActionBar = null;
        baseListView = null;
        if (mListAdapter != null)
        {
            mListAdapter.clearData();
            mListAdapter = null;
        }
        if (data != null)
        {
            data.clear();
            data = null;
        }
    }
    
    /**
     * Receives net-disk results for this screen; it is registered in onCreate and removed in
     * onDestroy.
     */
    private NetDiskCallback callback = new NetDiskCallback() {
        public boolean listCallback(NetDiskErrorCode error, List<CommonFileInfoBean> files) { 
            // A successful listing has marked the listed folder as loaded (listFiles knows its
            // path, which may no longer be currentPath). This reloads from the local store with
            // false, so no second server request is made and listCallback does not loop.
            if ((error.getErrorCode() == 0) && (files != null))
            {
                loadLocalDataTask(currentPath,false);
            }
            
            // Also passes the result to the base callback's own handling and returns its value.
            return super.listCallback(error, files);
        }
        
        public boolean makeDirCallback(final String path, final NetDiskErrorCode error) {
            // Posted to the UI thread because it changes views and starts an AsyncTask.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (loadingLayout != null)
                    {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    
                    if ((path != null) && (error != null)) {
                        // Code 0 reloads the current folder from the local store only (false), so
                        // the new folder shows without another server listing. 31061 gets its own
                        // toast, and other errors are silent.
                        if (error.getErrorCode() == 0) {
                            loadLocalDataTask(currentPath,false);
                        } else if (31061 == error
                                .getErrorCode()) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.zalrelor_netdisk_toast_msg_folder_already_exist,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            return super.makeDirCallback(path, error);
        }
        
        // isShow true shows the network button and false hides it; the change is posted to the UI
        // thread.
        public void syncNetStateBar(final boolean isShow) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (webcutBtn != null) {
                        if (!isShow) {
                            webcutBtn.setVisibility(View.GONE);
                        } else {
                            webcutBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    };
    
    /**
     * Only the newest load is kept. Starting a new one cancels the previous task, and a cancelled
     * AsyncTask skips onPostExecute, so an older folder's result cannot overwrite a newer one.
     */
    private MyAsyncTask myAsyncTask;
    final void loadLocalDataTask(String path,boolean isFirstLoadDataFromNet) {
        try
        {
            if (myAsyncTask != null)
            {
                myAsyncTask.cancel(true);
                myAsyncTask = null;
            }
            myAsyncTask = new MyAsyncTask(path,isFirstLoadDataFromNet);
            myAsyncTask.execute(new Void[0]);
        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground fills tempData from the local store off the UI thread. onPostExecute then
     * moves it into data on the UI thread and decides whether to show it and whether to ask the
     * server.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void>
    {
        String  path           = "";
        /**
         * True only for loads started by navigation or init; a reload after a server answer passes
         * false.
         */
        boolean isFirstLoadDataFromNet = true;
        private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();
        
        public MyAsyncTask(String path,boolean isFirstLoadDataFromNet) {
            this.path = path;
            this.isFirstLoadDataFromNet = isFirstLoadDataFromNet;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (path != null) {
                loadDataFromLocal(path);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            
            if (data != null) {
                data.clear();
                data.addAll(tempData);
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
            
            if (tempData != null) {
                tempData.clear();
            }
            
            // The check is made for currentPath, not for this task's path. If that folder was
            // loaded from the server before, the list is shown, but only when this task's path is
            // still the current folder. Otherwise the list is emptied and the loading view stays
            // until the server listing triggers a reload.
            if (NetDiskDataManager.getInstance().getSpecifiedPathNotIsFirstLoaded(
                    getApplicationContext(), currentPath)) {
                if (path.equals(currentPath))
                {
                    refresh();
                }
            }
            else {
                if (data != null) {
                    data.clear();
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
            
            // Only a first load asks the server. The reload from listCallback passes false, which
            // stops the loop.
            if (isFirstLoadDataFromNet && (path != null)) {
                loadDataFromNet(path);
            }
        }
        
        private void loadDataFromLocal(String dirPath)
        {
            // For an empty path nothing is read, so tempData stays empty and the list ends up with
            // no rows.
            if (!TextUtils.isEmpty(dirPath))
            {
                if (tempData != null)
                {
                    tempData.clear();
                }
                ArrayList<CommonFileInfoBean> dataFromDB = new ArrayList<CommonFileInfoBean>();
                // 从指定路径中获取文件集合
                dataFromDB.addAll(NetDiskDataManager.getInstance()
                        .getSpecifiedFiles(getApplicationContext(), dirPath));
                
                for (CommonFileInfoBean tempEntity : dataFromDB)
                {
                    // Only entries flagged as directories are kept, because only a folder can be
                    // chosen as the upload target.
                    if (1 == tempEntity.isDir())
                    {
                        tempData.add(tempEntity);
                    }
                }
                // 排序
                SortUtils.getInstance().sort(tempData);
            }
        }
    }
    
    private void loadDataFromNet(final String path) {
        // Runs on a plain thread so that the connectivity check and Controller.list stay off the
        // UI thread; button visibility changes are posted back, and the listing result arrives
        // through listCallback.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    if (SystemUtils.isNetworkAvailable(getApplicationContext()))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webcutBtn.setVisibility(View.GONE);
                            }
                        });
                
                        Controller.getInstance().list(getApplicationContext(), path);
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webcutBtn.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
