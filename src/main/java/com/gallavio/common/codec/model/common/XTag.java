package com.gallavio.common.codec.model.common;

/** A non standard "X-" property: its tag name and value. */
public class XTag {

    private final Property xTag = new Property();
    private String xTagValue;

    public Property getXTag() { return xTag; }
    public String getXTagValue() { return xTagValue; }
    public void setXTagValue(String name) { xTagValue = name; }
}
