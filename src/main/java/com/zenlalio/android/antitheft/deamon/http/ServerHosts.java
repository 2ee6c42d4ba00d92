package com.zenlalio.android.antitheft.deamon.http;

import java.io.InputStream;
import java.util.Properties;

/**
 * Points the find-phone server hosts named in the code at the addresses set in
 * assets/zalrelor.properties: a key "findphone.host.NAME" replaces "http://NAME" (or "https://NAME") in a URL.
 */
public class ServerHosts {

    private static Properties sProps;

    private static synchronized Properties props() {
        if (sProps == null) {
            sProps = new Properties();
            try {
                InputStream in = ServerHosts.class.getResourceAsStream("/assets/zalrelor.properties");
                if (in != null) {
                    sProps.load(in);
                    in.close();
                }
            } catch (Exception e) {
                // no settings: the URLs stay as written
            }
        }
        return sProps;
    }

    public static String map(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        String host = end < 0 ? url.substring(start + 3) : url.substring(start + 3, end);
        String base = props().getProperty("findphone.host." + host);
        if (base == null) {
            return url;
        }
        return base + (end < 0 ? "" : url.substring(end));
    }
}
