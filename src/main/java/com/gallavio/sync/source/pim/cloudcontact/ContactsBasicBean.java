/*
 * Serializable value object for one cloud contact row. It holds the name, phone, photo URL,
 * private value, guid, localizer key and local primary key as strings, plus fields for the photo
 * index and highlight ranges. The constructor sets every string field except firstWord to "", and
 * sets dataType to 1. CloudContactSyncSource fills a new bean from a parsed vCard and hands it to
 * the manager. getContactDetail fetches the full contact from the server each time it is called.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import java.io.Serializable;

public class ContactsBasicBean implements Serializable {
    /**
     * This fixed value lets earlier serialized instances still deserialize as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 3587302159090310865L;

    /**
     * Read and written through getContactsId and SetContactsId, not through accessors named after
     * this field.
     */
    private String localId;

    private String contactsName;

    private String contactsTel;

    private String photoUrl;

    /**
     * CloudContactSyncSource stores the vCard sensitivity here as a string, through
     * SetPrivateValue.
     */
    private String isPrivate;

    private String guid;
    
    private String localizerKey;
    
    /**
     * addItem sets this to its millisecond-based id as a decimal string. updateItem leaves it as
     * "".
     */
    private String localPrimaryKey;

    public int dataType;
    
    public int photoIndex = 0;
    
    /**
     * The constructor does not initialize this field, so it stays null until setFirstWord is
     * called.
     */
    private String firstWord;
    /**
     * The highlight positions default to 0 and change only through their setters.
     */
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

	public ContactsBasicBean() {
        localId = "";
        contactsName = "";
        contactsTel = "";
        photoUrl = "";
        isPrivate = "";
        guid = "";
        localizerKey = "";
        localPrimaryKey = "";
        dataType = 1;
        photoIndex = 0;
    }

    public String getContactsId() {
        return localId;
    }

    public void SetContactsId(String contactsId) {
        this.localId = contactsId;
    }

    public void SetContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void SetContactsTel(String contactsTel) {
        this.contactsTel = contactsTel;
    }

    public String getContactsTel() {
        return contactsTel;
    }

    public void SetPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void SetPrivateValue(String privateValue) {
        this.isPrivate = privateValue;
    }

    public String getPrivateValue() {
        return isPrivate;
    }

    public void SetGuid(String guid) {
        this.guid = guid;
    }

    /** The whole contact, fetched from the server by its guid (scene 103); null when that fails. */
    public com.gallavio.common.codec.Contact getContactDetail() {
        try {
            // Each call builds a new RemoteGetApi and queries again. The result is not cached in
            // the bean.
            return new RemoteGetApi(com.zalrelor.android.client.SyncApplication.getContext()).QueryContactDetail(guid);
        } catch (Exception e) {
            return null;
        }
    }

    public String getGuid() {
        return guid;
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
