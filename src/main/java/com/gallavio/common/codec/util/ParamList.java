package com.gallavio.common.codec.util;

import java.util.HashMap;
import java.util.Map;

/** The parameters of one vCard property line (TYPE, ENCODING, CHARSET, ...). */
public class ParamList {

    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> xParams = new HashMap<String, String>();

    /** Adds "NAME=value", or a bare "value" (a type in vCard 2.1). */
    public void add(String name, String value) {
        name = name.toUpperCase();
        if (name.startsWith("X-")) {
            xParams.put(name, value);
        } else if (params.containsKey(name) && "TYPE".equals(name)) {
            params.put(name, params.get(name) + "," + value);
        } else {
            params.put(name, value);
        }
    }

    public String getParameter(String name) { return params.get(name.toUpperCase()); }
    public boolean containsKey(String name) { return params.containsKey(name.toUpperCase()); }
    public String getEncoding() { return params.get("ENCODING"); }
    public String getCharset() { return params.get("CHARSET"); }
    public String getLanguage() { return params.get("LANGUAGE"); }
    public String getValue() { return params.get("VALUE"); }
    public String getType() { return params.get("TYPE"); }
    public Map<String, String> getXParams() { return xParams; }
}
