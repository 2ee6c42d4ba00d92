/*
 * Loads the list of saved phone-setting backups on a background thread, shows them in a list, and
 * lets the user start a restore from one entry. ProgressAsyncTask runs initData off the main
 * thread, which fills mPhoneSettingData and posts a message to mHandler choosing the error, empty
 * or hidden state of the progress area. Its onPostExecute then calls refreshList to attach or
 * refresh RecoverAdapter. The adapter reads mPhoneSettingData directly, so that field is shared by
 * the loader, the handler and the list. The refresh button switches the progress area back to a
 * spinner and runs the same task again.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.gallavio.sync.phonesetting.bean.SetItem;
import com.gallavio.sync.phonesetting.controller.PhoneSettingController;

import java.util.List;

public class PhoneSettingRecoverActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Null means the load failed or has not run, and empty means there are no backups. It is
     * written by initData on a background thread and read by the adapter on the main thread.
     */
    List<SetItem> mPhoneSettingData;
    /**
     * What codes for mHandler's switch; they only need to differ from each other.
     */
    private static final int MSG_REFRESH_LIST = 0;
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_CHANGE_PERSENT = 5;
    private static final int MSG_NO_RECOVER_DATA = 4;
    private static final int MSG_REFRESH_RECOVER_DATA = 6;
    private static final int MSG_DISMISS_ALL = 7;
    
    private static final int REQUEST_LAUNCH_PROGRESS_ACTIVITY = 0;
    Context mContext;
    private ListView mListView;
    LinearLayout mProgressLayout;
    String mRecoverDeviceName;
    /**
     * When this is empty, the percent text leaves out the "(sizeM)" part.
     */
    String mFileSize;
    TextView mPersentText;
    TextView mProgressText;
    ProgressBar mProgressBar;
    LinearLayout mRefreshLayout;
    private RecoverAdapter mRecoverAdapter;
    
    /**
     * Highest percent shown so far. Starting at -1 lets the first update, even 0, pass the check
     * in MSG_CHANGE_PERSENT.
     */
    float lastPercent = -1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages sent from doInBackground are handled on the UI thread.
     */
    Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            
            case MSG_REFRESH_LIST:
               refreshList();
               break;
               
            case MSG_SHOW_TOAST:
               String toastText = (String) msg.obj;
               if (toastText != null) {
                   Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
               }
               break;
               
            case MSG_REFRESH_RECOVER_DATA:
                // obj must be a Boolean. True means the load failed: the progress area is hidden
                // and the refresh layout is shown. False means a refresh was started: the spinner
                // and the refreshing text are shown and the refresh layout is hidden.
                boolean isShowErrorLayout = (Boolean) msg.obj;
                if(isShowErrorLayout) {
                    if(mProgressLayout != null) {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                    if(mRefreshLayout != null) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(mProgressLayout != null && mProgressBar != null && mProgressText != null) {
                        mProgressLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressText.setText(getString(R.string.zalrelor_phone_setting_is_refreshing));
                    } 
                    if(mRefreshLayout != null) {
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                }
                break;
                
            case MSG_NO_RECOVER_DATA:
                // Keeps the progress area visible but hides its spinner, so the area shows only
                // this tip text.
                String tip = (String) msg.obj;
                if(mProgressLayout != null && mProgressBar != null) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                if(mRefreshLayout != null) {
                    mRefreshLayout.setVisibility(View.GONE);
                }
                
                if(mProgressText != null) {
                    mProgressText.setText(tip);
                }
                break;
                
            case MSG_CHANGE_PERSENT:
                Integer persent = (Integer) msg.obj;
                // Lower values are dropped, so the text never moves back. For example, with
                // lastPercent at 40, an update of 35 is ignored and 40 is shown again. The text
                // joins the downloading label, the device name and the setting label, an optional
                // "(12.5M)", a line break, then the percent label and "40%".
                if(lastPercent <= (float) persent && mPersentText != null ) {
                    String pstr;
                    if(TextUtils.isEmpty(mFileSize)) {
                        pstr = getString(R.string.zalrelor_phone_setting_is_downloading_ex) + mRecoverDeviceName + getString(R.string.zalrelor_phone_setting_setting_info) + "\r\n" +
                                getString(R.string.zalrelor_phone_setting_download_persent)+persent+"%";
                        lastPercent = (float)(persent.intValue());
                    } else {
                        pstr = getString(R.string.zalrelor_phone_setting_is_downloading_ex) + mRecoverDeviceName + getString(R.string.zalrelor_phone_setting_setting_info) + "("+ mFileSize+"M)\r\n" +
                                getString(R.string.zalrelor_phone_setting_download_persent)+persent+"%";
                        lastPercent = (float)(persent.intValue());
                    }
                    
                    mPersentText.setText(pstr);
                }
                break;
                
            // Hides both the progress and refresh areas so only the list remains. This case then
            // falls through into default, which only breaks.
            case MSG_DISMISS_ALL:
                if(mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.GONE);
                }
                
                if(mRefreshLayout != null) {
                    mRefreshLayout.setVisibility(View.GONE);
                }
                
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for toasts and row inflation.
        mContext = getApplicationContext();
        super.setBaseContentView(R.layout.zalrelor_phonesetting_recover_layout);
        // Reset so a new instance shows progress updates again from the start.
        lastPercent = -1;
        initUI();
        // Started after initUI so the views the handler touches are already found.
        new ProgressAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, the adapter's getCount returns 0 because it reads this field.
        if (mPhoneSettingData != null) {
            mPhoneSettingData.clear();
            mPhoneSettingData = null;
        }
    }

    /**
     * The left title image and the refresh button lead to actions in onClick. The middle title
     * also gets this listener, but onClick matches neither id for it.
     */
    private void initUI() {
        ImageView leftImg = (ImageView) super.findTitleLeftView();
        leftImg.setOnClickListener(this);
        TextView centerText = (TextView) super.findTitleAbsMiddleView();
        centerText.setOnClickListener(this);
        centerText.setText(getString(R.string.zalrelor_phone_setting_recover_list));
        
        mProgressText = (TextView) findViewById(R.id.zalrelor_progress_text);
        mProgressBar = (ProgressBar) findViewById(R.id.zalrelor_loading_progress_dialog);
        mProgressLayout = (LinearLayout) findViewById(R.id.zalrelor_loading_progress_dialog_layout);
        mListView = (ListView) findViewById(R.id.zalrelor_phone_setting_devicelist_list);
        mRefreshLayout = (LinearLayout) findViewById(R.id.zalrelor_refresh_layout_id);
        Button refreshBtn = (Button) findViewById(R.id.zalrelor_refresh_btn);
        refreshBtn.setOnClickListener(this);
        
    }

    /**
     * Runs on the background thread, so it touches no views and reports one of three outcomes
     * through mHandler: null shows the refresh layout, empty shows the no-data tip, and a
     * non-empty list hides both areas.
     */
    private void initData() {
        mPhoneSettingData = PhoneSettingController.getInstance().getRecoverDeviceListSync(mContext);
        if(mPhoneSettingData == null) { //获取失败
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_REFRESH_RECOVER_DATA;
            msg.obj = true;
            msg.sendToTarget();
        } else if(mPhoneSettingData.size() == 0) { //无数据
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_NO_RECOVER_DATA;
            msg.obj = getString(R.string.zalrelor_phone_setting_no_recover_data);
            msg.sendToTarget();
        } else {
            
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DISMISS_ALL;
            msg.sendToTarget();
        }
    }

    /**
     * Runs on the main thread. The first call creates the adapter and attaches it, and later calls
     * only make the list reread mPhoneSettingData.
     */
    final void refreshList() {

        if (mRecoverAdapter == null) {
            mRecoverAdapter = new RecoverAdapter(mContext);
            mListView.setAdapter(mRecoverAdapter);
        } else {
            mRecoverAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zalrelor_common_title_left_img) {
            finish();
        }else if(v.getId() == R.id.zalrelor_refresh_btn) {
            // Switches the UI to the refreshing spinner first. The new task then reloads the data,
            // and its onPostExecute refreshes the list.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_REFRESH_RECOVER_DATA;
            msg.obj = false;
            msg.sendToTarget();
            
            new ProgressAsyncTask().execute();
        }

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rows come from the outer mPhoneSettingData on every call, so replacing that field and
     * calling notifyDataSetChanged is enough to show new data.
     */
    class RecoverAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Reused across getView calls and only meaningful during the current call.
         */
        private RecoverHolder recoverHolder;

        public RecoverAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, as after a failed load or onDestroy.
            return mPhoneSettingData != null ? mPhoneSettingData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mPhoneSettingData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String imei;
            String meid ;
            // Only freshly inflated rows get a holder and a click listener. Recycled rows reuse
            // both through the view tag.
            if (convertView == null) {
                recoverHolder = new RecoverHolder();
                convertView = View.inflate(mContext,
                        R.layout.zalrelor_phonesetting_recover_item, null);
                recoverHolder.deviceNameText = (TextView) convertView
                        .findViewById(R.id.zalrelor_device_name);
                recoverHolder.timeText = (TextView) convertView
                        .findViewById(R.id.zalrelor_updata_time);
                recoverHolder.meidText = (TextView) convertView
                        .findViewById(R.id.zalrelor_phone_setting_meid);
                recoverHolder.imeiText = (TextView) convertView
                        .findViewById(R.id.zalrelor_phone_setting_imei);
                recoverHolder.recoverBtn = (Button) convertView
                        .findViewById(R.id.zalrelor_btn_onkey_backup);
                recoverHolder.descriptionText = (TextView) convertView
                        .findViewById(R.id.zalrelor_description);  
                recoverHolder.localText = (TextView) convertView
                        .findViewById(R.id.zalrelor_phone_setting_is_loacal);
                recoverHolder.recoverBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            // Without a network, a toast is posted through the handler and no
                            // restore starts.
                            if(!NetworkInfoUtil.isAvalible(getApplicationContext())) {
                                Message msg  =  mHandler.obtainMessage();
                                msg.what = MSG_SHOW_TOAST;
                                msg.obj = getString(R.string.zalrelor_internet_failed);
                                msg.sendToTarget();
                                return;
                            }
  
                            // the button id holds the list position of its item
                            PhoneSettingController.getInstance().recovery(getApplicationContext(),mPhoneSettingData.get(v.getId()).getFileurl());
                            // The restore is handed to the controller with the entry's file URL,
                            // and the screen then closes.
                            finish();
                    }
                    
                });
                convertView.setTag(recoverHolder);
            } else {
                recoverHolder = (RecoverHolder) convertView.getTag();
            }

            if (recoverHolder != null) {
                // Reset on every bind so a recycled button follows its new row. For example, a row
                // rebound from position 1 to 3 gets id 3, and a click then reads
                // mPhoneSettingData.get(3).
                recoverHolder.recoverBtn.setId(position);
                // The description line appears only above the first entry.
                if (position == 0) {
                    recoverHolder.descriptionText.setVisibility(View.VISIBLE);
                } else {
                    recoverHolder.descriptionText.setVisibility(View.GONE);
                }
                String deviceName = mPhoneSettingData.get(position).getDeviceType();
                if (!TextUtils.isEmpty(deviceName)) {
                    recoverHolder.deviceNameText.setText(deviceName);
                    recoverHolder.deviceNameText.setVisibility(View.VISIBLE);
                    // The "this phone" label is shown only when a device name is present;
                    // otherwise both are hidden.
                    if (mPhoneSettingData.get(position).getIshisPhone()) {
                        recoverHolder.localText
                                .setText("("+getString(R.string.zalrelor_phone_setting_this_phone)+")");
                        recoverHolder.localText.setVisibility(View.VISIBLE);
                    } else {
                        recoverHolder.localText.setVisibility(View.GONE);
                    }
                }else {
                    recoverHolder.deviceNameText.setVisibility(View.GONE);
                    recoverHolder.localText.setVisibility(View.GONE);
                }
                String date = mPhoneSettingData.get(position).getDate();

                // The date string is parsed with Long.parseLong before DateUtil formats it. A
                // string that is not a decimal long makes parseLong throw NumberFormatException.
                if (!TextUtils.isEmpty(date)) {
                    recoverHolder.timeText.setText(
                            DateUtil.getCurrentFormat(Long.parseLong(date))+getString(R.string.zalrelor_phone_setting_update_success));
                    recoverHolder.timeText.setVisibility(View.VISIBLE);
                } else {
                    recoverHolder.timeText.setVisibility(View.GONE);
                }

                // device id has the form "<MEID>-<IMEI>"
                String id = mPhoneSettingData.get(position).getDeviceID();
                if (id != null) {
                    // For "A1000-8654", pos is 5, meid is "A1000" and imei is "8654". pos > 0
                    // rejects both a missing dash and a leading dash, so "-8654" gives null for
                    // both. "A1000-" gives an empty imei, which is hidden while meid is shown.
                    int pos = id.indexOf("-");
                    if (pos > 0) {
                        imei = id.substring(pos + 1);
                        meid = id.substring(0, pos);
                    } else {
                        imei = null;
                        meid = null;
                    }
                } else {
                    imei = null;
                    meid = null;
                }
                // Each part is shown with its label only when it is non-empty.
                if (!TextUtils.isEmpty(imei)) {
                    recoverHolder.imeiText.setText("IMEI: " + imei);
                    recoverHolder.imeiText.setVisibility(View.VISIBLE);
                } else {
                    recoverHolder.imeiText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(meid)) {
                    recoverHolder.meidText.setText("MEID: " + meid);
                    recoverHolder.meidText.setVisibility(View.VISIBLE);
                } else {
                    recoverHolder.meidText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }
    
    /**
     * Caches one row's views. It is stored as the row's tag so recycled rows skip findViewById.
     */
    static class RecoverHolder {
        TextView deviceNameText;
        TextView timeText;
        TextView meidText;
        TextView imeiText;
        Button recoverBtn;
        TextView descriptionText;
        TextView localText;
    }
    
    /**
     * doInBackground loads the list off the main thread, and onPostExecute binds it on the main
     * thread. Each refresh press starts a new instance.
     */
    class ProgressAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshList();
            super.onPostExecute(result);
        }
    }
}
