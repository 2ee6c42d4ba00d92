/*
 * Holds one message's itemInfo attributes as public fields with setter and getter pairs; every
 * field defaults to 0, except snippet, which defaults to an empty string.
 */
package com.gallavio.android.source.pim.sms;

/**
 * Fields are public, so callers can skip the accessors, which perform no checks.
 */
public class SmsItemInfo {
    public int cardType = 0;
    public int netWorkType = 0;
    public String snippet = "";
    public int snippetCs = 0;
    public int privateMode = 0;
    public int importFlag = 0;
    public int lockFlag = 0;
    public int messageType = 0;
    public int mSize = 0;
    public int operId = 0;
    
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
    
    public int getCardType() {
        return cardType;
    }
    
    /**
     * The accessor name differs from the field name: setNetworkType and getNetworkType read and
     * write netWorkType.
     */
    public void setNetworkType(int networkType) {
        this.netWorkType = networkType;
    }
    
    public int getNetworkType() {
        return netWorkType;
    }
    
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
    
    public String getSnippet() {
        return snippet;
    }

    public void setSnippetCs(int snippetCs) {
        this.snippetCs = snippetCs;
    }

    public int getSnippetCs() {
        return snippetCs;
    }
    
    public void setPrivateMode(int privateMode) {
        this.privateMode = privateMode;
    }

    public int getPrivateMode() {
        return privateMode;
    }
    
    public void setImportFlag(int importFlag) {
        this.importFlag = importFlag;
    }

    public int getImportFlag() {
        return importFlag;
    }
    
    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }

    public int getLockFlag() {
        return lockFlag;
    }
    
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
    
    /**
     * setSize and getSize read and write the field mSize.
     */
    public void setSize(int size) {
        this.mSize = size;
    }

    public int getSize() {
        return mSize;
    }
    
    public void setOperId(int operId) {
        this.operId = operId;
    }

    public int getOperId() {
        return operId;
    }
}
