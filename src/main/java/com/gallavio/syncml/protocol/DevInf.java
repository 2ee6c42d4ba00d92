package com.gallavio.syncml.protocol;

/** Device information the server announced about itself. */
public class DevInf {

    private String man;

    public DevInf(String man) {
        this.man = man;
    }

    public String getMan() { return man; }
}
