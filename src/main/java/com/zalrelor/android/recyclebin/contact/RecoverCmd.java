/*
 * Runs one contact recovery as two server exchanges. exe builds a report and a recovery body,
 * downloads the server reply to a file, and feeds it to the response parser under scene 502. It
 * then collects the client-to-server mapping and, if there is any, posts it and parses that reply
 * under scene 503. Both replies call back into this object as the ResponseCallback. Then the
 * finally block closes the streams, deletes the downloaded file, cancels the transport and records
 * timing on the report.
 */
package com.zalrelor.android.recyclebin.contact;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.zalrelor.android.sync.protocol.ResponseCallback;
import com.zalrelor.android.sync.business.AbsCmd;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 恢复client
 *
 */
public class RecoverCmd extends AbsCmd implements ResponseCallback {
	private static final String TAG = "RecoverCmd";
	private  String filePath;
	private long downCostTime;
	private long mapCostTime;
	/**
	 * The transport is cancelled and set to null when exe finishes, so each instance serves a
	 * single exe call.
	 */
	public RecoverCmd(HttpTransport httpTransport, InitResponseBean bean) {
		super(httpTransport, bean, null);
	}

	/**
	 * 执行恢复：先下载服务端数据，再上传客户端guid mapping
	 *
	 * @param source
	 * @param strategy
	 * @param condition
	 * @param except
	 * @return
	 * @throws SyncException
	 */
	public Object exe(SyncSource source, String strategy, String condition, String except) throws SyncException {
		Log.info(TAG, "RecoverCmd exe in , sourceName is: " + source.getName());
		InputStream dataStream = null;
		InputStream mappingStream = null;
		try {
			// 构造请求数据
			mInitResposeBean.header.sence = "502";
			// prepareData must run first: it creates the report, stores the source in mSyncSource
			// and puts on the report the URL that getData posts to.
			String body = prepareData(source, strategy, condition, except);
			// 建立上下行通道
			dataStream = getData(source, body);
			// 处理响应数据
			ResponseParser parser = ResponseParser.forStatus(syncStatus);
			parser.parse(mInitResposeBean.header.sence, dataStream, this);
			checkStatus();

			// 读取本地数据发送给服务端
			mInitResposeBean.header.sence = "503";
			body = prepareMappingData(source);
			// An empty mapping body skips the upload. It also skips the success status and the
			// mapping reset, which run only inside this branch.
			if(body!= null && !body.equals("")){
				mappingStream = sendMappingData(source, body);
				// 处理响应数据
				ResponseParser.forStatus(syncStatus).parse(mInitResposeBean.header.sence, mappingStream, this);
				checkStatus();
				checkCancel();
				saveStatus(source, SyncListener.SUCCESS);
				syncStatus.setMessage("success");
				if(source instanceof ContactSyncSource){
					((ContactSyncSource) source).resetC2SMapping(syncStatus);
				}
			}
			// dataCount must be numeric. Otherwise Integer.valueOf throws NumberFormatException,
			// and the Throwable branch turns it into a GENERIC_ERROR failure.
			if (dataCount != null && !dataCount.equals("")) {
				UserConfigurePreferences pref = new UserConfigurePreferences(
						source.getConfig().getContext(),
						"userconfig");
				pref.putInt("serverDataNum",
						Integer.valueOf(dataCount));
			}
		} catch (SyncException se) {
			Log.error(TAG, "exe the source error :", se);
			syncMLAnchor = null;
			saveStatus(source, se.getCode());
			syncStatus.setMessage(se.getMessage());
			source.setServerItemsNumber(syncStatus.getAddNums()
					+ syncStatus.getUpdateNums());
			source.syncFailed();
			throw se;
		} catch (Throwable t) {
			Log.error(TAG, "exe the source error :", t);
			syncMLAnchor = null;
			saveStatus(source, SyncListener.GENERIC_ERROR);
			syncStatus.setMessage(t.getMessage());
			source.setServerItemsNumber(syncStatus.getAddNums()
					+ syncStatus.getUpdateNums());
			source.syncFailed();
			throw new SyncException(SyncListener.GENERIC_ERROR, t.getMessage());
		} finally {
			// Runs after either catch branch as well, so the server item count is set again and
			// cleanup happens before the exception leaves.
			if (source != null && syncStatus != null) {
				source.setServerItemsNumber(syncStatus.getAddNums()
						+ syncStatus.getUpdateNums());
			}
			release(dataStream, mappingStream, filePath);
			syncStatus.setEndTime(System.currentTimeMillis());
			// Total server time is download time plus upload time; when the upload is skipped,
			// mapCostTime keeps its previous value, which is 0 for a fresh instance.
			syncStatus.setServerCostTime(mapCostTime + downCostTime);
			source.endSync();

		}

		return null;
	}

