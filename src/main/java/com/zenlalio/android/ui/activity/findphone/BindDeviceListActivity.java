package com.zenlalio.android.ui.activity.findphone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.rcc.bean.BindDeviceBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;

/**
 * The phones bound to the signed-in account (request 200); picking one opens its remote control
 * panel (PhoneTeleControlActivity).
 */
public class BindDeviceListActivity extends BaseActivity {

    private final List<BindDeviceBean> mDevices = new ArrayList<BindDeviceBean>();
    private ArrayAdapter<String> mAdapter;
    private TextView mTip;
    private String mUserId;
    private String mSessionId;

    private final SyncScreenCallback mCallback = new SyncScreenCallback() {
        @Override
        public void onReqLineDeviceResult(int reqCallerId, final List devices, boolean isNew,
                int errorCode) {
            if (reqCallerId != BindDeviceListActivity.this.hashCode()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDevices(devices);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setBaseContentView(R.layout.security_find_phone_bind_device_list);
        setActionBarTitle(R.string.login_device_list);
        Bundle extras = getIntent().getExtras();
        mUserId = extras == null ? null : extras.getString("uid");
        mSessionId = extras == null ? null : extras.getString("sid");
        if (mUserId == null) {
            mUserId = FindphoneClassProxyUtil.getSharedStringPrefValue(this, ConstUtil.COOLUAC_OPEN_ID);
            mSessionId = FindphoneClassProxyUtil.getSharedStringPrefValue(this,
                    ConstUtil.COOLUAC_SESSION_ID);
        }
        mTip = (TextView) findViewById(R.id.security_find_phone_bind_device_tip);
        ListView list = (ListView) findViewById(R.id.security_find_phone_bind_device_listview);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevice(mDevices.get(position));
            }
        });
        FindPhoneHomeController.getInstance(getApplicationContext()).registerScreenCallback(mCallback);
        mTip.setText(R.string.on_getdevice_list);
        Map<String, String> param = new HashMap<String, String>();
        param.put(ConstUtil.BIND_UID, mUserId);
        param.put(ConstUtil.BIND_SID, mSessionId);
        FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(),
                ConstUtil.FIND_PHONE_REQ_TYPE_DEVICE_LIST, param);
    }

    @Override
    protected void onDestroy() {
        FindPhoneHomeController.getInstance(getApplicationContext()).unRegisterScreenCallback(mCallback);
        super.onDestroy();
    }

    private void showDevices(List devices) {
        mDevices.clear();
        mAdapter.clear();
        for (Object o : devices) {
            BindDeviceBean device = (BindDeviceBean) o;
            mDevices.add(device);
            mAdapter.add(device.getDeviceName());
        }
        mAdapter.notifyDataSetChanged();
        mTip.setText(R.string.login_device_tip);
    }

    private void openDevice(BindDeviceBean device) {
        Intent intent = new Intent(this, PhoneTeleControlActivity.class);
        intent.putExtra(ConstUtil.PHONE_NAME, device.getDeviceName());
        intent.putExtra(ConstUtil.PHONE_IMEI, device.getDeviceId());
        intent.putExtra(ConstUtil.PHONE_SECUREID, device.getSecureId());
        intent.putExtra(ConstUtil.OLD_DEVICE_OPER, false);
        intent.putExtra(ConstUtil.USER_ID, mUserId);
        intent.putExtra(ConstUtil.SESSION_ID, mSessionId);
        startActivity(intent);
    }
}
