/*
 * Runs a client-to-server upload for one SyncSource. prepareData clears the old mappings, has the
 * source write its records to a data file, appends the session block and builds the upload URL.
 * sendData uploads that file and stores the server reply in a second file, which is then parsed
 * with this object as the listener before the status and cancel checks run. saveStatus records the
 * result on the anchor and the report. The finally block deletes both files, drops the transport
 * and posts events through EventBus.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.RequestParams;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.TimeCostBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class C2SCmd extends AbsCmd{

    private static final String TAG = "C2SCmd";
    /**
     * Wall time of the upload call, reported as the server cost in the finally block.
     */
    private long svrTime;
    /**
     * Path of the file that holds the server reply; set in sendData and deleted in release.
     */
    private String serverDataPath;

    public C2SCmd(HttpTransport transporter, InitResponseBean initRes, SyncConfig config){
        super(transporter,initRes,config);
    }

    @Override
    public Object exe(SyncSource source) throws SyncException{
        Log.info(TAG, "C2SCmd exe in , sourceName is: " + source.getName());
        long starttime=0;
        long parseTime=0;
        long sendTime=0;
        String dataFile = null;
        InputStream is=null;
        try{
            starttime = System.currentTimeMillis();
            dataFile = prepareData(source);
            parseTime=System.currentTimeMillis();
            if(source instanceof PIMSyncSource){
                // Each cost is measured from starttime, so the send and parse figures include the
                // earlier stages: 200 ms to prepare plus 300 ms to send records 500 for
                // "sendData".
                TimeCostBean tcb = new TimeCostBean("prepareData",1,parseTime-starttime);
                ((PIMSyncSource)source).addCost(tcb);
            }
            is = sendData(source,dataFile);
            sendTime = System.currentTimeMillis();
            if(source instanceof PIMSyncSource){
                TimeCostBean tcb = new TimeCostBean("sendData",1,sendTime-starttime);
                ((PIMSyncSource)source).addCost(tcb);
            }
            // The parser calls back onStatus, onMappings, onAddData and onUpdateData on this
            // object while it reads the reply stream.
            ResponseParser.newInstance(syncStatus).parse(mInitResposeBean.sessionInfo.scene,is, this);
            parseTime=System.currentTimeMillis();
            if(source instanceof PIMSyncSource){
                TimeCostBean tcb = new TimeCostBean("parseData",1,parseTime-starttime);
                ((PIMSyncSource)source).addCost(tcb);
            }
            // The status is known only after parsing has called onStatus, so this check must come
            // after the parse.
            checkStatus();
            checkCancel();
            // Reached only when the status is "200" and there was no cancel; the anchor's next
            // value becomes its last value.
            saveStatus(source,SyncListener.SUCCESS,"success");
        }catch (SyncException e) {
            Log.error(TAG, "exe the source error :",e);
            // With the anchor cleared, saveStatus skips moving it forward, so the failed run does
            // not count as synced.
            syncMLAnchor = null;
            saveStatus(source, e.getCode(), e.toString());
            source.syncFailed();
            throw e;
        }catch (Throwable t) {
            Log.error(TAG, "exe the source error :",t);
            syncMLAnchor = null;
            saveStatus(source, SyncListener.GENERIC_ERROR, t.toString());
            source.syncFailed();
            throw new SyncException(SyncListener.GENERIC_ERROR,t.getMessage());
        } finally{
            // The finally block runs on success and failure alike, so the temporary files are
            // always removed and the end events are still posted.
            release(is,dataFile);
            source.endSync();
            syncStatus.setEndTime(System.currentTimeMillis());
            syncStatus.setServerCostTime(svrTime);
            syncEvent = source.getSyncEvent();
            // The event is fetched from the source again and filled before each post.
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
            syncEvent.y = mInitResposeBean.sessionInfo.scene;
            syncEvent.p = syncStatus.getStatusCode();
        }
        Log.info(TAG, "exe out , sourceName is: " + source.getName() + " costtime is : " +
                (System.currentTimeMillis() - syncStatus.getStartTime()));
        return null;
    }

    private String createDataFile(SyncSource source,int size,SlowSyncReport status){
        long reportstarttime = System.currentTimeMillis();

        // Wraps the source's file creation so that its duration goes into the report.
        String datafile = source.createDataFile(size,mInitResposeBean.sessionInfo.scene);

        reportstarttime = System.currentTimeMillis()-reportstarttime;
        status.setCreateDataFileTimeCostTime(reportstarttime);
        return datafile;
    }

    /**
     * prepare some datas for slow-sync
     * */
    private String prepareData(SyncSource source)throws SyncException,IOException{
        Log.info(TAG, "prepareData in...... , sourceName is: " + source.getName());
        long syncstarttime = System.currentTimeMillis();
        String url=null;
        // The source is stored here so that the parse callbacks reach it, and each run starts with
        // a fresh report.
        mSyncSource = source;
        syncStatus = new SlowSyncReport();
        syncStatus.setSence(mInitResposeBean.sessionInfo.scene);
        syncStatus.setLocUri(source.getName());
        syncStatus.setRemoteUri(source.getSourceUri());
        syncStatus.setStartTime(syncstarttime);

        // The anchor's next value is sent in the append block and becomes its last value when the
        // run succeeds.
        syncMLAnchor = (SyncMLAnchor) source.getConfig().getSyncAnchor();

        checkCancel();

		Log.info(TAG, "deleteMappings...... sourceName is: " + source.getName());
        // Old mappings are deleted before the upload, so the mappings the server returns replace
        // them in full.
        mSyncSource.deleteMappings();

        Log.info(TAG, "createDataFile...... sourceName is: " + source.getName() + " clientCount is : " + mInitResposeBean.clientCount);
        String datafile = createDataFile(source,mInitResposeBean.clientCount,syncStatus);
        syncStatus.setAddToServerNums(mInitResposeBean.clientCount);

        syncEvent = source.getSyncEvent();
        syncEvent.m = 1;
        syncEvent.n = source.getName();
        syncEvent.y = mInitResposeBean.sessionInfo.scene;
        syncEvent.x = ResUtil.getStringByName(source.getConfig().getContext(), "zalrelor_send_data_now");
        syncEvent.q = 80;
        EventBus.getDefault().post(syncEvent);
        checkCancel();

        MessageBuilder messagebuilder = new MessageBuilder();
        // "-1" unless contact photo upload returns 0; then "1" if photo entries are pending in
        // preferences, otherwise "0".
        String phflag= "-1";
        if(CDataDefine.getInstance().getContactPhotoUpload() == 0){
        	phflag = isMorePhotoData(source.getConfig().getContext())?"1":"0";
        }
        addAppendInfo(messagebuilder,datafile,mInitResposeBean.handlerId,""+syncMLAnchor.getNext(),phflag);
        RequestParams params = messagebuilder.buildParams(mInitResposeBean);
        url = messagebuilder.buildUrl(mInitResposeBean.serverUrl,params);
        syncStatus.setUrl(url);
        checkCancel();
        return datafile;
    }

    private InputStream sendData(SyncSource source,String filePath) throws Exception{
        Log.info(TAG, " sendData......: url: " + syncStatus.getUrl() + " filePath: " + filePath);
        InputStream is;
        serverDataPath = CDataDefine.getSourceFileAbsPath(source.getConfig().getContext(), source.getName(), "server");
        long starttime = System.currentTimeMillis();
        // The server reply is written to serverDataPath rather than returned, and svrTime covers
        // the whole call.
        mHttpTransport.uploadFileRetFilePath(filePath,syncStatus.getUrl(),serverDataPath,CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),"sync.example"),"sync");
        svrTime = System.currentTimeMillis() - starttime;

        syncEvent = source.getSyncEvent();
        syncEvent.m = 1;
        syncEvent.n = source.getName();
        syncEvent.y = mInitResposeBean.sessionInfo.scene;
        syncEvent.x = ResUtil.getStringByName(source.getConfig().getContext(), "zalrelor_send_data_now");
        syncEvent.q = 90;
        EventBus.getDefault().post(syncEvent);
        checkCancel();

        File f = new File(serverDataPath);
        // A missing or empty reply file throws a plain Exception, which exe wraps as
        // GENERIC_ERROR.
        if(!f.exists() || f.length()<=0){
            Log.error(TAG,"sendData return is empty!");
            throw new Exception("sendData return is empty!");
        }
        is = new FileInputStream(f);
        return is;
    }

    private void saveStatus(SyncSource source,int code,String message){
        // On the failure paths the anchor is null here, so only the report is updated.
        if(syncMLAnchor!=null){
            syncMLAnchor.setLast(syncMLAnchor.getNext());
            source.setSyncAnchor(syncMLAnchor);
        }
        syncStatus.setMessage(message);
        syncStatus.setStatusCode(code);
        // A cancel that arrives on the success path surfaces as CANCELLED after the report is
        // already filled.
        checkCancel();
    }

    private void release(InputStream is,String filePath){

        try{
            // The stream is closed before the reply file it reads is deleted below.
            if(is!=null)
                is.close();
        }catch (IOException e){
            Log.error(TAG,"IOException: ",e);
        }

        if(filePath!=null && !filePath.equals("")){
            new File(filePath).delete();
        }
        if(serverDataPath!=null && !serverDataPath.equals("")){
            new File(serverDataPath).delete();
        }
        // The transport is cancelled and cleared, so a later cancel on this command skips it.
        if(mHttpTransport!=null){
            mHttpTransport.cancel();
            mHttpTransport = null;
        }
    }
}
