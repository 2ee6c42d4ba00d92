/*
 * Plain mutable holder for one photo's names, path, metadata and URLs, with its selection and
 * original-download flags both starting false.
 */
package com.zalrelor.android.photoreover.bean;

public class Photo{
    public String name;
    public String displayName;
    public String path;
    public String size;
    public String mineType;
    public String lastModifiedTime;
    public String createTime;
    public String thumbnailUrl;
    public String orignalUrl;
    public boolean isChecked = false;
    public boolean hasDownloadOrignal = false;
}
