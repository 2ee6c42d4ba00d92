package com.gallavio.sync.source.pim.cardcontact;

/**
 * Name and number start as empty strings rather than null.
 */
public class CardContactBean {
    public int id = 0;
    public String name = "";
    public String telNum = "";

    public CardContactBean() {
    }

    public CardContactBean(int id, String name, String telNum) {
        this.id = id;
        this.name = name;
        this.telNum = telNum;
    }

}
