package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.Property;

/** A free text note on a contact. */
public class Note extends Property {

    public Note() {
    }

    public Note(String value) {
        super(value);
    }
}
