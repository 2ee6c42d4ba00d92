package com.gallavio.syncml.spds;

/** Time one step of a sync took: its name (type), how many times it ran and its cost in ms. */
public class TimeCostBean {

    public String type;
    public int times;
    public long cost;

    public TimeCostBean(String type, int times, long cost) {
        this.type = type;
        this.times = times;
        this.cost = cost;
    }
}
