package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A related person (spouse, child, ...). */
public class Relation extends TypifiedPluralProperty {

    public Relation() {
    }

    public Relation(String value) {
        super(value);
    }

    /** The relation's 1-based index into the app's relation names. */
    public int getType() { return Integer.parseInt(getPropertyType()); }
    public String getLabel() { return getCustomLabel().getPropertyValueAsString(); }
    public String getName() { return getPropertyValueAsString(); }
}
