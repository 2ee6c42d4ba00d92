package com.zenlalio.android.antitheft.deamon.push;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.baidu.BaiduLocator;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.GuardStatusUtil;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;
import com.zenlalio.android.antitheft.deamon.view.PromptActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the find-phone commands on the protected phone. FindPhoneDaemonReceiver hands it the
 * boot, connectivity, heartbeat, push and login broadcasts; DeamonInterface hands it each command
 * pulled from the server (request 132). Results go back as requests 127 to 131.
 */
public class FindPhoneService extends Service {

    private static final String TAG = "FindPhoneService";

    public static final String ACTION_OBTAIN_SECURE_ID =
            "com.zenlalio.android.antitheft.deamon.action.obtainSecureIdAndInitPush";

    /** Push SDK bundle: "action" 10001 carries a message in "payload", 10002 the client id. */
    private static final int PUSH_ACTION_MESSAGE = 10001;
    private static final int PUSH_ACTION_CLIENT_ID = 10002;
    private static final String PUSH_NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";

    private static final String MAP_API_BAIDU = "baidu";
    private static final String STATUS_SUCCESS = "0";
    private static final String STATUS_FAILED = "1";
    /** Stolen status as the server keeps it: "1" means the owner put the phone in guard mode. */
    private static final String STOLEN = "1";

