package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A related person (spouse, child, ...). */
public class Relation extends TypifiedPluralProperty {

    public Relation() {
    }

    public Relation(String value) {
        super(value);
    }
}
