/*
 * Shows the device's local image folders and lets the user pick images to queue for upload to a
 * netdisk server folder. init wires the views and starts loadLocalDataTask. MyAsyncTask fills
 * tempData on a worker thread and then swaps it into data, the list the grid adapter renders. At
 * the root marker path the list holds one entry per image folder, and clicking one loads that
 * folder's images. Selection is kept in checkedItems, selectedList and selectedBeanList, which
 * checkedChanged and the select-all handler keep in step. The upload button queues tasks on a new
 * thread, and handler then closes the dialog, sets the result and finishes.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.bean.ImageFolderBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.BeanUtils;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.BaseGridView;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;
import com.zalrelor.android.netdisk.view.CustomActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class NetDiskUploadImgActivity extends Activity {

    /**
     * Set true in onResume and false in onDestroy, so it also stays true while the activity is
     * paused or stopped.
     */
    public static boolean isUploadActivityExist = false;

    CustomActionBar customActionBar;

    private BaseGridView baseGridView;

    private Button bottomBtn1;// 选择位置按钮

    Button bottomBtn2;// 上传按钮

    LinearLayout loadingLayout;// 加载图标布局

    private BaseListViewAdapter mListAdapter;

    /**
     * Empty while the folder list is shown; clickListItem sets it to the root marker when a folder
     * is opened, and backToParentPath reads it.
     */
    private String parentPath = "";

    /**
     * A marker rather than a filesystem path: loadDataFromLocalByPath compares against it
     * case-insensitively to decide between listing folders and listing a folder's images.
     */
    private String currentPath = "/NetdiskLocalImgRoot";

    /**
     * The adapter is built on this same list object, so it is only cleared and refilled in
     * onPostExecute on the UI thread, followed by a refresh.
     */
    ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();

    /**
     * Staging list filled by loadDataFromLocalByPath on the background thread and emptied after
     * its contents are copied into data.
     */
    private ArrayList<CommonFileInfoBean> tempData = new ArrayList<CommonFileInfoBean>();

    /**
     * Beans passed to uploadFileAsync when the upload button is pressed; kept alongside
     * selectedList, which holds the same items' local paths.
     */
    ArrayList<CommonFileInfoBean> selectedBeanList = new ArrayList<CommonFileInfoBean>();

    ArrayList<String> selectedList = new ArrayList<String>();

    /**
     * Local path to checked state; the adapter is given this same map in init, so puts and clears
     * here change the checkboxes on the next refresh.
     */
    HashMap<String, Boolean> checkedItems = new HashMap<String, Boolean>();

    /**
     * Images in the open folder that have no upload task yet. For example, 10 images with 3
     * already queued gives 7; zero makes the select-all button show the "task exists" toast
     * instead.
     */
    int unUploadFileNum = 0;

    private MyAsyncTask myAsyncTask;

    /**
     * Rebuilt on every load; opening a folder looks it up by the folder entry's local path, which
     * was set from getBucketId().
     */
    private HashMap<String, ImageFolderBean> imageFolderMap = null;

    /**
     * Default server root; onActivityResult replaces it with the picked location, and each upload
     * goes to this root plus "/" plus the file name.
     */
    String targetServerPathRoot = "/apps/\u9177\u4e91";

    private static final int REQUEST_UPLOAD_LOCATION_SUCCESS = 1;

    private static final int MESSAGE_UPLOAD_BATCH_IMAGE_SUCCESS = 1002;//批量上传图片成功

    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zalrelor_netdisk_upload_img_layout);
        init();
        //沉浸状态栏
        setStatusBarTransparent();
    }

    /**
     * Must run after init, because it resizes customActionBar, which init looks up.
     */
    private void setStatusBarTransparent(){
        // On API 19 and later the layout extends under a translucent status bar, so the action bar
        // grows to 72dp and its inner bar gets a 24dp top margin to keep its content below the
        // status bar.
        if (Build.VERSION.SDK_INT >= 19){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customActionBar.getLayoutParams();
            params.height = DensityUtil.dip2px(getApplicationContext(), 72);
            customActionBar.setLayoutParams(params);

            RelativeLayout actionbar = (RelativeLayout) customActionBar.findViewById(R.id.zalrelor_netdisk_action_bar_id);
            RelativeLayout.LayoutParams actionbarParams = (RelativeLayout.LayoutParams) actionbar.getLayoutParams();
            actionbarParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);

            actionbar.setLayoutParams(actionbarParams);
        }
    }

    @Override
    protected void onResume() {
        isUploadActivityExist = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isUploadActivityExist = false;
        releaseMemory();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish, whether from Back, the action bar or handler, plays the same slide
        // animation.
        super.finish();
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and finishes the activity; other keys get the default handling.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            backToLast();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data updates the target; a cancel keeps the current root.
        if (REQUEST_UPLOAD_LOCATION_SUCCESS == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            targetServerPathRoot = data.getExtras().getString("SELECTED_PATH");
            // Drops the first five characters for display, so a returned "/apps/Photos" shows as
            // "/Photos"; the full path stays in targetServerPathRoot.
            bottomBtn1.setText(targetServerPathRoot.subSequence(5, targetServerPathRoot.length()));
        }
    }

    private void init() {
        // If the launching intent has no CURRENT_PATH extra, currentPath becomes null and the load
        // task sees an empty path, leaving the list empty.
        Intent intent = getIntent();
        if (null != intent) {
            currentPath = intent.getStringExtra("CURRENT_PATH");
        }

        density = getResources().getDisplayMetrics().density;

        customActionBar = (CustomActionBar) findViewById(R.id.netdisk_upload_img_layout_customActionBar);

        baseGridView = (BaseGridView) findViewById(R.id.netdisk_upload_img_layout_gridView);

        bottomBtn1 = (Button) findViewById(R.id.netdisk_upload_img_btn_1);

        bottomBtn2 = (Button) findViewById(R.id.netdisk_upload_img_btn_2);

        loadingLayout = (LinearLayout) findViewById(R.id.netdisk_upload_img_layout_loading);

        bottomBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always starts at the default root, and its answer comes back through
                // onActivityResult with REQUEST_UPLOAD_LOCATION_SUCCESS.
                Intent intent = new Intent(NetDiskUploadImgActivity.this, NetDiskSelectUploadLocationListActivity.class);
                intent.putExtra("PATH", "/apps/\u9177\u4e91");
                startActivityForResult(intent, REQUEST_UPLOAD_LOCATION_SUCCESS);
                NetDiskUploadImgActivity.this.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
            }
        });

        bottomBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload requires a network and at least one selected bean. The progress dialog
                // opened here is closed by handler after the worker thread has queued the tasks.
                if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
                    if (!selectedBeanList.isEmpty()) {
                        DialogUtils.getInstance().createProgressDialog(NetDiskUploadImgActivity.this, R.string.zalrelor_netdisk_toast_processing_task, false);
                        uploadFileAsync(NetDiskUploadImgActivity.this, selectedBeanList);
                        SharedPreferenceUtils.setSettingItemBoolean(getApplicationContext(), "is_downlaod_on_last_action", false);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_please_select_upload_file, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DialogUtils.getInstance().showNetExceptionDialog(NetDiskUploadImgActivity.this);
                }
            }
        });

        // Init CustomActionBar
        customActionBar.setType(1);

        customActionBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLast();
            }
        });

        customActionBar.setCenterText(R.string.zalrelor_netdisk_category_picture);
        customActionBar.setCenterImageVisibility(false);
        customActionBar.setCenterLayoutCanClick(false);

        customActionBar.setRightTextViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all only acts once items are loaded. The selection lists are cleared
                // first, so each press rebuilds the selection from scratch rather than adding to
                // it.
                if (null != data && !data.isEmpty()) {
                    if (unUploadFileNum != 0) {
                        if (selectedList != null) {
                            selectedList.clear();
                            selectedBeanList.clear();
                        }

                        // The branch is chosen by comparing the string form of the right text view
                        // with the select-all and cancel-all labels; if neither matches, only the
                        // cleared lists remain.
                        if (getResources().getString(R.string.zalrelor_netdisk_actionbar_text_2).equals(customActionBar.getRightTextview().toString())) {

                            boolean isFileNotExit = false;
                            int size = data.size();

                            for (int i = 0; i < size; i++) {
                                CommonFileInfoBean item = data.get(i);

                                // Only plain file entries are picked, never folder entries. Images
                                // that already have an upload task are skipped and stay unchecked.
                                if (item != null && item.getItemType() == 0 && item.isDir() == 0) {

                                    // A missing file stops the loop. Images before it stay
                                    // selected, later ones are not, and a toast reports the
                                    // missing file.
                                    if (FileUtils.isFileExist(item.getLocalPath())) {
                                        if (!NetDiskDataManager.getInstance().isTaskExist(NetDiskUploadImgActivity.this.getApplicationContext(), item.getLocalPath(), 1)) {
                                            checkedItems.put(item.getLocalPath(), true);
                                            selectedList.add(item.getLocalPath());
                                            selectedBeanList.add(item);
                                        }
                                    } else {
                                        isFileNotExit = true;
                                        break;
                                    }
                                }
                            }

                            if (isFileNotExit) {
                                Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_upload_file_error_unexist, Toast.LENGTH_SHORT).show();
                            }
                            refresh();
                            customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
                            customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
                        } else if (getResources().getString(R.string.zalrelor_netdisk_actionbar_text_3).equals(customActionBar.getRightTextview().toString())) {
                            // Cancel-all only unchecks the map entries; both selection lists were
                            // already emptied above.
                            int size = data.size();
                            for (int i = 0; i < size; i++) {
                                CommonFileInfoBean item = data.get(i);
                                if (item != null && item.getItemType() == 0) {
                                    checkedItems.put(item.getLocalPath(), false);
                                }
                            }

                            refresh();
                            customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
                            customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
                        }

                        // The upload button shows the selection count, or the plain label when
                        // nothing is selected.
                        if (selectedList.size() == 0) {
                            bottomBtn2.setText(getResources().getString(R.string.zalrelor_netdisk_btn_text_upload));
                        } else {
                            bottomBtn2.setText(getResources().getString(R.string.zalrelor_netdisk_btn_text_upload_1, selectedList.size()));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.zalrelor_netdisk_toast_msg_is_exist_task,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        baseGridView.setOnItemClickListener(new BaseGridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickListItem(position);
            }
        });

        // The adapter is given the data list itself, so onPostExecute's refill shows up on
        // notifyDataSetChanged without resetting the adapter.
        mListAdapter = new BaseListViewAdapter(NetDiskUploadImgActivity.this, data);
        mListAdapter.setListView(baseGridView);
        mListAdapter.setItemLayoutType(2);
        mListAdapter.setGridType(2);

        mListAdapter.setOnItemCheckedChangeListener(new BaseListViewAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position, View v, boolean isChecked) {
                checkedChanged(position, isChecked);
            }
        });


        int size = data.size();
        for (int i = 0; i < size; i++) {
            CommonFileInfoBean item = data.get(i);
            if (item != null) {
                checkedItems.put(item.getLocalPath(), false);
            }
        }

        mListAdapter.setCheckedItems(checkedItems);

        baseGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        baseGridView.setAdapter(mListAdapter);

        customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
        customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
        customActionBar.setCenterImageVisibility(false);
        customActionBar.setCenterLayoutCanClick(false);

        // Puts the grid into checkbox mode before the first load. Long click and leaving edit mode
        // are disabled, so the grid stays in that mode.
        enterMultiChoiceMode();
        baseGridView.setLongClickable(false);
        baseGridView.setCanExitEditMode(false);

        baseGridView.requestFocus();

        // Loading is asynchronous; the grid stays empty until MyAsyncTask's onPostExecute
        // refreshes it.
        loadLocalDataTask(currentPath);
    }


    public void uploadFileAsync(final Context context, final ArrayList<CommonFileInfoBean> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread so database inserts and upload starts stay off the UI
                // thread. Each bean gets its server path before conversion with type 1, the same
                // type isTaskExist and getTasks use for upload tasks.
                ArrayList<DownloadListFileInfoBean> taskList = new ArrayList<DownloadListFileInfoBean>();
                for (CommonFileInfoBean commonFileInfoBean : list) {
                    commonFileInfoBean.setServerPath(targetServerPathRoot + "/" + FileUtils.getFileName(commonFileInfoBean.getLocalPath()));
                    DownloadListFileInfoBean downinfoBean = BeanUtils.commonFileInfoBean2DownloadListFileInfoBean(commonFileInfoBean, 1);
                    taskList.add(downinfoBean);
                }

                // All tasks are inserted in one call before any upload is started.
                NetDiskDataManager.getInstance().insertTasks(context.getApplicationContext(), taskList);
                // Upload starts are driven by selectedList's paths, not by the list passed in, so
                // the two lists must hold the same items.
                uploadFiles();
                // Sent even when no upload was started; handler closes the dialog and finishes in
                // either case.
                handler.sendEmptyMessage(MESSAGE_UPLOAD_BATCH_IMAGE_SUCCESS);
            }
        }).start();
    }

    /**
     * 上传操作
     */
    final void uploadFiles() {

        // Called from the worker thread, so the toast is posted to the UI thread. When
        // SystemUtils.isCanTransportData is false, the user is warned but the uploads are still
        // started.
        if (null != selectedList) {
            if (selectedList.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!SystemUtils.isCanTransportData(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_net_not_allow, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            for (String path : selectedList) {
                if (!TextUtils.isEmpty(path)) {
                    Controller.getInstance().autoUploadFile(getApplicationContext(), path, targetServerPathRoot + "/" + FileUtils.getFileName(path), null);
                }
            }
        }
    }

    /**
     * Created during field initialisation on the UI thread, so the no-argument Handler runs
     * handleMessage on the main looper, where the dialog and activity may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for every message, before the message code is checked.
            DialogUtils.getInstance().cancelProgressDialog();

            switch (msg.what) {
                case MESSAGE_UPLOAD_BATCH_IMAGE_SUCCESS:
                    Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_add_to_uplist, Toast.LENGTH_SHORT).show();
                    // The caller gets back its own launch intent with UPLOAD set to true and
                    // RESULT_OK, telling it that tasks were queued.
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra("UPLOAD", true);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Called from onDestroy; it empties the adapter's data and drops the action bar reference.
     */
    private void releaseMemory() {
        customActionBar = null;
        if (mListAdapter != null) {
            mListAdapter.clearData();
        }

    }

    final void backToLast() {
        finish();
    }

    /**
     * Clears the selection and, if a parent is recorded, reloads it. currentPath is assigned after
     * the load starts, which does no harm because the task uses the argument it was given.
     */
    private void backToParentPath() {
        if (null != selectedList) {
            selectedList.clear();
        }

        if (null != checkedItems) {
            checkedItems.clear();
        }

        if (!TextUtils.isEmpty(parentPath)) {
            loadLocalDataTask(parentPath);
            currentPath = parentPath;

            // Returning to the folder list clears parentPath and leaves multi-choice mode, since
            // folder entries cannot be checked.
            if ("/NetdiskLocalImgRoot".equalsIgnoreCase(currentPath)) {
                parentPath = "";

                customActionBar.setCenterImageVisibility(false);
                customActionBar.setCenterLayoutCanClick(false);
                customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
                customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);

                exitMultiChoiceMode();
                baseGridView.setLongClickable(false);
                baseGridView.setCanExitEditMode(false);
            }
        }

    }

    /**
     * Mirrors a checkbox toggle into the three selection structures after checking that the item
     * still qualifies. A missing file or an existing upload task leaves checkedItems unchanged,
     * and refresh redraws the checkbox from it, so the toggle does not stick.
     */
    final void checkedChanged(int position, boolean isChecked) {
        if (position < data.size()) {
            CommonFileInfoBean item = null;
            item = data.get(position);
            if (item != null && item.getItemType() == 0) {
                if (!FileUtils.isFileExist(item.getLocalPath())) {
                    Toast.makeText(getApplicationContext(), R.string.zalrelor_netdisk_toast_upload_file_error_unexist, Toast.LENGTH_SHORT).show();
                    refresh();
                } else if (NetDiskDataManager.getInstance().isTaskExist(getApplicationContext(), item.getLocalPath(), 1)) {
                    Toast.makeText(getApplicationContext(),R.string.zalrelor_netdisk_toast_msg_is_exist_task,Toast.LENGTH_SHORT).show();
                    refresh();
                } else {
                    checkedItems.put(item.getLocalPath(), isChecked);

                    if (isChecked) {
                        // Contains checks keep repeated checked or unchecked events from adding
                        // duplicates or removing absent entries.
                        if (!selectedList.contains(item.getLocalPath())) {
                            selectedList.add(item.getLocalPath());
                        }
                        if (!selectedBeanList.contains(item)) {
                            selectedBeanList.add(item);
                        }
                    } else {
                        if (selectedList.contains(item.getLocalPath())) {
                            selectedList.remove(item.getLocalPath());
                        }
                        if (selectedBeanList.contains(item)) {
                            selectedBeanList.remove(item);
                        }
                    }

                    // The label compares selected count with all loaded items. With 10 images of
                    // which 3 are already queued, at most 7 can be selected, so the select-all
                    // label stays.
                    if (selectedList.size() < data.size()) {
                        customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
                        customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
                    } else if (selectedList.size() == data.size()) {
                        customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
                        customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
                    }

                    if (selectedList.size() == 0) {
                        bottomBtn2.setText(getResources().getString(R.string.zalrelor_netdisk_btn_text_upload));
                    } else {
                        bottomBtn2.setText(getResources().getString(R.string.zalrelor_netdisk_btn_text_upload_1, selectedList.size()));
                    }
                }
            }
        }
    }

    /**
     * Folder entries reset the selection and action bar; only entries with file type 0, which the
     * root listing creates, are opened.
     */
    final void clickListItem(int position) {
        int size = data.size();
        if (size > 0 && position < size) {
            CommonFileInfoBean bean = data.get(position);

            if (bean == null) {
                return;
            }

            if (1 == bean.isDir()) {
                if (selectedList != null) {
                    selectedList.clear();
                }
                if (checkedItems != null) {
                    checkedItems.clear();
                }

                customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
                customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
                customActionBar.setCenterImageVisibility(false);
                customActionBar.setCenterLayoutCanClick(false);

                // 相册目录：进入目录并加载其中的图片
                if (bean.getFileType() == 0) {
                    // The folder's local path holds its bucket id, which becomes the path the load
                    // task looks up in imageFolderMap.
                    currentPath = data.get(position).getLocalPath();
                    parentPath = "/NetdiskLocalImgRoot";

                    loadLocalDataTask(currentPath);

                    enterMultiChoiceMode();
                    baseGridView.setLongClickable(false);
                    baseGridView.setCanExitEditMode(false);
                }
            } else {
                if (bean.getFileType() == 1 || bean.getFileType() == 2 || bean.getFileType() == 3 || bean.getFileType() == 5) {

                } else if (bean.getFileType() == 4) {

                }
            }
        }

    }

    /**
     * Empties the three selection structures and the adapter's checked state, then puts the grid
     * and adapter into long-click mode so items show checkboxes.
     */
    private void enterMultiChoiceMode() {
        if (null != selectedList) {
            selectedList.clear();
        }

        if (null != selectedBeanList) {
            selectedBeanList.clear();
        }

        if (null != checkedItems) {
            checkedItems.clear();
        }

        if (null != baseGridView) {
            baseGridView.setItemLongClick(true);
        }

        if (mListAdapter != null) {
            mListAdapter.setLongClickMode(true);
            mListAdapter.clearCheckedItems();
            mListAdapter.notifyDataSetChanged();
        }

        customActionBar.switchMultipleChoiceMode(true);
        customActionBar.setCenterText(R.string.zalrelor_netdisk_category_picture);
        customActionBar.setCenterImageVisibility(false);
        customActionBar.setCenterLayoutCanClick(false);
    }

    /**
     * Turns off long-click mode in the grid and adapter, resets the adapter to normal refresh and
     * restores the select-all label.
     */
    private void exitMultiChoiceMode() {
        if (selectedList != null) {
            selectedList.clear();
        }

        if (baseGridView != null) {
            baseGridView.setItemLongClick(false);
        }

        if (mListAdapter != null) {
            mListAdapter.setLongClickMode(false);
            mListAdapter.clearCheckedItems();
            mListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
            mListAdapter.notifyDataSetChanged();
        }

        customActionBar.switchMultipleChoiceMode2(false);
        customActionBar.setCenterText(R.string.zalrelor_netdisk_category_picture);
        customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
        customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
        customActionBar.setCenterImageVisibility(false);
        customActionBar.setCenterLayoutCanClick(false);
    }

    /**
     * Called after every load and selection change; it redraws the grid from data and checkedItems
     * and hides the loading indicator.
     */
    final void refresh() {
        if (null != mListAdapter) {
            mListAdapter.notifyDataSetChanged();
        }

        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The background step shows the loading layout through runOnUiThread, because doInBackground
     * runs off the UI thread, and then fills tempData. onPostExecute then swaps tempData into data
     * on the UI thread, where the adapter reads it.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        String path = "";

        public MyAsyncTask(String path) {
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }

            });
            if (!TextUtils.isEmpty(path)) {
                loadDataFromLocalByPath(path);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (data != null) {
                data.clear();
                data.addAll(tempData);
            }

            if (tempData != null) {
                tempData.clear();
            }

            refresh();
        }
    }

    /**
     * Cancels any running load first; with cancel(true), AsyncTask calls onCancelled instead of
     * onPostExecute, so a replaced load does not copy its list into data.
     */
    private void loadLocalDataTask(String path) {
        try {
            if (myAsyncTask != null) {
                myAsyncTask.cancel(true);
                myAsyncTask = null;
            }
            myAsyncTask = new MyAsyncTask(path);
            myAsyncTask.execute();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据图片文件目录名加载图片文件
     */
    private void loadDataFromLocalByPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (null != tempData) {
                tempData.clear();
            }
            // The count is recomputed from zero on every load, so it always describes the folder
            // just loaded.
            unUploadFileNum = 0;

            // At the root, each image folder becomes a directory entry with file type 0 and the
            // bucket id as local path, which clickListItem uses to open it.
            if ("/NetdiskLocalImgRoot".equalsIgnoreCase(path)) {
                imageFolderMap = ImageFileUtils.getInstance().getImageFolders(getApplicationContext());

                for (Map.Entry<String, ImageFolderBean> entry : imageFolderMap.entrySet()) {
                    CommonFileInfoBean bean = new CommonFileInfoBean();
                    bean.setFileName(entry.getValue().getFolderName());
                    bean.setLocalPath(entry.getValue().getBucketId());
                    bean.setImageFolderBean(entry.getValue());
                    bean.setParentPath("/NetdiskLocalImgRoot");
                    bean.setIsDir(1);
                    bean.setFileType(0);
                    tempData.add(bean);
                }
            } else {
                imageFolderMap = ImageFileUtils.getInstance().getImageFolders(getApplicationContext());

                if (null != imageFolderMap) {
                    ImageFolderBean imageFolderBean = imageFolderMap.get(path);

                    if (null != imageFolderBean) {
                        ArrayList<String> imagePaths = (ArrayList<String>) imageFolderBean.getSubImages();
                        // Upload tasks are fetched once per load. Each image is then matched
                        // against every task's local path, so the cost grows with images times
                        // tasks.
                        List<DownloadListFileInfoBean> taskList = NetDiskDataManager.getInstance().getTasks(getApplicationContext(), 1);

                        for (String filePath : imagePaths) {
                            // 是否已在上传任务列表中
                            boolean contain = false;
                            for (DownloadListFileInfoBean task : taskList) {
                                if (filePath.equals(task.getLocalPath())) {
                                    contain = true;
                                    break;
                                }
                            }

                            if (!contain) {
                                unUploadFileNum++;
                            }

                            CommonFileInfoBean bean = new CommonFileInfoBean();
                            // Already-queued images stay listed but are flagged as uploaded, and
                            // they are left out of unUploadFileNum. For example, 10 images with 3
                            // matching tasks give a count of 7.
                            if (contain) {
                                bean.setUploaded(true);
                            }
                            bean.setFileName(FileUtils.getFileName(filePath));
                            bean.setLocalPath(filePath);
                            bean.setImageFolderBean(new ImageFolderBean());
                            bean.setParentPath(FileUtils.getParentPath(filePath));
                            // isDir 0 is what the select-all loop requires, so only these image
                            // entries can be bulk-selected.
                            bean.setIsDir(0);
                            bean.setFileType(1);
                            tempData.add(bean);
                        }
                    }
                }
            }
        }
    }
}