	/**
	 * 构造恢复请求数据
	 * @param source
	 * @param strategy
	 * @param condition
	 * @param except
	 * @return
	 * @throws SyncException
	 * @throws IOException
	 * @throws JSONException
	 */
	private String prepareData(SyncSource source, String strategy, String condition, String except)
			throws SyncException, IOException, JSONException {
		long beginTime =System.currentTimeMillis();
		// A new report replaces any previous one, so every status, URL and count set later belongs
		// to this run.
		syncStatus = new SlowSyncReport();
		mSyncSource = source;
		syncStatus.setSence(mInitResposeBean.header.sence);
		syncStatus.setLocUri(source.getName());
		syncStatus.setRemoteUri(source.getSourceUri());
		syncStatus.setStartTime(beginTime);
		syncStatus.setReceiverNums(mInitResposeBean.receiverNums);
		syncMLAnchor =  (SyncMLAnchor)source.getConfig().getSyncAnchor();

		checkCancel();
		// 构造url
		Formatter formatter = new Formatter();
		String url = formatter.formatUrl(mInitResposeBean.header.sence, source);
		syncStatus.setUrl(url);
		syncStatus.setAddToServerNums(mInitResposeBean.addToServerNums);

		checkCancel();
		// 构造请求数据
		RecoveryReqBean bean = new RecoveryReqBean();
		bean.setStrategy(strategy);
		bean.setCondition(condition);
		bean.setExcept(except);
		bean.setAcceptType("text/x-vcard");
		bean.setPrivateMode(YLClassProxyUtil.SystemManager_isPrivateMode(source.getConfig().getContext())?"1":"0");
		return formatter.formatRecoveryReqMsg(bean);
	}

	private InputStream getData(SyncSource source, String body) throws Exception {
		//下载文件存放绝对路径
		filePath = CDataDefine.getSourceFileAbsPath(source.getConfig().getContext(), source.getName(), "recovery_server");
		long start = System.currentTimeMillis();
		// The transport returns the path it actually used, which replaces the computed one, so
		// release deletes the right file.
		filePath = mHttpTransport.downloadFile(body, syncStatus.getUrl(), filePath);
		downCostTime = System.currentTimeMillis()-start;
		checkCancel();
		return new FileInputStream(new File(filePath));
	}
	private String prepareMappingData(SyncSource source )
			throws JSONException {
		checkCancel();
		// 构造请求数据
		Formatter formatter = new Formatter();
		// Reads the mapping from mSyncSource, set in prepareData, not from the source argument.
		// The rebuilt URL carries the current scene and replaces the download URL on the report.
		String mapping = formatter.formatRecoveryUploadMappingMsg(mSyncSource.getC2SMapping(syncStatus));
		String url = formatter.formatUrl(mInitResposeBean.header.sence, source);
		syncStatus.setUrl(url);
		checkCancel();
		return mapping;
	}

	/**
	 * 发送客户端guid
	 * @param source
	 * @param body
	 * @throws Exception
	 */
	private InputStream sendMappingData(SyncSource source,String body)
			throws Exception {

		Log.info(TAG, " RecoverCmd exe: sendMessage: url:\r\n"
				+ stripQuery(syncStatus.getUrl())+" \r\npostInfo:\r\n"+body);
		long start = System.currentTimeMillis();
		String result = mHttpTransport.post(
				body,
				syncStatus.getUrl(), CDataDefine.getInstance().getHostValueFromKey("sync",CDataDefine.getInstance().getSynchostTypeIndex(),"sync.example"),"sync");
		mapCostTime = System.currentTimeMillis()-start;
		checkCancel();
		// The reply string is turned back into a stream so the same parser call used for the
		// download can read it; getBytes uses the platform default charset.
		InputStream is = new ByteArrayInputStream(result.getBytes());
		return
		is;
	}

	/**
	 * 保存本次的恢复记录
	 * 
	 * @param source
	 * @param exMge
	 */
	private void saveStatus(SyncSource source, int exMge) {
		syncStatus.setStatusCode(exMge);
		checkCancel();
	}

	/**
	 * The filePath parameter shadows the field. Each close is guarded on its own, so a failure
	 * closing one stream still lets the other close and the file be deleted.
	 */
	private void release(InputStream dataStream, InputStream mappingStream, String filePath) {
		if (dataStream != null) {
			try {
				dataStream.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if (mappingStream != null) {
			try {
				mappingStream.close();
			} catch (IOException e) {
				Log.error(TAG, "IOException: ", e);
			}
		}
		if (filePath !=null && !filePath.equals("")) {
			File file = new File(filePath);
			file.delete();
		}
		if (mHttpTransport != null) {
			mHttpTransport.cancel();
			mHttpTransport = null;
		}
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
