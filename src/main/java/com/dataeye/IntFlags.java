/*
 * Holds three integer codes, 0, 1 and 2, as compile-time constants.
 */
package com.dataeye;

/**
 *
 * 整形常量
 */
public final class IntFlags {

    /**
     * 整形默认值
     */
    public static final int CODE_NONE = 0;

    public static final int CODE_FIRST = 1;

    public static final int CODE_SECOND = 2;
}
