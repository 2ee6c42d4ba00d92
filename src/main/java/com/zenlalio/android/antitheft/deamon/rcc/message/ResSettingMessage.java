/*
 * Response model for settings that carries the header fields, command id, status, a free-text
 * content string and a growing list of number strings. Every string starts empty. The list starts
 * with zero capacity, so it first allocates storage on the first addItem.
 */
package com.zenlalio.android.antitheft.deamon.rcc.message;

import java.util.ArrayList;
import java.util.List;

public class ResSettingMessage implements Body, Header{
    private String mProtocolVersion;
    private String mOperationType;
    private String mProtocolCode;
    private String mCommandId;
    private String mStatus;
    private String mContent;
    private List<String> mNumbers;
    
    public ResSettingMessage(){
        mProtocolVersion = "";
        mOperationType = "";
        mProtocolCode = "";
        mCommandId = "";
        mStatus = "";
        mContent = "";
        mNumbers = new ArrayList<String>(0);
    }
    @Override
    public String getCommandId() {
        return mCommandId;
    }

    @Override
    public void setCommandId(String s) {
        mCommandId = s;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(String s) {
        mStatus = s;
    }

    @Override
    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    @Override
    public void setProtocolVersion(String s) {
        mProtocolVersion = s;
    }

    @Override
    public String getProtocolCode() {
        return mProtocolCode;
    }

    @Override
    public void setProtocolCode(String s) {
        mProtocolCode = s;
    }

    @Override
    public String getOperationType() {
        return mOperationType;
    }

    @Override
    public void setOperationType(String s) {
        mOperationType = s;
    }

    /**
     * Appends without checks, so duplicates and nulls are kept in arrival order.
     */
    public void addItem(String s){
        mNumbers.add(s);
    }
    /**
     * Returns the live list, not a copy, so changes made through it show up in the message.
     */
    public List<String> getNumber() {
        return mNumbers;
    }
    public String getContent() {
        return mContent;
    }
    public void setContent(String s) {
        mContent = s;
    }
}
