/*
 * Runs the server-to-client stage of a sync after init: downloads the server's data, parses it,
 * sends the client's mapping back, parses that reply and records the outcome in a report and on
 * the source. exe calls prepareData, getData, the parser, prepareMappingData, sendMappingData and
 * the parser again in that order, timing six phases as PIMSyncSource costs. The class is its own
 * StatusListener, and the isDataStatus flag tells onStatus which parse is running. Whatever the
 * result, exe closes the streams, deletes the download file, cancels and drops the transport and
 * posts end events, so each instance serves one exe.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.RequestParams;
import com.zalrelor.android.sync.protocol.RequestBuilder;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.zalrelor.android.sync.protocol.StatusListener;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.TimeCostBean;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/***
 * 
 * 通知服务端同步数据 关键阶段进行上报和告知
 * 
 * 下载至本地的数据如何处理
 * 
 * */

public class S2CCmd extends AbsCmd implements StatusListener {

    private static final String TAG = "S2CCmd";

    /**
     * 数据下载到了这里
     */
    private String serverFilePath;

    /**
     * Download and mapping-post durations in ms; their sum becomes the report's server cost time,
     * and either stays 0 if its phase never ran.
     */
    private long downCostTime;

    private long mapCostTime;

    public S2CCmd (HttpTransport mHttpTransport,
            InitResponseBean initResposeBean, SyncConfig synConfig) {

        super(mHttpTransport, initResposeBean, synConfig);
    }

    /**
     * True while the downloaded data is parsed, false during the mapping reply parse; onStatus
     * deletes local data only when true.
     */
    private boolean isDataStatus;

    /***
     * 
     * 流程执行
     */

    @Override
    public Object exe(SyncSource source) throws SyncException {
        InputStream dataStream = null;
        InputStream statusStream = null;
        Log.info(TAG, "S 2 C exe in , sourceName is: "
                + source.getName());
        try {
            String prepareData = null;
            isDataStatus = true;
            // prepareMappingData and onStatus read mSyncSource, so it is set before any phase; the
            // finally block clears it.
            mSyncSource = source;

            // step 1
            long t1 = System.currentTimeMillis();
            prepareData = prepareData(source);
            // step 2
            long t2 = System.currentTimeMillis();
            TimeCostBean prepareData2Cost = new TimeCostBean("prepareData", 1, t2 - t1);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(prepareData2Cost);
            }

            dataStream = getData(source, prepareData);

            //step 3
            long t3 = System.currentTimeMillis();
            TimeCostBean getDataCost = new TimeCostBean("sendData", 1, t3 - t2);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(getDataCost);
            }

            // The scene passed here is the one from init; prepareMappingData changes it before the
            // second parse.
            ResponseParser.getInstance(syncStatus).parse(
                    mInitResposeBean.params.scene,
                    dataStream, this);

