package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A postal address as one value; its type is e.g. HomeAddress. */
public class Address extends TypifiedPluralProperty {

    public Address() {
    }

    public Address(String value) {
        super(value);
    }

    public String getAddressType() { return getPropertyType(); }
    public Property getLabel() { return getCustomLabel(); }
    /** The value's parts in vCard ADR order: box;extended;street;city;region;postal code;country. */
    private Property part(int i) {
        String[] p = getPropertyValueAsString() == null ? new String[0] : getPropertyValueAsString().split(";", -1);
        return new Property(i < p.length ? p[i] : null);
    }
    public Property getStreet() { return part(2); }
    public Property getCity() { return part(3); }
    public Property getState() { return part(4); }
    public Property getPostalCode() { return part(5); }
    public Property getCountry() { return part(6); }
}
