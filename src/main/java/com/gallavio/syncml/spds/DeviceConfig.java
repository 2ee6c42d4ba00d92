package com.gallavio.syncml.spds;

/** What the engine tells the server about the phone. */
public class DeviceConfig {

    private String man, mod, swV, fwV, hwV, devID;
    private int maxMsgSize;
    private boolean utc, loSupport, nocSupport, wbxml;

    public String getMan() { return man; }
    public void setMan(String s) { man = s; }
    public String getMod() { return mod; }
    public void setMod(String s) { mod = s; }
    public String getSwV() { return swV; }
    public void setSwV(String s) { swV = s; }
    public String getFwV() { return fwV; }
    public void setFwV(String s) { fwV = s; }
    public String getHwV() { return hwV; }
    public void setHwV(String s) { hwV = s; }
    public String getDevID() { return devID; }
    public void setDevID(String s) { devID = s; }
    public int getMaxMsgSize() { return maxMsgSize; }
    public void setMaxMsgSize(int n) { maxMsgSize = n; }
    public void setUtc(boolean b) { utc = b; }
    public void setLoSupport(boolean b) { loSupport = b; }
    public void setNocSupport(boolean b) { nocSupport = b; }
    public boolean isWBXML() { return wbxml; }
    public void setWBXML(boolean b) { wbxml = b; }
}
