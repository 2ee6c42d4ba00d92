package com.gallavio.common.codec.vcard;

import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.BaseFormatter;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.common.TypifiedPluralProperty;
import com.gallavio.common.codec.model.contact.Name;
import com.gallavio.common.codec.model.contact.PersonalDetail;
import com.gallavio.common.codec.model.contact.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/** Writes a Contact as a vCard 2.1. */
public class VCardContactFormatter extends BaseFormatter {

    public VCardContactFormatter(TimeZone timezone, String charset) {
        super(timezone, charset);
    }

    private static String valueOrEmpty(Property p) {
        return p == null || p.getPropertyValueAsString() == null ? "" : p.getPropertyValueAsString();
    }

    private static List<String> type(TypifiedPluralProperty p) {
        return p.getPropertyType() == null ? Collections.<String>emptyList()
                : Collections.singletonList("TYPE=" + p.getPropertyType());
    }

    private void extension(StringBuilder sb, String tag, String value) {
        if (value != null && value.length() > 0 && isSupported(tag)) {
            sb.append(composeVCardComponent(value, null, tag));
        }
    }

    public StringBuilder formatContact(Contact c, Vector supportedFields) throws FormatterException {
        this.supportedFields = supportedFields;
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        Name n = c.getName();
        if (n != null) {
            sb.append(composeVCardComponent(escapeSeparator(valueOrEmpty(n.getLastName())) + ";"
                    + escapeSeparator(valueOrEmpty(n.getFirstName())) + ";" + escapeSeparator(valueOrEmpty(n.getMiddleName()))
                    + ";;", null, "N"));
            if (valueOrEmpty(n.getDisplayName()).length() > 0) {
                sb.append(composeVCardComponent(valueOrEmpty(n.getDisplayName()), null, "FN"));
            }
        }
        PersonalDetail pd = c.getPersonalDetail();
        for (Object o : pd.getPhones()) {
            TypifiedPluralProperty p = (TypifiedPluralProperty) o;
            sb.append(composeVCardComponent(valueOrEmpty(p), type(p), "TEL"));
        }
        for (Object o : pd.getEmails()) {
            TypifiedPluralProperty p = (TypifiedPluralProperty) o;
            sb.append(composeVCardComponent(valueOrEmpty(p), type(p), "EMAIL"));
        }
        for (Object o : pd.getAddresses()) {
            TypifiedPluralProperty p = (TypifiedPluralProperty) o;
            sb.append(composeVCardComponent(valueOrEmpty(p), type(p), "ADR"));
        }
        for (Object o : pd.getWebPages()) {
            sb.append(composeVCardComponent(valueOrEmpty((Property) o), null, "URL"));
        }
        if (pd.getBirthday() != null && pd.getBirthday().length() > 0) {
            sb.append(composeVCardComponent(pd.getBirthday(), null, "BDAY"));
        }
        for (Photo p : pd.getPhotoObjects()) {
            if (p.getImage() != null) {
                List<String> params = new ArrayList<String>(type(p));
                params.add("ENCODING=BASE64");
                sb.append(composeVCardComponent(android.util.Base64.encodeToString(p.getImage(),
                        android.util.Base64.NO_WRAP), params, "PHOTO"));
            }
        }
        if (c.getNote() != null && c.getNote().length() > 0 && isSupported("NOTE")) {
            sb.append(composeVCardComponent(c.getNote(), null, "NOTE"));
        }
        if (c.getSensitivity() != null) {
            short v = c.getSensitivity();
            sb.append(composeVCardComponent(v == 2 ? "PRIVATE" : v == 3 ? "CONFIDENTIAL"
                    : v == 1 ? "PERSONAL" : "PUBLIC", null, "CLASS"));
        }
        extension(sb, "X-GUID", c.getGuId());
        extension(sb, "X-PHOTO-URL", c.getPhotoUrl());
        extension(sb, "X-GENDER", pd.getGender());
        extension(sb, "X-ANNIVERSARY", pd.getAnniversary());
        extension(sb, "X-BIRTHDAY-REMINDER", pd.getBirthdayreminder());
        extension(sb, "X-BIRTHDAY-AHEAD", pd.getBirthdayaheadofday());
        extension(sb, "X-BIRTHDAY-LUNAR", pd.getBirthdayislunar());
        extension(sb, "X-ANNIVERSARY-REMINDER", pd.getAnniversaryreminder());
        extension(sb, "X-ANNIVERSARY-AHEAD", pd.getAnniversaryaheadofday());
        extension(sb, "X-ANNIVERSARY-LUNAR", pd.getAnniversaryislunar());
        sb.append("END:VCARD\r\n");
        return sb;
    }
}
