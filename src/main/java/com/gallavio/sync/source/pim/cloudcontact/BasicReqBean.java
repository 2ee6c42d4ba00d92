/*
 * Plain mutable holder for five request strings, each with a setter and a getter that do no checks
 * or conversion.
 */
package com.gallavio.sync.source.pim.cloudcontact;

public class BasicReqBean {

    private static final String TAG = BasicReqBean.class.getSimpleName();
    
    /**
     * datatype, servernext and clientnext start as empty strings, while cursor and psize stay null
     * until set.
     */
    private String datatype = "";

    private String cursor;

    private String psize;
    
    private String servernext = "";

    private String clientnext = "";

    public void setDataType(String pDataType) {
        datatype = pDataType;
    }

    public String getDataType() {
        return datatype;
    }

    public void setCursor(String pCursor) {
        cursor = pCursor;
    }

    public String getCursor() {
        return cursor;
    }

    public void setPsize(String pPsize) {
        psize = pPsize;
    }

    public String getPsize() {
        return psize;
    }

    public void setServerNext(String pServerNext) {
        servernext = pServerNext;
    }

    public String getServerNext() {
        return servernext;
    }

    public void setClientNext(String pClientNext) {
        clientnext = pClientNext;
    }

    public String getClientNext() {
        return clientnext;
    }
}
