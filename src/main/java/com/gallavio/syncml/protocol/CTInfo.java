package com.gallavio.syncml.protocol;

/** A content type and its version, as announced in a data store. */
public class CTInfo {
    private String ctType;
    private String verCT;

    public CTInfo() {
    }

    public CTInfo(String ctType, String verCT) {
        this.ctType = ctType;
        this.verCT = verCT;
    }

    public String getCTType() { return ctType; }
    public void setCTType(String t) { ctType = t; }
    public String getVerCT() { return verCT; }
    public void setVerCT(String v) { verCT = v; }
}
