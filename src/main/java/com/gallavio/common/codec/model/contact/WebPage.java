package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;

/** A web page address. */
public class WebPage extends TypifiedPluralProperty {

    public WebPage() {
    }

    public WebPage(String value) {
        super(value);
    }
}
