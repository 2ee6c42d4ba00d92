/*
 * Runs one contact recovery against the server in two rounds. First, exe builds a JSON recovery
 * request, downloads the reply into a file and feeds it to SlowSyncParser with this object as
 * callback. It then gathers the client-to-server mapping from the source and, when that is
 * non-empty, posts it and parses the reply the same way. The scene in the shared header switches
 * from 502 to 503 between rounds, and prepareData creates the SlowSyncReport that later steps
 * write into. Whatever the outcome, the finally block restores the listener, closes streams,
 * deletes the downloaded file and cancels the transport.
 */
package com.zalrelor.android.recycled.contact;

import com.zalrelor.android.sync.bean.InitResposeBean;
import com.zalrelor.android.sync.business.AbsCmd;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.protocal.SlowSyncParser;
import com.zalrelor.android.sync.protocal.SlowSyncParserCallback;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.gallavio.android.App;
import com.gallavio.android.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class RecoverCmd extends AbsCmd implements SlowSyncParserCallback{

	private static final String TAG = "RecoverCmd";
	
	/**
	 * Milliseconds spent on the download and on the mapping post; their sum is stored as the
	 * report's server cost time.
	 */
	private  long downCostTime;
	private  long mapCostTime;
	/**
	 * Path of the downloaded reply, kept in a field so the finally block can delete it even when
	 * parsing throws.
	 */
	private String filePath;
	
	public RecoverCmd(HttpTransport httpTransport,InitResposeBean initResposeBean){
		super(httpTransport, initResposeBean, null);
	}

	public Object exe(SyncSource source, String strategy, String condition,String except )throws SyncException {
		Log.info(TAG, "RecoverCmd exe in , sourceName is: " + source.getName());
		InputStream inpustream = null;
		InputStream mappingInputStream = null;
		SyncListener listener = source.getListener();
		String content;
		
		try {
			// The listener is detached for the run, and the saved reference is put back in finally
			// whether or not exe throws.
			source.setListener(null);
			//1.下载逻辑数据
			mInitResposeBean.header.scene = "502";
			// The scene must be set first, because prepareData copies it into the report and into
			// the request URL.
			content = prepareData(source, strategy, condition,except);
			inpustream = getData(source, content);
			// 解析数据
			SlowSyncParser.createParser(syncStatus).parse(mInitResposeBean.header.scene, inpustream, this);
			
			checkStatus();
			
            //3.上报映射
		    mInitResposeBean.header.scene = "503";
            
            // prepareMappingData builds its URL from the current scene, so the 503 assignment has
            // to precede it.
            String mappingData = prepareMappingData(source);
            // With no mapping text, the upload, status code 128 and the mapping reset are all
            // skipped; only the data count below can still be saved.
            if (mappingData != null && !mappingData.equals("")) {
                // 上传数据
                mappingInputStream = sendMappingData(source,mappingData);
                // 解析数据
                SlowSyncParser.createParser(syncStatus).parse(mInitResposeBean.header.scene, mappingInputStream, this);

                checkStatus();
                
                checkCancel();
                //4.更新状态
                saveStatus(source,128);

                //4.重置C映射
                if(source instanceof ContactSyncSource){
                    ((ContactSyncSource) source).resetC2SMapping(syncStatus); //先重置C映射
                }
            }

       		// Integer.valueOf throws NumberFormatException on non-numeric text, which the
       		// Throwable handler below turns into code 149.
       		if(dataCount != null && !dataCount.equals("")){
       			UserConfigurePreferences ucp = new UserConfigurePreferences(source.getConfig().getContext(),
       					"userconfig");
       			ucp.putInt("serverDataNum", Integer.valueOf(dataCount));
       		}

		} catch (SyncException e) {
			// A SyncException keeps its own code in the report and is rethrown unchanged after the
			// anchor is cleared and failure is signalled.
			Log.error(TAG, "exe the source error :", e);
			syncMLAnchor = null;
			saveStatus(source,e.getCode());
			source.setServerItemsNumber(syncStatus.getAddNums() + syncStatus.getUpdateNums());
			
			source.syncFailed();
			throw e;
			
		}catch (Throwable e) {
			// Any other failure, checked or unchecked, is recorded and rethrown as SyncException
			// 149 carrying the original message.
			Log.error(TAG, "exe the source error :", e);
			syncMLAnchor = null;
			saveStatus(source,149);
			source.setServerItemsNumber(syncStatus.getAddNums() + syncStatus.getUpdateNums());
			
			source.syncFailed();
			throw new SyncException (149,e.getMessage());
		}finally{
		    if (source != null && syncStatus != null) {
                // Server item count is the parser's adds plus updates.
                source.setServerItemsNumber(syncStatus.getAddNums() + syncStatus.getUpdateNums());
                
                try {
                    // A failure while looking up the app-level source is only logged, so the
                    // cleanup below still runs.
                    App.getInstance().getAppInitializer(source.getConfig().getContext()).getAppSyncSourceManager().getSource(source.getName()).setProgress(-1);
                } catch (Exception e) {
                    Log.error(TAG, "AppSyncSource", e);
                }
            }
			
			// release also cancels and nulls mHttpTransport, so one RecoverCmd serves a single
			// exe; RemoteApi builds a new one for each recovery.
			release(inpustream,mappingInputStream,filePath);
			syncStatus.setEndTime(System.currentTimeMillis());
            syncStatus.setServerCostTime(mapCostTime + downCostTime);  
			source.endSync();
			source.setListener(listener); //恢复原有监听
		}
		
		return null;
	}
	
	/**
	 * Starts a fresh SlowSyncReport for this run and fills it with the source names, scene, URL
	 * and the counts from the init bean. It then returns the JSON body, with private mode sent as
	 * "1" or "0" and acceptType fixed to text/x-vcard.
	 */
	private String prepareData(SyncSource source,String strategy,String condition,String except) throws SyncException,IOException, JSONException{
		long time = System.currentTimeMillis();
		
		syncStatus = new SlowSyncReport();
		mSyncSource = source;
		syncStatus.setSence(mInitResposeBean.header.scene);
		syncStatus.setLocUri(source.getName());
		syncStatus.setRemoteUri(source.getSourceUri());
		syncStatus.setStartTime(time);
		
		syncStatus.setReceiverNums(mInitResposeBean.datacount);
		// The cast expects the source config to hold a SyncMLAnchor; any other type raises
		// ClassCastException, which exe reports as 149.
		syncMLAnchor = (SyncMLAnchor) source.getConfig().getSyncAnchor();
 
		checkCancel();
		
		RecoveryReqBean rrb = new RecoveryReqBean();
		// 3 .封装请求URL
		Formatter format = new Formatter();
		String url = format.formatUrl(mInitResposeBean.header.scene,source);
		syncStatus.setUrl(url);
		syncStatus.setAddToServerNums(mInitResposeBean.clientCount);
		
		checkCancel();
		
		rrb.setStrategy(strategy);
		rrb.setCondition(condition);
		rrb.setExcept(except);
		rrb.setAcceptType("text/x-vcard");
		rrb.setPrivateMode(YLClassProxyUtil.SystemManager_isPrivateMode(
				source.getConfig().getContext()) ? "1" : "0");
		String content = format.formatRecoveryReqMsg(rrb);
		return content;
	}
	
	private InputStream getData(SyncSource source,String content) throws Exception{
		InputStream inputstream = null;
		// Proposed local target for the reply, derived from the source name.
		filePath = CDataDefine.getSourceFileAbsPath(
		        source.getConfig().getContext(), source.getName(), "recovery_server");
		long svrStarttime = System.currentTimeMillis();
		// The path returned by downloadFile replaces the proposed one, and that is the file opened
		// below and deleted by release.
		filePath = mHttpTransport.downloadFile(content,
				syncStatus.getUrl(), filePath);
    	downCostTime = System.currentTimeMillis() - svrStarttime;

		checkCancel();
		
		// The stream is returned open; exe closes it through release.
		inputstream = new FileInputStream(new File(filePath));
		return inputstream;
	}
	
   private String prepareMappingData(SyncSource source) throws JSONException {
        checkCancel();

        Formatter format = new Formatter();
        
        // Uses mSyncSource, which prepareData set to the same object exe received.
        String mapping = mSyncSource.getC2SMapping(syncStatus);
        String postInfo = format.formatRecoveryUploadMappingMsg(mapping);
        String url = format.formatUrl(mInitResposeBean.header.scene,source);
        syncStatus.setUrl(url);

        checkCancel();

        return postInfo;
    }
   
   private InputStream sendMappingData(SyncSource source,String content) throws Exception{
       Log.info(TAG, " RecoverCmd exe: sendMessage: " +
               "postInfo:" + "\r\n" + content);
       long mapStime = System.currentTimeMillis();
       // The whole reply is held as a string and wrapped back into a stream, so the parser is fed
       // the same way in both rounds.
       String ret = mHttpTransport.post(content,
               syncStatus.getUrl(), CDataDefine.getInstance().getHostValueFromKey(
                       "sync", CDataDefine.getInstance().getSynchostTypeIndex(),
                       "sync.vendor.example"), "sync");
       mapCostTime = System.currentTimeMillis() - mapStime;

       checkCancel();

       // getBytes uses the platform default charset.
       return new ByteArrayInputStream(ret.getBytes());
   }
	
   private void saveStatus(SyncSource source,int statusCode) {
	   checkCancel();

       syncStatus.setStatusCode(statusCode);
   }
       
   private void release(InputStream inputStream,InputStream mappingInputStream,String filePath){
	   // Each close has its own try, so a failure closing one stream does not skip the other
	   // stream, the file delete or the transport cancel.
	   if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if (null != mappingInputStream) {
			try {
				mappingInputStream.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if (null != filePath && !filePath.equals("")){
			File file = new File(filePath);
			file.delete();
		}
		
		if(mHttpTransport != null){
			mHttpTransport.cancel();
			mHttpTransport = null;
		}   
   }   
}
