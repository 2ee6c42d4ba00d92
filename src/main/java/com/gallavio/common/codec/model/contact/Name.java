package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.Property;

/** The parts of a contact's name and the name it is shown under. */
public class Name {

    private Property firstName = new Property();
    private Property middleName = new Property();
    private Property lastName = new Property();
    private Property displayName = new Property();

    public Property getFirstName() { return firstName; }
    public void setFirstName(Property p) { firstName = p; }
    public Property getMiddleName() { return middleName; }
    public void setMiddleName(Property p) { middleName = p; }
    public Property getLastName() { return lastName; }
    public void setLastName(Property p) { lastName = p; }
    public Property getDisplayName() { return displayName; }
    public void setDisplayName(Property p) { displayName = p; }
    private Property nickname = new Property();
    public Property getNickname() { return nickname; }
}
