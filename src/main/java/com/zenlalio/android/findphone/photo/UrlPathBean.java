package com.zenlalio.android.findphone.photo;

/** One photo of the viewer: its remote URL and, once downloaded, its local file. */
public class UrlPathBean {

    public String mUrl;

    public String mLocalPath;
}
