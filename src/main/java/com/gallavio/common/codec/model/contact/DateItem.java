package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A typed date (birthday, anniversary, ...). */
public class DateItem extends TypifiedPluralProperty {

    public DateItem() {
    }

    public DateItem(String value) {
        super(value);
    }
}
