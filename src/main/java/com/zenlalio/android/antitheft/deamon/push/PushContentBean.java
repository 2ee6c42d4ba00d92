/*
 * Carries the four text values read from one pushed rcc message. Each field starts as an empty
 * string, so a getter yields "" for any element the message lacked, and null only if a setter was
 * given null.
 */
package com.zenlalio.android.antitheft.deamon.push;

public class PushContentBean {

    private String mCommandId = "";
    
    private String mDataType = "";
    
    private String mText = "";
    
    private String mDataId = "";

    public String getCommandId() {
        return mCommandId;
    }

    public void setCommandId(String mCommandId) {
        this.mCommandId = mCommandId;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String mDataType) {
        this.mDataType = mDataType;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String getDataId() {
        return mDataId;
    }

    public void setDataId(String mDataId) {
        this.mDataId = mDataId;
    }
    
    
    
}
