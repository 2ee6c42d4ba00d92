package com.gallavio.util;

/** The engine's name for {@link com.zalrelor.android.common.log.Log}. */
public class Log extends com.zalrelor.android.common.log.Log {
}
