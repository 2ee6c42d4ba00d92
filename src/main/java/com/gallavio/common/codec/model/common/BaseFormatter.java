package com.gallavio.common.codec.model.common;

import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/** Helpers shared by the vCard formatters. */
public class BaseFormatter {

    protected TimeZone timezone;
    protected String charset;
    protected Vector<String> supportedFields;

    public BaseFormatter(TimeZone timezone, String charset) {
        this.timezone = timezone;
        this.charset = charset == null ? "UTF-8" : charset;
    }

    /** Escapes the characters that separate vCard values: backslash and ';'. */
    protected String escapeSeparator(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == ';') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Whether a field is written: all are when no list of supported fields is given. */
    protected boolean isSupported(String field) {
        return supportedFields == null || supportedFields.contains(field);
    }

    /**
     * One "TAG;PARAM:value" line. Values that are not plain ASCII on one line are written as
     * QUOTED-PRINTABLE in the formatter's charset.
     */
    protected StringBuffer composeVCardComponent(String value, List<String> params, String tag) {
        StringBuffer sb = new StringBuffer(tag);
        if (params != null) {
            for (String p : params) {
                sb.append(';').append(p);
            }
        }
        boolean plain = true;
        for (int i = 0; value != null && i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > 126 || c == '\r' || c == '\n' || c == '=') {
                plain = false;
                break;
            }
        }
        if (plain) {
            sb.append(':').append(value == null ? "" : value);
        } else {
            sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=").append(charset).append(':');
            try {
                for (byte b : value.getBytes(charset)) {
                    int v = b & 0xff;
                    if (v >= 33 && v <= 126 && v != '=') {
                        sb.append((char) v);
                    } else {
                        sb.append('=').append(Character.toUpperCase(Character.forDigit(v >> 4, 16)))
                                .append(Character.toUpperCase(Character.forDigit(v & 15, 16)));
                    }
                }
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(value);
            }
        }
        return sb.append("\r\n");
    }
}
