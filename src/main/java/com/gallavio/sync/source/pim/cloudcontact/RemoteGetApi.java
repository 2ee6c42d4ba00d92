/*
 * Downloads cloud contacts in steps over HTTP, and each step is picked by a scene code in the URL.
 * Init ("001") fixes the anchor's next value and gets the server's next and status. The paged
 * query ("101") downloads contacts to a file, the results are stored in the "contacts_basic"
 * preferences, and their guids go back as mappings ("102"). getCloudData runs this sequence and
 * then updates the anchor, the timestamp and the downloaded file. Instance fields carry state
 * between calls: clientNext and serverNext from Query feed sendMappinsToServer, filePath names the
 * last download for release, and syncMLAnchor is advanced only while it is still set.
 * QueryContactDetail ("103") runs on its own.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.CloudContactsPre;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.protocol.SyncHeader;
import com.gallavio.common.codec.Contact;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGetApi {

	private static final String TAG = "RemoteGetApi";

	/**
	 * Set by Query from the init result and read when the mapping request is built, so Query must
	 * run first on this instance.
	 */
	private String serverNext;

	private String clientNext;

	/**
	 * Holds the path of the most recent download and is overwritten by each download. release
	 * deletes only this one file.
	 */
	private String filePath = "";

	private Context context;

	/**
	 * Taken in InitQuery and set to null by getCloudData on failure, which tells its finally block
	 * not to advance the anchor.
	 */
	protected SyncMLAnchor syncMLAnchor;

	public RemoteGetApi(Context context) {
		this.context = context;
	}

	public InitResBean InitQuery(SyncSource source) throws SyncException,
			JSONException {

		Formatter formatter = new Formatter();
		String url = formatter.formatHeadUrl("001", source);
		SyncHeader syncHeader = new SyncHeader();

		SyncMLAnchor syncAnchor = (SyncMLAnchor) source.getConfig()
				.getSyncAnchor();
		// Sets next to the current time. Its decimal text becomes both the next value in the init
		// body and the clientNext handed back, so both sides refer to the same value.
		syncAnchor.setNext(System.currentTimeMillis());
		syncHeader.next = "" + syncAnchor.getNext();
		String msg = formatter.formatInit(syncHeader, source);

		String clientNext = syncHeader.next;
		syncMLAnchor = (SyncMLAnchor) source.getConfig().getSyncAnchor();

		InitResBean initRes = new InitResBean();
		HttpTransport httpClient = new HttpTransport(context, RemoteGetApi.class);
		Log.i(TAG, "InitQuery cloudcontact msg is " + msg);
		try {

			String res = httpClient.post(msg, url, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "contacts-server.example"),"sync");
			// An empty response leaves the bean's defaults in place, so status stays "" and Query
			// skips the data request.
			if (!TextUtils.isEmpty(res)) {
				initRes.parse(res);

			}
			initRes.setClientNext(clientNext);
		} catch (Exception e) {
			Log.e(TAG, "query: msg is: " + msg
					+ " error message is: " + e.getMessage(), e);
			// Any failure, parse errors included, comes out as SyncException code 9. The finally
			// block cancels the transport either way.
			throw new SyncException(9, e.getMessage());
		} finally {
			httpClient.cancel();
		}
		return initRes;
	}

	private ArrayList<ContactsBasicBean> BasicQuery(SyncSource source,
			String cursor, String psize, String clientNext, String serverNext)
			throws SyncException, JSONException {
		Formatter formatter = new Formatter();
		String url = formatter.formatHeadUrl("101", source);
		BasicReqBean qBean = new BasicReqBean();
		qBean.setDataType("json");
		qBean.setCursor(cursor);
		qBean.setPsize(psize);
		qBean.setClientNext(clientNext);
		qBean.setServerNext(serverNext);
		String msg = formatter.formatQuest(qBean, source);
		QueryResBean queryRes = new QueryResBean();
		HttpTransport httpHelper = new HttpTransport(context,
				RemoteGetApi.class);
		filePath = CDataDefine.getSourceFileAbsPath(source.getConfig()
				.getContext(), source.getName(), "server");
		try {
			// The target path is built from the source name and "server". downloadFile returns the
			// path it actually used, and that path replaces it.
			filePath = httpHelper.downloadFile(msg, url, filePath);

			// If no path comes back, the method returns the empty list of a fresh QueryResBean.
			if (!TextUtils.isEmpty(filePath)) {
				queryRes.parse(context, filePath);
			}

		} catch (Exception e) {
			Log.e(TAG, "query: msg is: " + msg
					+ " error message is: " + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
		} finally {
			httpHelper.cancel();
		}
		return queryRes.getList();
	}

	public HashMap<String, String> Query(SyncSource source, String cursor,
			String psize) throws SyncException, JSONException {

		HashMap<String, String> guidMap = new HashMap<String, String>();

		QueryResBean queryBean = new QueryResBean();
		try {

			InitResBean initRes = InitQuery(source);
			clientNext = initRes.getClientNext();

			serverNext = initRes.next;
			// Data is fetched only when the init status is exactly "200". Otherwise the returned
			// map is empty.
			if (null != initRes && initRes.status.equals("200")) {
				ArrayList<ContactsBasicBean> queryData = BasicQuery(source, cursor,
						psize, clientNext, serverNext);
				Log.i(TAG, "get CloudContact data the data count is " + queryData.size());
				queryBean.setList(queryData);
				for (int i = 0; i < queryData.size(); i++) {
					// Keys are guids and each value is the placeholder "1", so repeated guids
					// collapse into one entry.
					guidMap.put(queryData.get(i).getGuid(), "1");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "query error:" + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
		}
		CloudContactsPre data = new CloudContactsPre(context,
				"contacts_basic");
		// The stored list is replaced even when nothing was fetched, so a non-200 init leaves
		// "contacts_basic" cleared.
		data.clear();
		data.putAll(queryBean.getList());

		return guidMap;
	}

	public void getCloudData(SyncSource source, String cursor, String psize)
			throws SyncException, JSONException {
		// Stays 0 unless the query and the mapping upload both succeed
		long timeStamp = 0L;
		try {
			HashMap<String, String> gMap = Query(source, cursor, psize);
			sendMappinsToServer(source, gMap);
			timeStamp = System.currentTimeMillis();
		} catch (SyncException se) {
			// Clearing the anchor here stops the finally block from copying next into last and
			// storing the anchor on the source.
			syncMLAnchor = null;
			source.syncFailed();
			Log.e(TAG, "getData SyncException error:" + se.getMessage(), se);
			throw new SyncException(9, se.getMessage());
		} catch (JSONException je) {
			syncMLAnchor = null;
			source.syncFailed();
			Log.e(TAG, "getData JSONException error:" + je.getMessage(), je);
			throw new SyncException(9, je.getMessage());
		}catch(Exception e){
			syncMLAnchor = null;
			source.syncFailed();
			throw new SyncException(9, e.getMessage());
		}
		 finally {

			if (null != syncMLAnchor) {
				// On success, last takes the next value set in InitQuery (next 5000 gives last
				// 5000), and the anchor is saved back to the source.
				syncMLAnchor.setLast(syncMLAnchor.getNext());
				source.setSyncAnchor(syncMLAnchor);
			}
			UserConfigurePreferences preferences = new UserConfigurePreferences(
					context, "userconfig");
			// Written on both paths: the success time, or 0 after a failure.
			preferences.putLong("SYNC_SOURCE_TIMESTAMP-5", timeStamp);

			// release and endSync run whether or not the sync succeeded.
			release();
			source.endSync();
		}
	}

	public Contact QueryContactDetail(String guids) throws SyncException,
			JSONException {
		Formatter formatter = new Formatter();
		String url = formatter.formatHeadUrl("103", context);
		HttpTransport httpHelper = new HttpTransport(context,
				RemoteGetApi.class);
		DetailResBean detailBean = new DetailResBean();
		try {
			JSONObject jsonObj = new JSONObject();
			// All guids go as one string in a single request. The vCard reply is downloaded to a
			// file that the finally block deletes after parsing or on failure.
			jsonObj.put("guids", guids);
			jsonObj.put("datatype", "text/x-vcard");
			String msg = jsonObj.toString();

			filePath = CDataDefine.getSourceFileAbsPath(context, "ccard",
					"server_detail");
			filePath = httpHelper.downloadFile(msg, url, filePath);

			if (!TextUtils.isEmpty(filePath)) {
				detailBean.parse(filePath);
			}

		} catch (Exception e) {
			Log.e(TAG, "QueryContactDetail  error:" + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
		} finally {
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				file.delete();
			}
		}

		return detailBean.getContactDetail();
	}

	public boolean sendMappinsToServer(SyncSource source,
			HashMap<String, String> detailStr) {

		HttpTransport tansport = new HttpTransport(context, RemoteGetApi.class);
		CloudContactsPre configs = new CloudContactsPre(source.getConfig()
				.getContext(), "contacts_basic");
		Formatter formatter = new Formatter();
		String url = formatter.formatHeadUrl("102", source);
		// CloudContactsPre builds the mappings text from the guid map. clientNext and serverNext
		// must already be set by Query.
		String mappins = configs.getMappins(detailStr);
		String msg = formatter.formatMappingQuest(clientNext, serverNext,
				mappins);
		try {
			String result = tansport.post(msg, url, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "contacts-server.example"),"sync");

			// The marker strings are removed so that the remaining text parses as one JSON object.
			result = result.replaceAll("APPEND_SPLITER_START_SYMBOL", "")
					.replaceAll("APPEND_SPLITER_END_SYMBOL", "");
			JSONObject jsonParser = new JSONObject(result);
			String resCode = jsonParser.getString("status");

			// A non-200 status is logged, and the SyncException thrown here is caught below and
			// rethrown as a new one with code 9. The method returns true only on success; every
			// other outcome throws.
			if (TextUtils.isEmpty(resCode) || !resCode.equals("200")) {

				Log.e(TAG, "sendMappinsToServer  error: the send msg is " + msg
						+ " the resut is " + resCode);
				throw new SyncException(9,
						"send mapping error");
			}

			return true;
		} catch (Exception e) {
			Log.e(TAG, "sendMappinsToServer  error:" + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
		}

	}

	public void release() {
		// Deletes only the file that filePath names now; earlier paths already overwritten in the
		// field are left alone.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			file.delete();
		}
	}

}
