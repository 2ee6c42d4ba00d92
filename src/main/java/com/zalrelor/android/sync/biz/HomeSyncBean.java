/*
 * Holds display state for one sync source's row on a home sync screen, such as names, icon
 * resource id, progress, status, summaries and flags, as plain get/set pairs with no checks or
 * derived values. Callers fill a bean and read it back later. A new bean keeps Java defaults,
 * except for screenId.
 */
package com.zalrelor.android.sync.biz;

public class HomeSyncBean {
	
	private String sourceName;
	private String sourceNameChinese;
	private int sourceId;
	private int leftIconSourceId;
	/**
	 * Starts at -1, unlike every other int here, so a bean whose screen was never set reports -1
	 * rather than 0.
	 */
	private int screenId = -1;
	private int totalProgress;
	private String syncProcess;
	private int lastStatus;
	private boolean hasRedAlarm;
	private String summary;
	private String recoverySummary;
	private String backupSummary;
	private boolean isSyncAutoSyncEnable;
	private int syncProgress;
	private boolean isSilent;
	
	/**
	 * Read and written only through setSourceType and getSourceType, which have no accessor named
	 * after the field.
	 */
	private int syncType;
	public void setSourceType(int sourceType){
		this.syncType = sourceType;
	}
	public int getSourceType(){
		return syncType;
	}
	
	public void setSourceId(int sourceId){
		this.sourceId = sourceId;
	}
	public int getSourceId(){
		return sourceId;
	}
	
	/**
	 * The general summary, kept apart from recoverySummary and backupSummary and reached only
	 * through setSumary and getSumary.
	 */
	public void setSumary(String sumary){
		this.summary = sumary;
	}
	public String getSumary(){
		return summary;
	}
	
	public void setSourceName(final String sourceName){
		this.sourceName = sourceName;
	}
	public void setSourceNameChinese(final String sourceNameChinese){
		this.sourceNameChinese = sourceNameChinese;
	}
	public String getSourceNameChinese() {
		return sourceNameChinese;
	}
	public String getSourceName(){
		return sourceName;
	}
	
	public void setLeftIconSourceId(int sourceResId){
		this.leftIconSourceId = sourceResId;
	}
	
	public int getLeftIconSourceId(){
		return leftIconSourceId;
	}
	
	public void setIsSilent(boolean isSilent){
		this.isSilent = isSilent;
	}
	public boolean getIsSilent(){
		return isSilent;
	}
	
	public void setSyncProgress(final int syncProgress){
		this.syncProgress = syncProgress;
	}
	public int getSyncProgress(){
		return syncProgress;
	}
	
	public void setSyncProcess(final String syncProcess){
		this.syncProcess = syncProcess;
	}
	public String getSyncProcess(){
		return syncProcess;
	}
	
	/**
	 * Backs totalProgress; nothing here keeps syncProgress between zero and this maximum.
	 */
	public void setMaxProgress(int max){
		this.totalProgress = max;
	}
	public int getMaxProgress(){
		return totalProgress;
	}
	
	public void setAutoSyncEnable(boolean isAutoSync){
		this.isSyncAutoSyncEnable = isAutoSync;
	}
	public boolean getAutoSyncEnable(){
		return isSyncAutoSyncEnable;
	}
	
	public void setLastStatus(int status){
		this.lastStatus = status;
	}
	
	public int getLastStatus(){
		return lastStatus;
	}
	
	public int getScreenId() {
		return screenId;
	}
	
	public void setScreenId(int pageId) {
		this.screenId = pageId;
	}

	public String getRecoverySummary() {
		return recoverySummary;
	}

	public void setRecoverySummary(String recoverySummary) {
		this.recoverySummary = recoverySummary;
	}

	public String getBackupSummary() {
		return backupSummary;
	}

	public void setBackupSummary(String backupSummary) {
		this.backupSummary = backupSummary;
	}

	public boolean isHasRedAlarm() {
		return hasRedAlarm;
	}

	public void setHasRedAlarm(boolean hasRedAlarm) {
		this.hasRedAlarm = hasRedAlarm;
	}
	
}