            //step 4
            long t4 = System.currentTimeMillis();
            TimeCostBean parseData2Cost = new TimeCostBean("parseData", 1, t4 - t3);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(parseData2Cost);
            }

            isDataStatus = false;

            String prepareMapping = null;

            // syncMLAnchor was loaded from the source config in prepareData; its next value goes
            // into the mapping body.
            prepareMapping = prepareMappingData(source, syncMLAnchor);

            // step 5
            long t5 = System.currentTimeMillis();
            TimeCostBean prepareMapping2Cost = new TimeCostBean("prepareMapping", 1, t5 - t4);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(prepareMapping2Cost);
            }

            statusStream = sendMappingData(source, prepareMapping);

            // step 6
            long t6 = System.currentTimeMillis();
            TimeCostBean sendMapping2Cost = new TimeCostBean("sendMapping", 1, t6 - t5);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(sendMapping2Cost);
            }

            ResponseParser.getInstance(syncStatus).parse(
                    mInitResposeBean.params.scene,
                    statusStream, this);

            // step 7
            long t7 = System.currentTimeMillis();
            TimeCostBean parseMapping2Cost = new TimeCostBean("parseMapping", 1, t7 - t6);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(parseMapping2Cost);
            }

            // Success is saved only after checkStatus and checkCancel return normally; if either
            // throws, the run takes the failure paths below.
            checkStatus();

            checkCancel();

            saveStatus(source, SyncListener.SUCCESS, "success");

            return null;
        } catch (SyncException e) {
            Log.error(TAG, "exe the source error :", e);

            // Dropping the anchor makes saveStatus skip copying next into last, so a failed run
            // leaves the stored anchor unchanged.
            syncMLAnchor = null;
            saveStatus(source, e.getCode(), e.toString());
            source.setServerItemsNumber(syncStatus.getAddNums() + syncStatus.getUpdateNums());
            source.syncFailed();

            throw e;
        } catch (Throwable th) {
            Log.error(TAG, "exe the source error :", th);

            syncMLAnchor = null;
            saveStatus(source, SyncListener.GENERIC_ERROR, th.toString());
            source.setServerItemsNumber(syncStatus.getAddNums() + syncStatus.getUpdateNums());
            source.syncFailed();

            // Any other failure, including the empty-response exceptions from getData and
            // sendMappingData, is rethrown as a SyncException with GENERIC_ERROR.
            throw new SyncException(SyncListener.GENERIC_ERROR, th.getMessage());

        } finally {
            // Runs on success and failure alike, after the catch blocks have saved their status.
            release(dataStream, statusStream, serverFilePath);
            source.setServerItemsNumber(syncStatus.getAddNums() + syncStatus.getUpdateNums());
            source.endSync();
            
            // Example: a 1200 ms download and a 300 ms mapping post give a server cost of 1500.
            syncStatus.setServerCostTime(mapCostTime + downCostTime);
            syncStatus.setEndTime(System.currentTimeMillis());
            syncEvent = source.getSyncEvent();
            syncEvent.m = 1;
            syncEvent.x = "endSession";
            syncEvent.q = 100;
            EventBus.getDefault().post(syncEvent);
            syncStatus.setNetworkType(NetworkInfoUtil.getNetTypeName(source.getConfig().getContext()));

            syncEvent = source.getSyncEvent();
            syncEvent.m = 6;
            syncEvent.z = syncStatus;
            EventBus.getDefault().post(syncEvent);

            syncEvent = source.getSyncEvent();
            syncEvent.m = 2;
            syncEvent.n = source.getName();
            syncEvent.p = syncStatus.getStatusCode();
            // After prepareMappingData this holds the switched scene (323 or 203), not the init
            // scene, unless the run failed earlier.
            syncEvent.y = mInitResposeBean.params.scene;
            
            mSyncSource = null;
        }
    }

    /**
     * Creates a fresh SlowSyncReport for this run, so status from any earlier run is replaced; the
     * returned body carries the vCard type, the init session id and the anchor's next value.
     */
    private String prepareData(SyncSource source) throws SyncException, IOException {
        Log.info(TAG, "prepareData...... , sourceName is: "
                + source.getName());
        long t1 = System.currentTimeMillis();
        syncStatus = new SlowSyncReport();
        mSyncSource = source;
        syncStatus.setSence(mInitResposeBean.params.scene);
        syncStatus.setLocUri(source.getName());
        syncStatus.setRemoteUri(source.getSourceUri());
        syncStatus.setStartTime(t1);
        syncStatus.setReceiverNums(mInitResposeBean.receiverNums);
        syncMLAnchor = (SyncMLAnchor) source.getConfig().getSyncAnchor();

        checkCancel();

        RequestBuilder abs = new RequestBuilder();
        RequestParams param = abs.createParams(mInitResposeBean);
        String url = "";
        // When the photo-download setting is 0 the URL is built with a photo flag of 0; any other
        // value uses the plain URL.
        if(CDataDefine.getInstance().getContactPhotoDownload() == 0 ){
            url = abs.buildUrlWithPhotoFlag(mInitResposeBean.serverUrl, param, "0");
        }else{
            url = abs.buildUrl(mInitResposeBean.serverUrl, param);
        }
        syncStatus.setUrl(url);

        syncEvent = source.getSyncEvent();
        syncEvent.m = 1;
        syncEvent.n = source.getName();
        syncEvent.y = mInitResposeBean.params.scene;
        syncEvent.x = ResUtil.getStringByName(source.getConfig().getContext(), "zalrelor_send_data_now");
        syncEvent.q = 10;
        EventBus.getDefault().post(syncEvent);

        checkCancel();

        return abs.buildBody("text/x-vcard",
                mInitResposeBean.sessionId,
                syncMLAnchor.getNext() + "");
    }

    /**
     * Any stale file at the source's server path is deleted first so an old download is not
     * parsed; a missing or zero-length result throws.
     */
    private InputStream getData(SyncSource source, String content)
            throws Exception {
        Log.info(TAG, " getData......: send content is: " + content);
        serverFilePath = CDataDefine.getSourceFileAbsPath(source.getConfig().getContext(), source.getName(), "server");
        File file = new File(serverFilePath);
        if (file.exists()) {
            file.delete();
        }

        long t1 = System.currentTimeMillis();
        // The returned path replaces serverFilePath, so release deletes the file that was actually
        // written.
        serverFilePath = mHttpTransport.downloadFile(content,
                syncStatus.getUrl(), serverFilePath);
        downCostTime = System.currentTimeMillis() - t1;

        checkCancel();

        syncEvent = source.getSyncEvent();
        syncEvent.m = 1;
        syncEvent.n = source.getName();
        syncEvent.y = mInitResposeBean.params.scene;
        syncEvent.x = ResUtil.getStringByName(source.getConfig().getContext(), "zalrelor_send_data_now");
        syncEvent.q = 20;
        EventBus.getDefault().post(syncEvent);

        InputStream inputStream = null;
        File sFile = new File(serverFilePath);
        if (sFile.exists() && sFile.length() > 0) {
            inputStream = new FileInputStream(sFile);
        } else {
            Log.error(TAG, "getData return is empty!");
            throw new Exception("getData return is empty!");
        }

        return inputStream;
    }

    /**
     * Builds the mapping body from the source's client-to-server mapping, the init session id and
     * the anchor, then switches the shared scene and rebuilds the URL that sendMappingData posts
     * to.
     */
    private String prepareMappingData(SyncSource source, SyncMLAnchor anchor) {
        Log.info(TAG, "prepareMappingData...... , sourceName is: "
                + source.getName());
        checkCancel();

        RequestBuilder abs = new RequestBuilder();
        syncEvent = source.getSyncEvent();
        syncEvent.m = 1;
        syncEvent.n = source.getName();
        syncEvent.y = mInitResposeBean.params.scene;
        syncEvent.x = ResUtil.getStringByName(source.getConfig().getContext(), "zalrelor_send_data_now");
        syncEvent.q = 80;
        EventBus.getDefault().post(syncEvent);
        String mapping = addAppendInfobeforeMapping(abs, mSyncSource.getC2SMapping(syncStatus),
                    mInitResposeBean.sessionId , anchor.getNext()+ "");

        // switch the scene code before building the mapping url
        if (mInitResposeBean.params.scene.equals("322") && mInitResposeBean.syncFlag != 0) {
            mInitResposeBean.params.scene = "323";
        } else {
            mInitResposeBean.params.scene = "203";
        }
        String url = abs.buildUrl(mInitResposeBean.serverUrl, mInitResposeBean.params);
        syncStatus.setUrl(url);

        checkCancel();

        return mapping;
    }

    private InputStream sendMappingData(SyncSource source, String content) throws Exception {
        Log.info(TAG, " S to C exe: sendMappingData: url: "
                + this.syncStatus.getUrl() + " sendsendMappingData is: "
                + content);
        InputStream inputStream = null;
        long t1 = System.currentTimeMillis();

        // The elapsed time of this post is stored as mapCostTime for the report.
        String status = mHttpTransport.post(content, syncStatus.getUrl(), CDataDefine.getInstance().getHostValueFromKey(
                "sync", CDataDefine.getInstance().getSynchostTypeIndex(),
                "sync.cloud.example"), "sync");
        this.mapCostTime = System.currentTimeMillis() - t1;

        checkCancel();

        syncEvent = source.getSyncEvent();
        syncEvent.m = 1;
        syncEvent.n = source.getName();
        syncEvent.y = mInitResposeBean.params.scene;
        syncEvent.x = ResUtil.getStringByName(source.getConfig().getContext(), "zalrelor_send_data_now");
        syncEvent.q = 90;
        EventBus.getDefault().post(syncEvent);

        // A null or empty reply throws; otherwise its bytes in the platform default charset become
        // the stream for the second parse.
        if (status == null || status.equals("")) {
            Log.error(TAG, "sendMappingData return is empty!");
            throw new Exception("sendMappingData return is empty!");
        } else {
            inputStream = new ByteArrayInputStream(status.getBytes());
            return inputStream;
        }
    }

    /**
     * When an anchor is present, copies its next value into last and stores it on the source, then
     * records the code and message in the report.
     */
    private void saveStatus(SyncSource source, int parseInt, String mess) {
        if (syncMLAnchor != null) {
            syncMLAnchor.setLast(syncMLAnchor.getNext());
            source.setSyncAnchor(syncMLAnchor);
        }
        this.syncStatus.setStatusCode(parseInt);
        this.syncStatus.setMessage(mess);

        checkCancel();
    }

    /**
     * Closes both streams, logging close errors, deletes the download file, and cancels and nulls
     * the transport; getData needs that transport, so a later exe on this instance fails.
     */
    private void release(InputStream serverStream, InputStream statusStream,
            String filePath) {
        if (serverStream != null) {
            try {
                serverStream.close();
            } catch (IOException e) {
                Log.error(TAG, "IOException: ", e);
            }
        }

        if (statusStream != null) {
            try {
                statusStream.close();
            } catch (IOException e) {
                Log.error(TAG, "IOException: ", e);
            }
        }

        if (filePath != null && !filePath.equals("")) {
            File sFile = new File(filePath);
            sFile.delete();
        }

        //取消掉http host的请求
        if (mHttpTransport != null) {
            mHttpTransport.cancel();
            this.mHttpTransport = null;
        }
    }

    /**
     * Stores each callback's status, message and type, the type going into dataCount.
     */
    @Override
    public void onStatus(String status, String message,
            String type) throws IOException {
        this.status = status;
        this.message = message;
        this.dataCount = type;
        // During the data parse the status is checked first, and mappings and all local items of
        // the source are deleted only if checkStatus returns normally.
        if (isDataStatus) {
            checkStatus();
            if(mSyncSource != null){
                Log.info(TAG, "onStatus delete Mappings and datas");
                mSyncSource.deleteMappings();
                mSyncSource.deleteAll();
            }
        }
    }
}
