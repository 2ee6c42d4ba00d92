package com.gallavio.common.codec.vcard;

import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.common.codec.model.common.Token;
import com.gallavio.common.codec.util.ParamList;

/** Receives the properties VCardSyntaxParser reads, one call per property line. */
public abstract class AbstractVCardSyntaxParserListener {

    public void start() {
    }

    public void end() {
    }

    /** A non standard "X-" property. */
    public void addExtension(String tagName, String value, ParamList params, Token group)
            throws ParseException {
    }

    public void setNote(String value, ParamList params, Token group) throws ParseException {
    }

    /** Any other standard property (N, FN, TEL, EMAIL, BDAY, PHOTO, ...). */
    public void addProperty(String name, String value, ParamList params, Token group)
            throws ParseException {
    }
}
