package com.zalrelor.android.sync.util.zip;

/**
 * The older package name of {@link com.zalrelor.android.common.zip.AntZip}.
 */
public class AntZip extends com.zalrelor.android.common.zip.AntZip {
}
