package com.gallavio.syncml.protocol;

/** Names a source in a data store. */
public class SourceRef {
    private String value;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
