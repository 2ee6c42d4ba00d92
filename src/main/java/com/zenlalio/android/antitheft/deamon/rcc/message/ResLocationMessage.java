/*
 * Response model for location commands. Besides the Body/Header fields, it holds a list of Item
 * entries, each naming one command by id, type, data id and priority. It also holds an optional
 * Configure that carries an upload time. Everything is stored as strings in plain containers
 * filled by the caller, and the class itself does no parsing or validation.
 */
package com.zenlalio.android.antitheft.deamon.rcc.message;

import java.util.ArrayList;
import java.util.List;

public class ResLocationMessage implements Body, Header {
    private String mProtocolVersion;
    private String mOperationType;
    private String mProtocolCode;
    private String mCommandId;
    private String mStatus;
    /**
     * Starts as an empty ArrayList. getDatas hands out this same list, so callers add items to it
     * directly. setDatas replaces the list, and a null argument makes getDatas return null.
     */
    private List<Item> mDatas;
    /**
     * Not set in the constructor, so it stays null until setConfigure is called, and readers of
     * the upload time must check for that.
     */
    private Configure mConfigure;

    /**
     * A non-static inner class, so an instance is created through an enclosing message, as msg.new
     * Configure().
     */
    public class Configure {
        private String mUplodTime;

        public Configure() {
            mUplodTime = "";
        }

        public String getUplodTime() {
            return mUplodTime;
        }

        public void setUplodTime(String s) {
            mUplodTime = s;
        }
    }

    /**
     * Also non-static, so each Item is bound to an enclosing message though it reads none of its
     * fields. All four values start empty and are held as strings, priority included, with no
     * numeric parsing.
     */
    public class Item {
        private String mCommandId;
        private String mCommandType;
        private String mDataId;
        private String mPriorty;
        public Item(){
            mCommandId = "";
            mCommandType = "";
            mDataId = "";
            mPriorty = "";
        }
        public String getPriorty() {
            return mPriorty;
        }

        public void setPriorty(String s) {
            mPriorty = s;
        }
        
        public String getCommandId() {
            return mCommandId;
        }

        public void setCommandId(String s) {
            mCommandId = s;
        }

        public String getCommandType() {
            return mCommandType;
        }

        public void setCommandType(String s) {
            mCommandType = s;
        }

        public String getDataId() {
            return mDataId;
        }

        public void setDataId(String s) {
            mDataId = s;
        }
    }

    public ResLocationMessage() {
        mProtocolVersion = "";
        mOperationType = "";
        mProtocolCode = "";
        mCommandId = "";
        mStatus = "";
        mDatas = new ArrayList<Item>();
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

    public List<Item> getDatas() {
        return mDatas;
    }

    public void setDatas(List<Item> mDatas) {
        this.mDatas = mDatas;
    }

    public Configure getConfigure(){
        return mConfigure;
    }
    public void setConfigure(Configure config){
        mConfigure = config;
    }
}
