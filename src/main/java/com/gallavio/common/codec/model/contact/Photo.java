package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A picture of the contact: its image bytes or its URL. */
public class Photo extends TypifiedPluralProperty {

    public Photo() {
    }

    public Photo(String value) {
        super(value);
    }
}
