package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** An e-mail address; its type is e.g. HomeEmail. */
public class Email extends TypifiedPluralProperty {

    public Email() {
    }

    public Email(String value) {
        super(value);
    }

    public String getEmailType() { return getPropertyType(); }
    public void setEmailType(String t) { setPropertyType(t); }
}
