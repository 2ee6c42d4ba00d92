/*
 * Base for sync commands that listen to the response parser. Parsed mappings, added and updated
 * records and the server status arrive through the callbacks, and the mapping and record callbacks
 * pass their data to the current SyncSource while timing it into the shared SlowSyncReport.
 * Subclasses assign mSyncSource and syncStatus before parsing, and the callbacks skip work while
 * these are null. cancel sets a flag that checkCancel turns into a CANCELLED SyncException at the
 * next check. checkStatus rejects any status other than "200" once parsing has filled it in.
 */
package com.zalrelor.android.sync.business;

import android.content.Context;

import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.zalrelor.android.sync.protocol.ResponseListener;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsCmd implements ResponseListener,Cmd{

    /**
     * Set to null by cancel after it is cancelled, so a second cancel call skips it.
     */
    protected HttpTransport mHttpTransport = null;
    protected InitResponseBean mInitResposeBean = null;
    protected SyncSource mSyncSource = null;
    protected SyncConfig mConfig = null;
    /**
     * Holds the start timestamp between the status 0 and status 2 callbacks, then the elapsed
     * milliseconds; onAddData and onUpdateData share it.
     */
    protected long costTime = 0;
    protected boolean isCancel;
    /**
     * True from the constructor; while false, onMappings discards every mapping it receives.
     */
    protected boolean isSaveMappings;
    protected SlowSyncReport syncStatus;
    protected SyncResultEvent syncEvent;
    protected SyncMLAnchor syncMLAnchor;
    /**
     * Filled only by onStatus and read by checkStatus, so they stay null until the parser reports
     * a status.
     */
    protected String status,message,dataCount;

    public AbsCmd(HttpTransport httpTransport, InitResponseBean initRes, SyncConfig config){
        this.mHttpTransport = httpTransport;
        this.mInitResposeBean = initRes;
        this.mConfig=config;
        isCancel = false;
        isSaveMappings=true;
    }

    @Override
    public Object exe(SyncSource source) throws SyncException{
        return null;
    }

    @Override
    public void cancel(){
        // The flag is set before the source and transport are cancelled, so any later checkCancel
        // call throws CANCELLED.
        isCancel = true;
        if(mSyncSource != null){
            mSyncSource.cancel();
        }
        if(mHttpTransport != null){
            mHttpTransport.cancel();
            mHttpTransport = null;
        }
    }

    protected void checkCancel(){
        if(isCancel){
            throw new SyncException(SyncListener.CANCELLED,"slowsync canceled" );
        }
    }

    protected void addAppendInfo(MessageBuilder messagebuilder,String dataFile,String handlerId,String serverAnchor,String phflag) throws IOException{
        // The file is opened in append mode, so the records already written to it stay ahead of
        // the appended block.
        File f = new File(dataFile);
        f.setWritable(true);
        DataOutputStream appenddos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f,true)));

        String appendmessage = messagebuilder.buildAppendInfo(handlerId,serverAnchor,phflag);
        StringBuffer append = new StringBuffer();
        append.append(ResponseParser.APPEND_BEGIN).append("\r\n");
        append.append(appendmessage).append("\r\n");
        append.append(ResponseParser.APPEND_END).append("\r\n");
        // The block is the APPEND_BEGIN line, the built info and the APPEND_END line, each ending
        // in CRLF, encoded with the platform default charset.
        appenddos.write(append.toString().getBytes());
        appenddos.flush();
        appenddos.close();
    }

    /**
     * Builds the same framed block but returns it instead of writing it, and places the dataFile
     * string itself between DATA_BEGIN and DATA_END when it is non-null and non-empty.
     */
    protected String addAppendInfobeforeMapping(MessageBuilder messagebuilder,String dataFile,String handlerId,String serverAnchor){
        StringBuffer append = new StringBuffer();
        append.append(ResponseParser.APPEND_BEGIN).append("\r\n");
        append.append(messagebuilder.buildAppendInfoBeforeMapping(handlerId,serverAnchor)).append("\r\n");
        append.append(ResponseParser.APPEND_END).append("\r\n");

        if(dataFile!=null && !dataFile.equals("")){
            append.append(ResponseParser.DATA_BEGIN).append("\r\n");
            append.append(dataFile).append("\r\n");
            append.append(ResponseParser.DATA_END).append("\r\n");
        }
        return append.toString();
    }

    protected void checkStatus(){
        // Exact string comparison, so a null status, when onStatus was never called, also throws.
        if(!"200".equals(status)){
            throw new SyncException(SyncListener.SLOW_SYNC_SERVER_RET_FAILED,
                    "server return status is : "+this.status+" server return message is: "+message);
        }
    }

    @Override
    public void onMappings(Map<String,String> mappings){
        if(isSaveMappings){
            long t1 = System.currentTimeMillis();
            // Checked before inserting, so mappings that arrive after a cancel are not written.
            checkCancel();
            if(mSyncSource!=null){
            	mSyncSource.insertMapping(mappings);
            }
            if(syncStatus!=null){
	            // t1 is reused to hold the elapsed time of the insert, not the start time.
	            t1 = System.currentTimeMillis() - t1;
	            syncStatus.setInsertMappingsFileTimeCostTime(t1);
            }
        }
    }

    @Override
    public void onMappings(String dsType,Map<String,String> mappings){}

    @Override
    public void onAddData(int status,String contentType,List<String> list){
        if(mSyncSource!=null){
            checkCancel();
            // Records are handed to the source only when dataFlag is nonzero, but the timing below
            // still runs either way.
            if(mInitResposeBean.dataFlag!=0)
            	mSyncSource.insertData(status,contentType,list,mInitResposeBean.dataFlag,mInitResposeBean.sessionInfo.scene,syncStatus);
            // Status 0 stores the start time and status 2 replaces it with the elapsed time; for
            // example, start at 1000 and end at 1500 records 500 ms.
            if(status == 0){
                this.costTime = System.currentTimeMillis();
            }else if(status == 2){
                this.costTime = System.currentTimeMillis() - this.costTime;
                if(syncStatus!=null){
                    syncStatus.setInsertDataCostTime(costTime);
                }
            }
        }
    }

    @Override
    public void onUpdateData(int status,String contentType,List<String> list){
        if(mSyncSource!=null){
            checkCancel();
            if(mInitResposeBean.dataFlag!=0)
                mSyncSource.updateData(status,contentType,list,mInitResposeBean.dataFlag,mInitResposeBean.sessionInfo.scene,syncStatus);
            // Same timing as onAddData, recorded as the update cost.
            if(status == 0){
                this.costTime = System.currentTimeMillis();
            }else if(status == 2){
                this.costTime = System.currentTimeMillis() - this.costTime;
                if(syncStatus!=null){
                    syncStatus.setUpdateDataCostTime(costTime);
                }
            }
        }
    }

    @Override
    public void onStatus(String statusCode,String message,String dataCounts)throws IOException{
        // Only stored here; the result is judged later by checkStatus.
        this.status = statusCode;
        this.message = message;
        this.dataCount = dataCounts;
    }
    public boolean isMorePhotoData(Context cxt){
    	// True when the "contacts_photo_up" preferences hold at least one entry, and false when
    	// they are empty or getAll returns null.
    	MappingsPreferences mph = new MappingsPreferences(cxt, "contacts_photo_up");
		HashMap<String,String> map = (HashMap<String,String>) mph.getAll();
		if(map != null && map.size()>0){
			return true;
		}
		return false;
    }
}
