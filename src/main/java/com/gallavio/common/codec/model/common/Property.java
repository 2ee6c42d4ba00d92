package com.gallavio.common.codec.model.common;

import java.util.Map;

/** A value with the vCard parameters it was read or is written with. */
public class Property {

    protected Object propertyValue;
    private String encoding;
    private String charset;
    private String language;
    private String value;
    private String group;
    private Map<String, String> xParams;
    private Property customLabel;

    public Property() {
    }

    public Property(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /** True for no property, or one without a value or with an empty one. */
    public static boolean isEmptyProperty(Property p) {
        return p == null || p.propertyValue == null || p.propertyValue.toString().length() == 0;
    }

    public Object getPropertyValue() { return propertyValue; }
    public void setPropertyValue(Object v) { propertyValue = v; }
    public String getPropertyValueAsString() { return propertyValue == null ? null : propertyValue.toString(); }
    public String getEncoding() { return encoding; }
    public void setEncoding(String e) { encoding = e; }
    public String getCharset() { return charset; }
    public void setCharset(String c) { charset = c; }
    public String getLanguage() { return language; }
    public void setLanguage(String l) { language = l; }
    public String getValue() { return value; }
    public void setValue(String v) { value = v; }
    public String getGroup() { return group; }
    public void setGroup(String g) { group = g; }
    public Map<String, String> getXParams() { return xParams; }
    public void setXParams(Map<String, String> p) { xParams = p; }
    /** The user's own name for a custom type (X-CUSTOM, CustomTelephoneNumber, ...). */
    public Property getCustomLabel() { return customLabel == null ? customLabel = new Property() : customLabel; }
}
