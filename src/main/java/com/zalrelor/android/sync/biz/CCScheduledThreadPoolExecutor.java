package com.zalrelor.android.sync.biz;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The sync engine's scheduled pool. */
public class CCScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public CCScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }
}
