/*
 * Collects the results of one slow sync for logging. Callers fill counters, timings, URIs, status
 * and error maps through setters and add methods, and toString renders them as a framed text
 * report. Several SyncReport getters return fixed values (0, false or null) instead of reading
 * these fields, so the figures tracked here are reached through this class's own getters.
 * putMappings moves the collected receiver entries into the contacts mapping preferences and
 * empties the buffer.
 */
package com.zalrelor.android.sync.business;

import android.content.Context;

import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.SyncReport;

import java.util.HashMap;
import java.util.Map;

public class SlowSyncReport implements SyncReport {

    /**
     * Sent-side counters; toString reports their sum as the total sent, for example 3 adds and 2
     * updates print Total: 5.
     */
    private int addToServerNums = 0;
    private int updateToServerNumbs = 0;
    /**
     * Received-side counters, all set by callers; nothing here checks that adds plus updates equal
     * receiverNums.
     */
    private int receiverNums = 0;
    private int addNums = 0;
    private int updateNums = 0;

    /**
     * Keyed by item URI, so reporting the same URI twice replaces its code, and the error totals
     * count distinct URIs.
     */
    private Map<String, Integer> errorSendMap = new HashMap<String, Integer>();
    private Map<String, Integer> errorReceiverMap = new HashMap<String, Integer>();
    /**
     * URI-to-code entries buffered until putMappings writes them out.
     */
    private Map<String, String> receiverMap = new HashMap<String, String>();
    /**
     * Timing fields are printed exactly as stored in toString, with no unit conversion.
     */
    private long createDataFileTimeCostTime = 0l;
    private long insertMappingsFileTimeCostTime = 0l;
    private long insertDataCostTime = 0l;
    private long updateDataCostTime = 0l;
    private long serverCostTime = 0l;// 服务器返回耗时 
    public boolean isInsertEnd;
    private String locUri;
    private String remoteUri;
    /**
     * Strategy code as text; getRequestedSyncMode parses it, so it must hold a numeric string
     * before that call.
     */
    private String sence;
    /**
     * toString treats the start and end timestamps as milliseconds, dividing their difference by
     * 1000.
     */
    private long startTime;
    private long endTime;
    private long clientUploadSize;
    private long serverDownSize;
    private int statusCode;// 同步状态码
    private String url;
    private String networkType; //sync network type
    private String triggerType;
    private String message;
	@Override
	public int getRequestedSyncMode() {
		return Integer.parseInt(sence);  
	}
	@Override
	public int getStatusCode() { 
		return statusCode;
	}
	@Override
	public String getLocUri() { 
		return locUri;
	}
	@Override
	public String getRemoteUri() { 
		return remoteUri;
	}
	/**
	 * These SyncReport members ignore the fields of this class and report no interruption, no
	 * exception and zero for every standard item counter.
	 */
	@Override
	public boolean getInterrupted() { 
		return false;
	}
	@Override
	public Throwable getSyncException() { 
		return null;
	}
	@Override
	public long getStartTime() { 
		return startTime;
	}
	@Override
	public long getEndTime() { 
		return endTime;
	}
	@Override
	public int getSentItemsCount() { 
		return 0;
	}
	@Override
	public int getReceivedItemsCount() { 
		return 0;
	}
	@Override
	public int getReceivedAddNumber() { 
		return 0; 
	}
	@Override
	public int getReceivedItemStatus(String key) { 
		return 0;
	}
	@Override
	public int getReceivedReplaceNumber() { 
		return 0;
	}
	@Override
	public int getReceivedDeleteNumber() { 
		return 0;
	}
	@Override
	public int getSentAddNumber() { 
		return 0;
	}
	@Override
	public int getSentReplaceNumber() { 
		return 0;
	}
	@Override
	public int getSentDeleteNumber() { 
		return 0;
	}
	@Override
	public int getNumberOfReceivedItemsWithError() {
		return 0;
	}
	@Override
	public int getNumberOfSentItemsWithError() { 
		return 0;
	}

	@Override
	public int getReceivedResumedNumber() { 
		return 0;
	}
	@Override
	public int getSentResumedNumber() { 
		return 0;
	}
 

	public String getSence() {
		return sence;
	}
	public void setSence(String sence) {
		this.sence = sence;
	} 
 
