package com.gallavio.client.engine;

import java.util.Timer;
import java.util.TimerTask;

/** Runs a task again and again at a fixed period until it is disabled. */
public class Poller {

    private final Timer timer = new Timer("Poller", true);

    public Poller(final Runnable task, long periodMillis) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, periodMillis, periodMillis);
    }

    public void disable() {
        timer.cancel();
    }
}
