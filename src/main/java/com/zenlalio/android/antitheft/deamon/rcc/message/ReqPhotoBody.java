/*
 * Request body for a photo message that builds a CRLF-separated XML <Body> fragment from the
 * command id and status plus four photo fields. The constructor hands the app and user ids to
 * BasicBody. The photo fields are filled through setters, and toString renders them in a fixed
 * order.
 */
package com.zenlalio.android.antitheft.deamon.rcc.message;

public class ReqPhotoBody extends BasicBody{
    private String mSmallURL;
    private String mOriginalURL;
    private String mCfsVersion;
    private String mFileId;
    /**
     * Each photo field starts as the empty string, so an untouched body still emits <SmallURL/>,
     * <OriginalURL/>, <FileId/> and <CfsVersion/> instead of leaving them out.
     */
    public ReqPhotoBody(String appId, String userId) {
        super(appId, userId);
        mSmallURL = "";
        mOriginalURL = "";
        mFileId = "";
        mCfsVersion = "";
    }
    public String getmSmallURL() {
        return mSmallURL;
    }
    public void setmSmallURL(String mSmallURL) {
        this.mSmallURL = mSmallURL;
    }
    public String getmOriginalURL() {
        return mOriginalURL;
    }
    public void setmOriginalURL(String mOriginalURL) {
        this.mOriginalURL = mOriginalURL;
    }
    public String getmFileId() {
        return mFileId;
    }
    public void setmFileId(String mFileId) {
        this.mFileId = mFileId;
    }
    /**
     * The CFS version has no getter, so its value only surfaces through toString.
     */
    public void setCfsVersion(String s){
        mCfsVersion = s;
    }
    @Override
    public String toString() {
        // Every element follows the same three-way rule. A null value drops the element, and an
        // empty string writes a self-closing tag. Any other value is appended as is between open
        // and close tags, so mFileId "42" gives <FileId>42</FileId> followed by CRLF.
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("<Body>\r\n");
        // Command id and status come from the BasicBody getters, so the null/empty rule applies to
        // whatever the parent returns.
        String s = getCommandId();
        if (s != null) {
            if(s.equals("")){
                mStringBuilder.append("<CommandId/>\r\n");
            }else{
                mStringBuilder.append("<CommandId>").append(s).append("</CommandId>\r\n");
            }
        }
        s = getStatus();
        if (s != null) {
            if(s.equals("")){
                mStringBuilder.append("<Status/>\r\n");
            }else{
                mStringBuilder.append("<Status>").append(s).append("</Status>\r\n");
            }
        }
        if (mSmallURL != null) {
            if(mSmallURL.equals("")){
                mStringBuilder.append("<SmallURL/>\r\n");
            }else{
                mStringBuilder.append("<SmallURL>").append(mSmallURL).append("</SmallURL>\r\n");
            }
        }
        if (mOriginalURL != null) {
            if(mOriginalURL.equals("")){
                mStringBuilder.append("<OriginalURL/>\r\n");
            }else{
                mStringBuilder.append("<OriginalURL>").append(mOriginalURL).append("</OriginalURL>\r\n");
            }
        }
        if (mFileId != null) {
            if(mFileId.equals("")){
                mStringBuilder.append("<FileId/>\r\n");
            }else{
                mStringBuilder.append("<FileId>").append(mFileId).append("</FileId>\r\n");
            }
        }
        if (mCfsVersion != null) {
            if(mCfsVersion.equals("")){
                mStringBuilder.append("<CfsVersion/>\r\n");
            }else{
                mStringBuilder.append("<CfsVersion>").append(mCfsVersion).append("</CfsVersion>\r\n");
            }
        }
        mStringBuilder.append("</Body>\r\n");
        return mStringBuilder.toString();
    }
}
