package com.gallavio.common.codec;

import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.common.Token;
import com.gallavio.common.codec.model.common.XTag;
import com.gallavio.common.codec.model.contact.BusinessDetail;
import com.gallavio.common.codec.model.contact.DateItem;
import com.gallavio.common.codec.model.contact.Address;
import com.gallavio.common.codec.model.contact.Email;
import com.gallavio.common.codec.model.contact.Name;
import com.gallavio.common.codec.model.contact.Note;
import com.gallavio.common.codec.model.contact.PersonalDetail;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.common.codec.model.contact.Relation;
import com.gallavio.common.codec.model.contact.Photo;
import com.gallavio.common.codec.model.contact.WebPage;
import com.gallavio.common.codec.util.ParamList;
import com.gallavio.common.codec.vcard.AbstractVCardSyntaxParserListener;
import com.gallavio.common.codec.vcard.VCardContactFormatter;
import com.gallavio.common.codec.vcard.VCardSyntaxParser;
import com.zalrelor.android.common.utils.QuotedPrintable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** A contact: name, personal details, notes and the sync keys, read from and written as vCard. */
public class Contact {

    public static final Short SENSITIVITY_NORMAL = 0;
    public static final Short SENSITIVITY_PERSONAL = 1;
    public static final Short SENSITIVITY_PRIVATE = 2;
    public static final Short SENSITIVITY_CONFIDENTIAL = 3;