	public void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	} 
	public void setLocUri(String locUri) {
		this.locUri = locUri;
	} 
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	} 
 
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	} 
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	} 
 

	public int getAddToServerNums() {
		return addToServerNums;
	}
	public void setAddToServerNums(int addToServerNums) {
		this.addToServerNums = addToServerNums;
	} 
	public int getUpdateToServerNums() {
		return updateToServerNumbs;
	}
	public void setUpdateToServerNums(int updateToServerNums) {
		this.updateToServerNumbs = updateToServerNums;
	} 
	public int getReceiverNums() {
		return receiverNums;
	}
	public void setReceiverNums(int receiverNums) {
		this.receiverNums = receiverNums;
	} 
	
	/**
	 * Counts distinct URIs recorded through addSendErrors, not the number of calls;
	 * getReceiverErrors works the same way.
	 */
	public int getSendErrors(){
		return errorSendMap.size();
	}
	public int getReceiverErrors(){
		return errorReceiverMap.size();
	}
	public void addSendErrors(String uri,Integer errorCode){
		errorSendMap.put(uri, errorCode);
	}
	public void addReceiverErrors(String uri,Integer errorCode){
		errorReceiverMap.put(uri, errorCode);
	}
	public void addReceiver(String uri,String code){
		receiverMap.put(uri, code);
	}
	/**
	 * Writes every buffered URI-to-code entry to the "contacts" mapping preferences, then clears
	 * the buffer, so a second call without new addReceiver entries has nothing to add.
	 */
	public void putMappings(Context context){ 
		MappingsPreferences sp = new MappingsPreferences(context, "contacts");
		sp.putAll(receiverMap);
		receiverMap.clear();
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	

	public long getCreateDataFileTimeCostTime() {
		return createDataFileTimeCostTime;
	}
	public void setCreateDataFileTimeCostTime(long createDataFileTimeCostTime) {
		this.createDataFileTimeCostTime = createDataFileTimeCostTime;
	}
	public long getInsertMappingsFileTimeCostTime() {
		return insertMappingsFileTimeCostTime;
	}
	public void setInsertMappingsFileTimeCostTime(
			long insertMappingsFileTimeCostTime) {
		this.insertMappingsFileTimeCostTime = insertMappingsFileTimeCostTime;
	}
	public long getInsertDataCostTime() {
		return insertDataCostTime;
	}
	public void setInsertDataCostTime(long insertDataCostTime) {
		this.insertDataCostTime = insertDataCostTime;
	}
	public long getUpdateDataCostTime() {
		return updateDataCostTime;
	}
	public void setUpdateDataCostTime(long updateDataCostTime) {
		this.updateDataCostTime = updateDataCostTime;
	}
	public long getServerCostTime() {
		return serverCostTime;
	}
	public void setServerCostTime(long serverCostTime) {
		this.serverCostTime = serverCostTime;
	}
	public int getUpdateNums() {
		return updateNums;
	}
	public void setUpdateNums(int updateNums) {
		this.updateNums = updateNums;
	}
	public int getAddNums() {
		return addNums;
	}
	public void setAddNums(int addNums) {
		this.addNums = addNums;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Assembles the report in a fixed order: request details, received totals, sent totals,
	 * per-phase timings, status, then times and network type. The requested and alerted sync modes
	 * both print sence. Total time is whole seconds by integer division: start 1000 and end 6500
	 * give 5500 / 1000 = 5.
	 */
	@Override
	public String toString(){ 
		 
		StringBuffer   devbuf  = new StringBuffer();
		devbuf.append("\n");
		devbuf.append("==================================================================\n");
		devbuf.append("| Syncrhonization report for\n");
		devbuf.append("| SyncTriggerType is: ").append(this.getTriggerType()).append("\n");
		devbuf.append("| request url: ").append(this.url).append("\n");
		devbuf.append("| Local URI: ").append(this.locUri).append(" - Remote URI:").append(this.remoteUri).append("\n");
		devbuf.append("| Requested sync mode: ").append(this.sence).append(" - Alerted sync mode:").append(this.sence).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| Total changes received from server\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| Total: ").append(this.getReceiverNums()).append("\n");
		devbuf.append("| UpdateNums: ").append(this.getUpdateNums()).append("\n");
		devbuf.append("| AddNums: ").append(this.getAddNums()).append("\n");
		devbuf.append("| Total errors: ").append(this.getReceiverErrors()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| Total changes sent to server\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| Total: ").append(this.getAddToServerNums()+this.getUpdateToServerNums()).append("\n");
		devbuf.append("| add: ").append(this.getAddToServerNums()).append("\n");
		devbuf.append("| update: ").append(this.getUpdateToServerNums()).append("\n");
		devbuf.append("| Total errors: ").append(this.getSendErrors()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| create syncDataFile time : ").append(this.getCreateDataFileTimeCostTime()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| insertDataFile time : ").append(this.getInsertDataCostTime()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| updateDataFile time : ").append(this.getUpdateDataCostTime()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| insertMappingFile time : ").append(this.getInsertMappingsFileTimeCostTime()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| ServerCostTime time : ").append(this.getServerCostTime()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		devbuf.append("| Global sync status: ").append(this.getStatusCode()).append("\n");
		devbuf.append("|-----------------------------------------------------------------\n");
		String temp = DateUtil.getCurrentFormat(this.startTime);
		devbuf.append("| Sync start time: ").append(temp).append("\n");
		temp = DateUtil.getCurrentFormat(this.endTime);
		devbuf.append("| Sync end time: ").append(temp).append("\n");
		long times = (this.endTime - this.startTime)/1000;
		devbuf.append("| Sync total time: ").append(times).append(" [secs]\n");
		devbuf.append("| networkType: ").append(this.getNetworkType()).append("\n");
		devbuf.append("==================================================================\n");
		
		return devbuf.toString();
	}
	/**
	 * Trigger and network types are only stored here; toString prints them at the top and bottom
	 * of the report.
	 */
	@Override
	public String getTriggerType() { 
		return triggerType;
	}
	@Override
	public void setTriggerType(String triggerType) { 
		this.triggerType = triggerType;
	}
	@Override
	public String getNetworkType() { 
		return networkType;
	}
	@Override
	public void setNetworkType(String networkType) { 
		this.networkType = networkType;
	}
	
	
	 
}
