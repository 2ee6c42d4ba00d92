/*
 * Adapts contacts to ICoopProvider, moving between stored contacts and vCard text and applying
 * adds, deletes and updates. Each method builds its own ContactManager, so nothing is shared
 * between calls. Reads call initData before loading, and writes wrap one change in
 * beginTransaction and commit.
 */
package com.zalrelor.android.sync.cooperation;

import android.content.Context;

import com.gallavio.android.source.pim.contact.Contact;
import com.gallavio.android.source.pim.contact.ContactManager;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CoopContactProvider implements ICoopProvider<Contact> {

	@Override
	public Contact load(Context context, String dataId) throws IOException {

		if (context == null || dataId == null || dataId.equals("")) {
			throw new IllegalArgumentException();
		}

		// The manager is initialised with initData before loadfromcontactProfile runs. The id must
		// be decimal text, since Long.parseLong throws NumberFormatException for anything else,
		// such as "abc".
		ContactManager cm = new ContactManager(context, true);
		cm.initData();
		return cm.loadfromcontactProfile(Long.parseLong(dataId));
	}

	@Override
	public Contact load(String data) throws ParseException {
		if (data == null) {
			throw new IllegalArgumentException();
		}

		Contact contact = new Contact();
		// Parses only; a ParseException from setVCard is passed on to the caller.
		contact.setVCard(data.getBytes());
		return contact;
	}

	@Override
	public String load(Contact contact) throws FormatterException, IOException {
		if (contact == null) {
			throw new IllegalArgumentException();
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// A null second argument is passed to toVCard, and the written bytes are decoded with the
		// platform charset.
		contact.toVCard(os, null);

		return new String(os.toByteArray());
	}

	@Override
	public String add(Context context, Contact contact) throws IOException {
		if (contact == null || context == null) {
			throw new IllegalArgumentException();
		}
		// Stays "-1" when commit returns null; otherwise it becomes the first returned key, so a
		// key of 7 gives "7".
		String id = "-1";
		ContactManager cm = new ContactManager(context, true);
		cm.beginTransaction();
		cm.add(contact);
		Vector newKey = cm.commit();
		if (newKey != null) {
			id = newKey.get(0).toString();
		}
		return id;
	}

	@Override
	public void del(Context context, String dataId) throws IOException {
		if (context == null || dataId == null || dataId.equals("")) {
			throw new IllegalArgumentException();
		}
		ContactManager cm = new ContactManager(context, true);
		cm.beginTransaction();
		cm.delete(dataId);
		cm.commit();
	}

	@Override
	public void update(Context context, String dataId, Contact contact) throws IOException {
		if (dataId == null || dataId.equals("") || context == null || contact == null) {
			throw new IllegalArgumentException();
		}

		// Unlike the other methods here, this manager is built without the boolean argument.
		ContactManager cm = new ContactManager(context);
		cm.beginTransaction();
		cm.update(dataId, contact);
		cm.commit();
	}

}
