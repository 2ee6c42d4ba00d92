package com.gallavio.common.codec.model.contact;

import java.util.ArrayList;
import java.util.List;

/** A contact's personal data: phones, e-mails, addresses, web pages, photos and dates. */
public class PersonalDetail {

    private final List<Phone> phones = new ArrayList<Phone>();
    private final List<Email> emails = new ArrayList<Email>();
    private final List<Address> addresses = new ArrayList<Address>();
    private final List<WebPage> webPages = new ArrayList<WebPage>();
    private final List<Photo> photos = new ArrayList<Photo>();
    private String gender;
    private String birthday;
    private String birthdayreminder;
    private String birthdayaheadofday;
    private String birthdayislunar;
    private String anniversary;
    private String anniversaryreminder;
    private String anniversaryaheadofday;
    private String anniversaryislunar;

    public List getPhones() { return phones; }
    public void addPhone(Phone p) { phones.add(p); }
    public List getEmails() { return emails; }
    public void addEmail(Email e) { emails.add(e); }
    public List getAddresses() { return addresses; }
    public void addAddress(Address a) { addresses.add(a); }
    public List getWebPages() { return webPages; }
    public void addWebPage(WebPage w) { webPages.add(w); }
    public List getPhotos() { return photos; }
    public List<Photo> getPhotoObjects() { return photos; }
    public void addPhoto(Photo p) { photos.add(p); }
    public String getGender() { return gender; }
    public void setGender(String g) { gender = g; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String s) { birthday = s; }
    public String getBirthdayreminder() { return birthdayreminder; }
    public void setBirthdayreminder(String s) { birthdayreminder = s; }
    public String getBirthdayaheadofday() { return birthdayaheadofday; }
    public void setBirthdayaheadofday(String s) { birthdayaheadofday = s; }
    public String getBirthdayislunar() { return birthdayislunar; }
    public void setBirthdayislunar(String s) { birthdayislunar = s; }
    public String getAnniversary() { return anniversary; }
    public void setAnniversary(String s) { anniversary = s; }
    public String getAnniversaryreminder() { return anniversaryreminder; }
    public void setAnniversaryreminder(String s) { anniversaryreminder = s; }
    public String getAnniversaryaheadofday() { return anniversaryaheadofday; }
    public void setAnniversaryaheadofday(String s) { anniversaryaheadofday = s; }
    public String getAnniversaryislunar() { return anniversaryislunar; }
    public void setAnniversaryislunar(String s) { anniversaryislunar = s; }
}
