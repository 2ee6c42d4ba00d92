package com.gallavio.syncml.protocol;

/** A restore filter: the filter expression and the content type it applies to. */
public class RecoverFilter {

    private final String data;
    private final String type;

    public RecoverFilter(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public String getData() { return data; }
    public String getType() { return type; }
}
