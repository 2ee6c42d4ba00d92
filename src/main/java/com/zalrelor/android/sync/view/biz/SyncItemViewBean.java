/*
 * Holds the display data for one sync item: its type, icon resource id, internal name, shown name
 * and default summary. Setters store values as given, with no checks.
 */
package com.zalrelor.android.sync.view.biz;

public class SyncItemViewBean {
    private int mSyncItemType;
    private int mItemIconResId;
    private String mSyncItemName;
    private String mSyncItemShownName;
    private String mItemDefaultSummary;
    
    public void setIconResId(int resId){
        mItemIconResId=resId;
    }
    public int getIconResId(){
        return mItemIconResId;
    }
    
    public void setSyncItemName(String name){
        mSyncItemName =name;
    }
    public String getSyncItemName(){
        return mSyncItemName;
    }
    public void setSyncItemShownName(String name){
        mSyncItemShownName =name;
    }
    public String getSyncItemShownName(){
        return mSyncItemShownName;
    }
    public void setItemDefualtSummary(String summary){
        mItemDefaultSummary =summary;
    }
    public String getItemDefaultSummary(){
        return mItemDefaultSummary;
    }
    public void setItemType(int type){
        mSyncItemType =type;
    }
    public int getItemType(){
        return mSyncItemType;
    }
}
