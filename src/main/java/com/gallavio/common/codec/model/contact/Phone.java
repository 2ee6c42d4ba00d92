package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A telephone number; its type is e.g. MobileTelephoneNumber. */
public class Phone extends TypifiedPluralProperty {

    public Phone() {
    }

    public Phone(String value) {
        super(value);
    }

    public String getPhoneType() { return getPropertyType(); }
    public void setPhoneType(String t) { setPropertyType(t); }
}
