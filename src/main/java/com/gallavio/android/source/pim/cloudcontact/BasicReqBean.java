/*
 * Mutable holder of five request strings with plain getters and setters and no checks on what is
 * stored. Three fields start as empty strings, while cursor and psize start as null, so a bean
 * that was never filled returns null only for those two.
 */
package com.gallavio.android.source.pim.cloudcontact;

public class BasicReqBean {

    private static final String TAG = "BasicReqBean";

    private String datatype = "";
    private String cursor;
    private String psize;
    private String servernext = "";
    private String clientnext = "";

    public void setDataType(String DataType) {
        this.datatype = DataType;
    }

    public String getDataType() {
        return this.datatype;
    }

    public void setCursor(String cur) {
        this.cursor = cur;
    }

    public String getCursor() {
        return this.cursor;
    }

    public void setPsize(String psize) {
        this.psize = psize;
    }

    public String getPsize() {
        return this.psize;
    }

    public void setServerNext(String servernext) {
        this.servernext = servernext;
    }

    public String getServerNext() {
        return this.servernext;
    }

    public void setClientNext(String clientnext) {
        this.clientnext = clientnext;
    }

    public String getClientNext() {
        return this.clientnext;
    }

}
