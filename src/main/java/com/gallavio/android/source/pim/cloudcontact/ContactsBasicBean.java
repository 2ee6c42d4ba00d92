/*
 * Serializable value object for one cloud contact, filled by QueryResBean from the contact JSON
 * (name, localizer key, tel, photo URL, private flag, guid). It also carries a photo index, a data
 * type, a first word and four int offsets, which only their own accessors touch here. String
 * fields other than firstWord start as empty strings, so their getters return "" rather than null
 * unless a setter stored null.
 */
package com.gallavio.android.source.pim.cloudcontact;

import java.io.Serializable;

public class ContactsBasicBean implements Serializable {
    /**
     * Fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * layout stays compatible; changing it makes those stored forms fail to deserialize.
     */
    private static final long serialVersionUID = 3587302159090310865L;
    /**
     * Exposed through getContactsId and SetContactsId, not through accessors named after the
     * field.
     */
    private String localId = "";
    private String contactsName = "";
    private String contactsTel = "";
    private String photoUrl = "";
    /**
     * Kept as a String, not a boolean; QueryResBean copies the "isprivate" JSON value verbatim.
     */
    private String isPrivate = "";
    private String guid = "";
    /**
     * QueryResBean fills this from ContactsLogicImpl.getLocalizaString applied to the contact
     * name.
     */
    private String localizerKey = "";
    private String localPrimaryKey = "";
    /**
     * Public and writable directly as well as through accessors; dataType starts at 1 and has no
     * getter or setter in this class.
     */
    public int dataType = 1;
    public int photoIndex = 0;
    /**
     * Has no initial value, so getFirstWord returns null until set, unlike the other string
     * fields.
     */
    private String firstWord;
    private int highLightFirst;
    private int highLightLast;
    private int numHighLightFirst;
    private int numHighLightLast;

    public int getPhotoIndex() {
        return photoIndex;
    }

    public void setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
    }

    public String getContactsId() {
        return localId;
    }

    public void SetContactsId(String localId) {
        this.localId = localId;
    }

    public void SetContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsName() {
        return this.contactsName;
    }

    public void SetContactsTel(String contactsTel) {
        this.contactsTel = contactsTel;
    }

    public String getContactsTel() {
        return this.contactsTel;
    }

    public void SetPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void SetPrivateValue(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getPrivateValue() {
        return this.isPrivate;
    }

    public void SetGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return this.guid;
    }

    public void SetLocalizerKey(String localizerKey) {
        this.localizerKey = localizerKey;
    }

    public String getLocalizerKey() {
        return this.localizerKey;
    }

    public void SetLocalPrimaryKey(String localPrimaryKey) {
        this.localPrimaryKey = localPrimaryKey;
    }

    public String getLocalPrimaryKey() {
        return this.localPrimaryKey;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public int getHighLightFirst() {
        return highLightFirst;
    }

    public void setHighLightFirst(int highLightFirst) {
        this.highLightFirst = highLightFirst;
    }

    public int getHighLightLast() {
        return highLightLast;
    }

    public void setHighLightLast(int highLightLast) {
        this.highLightLast = highLightLast;
    }

    public int getNumHighLightFirst() {
        return numHighLightFirst;
    }

    public void setNumHighLightFirst(int numHighLightFirst) {
        this.numHighLightFirst = numHighLightFirst;
    }

    public int getNumHighLightLast() {
        return numHighLightLast;
    }

    public void setNumHighLightLast(int numHighLightLast) {
        this.numHighLightLast = numHighLightLast;
    }
}
