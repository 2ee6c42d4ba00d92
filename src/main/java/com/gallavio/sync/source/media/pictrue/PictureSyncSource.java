/*
 * Uploads gallery images to cloud storage as a sync source, in sync modes 201 and 203. beginSync
 * narrows the item list to images whose name-and-size fingerprint is not yet stored in the
 * PictureTracker mapping. getItemContent then uploads each image through AutoUploadProcess, posts
 * progress events and returns the image serialized as XML. Retryable upload failures are gathered
 * in retrykeys and removed from the mapping by endSync or syncFailed, so the next sync offers
 * those images again. beginSync must run before getItemContent, because endSync and syncFailed
 * drop the upload process.
 */
package com.gallavio.sync.source.media.pictrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.netdisk.model.AutoUploadProcess;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.media.MediaSyncSource;
import com.gallavio.sync.source.media.PicturesContentProvider;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PictureSyncSource extends MediaSyncSource {
	private static final String TAG = "PictureSyncSource";
	
	protected PhotoManager pm = null;
	private static final String API_PATH = "/apps/ExampleCloud/";
	private AutoUploadProcess mAutoUploadProcess;
	private Configuration mConfiguration;
	/**
	 * Same object as the base tracker, cast so this class can read and write its
	 * mMappingsPreferences.
	 */
	private PictureTracker pictureTracker;
	private long size = 0;
	/**
	 * Progress state for getItemContent: picCount is the divisor, set in beginSync, and
	 * currentPicNum counts successful uploads from 1; endSync and syncFailed reset it.
	 */
	private int picCount = 0;
	private int currentPicNum = 1;
	private int cureentProgress = 0;
	private boolean flag = false;
	/**
	 * Keys whose upload failed in a retryable way; they are removed from the tracker mapping when
	 * the sync ends.
	 */
	List<String> retrykeys = new ArrayList<>();
	UserConfigurePreferences userConfigure;

	public PictureSyncSource(SourceConfig config, ChangesTracker tracker,
			Context context, Configuration configuration,
			AppSyncSource parent, PhotoManager photoManager) {
		super(config, tracker, context, parent,configuration);
		this.pm = photoManager;
		// The tracker passed in must be a PictureTracker, or this cast throws ClassCastException.
		pictureTracker = (PictureTracker) tracker;
		mConfiguration = configuration;
		 userConfigure = new UserConfigurePreferences(context, "userconfig");
	}

	/**
	 * Called when starting a sync with the currently set mode and if it is a
	 * resume or not
	 * 
	 * @param resume
	 */
	public void beginSync(int syncMode, boolean resume) throws SyncException {
		super.beginSync(syncMode, resume);
		retrykeys.clear();
		// Read before the item list is narrowed below, so the progress divisor is the count from
		// getClientItemsNumber rather than clientAddItemsNumber.
		picCount = getClientItemsNumber();
		Log.info(TAG,"picCount is "+picCount);
		// A new upload process is made for each sync, because endSync and syncFailed set it to
		// null.
		mAutoUploadProcess = new AutoUploadProcess(context);
		// For other modes the method returns after the base class setup and the item list is left
		// as the base class built it.
		if (syncMode == 201 || syncMode == 203) { 
			size = 0;
			flag = true;

			// Collect the fingerprints of the items that are not in the tracker mapping yet
			Hashtable fps = new Hashtable();
			Hashtable trackerItems = new Hashtable();
			// First pass maps fingerprint to key; if two images share a title and size, the later
			// key replaces the earlier one, so only one of them is kept.
			Enumeration itemsEnum = getAllItemsKeys();
			while (itemsEnum.hasMoreElements()) {
				String key = (String) itemsEnum.nextElement();
				SyncItem item = new SyncItem(key);
				String fingerprint = pictureTracker.computeFingerprint(item);
				fps.put(fingerprint, item.getKey());
			}

			// Mapping values are fingerprints of images already uploaded; any fingerprint found
			// among them is dropped, so matching is by content and not by media id.
			LinkedHashMap<String,?> trackMap = (LinkedHashMap<String,?>) pictureTracker.mMappingsPreferences.getAll();
			Set<String> s = trackMap.keySet();
			for (String k : s) {
				String mappingFing = (String) trackMap.get(k);
				if (fps != null && fps.containsKey(mappingFing)) {
					fps.remove(mappingFing);
				}
			}
			
			// Invert what is left into key to fingerprint. Example: keys 5 and 7 give "a100" and
			// "b200"; if the mapping holds "a100", only key 7 remains and clientAddItemsNumber is
			// 1.
			Set<Map.Entry<String,String>> mFpsSet = fps.entrySet();
			for (Map.Entry<String,String> entry : mFpsSet) {
				trackerItems.put(entry.getValue(), entry.getKey());
			}
			allItems = trackerItems.keys();
			clientAddItemsNumber = trackerItems.size();
		} else {
			return;
		}

	}

	public long getSize() {
		return size;
	}

	protected Uri getProviderUri() {
		return PicturesContentProvider.MEDIA_PROVIDER_EXT_URI;
	}

	protected String getIDColumnName() {
		return MediaStore.Images.Media._ID;
	}

	protected String getNameColumnName() {
		return MediaStore.Images.Media.DISPLAY_NAME;
	}

	protected String getSizeColumnName() {
		return MediaStore.Images.Media.SIZE;
	}

	protected String getDateAddedColumnName() {
		return MediaStore.Images.Media.DATE_ADDED;
	}

	protected String getMIMETYPE() {
		return MediaStore.Images.Media.MIME_TYPE;
	}

	/**
	 * Get the full content of item identified by syncItem.getKey
	 * 
	 * @param syncItem
	 *            the SyncItem to be read
	 */
	protected SyncItem getItemContent(SyncItem syncItem) throws SyncException {	
		//如果上传照片采取的是wifi上传，则来自wifi网络
		if(appSource.getConfig().getAutoSyncInWifiEnabled() && !NetworkInfoUtil.isWiFiConnected(context)){
			// With Wi-Fi-only upload on and no Wi-Fi, only automatic triggers are refused with
			// code 605; a sync the user starts goes on over the current network.
			if(appSource.getConfig().getAutoSyncEnabled()){
				String tiggerType = appSource.getSyncSource().getSyncEvent().triggerType ;
				if("trigger_push".equals(tiggerType) || "trigger_data_change".equals(tiggerType) || "trigger_net_changed".equals(tiggerType) || "trigger_timer".equals(tiggerType)){
					Log.error(TAG, "sync settings is not support, NetType: "
							+ NetworkInfoUtil.getNetTypeName(context) + " TriggerType: " + appSource.getSyncSource().getSyncEvent().triggerType);
					throw new SyncException(605,"sync settings is not support");
				}
			}
		}
		// Copy of the incoming item; the content is filled in later by setSyncItemContent on every
		// path that does not throw.
		SyncItem item = new SyncItem(syncItem);
		Photo photo = null;
		int result;
		try {
			// Any failure while loading or uploading, including a null photo, becomes
			// SyncException 400.
			photo = pm.load(syncItem.getKey());
			result = mAutoUploadProcess.uploadFiles(photo.getPath());
		} catch (Throwable e) {
			Log.error(TAG, "Cannot get photo content for " + syncItem.getKey(),
					e);
			throw new SyncException(400,
					"Cannot get photo content");
		}
		// Results 0 and 31061 count as uploaded. Results -4, -5, -1, 31062 and 31023 still return
		// content but are marked for retry. -6 throws with code 5, and any other result throws
		// with the result as its code.
		if (result != 0 && result != 31061) {
			if(result == -4 || result == -5){	
				item = setSyncItemContent(photo, item);
				item.setRetryMark("-1");
				Log.info(TAG,"retry photo key is "+syncItem.getKey()+"reason is "+result);
				retrykeys.add(item.getKey());	
			} else if(result == -1){
				item = setSyncItemContent(photo, item);
				item.setRetryMark("-1");
				Log.info(TAG,"retry photo key is "+syncItem.getKey()+"reason is "+result);
				retrykeys.add(item.getKey());
			} else {
				if(result == 31062 || result == 31023) {
					item = setSyncItemContent(photo, item);
					item.setRetryMark("-1");
					Log.info(TAG,"retry photo key is "+syncItem.getKey()+"reason is "+result);
					retrykeys.add(item.getKey());
				} else { 
					if(result == -6) {
						throw new SyncException(5, "Cancel upload photo to netdisk ,err code is"+result+",path is "+photo.getPath());
					}
					throw new SyncException(result, "Cannot upload photo to netdisk ,err code is"+result+",path is "+photo.getPath());
				}
			}
		} else {
			// Records id to fingerprint, so later beginSync and PictureTracker.begin calls skip
			// this image.
			pictureTracker.mMappingsPreferences.putString(photo.getId(), pictureTracker.computeFingerprint(syncItem)); 
			if (picCount > 0) {
				// Maps progress to 10 to 90. Example with picCount 4: uploads give 30, 50, 70,
				// then 90; at 90 the value is clamped and currentPicNum stops growing.
				cureentProgress = currentPicNum * 80 / picCount + 10; // 总共的0~80分配到同步进度上
				if (cureentProgress < 90) {
					currentPicNum++;
				} else {
					cureentProgress = 90;
				}
			}
			
			// Progress is posted on the default EventBus for subscribers of SyncResultEvent.
			SyncResultEvent event = getSyncEvent();
			event.type = 1;
			event.action = "syncPhoto";
			event.progress = cureentProgress;
			event.status = "1";
			EventBus.getDefault().post(event);
			
			item = setSyncItemContent(photo, item);
		}
		return item;
	}

	/**
	 * Overwrites the photo's file fields with fixed markers and stores its XML form as the item's
	 * content; the photo object passed in is changed. Any serialization failure becomes
	 * SyncException 400.
	 */
	public SyncItem setSyncItemContent(Photo photo, SyncItem item) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();    //存放outputsteam 中的所有信息

		// 上传照片到网盘，file属性全置为(netdisk)
		photo.setVerificationcode("");
		photo.setFileid("netdisk");
		photo.setFileurl("netdisk");
		photo.setThumbmagicid("netdisk");
		photo.setThumbmagicurl("netdisk");
		try {
			photo.toXml(b);

			item.setContent(b.toByteArray());
			b.flush();
			b.close();
		} catch (Throwable e) {
			Log.error(TAG, "Cannot get photo content for " + item.getKey(), e);
			throw new SyncException(400, "Cannot get photo content");
		}
		return item;
	}

	public void shutdown() {
		// Null before the first beginSync and after endSync or syncFailed, so this check is
		// needed.
		if(null != mAutoUploadProcess) {
			mAutoUploadProcess.stopUploadTask();
		}
	}
	/**
	 * Update the given array with all the item keys in the source
	 * 
	 */
	protected Enumeration getAllItemsKeys() throws SyncException {
		Log.trace(TAG, "getAllItemsKeys");
		// Keys are the media _ID values as decimal strings, taken from rows that match the
		// PhotoManager picture selection.
		Vector items = new Vector();
		Cursor cursor = context.getContentResolver().query(getProviderUri(),
				null, pm.getPictureSelection(), null, null);
		// A null cursor means the provider could not be queried, so the sync stops with code 400.
		if (cursor == null) {
			Log.error(TAG, "Provider not found for: " + getProviderUri());
			throw new SyncException(400,
					"Media library not found, check SDCard.");
		}
		int index = cursor.getColumnIndexOrThrow(getIDColumnName());
		
		try {
			cursor.moveToFirst();
			// Walks by row count after moveToFirst; with zero rows the loop does not run and an
			// empty enumeration is returned.
			for (int i = 0; i < cursor.getCount(); i++) {
				items.addElement(Integer.toString(cursor.getInt(index)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Log.error(TAG, "Cannot get all items: ", e);
			throw new SyncException(400,
					"Cannot get all items");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items.elements();
	}

	protected String getAbsolutePath(Uri uri) {
		String path = "";
		// file URIs give their path directly; content URIs are resolved through the DATA column of
		// the first row; any other or null URI gives "".
		if (uri != null && uri.toString().startsWith("file://")) {
			path = uri.getPath();
		} else if (uri != null && uri.toString().startsWith("content://")) {
			String[] proj = { MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.SIZE };
			Cursor cursor = context.getContentResolver().query(uri, proj, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(proj[0]);
						path = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return path;
	}

	@Override
	public int getAllItemsCount() {
		int count = 0;
		// An IOException from PhotoManager is logged and reported as a count of 0.
		try {
			count = pm.getAllCount();
		} catch (IOException e) {
			Log.error(TAG, "IOException: ", e);
		}
		return count;
	}

	/**
	 * Called at the end of a sync. This method can be used to perform some post
	 * sync operations
	 * 
	 */
	public void endSync() throws SyncException {
		super.endSync();
		// Removing retry keys keeps them out of the mapping if setItemStatus stored them, so the
		// next beginSync lists these images again.
		if(retrykeys.size() > 0) {
			Log.info(TAG,"endSync() retrykeys size is "+retrykeys.size());
			pictureTracker.mMappingsPreferences.removeBatch(retrykeys);	
			retrykeys.clear();
		}
		// After this, mAutoUploadProcess is null until the next beginSync.
		mAutoUploadProcess.resetRetryCount();
		mAutoUploadProcess = null;
		currentPicNum = 1;
	}

	@Override
	public void syncFailed() throws SyncException{
		// Same cleanup as endSync, but without calling super.endSync.
		if(retrykeys.size() > 0) {
			Log.info(TAG,"endSync() retrykeys size is "+retrykeys.size());
			pictureTracker.mMappingsPreferences.removeBatch(retrykeys);	
			retrykeys.clear();
		}
		mAutoUploadProcess.resetRetryCount();
		mAutoUploadProcess = null;
		currentPicNum = 1;
	}
	
	public void insertMapping(Map<String, String> mapping) {}
	public void insertData(int table, String rawid, List<String> lables,
			int seconds, String scriptContent, SlowSyncReport report) {
	
	}
	public void updateData(int table, String rawid, List<String> lables,
			int seconds, String scriptContent, SlowSyncReport report) {
	
	}
	public String createDataFile(int table, String scriptId) {
		return null;
	}

	public String getC2SMapping(SlowSyncReport report) {
		return null;
	}

	public void slowSyncEnd() throws SyncException {
		
	}


	public void deleteAll() throws IOException {
		
	}

	public void deleteMappings() throws IOException {
		
	}
	/**
	 * Returns 0 on success and 1 if PhotoManager cannot delete the image or the tracker does not
	 * remove the item.
	 */
	public int deleteItem(String key){
		try {
			pm.delete(key);
		} catch (IOException e) {
			Log.error(TAG, "Cannot delete photo " + key, e);
			return 1;
		}
		SyncItem si = new SyncItem(key, getType(), SyncItem.STATE_DELETED, null);
		boolean ret = tracker.removeItem(si); // Ask the tracker to remove the item
		return ret? 0:1;
	}
	
	public int addItems(List<SyncItem> items) throws SyncException {
		// Server-to-client adds are refused in modes 202 and 203; a null or empty list also
		// returns 1.
		if(syncMode == 203||syncMode == 202){
			Log.error(TAG,"Server is trying to update SMS items for a one way sync! ");
			return 1;
		}
		
		if (items == null || items.size() == 0) {
			Log.error(TAG,"no data ");
			return 1;
		}
		
		// Returns 0 once every item has been passed to addItem, whatever each addItem call
		// returns.
		for (SyncItem item : items) {
			addItem(item);
		}
		return 0;
	}
	
	public boolean isSourceBatchEnable() {
		return false;
	}

	public boolean isBatchSetItemStatus() {
		return false;
	}

	public int getMaxBatchAdds() {
		return 0;
	}

	public int getMaxBatchUpdates() {
		return 0;
	}
	

	public int getMaxBatchDels() {
		return 0;
	}

	/**
	 * Updates are treated as adds.
	 */
	public int updateItem(SyncItem item) throws SyncException {
		return  addItem(item);
	}

	public int updateItems(List<SyncItem> items) throws SyncException {
		return 0;
	}
	
	public int deleteItems(List<String> keys) throws SyncException {
		return 0;
	}
	
	/**
	 * 获取isnewversion
	 * @param context
	 * @return
	 */
	private String getNewVersion(Context context) {
		// Returns "" when the preference "isNewVersion" is not set.
		UserInfoPreferences userInfoPref = new UserInfoPreferences(context.getApplicationContext(), "userinfo");
			return userInfoPref.getString("isNewVersion", "");
	}
}
