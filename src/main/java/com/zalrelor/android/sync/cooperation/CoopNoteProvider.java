/*
 * Adapts notes to ICoopProvider using one NoteManager and one context, both set in the constructor
 * and kept for the provider's life. Reads call setMemoNoteForshare with the stored context first.
 * The add methods call it with the caller's context inside their transaction. Notes added here are
 * marked as shared and non-private, and every write runs beginTransaction, the change, then commit
 * on the shared manager.
 */
package com.zalrelor.android.sync.cooperation;

import android.content.Context;

import com.gallavio.android.source.pim.note.Note;
import com.gallavio.android.source.pim.note.NoteManager;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CoopNoteProvider implements ICoopProvider<Note> {

	/**
	 * Context given at construction; load, del and update work through the manager built from it,
	 * not through their own context argument.
	 */
	private Context mContext;
	private NoteManager mNoteManager;

	public CoopNoteProvider(Context context) {
		mContext = context;
		mNoteManager = new NoteManager(context);
	}
	
	@Override
	public Note load(Context context, String dataId) throws IOException {
		// parameter validation
		if (dataId == null || dataId.equals("")) {
			throw new IllegalArgumentException();
		}
		// Called before each read. The id must be decimal text for Long.parseLong, so "15" passes
		// 15 to loadEx.
		mNoteManager.setMemoNoteForshare(mContext);
		Note b = mNoteManager.loadEx(Long.parseLong(dataId));
		return b;
	}

	@Override
	public Note load(String data) throws ParseException {
		// parameter validation
		if (data == null || data.equals("")) {
			throw new IllegalArgumentException();
		}
		mNoteManager.setMemoNoteForshare(mContext);
		Note Note = new Note();
		Note.setXml(data.getBytes());

		return Note;
	}

	@Override
	public String load(Note note) throws FormatterException, IOException {
		if (note == null) {
			throw new IllegalArgumentException();
		}
		ByteArrayOutputStream os = null;
		try {
			mNoteManager.setMemoNoteForshare(mContext);
			os = new ByteArrayOutputStream();
			note.toXmlEx(os);
			return new String(os.toByteArray());
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	/**
	 * Works like the two-argument add but also sets the title before storing. The returned id
	 * comes straight from the manager's add, not from commit.
	 */
	public String add(Context context, Note note, String title) throws IOException {
		if (note == null || context == null) {
			throw new IllegalArgumentException();
		}
		mNoteManager.beginTransaction();
		mNoteManager.setMemoNoteForshare(context);
		note.setFromShare(true);
		note.setTitle(title);
		note.setIsprivate(0);
		String id = mNoteManager.add(note);
		mNoteManager.commit();
		return id;
	}

	@Override
	public void del(Context context, String dataId) throws IOException {
		if (dataId == null || dataId.equals("")) {
			throw new IllegalArgumentException();
		}
			mNoteManager.beginTransaction();
			mNoteManager.delete(dataId);
			mNoteManager.commit();

		return;
	}

	@Override
	public void update(Context context, String dataId, Note note)
			throws IOException {
		if (context == null || dataId == null || note == null) {
			throw new IllegalArgumentException();
		}
		mNoteManager.beginTransaction();
		mNoteManager.update(dataId, note);
		mNoteManager.commit();

		return;
	}

	@Override
	public String add(Context context, Note note) throws IOException {
		if (note == null || context == null) {
			throw new IllegalArgumentException();
		}
		mNoteManager.beginTransaction();
		mNoteManager.setMemoNoteForshare(context);
		note.setFromShare(true);
		note.setIsprivate(0);
		String id = mNoteManager.add(note);
		mNoteManager.commit();
		return id;
	}


}