    private long id = -1;
    private Name name = new Name();
    private PersonalDetail personalDetail = new PersonalDetail();
    private String note;
    private String guId;
    private String photoUrl;
    private String rawContactsId;
    private Short sensitivity;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setId(String id) { this.id = Long.parseLong(id); }
    public Name getName() { return name; }
    public void setName(Name name) { this.name = name; }
    public PersonalDetail getPersonalDetail() { return personalDetail; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getGuId() { return guId; }
    public void setGuId(String guId) { this.guId = guId; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String url) { this.photoUrl = url; }
    public String getRawContactsId() { return rawContactsId; }
    public void setRawContactsId(String id) { this.rawContactsId = id; }
    public Short getSensitivity() { return sensitivity; }
    public void setSensitivity(Short s) { this.sensitivity = s; }
    private final BusinessDetail businessDetail = new BusinessDetail();
    private final List<String> groups = new ArrayList<String>();
    private final List<DateItem> dateItems = new ArrayList<DateItem>();
    private final List<XTag> xTags = new ArrayList<XTag>();
    private final List<Relation> relations = new ArrayList<Relation>();
    public BusinessDetail getBusinessDetail() { return businessDetail; }
    public List<String> getGroup() { return groups; }
    public List<DateItem> getDateItems() { return dateItems; }
    public List<XTag> getXTags() { return xTags; }
    public List<Relation> getRelationTags() { return relations; }
    /** The note as a list of notes, empty without one. */
    public List<Note> getNotes() { return note == null ? new ArrayList<Note>() : Collections.singletonList(new Note(note)); }

    /** Replaces this contact's fields by those of a vCard. */
    public void setVCard(byte[] vCard) throws ParseException {
        VCardSyntaxParser parser = new VCardSyntaxParser(new ByteArrayInputStream(vCard));
        parser.setListener(new Listener(this));
        parser.parse();
    }

    /** Writes this contact as a vCard, only with the supported fields when a list is given. */
    public void toVCard(OutputStream os, Vector supportedFields) throws FormatterException, IOException {
        os.write(new VCardContactFormatter(null, "UTF-8").formatContact(this, supportedFields)
                .toString().getBytes("UTF-8"));
    }

    public String toVCard() throws FormatterException {
        return new VCardContactFormatter(null, "UTF-8").formatContact(this, null).toString();
    }

    /** Fills a Contact from the parsed properties. */
    private static class Listener extends AbstractVCardSyntaxParserListener {
        private final Contact c;

        Listener(Contact c) {
            this.c = c;
        }

        private static String decode(String value, ParamList params) throws ParseException {
            String v = value;
            if ("QUOTED-PRINTABLE".equalsIgnoreCase(params.getEncoding())) {
                try {
                    String cs = params.getCharset() == null ? "UTF-8" : params.getCharset();
                    v = QuotedPrintable.decode(v.getBytes("US-ASCII"), cs);
                } catch (Exception e) {
                    throw new ParseException(e.getMessage());
                }
            }
            return unescape(v);
        }

        private static String unescape(String s) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '\\' && i + 1 < s.length()) {
                    char n = s.charAt(++i);
                    sb.append(n == 'n' || n == 'N' ? '\n' : n);
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        }

        private static String[] split(String s) {
            java.util.List<String> out = new java.util.ArrayList<String>();
            StringBuilder cur = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '\\' && i + 1 < s.length()) {
                    cur.append(ch).append(s.charAt(++i));
                } else if (ch == ';') {
                    out.add(cur.toString());
                    cur.setLength(0);
                } else {
                    cur.append(ch);
                }
            }
            out.add(cur.toString());
            return out.toArray(new String[0]);
        }

        @Override
        public void setNote(String value, ParamList params, Token group) throws ParseException {
            c.setNote(decode(value, params));
        }

        @Override
        public void addExtension(String tag, String value, ParamList params, Token group)
                throws ParseException {
            String v = decode(value, params);
            PersonalDetail pd = c.getPersonalDetail();
            if ("X-GUID".equals(tag)) c.setGuId(v);
            else if ("X-PHOTO-URL".equals(tag)) c.setPhotoUrl(v);
            else if ("X-LUID".equals(tag)) c.setRawContactsId(v);
            else if ("X-ANNIVERSARY".equals(tag)) pd.setAnniversary(v);
            else if ("X-BIRTHDAY-REMINDER".equals(tag)) pd.setBirthdayreminder(v);
            else if ("X-BIRTHDAY-AHEAD".equals(tag)) pd.setBirthdayaheadofday(v);
            else if ("X-BIRTHDAY-LUNAR".equals(tag)) pd.setBirthdayislunar(v);
            else if ("X-ANNIVERSARY-REMINDER".equals(tag)) pd.setAnniversaryreminder(v);
            else if ("X-ANNIVERSARY-AHEAD".equals(tag)) pd.setAnniversaryaheadofday(v);
            else if ("X-ANNIVERSARY-LUNAR".equals(tag)) pd.setAnniversaryislunar(v);
            else if ("X-GENDER".equals(tag)) pd.setGender(v);
        }

        @Override
        public void addProperty(String name, String value, ParamList params, Token group)
                throws ParseException {
            PersonalDetail pd = c.getPersonalDetail();
            String type = params.getType();
            if ("N".equals(name)) {
                String[] p = split(value);
                Name n = c.getName();
                n.setLastName(new Property(decode(p[0], params)));
                n.setFirstName(new Property(p.length > 1 ? decode(p[1], params) : ""));
                n.setMiddleName(new Property(p.length > 2 ? decode(p[2], params) : ""));
            } else if ("FN".equals(name)) {
                c.getName().setDisplayName(new Property(decode(value, params)));
            } else if ("TEL".equals(name)) {
                Phone p = new Phone(decode(value, params));
                p.setPhoneType(type);
                pd.addPhone(p);
            } else if ("EMAIL".equals(name)) {
                Email e = new Email(decode(value, params));
                e.setEmailType(type);
                pd.addEmail(e);
            } else if ("ADR".equals(name)) {
                Address a = new Address(decode(value, params));
                a.setPropertyType(type);
                pd.addAddress(a);
            } else if ("URL".equals(name)) {
                pd.addWebPage(new WebPage(decode(value, params)));
            } else if ("BDAY".equals(name)) {
                pd.setBirthday(decode(value, params));
            } else if ("CLASS".equals(name)) {
                String v = value.trim().toUpperCase();
                c.setSensitivity("PRIVATE".equals(v) ? SENSITIVITY_PRIVATE
                        : "CONFIDENTIAL".equals(v) ? SENSITIVITY_CONFIDENTIAL
                        : "PERSONAL".equals(v) ? SENSITIVITY_PERSONAL : SENSITIVITY_NORMAL);
            } else if ("PHOTO".equals(name)) {
                Photo p = new Photo();
                p.setPropertyType(type);
                String enc = params.getEncoding();
                if (enc != null && (enc.equalsIgnoreCase("BASE64") || enc.equalsIgnoreCase("B"))) {
                    p.setImage(android.util.Base64.decode(value, android.util.Base64.DEFAULT));
                } else {
                    p.setPropertyValue(value);
                }
                pd.addPhoto(p);
            }
        }
    }
}
