package com.gallavio.common.codec.model.common;

/** A property that may occur several times, each with a type (e.g. a mobile or home phone). */
public class TypifiedPluralProperty extends Property {

    private String propertyType;
    private byte[] image;

    public TypifiedPluralProperty() {
    }

    public TypifiedPluralProperty(String value) {
        super(value);
    }

    public String getPropertyType() { return propertyType; }
    public void setPropertyType(String t) { propertyType = t; }
    /** The binary value, for a photo. */
    public byte[] getImage() { return image; }
    public void setImage(byte[] image) { this.image = image; }
    private boolean preferred;
    /** The default one of its kind (e.g. the preferred number). */
    public boolean isPreferred() { return preferred; }
    public void setPreferred(boolean p) { preferred = p; }
}
