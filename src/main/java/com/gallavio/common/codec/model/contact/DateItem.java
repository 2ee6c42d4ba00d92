package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A typed date (birthday, anniversary, ...). */
public class DateItem extends TypifiedPluralProperty {

    public DateItem() {
    }

    public DateItem(String value) {
        super(value);
    }

    private String remindContent;
    public String getType() { return getPropertyType(); }
    public String getUserLabel() { return getCustomLabel().getPropertyValueAsString(); }
    /** The reminder days before the date, comma-separated keys (0, 1, 2, 3, 7, 15, 1M). */
    public String getRemindContent() { return remindContent; }
}
