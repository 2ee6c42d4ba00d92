package com.zalrelor.android.common.log;

import java.util.ArrayList;
import java.util.List;

public class MultipleAppender implements Appender {

    private final List<Appender> appenders = new ArrayList<Appender>();

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    @Override
    public void write(int level, String tag, String msg, Throwable t) {
        for (Appender a : appenders) {
            a.write(level, tag, msg, t);
        }
    }
}
