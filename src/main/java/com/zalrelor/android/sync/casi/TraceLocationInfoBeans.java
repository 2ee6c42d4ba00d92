package com.zalrelor.android.sync.casi;

/**
 * One traced location of a find-phone device; the fields live in the anti-theft bean.
 */
public class TraceLocationInfoBeans extends com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationInfoBeans {
}
