/*
 * Downloads a cloud contact list from a sync server over HTTP and reports back to the server which
 * contacts it received. getCloudData drives the flow. Query first runs an init request ("001")
 * that stamps the sync anchor's next value. When the init status is "200", it runs a basic query
 * ("101") whose response is downloaded to a file and parsed, and the resulting GUIDs are saved
 * into "contacts_basic" preferences and posted back as mappings ("102"). The fields clientNext and
 * serverNext carry init values from Query into sendMappinsToServer, so both must run in that order
 * on one instance. QueryContactDetail fetches a single contact as a vCard ("103").
 */
package com.gallavio.android.source.pim.cloudcontact;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.sync.bean.InitRequestBean;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.CloudContactsPre;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.android.App;
import com.gallavio.android.source.pim.contact.Contact;
import com.gallavio.client.source.AppSyncSource;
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
	 * Path of the most recently downloaded response file; each download overwrites it, so release
	 * deletes only the latest one.
	 */
	private String filePath = "";
	private Context context;
	/**
	 * Set by Query from the init response and read by sendMappinsToServer; null until Query has
	 * run.
	 */
	private String clientNext;
	private String serverNext;
	/**
	 * Anchor captured by InitQuery; getCloudData nulls it on failure so its finally block does not
	 * promote next to last.
	 */
	protected SyncMLAnchor syncMLAnchor;
	
	public RemoteGetApi(Context context) {
		this.context = context;
	}

	/**
	 * Sends the init request and returns the server's init response.
	 */
	public InitResBean InitQuery(SyncSource syncSource) throws SyncException, JSONException {
		Formatter format = new Formatter();
		String url = format.formatHeadUrl("001", syncSource);
		InitRequestBean iniRequstBean = new InitRequestBean();
		SyncMLAnchor anchor = (SyncMLAnchor) syncSource.getConfig().getSyncAnchor();
		// Next is the current time in milliseconds and is sent as its decimal string, e.g. 1234
		// becomes "1234".
		anchor.setNext(System.currentTimeMillis());
		iniRequstBean.next = "" + anchor.getNext();
		String msg = format.formatInit(iniRequstBean, syncSource);
        //request init
		String clientNext = iniRequstBean.next;
		// Kept in the field so getCloudData can commit next to last after a successful run.
		syncMLAnchor = (SyncMLAnchor) syncSource.getConfig().getSyncAnchor();
		InitResBean initResBean = new InitResBean();
		HttpTransport httpTransport = new HttpTransport(context, RemoteGetApi.class);
		Log.i(TAG, "InitQuery cloudcontact msg is "+msg+"  url is "+url);
		try {
		    String ret = httpTransport.post(msg, url, CDataDefine.getInstance().getHostValueFromKey("sync", 
                    CDataDefine.getInstance().getSynchostTypeIndex(),"sync.cloud.example"), "sync");
			// An empty body skips parsing; the bean is still returned with clientNext set.
			if (!TextUtils.isEmpty(ret)) {
                initResBean.parse(ret);
			}
			initResBean.setClientNext(clientNext);
		} catch (Exception e) {
            Log.e(TAG, "query: msg is: " + msg + " url is : " + url + " error message is: " + e.getMessage(), e);
			// Any transport or parse failure is rethrown as SyncException with code 9, the code
			// used throughout this class.
			throw new SyncException(9, e.getMessage());
		} finally {
			// The transport is cancelled on success and on failure alike.
			httpTransport.cancel();
		}
		return initResBean;
	}

	/**
	 * basic query: downloads the basic contact list for the given range
	 */
	private ArrayList<ContactsBasicBean> BasicQuery(SyncSource syncSource, String startRange, String endRange, String clientNext, String serverNext) throws SyncException, JSONException {
		Formatter format = new Formatter();
		String url = format.formatHeadUrl("101", syncSource);
		BasicReqBean Bean = new BasicReqBean();
		Bean.setDataType("json");
		Bean.setCursor(startRange);
		// The end range is passed as the page size, while the start range is the cursor.
		Bean.setPsize(endRange);
		Bean.setClientNext(clientNext);
		Bean.setServerNext(serverNext);
		String msg = format.formatQuest(Bean, syncSource);
		QueryResBean queryResBean = new QueryResBean();
		HttpTransport httpTransport = new HttpTransport(context, RemoteGetApi.class);
		// Target path built from the source name and "server"; downloadFile returns the path
		// actually written, which replaces it.
		filePath = CDataDefine.getSourceFileAbsPath(syncSource.getConfig().getContext(), syncSource.getName(), "server");
		try {
			filePath = httpTransport.downloadFile(msg, url, filePath);
			// Parsing reads the downloaded file, so an empty returned path leaves the bean's list
			// as it was constructed.
			if (!TextUtils.isEmpty(filePath)) {
				queryResBean.parse(context, filePath);
			}
		} catch (Exception e) {
            Log.e(TAG, "query: msg is: " + msg + " url is : " + url + " error message is: " + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
		} finally {
			httpTransport.cancel();
		}
		return queryResBean.getList();
	}
	
	/**
	 * query server data
	 * @return hash map, <guid, "1">
	 */
	public HashMap<String, String> Query(SyncSource syncSource, String startRange, String endRange) throws SyncException, JSONException  {
		HashMap<String, String> guidhHashMap = new HashMap<String, String>();
		QueryResBean queryResBean = new QueryResBean();
		try {
			// Init always precedes the basic query, so the next values sent in the basic and
			// mapping requests come from this same session.
			InitResBean initResBean = InitQuery(syncSource);
			clientNext = initResBean.getClientNext();
			serverNext = initResBean.next;
			// Only status "200" leads to a download; otherwise an empty map is returned and the
			// preferences below receive the bean's initial list.
			if (initResBean != null && initResBean.status.equals("200")) {
			    ArrayList<ContactsBasicBean> basicBeanArrayList = BasicQuery(syncSource, startRange, endRange, clientNext, serverNext);
			    Log.i(TAG, "get CloudContact data the data count is "+basicBeanArrayList.size());
			    queryResBean.setList(basicBeanArrayList);
			    for (int i = 0; i < basicBeanArrayList.size(); i++) {
			    	// The value is always "1", so the map acts as a set of GUIDs; duplicate GUIDs
			    	// collapse into one entry.
			    	guidhHashMap.put(basicBeanArrayList.get(i).getGuid(), "1");
				}
			}
		} catch (Exception e) {
        	Log.e(TAG, "query error:" + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
		}
		// The basic list is persisted here, before sendMappinsToServer reads mappings back from
		// the same "contacts_basic" preferences.
		CloudContactsPre cloud = new CloudContactsPre(context, "contacts_basic");
		cloud.putAll(queryResBean.getList());
		return guidhHashMap;
	}   
	
    /**
     * Get the data from server by http and send the mappings back.
     * When getCloudData is completed, the downloaded data file is removed.
     */
	public void getCloudData(SyncSource syncSource, String startRange, String endRange) throws SyncException, JSONException {
        long endTime = 0;
		try {
			HashMap<String, String> guidhHashMap = Query(syncSource, startRange, endRange);
			sendMappinsToServer(syncSource, guidhHashMap);
			// endTime stays 0 when any step fails, so the timestamp written in finally is then 0.
			endTime = System.currentTimeMillis();
		} catch (SyncException e) {
		    // Clearing the anchor keeps the finally block from recording this run's next as last.
		    syncMLAnchor = null;
		    syncSource.syncFailed();
        	Log.e(TAG, "getData SyncException error:" + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
        } catch (JSONException e) {
        	syncMLAnchor = null;
			syncSource.syncFailed();
			Log.e(TAG, "getData JSONException error:" + e.getMessage(), e);
			throw new SyncException(9, e.getMessage());
        } catch (Exception e) {
			syncMLAnchor = null;
			syncSource.syncFailed();
            throw new SyncException(9, e.getMessage());
        } finally {
			// On success last is advanced to the next stamped by InitQuery, e.g. next 5000 makes
			// last 5000, and the anchor is saved back to the source.
			if (syncMLAnchor != null) {
				syncMLAnchor.setLast(syncMLAnchor.getNext());
				syncSource.setSyncAnchor(syncMLAnchor);
			}
			 // Written on every run, successful or not, with endTime as set above.
			 new UserConfigurePreferences(context, "userconfig")
             .putLong("SYNC_SOURCE_TIMESTAMP-5", endTime);
			 //sync contact finished, delete file
			release();
			syncSource.endSync();
		}
    }
    
	/**
	 * Posts the guid with datatype "text/x-vcard" to endpoint "103" and downloads the reply to a
	 * "server_detail" file. It parses that file and deletes it in finally whether or not parsing
	 * succeeded, then returns whatever contact DetailResBean holds.
	 */
	public Contact QueryContactDetail(String guid) throws SyncException, JSONException  {
		Formatter format = new Formatter();
    	String url = format.formatHeadUrl("103", context);
		HttpTransport httpTransport = new HttpTransport(context, RemoteGetApi.class);
		DetailResBean detailResBean = new DetailResBean();
		JSONObject jsonObjectId = null;
		try {
			jsonObjectId = new JSONObject();
			jsonObjectId.put("guids", guid);
			jsonObjectId.put("datatype", "text/x-vcard");
			// Overwrites the shared filePath, so a later release targets this detail file.
			filePath = CDataDefine.getSourceFileAbsPath(context, "ccard", "server_detail");
			filePath = httpTransport.downloadFile(jsonObjectId.toString(), url, filePath);
			if (!TextUtils.isEmpty(filePath)) {
				detailResBean.parse(filePath);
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
		Contact contactDetail = detailResBean.getContactDetail();
		return contactDetail;
	}   
    
	/**
	 * With a controller present, runs a fresh init through a new instance; sync type "204" sets
	 * the source to mode 204 and starts a single sync of "ccard". The returned list is empty in
	 * every path.
	 */
	public ArrayList<String> getMoreCloudContactsIds(HomeSyncController mHomeSyncController, Context context, String source) throws SyncException, JSONException {
		ArrayList<String> localIds = new ArrayList<String>();
		if (mHomeSyncController != null) {
			AppSyncSource ass = App.getInstance().getAppInitializer(context).getAppSyncSourceManager().getSource("cloudcontact");
			final SyncSource syncSource = ass.getSyncSource();
			RemoteGetApi api = new RemoteGetApi(context);
			//request init for more data
			try {
				InitResBean in = api.InitQuery(syncSource);
				if (in != null && in.syncType.equals("204")) {
					syncSource.getConfig().setSyncMode(204);
					mHomeSyncController.onSingleSync(context, "ccard", false);
				}
			} catch (SyncException e) {
				Log.e(TAG, "getMoreCloudContactsIds  SyncException error:" + e.getMessage(), e);
				throw new SyncException(9, e.getMessage());
			} catch (JSONException e) {
				Log.e(TAG, "getMoreCloudContactsIds  JSONException error:" + e.getMessage(), e);
				throw new SyncException(9, e.getMessage());
			}
		}
		return localIds;	
	}
	public boolean sendMappinsToServer(SyncSource syncSource, HashMap<String, String> guidhHashMap) {
		HttpTransport httpTransport = new HttpTransport(context, RemoteGetApi.class);
		CloudContactsPre cloudPre = new CloudContactsPre(syncSource.getConfig().getContext(), "contacts_basic");
        Formatter format = new Formatter();
		String url = format.formatHeadUrl("102", syncSource);
    	// The mapping message combines clientNext and serverNext left by Query with mappings
    	// looked up from the GUID map.
    	String msg = format.formatMappingQuest(clientNext, serverNext, cloudPre.getMappins(guidhHashMap));
    	//send mapping_sync_tags
    	try {
    		String status = httpTransport.post(msg, url, CDataDefine.getInstance().getHostValueFromKey("sync", 
                    CDataDefine.getInstance().getSynchostTypeIndex(),"sync.cloud.example"), "sync");
			// The literal marker strings are stripped before JSON parsing; replaceAll treats them
			// as regular expressions, but they contain no special characters.
			status = status.replaceAll("APPEND_SPLITER_START_SYMBOL", "");
			status = status.replaceAll("APPEND_SPLITER_END_SYMBOL", "");
    		JSONObject jo = new JSONObject(status);
    		String restult =  jo.getString("status");
    		// Any status other than "200" is logged and rethrown as code 9 through the catch
    		// below; a missing status key fails inside getString and ends up there too.
    		if (TextUtils.isEmpty(restult) || !restult.equals("200")) {
    	          Log.e(TAG, "sendMappinsToServer  error: the send msg is "+ msg+" the resut is "+ restult);
    			throw new SyncException(9, "send mapping error");
    		}
		} catch (Exception e) {
            Log.e(TAG, "sendMappinsToServer  error:" + e.getMessage(), e);
            throw new SyncException(9, e.getMessage());
		}
		return true;
	}
	
	/**
	 * Deletes the downloaded data file.
	 */
	public void release() {
		// An empty path means nothing was downloaded, so there is no file to remove.
		if (!TextUtils.isEmpty(filePath)) {
			 File file = new File(filePath); 
			 file.delete();
		}
	}
}
