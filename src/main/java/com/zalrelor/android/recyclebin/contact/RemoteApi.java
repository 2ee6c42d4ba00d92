/*
 * Gives the recycle-bin screens one call per query or recovery type. Each public query method
 * picks a strategy code and hands off to query, which posts a JSON body to a scene-402 URL and
 * parses the reply into DataItem rows. Each recovery method hands off to recovery, which builds an
 * init bean and runs a RecoverCmd. The newest HttpTransport is kept in a field so cancel can abort
 * a request in progress.
 */
package com.zalrelor.android.recyclebin.contact;

import android.content.Context;

import com.android.a.a.a.c;
import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.sync.DataChangeWraper;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.SyncParams;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;

/**
 * 通讯录回收站的服务器接口：查询回收站数据、恢复数据
 */
public class RemoteApi{

	private static final String TAG = "RemoteApi";

	private Context context;
	/**
	 * Replaced on every query and recovery call, so cancel reaches only the most recent one.
	 */
	private HttpTransport httpTransport;
	
	public RemoteApi(Context context) {
		this.context = context;
	}   
	
	public List<DataItem> queryByNormal(String source , String rangeTime) throws SyncException, JSONException{
		return query(source, rangeTime, RecProtocal.TAG_020101, RecProtocal.TAG_NORMAL);
	}

	public List<DataItem> queryByTel(String source, String rangeTime , String tel) throws SyncException, JSONException{
		return query(source, rangeTime, RecProtocal.TAG_020102, tel);
	}
	
	public List<DataItem> queryByName(String source, String rangeTime , String name) throws SyncException, JSONException{
		return query(source, rangeTime, RecProtocal.TAG_020103, name);
	}
	
	public List<DataItem> queryByNameOrTel(String source, String rangeTime , String condition) throws SyncException, JSONException{
		return query(source, rangeTime, RecProtocal.TAG_020104, condition);
	}
	
	public void recoveryByGuid(String source, String guid) throws JSONException, SyncException, IOException{
		// recoveryByGuid sends the guid as the condition with an empty except; recoveryAll sends
		// the literal condition all.
		recovery(source, RecProtocal.TAG_020202, guid,"");
	}
	
	public void recoveryByTimeStamp(String source, String timeStamp, String except) throws JSONException, SyncException, IOException{
		recovery(source, RecProtocal.TAG_020203, timeStamp,except);
	}
	
	public void recoveryAll(String source) throws JSONException, SyncException, IOException{
		recovery(source, RecProtocal.TAG_020201, "all","");
	}
	
	public void cancel() {
		if(httpTransport != null) {
			httpTransport.cancel();
		}
		
	}
	private List<DataItem> query(String source, String rangeTime, String method, String except) throws SyncException, JSONException{
		AppSyncSource mAppSource = AndroidAppSyncSourceManager.getInstance(SyncApplication.getContext()).getSource(source);
        QueryReqBean bean = new QueryReqBean();
		Formatter formatter = new Formatter();
		bean.setRange(rangeTime);
		bean.setStrategy(method);
		// The last argument, named except here, is sent as the condition: normal for the plain
		// listing, otherwise the telephone, name or search text.
		bean.setCondition(except);
		bean.setPrivateMode(YLClassProxyUtil.SystemManager_isPrivateMode(context)?"1":"0");
		bean.setLuid(getLuid(mAppSource.getSyncSource()));//luid列表，用半角的逗号隔开
		String msg = formatter.formatQueryReqMsg(bean);
		String url = formatter.formatUrl("402", mAppSource.getSyncSource());
		httpTransport = new HttpTransport(context, RemoteApi.class);
		String result;
		try {
			Log.info(TAG, "msg: " + msg + " url: " + stripQuery(url));
			result = httpTransport.post(msg, url, CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),"sync.example"),"sync");
		} catch (Exception e) {
			Log.error(TAG, "query: msg is: " + msg + " url is : " + stripQuery(url) + " error message is: " + e.getMessage() , e);
			// Any transport failure becomes a SyncException with code 9; the request body is
			// logged, but the URL's query string is not.
			throw new SyncException(9, e.getMessage());
		} finally {
			//释放连接
			httpTransport.cancel();
		}
		QueryResBean res = new QueryResBean();
		// A reply missing a header or body field throws JSONException; a reply with no data rows
		// returns null.
		res.parse(result);
		return res.getDataItem();
	}
	
	private void recovery(String source, String strategy, String condition, String except) throws JSONException, SyncException, IOException{
		httpTransport = new HttpTransport(context, RemoteApi.class);
		InitResponseBean mInitResposeBean = new InitResponseBean();
		mInitResposeBean.addToServerNums = 0;
		// receiverNums and addToServerNums reach the SlowSyncReport through
		// RecoverCmd.prepareData.
		mInitResposeBean.receiverNums = 100;
		// getHeader sets sence to 402, but RecoverCmd overwrites it with 502 and then 503 before
		// each use.
		mInitResposeBean.header = getHeader(source);
		mInitResposeBean.sessionInfo.scene = "502";
		RecoverCmd cmd = new RecoverCmd(httpTransport, mInitResposeBean);
        AppSyncSource appSource = AndroidAppSyncSourceManager.getInstance(SyncApplication.getContext()).getSource(source);
		// Blocks until both recovery exchanges finish, and passes any failure on as a
		// SyncException.
		cmd.exe(appSource.getSyncSource(),strategy,condition,except);
		
	}

	private SyncParams getHeader(String sourceName){
		SyncParams header = new SyncParams();
		header.uid = c.a().a(context, "serverId","");
		header.sid = c.a().a(context, "sessionId","");
		header.appVersion = ApkInfoUtil.getAppVersion(context);
		header.devid = "fac-"+ DeviceInfoUtil.getDeviceId(context);
		header.source = sourceName;
		header.src = sourceName;
		header.sence = "402";
		header.timeStamp = System.currentTimeMillis();
		header.contentType = "1";
		return header;
	}

	//获取已删除联系人的luid，用逗号隔开
	private String getLuid(SyncSource source) {
		DataChangeWraper date = new DataChangeWraper();
		// Change detection runs on the contacts source whatever source is passed, while the
		// deleted items are read from the passed source.
		AppSyncSource mSource = AndroidAppSyncSourceManager.getInstance(context).getSource("contacts");
		boolean isChange=date.isChanged(mSource, true);
		StringBuffer luids = new StringBuffer();
		if(isChange){
	        //获得删除的联系人
			Enumeration deleteItems = date.getDelItems(source);
			if(deleteItems!=null){
		        while(deleteItems.hasMoreElements()){
		        	String luid = (String) deleteItems.nextElement();
		        	// A comma goes before every luid but the first: deleted luids 3 and 7 give
		        	// 3,7, and no change or no deletions give an empty string.
		        	if(!"".equals(luids.toString()))
		        		luids.append(",");
		        	luids = luids.append(luid);
		        }
			}
		}
		return luids.toString();
	}

	// 日志中不输出url参数（含会话id）
	private static String stripQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}
}
