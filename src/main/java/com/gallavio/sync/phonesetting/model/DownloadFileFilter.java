/*
 * Accepts directory entries whose name ends in ".zip" (case sensitive), ignoring the parent
 * directory; downloadFile uses it to find the archives to check and unpack.
 */
package com.gallavio.sync.phonesetting.model;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 【功能】：实现文件过滤类,即参数为*.zip
 */
public class DownloadFileFilter implements FilenameFilter {
    private static final String STRING_ZIP_SUFFIX = ".zip";

    /**
     *【功能】：判断给定参数file和name给定文件是否满足条件。
     */
    @Override
    public boolean accept(File file, String name) {
        // 过滤出以".zip"后缀结尾的文件
        return name != null && name.endsWith(STRING_ZIP_SUFFIX);
    }
}