    private DeamonInterface mDeamonInterface;
    private final GuardStatusCallback mGuardStatusCallback = new GuardStatusCallback();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDeamonInterface = DeamonInterface.getInstance(getApplicationContext());
        FindPhoneHomeController.getInstance(getApplicationContext())
                .registerScreenCallback(mGuardStatusCallback);
    }

    @Override
    public void onDestroy() {
        FindPhoneHomeController.getInstance(getApplicationContext())
                .unRegisterScreenCallback(mGuardStatusCallback);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return START_STICKY;
        }
        String action = intent.getAction();
        Log.i(TAG, "onStartCommand action = " + action);
        if (ConstUtil.ACTION_EXECUIT_MESSAGE.equals(action)) {
            execute(intent.getStringExtra(ConstUtil.EXECUTE_CMDTYPE),
                    intent.getStringExtra(ConstUtil.EXECUTE_CMDID),
                    intent.getStringExtra(ConstUtil.EXECUTE_DATAID),
                    intent.getStringExtra(ConstUtil.EXECUTE_CONTENT));
        } else if (ConstUtil.ACTION_NOTIFY_NEW_PUSH.equals(action)) {
            handlePush(intent.getExtras());
        } else if (ACTION_OBTAIN_SECURE_ID.equals(action)) {
            String openId = intent.getStringExtra(ConstUtil.COOLUAC_OPEN_ID);
            String sessionId = intent.getStringExtra(ConstUtil.COOLUAC_SESSION_ID);
            FindphoneClassProxyUtil.setSharedStringPrefValue(this, ConstUtil.COOLUAC_OPEN_ID, openId);
            FindphoneClassProxyUtil.setSharedStringPrefValue(this, ConstUtil.COOLUAC_SESSION_ID,
                    sessionId);
            mDeamonInterface.obtainSecureIdAndInitPush(openId, sessionId);
            mDeamonInterface.initHeartBeatTime();
        } else if (ConstUtil.ACTION_UAC_LOGIN.equalsIgnoreCase(action)) {
            mDeamonInterface.obtainSecureIdAndInitPush(
                    FindphoneClassProxyUtil.getSharedStringPrefValue(this, ConstUtil.COOLUAC_OPEN_ID),
                    FindphoneClassProxyUtil.getSharedStringPrefValue(this,
                            ConstUtil.COOLUAC_SESSION_ID));
        } else if (ConstUtil.ACTION_BOOT_COMPLETED.equals(action)
                || ConstUtil.ACTION_CONNECTIVITY_CHANGE.equals(action)) {
            if (SecureIdUtil.isHaveSecureId(this)
                    && new NetworkInfoImpl(getApplicationContext()).isAvalible()) {
                mDeamonInterface.initHeartBeatTime();
                pullCommands();
            }
        } else if (ConstUtil.ACTION_HEART_BEAT.equals(action)
                || ConstUtil.ACTION_HAVE_NEW_MESSAGE.equals(action)) {
            if (SecureIdUtil.isHaveSecureId(this)) {
                pullCommands();
            }
        } else if (ConstUtil.ACTION_HEART_BEAT_NO_MESSAGE.equals(action)) {
            Log.i(TAG, "no command waiting");
        }
        return START_STICKY;
    }

    /** Asks for the commands not yet run and for the stolen (guard) status. */
    private void pullCommands() {
        mDeamonInterface.obatinUnExecuteMessage();
        Map<String, String> param = new HashMap<String, String>();
        param.put(ConstUtil.BIND_SECUREID, SecureIdUtil.getSecureId(this));
        FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(),
                ConstUtil.FIND_PHONE_GET_TYPE_GUARD, param);
    }

    /**
     * The push client hands the message text in the bundle extra NOTIFICATION_CONTENT; the push
     * SDK form carries it as bytes in "payload" under "action" 10001.
     */
    private void handlePush(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String message = null;
        Bundle notification = bundle.getBundle(PUSH_NOTIFICATION_CONTENT);
        if (notification != null) {
            message = notification.getString(PUSH_NOTIFICATION_CONTENT);
        } else if (bundle.getInt("action") == PUSH_ACTION_MESSAGE
                && bundle.getByteArray("payload") != null) {
            message = new String(bundle.getByteArray("payload"));
        }
        if (message != null) {
            PushContentBean bean = new PushContentParser().parser(message);
            if (bean == null) {
                Log.e(TAG, "push message is not a command");
                return;
            }
            execute(bean.getDataType(), bean.getCommandId(), bean.getDataId(), bean.getText());
        } else if (bundle.getInt("action") == PUSH_ACTION_CLIENT_ID) {
            FindphoneClassProxyUtil.setSharedStringPrefValue(this, ConstUtil.CLIENT_ID_PUSH,
                    bundle.getString("clientId"));
        }
    }

    /** Runs one command; a type this phone does not know is refused: nothing runs or is reported. */
    void execute(String cmdType, final String cmdId, String dataId, String content) {
        Log.i(TAG, "execute cmdType = " + cmdType + " cmdId = " + cmdId + " dataId = " + dataId);
        if (ConstUtil.EXECUTE_CMDTYPE_GETLOCATION.equals(cmdType)) {
            locate(cmdId);
        } else if (ConstUtil.EXECUTE_CMDTYPE_TEXTTODISPLAY.equals(cmdType)) {
            prompt(ConstUtil.COMMAND_SHOW, content);
            mDeamonInterface.reportMessageResult(cmdId, STATUS_SUCCESS);
        } else if (ConstUtil.EXECUTE_CMDTYPE_RINGREMOTELY.equals(cmdType)) {
            prompt(ConstUtil.COMMAND_ALARM, content);
            mDeamonInterface.reportRingResult(cmdId, STATUS_SUCCESS);
        } else if (ConstUtil.EXECUTE_CMDTYPE_ERASEDEVICE.equals(cmdType)) {
            mDeamonInterface.reportClearInfoResult(cmdId, STATUS_SUCCESS);
            sendBroadcast(new Intent(ConstUtil.ACTION_RECOVERY));
        } else if (ConstUtil.EXECUTE_CMDTYPE_GETPHOTO.equals(cmdType)) {
            takePhoto(cmdId);
        } else {
            Log.e(TAG, "execute: undefined command type " + cmdType);
        }
    }

    private void prompt(String commandType, String content) {
        Intent intent = new Intent(this, PromptActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ConstUtil.COMMAND_TYPE, commandType);
        intent.putExtra(ConstUtil.MESSAGE_CONTENT, content);
        startActivity(intent);
    }

    private void locate(final String cmdId) {
        final BaiduLocator[] holder = new BaiduLocator[1];
        holder[0] = new BaiduLocator(getApplicationContext(), new BaiduLocator.OnLocationListener() {
            @Override
            public void onLocate(int locType, double latitude, double longitude, String address) {
                holder[0].stop();
                mDeamonInterface.reportLocationResult(cmdId, MAP_API_BAIDU,
                        String.valueOf(longitude), String.valueOf(latitude), address,
                        STATUS_SUCCESS);
            }
        });
        if (!holder[0].locate()) {
            holder[0].stop();
            mDeamonInterface.reportLocationResult(cmdId, MAP_API_BAIDU, "", "", "", STATUS_FAILED);
        }
    }

    /** Takes a picture with the front camera (or the first one) and reports it as Base64 JPEG. */
    private void takePhoto(final String cmdId) {
        final Camera camera;
        try {
            camera = Camera.open(frontCameraId());
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "takePhoto: camera unavailable", e);
            mDeamonInterface.reportTakePhotoResult(cmdId, "", STATUS_FAILED);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                camera.release();
                if (data == null || data.length == 0) {
                    mDeamonInterface.reportTakePhotoResult(cmdId, "", STATUS_FAILED);
                    return;
                }
                savePhoto(cmdId, data);
                mDeamonInterface.reportTakePhotoResult(cmdId,
                        Base64.encodeToString(data, Base64.NO_WRAP), STATUS_SUCCESS);
            }
        });
    }

    private int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private void savePhoto(String cmdId, byte[] data) {
        File dir = new File(getFilesDir(), "findphone");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, cmdId + ".jpg"));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "savePhoto failed", e);
        }
    }

    /** Puts the phone in guard mode when the server says its owner marked it stolen. */
    private void enterGuardMode() {
        GuardBusiness.readGuardInfo(this);
        GuardBusiness.writeGuardMode("2", this);
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            dpm.lockNow();
        } catch (SecurityException e) {
            Log.e(TAG, "lockNow refused: the app is not a device administrator");
        }
    }

    private class GuardStatusCallback extends SyncScreenCallback {
        @Override
        public void onSendReqResult(int cmdType, String result, int requestType, int errorCode) {
            if (requestType == ConstUtil.FIND_PHONE_GET_TYPE_GUARD
                    && STOLEN.equals(GuardStatusUtil.getGuardStatus(FindPhoneService.this))) {
                enterGuardMode();
            }
        }
    }
}
