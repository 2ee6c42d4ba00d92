/*
 * Generic response holder that implements both Body and Header, so one object carries the protocol
 * header fields together with the command id, status, content and return code. Every field starts
 * as the empty string and is filled through setters. reset clears the object for reuse, and
 * toString produces a debug dump.
 */
package com.zenlalio.android.antitheft.deamon.rcc.message;

public class ResCommonMessage implements Body, Header{
    private String mProtocolVersion;
    private String mOperationType;
    private String mProtocolCode;
    private String mCommandId;
    private String mStatus;
    private String mContent;
    private String mRtnCode;
    
    public ResCommonMessage() {
        mProtocolVersion = "";
        mOperationType = "";
        mProtocolCode = "";
        mCommandId = "";
        mStatus = "";
        mContent = "";
        mRtnCode = "";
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
    public String getOperationType() {
        return mOperationType;
    }

    @Override
    public void setOperationType(String s) {
        mOperationType = s;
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

    public String getContent() {
        return mContent;
    }

    public void setContent(String s) {
        mContent = s;
    }

    public String getRtnCode() {
        return mRtnCode;
    }

    public void setRtnCode(String s) {
        mRtnCode = s;
    }

    /**
     * Clears every field except mRtnCode, which keeps its last value. A reused instance therefore
     * reports the previous return code until setRtnCode is called.
     */
    public void reset(){
        mProtocolVersion = "";
        mOperationType = "";
        mProtocolCode = "";
        mCommandId = "";
        mContent = "";
        mStatus = "";
    }
    /**
     * Debug text only. Labels and values are joined with no separators, and mRtnCode is left out,
     * so version "1" and type "2" start the output as mProtocolVersion : 1mOperationType : 2.
     */
    public String toString(){
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("mProtocolVersion : ").append(mProtocolVersion);
        mStringBuilder.append("mOperationType : ").append(mOperationType);
        mStringBuilder.append("mProtocolCode : ").append(mProtocolCode);
        mStringBuilder.append("mCommandId : ").append(mCommandId);
        mStringBuilder.append("mStatus : ").append(mStatus);
        mStringBuilder.append("mContent : ").append(mContent);
        return mStringBuilder.toString();
    }
}
