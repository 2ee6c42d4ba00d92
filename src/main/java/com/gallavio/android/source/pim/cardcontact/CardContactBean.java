/*
 * Holds one card contact's id, name and number, defaulting to empty.
 */
package com.gallavio.android.source.pim.cardcontact;

public class CardContactBean {
    public int id = 0;
    public String name = "";
    public String telNum = "";

}
