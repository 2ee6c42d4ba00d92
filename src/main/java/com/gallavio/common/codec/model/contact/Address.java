package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A postal address as one value; its type is e.g. HomeAddress. */
public class Address extends TypifiedPluralProperty {

    public Address() {
    }

    public Address(String value) {
        super(value);
    }
}
